/*
 * Describes a bond issuer: its id, code, name, class, three external codes, one address, a list of
 * issuer contacts, created, updated, approved and version stamps, and a delete status. String
 * setters trim and pass null through. The boxed Short, Date, Address and list fields are stored as
 * given, so any of them may be null. getId returns bondIssuerId for the Traversable contract.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.Address;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BondIssuer implements Serializable, Traversable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Key returned by getId. It stays null until set, and getId then returns null too.
	 */
	private UUID bondIssuerId;
    private String bondIssuerCode;
    private String bondIssuerName;
    /**
     * Boxed Short, so an unset class reads as null rather than zero.
     */
    private Short bondIssuerClass;
    private String externalCode1;
    private String externalCode2;
    private String externalCode3;
    private Address bndisrAddress;
    /**
     * Kept by reference: the list passed to the setter is the one the getter returns, so edits
     * made through either are shared.
     */
    private List<BndisrContact> bndisrContacts;
    private String createdBy;
    private Date createdDate;
    private String lastUpdatedBy;
    private Date lastUpdatedDate;
    private String lastApprovedBy;
    private Date lastApprovedDate;
    /**
     * Version stamp kept apart from the update and approval dates. This class never sets it on its
     * own.
     */
    private Date lastVersionDate;
    /**
     * Boxed, so null means no status was set, which is distinct from any numeric value.
     */
    private Short deleteStatus;
	
	public UUID getBondIssuerId() {
		return bondIssuerId;
	}

	public void setBondIssuerId(UUID bondIssuerId) {
		this.bondIssuerId = bondIssuerId;
	}

	public String getBondIssuerCode() {
		return bondIssuerCode;
	}

	public void setBondIssuerCode(String bondIssuerCode) {
		// Trims the code, turning " ABC " into "ABC". A string of only spaces becomes empty, not
		// null.
		this.bondIssuerCode = bondIssuerCode == null ? null : bondIssuerCode.trim();
	}

	public String getBondIssuerName() {
		return bondIssuerName;
	}

	public void setBondIssuerName(String bondIssuerName) {
		this.bondIssuerName = bondIssuerName == null ? null : bondIssuerName.trim();
	}

	public Short getBondIssuerClass() {
		return bondIssuerClass;
	}

	public void setBondIssuerClass(Short bondIssuerClass) {
		this.bondIssuerClass = bondIssuerClass;
	}

	public String getExternalCode1() {
		return externalCode1;
	}

	public void setExternalCode1(String externalCode1) {
		// Each external-code setter trims the same way. The three codes are independent, and none
		// is checked for uniqueness here.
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
	
	public Address getBndisrAddress() {
		return bndisrAddress;
	}

	public void setBndisrAddress(Address bndisrAddress) {
		this.bndisrAddress = bndisrAddress;
	}

	public List<BndisrContact> getBndisrContacts() {
		return bndisrContacts;
	}

	public void setBndisrContacts(List<BndisrContact> bndisrContacts) {
		this.bndisrContacts = bndisrContacts;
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

	/**
	 * Returns the issuer id as the Traversable key.
	 */
	public Object getId() {
		return this.bondIssuerId;
	}

	@Override
	public String toString() {
		// Includes the address and every contact through their own toString, so the line lengthens
		// with the contact count.
		return "BondIssuer [bondIssuerId=" + bondIssuerId + ", bondIssuerCode=" + bondIssuerCode
				+ ", bondIssuerName=" + bondIssuerName + ", bondIssuerClass=" + bondIssuerClass + ", externalCode1="
				+ externalCode1 + ", externalCode2=" + externalCode2 + ", externalCode3=" + externalCode3
				+ ", bndisrAddress=" + bndisrAddress + ", bndisrContacts=" + bndisrContacts + ", createdBy="
				+ createdBy + ", createdDate=" + createdDate + ", lastUpdatedBy=" + lastUpdatedBy
				+ ", lastUpdatedDate=" + lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate="
				+ lastApprovedDate + ", lastVersionDate=" + lastVersionDate + ", deleteStatus=" + deleteStatus + "]";
	}

}
