/*
 * Describes one investment manager: its code, full and display names, issuer regulatory code,
 * three coded flags, an address, a list of contacts and audit fields. It is a plain mutable bean
 * with no checks or defaults, so every reference field starts null and each getter hands back the
 * stored object itself.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.Address;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A UT investment manager with its address and contacts. classification takes the Classification
 * codes; showFee and deleteStatus take BooleanStatus codes.
 */
public class InvestmentManager implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID invManagerId;
	private String invManagerCode;
	private String fullName;
	private String displayName;
	private String issuerRegulatoryCode;
	/**
	 * The three Short codes are boxed, so null means not set and unboxing it throws
	 * NullPointerException; compare them with equals, because == only holds reliably for small
	 * cached values.
	 */
	private Short classification;
	private Short showFee;
	private Short deleteStatus;
	private Address address;
	/**
	 * The list is shared, not copied: adding to the list that getInvmgrContacts returns changes
	 * this manager, and a null list stays null.
	 */
	private List<InvmgrContact> invmgrContacts;
	private String createdBy;
	private String lastUpdatedBy;
	/**
	 * Returned by reference like the other mutable fields; this bean keeps the creator's name but
	 * no created date.
	 */
	private Date lastVersionDate;

	public UUID getInvManagerId() {
		return invManagerId;
	}

	public void setInvManagerId(UUID invManagerId) {
		this.invManagerId = invManagerId;
	}

	public String getInvManagerCode() {
		return invManagerCode;
	}

	public void setInvManagerCode(String invManagerCode) {
		this.invManagerCode = invManagerCode;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getIssuerRegulatoryCode() {
		return issuerRegulatoryCode;
	}

	public void setIssuerRegulatoryCode(String issuerRegulatoryCode) {
		this.issuerRegulatoryCode = issuerRegulatoryCode;
	}

	public Short getClassification() {
		return classification;
	}

	public void setClassification(Short classification) {
		this.classification = classification;
	}

	public Short getShowFee() {
		return showFee;
	}

	public void setShowFee(Short showFee) {
		this.showFee = showFee;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public List<InvmgrContact> getInvmgrContacts() {
		return invmgrContacts;
	}

	public void setInvmgrContacts(List<InvmgrContact> invmgrContacts) {
		this.invmgrContacts = invmgrContacts;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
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
}
