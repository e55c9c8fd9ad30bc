/*
 * Holds one salesperson's profile: identity, names, personal and tax details, audit stamps, and
 * lists of addresses, certifications, supervisors and ids. Every field is set and read through
 * plain accessors. Six string setters (code, name, referral info and the three audit user names)
 * trim their input and keep null as null; every other setter stores the value as given.
 * getFullName builds the display name from salesName, middleName and lastName on each call and
 * writes it into fullName. getId hands out salesId.
 */
package draritor.avantrade.sinvest.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.SalesAddress;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesId;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SalesAdditionalData implements Serializable, Traversable {
	
	/**
	 * Fixed at 1 so Java serialization does not reject older streams over a changed computed id; a
	 * field change that alters the stored meaning still needs this raised.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primary identifier of the record; getId returns the same value as an Object.
	 */
	private UUID salesId;

	private String salesCode;

	private String salesName;

	private String middleName;

	private String lastName;

	private String referralInfo;

	/**
	 * Short-typed codes here and in gender, citizenship, deleteStatus and waperdStatusCode carry
	 * no meaning in this class and get no range check, and null is allowed.
	 */
	private Short outsourceAgent;

	/**
	 * salesLevel, agent and branchId hold bare UUIDs; this class never resolves them to the
	 * records they refer to.
	 */
	private UUID salesLevel;

	private UUID agent;

	private UUID branchId;

	/**
	 * The list fields are held by reference: setters keep the caller's list and getters return it,
	 * so an edit on either side shows on both, and null stays null.
	 */
	private List<SalesAddress> salesAddress;

	private List<SalesCertification> salesCertifications;

	private List<SalesSupervisor> salesSupervisors;

    /**
     * Audit stamps; the user-name fields are trimmed on set, while the dates keep the caller's own
     * mutable Date instance.
     */
    private String createdBy;

    private Date createdDate;

    private String lastUpdatedBy;

    private Date lastUpdatedDate;

    private String lastApprovedBy;

    private Date lastApprovedDate;
    
    private Date lastVersionDate;

    private Short deleteStatus;
    
    private Short gender;
    
    private String birthPlace;
    
    private Date birthDate;
    
    private Short citizenship;
    
    private String taxIdNo;
    
    /**
     * Each UUID code below has a String Value companion; the two are set independently, and
     * nothing here keeps a pair in step.
     */
    private UUID educationalBackground;
    
    private String educationalBackgroundValue;
    
    private UUID waperdTypeCode;
    
    private String waperdTypeCodeValue;
    
    private Short waperdStatusCode;
    
    private List<SalesId> salesIds;
    
    /**
     * Written by getFullName on every call and left out of toString.
     */
    private String fullName;

	public UUID getSalesId() {
		return salesId;
	}

	public void setSalesId(UUID salesId) {
		this.salesId = salesId;
	}

	public String getSalesCode() {
		return salesCode;
	}

	public void setSalesCode(String salesCode) {
		// Trimming stores " A01 " as "A01"; an all-space input becomes an empty string, not null.
		this.salesCode = salesCode == null ? null : salesCode.trim();
	}

	public String getSalesName() {
		return salesName;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName == null ? null : salesName.trim();
	}

	public String getReferralInfo() {
		return referralInfo;
	}

	public void setReferralInfo(String referralInfo) {
		this.referralInfo = referralInfo ==null ? null : referralInfo.trim();
	}

	public Short getOutsourceAgent() {
		return outsourceAgent;
	}

	public void setOutsourceAgent(Short outsourceAgent) {
		this.outsourceAgent = outsourceAgent;
	}

	public UUID getSalesLevel() {
		return salesLevel;
	}

	public void setSalesLevel(UUID salesLevel) {
		this.salesLevel = salesLevel;
	}

	public UUID getAgent() {
		return agent;
	}

	public void setAgent(UUID agent) {
		this.agent = agent;
	}

	public UUID getBranchId() {
		return branchId;
	}

	public void setBranchId(UUID branchId) {
		this.branchId = branchId;
	}

	public List<SalesAddress> getSalesAddress() {
		return salesAddress;
	}

	public void setSalesAddresses(List<SalesAddress> salesAddress) {
		this.salesAddress = salesAddress;
	}

	public List<SalesCertification> getSalesCertifications() {
		return salesCertifications;
	}

	public void setSalesCertifications(List<SalesCertification> salesCertifications) {
		this.salesCertifications = salesCertifications;
	}

	public List<SalesSupervisor> getSalesSupervisors() {
		return salesSupervisors;
	}

	public void setSalesSupervisors(List<SalesSupervisor> salesSupervisors) {
		this.salesSupervisors = salesSupervisors;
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

	public Short getGender() {
		return gender;
	}

	public void setGender(Short gender) {
		this.gender = gender;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	/**
	 * Unlike the trimmed setters, birthPlace and taxIdNo are stored untouched, so surrounding
	 * spaces survive.
	 */
	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public Short getCitizenship() {
		return citizenship;
	}

	public void setCitizenship(Short citizenship) {
		this.citizenship = citizenship;
	}

	public String getTaxIdNo() {
		return taxIdNo;
	}

	public void setTaxIdNo(String taxIdNo) {
		this.taxIdNo = taxIdNo;
	}

	public UUID getEducationalBackground() {
		return educationalBackground;
	}

	public void setEducationalBackground(UUID educationBackground) {
		this.educationalBackground = educationBackground;
	}

	public UUID getWaperdTypeCode() {
		return waperdTypeCode;
	}

	public void setWaperdTypeCode(UUID waperdTypeCode) {
		this.waperdTypeCode = waperdTypeCode;
	}

	public Short getWaperdStatusCode() {
		return waperdStatusCode;
	}

	public void setWaperdStatusCode(Short waperdStatusCode) {
		this.waperdStatusCode = waperdStatusCode;
	}

	public String getEducationalBackgroundValue() {
		return educationalBackgroundValue;
	}

	public void setEducationalBackgroundValue(String educationalBackgroundValue) {
		this.educationalBackgroundValue = educationalBackgroundValue;
	}

	public String getWaperdTypeCodeValue() {
		return waperdTypeCodeValue;
	}

	public void setWaperdTypeCodeValue(String waperdTypeCodeValue) {
		this.waperdTypeCodeValue = waperdTypeCodeValue;
	}

	public List<SalesId> getSalesIds() {
		return salesIds;
	}

	public void setSalesIds(List<SalesId> salesIds) {
		this.salesIds = salesIds;
	}

	public String getMiddleName() {
		return middleName;
	}

	/**
	 * Middle and last names are not trimmed; getFullName joins them exactly as stored.
	 */
	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	/**
	 * Rebuilds the name each time: salesName "Budi", middleName null and lastName "Santoso" give
	 * "Budi Santoso", because a null part is skipped along with its space.
	 */
	public String getFullName() {
		fullName = salesName;
		if(middleName != null)
			fullName = fullName + " " + middleName;
		if(lastName != null)
			fullName = fullName + " " + lastName;
		return fullName;
	}

	/**
	 * getFullName never reads this value; it recomputes the field and overwrites it on its next
	 * call.
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * Returns salesId typed as Object, the same value getSalesId gives.
	 */
	public Object getId() {
		return salesId;
	}
	
	@Override
	public String toString() {
		// Labels the output "Sales" and prints every field except fullName; list fields print
		// through their own toString.
		return "Sales [salesId=" + salesId + ", salesCode=" + salesCode + ", salesName=" + salesName + ", middleName="
				+ middleName + ", lastName=" + lastName + ", referralInfo=" + referralInfo + ", outsourceAgent="
				+ outsourceAgent + ", salesLevel=" + salesLevel + ", agent=" + agent + ", branchId=" + branchId
				+ ", salesAddresses=" + salesAddress + ", salesCertifications="
				+ salesCertifications + ", salesSupervisors=" + salesSupervisors + ", createdBy=" + createdBy
				+ ", createdDate=" + createdDate + ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate="
				+ lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate
				+ ", lastVersionDate=" + lastVersionDate + ", deleteStatus=" + deleteStatus + ", gender=" + gender
				+ ", birthPlace=" + birthPlace + ", birthDate=" + birthDate + ", citizenship=" + citizenship
				+ ", taxIdNo=" + taxIdNo + ", educationalBackground=" + educationalBackground
				+ ", educationalBackgroundValue=" + educationalBackgroundValue + ", waperdTypeCode=" + waperdTypeCode
				+ ", waperdTypeCodeValue=" + waperdTypeCodeValue + ", waperdStatusCode=" + waperdStatusCode
				+ ", salesIds=" + salesIds + "]";
	}


}
