/*
 * Mutable, serializable record of one customer, either a person or a company. It carries identity
 * codes, personal and company details, lookup references held as UUIDs, eight child lists and
 * audit fields. Callers fill it through setters and read it through getters, and no method
 * validates fields or links them to each other. Most String setters trim their input, while some
 * store it unchanged. getCustomerName derives a display name from customerType and the name
 * fields, and getId hands customerId to the Traversable contract.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.constant.CustomerType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Because this class is Serializable, serializing a Customer also writes every element of its
 * lists and every Date and BigDecimal field. Any element type put into those lists must itself be
 * serializable, or writing fails with NotSerializableException.
 */
public class Customer implements Serializable, Traversable{
	/**
	 * Primitive flag, so it starts false rather than null. Its accessors are isMandatoryChange and
	 * setMandatoryChange, which makes the bean property name mandatoryChange, and toString does
	 * not print it.
	 */
	private boolean isMandatoryChange;
	/**
	 * Fixed stream version. Changing it makes previously serialized customers unreadable, with
	 * InvalidClassException on read. Adding fields under the same value keeps old streams
	 * readable, and the new fields arrive as null or false.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Identity returned by getId; it starts null and is only set through setCustomerId.
	 */
	private UUID customerId;
	/**
	 * Type code compared against CustomerType.PERSONAL.getCode() in getCustomerName; any other
	 * non-null value selects the company name instead.
	 */
	private Short customerType;
	private Long cif;
	private String cifBank;
	private String firstName;
	private String middleName;
	private String lastName;
	private Short gender;
	private Date birthDate;
	private Short citizenship;
	private Short holdMail;
	// company
	private String companyName;
	private Short domicile;

	// personal
	private String birthPlace;
	private String spouseName;
	private Date spouseDateOfBirth;
	private String description;
	private String motherMaidenName;

	private String taxIdNo;
	private Date registrationDate;
	private String bicCode;
	private BigDecimal taxRate;
	private String codNo;
	private Date codExpiredDate;
	private String companyLocation;
	private Date establishmentDate;
	private String associationArticle;

	private String brcNo;
	private UUID branchId;
	private UUID salesId;
	private UUID questionnaireId;
	private UUID riskProfileId;
	private UUID salutation;
	private UUID segment;
	private String cardNo;
	private UUID companyCategory;
	private UUID industryType;
	private UUID fundSource;
	private UUID income;
	private UUID companyType;
	private UUID maritalStatus;
	private UUID educationBackground;
	/**
	 * The field is spelled this way in its getter and setter too, so the bean property is
	 * employementStatus.
	 */
	private Short employementStatus;
	private UUID religion;
	private UUID investmentPurpose;
	/**
	 * assetY1 to assetY3 and profitY1 to profitY3 are six independent UUID slots; nothing here
	 * orders them or checks them against each other.
	 */
	private UUID assetY1;
	private UUID assetY2;
	private UUID assetY3;
	private UUID profitY1;
	private UUID profitY2;
	private UUID profitY3;
	private Short coolingPeriodFlag;
	/**
	 * Each child list starts null, not empty. The setter keeps the caller's list object and the
	 * getter returns that same object, so adding or removing items through either side changes
	 * this customer's contents.
	 */
	private List<CustomerAddress> customerAddresses;
	private List<CustomerBeneficiary> customerBeneficiaries;
	private List<CustomerContact> customerContacts;
	private List<CustomerDocument> customerDocuments;
	private List<CustomerId> customerIds;
	private List<CustomerInterest> customerInterests;
	private List<CustomerRiskProfile> customerRiskProfiles;
	private List<CustomerAuthorizedPerson> customerAuthorizedPersons;


	/**
	 * The by-name audit setters trim their input. The Date setters keep the caller's Date object,
	 * so mutating that Date later also changes the stored timestamp.
	 */
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private Short deleteStatus;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private Date lastVersionDate;
	private String orgName;
	private Date employmentDate;
	private UUID jobTitle;
	private UUID profession;
	private UUID sellingAgentId;
	private String sellingAgentCode;
	private String sellingAgentName;
	private Short isEmployee;
	private String employeeId;
	private String scoreName;
	private String tin;
	private String alpha3Code;
	private String shortName;
	/**
	 * Held separately from riskProfileId; only its own getter and setter read or write it, and no
	 * method copies one into the other.
	 */
	private UUID riskProfileIdCustomer;
	private UUID saCode;
	private String countryCode;
	private Short assetOwner;
	private Short statementType;
	private String clientCode;
	private Short isGeneratedStatus;


	public String getShortName() {
		return shortName;
	}

	/**
	 * Stores the value untrimmed, as do the setters for tin, alpha3Code, scoreName and employeeId
	 * that follow, so surrounding spaces survive into the getters and toString.
	 */
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getTin() {
		return tin;
	}

	public void setTin(String tin) {
		this.tin = tin;
	}

	public String getAlpha3Code() {
		return alpha3Code;
	}

	public void setAlpha3Code(String alpha3Code) {
		this.alpha3Code = alpha3Code;
	}

	public String getScoreName() {
		return scoreName;
	}

	public void setScoreName(String scoreName) {
		this.scoreName = scoreName;
	}

	/**
	 * Short code rather than boolean, with accessors getIsEmployee and setIsEmployee, so the bean
	 * property is named isEmployee and null is a state distinct from any code.
	 */
	public Short getIsEmployee() {
		return isEmployee;
	}

	public void setIsEmployee(Short isEmployee) {
		this.isEmployee = isEmployee;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public UUID getCustomerId() {
		return customerId;
	}

	/**
	 * Setting this also changes what getId reports, since getId returns the same field.
	 */
	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public Short getCustomerType() {
		return customerType;
	}

	/**
	 * Changing the type switches getCustomerName between the personal name parts and companyName
	 * on the next call; nothing clears the fields that belong to the other kind.
	 */
	public void setCustomerType(Short customerType) {
		this.customerType = customerType;
	}

	public Long getCif() {
		return cif;
	}

	public void setCif(Long cif) {
		this.cif = cif;
	}

	public String getCifBank() {
		return cifBank;
	}

	public void setCifBank(String cifBank) {
		// Null stays null and anything else has its leading and trailing whitespace trimmed, so "
		// 00123 " is stored as "00123". An all-blank string becomes "" rather than null. The same
		// pattern repeats in the other trimming setters.
		this.cifBank = cifBank == null ? null : cifBank.trim();
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		// Trimming here matters for getCustomerName, which joins the parts with single spaces; "
		// Ana " is kept as "Ana" so no extra spaces appear at the joins.
		this.firstName = firstName == null ? null : firstName.trim();
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		// A blank middle name becomes "" after trimming, and getCustomerName still treats it as
		// present and prefixes it with a space. First "Ana", middle "   " and last "Lee" therefore
		// give "Ana  Lee" with two spaces.
		this.middleName = middleName == null ? null : middleName.trim();
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName == null ? null : lastName.trim();
	}

	public Short getGender() {
		return gender;
	}

	public void setGender(Short gender) {
		this.gender = gender;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		// Keeps the caller's Date instance, so later changes to that instance show through
		// getBirthDate.
		this.birthDate = birthDate;
	}

	public Short getCitizenship() {
		return citizenship;
	}

	public void setCitizenship(Short citizenship) {
		this.citizenship = citizenship;
	}

	public Short getHoldMail() {
		return holdMail;
	}

	public void setHoldMail(Short holdMail) {
		this.holdMail = holdMail;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		// This is the value getCustomerName returns for non-personal types, stored trimmed.
		this.companyName = companyName == null ? null : companyName.trim();
	}

	public Short getDomicile() {
		return domicile;
	}

	public void setDomicile(Short domicile) {
		this.domicile = domicile;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace == null ? null : birthPlace.trim();
	}

	public String getSpouseName() {
		return spouseName;
	}

	public void setSpouseName(String spouseName) {
		this.spouseName = spouseName == null ? null : spouseName.trim();
	}

	public Date getSpouseDateOfBirth() {
		return spouseDateOfBirth;
	}

	public void setSpouseDateOfBirth(Date spouseDateOfBirth) {
		this.spouseDateOfBirth = spouseDateOfBirth;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? null : description.trim();
	}

	public String getMotherMaidenName() {
		return motherMaidenName;
	}

	public void setMotherMaidenName(String motherMaidenName) {
		this.motherMaidenName = motherMaidenName == null ? null : motherMaidenName.trim();
	}

	public String getTaxIdNo() {
		return taxIdNo;
	}

	public void setTaxIdNo(String taxIdNo) {
		this.taxIdNo = taxIdNo == null ? null : taxIdNo.trim();
	}

	public Date getRegistrationDate() {
		return registrationDate;
	}

	public void setRegistrationDate(Date registrationDate) {
		this.registrationDate = registrationDate;
	}

	public String getBicCode() {
		return bicCode;
	}

	public void setBicCode(String bicCode) {
		this.bicCode = bicCode == null ? null : bicCode.trim();
	}

	public BigDecimal getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(BigDecimal taxRate) {
		// BigDecimal is immutable, so holding the caller's instance means its value cannot change
		// afterwards through another reference. No scale or range check is applied.
		this.taxRate = taxRate;
	}

	public String getCodNo() {
		return codNo;
	}

	public void setCodNo(String codNo) {
		this.codNo = codNo == null ? null : codNo.trim();
	}

	public Date getCodExpiredDate() {
		return codExpiredDate;
	}

	public void setCodExpiredDate(Date codExpiredDate) {
		this.codExpiredDate = codExpiredDate;
	}

	public String getCompanyLocation() {
		return companyLocation;
	}

	public void setCompanyLocation(String companyLocation) {
		this.companyLocation = companyLocation == null ? null : companyLocation.trim();
	}

	public Date getEstablishmentDate() {
		return establishmentDate;
	}

	public void setEstablishmentDate(Date establishmentDate) {
		this.establishmentDate = establishmentDate;
	}

	public String getAssociationArticle() {
		return associationArticle;
	}

	public void setAssociationArticle(String associationArticle) {
		this.associationArticle = associationArticle == null ? null : associationArticle.trim();
	}

	public String getBrcNo() {
		return brcNo;
	}

	public void setBrcNo(String brcNo) {
		this.brcNo = brcNo == null ? null : brcNo.trim();
	}

	public UUID getBranchId() {
		return branchId;
	}

	public void setBranchId(UUID branchId) {
		this.branchId = branchId;
	}

	public UUID getSalesId() {
		return salesId;
	}

	public void setSalesId(UUID salesId) {
		this.salesId = salesId;
	}

	public UUID getQuestionnaireId() {
		return questionnaireId;
	}

	public void setQuestionnaireId(UUID questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public UUID getRiskProfileId() {
		return riskProfileId;
	}

	public void setRiskProfileId(UUID riskProfileId) {
		this.riskProfileId = riskProfileId;
	}

	public UUID getSalutation() {
		return salutation;
	}

	public void setSalutation(UUID salutation) {
		this.salutation = salutation;
	}

	public UUID getSegment() {
		return segment;
	}

	public void setSegment(UUID segment) {
		this.segment = segment;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo == null ? null : cardNo.trim();
	}

	public UUID getCompanyCategory() {
		return companyCategory;
	}

	public void setCompanyCategory(UUID companyCategory) {
		this.companyCategory = companyCategory;
	}

	public UUID getIndustryType() {
		return industryType;
	}

	public void setIndustryType(UUID industryType) {
		this.industryType = industryType;
	}

	public UUID getFundSource() {
		return fundSource;
	}

	public void setFundSource(UUID fundSource) {
		this.fundSource = fundSource;
	}

	public UUID getIncome() {
		return income;
	}

	public void setIncome(UUID income) {
		this.income = income;
	}

	public UUID getCompanyType() {
		return companyType;
	}

	public void setCompanyType(UUID companyType) {
		this.companyType = companyType;
	}

	public UUID getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(UUID maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public UUID getEducationBackground() {
		return educationBackground;
	}

	public void setEducationBackground(UUID educationBackground) {
		this.educationBackground = educationBackground;
	}

	public Short getEmployementStatus() {
		return employementStatus;
	}

	public void setEmployementStatus(Short employementStatus) {
		this.employementStatus = employementStatus;
	}

	public UUID getReligion() {
		return religion;
	}

	public void setReligion(UUID religion) {
		this.religion = religion;
	}

	public UUID getInvestmentPurpose() {
		return investmentPurpose;
	}

	public void setInvestmentPurpose(UUID investmentPurpose) {
		this.investmentPurpose = investmentPurpose;
	}

	public UUID getAssetY1() {
		return assetY1;
	}

	public void setAssetY1(UUID assetY1) {
		this.assetY1 = assetY1;
	}

	public UUID getAssetY2() {
		return assetY2;
	}

	public void setAssetY2(UUID assetY2) {
		this.assetY2 = assetY2;
	}

	public UUID getAssetY3() {
		return assetY3;
	}

	public void setAssetY3(UUID assetY3) {
		this.assetY3 = assetY3;
	}

	public UUID getProfitY1() {
		return profitY1;
	}

	public void setProfitY1(UUID profitY1) {
		this.profitY1 = profitY1;
	}

	public UUID getProfitY2() {
		return profitY2;
	}

	public void setProfitY2(UUID profitY2) {
		this.profitY2 = profitY2;
	}

	public UUID getProfitY3() {
		return profitY3;
	}

	public void setProfitY3(UUID profitY3) {
		this.profitY3 = profitY3;
	}

	public List<CustomerAddress> getCustomerAddresses() {
		return customerAddresses;
	}

	public void setCustomerAddresses(List<CustomerAddress> customerAddresses) {
		this.customerAddresses = customerAddresses;
	}

	public List<CustomerBeneficiary> getCustomerBeneficiaries() {
		return customerBeneficiaries;
	}

	public void setCustomerBeneficiaries(List<CustomerBeneficiary> customerBeneficiaries) {
		this.customerBeneficiaries = customerBeneficiaries;
	}

	public List<CustomerContact> getCustomerContacts() {
		return customerContacts;
	}

	public void setCustomerContacts(List<CustomerContact> customerContacts) {
		this.customerContacts = customerContacts;
	}

	public List<CustomerDocument> getCustomerDocuments() {
		return customerDocuments;
	}

	public void setCustomerDocuments(List<CustomerDocument> customerDocuments) {
		this.customerDocuments = customerDocuments;
	}

	public List<CustomerId> getCustomerIds() {
		return customerIds;
	}

	public void setCustomerIds(List<CustomerId> customerIds) {
		this.customerIds = customerIds;
	}

	public List<CustomerInterest> getCustomerInterests() {
		return customerInterests;
	}

	public void setCustomerInterests(List<CustomerInterest> customerInterests) {
		this.customerInterests = customerInterests;
	}

	public List<CustomerRiskProfile> getCustomerRiskProfiles() {
		return customerRiskProfiles;
	}

	public void setCustomerRiskProfiles(List<CustomerRiskProfile> customerRiskProfiles) {
		this.customerRiskProfiles = customerRiskProfiles;
	}

	public List<CustomerAuthorizedPerson> getCustomerAuthorizedPersons() {
		return customerAuthorizedPersons;
	}

	public void setCustomerAuthorizedPersons(List<CustomerAuthorizedPerson> customerAuthorizedPersons) {
		this.customerAuthorizedPersons = customerAuthorizedPersons;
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

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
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

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName == null ? null : orgName.trim();
	}

	public Date getEmploymentDate() {
		return employmentDate;
	}

	public void setEmploymentDate(Date employmentDate) {
		this.employmentDate = employmentDate;
	}

	public UUID getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(UUID jobTitle) {
		this.jobTitle = jobTitle;
	}

	public UUID getSellingAgentId() {
		return sellingAgentId;
	}

	public void setSellingAgentId(UUID sellingAgentId) {
		this.sellingAgentId = sellingAgentId;
	}

	public String getSellingAgentCode() {
		return sellingAgentCode;
	}

	public void setSellingAgentCode(String sellingAgentCode) {
		// Stored as given without trimming, unlike orgName above and most String setters; the same
		// holds for sellingAgentName, countryCode and clientCode.
		this.sellingAgentCode = sellingAgentCode;
	}

	public String getSellingAgentName() {
		return sellingAgentName;
	}

	public void setSellingAgentName(String sellingAgentName) {
		this.sellingAgentName = sellingAgentName;
	}

	public UUID getProfession() {
		return profession;
	}

	public void setProfession(UUID profession) {
		this.profession = profession;
	}

	public Short getCoolingPeriodFlag() {
		return coolingPeriodFlag;
	}

	public void setCoolingPeriodFlag(Short coolingPeriodFlag) {
		this.coolingPeriodFlag = coolingPeriodFlag;
	}

	/**
	 * Builds a display name. For the personal type it concatenates firstName, then middleName and
	 * lastName each preceded by one space, skipping null parts. For any other type it returns
	 * companyName unchanged.
	 */
	public String getCustomerName() {
		// customerType must be set first, because a null customerType makes shortValue() throw
		// NullPointerException before any name is built.
		if(this.customerType.shortValue() == CustomerType.PERSONAL.getCode()) {
			// Trace: first "Ana", middle null and last "Lee" give "Ana" + "" + " Lee" = "Ana Lee".
			// With first null the result starts with a space, e.g. " Lee", and with all three null
			// it is the empty string.
			return (firstName != null ? firstName : "") + (middleName != null ? " "+middleName : "") + (lastName != null ? " "+lastName : "");
		} else {
			// The company branch ignores the personal name fields and returns null if companyName
			// was never set.
			return companyName;
		}
	}

	/**
	 * Returns customerId as a plain Object, which is null until setCustomerId has been called.
	 */
	@Override
	public Object getId() {
		return customerId;
	}

	public UUID getRiskProfileIdCustomer() {
		return riskProfileIdCustomer;
	}

	public void setRiskProfileIdCustomer(UUID riskProfileIdCustomer) {
		this.riskProfileIdCustomer = riskProfileIdCustomer;
	}

	/**
	 * Prints the scalar fields up to shortName. It leaves out the eight child lists,
	 * isMandatoryChange, riskProfileIdCustomer, sid, saCode, countryCode, assetOwner,
	 * statementType, clientCode and isGeneratedStatus, so it never walks the collections.
	 */
	@Override
	public String toString() {
		return "Customer [customerId=" + customerId + ", customerType=" + customerType + ", cif=" + cif + ", cifBank="
				+ cifBank + ", firstName=" + firstName + ", middleName=" + middleName + ", lastName=" + lastName
				+ ", gender=" + gender + ", birthDate=" + birthDate + ", citizenship=" + citizenship + ", holdMail="
				+ holdMail + ", companyName=" + companyName + ", domicile=" + domicile + ", birthPlace=" + birthPlace
				+ ", spouseName=" + spouseName + ", spouseDateOfBirth=" + spouseDateOfBirth + ", description="
				+ description + ", motherMaidenName=" + motherMaidenName + ", taxIdNo=" + taxIdNo
				+ ", registrationDate=" + registrationDate + ", bicCode=" + bicCode + ", taxRate=" + taxRate
				+ ", codNo=" + codNo + ", codExpiredDate=" + codExpiredDate + ", companyLocation=" + companyLocation
				+ ", establishmentDate=" + establishmentDate + ", associationArticle=" + associationArticle + ", brcNo="
				+ brcNo + ", branchId=" + branchId + ", salesId=" + salesId + ", questionnaireId=" + questionnaireId
				+ ", riskProfileId=" + riskProfileId + ", salutation=" + salutation + ", segment=" + segment
				+ ", cardNo=" + cardNo + ", companyCategory=" + companyCategory + ", industryType=" + industryType
				+ ", fundSource=" + fundSource + ", income=" + income + ", companyType=" + companyType
				+ ", maritalStatus=" + maritalStatus + ", educationBackground=" + educationBackground
				+ ", employementStatus=" + employementStatus + ", religion=" + religion + ", investmentPurpose="
				+ investmentPurpose + ", assetY1=" + assetY1 + ", assetY2=" + assetY2 + ", assetY3=" + assetY3
				+ ", profitY1=" + profitY1 + ", profitY2=" + profitY2 + ", profitY3=" + profitY3
				+ ", coolingPeriodFlag=" + coolingPeriodFlag + ", createdBy=" + createdBy + ", createdDate="
				+ createdDate + ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate=" + lastUpdatedDate
				+ ", deleteStatus=" + deleteStatus + ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate="
				+ lastApprovedDate + ", lastVersionDate=" + lastVersionDate + ", orgName=" + orgName
				+ ", employmentDate=" + employmentDate + ", jobTitle=" + jobTitle + ", profession=" + profession
				+ ", sellingAgentId=" + sellingAgentId + ", sellingAgentCode=" + sellingAgentCode
				+ ", sellingAgentName=" + sellingAgentName + "isEmployee=" +isEmployee+ " employeeId= "+employeeId+
				"scoreName="+scoreName+"tin="+tin+"alpha3Code="+alpha3Code+"shortName="+shortName
				+"]";
	}

	/**
	 * Reads sid, a field declared further down; Java allows members to be used before their
	 * textual declaration.
	 */
	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		// Trims like the other identity setters, and null stays null.
		this.sid = sid == null ? null : sid.trim();
	}

	public UUID getSaCode() {
		return saCode;
	}

	public void setSaCode(UUID saCode) {
		this.saCode = saCode;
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

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
	}

	/**
	 * Declared after the methods that use it; like the other late fields, it is not part of
	 * toString.
	 */
	private String sid;

	public boolean isMandatoryChange() {
		return isMandatoryChange;
	}

	/**
	 * Writes the primitive flag directly, so there is no null state, only true or false.
	 */
	public void setMandatoryChange(boolean mandatoryChange) {
		isMandatoryChange = mandatoryChange;
	}

	/**
	 * Same naming pattern as isEmployee: the property is isGeneratedStatus, a nullable Short code.
	 */
	public Short getIsGeneratedStatus() {
		return isGeneratedStatus;
	}

	public void setIsGeneratedStatus(Short isGeneratedStatus) {
		this.isGeneratedStatus = isGeneratedStatus;
	}
}
