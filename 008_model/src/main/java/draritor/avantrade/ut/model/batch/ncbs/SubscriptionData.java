package draritor.avantrade.ut.model.batch.ncbs;

import draritor.avantrade.ut.model.batch.ncbs.utility.NcbsFileUtility;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Subscription posting row, the only class here that implements all three interfaces. It tracks
 * three posting results, each as its own filename, status and reason group.
 */
public class SubscriptionData implements IHasCurrencyCodeProperty, IHasTrxIdAndTrxSettlementIdProperties, IHasPostingFilePhaseProperty {
    private UUID trxId;
    private UUID trxSettlementId;
    private Date settlementDate;
    private String trxNo;
    /**
     * Net, fee and tax amounts and the exchange rate start at BigDecimal.ZERO, so a fresh instance
     * reads and prints 0 rather than null. The setters accept null and overwrite that default, so
     * readers can still get null.
     */
    private BigDecimal netAmount = BigDecimal.ZERO;
    private BigDecimal feeAmount = BigDecimal.ZERO;
    private BigDecimal taxAmount = BigDecimal.ZERO;
    /**
     * Backs getCurrencyCode; there is no separate currencyCode field. Changing this changes what
     * currency-keyed code sees.
     */
    private String trxCurrency;
    private String currencyNumericCode;
    private String customerAccountNum;
    private String escrowAccountNum;
    private String productSubsAccountNum;
    private String branchGlAccountNum;
    private String costCenter;
    private String reference;
    private String description;
    private BigDecimal exchangeRate = BigDecimal.ZERO;

    /**
     * Also returned by getPostingFilePhase. The retry count below is a boxed Integer that starts
     * null, so unboxing it before it is set throws NullPointerException.
     */
    private String currentPostingFilePhase;
    private Integer currentPostingFilePhaseNeedRetry;

    /**
     * One group per posting result: filename, a one-character status and a reason. Each status is
     * a boxed Character that starts null, so comparing it to a char literal with == unboxes it and
     * throws until it is set.
     */
    private String casaCasaEscrowFilename;
    private Character casaCasaEscrowStatus;
    private String casaCasaEscrowReason;

    private String casaCasaPoolProductFilename;
    private Character casaCasaPoolProductStatus;
    private String casaCasaPoolProductReason;

    private String casaGlFeeFilename;
    private Character casaGlFeeStatus;
    private String casaGlFeeReason;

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

    public String getCasaCasaEscrowFilename() {
        return casaCasaEscrowFilename;
    }

    public void setCasaCasaEscrowFilename(String casaCasaEscrowFilename) {
        this.casaCasaEscrowFilename = casaCasaEscrowFilename;
    }

    public Character getCasaCasaEscrowStatus() {
        return casaCasaEscrowStatus;
    }

    public void setCasaCasaEscrowStatus(Character casaCasaEscrowStatus) {
        this.casaCasaEscrowStatus = casaCasaEscrowStatus;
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

    public void setCasaCasaPoolProductStatus(Character casaCasaPoolProductStatus) {
        this.casaCasaPoolProductStatus = casaCasaPoolProductStatus;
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

    public void setCasaGlFeeStatus(Character casaGlFeeStatus) {
        this.casaGlFeeStatus = casaGlFeeStatus;
    }

    public String getCasaGlFeeReason() {
        return casaGlFeeReason;
    }

    public void setCasaGlFeeReason(String casaGlFeeReason) {
        this.casaGlFeeReason = casaGlFeeReason;
    }

    /**
     * toString leaves out taxAmount, so a tax value never appears in logs. It also opens with a
     * bare "{" without the class name, unlike HoldUnholdData. settlementDate is read from the
     * field while the amounts go through getters; both give the same value here.
     */
    @Override
    public String toString() {
        String settlementDateString = NcbsFileUtility.formatDate("yyyy-MM-dd", settlementDate);

        String netAmountString = NcbsFileUtility.formatDecimal("0.##", getNetAmount());
        String feeAmountString = NcbsFileUtility.formatDecimal("0.##", getFeeAmount());
        // The rate uses "0.#####" while the amounts use "0.##", so rates keep more fraction digits
        // in the log than money does.
        String exchangeRateString = NcbsFileUtility.formatDecimal("0.#####", getExchangeRate());

        StringBuilder sb = NcbsFileUtility.spawnStringBuilder("{");
        sb
            .append("trxId: ").append(trxId).append(", ")
            .append("trxSettlementId: ").append(trxSettlementId).append(", ")
            .append("settlementDate: ").append(settlementDateString).append(", ")
            .append("trxNo: ").append(trxNo).append(", ")
            .append("netAmount: ").append(netAmountString).append(", ")
            .append("feeAmount: ").append(feeAmountString).append(", ")
            .append("trxCurrency: ").append(trxCurrency).append(", ")
            .append("currencyNumericCode: ").append(currencyNumericCode).append(", ")
            .append("customerAccountNum: ").append(customerAccountNum).append(", ")
            .append("escrowAccountNum: ").append(escrowAccountNum).append(", ")
            .append("productSubsAccountNum: ").append(productSubsAccountNum).append(", ")
            .append("branchGlAccountNum: ").append(branchGlAccountNum).append(", ")
            .append("costCenter: ").append(costCenter).append(", ")
            .append("reference: ").append(reference).append(", ")
            .append("description: ").append(description).append(", ")
            .append("exchangeRate: ").append(exchangeRateString).append(", ")
            .append("currentPostingFilePhase: ").append(currentPostingFilePhase).append(", ")
            .append("currentPostingFilePhaseNeedRetry: ").append(currentPostingFilePhaseNeedRetry).append(", ")
            .append("casaCasaEscrowFilename: ").append(casaCasaEscrowFilename).append(", ")
            .append("casaCasaEscrowStatus: ").append(casaCasaEscrowStatus).append(", ")
            .append("casaCasaEscrowReason: ").append(casaCasaEscrowReason).append(", ")
            .append("casaCasaPoolProductFilename: ").append(casaCasaPoolProductFilename).append(", ")
            .append("casaCasaPoolProductStatus: ").append(casaCasaPoolProductStatus).append(", ")
            .append("casaCasaPoolProductReason: ").append(casaCasaPoolProductReason).append(", ")
            .append("casaGlFeeFilename: ").append(casaGlFeeFilename).append(", ")
            .append("casaGlFeeStatus: ").append(casaGlFeeStatus).append(", ")
            .append("casaGlFeeReason: ").append(casaGlFeeReason)
            .append("}");

        return sb.toString();
    }

    /**
     * Delegates to trxCurrency rather than a field of its own.
     */
    @Override
    public String getCurrencyCode() {
        return getTrxCurrency();
    }

    /**
     * Delegates to currentPostingFilePhase.
     */
    @Override
    public String getPostingFilePhase() {
        return getCurrentPostingFilePhase();
    }

    /**
     * Returns a fresh instance with the zero defaults above and every other field null.
     */
    public static SubscriptionData spawn() {
        return new SubscriptionData();
    }
}
