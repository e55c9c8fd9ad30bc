/*
 * Serializable holder for one company profile. It holds a UUID key, full, short and display names,
 * a tax number, a bank given both by code and by UUID, an embedded Address, a list of
 * CompanyContact and update stamps. Every accessor stores or returns the field itself, so the
 * address and contact list are shared with whoever passed or read them.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CompanyProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * bankCode and bankId are kept apart, and setting one leaves the other unchanged, so callers
	 * must keep them describing the same bank.
	 */
	private String bankCode;
	private UUID bankId;
	private Address companyAddress;
	/**
	 * Null until set; the list is stored as given, so a fixed-size or unmodifiable list passed in
	 * stays that way for later callers.
	 */
	private List<CompanyContact> companyContacts;
	private UUID companyId;
	private String displayName;
	private String fullName;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private String shortName;
	private String taxIdNo;

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public UUID getBankId() {
		return bankId;
	}

	public void setBankId(UUID bankId) {
		this.bankId = bankId;
	}

	public Address getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(Address companyAddress) {
		this.companyAddress = companyAddress;
	}

	public List<CompanyContact> getCompanyContacts() {
		return companyContacts;
	}

	public void setCompanyContacts(List<CompanyContact> companyContacts) {
		this.companyContacts = companyContacts;
	}

	public UUID getCompanyId() {
		return companyId;
	}

	public void setCompanyId(UUID companyId) {
		this.companyId = companyId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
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

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getTaxIdNo() {
		return taxIdNo;
	}

	public void setTaxIdNo(String taxIdNo) {
		this.taxIdNo = taxIdNo;
	}
}
