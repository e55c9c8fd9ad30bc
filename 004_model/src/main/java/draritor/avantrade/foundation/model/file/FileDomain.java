/*
 * Serializable holder that pairs a file name with a status string; the accessors do no checking.
 */
package draritor.avantrade.foundation.model.file;

import java.io.Serializable;

public class FileDomain implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileName;
	private String status;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
