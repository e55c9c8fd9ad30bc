/*
 * Downloads files from a remote SFTP folder into a local folder and then updates their status in
 * the HtH import queue. Host, port, username, key and both folder paths come from system
 * parameters. These are read before the try block, so lookup errors reach the caller. Download and
 * status-update errors are only logged.
 */
package draritor.avantrade.sinvest.web.jobs;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.file.SFTPClient;
import draritor.avantrade.sinvest.model.dao.SinvestHtHImportFileDAO;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportDataHtHJob {
	final static Logger logger = LogManager.getLogger(ImportDataHtHJob.class);

	private final SinvestHtHImportFileDAO sinvestHtHImportFileDAO;

	/**
	 * The DAO is created directly, one per job instance, not taken from the application context.
	 */
	public ImportDataHtHJob() {
		sinvestHtHImportFileDAO = new SinvestHtHImportFileDAO();
	}

	public void moveFileSinvestToLocal() throws DataAccessException {
		// Lookup failures here propagate as DataAccessException, or as a runtime exception if a
		// parameter is missing, instead of being logged.
		ReferenceLookupDAO referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
		String sinvestHttpHost = referenceLookupDao.getSysParamById(SysParamId.SINVEST_URL_HOST).getParamValue();
		String sinvestHttpPort = referenceLookupDao.getSysParamById(SysParamId.SINVEST_URL_PORT).getParamValue();
		String sinvestUsername = referenceLookupDao.getSysParamById(SysParamId.SINVEST_USERNAME).getParamValue();
		String sinvestPpk = referenceLookupDao.getSysParamById(SysParamId.SINVEST_PPK).getParamValue();
		String sinvestFolder = referenceLookupDao.getSysParamById(SysParamId.SINVEST_DOWNLOAD_FOLDER).getParamValue();
		// Adds a trailing slash if missing, e.g. "/data/in" becomes "/data/in/", so the folder
		// works as a path prefix.
		sinvestFolder = sinvestFolder.endsWith("/") ? sinvestFolder : new StringBuilder(sinvestFolder).append("/").toString();
		String localFolder = referenceLookupDao.getSysParamById(SysParamId.LOCAL_DOWNLOAD_FOLDER).getParamValue();
		localFolder = localFolder.endsWith("/") ? localFolder : new StringBuilder(localFolder).append("/").toString();

		try {
			SFTPClient sftpClient = new SFTPClient(sinvestHttpHost, sinvestHttpPort, sinvestUsername, sinvestPpk);
			List<String> downloaded = sftpClient.downloadFileSINVEST(sinvestFolder, localFolder);

			// An empty or null result counts as an error, so the queue status update is skipped
			// and the error is logged.
			if (downloaded == null || downloaded.isEmpty()) {
				throw new Exception("No files listed in queue to be downloaded");
			}

			ReturnCode result = sinvestHtHImportFileDAO.updateSinvestHtHQueueStatus(downloaded);
			logger.info(result);
		} catch (Exception e) {
			logger.error("ERROR IMPORTING DATA: ", e);
		}

	}
}
