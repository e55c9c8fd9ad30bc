/*
 * Holds one uploaded single identity file: its filename and UUID, audit fields for creation,
 * update, approval and version, and the list of SingleIdentityUpload rows read from it. It is a
 * plain mutable bean. The row list is shared by reference and starts as null. Nothing here
 * generates the id or stamps the dates; the caller sets them.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SingleIdentityFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createdBy;
	private Date createdDate;
	private String filename;
	/**
	 * Each "by" and "date" pair is set separately. Setting the approver does not stamp
	 * lastApprovedDate.
	 */
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private Date lastVersionDate;
	/**
	 * The getter returns the stored list itself. A new instance holds null, not an empty list, so
	 * callers must check for null or set a list before they iterate or add.
	 */
	private List<SingleIdentityUpload> sidUploads;
	/**
	 * No id is generated here. It stays null until setSingleIdentityFileId is called.
	 */
	private UUID singleIdentityFileId;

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

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getLastApprovedBy() {
		return lastApprovedBy;
	}

	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy;
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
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

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}

	public List<SingleIdentityUpload> getSidUploads() {
		return sidUploads;
	}

	public void setSidUploads(List<SingleIdentityUpload> sidUploads) {
		this.sidUploads = sidUploads;
	}

	public UUID getSingleIdentityFileId() {
		return singleIdentityFileId;
	}

	public void setSingleIdentityFileId(UUID singleIdentityFileId) {
		this.singleIdentityFileId = singleIdentityFileId;
	}
}
