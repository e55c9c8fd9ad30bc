/*
 * Extends NodeGroup with a group code, a status, a privilege list and audit fields, all exposed
 * through plain accessors. Nothing is validated. The list is stored and returned by reference, so
 * callers share it with this object.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.PrincipalPrivilege;
import java.util.Date;
import java.util.List;

public class Group extends NodeGroup {

	private static final long serialVersionUID = 1L;

	private String createdBy;
	private String groupCode;
	/**
	 * A primitive int, so an unset status reads as 0 rather than null. This differs from
	 * deleteStatus below, which stays null until set.
	 */
	private int groupStatus;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private List<PrincipalPrivilege> principalPrivileges;
	private Short deleteStatus;

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public int getGroupStatus() {
		return groupStatus;
	}

	public void setGroupStatus(int groupStatus) {
		this.groupStatus = groupStatus;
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

	public List<PrincipalPrivilege> getPrincipalPrivileges() {
		return principalPrivileges;
	}

	/**
	 * Stores the caller's list itself, not a copy. Adding to that list afterwards also changes
	 * this group's privileges.
	 */
	public void setPrincipalPrivileges(List<PrincipalPrivilege> principalPrivileges) {
		this.principalPrivileges = principalPrivileges;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
}
