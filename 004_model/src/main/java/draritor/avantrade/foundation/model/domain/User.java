/*
 * Extends Credential with a user's name, mobile number, group links, supervisor link, status flags
 * and audit fields for creation, update, approval and version. It adds no behaviour of its own.
 * Every setter stores its argument as given, and every field starts as null.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.entity.model.domain.Credential;
import java.util.Date;
import java.util.UUID;

public class User extends Credential {

	private static final long serialVersionUID = 1L;

	private String createdBy;
	/**
	 * entityGroupId and groupId are two separate UUIDs. Nothing here requires them to be set
	 * together or to agree.
	 */
	private UUID entityGroupId;
	private UUID groupId;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private String mobilePhoneNo;
	/**
	 * A plain UUID, not a User reference, so any lookup of the supervisor is left to the caller.
	 */
	private UUID supervisorId;
	private String userName;
	/**
	 * A boxed Short, kept apart from deleteStatus. Each flag changes only through its own setter,
	 * and an unset flag reads null rather than zero.
	 */
	private Short userStatus;
	private Date createdDate;
	private Short deleteStatus;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	/**
	 * None of the audit dates is stamped here. Each Date is stored and returned as the same shared
	 * object.
	 */
	private Date lastUpdatedDate;

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public UUID getEntityGroupId() {
		return entityGroupId;
	}

	public void setEntityGroupId(UUID entityGroupId) {
		this.entityGroupId = entityGroupId;
	}

	public UUID getGroupId() {
		return groupId;
	}

	public void setGroupId(UUID groupId) {
		this.groupId = groupId;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}

	public String getMobilePhoneNo() {
		return mobilePhoneNo;
	}

	public void setMobilePhoneNo(String mobilePhoneNo) {
		this.mobilePhoneNo = mobilePhoneNo;
	}

	public UUID getSupervisorId() {
		return supervisorId;
	}

	public void setSupervisorId(UUID supervisorId) {
		this.supervisorId = supervisorId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Short getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Short userStatus) {
		this.userStatus = userStatus;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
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

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
}
