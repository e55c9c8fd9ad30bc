package draritor.avantrade.ut.model.batch.ncbs;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Reply row for a hold. It carries holdNumber, errorCode and errorReason, which the request row
 * lacks. It has no trxId, trxSettlementId or currency field and implements none of the shared
 * interfaces, so code matching it to a request has only the remaining fields to go on.
 */
public class HoldUnholdResponseData {
    private Date transactionDate;
    private String casaAccountNumber;
    private String branchCode;
    private String holdNumber;
    private BigDecimal holdAmount;
    private String holdDescription;
    private Short earmarkType;
    private Integer reasonForEarmark;
    private Date expiryDate;
    private String holdReference;
    private String errorCode;
    private String errorReason;

    public Date getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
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

    public String getHoldNumber() {
        return holdNumber;
    }

    public void setHoldNumber(String holdNumber) {
        this.holdNumber = holdNumber;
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

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    /**
     * Unlike HoldUnholdData.toString, this joins raw values. Dates print through Date.toString
     * with time and zone. holdAmount prints through BigDecimal.toString, which can switch to
     * exponent form: new BigDecimal("1E+3") prints "1E+3". Null fields print as "null".
     */
    @Override
    public String toString() {
        return "HoldUnholdResponseData {" +
            "transactionDate=" + transactionDate +
            ", casaAccountNumber=" + casaAccountNumber +
            ", branchCode=" + branchCode +
            ", holdNumber=" + holdNumber +
            ", holdAmount=" + holdAmount +
            ", holdDescription=" + holdDescription +
            ", earmarkType=" + earmarkType +
            ", reasonForEarmark=" + reasonForEarmark +
            ", expiryDate=" + expiryDate +
            ", holdReference=" + holdReference +
            ", errorCode=" + errorCode +
            ", errorReason=" + errorReason +
            '}';
    }

    /**
     * Returns an empty instance; every field is null until set.
     */
    public static HoldUnholdResponseData spawn() {
        return new HoldUnholdResponseData();
    }
}
