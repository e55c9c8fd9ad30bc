/*
 * Serializable holder for one branch. It holds UUID keys for itself, its bank, an affiliate
 * branch, a mapping and a class, plus a code and name, an embedded Address, a list of
 * BranchContact, remarks and update stamps. The bank and affiliate are linked only by UUID, while
 * the address and contacts are held as live object references. No accessor validates or copies.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Branch implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID affiliateBranchId;
	private UUID bankId;
	/**
	 * The Address is stored by reference, so edits made through getBranchAddress() change this
	 * branch's address, and an Address shared with another object changes for both.
	 */
	private Address branchAddress;
	private UUID branchClass;
	private String branchCode;
	/**
	 * The list is neither copied nor wrapped, so adding or removing through getBranchContacts()
	 * changes this branch. It stays null until set, so check for null before iterating.
	 */
	private List<BranchContact> branchContacts;
	private UUID branchId;
	private UUID branchMappingId;
	private String branchName;
	private String createdBy;
	private Short deleteStatus;
	/**
	 * Held as a nullable Short rather than a boolean, so values other than 0 and 1, and null, are
	 * all accepted.
	 */
	private Short isAperd;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private String remarks;

	public UUID getAffiliateBranchId() {
		return affiliateBranchId;
	}

	public void setAffiliateBranchId(UUID affiliateBranchId) {
		this.affiliateBranchId = affiliateBranchId;
	}

	public UUID getBankId() {
		return bankId;
	}

	public void setBankId(UUID bankId) {
		this.bankId = bankId;
	}

	public Address getBranchAddress() {
		return branchAddress;
	}

	public void setBranchAddress(Address branchAddress) {
		this.branchAddress = branchAddress;
	}

	public UUID getBranchClass() {
		return branchClass;
	}

	public void setBranchClass(UUID branchClass) {
		this.branchClass = branchClass;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public List<BranchContact> getBranchContacts() {
		return branchContacts;
	}

	public void setBranchContacts(List<BranchContact> branchContacts) {
		this.branchContacts = branchContacts;
	}

	public UUID getBranchId() {
		return branchId;
	}

	public void setBranchId(UUID branchId) {
		this.branchId = branchId;
	}

	public UUID getBranchMappingId() {
		return branchMappingId;
	}

	public void setBranchMappingId(UUID branchMappingId) {
		this.branchMappingId = branchMappingId;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public Short getIsAperd() {
		return isAperd;
	}

	public void setIsAperd(Short isAperd) {
		this.isAperd = isAperd;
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

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
