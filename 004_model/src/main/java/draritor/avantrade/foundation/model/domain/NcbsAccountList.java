/*
 * Receives one account entry from a JSON payload through Jackson and keeps each scalar, including
 * balances, rates, dates and counts, as a String exactly as sent. Two nested lists hold the joint
 * holders and the monthly average balances, each bound to its own element class. Every
 * @JsonProperty name equals its field name, so the annotations fix the JSON keys rather than
 * renaming them. The class has no @JsonIgnoreProperties, so under Jackson's default settings an
 * unexpected key in the entry makes deserialization fail, unlike NcbsJoinHolder. Nothing here
 * parses numbers, so turning acctCasaBalance into the BigDecimal held by NcbsAccountInfo needs a
 * separate conversion.
 */
package draritor.avantrade.foundation.model.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class NcbsAccountList {

    /**
     * The annotation fixes the key, so the Java field can be renamed without changing the JSON key
     * as long as the annotation value stays the same.
     */
    @JsonProperty("acctHolderName")
    private String acctHolderName;
    @JsonProperty("acctType")
    private String acctType;
    @JsonProperty("acctNo")
    private String acctNo;
    @JsonProperty("acctOpenDate")
    private String acctOpenDate;
    @JsonProperty("acctBranchCode")
    private String acctBranchCode;
    @JsonProperty("acctBranchName")
    private String acctBranchName;
    @JsonProperty("acctProductCode")
    private String acctProductCode;
    @JsonProperty("acctProductName")
    private String acctProductName;
    @JsonProperty("acctCcyCode")
    private String acctCcyCode;
    @JsonProperty("acctCcyName")
    private String acctCcyName;
    /**
     * Kept as raw text, unlike the Boolean isAccountJoin in NcbsAccountInfo; this class neither
     * checks nor converts the value.
     */
    @JsonProperty("acctJoinFlag")
    private String acctJoinFlag;
    /**
     * Balances are Strings, so any text is accepted, including empty or non-numeric values.
     * Arithmetic needs parsing first, for example new BigDecimal("1500.25"), which throws
     * NumberFormatException on bad text.
     */
    @JsonProperty("acctAvailBalance")
    private String acctAvailBalance;
    @JsonProperty("acctHoldBalance")
    private String acctHoldBalance;
    @JsonProperty("acctCasaBalance")
    private String acctCasaBalance;
    @JsonProperty("acctOsBalance")
    private String acctOsBalance;
    /**
     * The key spelling must match the payload exactly; changing the spelling in the annotation
     * value would stop this field from being filled.
     */
    @JsonProperty("acctInstallmnt")
    private String acctInstallmnt;
    @JsonProperty("acctMonthlyInstllmnt")
    private String acctMonthlyInstllmnt;
    @JsonProperty("acctDpd")
    private String acctDpd;
    @JsonProperty("acctTermLoan")
    private String acctTermLoan;
    @JsonProperty("acctDisbursed")
    private String acctDisbursed;
    @JsonProperty("acctRateLoan")
    private String acctRateLoan;
    @JsonProperty("acctPrincipalBal")
    private String acctPrincipalBal;
    /**
     * Maturity date as raw text with no date format enforced, so parsing is up to whoever reads
     * the value.
     */
    @JsonProperty("acctMaturityDat")
    private String acctMaturityDat;
    @JsonProperty("acctDepNo")
    private String acctDepNo;

    /**
     * If passed to NcbsAccountInfo.acctStatusDesc, only "00" and "10" produce a description; any
     * other value produces null.
     */
    @JsonProperty("acctStatus")
    private String acctStatus;

    /**
     * Can be passed to the static real-status checks of NcbsAccountInfo. Those compare exact
     * strings, so surrounding spaces or leading zeros make every check false.
     */
    @JsonProperty("acctRealStatus")
    private String acctRealStatus;

    /**
     * Stays null when the key is absent and is empty when the payload sends [], so readers must
     * check for both before iterating.
     */
    @JsonProperty("joinHoldRel")
    private List<NcbsJoinHolder> joinHoldRel;

    /**
     * The JSON key is acctavgList with a lowercase avg, matching the field and the getAcctavgList
     * accessor.
     */
    @JsonProperty("acctavgList")
    private List<NcbsAverageBalance> acctavgList;

    /**
     * Stored and printed, but no logic in this class reads it.
     */
    @JsonProperty("traceId")
    private String traceId;

    public String getAcctHolderName() {
        return acctHolderName;
    }

    public void setAcctHolderName(String acctHolderName) {
        this.acctHolderName = acctHolderName;
    }

    public String getAcctType() {
        return acctType;
    }

    public void setAcctType(String acctType) {
        this.acctType = acctType;
    }

    public String getAcctNo() {
        return acctNo;
    }

    public void setAcctNo(String acctNo) {
        this.acctNo = acctNo;
    }

    public String getAcctOpenDate() {
        return acctOpenDate;
    }

    public void setAcctOpenDate(String acctOpenDate) {
        this.acctOpenDate = acctOpenDate;
    }

    public String getAcctBranchCode() {
        return acctBranchCode;
    }

    public void setAcctBranchCode(String acctBranchCode) {
        this.acctBranchCode = acctBranchCode;
    }

    public String getAcctBranchName() {
        return acctBranchName;
    }

    public void setAcctBranchName(String acctBranchName) {
        this.acctBranchName = acctBranchName;
    }

    public String getAcctProductCode() {
        return acctProductCode;
    }

    public void setAcctProductCode(String acctProductCode) {
        this.acctProductCode = acctProductCode;
    }

    public String getAcctProductName() {
        return acctProductName;
    }

    public void setAcctProductName(String acctProductName) {
        this.acctProductName = acctProductName;
    }

    public String getAcctCcyCode() {
        return acctCcyCode;
    }

    public void setAcctCcyCode(String acctCcyCode) {
        this.acctCcyCode = acctCcyCode;
    }

    public String getAcctCcyName() {
        return acctCcyName;
    }

    public void setAcctCcyName(String acctCcyName) {
        this.acctCcyName = acctCcyName;
    }

    public String getAcctJoinFlag() {
        return acctJoinFlag;
    }

    public void setAcctJoinFlag(String acctJoinFlag) {
        this.acctJoinFlag = acctJoinFlag;
    }

    public String getAcctAvailBalance() {
        return acctAvailBalance;
    }

    public void setAcctAvailBalance(String acctAvailBalance) {
        this.acctAvailBalance = acctAvailBalance;
    }

    public String getAcctHoldBalance() {
        return acctHoldBalance;
    }

    public void setAcctHoldBalance(String acctHoldBalance) {
        this.acctHoldBalance = acctHoldBalance;
    }

    public String getAcctCasaBalance() {
        return acctCasaBalance;
    }

    public void setAcctCasaBalance(String acctCasaBalance) {
        this.acctCasaBalance = acctCasaBalance;
    }

    public String getAcctOsBalance() {
        return acctOsBalance;
    }

    public void setAcctOsBalance(String acctOsBalance) {
        this.acctOsBalance = acctOsBalance;
    }

    public String getAcctInstallmnt() {
        return acctInstallmnt;
    }

    public void setAcctInstallmnt(String acctInstallmnt) {
        this.acctInstallmnt = acctInstallmnt;
    }

    public String getAcctMonthlyInstllmnt() {
        return acctMonthlyInstllmnt;
    }

    public void setAcctMonthlyInstllmnt(String acctMonthlyInstllmnt) {
        this.acctMonthlyInstllmnt = acctMonthlyInstllmnt;
    }

    public String getAcctDpd() {
        return acctDpd;
    }

    public void setAcctDpd(String acctDpd) {
        this.acctDpd = acctDpd;
    }

    public String getAcctTermLoan() {
        return acctTermLoan;
    }

    public void setAcctTermLoan(String acctTermLoan) {
        this.acctTermLoan = acctTermLoan;
    }

    public String getAcctDisbursed() {
        return acctDisbursed;
    }

    public void setAcctDisbursed(String acctDisbursed) {
        this.acctDisbursed = acctDisbursed;
    }

    public String getAcctRateLoan() {
        return acctRateLoan;
    }

    public void setAcctRateLoan(String acctRateLoan) {
        this.acctRateLoan = acctRateLoan;
    }

    public String getAcctPrincipalBal() {
        return acctPrincipalBal;
    }

    public void setAcctPrincipalBal(String acctPrincipalBal) {
        this.acctPrincipalBal = acctPrincipalBal;
    }

    public String getAcctMaturityDat() {
        return acctMaturityDat;
    }

    public void setAcctMaturityDat(String acctMaturityDat) {
        this.acctMaturityDat = acctMaturityDat;
    }

    public String getAcctDepNo() {
        return acctDepNo;
    }

    public void setAcctDepNo(String acctDepNo) {
        this.acctDepNo = acctDepNo;
    }

    public String getAcctStatus() {
        return acctStatus;
    }

    public void setAcctStatus(String acctStatus) {
        this.acctStatus = acctStatus;
    }

    public String getAcctRealStatus() {
        return acctRealStatus;
    }

    public void setAcctRealStatus(String acctRealStatus) {
        this.acctRealStatus = acctRealStatus;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result show up in
     * this object.
     */
    public List<NcbsJoinHolder> getJoinHoldRel() {
        return joinHoldRel;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list are seen here.
     */
    public void setJoinHoldRel(List<NcbsJoinHolder> joinHoldRel) {
        this.joinHoldRel = joinHoldRel;
    }

    public List<NcbsAverageBalance> getAcctavgList() {
        return acctavgList;
    }

    public void setAcctavgList(List<NcbsAverageBalance> acctavgList) {
        this.acctavgList = acctavgList;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Renders the nested lists through their toString, which calls each element's toString.
     * Neither NcbsJoinHolder nor NcbsAverageBalance overrides it, so elements print as class name
     * and hash code rather than their values, and a null list prints as null.
     */
    @Override
    public String toString() {
        return "NcbsAccountList{" +
                "acctHolderName='" + acctHolderName + '\'' +
                ", acctType='" + acctType + '\'' +
                ", acctNo='" + acctNo + '\'' +
                ", acctOpenDate='" + acctOpenDate + '\'' +
                ", acctBranchCode='" + acctBranchCode + '\'' +
                ", acctBranchName='" + acctBranchName + '\'' +
                ", acctProductCode='" + acctProductCode + '\'' +
                ", acctProductName='" + acctProductName + '\'' +
                ", acctCcyCode='" + acctCcyCode + '\'' +
                ", acctCcyName='" + acctCcyName + '\'' +
                ", acctJoinFlag='" + acctJoinFlag + '\'' +
                ", acctAvailBalance='" + acctAvailBalance + '\'' +
                ", acctHoldBalance='" + acctHoldBalance + '\'' +
                ", acctCasaBalance='" + acctCasaBalance + '\'' +
                ", acctOsBalance='" + acctOsBalance + '\'' +
                ", acctInstallmnt='" + acctInstallmnt + '\'' +
                ", acctMonthlyInstllmnt='" + acctMonthlyInstllmnt + '\'' +
                ", acctDpd='" + acctDpd + '\'' +
                ", acctTermLoan='" + acctTermLoan + '\'' +
                ", acctDisbursed='" + acctDisbursed + '\'' +
                ", acctRateLoan='" + acctRateLoan + '\'' +
                ", acctPrincipalBal='" + acctPrincipalBal + '\'' +
                ", acctMaturityDat='" + acctMaturityDat + '\'' +
                ", acctDepNo='" + acctDepNo + '\'' +
                ", acctStatus='" + acctStatus + '\'' +
                ", acctRealStatus='" + acctRealStatus + '\'' +
                ", joinHoldRel=" + joinHoldRel +
                ", acctavgList=" + acctavgList +
                ", traceId='" + traceId + '\'' +
                '}';
    }
}
