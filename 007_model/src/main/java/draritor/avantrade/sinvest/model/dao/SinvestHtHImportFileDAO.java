/*
 * Each public method gets a mapper from the session that CommonDAO provides, runs one mapped
 * statement and closes the session in a finally block, so every call opens and releases its own
 * session. Any exception is logged and rethrown as a DataAccessException that carries the
 * database-access error code. The two update methods set flags on stored file records by filename,
 * and the select method returns the next generated filename.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SinvestHtHImportFileDAO extends CommonDAO {
	private static final Logger log = LogManager.getLogger(SinvestHtHImportFileDAO.class);
	
	/**
	 * Runs one processed-flag update for each filename, in list order, all through a single
	 * mapper. An empty list issues no statement and still returns success. If an exception is
	 * thrown for one name, the loop stops and the names after it are not flagged.
	 */
	public ReturnCode updateSinvestHtHQueueStatus(List<String> list) throws DataAccessException {		
		try {
			SinvestHtHImportFileMapper mapper = getSession().getMapper(SinvestHtHImportFileMapper.class);
			for (String filename : list) {
				mapper.updateSinvestHtHProcessedFileFlagging(filename);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// This line is reached only when the loop finished without an exception, because the catch
		// block always rethrows.
		return ReturnCode.DATA_SUCCESSFULLY_UPDATE;
	}
	
	public ReturnCode updateSinvestHtHQueueStatusConsumed(String filename) throws DataAccessException {
		try {	
			SinvestHtHImportFileMapper mapper = getSession().getMapper(SinvestHtHImportFileMapper.class);
			// Runs the consumed-flag update for one file. The result is success whenever the
			// statement does not throw, whether or not any row matched the filename.
			mapper.updateSinvestHtHConsumedFileFlagging(filename);
			return ReturnCode.DATA_SUCCESSFULLY_UPDATE;		
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	public String selectNextGeneratedFileName() throws DataAccessException {
		try {			
			SinvestHtHImportFileMapper mapper = getSession().getMapper(SinvestHtHImportFileMapper.class);
			return mapper.selectNextGeneratedFileName();	
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
}
