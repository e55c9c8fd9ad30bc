/*
 * Declares the upload insert and the two upload checks that FileUploadDAO calls, each returning an
 * int.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.FileUpload;

public interface FileUploadMapper {

	int insertFileUpload(FileUpload fileUpload);

	int checkDuplicateIfuaFilename(Object[] objects);
	
	int checkIfuaUploadStatus(Object[] objects);
	

}
