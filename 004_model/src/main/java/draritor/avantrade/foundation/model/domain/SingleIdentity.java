/*
 * Holds one investor's single identity record: the current sid and cif, the earlier sid and client
 * code, a status and description, an investment account UUID, and audit fields for creation,
 * update, approval and version. It is a mutable bean. Setters overwrite without checks, and no
 * setter touches any other field. All values start as null.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class SingleIdentity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cif;
	/**
	 * Nothing here copies the current values into the old ones. setSid simply overwrites sid, so
	 * the caller must fill oldSid and oldClientCode itself.
	 */
	private String oldClientCode;
	private String oldSid;
	private String createdBy;
	private Date createdDate;
	private String description;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	/**
	 * Kept apart from lastUpdatedDate and lastApprovedDate. Each date changes only through its own
	 * setter.
	 */
	private Date lastVersionDate;
	private String sid;
	private UUID singleIdentityId;
	private String status;
	private UUID invAccountId;

	public String getCif() {
		return cif;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public String getOldClientCode() {
		return oldClientCode;
	}

	public void setOldClientCode(String oldClientCode) {
		this.oldClientCode = oldClientCode;
	}

	public String getOldSid() {
		return oldSid;
	}

	public void setOldSid(String oldSid) {
		this.oldSid = oldSid;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public UUID getSingleIdentityId() {
		return singleIdentityId;
	}

	public void setSingleIdentityId(UUID singleIdentityId) {
		this.singleIdentityId = singleIdentityId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Java names are case-sensitive, so callers must write getinvAccountId and setinvAccountId
	 * exactly as shown. Bean introspection still reports the property as invAccountId.
	 */
	public UUID getinvAccountId() {
		return invAccountId;
	}

	public void setinvAccountId(UUID invAccountId) {
		this.invAccountId = invAccountId;
	}
}
