/*
 * Describes a counterparty as a serializable bean: a code and a name, a display name, three
 * external codes, a tax number, an Address, a list of CounterPartyContact entries, creator,
 * updater and approver names with their dates, a version date and a short delete status. Every
 * String setter trims its input and keeps null. Object, date and list values are stored as passed.
 * getId returns counterPartyId, and toString prints every field, including the nested address and
 * contacts through their own toString methods.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.Address;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CounterParty implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID counterPartyId;

	private String counterPartyCode;

	private String counterPartyName;

	private String displayName;

	/**
	 * The three external codes are independent slots with the same trimming rule; this class does
	 * not tie them to any particular outside system.
	 */
	private String externalCode1;

	private String externalCode2;

	private String externalCode3;

	private String taxIdNo;

	/**
	 * The Address comes from the foundation model and is held by reference, so changing the
	 * returned Address changes this counterparty.
	 */
	private Address counterPartyAddress;

	/**
	 * Kept by reference like the address. A null list and an empty list are both allowed and stay
	 * distinct.
	 */
	private List<CounterPartyContact> counterPartyContacts;

	private String createdBy;

	private Date createdDate;

	private String lastUpdatedBy;

	private Date lastUpdatedDate;

	private String lastApprovedBy;

	private Date lastApprovedDate;

	/**
	 * Only stored and returned; no method in this class sets or compares it.
	 */
	private Date lastVersionDate;

	/**
	 * A boxed Short, so null is possible and differs from 0. The meaning of each value is decided
	 * outside this class.
	 */
	private Short deleteStatus;

	public UUID getCounterPartyId() {
		return counterPartyId;
	}

	public void setCounterPartyId(UUID counterPartyId) {
		this.counterPartyId = counterPartyId;
	}

	public String getCounterPartyCode() {
		return counterPartyCode;
	}

	public void setCounterPartyCode(String counterPartyCode) {
		// Trimming makes " CP01 " and "CP01" the same stored value. A null argument skips trim and
		// so avoids a NullPointerException.
		this.counterPartyCode = counterPartyCode == null ? null
				: counterPartyCode.trim();
	}

	public String getCounterPartyName() {
		return counterPartyName;
	}

	public void setCounterPartyName(String counterPartyName) {
		this.counterPartyName = counterPartyName == null ? null
				: counterPartyName.trim();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName == null ? null : displayName.trim();
	}

	public String getExternalCode1() {
		return externalCode1;
	}

	public void setExternalCode1(String externalCode1) {
		this.externalCode1 = externalCode1 == null ? null : externalCode1.trim();
	}

	public String getExternalCode2() {
		return externalCode2;
	}

	public void setExternalCode2(String externalCode2) {
		this.externalCode2 = externalCode2 == null ? null : externalCode2.trim();
	}

	public String getExternalCode3() {
		return externalCode3;
	}

	public void setExternalCode3(String externalCode3) {
		this.externalCode3 = externalCode3 == null ? null : externalCode3.trim();
	}

	public String getTaxIdNo() {
		return taxIdNo;
	}

	public void setTaxIdNo(String taxIdNo) {
		this.taxIdNo = taxIdNo == null ? null : taxIdNo.trim();
	}

	public Address getCounterPartyAddress() {
		return counterPartyAddress;
	}

	public void setCounterPartyAddress(Address counterPartyAddress) {
		this.counterPartyAddress = counterPartyAddress;
	}

	public List<CounterPartyContact> getCounterPartyContacts() {
		return counterPartyContacts;
	}

	public void setCounterPartyContacts(
			List<CounterPartyContact> counterPartyContacts) {
		this.counterPartyContacts = counterPartyContacts;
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
		this.createdDate = createdDate;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy
				.trim();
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
		this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy
				.trim();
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
		// The key uses counterPartyId only and ignores the code, so two records with the same code
		// but different UUIDs count as different.
		return getCounterPartyId();
	}

	@Override
	public String toString() {
		// String concatenation turns null fields into the text null, so a newly created instance
		// prints without throwing.
		return "CounterParty [counterPartyId=" + counterPartyId
				+ ", counterPartyCode=" + counterPartyCode
				+ ", counterPartyName=" + counterPartyName + ", displayName="
				+ displayName + ", externalCode1=" + externalCode1
				+ ", externalCode2=" + externalCode2 + ", externalCode3="
				+ externalCode3 + ", taxIdNo=" + taxIdNo
				+ ", counterPartyAddress=" + counterPartyAddress
				+ ", counterPartyContacts=" + counterPartyContacts
				+ ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate="
				+ lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy
				+ ", lastApprovedDate=" + lastApprovedDate
				+ ", lastVersionDate=" + lastVersionDate + ", deleteStatus="
				+ deleteStatus + "]";
	}

}
