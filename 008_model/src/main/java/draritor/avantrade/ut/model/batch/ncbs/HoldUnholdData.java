package draritor.avantrade.ut.model.batch.ncbs;

import draritor.avantrade.ut.model.batch.ncbs.utility.NcbsFileUtility;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Hold request row. Implementing both interfaces lets currency-keyed and trx-keyed code handle it
 * alongside RedemptionData and SubscriptionData. Every field starts null, and nothing here checks
 * the values it is given.
 */
public class HoldUnholdData implements IHasCurrencyCodeProperty, IHasTrxIdAndTrxSettlementIdProperties {
    private UUID trxId;
    private UUID trxSettlementId;
    private Date transactionDate;
    private String currencyCode;
    private String casaAccountNumber;
    private String branchCode;
    private BigDecimal holdAmount;
    private String holdDescription;
    private Short earmarkType;
    private Integer reasonForEarmark;
    private Date expiryDate;
    private String holdReference;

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

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCasaAccountNumber() {
        return casaAccountNumber;
    }

    public void setCasaAccountNumber(String casaAccountNumber) {
        this.casaAccountNumber = casaAccountNumber;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public BigDecimal getHoldAmount() {
        return holdAmount;
    }

    public void setHoldAmount(BigDecimal holdAmount) {
        this.holdAmount = holdAmount;
    }

    public String getHoldDescription() {
        return holdDescription;
    }

    public void setHoldDescription(String holdDescription) {
        this.holdDescription = holdDescription;
    }

    public Short getEarmarkType() {
        return earmarkType;
    }

    public void setEarmarkType(Short earmarkType) {
        this.earmarkType = earmarkType;
    }

    public Integer getReasonForEarmark() {
        return reasonForEarmark;
    }

    public void setReasonForEarmark(Integer reasonForEarmark) {
        this.reasonForEarmark = reasonForEarmark;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getHoldReference() {
        return holdReference;
    }

    public void setHoldReference(String holdReference) {
        this.holdReference = holdReference;
    }

    /**
     * toString leaves out trxId, trxSettlementId and currencyCode, so its log lines cannot be tied
     * to a transaction or currency. A field added above also has to be added here if it should
     * show. Both dates go through the "yyyy-MM-dd" pattern, so any time of day is not printed.
     */
    @Override
    public String toString() {
        String transactionDateString = NcbsFileUtility.formatDate("yyyy-MM-dd", getTransactionDate());
        String expiryDateString = NcbsFileUtility.formatDate("yyyy-MM-dd", getExpiryDate());

        // holdAmount uses the same "0.##" pattern as the amounts in SubscriptionData.toString.
        // Changing it here alone makes the two logs disagree.
        String holdAmountString = NcbsFileUtility.formatDecimal("0.##", getHoldAmount());

        StringBuilder sb = NcbsFileUtility.spawnStringBuilder("HoldUnholdData{");
        sb
            .append("transactionDate: ").append(transactionDateString).append(", ")
            .append("casaAccountNumber: ").append(casaAccountNumber).append(", ")
            .append("branchCode: ").append(branchCode).append(", ")
            .append("holdAmount: ").append(holdAmountString).append(", ")
            .append("holdDescription: ").append(holdDescription).append(", ")
            .append("earmarkType: ").append(earmarkType).append(", ")
            .append("reasonForEarmark: ").append(reasonForEarmark).append(", ")
            .append("expiryDate: ").append(expiryDateString).append(", ")
            .append("holdReference: ").append(holdReference)
            .append("}");

        return sb.toString();
    }

    /**
     * Returns an empty instance whose fields, the amount included, are all null until set.
     */
    public static HoldUnholdData spawn() {
        return new HoldUnholdData();
    }
}
