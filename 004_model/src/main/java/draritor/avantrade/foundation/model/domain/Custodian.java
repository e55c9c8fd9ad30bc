/*
 * Holds one custodian record as a mutable serializable bean with an identity UUID, several code
 * strings, a tax number, an address, a list of contacts and audit who/when fields. Every String
 * setter trims its input and passes null through unchanged, while the other setters store the
 * given reference as is. Traversable is satisfied by getId returning custodyId, and toString
 * renders every field, including the nested address and contacts.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Custodian implements Serializable, Traversable {
	/**
	 * Fixed at 1; changing it makes streams written with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primary identity; getId hands this same value to Traversable callers, so it is null until
	 * set.
	 */
	private UUID custodyId;
	private String custodyCode;
	private String fullName;
	private String displayName;
	private String custodyCodeSwift;
	private String custodyCodeSx;
	private String custodyCodeCb;
	private String taxIdNo;
	private Address custodianAddress;
	private List<CustodianContact> custodianContacts;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private Date lastVersionDate;
	/**
	 * Boxed so it can be null; this class gives its values no meaning and only stores and prints
	 * them.
	 */
	private Short deleteStatus;

	public UUID getCustodyId() {
		return custodyId;
	}

	public void setCustodyId(UUID custodyId) {
		this.custodyId = custodyId;
	}

	public String getCustodyCode() {
		return custodyCode;
	}

	public void setCustodyCode(String custodyCode) {
		// Trimming normalizes codes: " C01 " is stored as "C01", an all-blank input becomes "",
		// and null stays null rather than throwing.
		this.custodyCode = custodyCode == null ? null : custodyCode.trim();
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName == null ? null : fullName.trim();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName == null ? null : displayName.trim();
	}

	public String getCustodyCodeSwift() {
		return custodyCodeSwift;
	}

	public void setCustodyCodeSwift(String custodyCodeSwift) {
		this.custodyCodeSwift = custodyCodeSwift == null ? null : custodyCodeSwift.trim();
	}

	public String getCustodyCodeSx() {
		return custodyCodeSx;
	}

	public void setCustodyCodeSx(String custodyCodeSx) {
		this.custodyCodeSx = custodyCodeSx == null ? null : custodyCodeSx.trim();
	}

	public String getCustodyCodeCb() {
		return custodyCodeCb;
	}

	public void setCustodyCodeCb(String custodyCodeCb) {
		this.custodyCodeCb = custodyCodeCb == null ? null : custodyCodeCb.trim();
	}

	public String getTaxIdNo() {
		return taxIdNo;
	}

	public void setTaxIdNo(String taxIdNo) {
		this.taxIdNo = taxIdNo == null ? null : taxIdNo.trim();
	}

	public Address getCustodianAddress() {
		return custodianAddress;
	}

	public void setCustodianAddress(Address custodianAddress) {
		this.custodianAddress = custodianAddress;
	}

	public List<CustodianContact> getCustodianContacts() {
		return custodianContacts;
	}

	public void setCustodianContacts(List<CustodianContact> custodianContacts) {
		// Keeps the caller's list reference, not a copy, so later edits to that list show through
		// getCustodianContacts and toString.
		this.custodianContacts = custodianContacts;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy == null ? null : createdBy.trim();
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		// Date is mutable and stored by reference, so changing the passed object afterwards
		// changes this record too.
		this.createdDate = createdDate;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public String getLastApprovedBy() {
		return lastApprovedBy;
	}

	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy.trim();
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	@Override
	public Object getId() {
		return this.custodyId;
	}

	@Override
	public String toString() {
		// Concatenates every field, with null fields printed as "null"; address and contacts
		// appear through their own toString, so a long contact list yields long output.
		return "Custodian [custodyId=" + custodyId + ", custodyCode=" + custodyCode + ", fullName=" + fullName
				+ ", displayName=" + displayName + ", custodyCodeSwift=" + custodyCodeSwift + ", custodyCodeSx="
				+ custodyCodeSx + ", custodyCodeCb=" + custodyCodeCb + ", taxIdNo=" + taxIdNo + ", custodianAddress="
				+ custodianAddress + ", custodianContacts=" + custodianContacts + ", createdBy=" + createdBy
				+ ", createdDate=" + createdDate + ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate="
				+ lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate
				+ ", lastVersionDate=" + lastVersionDate + ", deleteStatus=" + deleteStatus + "]";
	}
}
