/*
 * Holds one NCBS request task as a plain bean: the task id, the posting file it belongs to, the
 * request type and JSON, a status, and who created and last changed it and when. Nothing is
 * derived or checked; callers set every field, and the two Date fields are stored and returned by
 * reference.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * An NCBS request task: the request JSON sent to the service and its status (NcbsTaskStatus).
 */
public class NcbsTask implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID taskId;
	/**
	 * Only a UUID reference; the bean neither loads nor checks the posting file it names.
	 */
	private UUID postingFileId;
	private String reqType;
	private String reqJson;
	/**
	 * A plain String, so the NcbsTaskStatus values are not enforced here and a mistyped status is
	 * stored as given.
	 */
	private String taskStatus;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;

	public UUID getTaskId() {
		return taskId;
	}

	public void setTaskId(UUID taskId) {
		this.taskId = taskId;
	}

	public UUID getPostingFileId() {
		return postingFileId;
	}

	public void setPostingFileId(UUID postingFileId) {
		this.postingFileId = postingFileId;
	}

	public String getReqType() {
		return reqType;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public String getReqJson() {
		return reqJson;
	}

	public void setReqJson(String reqJson) {
		this.reqJson = reqJson;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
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
