/*
 * Serializable holder for one contact person. It holds a UUID key, first, middle and last names,
 * position, phone, fax and e-mail, ID, passport and tax numbers with their dates, and a Short
 * citizenship. It also holds five UUID preference fields and created, approved, updated and
 * version stamps. Every accessor is a direct field read or write with no validation, defaulting or
 * copying, and getId() exposes the contact id under a second name for code that asks for it
 * generically.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Contact implements Serializable {

	/**
	 * Fixed at 1, so adding or removing fields keeps old serialized contacts readable, with any
	 * new field read back as null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A nullable Short rather than an enum, so any short value or null is accepted, and callers
	 * must check for null before unboxing.
	 */
	private Short citizenship;
	private UUID contactId;
	private Short deleteStatus;
	private String emailAddress;
	private String faxNo;
	private String firstName;
	/**
	 * Expiry dates are stored as given; nothing here compares them with the current time or with
	 * each other, so an expired or missing date is not flagged.
	 */
	private Date idExpiredDate;
	/**
	 * idNo, passportNo and taxIdNo are free text, with no format or uniqueness check in this
	 * class.
	 */
	private String idNo;
	private String lastName;
	private String middleName;
	private String mobilePhoneNo;
	private String officePhoneNo;
	private Date passportExpiredDate;
	private String passportNo;
	private String position;
	/**
	 * The five preference fields hold UUIDs rather than objects, so resolving them to values is
	 * left to the caller, and each may be null.
	 */
	private UUID preferredContact;
	private UUID preferredContactEvent;
	private UUID preferredContactMedia;
	private UUID preferredContactTime;
	private UUID preferredLanguage;
	private String residentPhoneNo;
	private String taxIdNo;
	/**
	 * Dates are mutable and kept by reference, so changing a Date after setting it, or one
	 * obtained from a getter, alters this contact.
	 */
	private Date taxIdRegistrationDate;
	/**
	 * Each who and when pair below is set by separate calls, and no setter here updates its
	 * partner, so the two can fall out of step.
	 */
	private String createdBy;
	private Date createdDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	/**
	 * Nothing here changes lastVersionDate on update; it holds whatever the caller last set.
	 */
	private Date lastVersionDate;

	public Short getCitizenship() {
		return citizenship;
	}

	public void setCitizenship(Short citizenship) {
		this.citizenship = citizenship;
	}

	public UUID getContactId() {
		return contactId;
	}

	public void setContactId(UUID contactId) {
		this.contactId = contactId;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public Date getIdExpiredDate() {
		return idExpiredDate;
	}

	public void setIdExpiredDate(Date idExpiredDate) {
		this.idExpiredDate = idExpiredDate;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMobilePhoneNo() {
		return mobilePhoneNo;
	}

	public void setMobilePhoneNo(String mobilePhoneNo) {
		this.mobilePhoneNo = mobilePhoneNo;
	}

	public String getOfficePhoneNo() {
		return officePhoneNo;
	}

	public void setOfficePhoneNo(String officePhoneNo) {
		this.officePhoneNo = officePhoneNo;
	}

	public Date getPassportExpiredDate() {
		return passportExpiredDate;
	}

	public void setPassportExpiredDate(Date passportExpiredDate) {
		this.passportExpiredDate = passportExpiredDate;
	}

	public String getPassportNo() {
		return passportNo;
	}

	public void setPassportNo(String passportNo) {
		this.passportNo = passportNo;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public UUID getPreferredContact() {
		return preferredContact;
	}

	public void setPreferredContact(UUID preferredContact) {
		this.preferredContact = preferredContact;
	}

	public UUID getPreferredContactEvent() {
		return preferredContactEvent;
	}

	public void setPreferredContactEvent(UUID preferredContactEvent) {
		this.preferredContactEvent = preferredContactEvent;
	}

	public UUID getPreferredContactMedia() {
		return preferredContactMedia;
	}

	public void setPreferredContactMedia(UUID preferredContactMedia) {
		this.preferredContactMedia = preferredContactMedia;
	}

	public UUID getPreferredContactTime() {
		return preferredContactTime;
	}

	public void setPreferredContactTime(UUID preferredContactTime) {
		this.preferredContactTime = preferredContactTime;
	}

	public UUID getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(UUID preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public String getResidentPhoneNo() {
		return residentPhoneNo;
	}

	public void setResidentPhoneNo(String residentPhoneNo) {
		this.residentPhoneNo = residentPhoneNo;
	}

	public String getTaxIdNo() {
		return taxIdNo;
	}

	public void setTaxIdNo(String taxIdNo) {
		this.taxIdNo = taxIdNo;
	}

	public Date getTaxIdRegistrationDate() {
		return taxIdRegistrationDate;
	}

	public void setTaxIdRegistrationDate(Date taxIdRegistrationDate) {
		this.taxIdRegistrationDate = taxIdRegistrationDate;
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

	/**
	 * The id by which audit and approval code know a contact (its contact id).
	 */
	public Object getId() {
		// Returns the same UUID as getContactId() but typed as Object, so callers must cast it to
		// use it as a UUID; it is null when no contact id is set.
		return contactId;
	}
}
