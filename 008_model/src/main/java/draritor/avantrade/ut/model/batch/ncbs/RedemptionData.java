package draritor.avantrade.ut.model.batch.ncbs;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Redemption posting row. It defines no toString, so logging an instance prints only the class
 * name and hash, never field values. It has getCurrentPostingFilePhase but does not implement
 * IHasPostingFilePhaseProperty, so code that takes that type will not accept it.
 */
public class RedemptionData implements IHasCurrencyCodeProperty, IHasTrxIdAndTrxSettlementIdProperties {
    private String profileName;
    private Date businessDate;
    private String interfaceType;
    private String glNumber;
    private String costCenter;
    private String applicationCode;
    private String applicationCodeDetail;
    private String accountNoFrom;
    /**
     * Kept apart from currencyCode below, and nothing here keeps the two in step. A caller setting
     * one has to set the other itself.
     */
    private String currencyNumericCode;
    private BigDecimal amount;
    private String trxTypeGroup;
    private String productName;
    private String accountNoTo;
    private String reference;
    private String remarkHeader;
    private String remarkDetail;
    private String remarkForDescription;

    private UUID trxId;
    private UUID trxSettlementId;
    private String currencyCode;
    private String currentPostingFilePhase;
    /**
     * Boxed Integer that starts null; unboxing it before it is set throws NullPointerException,
     * and null is not the same as zero.
     */
    private Integer currentPostingFilePhaseNeedRetry;
    private String trxFlowStatus;
    private String processStatus;

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public Date getBusinessDate() {
        return businessDate;
    }

    public void setBusinessDate(Date businessDate) {
        this.businessDate = businessDate;
    }

    public String getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
    }

    public String getGlNumber() {
        return glNumber;
    }

    public void setGlNumber(String glNumber) {
        this.glNumber = glNumber;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public String getApplicationCode() {
        return applicationCode;
    }

    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    public String getApplicationCodeDetail() {
        return applicationCodeDetail;
    }

    public void setApplicationCodeDetail(String applicationCodeDetail) {
        this.applicationCodeDetail = applicationCodeDetail;
    }

    public String getAccountNoFrom() {
        return accountNoFrom;
    }

    public void setAccountNoFrom(String accountNoFrom) {
        this.accountNoFrom = accountNoFrom;
    }

    public String getCurrencyNumericCode() {
        return currencyNumericCode;
    }

    public void setCurrencyNumericCode(String currencyNumericCode) {
        this.currencyNumericCode = currencyNumericCode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getTrxTypeGroup() {
        return trxTypeGroup;
    }

    public void setTrxTypeGroup(String trxTypeGroup) {
        this.trxTypeGroup = trxTypeGroup;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAccountNoTo() {
        return accountNoTo;
    }

    public void setAccountNoTo(String accountNoTo) {
        this.accountNoTo = accountNoTo;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getRemarkHeader() {
        return remarkHeader;
    }

    public void setRemarkHeader(String remarkHeader) {
        this.remarkHeader = remarkHeader;
    }

    public String getRemarkDetail() {
        return remarkDetail;
    }

    public void setRemarkDetail(String remarkDetail) {
        this.remarkDetail = remarkDetail;
    }

    public String getRemarkForDescription() {
        return remarkForDescription;
    }

    public void setRemarkForDescription(String remarkForDescription) {
        this.remarkForDescription = remarkForDescription;
    }

    @Override
    public UUID getTrxId() {
        return trxId;
    }

    public void setTrxId(UUID trxId) {
        this.trxId = trxId;
    }

    @Override
    public UUID getTrxSettlementId() {
        return trxSettlementId;
    }

    public void setTrxSettlementId(UUID trxSettlementId) {
        this.trxSettlementId = trxSettlementId;
    }

    /**
     * Currency-keyed code sees this field, not currencyNumericCode.
     */
    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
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

    public String getTrxFlowStatus() {
        return trxFlowStatus;
    }

    public void setTrxFlowStatus(String trxFlowStatus) {
        this.trxFlowStatus = trxFlowStatus;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    /**
     * Returns an empty instance whose fields, amount included, are all null until set.
     * SubscriptionData differs: its amounts start at zero.
     */
    public static RedemptionData spawn() {
        return new RedemptionData();
    }
}
