/*
 * A serializable record of extra customer details tied to one customer: a country code, two short
 * codes, two UUID references, up to three bank-account slots and the audit stamps. Its accessors
 * copy values straight through, except for the two user-name setters, which trim whitespace.
 * Through Traversable it reports the owning customer's id, not its own, as its identity. The
 * toString output lists most of the fields on one line.
 */
package draritor.avantrade.sinvest.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A plain mutable bean with no validation. A value set on it is stored as given, null included,
 * apart from the two trimmed user names.
 */
public class CustomerAdditionalData implements Serializable, Traversable	 {

	/**
	 * A fixed serialization version. Serialized forms stay compatible only while the field layout
	 * does not change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The identity of this additional-data row, which is separate from the customerId of the
	 * customer it belongs to.
	 */
	private UUID additionalId;
	/**
	 * The owning customer. getId returns this value, so the record is identified by its customer
	 * and not by additionalId.
	 */
	private UUID customerId;
	private String countryCode;
	/**
	 * Stored as a Short code whose values the shown code does not define; no range check is
	 * applied.
	 */
	private Short assetOwner;
	private Short statementType;
	/**
	 * Income and saCode hold UUID references to other records rather than text values.
	 */
	private UUID income;
	private UUID saCode;
	/**
	 * Bank slot 1 is seven parallel fields: the BIC code, the BI member code, the bank name, the
	 * bank country, the account number, the account name and the currency. Slots 2 and 3 repeat
	 * the same group with the matching suffix.
	 */
	private String bankBicCode1;
	private String bankBiMemberCode1;
	private String bankName1;
	private String bankCountry1;
	private String accountNo1;
	private String accountName1;
	private String accountCurrency1;
	/**
	 * Slot 2 mirrors slot 1 field for field. No rule ties a slot being filled to the slot before
	 * it.
	 */
	private String bankBicCode2;
	private String bankBiMemberCode2;
	private String bankName2;
	private String bankCountry2;
	private String accountNo2;
	private String accountName2;
	private String accountCurrency2;
	/**
	 * Slot 3 is the last one. A customer has no fourth account field group here.
	 */
	private String bankBicCode3;
	private String bankBiMemberCode3;
	private String bankName3;
	private String bankCountry3;
	private String accountNo3;
	private String accountName3;
	private String accountCurrency3;
	/**
	 * Audit stamps. Only the two user-name fields are normalised, by their setters.
	 */
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;

	public UUID getAdditionalId() {
		return additionalId;
	}
	public void setAdditionalId(UUID additionalId) {
		this.additionalId = additionalId;
	}
	public UUID getCustomerId() {
		return customerId;
	}
	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public Short getAssetOwner() {
		return assetOwner;
	}
	public void setAssetOwner(Short assetOwner) {
		this.assetOwner = assetOwner;
	}
	public Short getStatementType() {
		return statementType;
	}
	public void setStatementType(Short statementType) {
		this.statementType = statementType;
	}
	public UUID getIncome() {
		return income;
	}
	public void setIncome(UUID income) {
		this.income = income;
	}
	public UUID getSaCode() {
		return saCode;
	}
	public void setSaCode(UUID saCode) {
		this.saCode = saCode;
	}
	public String getBankBicCode1() {
		return bankBicCode1;
	}
	public void setBankBicCode1(String bankBicCode1) {
		this.bankBicCode1 = bankBicCode1;
	}
	public String getBankBiMemberCode1() {
		return bankBiMemberCode1;
	}
	public void setBankBiMemberCode1(String bankBiMemberCode1) {
		this.bankBiMemberCode1 = bankBiMemberCode1;
	}
	public String getBankName1() {
		return bankName1;
	}
	public void setBankName1(String bankName1) {
		this.bankName1 = bankName1;
	}
	public String getBankCountry1() {
		return bankCountry1;
	}
	public void setBankCountry1(String bankCountry1) {
		this.bankCountry1 = bankCountry1;
	}
	public String getAccountNo1() {
		return accountNo1;
	}
	public void setAccountNo1(String accountNo1) {
		this.accountNo1 = accountNo1;
	}
	public String getAccountName1() {
		return accountName1;
	}
	public void setAccountName1(String accountName1) {
		this.accountName1 = accountName1;
	}
	public String getAccountCurrency1() {
		return accountCurrency1;
	}
	public void setAccountCurrency1(String accountCurrency1) {
		this.accountCurrency1 = accountCurrency1;
	}
	public String getBankBicCode2() {
		return bankBicCode2;
	}
	public void setBankBicCode2(String bankBicCode2) {
		this.bankBicCode2 = bankBicCode2;
	}
	public String getBankBiMemberCode2() {
		return bankBiMemberCode2;
	}
	public void setBankBiMemberCode2(String bankBiMemberCode2) {
		this.bankBiMemberCode2 = bankBiMemberCode2;
	}
	public String getBankName2() {
		return bankName2;
	}
	public void setBankName2(String bankName2) {
		this.bankName2 = bankName2;
	}
	public String getBankCountry2() {
		return bankCountry2;
	}
	public void setBankCountry2(String bankCountry2) {
		this.bankCountry2 = bankCountry2;
	}
	public String getAccountNo2() {
		return accountNo2;
	}
	public void setAccountNo2(String accountNo2) {
		this.accountNo2 = accountNo2;
	}
	public String getAccountName2() {
		return accountName2;
	}
	public void setAccountName2(String accountName2) {
		this.accountName2 = accountName2;
	}
	public String getAccountCurrency2() {
		return accountCurrency2;
	}
	public void setAccountCurrency2(String accountCurrency2) {
		this.accountCurrency2 = accountCurrency2;
	}
	public String getBankBicCode3() {
		return bankBicCode3;
	}
	public void setBankBicCode3(String bankBicCode3) {
		this.bankBicCode3 = bankBicCode3;
	}
	public String getBankBiMemberCode3() {
		return bankBiMemberCode3;
	}
	public void setBankBiMemberCode3(String bankBiMemberCode3) {
		this.bankBiMemberCode3 = bankBiMemberCode3;
	}
	public String getBankName3() {
		return bankName3;
	}
	public void setBankName3(String bankName3) {
		this.bankName3 = bankName3;
	}
	public String getBankCountry3() {
		return bankCountry3;
	}
	public void setBankCountry3(String bankCountry3) {
		this.bankCountry3 = bankCountry3;
	}
	public String getAccountNo3() {
		return accountNo3;
	}
	public void setAccountNo3(String accountNo3) {
		this.accountNo3 = accountNo3;
	}
	public String getAccountName3() {
		return accountName3;
	}
	public void setAccountName3(String accountName3) {
		this.accountName3 = accountName3;
	}
	public String getAccountCurrency3() {
		return accountCurrency3;
	}
	public void setAccountCurrency3(String accountCurrency3) {
		this.accountCurrency3 = accountCurrency3;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		// Trims surrounding whitespace. For example, " ops01 " is stored as "ops01". A null value
		// is kept as null so that trim never runs on it.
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
		// Follows the same rule as createdBy: trimmed when it is not null, and null passed
		// through.
		this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
	}
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}
	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	/**
	 * Returns customerId and not additionalId, so two records for the same customer report the
	 * same id.
	 */
	@Override
	public Object getId() {
		return customerId;
	}
	
	@Override
	public String toString() {
		// Builds a single-line summary in a fixed order. Null fields print as "null" through
		// string concatenation.
		return "Customer Additional Data [additionalId=" + additionalId 
				+ ", customerId=" + customerId
				+ ", countryCode=" + countryCode 
				+ ", assetOwner=" + assetOwner 
				+ ", statementType=" + statementType 
				+ ", income=" + income 
				+ ", bankBicCode1=" + bankBicCode1 
				+ ", bankBiMemberCode1=" + bankBiMemberCode1 
				+ ", bankName1=" + bankName1 
				+ ", bankCountry1=" + bankCountry1 
				+ ", accountNo1=" + accountNo1 
				+ ", accountName1=" + accountName1 
				+ ", accountCurrency1=" + accountCurrency1 
				+ ", bankBicCode2=" + bankBicCode2 
				+ ", bankBiMemberCode2=" + bankBiMemberCode2 
				+ ", bankName2=" + bankName2 
				+ ", bankCountry2=" + bankCountry2 
				+ ", accountNo2=" + accountNo2 
				+ ", accountName2=" + accountName2 
				+ ", accountCurrency2=" + accountCurrency2 
				+ ", bankBicCode3=" + bankBicCode3 
				+ ", bankBiMemberCode3=" + bankBiMemberCode3 
				+ ", bankName3=" + bankName3 
				+ ", bankCountry3=" + bankCountry3 
				+ ", accountNo3=" + accountNo3 
				+ ", accountName3=" + accountName3 
				+ ", accountCurrency3=" + accountCurrency3 
				+ ", createdBy=" + createdBy 
				+ ", createdDate=" + createdDate 
				+ ", lastUpdatedBy=" + lastUpdatedBy 
				+ ", lastUpdatedDate=" + lastUpdatedDate + "]";
	}	
}
