/*
 * Holds one customer record read from JSON by Jackson, with a flat set of text fields and a nested
 * list of NcbsAccountList entries under the key acctList. Jackson creates the object with the
 * implicit no-argument constructor and fills each field from the JSON key named in its
 * @JsonProperty; keys with no matching field are dropped. Nothing in the class checks, converts or
 * links values, so an absent key leaves its field null. After reading, callers use the getters,
 * may change values through the setters, and can print the whole record with toString.
 */
package draritor.avantrade.foundation.model.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NcbsCifInfo {
    @JsonProperty("customerNo")
    private String customerNo;
    /**
     * The name parts and customerName at 19 are bound from separate keys and are never combined or
     * checked against each other here. A payload can fill customerName while leaving firstName,
     * middleName and lastName null, or the reverse.
     */
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("middleName")
    private String middleName;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("customerName")
    private String customerName;
    @JsonProperty("atmCardNo")
    private String atmCardNo;
    /**
     * The date of birth is kept as the raw JSON text, with no date type or format check. A value
     * such as "1990-01-31" and any other string are stored the same way, and any parsing falls to
     * the code that reads it.
     */
    @JsonProperty("customerDob")
    private String customerDob;
    @JsonProperty("customerPob")
    private String customerPob;
    @JsonProperty("customerGender")
    private String customerGender;
    @JsonProperty("customerMothersMaiden")
    private String customerMothersMaiden;
    @JsonProperty("customerEmail")
    private String customerEmail;
    @JsonProperty("customerMobileNo")
    private String customerMobileNo;
    /**
     * The customer address spans six numbered fields rather than a list, so each line binds only
     * from its own key (customerAddress1 through customerAddress6). A payload that sends an array
     * under a single address key would not fill these fields.
     */
    @JsonProperty("customerAddress1")
    private String customerAddress1;
    @JsonProperty("customerAddress2")
    private String customerAddress2;
    @JsonProperty("customerAddress3")
    private String customerAddress3;
    @JsonProperty("customerAddress4")
    private String customerAddress4;
    @JsonProperty("customerAddress5")
    private String customerAddress5;
    @JsonProperty("customerAddress6")
    private String customerAddress6;
    @JsonProperty("customerPostCode")
    private String customerPostCode;
    @JsonProperty("customerPhoneCode")
    private String customerPhoneCode;
    @JsonProperty("customerNatlId")
    private String customerNatlId;
    @JsonProperty("customerTaxId")
    private String customerTaxId;
    /**
     * The office block repeats the customer pattern: a name, six numbered address lines, and
     * separate post and phone codes at 69 and 71. Each binds only from its own key, so an empty
     * office section leaves all of them null.
     */
    @JsonProperty("officeName")
    private String officeName;
    @JsonProperty("officeAddress1")
    private String officeAddress1;
    @JsonProperty("officeAddress2")
    private String officeAddress2;
    @JsonProperty("officeAddress3")
    private String officeAddress3;
    @JsonProperty("officeAddress4")
    private String officeAddress4;
    @JsonProperty("officeAddress5")
    private String officeAddress5;
    @JsonProperty("officeAddress6")
    private String officeAddress6;
    @JsonProperty("officePostCode")
    private String officePostCode;
    @JsonProperty("officePhoneCode")
    private String officePhoneCode;
    @JsonProperty("correspondentAddress1")
    private String correspondentAddress1;
    @JsonProperty("correspondentAddress2")
    private String correspondentAddress2;
    @JsonProperty("correspondentAddress3")
    private String correspondentAddress3;
    @JsonProperty("correspondentAddress4")
    private String correspondentAddress4;
    @JsonProperty("correspondentAddress5")
    private String correspondentAddress5;
    @JsonProperty("correspondentAddress6")
    private String correspondentAddress6;
    /**
     * These three dhn fields are plain text bound from their own keys. The expiry value at 89 is
     * kept as a string like the other dates, so no comparison with the current date happens in
     * this class.
     */
    @JsonProperty("dhnCustNam")
    private String dhnCustNam;
    @JsonProperty("dhnCustAddress")
    private String dhnCustAddress;
    @JsonProperty("dhnExpiryDat")
    private String dhnExpiryDat;
    /**
     * multipleCif, like the other flag-like fields below, is a String rather than a boolean.
     * Whatever text the source sends, such as "Y", "N" or "true", is kept as-is, and callers must
     * compare strings.
     */
    @JsonProperty("multipleCif")
    private String multipleCif;
    @JsonProperty("customerShrtNam")
    private String customerShrtNam;
    @JsonProperty("officerId")
    private String officerId;
    @JsonProperty("customerSicCode")
    private String customerSicCode;
    @JsonProperty("customerCrrCode")
    private String customerCrrCode;
    @JsonProperty("cifType")
    private String cifType;
    /**
     * flgReplicate is a String, so any flag value arrives verbatim. A JSON boolean true would be
     * stored as the text "true" through Jackson's default scalar coercion, not as a Java boolean.
     */
    @JsonProperty("flgReplicate")
    private String flgReplicate;
    @JsonProperty("icType")
    private String icType;
    @JsonProperty("custType")
    private String custType;
    @JsonProperty("citizenType")
    private String citizenType;
    @JsonProperty("cifLob")
    private String cifLob;
    @JsonProperty("passportNo")
    private String passportNo;
    @JsonProperty("passportExpiryDate")
    private String passportExpiryDate;
    /**
     * isEmployee is text, not a boolean. A check such as "Y".equals(getIsEmployee()) is false both
     * for a null field and for any other spelling, so callers must know the exact value the source
     * uses.
     */
    @JsonProperty("isEmployee")
    private String isEmployee;
    @JsonProperty("employeeID")
    private String employeeID;
    /**
     * The field and its JSON key both start with a capital R, unlike every other field here. The
     * key pinned by the annotation is "Religion", and the accessors at 634 and 638 still use the
     * usual getReligion and setReligion names.
     */
    @JsonProperty("Religion")
    private String Religion;
    @JsonProperty("customerResidence")
    private String customerResidence;
    @JsonProperty("customerFaxNo")
    private String customerFaxNo;
    @JsonProperty("incomeCategory")
    private String incomeCategory;
    /**
     * Up to five signatories are held as numbered pairs, a name with its matching designation, for
     * suffixes 1 to 5. There is no list, so a sixth signatory in the payload has no field, and a
     * pair can be half-filled if the source sends only one key of it.
     */
    @JsonProperty("nameSignatory1")
    private String nameSignatory1;
    @JsonProperty("designationSignatory1")
    private String designationSignatory1;
    @JsonProperty("nameSignatory2")
    private String nameSignatory2;
    @JsonProperty("designationSignatory2")
    private String designationSignatory2;
    @JsonProperty("nameSignatory3")
    private String nameSignatory3;
    @JsonProperty("designationSignatory3")
    private String designationSignatory3;
    @JsonProperty("nameSignatory4")
    private String nameSignatory4;
    @JsonProperty("designationSignatory4")
    private String designationSignatory4;
    @JsonProperty("nameSignatory5")
    private String nameSignatory5;
    @JsonProperty("designationSignatory5")
    private String designationSignatory5;
    @JsonProperty("investmentRiskProfile")
    private String investmentRiskProfile;
    @JsonProperty("treasuryStructuredProduct")
    private String treasuryStructuredProduct;
    /**
     * postalCode is bound from its own key, apart from customerPostCode at 47 and officePostCode
     * at 69. Nothing here copies one into another when a key is missing, so each can be null on
     * its own.
     */
    @JsonProperty("postalCode")
    private String postalCode;
    @JsonProperty("telexNo")
    private String telexNo;
    @JsonProperty("customerNationality")
    private String customerNationality;
    @JsonProperty("customerNationalityDesc")
    private String customerNationalityDesc;
    @JsonProperty("customerSalutation")
    private String customerSalutation;
    @JsonProperty("customerCifBranchCode")
    private String customerCifBranchCode;
    @JsonProperty("customerAddress4Code")
    private String customerAddress4Code;
    @JsonProperty("customerAddress5Code")
    private String customerAddress5Code;
    @JsonProperty("maritalStatus")
    private String maritalStatus;
    @JsonProperty("professionalDesc")
    private String professionalDesc;
    @JsonProperty("education")
    private String education;
    @JsonProperty("officeAddress4Code")
    private String officeAddress4Code;
    @JsonProperty("officeAddress5Code")
    private String officeAddress5Code;
    @JsonProperty("correspondentAddress4Code")
    private String correspondentAddress4Code;
    @JsonProperty("correspondentAddress5Code")
    private String correspondentAddress5Code;
    /**
     * The flag and code at 185 are separate strings bound from their own keys. Nothing links them,
     * so a code may be present while the flag is null or holds any value.
     */
    @JsonProperty("rrm01PrivilegeFlag")
    private String rrm01PrivilegeFlag;
    @JsonProperty("rrm01PrivilegeCode")
    private String rrm01PrivilegeCode;
    @JsonProperty("lobDesc")
    private String lobDesc;
    @JsonProperty("customerJobTitle")
    private String customerJobTitle;
    /**
     * Jackson builds each element of this list as an NcbsAccountList using that class's own
     * mapping. A missing acctList key or a JSON null leaves the field null, and an empty array
     * gives an empty list, so callers that iterate must allow for null.
     */
    @JsonProperty("acctList")
    private List<NcbsAccountList> acctList;

    /**
     * Each getter returns the stored value directly, so a key absent from the JSON comes back as
     * null rather than an empty string.
     */
    public String getCustomerNo() {
        return customerNo;
    }

    /**
     * Each setter replaces the stored value with whatever it is passed, including null, without
     * trimming or validation. Jackson can use these setters while reading, and other code can
     * overwrite fields after binding.
     */
    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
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

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getAtmCardNo() {
        return atmCardNo;
    }

    public void setAtmCardNo(String atmCardNo) {
        this.atmCardNo = atmCardNo;
    }

    /**
     * Returns the date of birth exactly as it was bound or last set, still as text. Two records
     * with the same date in different formats will not compare equal as strings.
     */
    public String getCustomerDob() {
        return customerDob;
    }

    public void setCustomerDob(String customerDob) {
        this.customerDob = customerDob;
    }

    public String getCustomerPob() {
        return customerPob;
    }

    public void setCustomerPob(String customerPob) {
        this.customerPob = customerPob;
    }

    public String getCustomerGender() {
        return customerGender;
    }

    public void setCustomerGender(String customerGender) {
        this.customerGender = customerGender;
    }

    public String getCustomerMothersMaiden() {
        return customerMothersMaiden;
    }

    public void setCustomerMothersMaiden(String customerMothersMaiden) {
        this.customerMothersMaiden = customerMothersMaiden;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerMobileNo() {
        return customerMobileNo;
    }

    public void setCustomerMobileNo(String customerMobileNo) {
        this.customerMobileNo = customerMobileNo;
    }

    public String getCustomerAddress1() {
        return customerAddress1;
    }

    public void setCustomerAddress1(String customerAddress1) {
        this.customerAddress1 = customerAddress1;
    }

    public String getCustomerAddress2() {
        return customerAddress2;
    }

    public void setCustomerAddress2(String customerAddress2) {
        this.customerAddress2 = customerAddress2;
    }

    public String getCustomerAddress3() {
        return customerAddress3;
    }

    public void setCustomerAddress3(String customerAddress3) {
        this.customerAddress3 = customerAddress3;
    }

    public String getCustomerAddress4() {
        return customerAddress4;
    }

    public void setCustomerAddress4(String customerAddress4) {
        this.customerAddress4 = customerAddress4;
    }

    public String getCustomerAddress5() {
        return customerAddress5;
    }

    public void setCustomerAddress5(String customerAddress5) {
        this.customerAddress5 = customerAddress5;
    }

    public String getCustomerAddress6() {
        return customerAddress6;
    }

    public void setCustomerAddress6(String customerAddress6) {
        this.customerAddress6 = customerAddress6;
    }

    public String getCustomerPostCode() {
        return customerPostCode;
    }

    public void setCustomerPostCode(String customerPostCode) {
        this.customerPostCode = customerPostCode;
    }

    public String getCustomerPhoneCode() {
        return customerPhoneCode;
    }

    public void setCustomerPhoneCode(String customerPhoneCode) {
        this.customerPhoneCode = customerPhoneCode;
    }

    public String getCustomerNatlId() {
        return customerNatlId;
    }

    public void setCustomerNatlId(String customerNatlId) {
        this.customerNatlId = customerNatlId;
    }

    public String getCustomerTaxId() {
        return customerTaxId;
    }

    public void setCustomerTaxId(String customerTaxId) {
        this.customerTaxId = customerTaxId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getOfficeAddress1() {
        return officeAddress1;
    }

    public void setOfficeAddress1(String officeAddress1) {
        this.officeAddress1 = officeAddress1;
    }

    public String getOfficeAddress2() {
        return officeAddress2;
    }

    public void setOfficeAddress2(String officeAddress2) {
        this.officeAddress2 = officeAddress2;
    }

    public String getOfficeAddress3() {
        return officeAddress3;
    }

    public void setOfficeAddress3(String officeAddress3) {
        this.officeAddress3 = officeAddress3;
    }

    public String getOfficeAddress4() {
        return officeAddress4;
    }

    public void setOfficeAddress4(String officeAddress4) {
        this.officeAddress4 = officeAddress4;
    }

    public String getOfficeAddress5() {
        return officeAddress5;
    }

    public void setOfficeAddress5(String officeAddress5) {
        this.officeAddress5 = officeAddress5;
    }

    public String getOfficeAddress6() {
        return officeAddress6;
    }

    public void setOfficeAddress6(String officeAddress6) {
        this.officeAddress6 = officeAddress6;
    }

    public String getOfficePostCode() {
        return officePostCode;
    }

    public void setOfficePostCode(String officePostCode) {
        this.officePostCode = officePostCode;
    }

    public String getOfficePhoneCode() {
        return officePhoneCode;
    }

    public void setOfficePhoneCode(String officePhoneCode) {
        this.officePhoneCode = officePhoneCode;
    }

    public String getCorrespondentAddress1() {
        return correspondentAddress1;
    }

    public void setCorrespondentAddress1(String correspondentAddress1) {
        this.correspondentAddress1 = correspondentAddress1;
    }

    public String getCorrespondentAddress2() {
        return correspondentAddress2;
    }

    public void setCorrespondentAddress2(String correspondentAddress2) {
        this.correspondentAddress2 = correspondentAddress2;
    }

    public String getCorrespondentAddress3() {
        return correspondentAddress3;
    }

    public void setCorrespondentAddress3(String correspondentAddress3) {
        this.correspondentAddress3 = correspondentAddress3;
    }

    public String getCorrespondentAddress4() {
        return correspondentAddress4;
    }

    public void setCorrespondentAddress4(String correspondentAddress4) {
        this.correspondentAddress4 = correspondentAddress4;
    }

    public String getCorrespondentAddress5() {
        return correspondentAddress5;
    }

    public void setCorrespondentAddress5(String correspondentAddress5) {
        this.correspondentAddress5 = correspondentAddress5;
    }

    public String getCorrespondentAddress6() {
        return correspondentAddress6;
    }

    public void setCorrespondentAddress6(String correspondentAddress6) {
        this.correspondentAddress6 = correspondentAddress6;
    }

    public String getDhnCustNam() {
        return dhnCustNam;
    }

    public void setDhnCustNam(String dhnCustNam) {
        this.dhnCustNam = dhnCustNam;
    }

    public String getDhnCustAddress() {
        return dhnCustAddress;
    }

    public void setDhnCustAddress(String dhnCustAddress) {
        this.dhnCustAddress = dhnCustAddress;
    }

    public String getDhnExpiryDat() {
        return dhnExpiryDat;
    }

    public void setDhnExpiryDat(String dhnExpiryDat) {
        this.dhnExpiryDat = dhnExpiryDat;
    }

    public String getMultipleCif() {
        return multipleCif;
    }

    public void setMultipleCif(String multipleCif) {
        this.multipleCif = multipleCif;
    }

    public String getCustomerShrtNam() {
        return customerShrtNam;
    }

    public void setCustomerShrtNam(String customerShrtNam) {
        this.customerShrtNam = customerShrtNam;
    }

    public String getOfficerId() {
        return officerId;
    }

    public void setOfficerId(String officerId) {
        this.officerId = officerId;
    }

    public String getCustomerSicCode() {
        return customerSicCode;
    }

    public void setCustomerSicCode(String customerSicCode) {
        this.customerSicCode = customerSicCode;
    }

    public String getCustomerCrrCode() {
        return customerCrrCode;
    }

    public void setCustomerCrrCode(String customerCrrCode) {
        this.customerCrrCode = customerCrrCode;
    }

    public String getCifType() {
        return cifType;
    }

    public void setCifType(String cifType) {
        this.cifType = cifType;
    }

    public String getFlgReplicate() {
        return flgReplicate;
    }

    public void setFlgReplicate(String flgReplicate) {
        this.flgReplicate = flgReplicate;
    }

    public String getIcType() {
        return icType;
    }

    public void setIcType(String icType) {
        this.icType = icType;
    }

    public String getCustType() {
        return custType;
    }

    public void setCustType(String custType) {
        this.custType = custType;
    }

    public String getCitizenType() {
        return citizenType;
    }

    public void setCitizenType(String citizenType) {
        this.citizenType = citizenType;
    }

    public String getCifLob() {
        return cifLob;
    }

    public void setCifLob(String cifLob) {
        this.cifLob = cifLob;
    }

    public String getPassportNo() {
        return passportNo;
    }

    public void setPassportNo(String passportNo) {
        this.passportNo = passportNo;
    }

    public String getPassportExpiryDate() {
        return passportExpiryDate;
    }

    public void setPassportExpiryDate(String passportExpiryDate) {
        this.passportExpiryDate = passportExpiryDate;
    }

    /**
     * Returns the employee marker as text. Because the field is not a boolean, a null return means
     * the key was absent or set to null, which differs from any explicit "no" value.
     */
    public String getIsEmployee() {
        return isEmployee;
    }

    public void setIsEmployee(String isEmployee) {
        this.isEmployee = isEmployee;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    /**
     * Reads the capital-R field declared at 122, so this getter is the only way other code reaches
     * that value.
     */
    public String getReligion() {
        return Religion;
    }

    /**
     * The parameter differs from the field only by the case of its first letter, so the bare name
     * Religion refers to the field, and the assignment works without a this prefix.
     */
    public void setReligion(String religion) {
        Religion = religion;
    }

    public String getCustomerResidence() {
        return customerResidence;
    }

    public void setCustomerResidence(String customerResidence) {
        this.customerResidence = customerResidence;
    }

    public String getCustomerFaxNo() {
        return customerFaxNo;
    }

    public void setCustomerFaxNo(String customerFaxNo) {
        this.customerFaxNo = customerFaxNo;
    }

    public String getIncomeCategory() {
        return incomeCategory;
    }

    public void setIncomeCategory(String incomeCategory) {
        this.incomeCategory = incomeCategory;
    }

    public String getNameSignatory1() {
        return nameSignatory1;
    }

    public void setNameSignatory1(String nameSignatory1) {
        this.nameSignatory1 = nameSignatory1;
    }

    public String getDesignationSignatory1() {
        return designationSignatory1;
    }

    public void setDesignationSignatory1(String designationSignatory1) {
        this.designationSignatory1 = designationSignatory1;
    }

    public String getNameSignatory2() {
        return nameSignatory2;
    }

    public void setNameSignatory2(String nameSignatory2) {
        this.nameSignatory2 = nameSignatory2;
    }

    public String getDesignationSignatory2() {
        return designationSignatory2;
    }

    public void setDesignationSignatory2(String designationSignatory2) {
        this.designationSignatory2 = designationSignatory2;
    }

    public String getNameSignatory3() {
        return nameSignatory3;
    }

    public void setNameSignatory3(String nameSignatory3) {
        this.nameSignatory3 = nameSignatory3;
    }

    public String getDesignationSignatory3() {
        return designationSignatory3;
    }

    public void setDesignationSignatory3(String designationSignatory3) {
        this.designationSignatory3 = designationSignatory3;
    }

    public String getNameSignatory4() {
        return nameSignatory4;
    }

    public void setNameSignatory4(String nameSignatory4) {
        this.nameSignatory4 = nameSignatory4;
    }

    public String getDesignationSignatory4() {
        return designationSignatory4;
    }

    public void setDesignationSignatory4(String designationSignatory4) {
        this.designationSignatory4 = designationSignatory4;
    }

    public String getNameSignatory5() {
        return nameSignatory5;
    }

    public void setNameSignatory5(String nameSignatory5) {
        this.nameSignatory5 = nameSignatory5;
    }

    public String getDesignationSignatory5() {
        return designationSignatory5;
    }

    public void setDesignationSignatory5(String designationSignatory5) {
        this.designationSignatory5 = designationSignatory5;
    }

    public String getInvestmentRiskProfile() {
        return investmentRiskProfile;
    }

    public void setInvestmentRiskProfile(String investmentRiskProfile) {
        this.investmentRiskProfile = investmentRiskProfile;
    }

    public String getTreasuryStructuredProduct() {
        return treasuryStructuredProduct;
    }

    public void setTreasuryStructuredProduct(String treasuryStructuredProduct) {
        this.treasuryStructuredProduct = treasuryStructuredProduct;
    }

    /**
     * Returns only the value bound from the postalCode key. It never falls back to
     * customerPostCode or officePostCode when null.
     */
    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getTelexNo() {
        return telexNo;
    }

    public void setTelexNo(String telexNo) {
        this.telexNo = telexNo;
    }

    public String getCustomerNationality() {
        return customerNationality;
    }

    public void setCustomerNationality(String customerNationality) {
        this.customerNationality = customerNationality;
    }

    public String getCustomerNationalityDesc() {
        return customerNationalityDesc;
    }

    public void setCustomerNationalityDesc(String customerNationalityDesc) {
        this.customerNationalityDesc = customerNationalityDesc;
    }

    public String getCustomerSalutation() {
        return customerSalutation;
    }

    public void setCustomerSalutation(String customerSalutation) {
        this.customerSalutation = customerSalutation;
    }

    public String getCustomerCifBranchCode() {
        return customerCifBranchCode;
    }

    public void setCustomerCifBranchCode(String customerCifBranchCode) {
        this.customerCifBranchCode = customerCifBranchCode;
    }

    public String getCustomerAddress4Code() {
        return customerAddress4Code;
    }

    public void setCustomerAddress4Code(String customerAddress4Code) {
        this.customerAddress4Code = customerAddress4Code;
    }

    public String getCustomerAddress5Code() {
        return customerAddress5Code;
    }

    public void setCustomerAddress5Code(String customerAddress5Code) {
        this.customerAddress5Code = customerAddress5Code;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getProfessionalDesc() {
        return professionalDesc;
    }

    public void setProfessionalDesc(String professionalDesc) {
        this.professionalDesc = professionalDesc;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getOfficeAddress4Code() {
        return officeAddress4Code;
    }

    public void setOfficeAddress4Code(String officeAddress4Code) {
        this.officeAddress4Code = officeAddress4Code;
    }

    public String getOfficeAddress5Code() {
        return officeAddress5Code;
    }

    public void setOfficeAddress5Code(String officeAddress5Code) {
        this.officeAddress5Code = officeAddress5Code;
    }

    public String getCorrespondentAddress4Code() {
        return correspondentAddress4Code;
    }

    public void setCorrespondentAddress4Code(String correspondentAddress4Code) {
        this.correspondentAddress4Code = correspondentAddress4Code;
    }

    public String getCorrespondentAddress5Code() {
        return correspondentAddress5Code;
    }

    public void setCorrespondentAddress5Code(String correspondentAddress5Code) {
        this.correspondentAddress5Code = correspondentAddress5Code;
    }

    public String getRrm01PrivilegeFlag() {
        return rrm01PrivilegeFlag;
    }

    public void setRrm01PrivilegeFlag(String rrm01PrivilegeFlag) {
        this.rrm01PrivilegeFlag = rrm01PrivilegeFlag;
    }

    public String getRrm01PrivilegeCode() {
        return rrm01PrivilegeCode;
    }

    public void setRrm01PrivilegeCode(String rrm01PrivilegeCode) {
        this.rrm01PrivilegeCode = rrm01PrivilegeCode;
    }

    public String getLobDesc() {
        return lobDesc;
    }

    public void setLobDesc(String lobDesc) {
        this.lobDesc = lobDesc;
    }

    public String getCustomerJobTitle() {
        return customerJobTitle;
    }

    public void setCustomerJobTitle(String customerJobTitle) {
        this.customerJobTitle = customerJobTitle;
    }

    /**
     * Returns the same list object the field holds, not a copy. Adding or removing elements
     * through the returned list changes this record's account list directly.
     */
    public List<NcbsAccountList> getAcctList() {
        return acctList;
    }

    /**
     * Stores the list reference it is passed, so later changes the caller makes to that list show
     * through this object. Passing null clears the accounts.
     */
    public void setAcctList(List<NcbsAccountList> acctList) {
        this.acctList = acctList;
    }

    /**
     * Equality and hashing come from Object, so two records with identical field values are still
     * unequal unless they are the same instance.
     */
    @Override
    public String toString() {
        // Builds one string with every field in declaration order. Each text value is wrapped in
        // single quotes, so a null field prints as 'null'. For example, customerNo "123" with no
        // firstName gives NcbsCifInfo{customerNo='123', firstName='null', and so on. acctList is
        // appended without quotes through the list's own toString, so a null list shows as
        // acctList=null and each element prints through NcbsAccountList's toString.
        return "NcbsCifInfo{" +
                "customerNo='" + customerNo + '\'' +
                ", firstName='" + firstName + '\'' +
                ", middleName='" + middleName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", customerName='" + customerName + '\'' +
                ", atmCardNo='" + atmCardNo + '\'' +
                ", customerDob='" + customerDob + '\'' +
                ", customerPob='" + customerPob + '\'' +
                ", customerGender='" + customerGender + '\'' +
                ", customerMothersMaiden='" + customerMothersMaiden + '\'' +
                ", customerEmail='" + customerEmail + '\'' +
                ", customerMobileNo='" + customerMobileNo + '\'' +
                ", customerAddress1='" + customerAddress1 + '\'' +
                ", customerAddress2='" + customerAddress2 + '\'' +
                ", customerAddress3='" + customerAddress3 + '\'' +
                ", customerAddress4='" + customerAddress4 + '\'' +
                ", customerAddress5='" + customerAddress5 + '\'' +
                ", customerAddress6='" + customerAddress6 + '\'' +
                ", customerPostCode='" + customerPostCode + '\'' +
                ", customerPhoneCode='" + customerPhoneCode + '\'' +
                ", customerNatlId='" + customerNatlId + '\'' +
                ", customerTaxId='" + customerTaxId + '\'' +
                ", officeName='" + officeName + '\'' +
                ", officeAddress1='" + officeAddress1 + '\'' +
                ", officeAddress2='" + officeAddress2 + '\'' +
                ", officeAddress3='" + officeAddress3 + '\'' +
                ", officeAddress4='" + officeAddress4 + '\'' +
                ", officeAddress5='" + officeAddress5 + '\'' +
                ", officeAddress6='" + officeAddress6 + '\'' +
                ", officePostCode='" + officePostCode + '\'' +
                ", officePhoneCode='" + officePhoneCode + '\'' +
                ", correspondentAddress1='" + correspondentAddress1 + '\'' +
                ", correspondentAddress2='" + correspondentAddress2 + '\'' +
                ", correspondentAddress3='" + correspondentAddress3 + '\'' +
                ", correspondentAddress4='" + correspondentAddress4 + '\'' +
                ", correspondentAddress5='" + correspondentAddress5 + '\'' +
                ", correspondentAddress6='" + correspondentAddress6 + '\'' +
                ", dhnCustNam='" + dhnCustNam + '\'' +
                ", dhnCustAddress='" + dhnCustAddress + '\'' +
                ", dhnExpiryDat='" + dhnExpiryDat + '\'' +
                ", multipleCif='" + multipleCif + '\'' +
                ", customerShrtNam='" + customerShrtNam + '\'' +
                ", officerId='" + officerId + '\'' +
                ", customerSicCode='" + customerSicCode + '\'' +
                ", customerCrrCode='" + customerCrrCode + '\'' +
                ", cifType='" + cifType + '\'' +
                ", flgReplicate='" + flgReplicate + '\'' +
                ", icType='" + icType + '\'' +
                ", custType='" + custType + '\'' +
                ", citizenType='" + citizenType + '\'' +
                ", cifLob='" + cifLob + '\'' +
                ", passportNo='" + passportNo + '\'' +
                ", passportExpiryDate='" + passportExpiryDate + '\'' +
                ", isEmployee='" + isEmployee + '\'' +
                ", employeeID='" + employeeID + '\'' +
                ", Religion='" + Religion + '\'' +
                ", customerResidence='" + customerResidence + '\'' +
                ", customerFaxNo='" + customerFaxNo + '\'' +
                ", incomeCategory='" + incomeCategory + '\'' +
                ", nameSignatory1='" + nameSignatory1 + '\'' +
                ", designationSignatory1='" + designationSignatory1 + '\'' +
                ", nameSignatory2='" + nameSignatory2 + '\'' +
                ", designationSignatory2='" + designationSignatory2 + '\'' +
                ", nameSignatory3='" + nameSignatory3 + '\'' +
                ", designationSignatory3='" + designationSignatory3 + '\'' +
                ", nameSignatory4='" + nameSignatory4 + '\'' +
                ", designationSignatory4='" + designationSignatory4 + '\'' +
                ", nameSignatory5='" + nameSignatory5 + '\'' +
                ", designationSignatory5='" + designationSignatory5 + '\'' +
                ", investmentRiskProfile='" + investmentRiskProfile + '\'' +
                ", treasuryStructuredProduct='" + treasuryStructuredProduct + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", telexNo='" + telexNo + '\'' +
                ", customerNationality='" + customerNationality + '\'' +
                ", customerNationalityDesc='" + customerNationalityDesc + '\'' +
                ", customerSalutation='" + customerSalutation + '\'' +
                ", customerCifBranchCode='" + customerCifBranchCode + '\'' +
                ", customerAddress4Code='" + customerAddress4Code + '\'' +
                ", customerAddress5Code='" + customerAddress5Code + '\'' +
                ", maritalStatus='" + maritalStatus + '\'' +
                ", professionalDesc='" + professionalDesc + '\'' +
                ", education='" + education + '\'' +
                ", officeAddress4Code='" + officeAddress4Code + '\'' +
                ", officeAddress5Code='" + officeAddress5Code + '\'' +
                ", correspondentAddress4Code='" + correspondentAddress4Code + '\'' +
                ", correspondentAddress5Code='" + correspondentAddress5Code + '\'' +
                ", rrm01PrivilegeFlag='" + rrm01PrivilegeFlag + '\'' +
                ", rrm01PrivilegeCode='" + rrm01PrivilegeCode + '\'' +
                ", lobDesc='" + lobDesc + '\'' +
                ", customerJobTitle='" + customerJobTitle + '\'' +
                ", acctList=" + acctList +
                '}';
    }
}
