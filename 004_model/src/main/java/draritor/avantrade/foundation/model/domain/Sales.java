/*
 * Holds one sales person's record as a mutable serializable bean: name parts, UUID references to
 * level, agent, branch and lookup entries, child lists of addresses, certifications, supervisors
 * and ID documents, and audit fields for who created, updated and approved it and when. Setters
 * for the code, salesName, referralInfo and the audit user names trim their input and leave null
 * as null, while the others store the value as given. getFullName rebuilds the name from
 * salesName, middleName and lastName on every call. getId hands salesId to the Traversable
 * contract, and toString lists most fields for logging.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Being Serializable, a whole record only serializes if every element placed in its lists and its
 * Address are serializable too.
 */
public class Sales implements Serializable, Traversable{
	private static final long serialVersionUID = 1L;

	/**
	 * Identity of the record; getId returns it, so Traversable users see this value.
	 */
	private UUID salesId;

    private String salesCode;

    private String salesName;
    
    private String middleName;
    
    private String lastName;

    private String referralInfo;

    private Short outsourceAgent;

    /**
     * salesLevel, agent and branchId hold only UUID keys; nothing here loads or checks the records
     * they point to.
     */
    private UUID salesLevel;

    private UUID agent;

    private UUID branchId;
    
    /**
     * The child-list setters keep the caller's list object itself, so later changes to that list
     * show through this record.
     */
    private List<SalesAddress> salesAddresses;
    
    private List<SalesCertification> salesCertifications;

    private List<SalesSupervisor> salesSupervisors;

    private String createdBy;

    private Date createdDate;
    
    private String lastUpdatedBy;

    private Date lastUpdatedDate;

    private String lastApprovedBy;

    private Date lastApprovedDate;

    private Date lastVersionDate;
    
    /**
     * A single Address kept apart from the salesAddresses list; toString does not print it.
     */
    private Address salesAddress;
    
    /**
     * deleteStatus is a nullable Short code; this class gives no meaning to its values.
     */
    private Short deleteStatus;
    
    private Short gender;

    private String birthPlace;

    private Date birthDate;

    private Short citizenship;

    private String npwp;

    /**
     * Each lookup key here has a matching Value text field; their setters are independent, so
     * keeping key and text in step is up to the caller.
     */
    private UUID educationalBackground;
    
    private String educationalBackgroundValue;
    
    private UUID waperdTypeCode;

    private String waperdTypeCodeValue;
    
    private Short waperdStatusCode;
    
    private List<SalesId> salesIds;

    /**
     * Not a stored source of truth: getFullName overwrites it on each call.
     */
    private String fullName;
    
    private List<CustomerId> customerIds;
    
    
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
		// Trims surrounding whitespace, so " S01 " is stored as "S01"; a null argument stays null
		// instead of throwing.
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
		this.referralInfo = referralInfo == null ? null : referralInfo.trim();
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


	public List<SalesAddress> getSalesAddresses() {
		return salesAddresses;
	}


	public void setSalesAddresses(List<SalesAddress> salesAddresses) {
		this.salesAddresses = salesAddresses;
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


	public void setBirthPlace(String birthPlace) {
		// Unlike the trimmed setters above, birthPlace, npwp, middleName and lastName are stored
		// exactly as passed.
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


	public String getNpwp() {
		return npwp;
	}


	public void setNpwp(String npwp) {
		this.npwp = npwp;
	}


	public UUID getEducationalBackground() {
		return educationalBackground;
	}


	/**
	 * The parameter is named educationBackground but fills the educationalBackground field.
	 */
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


	public String getMiddleName() {
		return middleName;
	}


	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}


	public String getLastName() {
		return lastName;
	}


	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	
	
	public String getFullName() {
		// Starts from salesName and appends each non-null part after one space: "Ana", null, "Lee"
		// gives "Ana Lee", and "Ana", "M", "Lee" gives "Ana M Lee".
		fullName = salesName;
        if (middleName != null) {
        	fullName = fullName + " " + middleName;
        }
        if (lastName != null) {
        	fullName = fullName + " " + lastName;
        }
		return fullName;
	}


	/**
	 * The value set here lasts only until the next getFullName call, which replaces it with the
	 * rebuilt name.
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}


	public Address getSalesAddress() {
		return salesAddress;
	}


	public void setSalesAddress(Address salesAddress) {
		this.salesAddress = salesAddress;
	}


	/**
	 * Static accessor for the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	public List<CustomerId> getCustomerIds() {
		return customerIds;
	}


	public void setCustomerIds(List<CustomerId> customerIds) {
		this.customerIds = customerIds;
	}


	@Override
	public Object getId() {
		return salesId;
	}

    @Override
	public String toString() {
		// npwp is printed under the label taxIdNo; salesAddress, customerIds and fullName are left
		// out, and the lists print through their elements' own toString.
		return "Sales [salesId=" + salesId + ", salesCode=" + salesCode + ", salesName=" + salesName + ", middleName="
				+ middleName + ", lastName=" + lastName + ", referralInfo=" + referralInfo + ", outsourceAgent="
				+ outsourceAgent + ", salesLevel=" + salesLevel + ", agent=" + agent + ", branchId=" + branchId
				+ ", salesAddresses=" + salesAddresses + ", salesCertifications=" + salesCertifications
				+ ", salesSupervisors=" + salesSupervisors + ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate=" + lastUpdatedDate + ", lastApprovedBy="
				+ lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate + ", lastVersionDate=" + lastVersionDate
				+ ", deleteStatus=" + deleteStatus + ", gender=" + gender + ", birthPlace=" + birthPlace
				+ ", birthDate=" + birthDate + ", citizenship=" + citizenship + ", taxIdNo=" + npwp
				+ ", educationalBackground=" + educationalBackground + ", educationalBackgroundValue="
				+ educationalBackgroundValue + ", waperdTypeCode=" + waperdTypeCode + ", waperdTypeCodeValue="
				+ waperdTypeCodeValue + ", waperdStatusCode=" + waperdStatusCode + ", salesIds=" + salesIds + "]";
	}


	public List<SalesId> getSalesIds() {
		return salesIds;
	}


	public void setSalesIds(List<SalesId> salesIds) {
		this.salesIds = salesIds;
	}

}
