/*
 * One row of an IFUA suspension upload, extending the staging record with the source file's id and
 * name and a list of rows of the same type. An instance can therefore serve both as one parsed row
 * and as the container that carries a whole file's rows.
 */
package draritor.avantrade.sinvest.model.domain;

import java.util.List;
import java.util.UUID;

public class IfuaSuspensionUpload extends UploadIfuaSuspensionSTG {

	private UUID ifuaFileId;
	private String filename;
	/**
	 * Holds rows of this same type. The list is stored by reference, with no copy and no null
	 * check.
	 */
	private List<IfuaSuspensionUpload> ifuaUploads;

	public UUID getIfuaFileId() {
		return ifuaFileId;
	}

	public void setIfuaFileId(UUID ifuaFileId) {
		this.ifuaFileId = ifuaFileId;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public List<IfuaSuspensionUpload> getIfuaUploads() {
		return ifuaUploads;
	}

	public void setIfuaUploads(List<IfuaSuspensionUpload> ifuaUploads) {
		this.ifuaUploads = ifuaUploads;
	}

}
