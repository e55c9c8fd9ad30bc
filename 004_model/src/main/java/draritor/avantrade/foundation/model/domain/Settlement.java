/*
 * A serializable bean for one settlement record. It holds the amount, method, date and status, the
 * accounts and transfer details, audit users and dates, and links to a transaction and cash
 * account. It also holds three groups of filename, status and reason fields, plus a posting phase
 * and a retry marker. Most setters store their argument as given, but several string setters trim
 * whitespace, and the three Character status setters also write a String copy of the status into a
 * companion field. getId exposes trxSettlementId to the Traversable contract, and spawn returns an
 * empty instance.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class Settlement implements Serializable, Traversable {
    
    private static final long serialVersionUID = 1L;

    /**
     * Primary key that getId returns, null until set.
     */
    private UUID trxSettlementId;

    private String moduleId;

    private Short trxType;

    /**
     * Stored as given with no scale or rounding applied, so 10.5 and 10.50 stay unequal under
     * BigDecimal.equals.
     */
    private BigDecimal settlementAmount;

    private Short settlementMethod;

    private Date settlementDate;

    private UUID stlAccountId;

    /**
     * Separate from fundSourceRefNo; setting one never changes the other.
     */
    private UUID fundSource;

    private String transferBankName;

    private String transferBankBranch;

    private String transferAccountType;

    private String transferAccountNo;

    private String creditCardNo;

    private Short settlementStatus;

    private String createdBy;

    private Date createdDate;

    private String lastApprovedBy;

    private Date lastApprovedDate;

    private UUID trxId;

    private UUID saCashAccountId;

    private String fundSourceRefNo;
    /**
     * Accepts any value, including null, with no validation in this class.
     */
    private String postingFilePhase;
    private Short postingFilePhaseNeedRetry;
    private String casaCasaEscrowFilename;
    /**
     * A Character rather than a char, so null can mean unset; its setter keeps
     * casaCasaEscrowStatusValue aligned.
     */
    private Character casaCasaEscrowStatus;
    private String casaCasaEscrowReason;
    private String casaCasaPoolProductFilename;
    private Character casaCasaPoolProductStatus;
    private String casaCasaPoolProductReason;
    private String casaGlFeeFilename;
    private Character casaGlFeeStatus;
    private String casaGlFeeReason;

    // String forms of the status fields, kept in sync by the status setters
    private String casaCasaEscrowStatusValue;
    private String casaCasaPoolProductStatusValue;
    private String casaGlFeeStatusValue;

    public UUID getTrxSettlementId() {
        return trxSettlementId;
    }

    public void setTrxSettlementId(UUID trxSettlementId) {
        this.trxSettlementId = trxSettlementId;
    }

    public String getModuleId() {
        return moduleId;
    }

    /**
     * Trims leading and trailing whitespace before storing, so " AB " becomes "AB". Null stays
     * null, and an all-blank string becomes empty rather than null.
     */
    public void setModuleId(String moduleId) {
        this.moduleId = moduleId == null ? null : moduleId.trim();
    }

    public Short getTrxType() {
        return trxType;
    }

    public void setTrxType(Short trxType) {
        this.trxType = trxType;
    }

    public BigDecimal getSettlementAmount() {
        return settlementAmount;
    }

    public void setSettlementAmount(BigDecimal settlementAmount) {
        this.settlementAmount = settlementAmount;
    }

    public Short getSettlementMethod() {
        return settlementMethod;
    }

    public void setSettlementMethod(Short settlementMethod) {
        this.settlementMethod = settlementMethod;
    }

    public Date getSettlementDate() {
        return settlementDate;
    }

    /**
     * The Date object is kept as passed and returned as the same object, so outside changes to it
     * show up here; createdDate and lastApprovedDate behave the same way.
     */
    public void setSettlementDate(Date settlementDate) {
        this.settlementDate = settlementDate;
    }

    public UUID getStlAccountId() {
        return stlAccountId;
    }

    public void setStlAccountId(UUID stlAccountId) {
        this.stlAccountId = stlAccountId;
    }

    public UUID getFundSource() {
        return fundSource;
    }

    public void setFundSource(UUID fundSource) {
        this.fundSource = fundSource;
    }

    public String getTransferBankName() {
        return transferBankName;
    }

    /**
     * Follows the same trim rule as setModuleId, as do the setters for transferBankBranch,
     * transferAccountType, transferAccountNo, creditCardNo, createdBy and lastApprovedBy.
     */
    public void setTransferBankName(String transferBankName) {
        this.transferBankName = transferBankName == null ? null : transferBankName.trim();
    }

    public String getTransferBankBranch() {
        return transferBankBranch;
    }

    public void setTransferBankBranch(String transferBankBranch) {
        this.transferBankBranch = transferBankBranch == null ? null : transferBankBranch.trim();
    }

    public String getTransferAccountType() {
        return transferAccountType;
    }

    public void setTransferAccountType(String transferAccountType) {
        this.transferAccountType = transferAccountType == null ? null : transferAccountType.trim();
    }

    public String getTransferAccountNo() {
        return transferAccountNo;
    }

    public void setTransferAccountNo(String transferAccountNo) {
        this.transferAccountNo = transferAccountNo == null ? null : transferAccountNo.trim();
    }

    public String getCreditCardNo() {
        return creditCardNo;
    }

    public void setCreditCardNo(String creditCardNo) {
        this.creditCardNo = creditCardNo == null ? null : creditCardNo.trim();
    }

    public Short getSettlementStatus() {
        return settlementStatus;
    }

    public void setSettlementStatus(Short settlementStatus) {
        this.settlementStatus = settlementStatus;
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

    public UUID getTrxId() {
        return trxId;
    }

    public void setTrxId(UUID trxId) {
        this.trxId = trxId;
    }

    public void setSaCashAccountId(UUID saCashAccountId) {
        this.saCashAccountId = saCashAccountId;
    }

    public UUID getSaCashAccountId() {
        return saCashAccountId;
    }

    /**
     * Implements Traversable's getId with trxSettlementId as is, which is a UUID here rather than
     * the composite string SettingGeneratorProduct builds.
     */
    @Override
    public Object getId() {
        return this.trxSettlementId;
    }
    
    public String getFundSourceRefNo() {
        return fundSourceRefNo;
    }

    /**
     * Unlike the transfer and audit string setters, this setter and those for posting phase,
     * filenames, reasons and status values keep the string untrimmed, so surrounding spaces stay.
     */
    public void setFundSourceRefNo(String fundSourceRefNo) {
        this.fundSourceRefNo = fundSourceRefNo;
    }

    public String getPostingFilePhase() {
        return postingFilePhase;
    }

    public void setPostingFilePhase(String postingFilePhase) {
        this.postingFilePhase = postingFilePhase;
    }

    public Short getPostingFilePhaseNeedRetry() {
        return postingFilePhaseNeedRetry;
    }

    public void setPostingFilePhaseNeedRetry(Short postingFilePhaseNeedRetry) {
        this.postingFilePhaseNeedRetry = postingFilePhaseNeedRetry;
    }

    public String getCasaCasaEscrowFilename() {
        return casaCasaEscrowFilename;
    }

    public void setCasaCasaEscrowFilename(String casaCasaEscrowFilename) {
        this.casaCasaEscrowFilename = casaCasaEscrowFilename;
    }

    public Character getCasaCasaEscrowStatus() {
        return casaCasaEscrowStatus;
    }

    /**
     * Stores the Character and in the same call writes its String form, so 'X' gives "X" and null
     * gives null.
     */
    public void setCasaCasaEscrowStatus(Character casaCasaEscrowStatus) {
        this.casaCasaEscrowStatus = casaCasaEscrowStatus;
        this.casaCasaEscrowStatusValue = this.casaCasaEscrowStatus != null ? this.casaCasaEscrowStatus.toString() : null;
    }

    public String getCasaCasaEscrowReason() {
        return casaCasaEscrowReason;
    }

    public void setCasaCasaEscrowReason(String casaCasaEscrowReason) {
        this.casaCasaEscrowReason = casaCasaEscrowReason;
    }

    public String getCasaCasaPoolProductFilename() {
        return casaCasaPoolProductFilename;
    }

    public void setCasaCasaPoolProductFilename(String casaCasaPoolProductFilename) {
        this.casaCasaPoolProductFilename = casaCasaPoolProductFilename;
    }

    public Character getCasaCasaPoolProductStatus() {
        return casaCasaPoolProductStatus;
    }

    /**
     * Uses the same two-step pattern as setCasaCasaEscrowStatus, writing
     * casaCasaPoolProductStatusValue.
     */
    public void setCasaCasaPoolProductStatus(Character casaCasaPoolProductStatus) {
        this.casaCasaPoolProductStatus = casaCasaPoolProductStatus;
        this.casaCasaPoolProductStatusValue = this.casaCasaPoolProductStatus != null ? this.casaCasaPoolProductStatus.toString(): null;
    }

    public String getCasaCasaPoolProductReason() {
        return casaCasaPoolProductReason;
    }

    public void setCasaCasaPoolProductReason(String casaCasaPoolProductReason) {
        this.casaCasaPoolProductReason = casaCasaPoolProductReason;
    }

    public String getCasaGlFeeFilename() {
        return casaGlFeeFilename;
    }

    public void setCasaGlFeeFilename(String casaGlFeeFilename) {
        this.casaGlFeeFilename = casaGlFeeFilename;
    }

    public Character getCasaGlFeeStatus() {
        return casaGlFeeStatus;
    }

    /**
     * Uses the same two-step pattern, writing casaGlFeeStatusValue.
     */
    public void setCasaGlFeeStatus(Character casaGlFeeStatus) {
        this.casaGlFeeStatus = casaGlFeeStatus;
        this.casaGlFeeStatusValue = this.casaGlFeeStatus != null ? this.casaGlFeeStatus.toString() : null;
    }

    public String getCasaGlFeeReason() {
        return casaGlFeeReason;
    }

    public void setCasaGlFeeReason(String casaGlFeeReason) {
        this.casaGlFeeReason = casaGlFeeReason;
    }

    public String getCasaCasaEscrowStatusValue() {
        return casaCasaEscrowStatusValue;
    }

    /**
     * Writes only the String form and leaves casaCasaEscrowStatus as it was, so after
     * setCasaCasaEscrowStatusValue("X") on a new instance getCasaCasaEscrowStatus still returns
     * null. The other two StatusValue setters behave the same way.
     */
    public void setCasaCasaEscrowStatusValue(String casaCasaEscrowStatusValue) {
        this.casaCasaEscrowStatusValue = casaCasaEscrowStatusValue;
    }

    public String getCasaCasaPoolProductStatusValue() {
        return casaCasaPoolProductStatusValue;
    }

    public void setCasaCasaPoolProductStatusValue(String casaCasaPoolProductStatusValue) {
        this.casaCasaPoolProductStatusValue = casaCasaPoolProductStatusValue;
    }

    public String getCasaGlFeeStatusValue() {
        return casaGlFeeStatusValue;
    }

    public void setCasaGlFeeStatusValue(String casaGlFeeStatusValue) {
        this.casaGlFeeStatusValue = casaGlFeeStatusValue;
    }

    /**
     * Prints every field except the three StatusValue strings, which mirror the Character statuses
     * that are already printed.
     */
    @Override
    public String toString() {
        return "Settlement [trxSettlementId=" + trxSettlementId + ", moduleId=" + moduleId + ", trxType=" + trxType
                + ", settlementAmount=" + settlementAmount + ", settlementMethod=" + settlementMethod
                + ", settlementDate=" + settlementDate + ", stlAccountId=" + stlAccountId + ", fundSource="
                + fundSource + ", transferBankName=" + transferBankName + ", transferBankBranch=" + transferBankBranch
                + ", transferAccountType=" + transferAccountType + ", transferAccountNo=" + transferAccountNo
                + ", creditCardNo=" + creditCardNo + ", settlementStatus=" + settlementStatus + ", createdBy="
                + createdBy + ", createdDate=" + createdDate + ", lastApprovedBy=" + lastApprovedBy
                + ", lastApprovedDate=" + lastApprovedDate + ", trxId=" + trxId + ", saCashAccountId="
                + saCashAccountId + ", fundSourceRefNo=" + fundSourceRefNo + ", postingFilePhase=" + postingFilePhase
                + ", postingFilePhaseNeedRetry=" + postingFilePhaseNeedRetry + ", casaCasaEscrowFilename="
                + casaCasaEscrowFilename + ", casaCasaEscrowStatus=" + casaCasaEscrowStatus + ", casaCasaEscrowReason="
                + casaCasaEscrowReason + ", casaCasaPoolProductFilename=" + casaCasaPoolProductFilename
                + ", casaCasaPoolProductStatus=" + casaCasaPoolProductStatus + ", casaCasaPoolProductReason="
                + casaCasaPoolProductReason + ", casaGlFeeFilename=" + casaGlFeeFilename + ", casaGlFeeStatus="
                + casaGlFeeStatus + ", casaGlFeeReason=" + casaGlFeeReason + "]";
    }

    /**
     * Static factory that does the same as the no-argument constructor: every field starts null,
     * and no status setter has run, so the StatusValue strings are null as well.
     */
    public static Settlement spawn(){
        return new Settlement();
    }
    
}
