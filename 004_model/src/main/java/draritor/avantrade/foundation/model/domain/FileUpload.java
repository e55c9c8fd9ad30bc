/*
 * Carries an uploaded file's name, its UUID and the user who created it. The fields are read and
 * written through plain accessors with no validation, so each may be null.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class FileUpload implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createdBy;
	private String fileName;
	private UUID fileUploadId;

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public UUID getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(UUID fileUploadId) {
		this.fileUploadId = fileUploadId;
	}
}
