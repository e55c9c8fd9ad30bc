/*
 * A serializable bean for one queued KYC file: a UUID queue id, the file name, an integer file
 * state and audit stamps, all null until they are set. fileState is a boxed Integer, so unboxing a
 * state that was never set into an int throws NullPointerException. This class defines no named
 * codes for the state.
 */
package draritor.avantrade.sinvest.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A queued KYC file waiting to be sent, with its file state.
 */
public class KycQueueData implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID queueId;
	private String fileName;
	/**
	 * Check for null before comparing with intValue, because a queue entry whose state was never
	 * set holds null here.
	 */
	private Integer fileState;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;

	public UUID getQueueId() {
		return queueId;
	}

	public void setQueueId(UUID queueId) {
		this.queueId = queueId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getFileState() {
		return fileState;
	}

	public void setFileState(Integer fileState) {
		this.fileState = fileState;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

}
