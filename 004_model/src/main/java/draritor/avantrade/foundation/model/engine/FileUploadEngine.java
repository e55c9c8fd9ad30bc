/*
 * Inserts a file-upload record through the FileUploadDAO bean and converts the count the DAO
 * returns into a ReturnCode.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CityDAO;
import draritor.avantrade.foundation.model.dao.FileUploadDAO;
import draritor.avantrade.foundation.model.domain.FileUpload;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUploadEngine {
	private FileUploadDAO dao;

	private static final Logger logger = LogManager
	.getLogger(CityDAO.class);
	
	public ReturnCode insertFileUpload(FileUpload fileUpload) throws DraritorException{
		ReturnCode returnCode = null;
		
		try{
			// The bean is fetched from the context on every call and stored in the field.
			dao = (FileUploadDAO) ContextHelper.getApplicationContext().getBean("FileUploadDAO");
			int result =0;
			result = dao.addFileUpload(fileUpload);
			
			// Any positive count counts as inserted. For example, 1 gives
			// DATA_SUCCESSFULLY_INSERT, while 0 or below gives DATA_FAILED_INSERT.
			returnCode = (result > 0 ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT);
			
			return returnCode;
		}catch(DraritorException ex) {
			throw ex;
		}catch(Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
	}
}
