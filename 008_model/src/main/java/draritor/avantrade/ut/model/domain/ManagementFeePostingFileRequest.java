/*
 * Stores one queued request for a management fee posting file: the task and posting file ids, the
 * request type, the request body as JSON text, a status and audit fields. It has the same shape as
 * NcbsTask but names two properties requestType and requestJson instead of reqType and reqJson, so
 * the two cannot stand in for each other where properties are bound by name.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Queued NCBS journal request for a management fee posting file branch.
 */
public class ManagementFeePostingFileRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID taskId;
	private UUID postingFileId;
	private String requestType;
	/**
	 * Kept as an unparsed String; nothing here checks that it is valid JSON, and null stays null.
	 */
	private String requestJson;
	/**
	 * Plain text with no enum behind it in this class, so any value passes the setter.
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

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public String getRequestJson() {
		return requestJson;
	}

	public void setRequestJson(String requestJson) {
		this.requestJson = requestJson;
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
