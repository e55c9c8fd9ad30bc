/*
 * Holds one subscription transaction's identifiers, amounts, accounts and per-leg posting-file
 * state, and converts it into the batch-side SubscriptionData. There are three legs, named escrow,
 * pool-product and GL-fee. Each leg has a filename, a Character status, a reason and a String
 * status value. convertTo first derives each Character status from the first character of its
 * String value, then copies every leg and transaction field into a fresh SubscriptionData.
 * toString prints the String status values rather than the Character statuses, so the text form
 * never waits on that derivation. getCurrencyCode exposes trxCurrency through
 * IHasCurrencyCodeProperty, so currency-keyed batch code can read this record without knowing its
 * field names.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.ut.model.batch.ncbs.IHasCurrencyCodeProperty;
import draritor.avantrade.ut.model.batch.ncbs.IHasTrxIdAndTrxSettlementIdProperties;
import draritor.avantrade.ut.model.batch.ncbs.SubscriptionData;
import draritor.avantrade.ut.model.batch.ncbs.utility.NcbsFileUtility;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Subscription transaction attributes used when producing posting files.
 */
public class SubscriptionForPostingFile implements Serializable, IHasCurrencyCodeProperty, IHasConvertToMethod, IHasTrxIdAndTrxSettlementIdProperties {

    /**
     * Explicit id for Java serialization; changing the field set without revisiting it can stop
     * earlier serialized instances from reading back.
     */
    private static final long serialVersionUID = 1L;
    private UUID trxId;
    private Short trxType;
    private UUID trxSettlementId;
    private Date settlementDate;
    private String trxNo;
    /**
     * The three amounts start at BigDecimal.ZERO rather than null, so a record whose amounts were
     * never set still yields 0 in toString and convertTo; a setter called with null replaces that
     * default.
     */
    private BigDecimal netAmount = BigDecimal.ZERO;
    private BigDecimal feeAmount = BigDecimal.ZERO;
    private BigDecimal taxAmount = BigDecimal.ZERO;
    private String trxCurrency;
    private String currencyNumericCode;
    private String customerAccountNum;
    private String escrowAccountNum;
    private String productSubsAccountNum;
    private String branchGlAccountNum;
    private String costCenter;
    private String reference;
    private String description;
    /**
     * The rate also defaults to zero, not one, so an unset rate reads as 0 wherever it is passed
     * on.
     */
    private BigDecimal exchangeRate = BigDecimal.ZERO;
    /**
     * The phase and its retry Integer are stored and copied as given; nothing in this class reads
     * or changes them.
     */
    private String currentPostingFilePhase;
    private Integer currentPostingFilePhaseNeedRetry;

    /**
     * Escrow leg: the filename, Character status and reason are copied one-to-one into
     * SubscriptionData's CasaCasaEscrow properties.
     */
    private String currentCasaCasaEscrowFilename;
    private Character currentCasaCasaEscrowStatus;
    private String currentCasaCasaEscrowReason;
    
    /**
     * Pool-product leg, kept and converted the same way as the escrow leg.
     */
    private String currentCasaCasaPoolProductFilename;
    private Character currentCasaCasaPoolProductStatus;
    private String currentCasaCasaPoolProductReason;
    
    /**
     * GL-fee leg, kept and converted the same way as the other two legs.
     */
    private String currentCasaGlFeeFilename;
    private Character currentCasaGlFeeStatus;
    private String currentCasaGlFeeReason;

    /**
     * String forms of the three leg statuses; convertTo takes the first character of each non-null
     * one as the matching Character status, and toString prints these instead of the Character
     * fields.
     */
    private String currentCasaCasaEscrowStatusValue;
    private String currentCasaCasaPoolProductStatusValue;
    private String currentCasaGlFeeStatusValue;
    
    /**
     * Part of IHasTrxIdAndTrxSettlementIdProperties together with getTrxSettlementId, so callers
     * can key records by transaction and settlement without knowing the concrete type.
     */
    @Override
    public UUID getTrxId() {
        return trxId;
    }
    public void setTrxId(UUID trxId) {
        this.trxId = trxId;
    }
    public Short getTrxType() {
        return trxType;
    }
    public void setTrxType(Short trxType) {
        this.trxType = trxType;
    }
    @Override
    public UUID getTrxSettlementId() {
        return trxSettlementId;
    }
    public void setTrxSettlementId(UUID trxSettlementId) {
        this.trxSettlementId = trxSettlementId;
    }
    /**
     * The Date is returned as stored; the same instance is also what convertTo passes to
     * SubscriptionData.
     */
    public Date getSettlementDate() {
        return settlementDate;
    }
    public void setSettlementDate(Date settlementDate) {
        this.settlementDate = settlementDate;
    }
    public String getTrxNo() {
        return trxNo;
    }
    public void setTrxNo(String trxNo) {
        this.trxNo = trxNo;
    }
    public BigDecimal getNetAmount() {
        return netAmount;
    }
    public void setNetAmount(BigDecimal netAmount) {
        this.netAmount = netAmount;
    }
    public BigDecimal getFeeAmount() {
        return feeAmount;
    }
    public void setFeeAmount(BigDecimal feeAmount) {
        this.feeAmount = feeAmount;
    }
    public BigDecimal getTaxAmount() {
        return taxAmount;
    }
    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }
    public String getTrxCurrency() {
        return trxCurrency;
    }
    public void setTrxCurrency(String trxCurrency) {
        this.trxCurrency = trxCurrency;
    }
    public String getCurrencyNumericCode() {
        return currencyNumericCode;
    }
    public void setCurrencyNumericCode(String currencyNumericCode) {
        this.currencyNumericCode = currencyNumericCode;
    }
    public String getCustomerAccountNum() {
        return customerAccountNum;
    }
    public void setCustomerAccountNum(String customerAccountNum) {
        this.customerAccountNum = customerAccountNum;
    }
    public String getEscrowAccountNum() {
        return escrowAccountNum;
    }
    public void setEscrowAccountNum(String escrowAccountNum) {
        this.escrowAccountNum = escrowAccountNum;
    }
    public String getProductSubsAccountNum() {
        return productSubsAccountNum;
    }
    public void setProductSubsAccountNum(String productSubsAccountNum) {
        this.productSubsAccountNum = productSubsAccountNum;
    }
    public String getBranchGlAccountNum() {
        return branchGlAccountNum;
    }
    public void setBranchGlAccountNum(String branchGlAccountNum) {
        this.branchGlAccountNum = branchGlAccountNum;
    }
    public String getCostCenter() {
        return costCenter;
    }
    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }
    public String getReference() {
        return reference;
    }
    public void setReference(String reference) {
        this.reference = reference;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }
    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }
    public String getCurrentPostingFilePhase() {
        return currentPostingFilePhase;
    }
    public void setCurrentPostingFilePhase(String currentPostingFilePhase) {
        this.currentPostingFilePhase = currentPostingFilePhase;
    }
    public Integer getCurrentPostingFilePhaseNeedRetry() {
        return currentPostingFilePhaseNeedRetry;
    }
    public void setCurrentPostingFilePhaseNeedRetry(Integer currentPostingFilePhaseNeedRetry) {
        this.currentPostingFilePhaseNeedRetry = currentPostingFilePhaseNeedRetry;
    }
    public String getCurrentCasaCasaEscrowFilename() {
        return currentCasaCasaEscrowFilename;
    }
    public void setCurrentCasaCasaEscrowFilename(String currentCasaCasaEscrowFilename) {
        this.currentCasaCasaEscrowFilename = currentCasaCasaEscrowFilename;
    }
    /**
     * Until convertTo runs with a non-null escrow status value, this returns whatever
     * setCurrentCasaCasaEscrowStatus last stored, which may not match the String value.
     */
    public Character getCurrentCasaCasaEscrowStatus() {
        return currentCasaCasaEscrowStatus;
    }
    public void setCurrentCasaCasaEscrowStatus(Character currentCasaCasaEscrowStatus) {
        this.currentCasaCasaEscrowStatus = currentCasaCasaEscrowStatus;
    }
    public String getCurrentCasaCasaEscrowReason() {
        return currentCasaCasaEscrowReason;
    }
    public void setCurrentCasaCasaEscrowReason(String currentCasaCasaEscrowReason) {
        this.currentCasaCasaEscrowReason = currentCasaCasaEscrowReason;
    }
    public String getCurrentCasaCasaPoolProductFilename() {
        return currentCasaCasaPoolProductFilename;
    }
    public void setCurrentCasaCasaPoolProductFilename(String currentCasaCasaPoolProductFilename) {
        this.currentCasaCasaPoolProductFilename = currentCasaCasaPoolProductFilename;
    }
    public Character getCurrentCasaCasaPoolProductStatus() {
        return currentCasaCasaPoolProductStatus;
    }
    public void setCurrentCasaCasaPoolProductStatus(Character currentCasaCasaPoolProductStatus) {
        this.currentCasaCasaPoolProductStatus = currentCasaCasaPoolProductStatus;
    }
    public String getCurrentCasaCasaPoolProductReason() {
        return currentCasaCasaPoolProductReason;
    }
    public void setCurrentCasaCasaPoolProductReason(String currentCasaCasaPoolProductReason) {
        this.currentCasaCasaPoolProductReason = currentCasaCasaPoolProductReason;
    }
    public String getCurrentCasaGlFeeFilename() {
        return currentCasaGlFeeFilename;
    }
    public void setCurrentCasaGlFeeFilename(String currentCasaGlFeeFilename) {
        this.currentCasaGlFeeFilename = currentCasaGlFeeFilename;
    }
    public Character getCurrentCasaGlFeeStatus() {
        return currentCasaGlFeeStatus;
    }
    public void setCurrentCasaGlFeeStatus(Character currentCasaGlFeeStatus) {
        this.currentCasaGlFeeStatus = currentCasaGlFeeStatus;
    }
    public String getCurrentCasaGlFeeReason() {
        return currentCasaGlFeeReason;
    }
    public void setCurrentCasaGlFeeReason(String currentCasaGlFeeReason) {
        this.currentCasaGlFeeReason = currentCasaGlFeeReason;
    }
    public String getCurrentCasaCasaEscrowStatusValue() {
        return currentCasaCasaEscrowStatusValue;
    }
    /**
     * Setting the String value does not touch the Character status; the two are brought in line
     * only inside convertTo.
     */
    public void setCurrentCasaCasaEscrowStatusValue(String currentCasaCasaEscrowStatusValue) {
        this.currentCasaCasaEscrowStatusValue = currentCasaCasaEscrowStatusValue;
    }
    public String getCurrentCasaCasaPoolProductStatusValue() {
        return currentCasaCasaPoolProductStatusValue;
    }
    public void setCurrentCasaCasaPoolProductStatusValue(String currentCasaCasaPoolProductStatusValue) {
        this.currentCasaCasaPoolProductStatusValue = currentCasaCasaPoolProductStatusValue;
    }
    public String getCurrentCasaGlFeeStatusValue() {
        return currentCasaGlFeeStatusValue;
    }
    public void setCurrentCasaGlFeeStatusValue(String currentCasaGlFeeStatusValue) {
        this.currentCasaGlFeeStatusValue = currentCasaGlFeeStatusValue;
    }
    
    /**
     * Produces a brace-wrapped "name: value" list separated by commas. The date and decimal fields
     * go through NcbsFileUtility, and every other field is appended directly.
     */
    @Override
    public String toString() {
        
        // Date and decimals are pre-formatted with fixed patterns: the date as year-month-day, the
        // amounts with up to two fraction digits and the exchange rate with up to five.
        String settlementDateString = NcbsFileUtility.formatDate("yyyy-MM-dd", settlementDate);
        String netAmountString = NcbsFileUtility.formatDecimal("0.##", this.getNetAmount());
        String feeAmountString = NcbsFileUtility.formatDecimal("0.##", this.getFeeAmount());
        String exchangeRateString = NcbsFileUtility.formatDecimal("0.#####", this.getExchangeRate());
        
        // The builder starts from the "{" passed here, and the closing brace is appended after the
        // last field.
        StringBuilder sb = NcbsFileUtility.spawnStringBuilder("{");

        sb.append("trxId: ").append(this.trxId).append(", ");
        sb.append("trxType: ").append(this.trxType).append(", ");
        sb.append("trxSettlementId: ").append(this.trxSettlementId).append(", ");
        sb.append("settlementDate: ").append(settlementDateString).append(", ");
        sb.append("trxNo: ").append(this.trxNo).append(", ");
        sb.append("netAmount: ").append(netAmountString).append(", ");
        sb.append("feeAmount: ").append(feeAmountString).append(", ");
        sb.append("trxCurrency: ").append(this.trxCurrency).append(", ");
        sb.append("currencyNumericCode: ").append(this.currencyNumericCode).append(", ");
        sb.append("customerAccountNum: ").append(this.customerAccountNum).append(", ");
        sb.append("escrowAccountNum: ").append(this.escrowAccountNum).append(", ");
        sb.append("productSubsAccountNum: ").append(this.productSubsAccountNum).append(", ");
        sb.append("branchGlAccountNum: ").append(this.branchGlAccountNum).append(", ");
        sb.append("costCenter: ").append(this.costCenter).append(", ");
        sb.append("reference: ").append(this.reference).append(", ");
        sb.append("description: ").append(this.description).append(", ");
        sb.append("exchangeRate: ").append(exchangeRateString).append(", ");
        sb.append("currentPostingFilePhase: ").append(this.currentPostingFilePhase).append(", ");
        sb.append("currentPostingFilePhaseNeedRetry: ").append(this.currentPostingFilePhaseNeedRetry).append(", ");
        sb.append("currentCasaCasaEscrowFilename: ").append(this.currentCasaCasaEscrowFilename).append(", ");
        // Labelled as the status, but the appended value is the String status value, not the
        // Character field; the same applies to the other two legs below.
        sb.append("currentCasaCasaEscrowStatus: ").append(this.currentCasaCasaEscrowStatusValue).append(", ");
        sb.append("currentCasaCasaEscrowReason: ").append(this.currentCasaCasaEscrowReason).append(", ");
        sb.append("currentCasaCasaPoolProductFilename: ").append(this.currentCasaCasaPoolProductFilename).append(", ");
        sb.append("currentCasaCasaPoolProductStatus: ").append(this.currentCasaCasaPoolProductStatusValue).append(", ");
        sb.append("currentCasaCasaPoolProductReason: ").append(this.currentCasaCasaPoolProductReason).append(", ");
        sb.append("currentCasaGlFeeFilename: ").append(this.currentCasaGlFeeFilename).append(", ");
        sb.append("currentCasaGlFeeStatus: ").append(this.currentCasaGlFeeStatusValue).append(", ");
        // The last entry has no trailing separator, so any field added after it must also move the
        // ", ".
        sb.append("currentCasaGlFeeReason: ").append(this.currentCasaGlFeeReason);
        sb.append("}");

        return sb.toString();
    }

    /**
     * The unchecked cast below holds because it is only reached when clazz is exactly
     * SubscriptionData.class, which fixes T to that type.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T convertTo(Class<T> clazz) {        
        // Identity comparison on the Class object: a subclass of SubscriptionData or any other
        // class takes the else branch and throws.
        if (clazz == SubscriptionData.class){
            SubscriptionData data = SubscriptionData.spawn();
        
            data.setBranchGlAccountNum(this.getBranchGlAccountNum());
            data.setCurrencyNumericCode(this.getCurrencyNumericCode());
            data.setCurrentPostingFilePhase(this.getCurrentPostingFilePhase());
            data.setCurrentPostingFilePhaseNeedRetry(this.getCurrentPostingFilePhaseNeedRetry());
            data.setCasaCasaEscrowFilename(this.getCurrentCasaCasaEscrowFilename());
            
            // the status character is taken from the first character of its string value, when present
            currentCasaCasaEscrowStatusValue = this.getCurrentCasaCasaEscrowStatusValue();
            if (currentCasaCasaEscrowStatusValue != null) {
                this.setCurrentCasaCasaEscrowStatus(currentCasaCasaEscrowStatusValue.charAt(0));
            }
            // Reads the status after the derivation above, so the derived character, not the stale
            // one, reaches SubscriptionData.
            data.setCasaCasaEscrowStatus(this.getCurrentCasaCasaEscrowStatus());
            data.setCasaCasaEscrowReason(this.getCurrentCasaCasaEscrowReason());
            
            data.setCasaCasaPoolProductFilename(this.getCurrentCasaCasaPoolProductFilename());
            
            // Same derivation for the pool-product leg: first character of a non-null, non-empty
            // value, otherwise the existing Character is kept.
            currentCasaCasaPoolProductStatusValue = this.getCurrentCasaCasaPoolProductStatusValue();
            if (currentCasaCasaPoolProductStatusValue != null) {
                this.setCurrentCasaCasaPoolProductStatus(currentCasaCasaPoolProductStatusValue.charAt(0));
            }
            data.setCasaCasaPoolProductStatus(this.getCurrentCasaCasaPoolProductStatus());
            data.setCasaCasaPoolProductReason(this.getCurrentCasaCasaPoolProductReason());
            
            data.setCasaGlFeeFilename(this.getCurrentCasaGlFeeFilename());
            
            // Same derivation for the GL-fee leg, done before its status is copied on the next
            // line.
            currentCasaGlFeeStatusValue = this.getCurrentCasaGlFeeStatusValue();
            if (currentCasaGlFeeStatusValue != null) {
                this.setCurrentCasaGlFeeStatus(currentCasaGlFeeStatusValue.charAt(0));
            }
            data.setCasaGlFeeStatus(this.getCurrentCasaGlFeeStatus());
            data.setCasaGlFeeReason(this.getCurrentCasaGlFeeReason());
            // The remaining fields are passed through unchanged via their getters, including the
            // zero defaults of amounts and exchange rate.
            data.setCustomerAccountNum(this.getCustomerAccountNum());
            data.setCostCenter(this.getCostCenter());
            data.setDescription(this.getDescription());
            data.setEscrowAccountNum(this.getEscrowAccountNum());
            data.setExchangeRate(this.getExchangeRate());
            data.setFeeAmount(this.getFeeAmount());
            data.setNetAmount(this.getNetAmount());
            data.setProductSubsAccountNum(this.getProductSubsAccountNum());
            data.setReference(this.getReference());
            data.setSettlementDate(this.getSettlementDate());
            data.setTaxAmount(this.getTaxAmount());
            data.setTrxCurrency(this.getTrxCurrency());
            data.setTrxId(this.getTrxId());
            data.setTrxNo(this.getTrxNo());
            data.setTrxSettlementId(this.getTrxSettlementId());

            // Returns the populated SubscriptionData; this object keeps the derived Character
            // statuses as a side effect.
            return ((T) data);
        }
        else {
            // Any other target type is refused with its type name in the message; a null clazz
            // fails the identity check and then throws NullPointerException when getTypeName is
            // called.
            throw new IllegalArgumentException("Unsupported target type: " + clazz.getTypeName());
        }
    }
    /**
     * The currency code reported to IHasCurrencyCodeProperty is trxCurrency, not
     * currencyNumericCode.
     */
    @Override
    public String getCurrencyCode() {
        return this.getTrxCurrency();
    }
    
}
