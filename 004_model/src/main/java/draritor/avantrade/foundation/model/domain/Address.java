/*
 * Address is a serializable value holder for one address record. It holds a UUID key, four
 * free-text lines, city, province, country and postal code as plain strings, contact numbers, and
 * created, approved, updated and version stamps. Every accessor reads or writes its field
 * directly, with no validation, defaulting or copying, so an object holds exactly what its last
 * setter received, null included. Branch and CompanyProfile embed it by reference.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Address implements Serializable {

	/**
	 * The serialization id is fixed at 1, so streams written before a field is added or removed
	 * still deserialize; a field missing from the stream comes back null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until a caller assigns it; nothing in this class generates a UUID.
	 */
	private UUID addressId;
	private String city;
	private String country;
	/**
	 * Each user and date pair below is set independently, so a setter never touches its partner
	 * field and nothing here keeps the two consistent.
	 */
	private String createdBy;
	/**
	 * Date objects are mutable and stored by reference, so changing a Date after passing it in, or
	 * after reading it back, changes this address too.
	 */
	private Date createdDate;
	/**
	 * A wrapper Short rather than a primitive, so null is distinct from 0, and callers who unbox
	 * it must check for null first.
	 */
	private Short deleteStatus;
	private String emailAddress;
	private String faxNo;
	private String line1;
	private String line2;
	private String line3;
	private String line4;
	private String mobilePhoneNo;
	private String phoneNo;
	private String postalCode;
	private String province;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private Date lastVersionDate;

	public UUID getAddressId() {
		return addressId;
	}

	public void setAddressId(UUID addressId) {
		this.addressId = addressId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public String getLine1() {
		return line1;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public String getLine2() {
		return line2;
	}

	public void setLine2(String line2) {
		this.line2 = line2;
	}

	public String getLine3() {
		return line3;
	}

	public void setLine3(String line3) {
		this.line3 = line3;
	}

	public String getLine4() {
		return line4;
	}

	public void setLine4(String line4) {
		this.line4 = line4;
	}

	public String getMobilePhoneNo() {
		return mobilePhoneNo;
	}

	public void setMobilePhoneNo(String mobilePhoneNo) {
		this.mobilePhoneNo = mobilePhoneNo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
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
}
