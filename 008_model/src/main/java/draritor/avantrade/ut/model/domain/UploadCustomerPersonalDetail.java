/*
 * Holds one customer's personal and contact details as a flat serializable bean. It keeps raw text
 * values alongside UUID counterparts for several lookup values, audit names and dates, and
 * identifiers for the upload row, customer, branch and sales. Every accessor reads or writes one
 * field with no check, conversion or default, so nothing keeps a text value and its UUID
 * counterpart in agreement. Callers fill whichever fields they need, in any order. Unset object
 * fields read back as null, and unset numeric primitives read back as 0.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * No serialVersionUID is declared, so the JVM derives the stream version from the class shape.
 * Adding, removing or retyping a field makes data serialized before the change fail to deserialize
 * with InvalidClassException.
 */
public class UploadCustomerPersonalDetail implements Serializable {
	
	/**
	 * This is a primitive long, so an unset CIF reads as 0 and cannot be told apart from one set
	 * to 0. cifBank is a separate String and is never derived from it.
	 */
	private long customerCif;
	private String cifBank;
	private String branchId;
	private String firstName;
	/**
	 * gender and citizenship are plain ints with no range check. Any value is stored as given, and
	 * an unset one reads as 0.
	 */
	private int gender;
	/**
	 * Date fields hold the caller's object itself rather than a copy, so changing that Date
	 * afterwards changes what this bean returns.
	 */
	private Date birthDate;
	private int citizenship;
	/**
	 * The text values from segment through religion each have a UUID counterpart declared below:
	 * segmentUUID, incomeUUID, professionUUID, educationBackgroundUUID and religionUUID. No setter
	 * fills one from the other, so a caller that changes the text must also set the UUID, or the
	 * two will disagree.
	 */
	private String segment;
	private String income;
	private String profession;
	private String educationBackground;
	private String religion;
	private String countryCode;
	private String mobilePhoneNo;
	private String emailAddress;
	private String residentPhoneNo;
	private String idNumber;
	private String idOwnerName;
	private String idTypePersonal;
	private Date issuedDate;
	private Date expiredDate;
	private String placeOfBirth;
	/**
	 * maritalStatus likewise sits beside maritalStatusUUID with no link between their setters.
	 */
	private String maritalStatus;
	private String spouseName;
	private Date spouseDateOfBirth;
	private String interest;
	private String relationshipOfficerCode;
	private String npwp;
	/**
	 * riskProfile goes with riskProfileUUID, and customerRiskProfile goes with
	 * riskProfileUUIDCustomer. All four are set independently.
	 */
	private String riskProfile;
	private String customerRiskProfile;
	private String investmentPurpose;
	/**
	 * The UUID field beside this value is named fundSourceUUID, not sourceOfFundsUUID, and the two
	 * are set independently.
	 */
	private String sourceOfFunds;
	/**
	 * The four address lines are independent Strings. Nothing joins, trims or shifts them, so an
	 * empty address2 with a filled address3 is kept exactly as set.
	 */
	private String address1;
	private String address2;
	private String address3;
	private String address4;
	private String province;
	private String city;
	private String postalCode;
	private String settlementAccountNumberIDR;
	/**
	 * fileUploadId and uploadDetailId are separate UUIDs, and both are null until set. Nothing
	 * here generates or checks them.
	 */
	private UUID fileUploadId;
	private String lastName;
	/**
	 * isEmployee and statementType are ints rather than booleans or enums. Any int is accepted,
	 * and a bean where they were never set reports 0.
	 */
	private int isEmployee;
	private int statementType;
	private String tin;
	private UUID uploadDetailId;
	private UUID customerId;
	/**
	 * customerType and deleteStatus are boxed Shorts, so unlike the int fields they start as null.
	 * Assigning an unset getter result to a primitive short throws NullPointerException.
	 */
	private Short customerType;
	private Short deleteStatus;
	private UUID branchUUID;
	private UUID salesUUID;
	/**
	 * Approval, version, creation and update each keep a name and a Date separately. No setter
	 * stamps a date when a name changes, so callers set both.
	 */
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private Date lastVersionDate;
	private String createdBy;
	private Date createdDate;
	private UUID riskProfileUUIDCustomer;
	private UUID riskProfileUUID;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private UUID segmentUUID;
	private UUID fundSourceUUID;
	private UUID incomeUUID;
	private UUID professionUUID;
	private UUID maritalStatusUUID;
	private UUID educationBackgroundUUID;
	private UUID religionUUID;
	private UUID investmentPurposeUUID;
	/**
	 * alpha3Code is held apart from countryCode, and neither setter derives or checks the other.
	 */
	private String alpha3Code;
	private String shortName;
	private String clientCode;

	public UUID getUploadDetailId() {
		return uploadDetailId;
	}

	public void setUploadDetailId(UUID uploadDetailId) {
		this.uploadDetailId = uploadDetailId;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	public UUID getInvestmentPurposeUUID() {
		return investmentPurposeUUID;
	}

	public void setInvestmentPurposeUUID(UUID investmentPurposeUUID) {
		this.investmentPurposeUUID = investmentPurposeUUID;
	}

	public UUID getReligionUUID() {
		return religionUUID;
	}

	public void setReligionUUID(UUID religionUUID) {
		this.religionUUID = religionUUID;
	}

	public UUID getEducationBackgroundUUID() {
		return educationBackgroundUUID;
	}

	public void setEducationBackgroundUUID(UUID educationBackgroundUUID) {
		this.educationBackgroundUUID = educationBackgroundUUID;
	}

	public UUID getMaritalStatusUUID() {
		return maritalStatusUUID;
	}

	public void setMaritalStatusUUID(UUID maritalStatusUUID) {
		this.maritalStatusUUID = maritalStatusUUID;
	}

	public UUID getProfessionUUID() {
		return professionUUID;
	}

	public void setProfessionUUID(UUID professionUUID) {
		this.professionUUID = professionUUID;
	}

	public UUID getIncomeUUID() {
		return incomeUUID;
	}

	public void setIncomeUUID(UUID incomeUUID) {
		this.incomeUUID = incomeUUID;
	}

	public UUID getFundSourceUUID() {
		return fundSourceUUID;
	}

	public void setFundSourceUUID(UUID fundSourceUUID) {
		this.fundSourceUUID = fundSourceUUID;
	}

	public UUID getSegmentUUID() {
		return segmentUUID;
	}

	public void setSegmentUUID(UUID segmentUUID) {
		this.segmentUUID = segmentUUID;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public UUID getRiskProfileUUID() {
		return riskProfileUUID;
	}

	public void setRiskProfileUUID(UUID riskProfileUUID) {
		this.riskProfileUUID = riskProfileUUID;
	}

	public UUID getRiskProfileUUIDCustomer() {
		return riskProfileUUIDCustomer;
	}

	public void setRiskProfileUUIDCustomer(UUID riskProfileUUIDCustomer) {
		this.riskProfileUUIDCustomer = riskProfileUUIDCustomer;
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

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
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

	public UUID getSalesUUID() {
		return salesUUID;
	}

	public void setSalesUUID(UUID salesUUID) {
		this.salesUUID = salesUUID;
	}

	public UUID getBranchUUID() {
		return branchUUID;
	}

	public void setBranchUUID(UUID branchUUID) {
		this.branchUUID = branchUUID;
	}

	public UUID getCustomerId() {
		return customerId;
	}

	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public Short getCustomerType() {
		return customerType;
	}

	/**
	 * Accepts null, which returns the field to its unset state.
	 */
	public void setCustomerType(Short customerType) {
		this.customerType = customerType;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public String getTin() {
		return tin;
	}

	public void setTin(String tin) {
		this.tin = tin;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getAddress3() {
		return address3;
	}

	public void setAddress3(String address3) {
		this.address3 = address3;
	}

	public String getAddress4() {
		return address4;
	}

	public void setAddress4(String address4) {
		this.address4 = address4;
	}

	public String getAlpha3Code() {
		return alpha3Code;
	}

	public void setAlpha3Code(String alpha3Code) {
		this.alpha3Code = alpha3Code;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	/**
	 * branchId and branchUUID are stored separately. Setting one leaves the other unchanged.
	 */
	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getCifBank() {
		return cifBank;
	}

	public void setCifBank(String cifBank) {
		this.cifBank = cifBank;
	}

	public int getCitizenship() {
		return citizenship;
	}

	public void setCitizenship(int citizenship) {
		this.citizenship = citizenship;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public long getCustomerCif() {
		return customerCif;
	}

	/**
	 * The parameter is a primitive long, so a caller passing a null Long gets NullPointerException
	 * while unboxing, and the field keeps its old value.
	 */
	public void setCustomerCif(long customerCif) {
		this.customerCif = customerCif;
	}

	public String getCustomerRiskProfile() {
		return customerRiskProfile;
	}

	public void setCustomerRiskProfile(String customerRiskProfile) {
		this.customerRiskProfile = customerRiskProfile;
	}

	public String getEducationBackground() {
		return educationBackground;
	}

	public void setEducationBackground(String educationBackground) {
		this.educationBackground = educationBackground;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	/**
	 * Returns the stored Date object itself. A caller that shifts it with setTime also changes
	 * this bean's expiredDate.
	 */
	public Date getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}

	public UUID getFileUploadId() {
		return fileUploadId;
	}

	public void setFileUploadId(UUID fileUploadId) {
		this.fileUploadId = fileUploadId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * An Integer argument is unboxed at the call, so passing null fails before the field changes.
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getIdOwnerName() {
		return idOwnerName;
	}

	public void setIdOwnerName(String idOwnerName) {
		this.idOwnerName = idOwnerName;
	}

	public String getIdTypePersonal() {
		return idTypePersonal;
	}

	public void setIdTypePersonal(String idTypePersonal) {
		this.idTypePersonal = idTypePersonal;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getInterest() {
		return interest;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	public String getInvestmentPurpose() {
		return investmentPurpose;
	}

	public void setInvestmentPurpose(String investmentPurpose) {
		this.investmentPurpose = investmentPurpose;
	}

	public int getIsEmployee() {
		return isEmployee;
	}

	public void setIsEmployee(int isEmployee) {
		this.isEmployee = isEmployee;
	}

	public Date getIssuedDate() {
		return issuedDate;
	}

	/**
	 * setIssuedDate and setExpiredDate never compare the two dates. An expiredDate earlier than
	 * issuedDate is stored as given.
	 */
	public void setIssuedDate(Date issuedDate) {
		this.issuedDate = issuedDate;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getMobilePhoneNo() {
		return mobilePhoneNo;
	}

	public void setMobilePhoneNo(String mobilePhoneNo) {
		this.mobilePhoneNo = mobilePhoneNo;
	}

	public String getNpwp() {
		return npwp;
	}

	public void setNpwp(String npwp) {
		this.npwp = npwp;
	}

	public String getPlaceOfBirth() {
		return placeOfBirth;
	}

	public void setPlaceOfBirth(String placeOfBirth) {
		this.placeOfBirth = placeOfBirth;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getRelationshipOfficerCode() {
		return relationshipOfficerCode;
	}

	public void setRelationshipOfficerCode(String relationshipOfficerCode) {
		this.relationshipOfficerCode = relationshipOfficerCode;
	}

	public String getReligion() {
		return religion;
	}

	public void setReligion(String religion) {
		this.religion = religion;
	}

	public String getResidentPhoneNo() {
		return residentPhoneNo;
	}

	public void setResidentPhoneNo(String residentPhoneNo) {
		this.residentPhoneNo = residentPhoneNo;
	}

	public String getRiskProfile() {
		return riskProfile;
	}

	public void setRiskProfile(String riskProfile) {
		this.riskProfile = riskProfile;
	}

	public String getSegment() {
		return segment;
	}

	public void setSegment(String segment) {
		this.segment = segment;
	}

	public String getSettlementAccountNumberIDR() {
		return settlementAccountNumberIDR;
	}

	public void setSettlementAccountNumberIDR(String settlementAccountNumberIDR) {
		this.settlementAccountNumberIDR = settlementAccountNumberIDR;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getSourceOfFunds() {
		return sourceOfFunds;
	}

	public void setSourceOfFunds(String sourceOfFunds) {
		this.sourceOfFunds = sourceOfFunds;
	}

	public Date getSpouseDateOfBirth() {
		return spouseDateOfBirth;
	}

	public void setSpouseDateOfBirth(Date spouseDateOfBirth) {
		this.spouseDateOfBirth = spouseDateOfBirth;
	}

	/**
	 * spouseName and spouseDateOfBirth do not depend on maritalStatus. Nothing clears them when
	 * maritalStatus is set, so older spouse values remain until overwritten.
	 */
	public String getSpouseName() {
		return spouseName;
	}

	public void setSpouseName(String spouseName) {
		this.spouseName = spouseName;
	}

	public int getStatementType() {
		return statementType;
	}

	/**
	 * Stores any int without a range check. For example, setStatementType(-1) reads back as -1
	 * from getStatementType.
	 */
	public void setStatementType(int statementType) {
		this.statementType = statementType;
	}

}
