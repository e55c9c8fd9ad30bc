/*
 * Loads daily customer extract files into staging through the PostingFileDAO. Each public entry
 * point clears a local inbound folder, downloads the previous day's files by FTP, empties the
 * matching staging data, then reads each recognised file with an XML column template and inserts
 * it row by row through insertUploadData. Files whose rows were all inserted are copied to a
 * target folder and removed from the inbound one. A final DAO processing call runs only if no
 * insert failed. The DAO reference is a field re-read from the application context by several
 * methods, so the public methods depend on an earlier call having set it.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.FileTypeUpload;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.PostingFileDAO;
import draritor.avantrade.foundation.model.file.FileTemplate;
import draritor.avantrade.foundation.model.file.FileUtil;
import draritor.avantrade.foundation.model.file.SimpleFTPClient;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class PostingFileEngine {

	private static final Logger logger = LogManager.getLogger(PostingFileEngine.class);
	/**
	 * Looked up from the application context in uploadCifFile and again in each private helper
	 * rather than injected; uploadCifFile and uploadCustomerBec use it directly only after one of
	 * those lookups has run.
	 */
	private PostingFileDAO postingFileDAO;

	/**
	 * Steps run in a fixed order: clear the inbound folder, fetch the personal, corporate and
	 * customer-id files for the previous day, empty staging, load every recognised local file,
	 * then trigger DAO processing. Any exception is logged here once and rethrown to the caller.
	 */
	public void uploadCifFile() throws Exception {
		try {	

			postingFileDAO = (PostingFileDAO)ContextHelper.getApplicationContext().getBean("PostingFileDAO");		
			// DELETE ALL FILE OF DIRECTORY
			File dir = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")).getPath());
			// Files left from an earlier run are removed first, so the loading loop below normally
			// sees only this run's downloads; a file that cannot be deleted is only logged and
			// will still be picked up by that loop.
			File[] listfile = dir.listFiles();
			boolean success = false;
			for(int i=0 ;i<listfile.length; i++){
				success = listfile[i].delete();
				if (!success) {
					logger.debug("Deletion file " + listfile[i] + " failed.");
				} else {
					logger.debug("File " + listfile[i] + " deleted.");
				}
			}

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFoundationResource("dpk.file.auto.upload.dateformat"));
			// The date part is the day before the run, formatted with the configured pattern and
			// upper-cased. The same string is used for all three names, each built as the
			// lower-cased prefix, then the date, then ".txt".
			String stringDate = sdf.format(DateUtil.addDays(cal.getTime(), -1)).toUpperCase();

			//download personal customer
			String fileName = ResourceHelper.getFoundationResource("filename.personal.customer").toLowerCase() + stringDate + ".txt";
			// A new client is built for each file with the same host and credentials; only the
			// remote path differs, which is the configured remote folder joined with the file
			// name.
			SimpleFTPClient f = new SimpleFTPClient();
			f.setHost(ResourceHelper.getFoundationResource("cif.ftp.file.remote.host"));
			f.setUser(ResourceHelper.getFoundationResource("cif.ftp.file.remote.user"));
			f.setPassword(ResourceHelper.getFoundationResource("cif.ftp.file.remote.password"));
			f.setRemoteFile(ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator + fileName);

			boolean downloadStatus = true;

			boolean connected = f.connect();
			// When connect returns false this block is skipped without an exception, so that file
			// type is simply absent from the load below while the other types still run.
			if (connected){
				logger.info("connected, try to download file");
				logger.info("get file name : "+fileName);

				downloadStatus = f.downloadFile(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator + fileName);
				// A failed download after a successful connect aborts the whole method before
				// staging is touched, so the staging data from the previous load is kept.
				if (!downloadStatus) {
					logger.error("fail to download file : "+ fileName + " from : " + ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator
							+ " to : " + ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator
							+ ". Last error message : "  + f.getLastErrorMessage());
					throw new Exception("fail to download file : "+ fileName + " from : " + ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator
							+ " to : " + ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator
							+ ". Last error message : "  + f.getLastErrorMessage());
				} else {
					logger.info("download success for file : "+ fileName);
				}
			}

			// download corporate customer
			fileName = ResourceHelper.getFoundationResource("filename.corporate.customer").toLowerCase() + stringDate + ".txt";
			// Same steps as the personal download; a failure here also aborts the method, even
			// though the personal file is already on disk.
			f = new SimpleFTPClient();
			f.setHost(ResourceHelper.getFoundationResource("cif.ftp.file.remote.host"));
			f.setUser(ResourceHelper.getFoundationResource("cif.ftp.file.remote.user"));
			f.setPassword(ResourceHelper.getFoundationResource("cif.ftp.file.remote.password"));
			f.setRemoteFile(ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator + fileName);  

			downloadStatus = true;

			connected = f.connect();
			if (connected){
				logger.info("connected, try to download file");
				logger.info("get file name : "+fileName);

				downloadStatus = f.downloadFile(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator + fileName);
				if (!downloadStatus) {
					logger.error("fail to download file : "+ fileName + " from : " + ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator
							+ " to : " + ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator
							+ ". Last error message : "  + f.getLastErrorMessage());
					throw new Exception("fail to download file : "+ fileName + " from : " + ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator
							+ " to : " + ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator
							+ ". Last error message : "  + f.getLastErrorMessage());
				} else {
					logger.info("download success for file : "+ fileName);
				}
			}

			// download customer id
			fileName = ResourceHelper.getFoundationResource("filename.customer.id").toLowerCase() + stringDate + ".txt";
			f = new SimpleFTPClient();
			f.setHost(ResourceHelper.getFoundationResource("cif.ftp.file.remote.host"));
			f.setUser(ResourceHelper.getFoundationResource("cif.ftp.file.remote.user"));
			f.setPassword(ResourceHelper.getFoundationResource("cif.ftp.file.remote.password"));
			f.setRemoteFile(ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator + fileName);  

			downloadStatus = true;

			connected = f.connect();
			if (connected){
				logger.info("connected, try to download file");
				logger.info("get file name : "+fileName);

				downloadStatus = f.downloadFile(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator + fileName);
				if (!downloadStatus) {
					logger.error("fail to download file : "+ fileName + " from : " + ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator
							+ " to : " + ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator
							+ ". Last error message : "  + f.getLastErrorMessage());
					throw new Exception("fail to download file : "+ fileName + " from : " + ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator
							+ " to : " + ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator
							+ ". Last error message : "  + f.getLastErrorMessage());
				} else {
					logger.info("download success for file : "+ fileName);
				}
			}

			File directory = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")).getPath());
			// Names come from the local folder, not from the download results, so any file in it,
			// however it got there, is a candidate for loading.
			final String[] filename = directory.list();
			// One flag covers the whole run. After the first failed file, later files are still
			// inserted but none of them is moved, and processCifData is skipped.
			boolean isUploaded = true;
			// Staging is emptied once before any type is loaded, even when nothing was downloaded.
			// A failure here stops the load.
			deleteStagingData();

			for(int i = 0; i < filename.length; i++) {

				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// templates are plain files; external entities are not resolved
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = null;
				FileTypeUpload filTypeUpload;

				// The type is chosen by testing whether the upper-cased local name starts with the
				// configured value for the type's label code. Types are tried in the order
				// personal, corporate, customer id, and the first match wins.
				if (filename[i].toUpperCase().startsWith(ResourceHelper.getFoundationResource(FileTypeUpload.PERSONAL.getLabelCode()))) {
					doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.template") + "/CifPersonalTemplate.xml").getPath()));
					filTypeUpload = FileTypeUpload.PERSONAL;
				} else if (filename[i].toUpperCase().startsWith(ResourceHelper.getFoundationResource(FileTypeUpload.CORPORATE.getLabelCode()))) {
					doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.template") + "/CifCorporateTemplate.xml").getPath()));
					filTypeUpload = FileTypeUpload.CORPORATE;
				} else if (filename[i].toUpperCase().startsWith(ResourceHelper.getFoundationResource(FileTypeUpload.CUSTOMER_ID.getLabelCode()))) {
					doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.template") + "/CifCustomerIdTemplate.xml").getPath()));
					filTypeUpload = FileTypeUpload.CUSTOMER_ID;
				} else {
					// Names matching none of the three prefixes are neither loaded nor moved and
					// stay in the inbound folder.
					continue;
				}

				FileTemplate fileTemplate = FileUtil.parseTemplate(doc);
				// readFileAsList uses the parsed template to return the file as an array of rows,
				// each a List<Object> handed to the DAO as it is; null entries are skipped below.
				List<Object>[] data = FileUtil.readFileAsList(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from") + "/" + filename[i]).getPath(), fileTemplate);

				// If the file yields no non-null rows, the loop does nothing, isUploaded keeps its
				// value, and the file is moved like a loaded one.
				ReturnCode returnCode = ReturnCode.TRANSACTION_FAILED_INSERT;

				for(int j = 0; j < data.length; j++) {
					if (data[j] == null) {
						continue;
					}

					returnCode = insertUploadData(data[j], filTypeUpload);

					// Rows are inserted one at a time. On the first failure the rest of the file
					// is skipped, and this method does not remove rows already inserted. The log
					// shows a 1-based row number, so index 4 is reported as row 5.
					if (returnCode.equals(ReturnCode.TRANSACTION_FAILED_INSERT)) {
						isUploaded = false;
						logger.error("UPLOAD " + filTypeUpload.toString() + " FAILED AT ROW : " + (j+1));
						break;
					}
				}

				if (isUploaded) {
					//If all data successfully uploaded, move the file to the target folder
					try {
						FileUtil.copy(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from") + "/" +filename[i]).getPath(),
								ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.to") +"/" + filename[i]).getPath());

						File file = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from") + "/" + filename[i]).getPath());
						success = file.delete();
						if (!success) {
							logger.debug("Deletion file " + filename[i] + " failed.");
						} else {
							logger.debug("File " + filename[i] + " deleted.");
						}

					} catch (IOException e) {
						logger.error(e.getMessage(), e);
					}
				}
			}

			if (isUploaded) {
				// Runs only when no row of any loaded file failed, including when a type was
				// skipped because its connection failed; it is passed an empty list.
				postingFileDAO.processCifData(new ArrayList());
			}

		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Same flow as uploadCifFile for the single BEC file type, with its own staging clear and
	 * processing call. The DAO field is first set here by deleteBecStagingData, so that call must
	 * stay before processBecData.
	 */
	public void uploadCustomerBec() throws Exception {
		try {			

			// delete all file from local temp directory
			File dir = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")).getPath());
			File[] listfile = dir.listFiles();
			boolean success = false;
			for(int i=0 ;i<listfile.length; i++){
				success = listfile[i].delete();
				if (!success) {
					logger.debug("Deletion file " + listfile[i] + " failed.");
				} else {
					logger.debug("File " + listfile[i] + " deleted.");
				}
			}

			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(ResourceHelper.getFoundationResource("dpk.file.auto.upload.dateformat"));
			String stringDate = sdf.format(DateUtil.addDays(cal.getTime(), -1)).toUpperCase();

			//download customer BEC
			String fileName = ResourceHelper.getFoundationResource("filename.customer.bec").toLowerCase() + stringDate + ".txt";
			SimpleFTPClient f = new SimpleFTPClient();
			f.setHost(ResourceHelper.getFoundationResource("cif.ftp.file.remote.host"));
			f.setUser(ResourceHelper.getFoundationResource("cif.ftp.file.remote.user"));
			f.setPassword(ResourceHelper.getFoundationResource("cif.ftp.file.remote.password"));
			f.setRemoteFile(ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator + fileName);

			boolean downloadStatus = true;

			boolean connected = f.connect();
			if (connected){
				logger.info("connected, try to download file");
				logger.info("get file name : "+fileName);

				downloadStatus = f.downloadFile(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator + fileName);
				if (!downloadStatus) {
					logger.error("fail to download file : "+ fileName + " from : " + ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator
							+ " to : " + ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator
							+ ". Last error message : "  + f.getLastErrorMessage());
					throw new Exception("fail to download file : "+ fileName + " from : " + ResourceHelper.getFoundationResource("cif.dir.auto.upload") + File.separator
							+ " to : " + ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")) + File.separator
							+ ". Last error message : "  + f.getLastErrorMessage());
				} else {
					logger.info("download success for file : "+ fileName);
				}
			}

			File directory = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from")).getPath());
			final String[] filename = directory.list();
			boolean isUploaded = true;
			deleteBecStagingData();

			for(int i = 0; i < filename.length; i++) {

				DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
				// templates are plain files; external entities are not resolved
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
				Document doc = null;

				// Only names starting with the BEC prefix are loaded; any other file is ignored
				// and left in the inbound folder.
				if (filename[i].toUpperCase().startsWith(ResourceHelper.getFoundationResource(FileTypeUpload.CUSTOMER_BEC.getLabelCode()))) {

					doc = docBuilder.parse(new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.template") + "/CifBECTemplate.xml").getPath()));
					FileTypeUpload filTypeUpload = FileTypeUpload.CUSTOMER_BEC;

					FileTemplate fileTemplate = FileUtil.parseTemplate(doc);
					List<Object>[] data = FileUtil.readFileAsList(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from") + "/" + filename[i]).getPath(), fileTemplate);

					ReturnCode returnCode = ReturnCode.TRANSACTION_FAILED_INSERT;
					for(int j = 0; j < data.length; j++) {
						if (data[j] == null) {
							continue;
						}

						returnCode = insertUploadData(data[j], filTypeUpload);

						if (returnCode.equals(ReturnCode.TRANSACTION_FAILED_INSERT)) {
							isUploaded = false;
							logger.error("UPLOAD " + filTypeUpload.toString() + " FAILED AT ROW : " + (j+1));
							break;
						}
					}

					if (isUploaded) {
						//If all data successfully uploaded, move the file to the target folder
						try {
							FileUtil.copy(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from") + "/" +filename[i]).getPath(),
									ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.to") +"/" + filename[i]).getPath());

							File file = new File(ContextHelper.getWorkingDirectory(ResourceHelper.getFoundationResource("uploadfile.cif.folder.from") + "/" + filename[i]).getPath());
							success = file.delete();
							if (!success) {
								logger.debug("Deletion file " + filename[i] + " failed.");
							} else {
								logger.debug("File " + filename[i] + " deleted.");
							}

						} catch (IOException e) {
							logger.error(e.getMessage(), e);
						}
					}

				}

			}

			// Skipped if any BEC row failed; with no failed row it still runs when nothing was
			// downloaded.
			if (isUploaded) {
				postingFileDAO.processBecData(new ArrayList());
			}

		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Errors are logged and rethrown, so loading stops if staging was not emptied.
	 */
	private void deleteStagingData() throws DataAccessException {
		// Also refreshes the shared DAO field, which the later insert and processing calls use.
		postingFileDAO = (PostingFileDAO)ContextHelper.getApplicationContext().getBean("PostingFileDAO");
		try {
			postingFileDAO.deleteStaging();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Same as deleteStagingData for the BEC staging data. It is where uploadCustomerBec gets the
	 * DAO field set.
	 */
	private void deleteBecStagingData() throws DataAccessException {
		postingFileDAO = (PostingFileDAO)ContextHelper.getApplicationContext().getBean("PostingFileDAO");
		try {
			postingFileDAO.deleteBecStaging();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Maps the file type to its DAO insert and turns the outcome into a ReturnCode. A positive
	 * count means success; a zero or negative count, a type matching no branch, or an exception
	 * means TRANSACTION_FAILED_INSERT. Exceptions are logged, not thrown.
	 */
	private ReturnCode insertUploadData(List<Object> domain, FileTypeUpload type) throws DraritorException {
		// Every path below overwrites this value, so callers only ever see one of the two insert
		// codes.
		ReturnCode returnCode = ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
		int result = 0;
		try {
			postingFileDAO = (PostingFileDAO)ContextHelper.getApplicationContext().getBean("PostingFileDAO");
			if (type.equals(FileTypeUpload.PERSONAL)) {
				result = postingFileDAO.insertCustomerPersonal(domain);
			} else if (type.equals(FileTypeUpload.CORPORATE)) {
				result = postingFileDAO.insertCustomerCorporate(domain);
			} else if (type.equals(FileTypeUpload.CUSTOMER_ID)) {
				result = postingFileDAO.insertCustomerId(domain);
			} else if (type.equals(FileTypeUpload.BANK_ACCOUNT)) {
				result = postingFileDAO.insertCustomerBankAccount(domain);
			} else if (type.equals(FileTypeUpload.CUSTOMER_BEC)) {
				result = postingFileDAO.insertCustomerBEC(domain);
			}
			// For example, a DAO result of 1 gives TRANSACTION_SUCCESSFULLY_INSERT. A result of 0
			// gives TRANSACTION_FAILED_INSERT, which stops the caller's row loop.
			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT : ReturnCode.TRANSACTION_FAILED_INSERT;
		} catch(DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			returnCode = ReturnCode.TRANSACTION_FAILED_INSERT;
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			returnCode = ReturnCode.TRANSACTION_FAILED_INSERT;
		}

		return returnCode;
	}

}
