/*
 * Records file uploads and runs two integer-returning checks through FileUploadMapper. Each call
 * opens a session, closes it in finally, and wraps every failure in DataAccessException with the
 * database-access code.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.FileUpload;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUploadDAO extends CommonDAO {
	private static final Logger log = LogManager.getLogger(FileUploadDAO.class);

	/**
	 * Returns the mapper's int result as is; the object goes to the mapper directly rather than
	 * inside an array.
	 */
	public int addFileUpload(FileUpload fileUpload) throws DataAccessException {
		int result = 0;
		try {
			FileUploadMapper mapper = this.getSession().getMapper(FileUploadMapper.class);
			result = mapper.insertFileUpload(fileUpload);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	

	public int checkDuplicateIfuaFilename(String fileName) throws DataAccessException {
		int result = 0;
		try {
			FileUploadMapper mapper = this.getSession().getMapper(FileUploadMapper.class);
			// The += on a zero start works the same as plain assignment; the file name is the only
			// array element.
			result += mapper.checkDuplicateIfuaFilename(new Object[] { fileName });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}
	
	/**
	 * The statement receives the array in the order sid, ifuaNo, suspensionType, so the order of
	 * the caller's arguments matters.
	 */
	public int checkIfuaUploadStatus(String sid, String ifuaNo, String suspensionType) throws DataAccessException {        
        int result = 0;
        try {		
        	FileUploadMapper mapper = getSession().getMapper(FileUploadMapper.class);
            result = mapper.checkIfuaUploadStatus(new Object[]{ sid, ifuaNo, suspensionType });
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }
        return result;
    }
}
