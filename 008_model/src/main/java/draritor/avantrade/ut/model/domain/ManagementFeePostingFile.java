/*
 * Describes one fee posting line for a product over a date range: the product id and name, the
 * start and end of the range as text, feeAmountLcy, an exchange rate, feeAmountIdr, tax, posting
 * status, fee type, the investment manager id and avmTrxId. It is a Serializable bean with
 * accessors and a field-by-field toString, and ManagementFeePostingFileGroup collects lists of
 * these rows.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;

public class ManagementFeePostingFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private UUID productId;
    private String productName;
    /**
     * The range bounds are plain Strings, and this class checks neither their format nor that the
     * begin comes before the end.
     */
    private String beginDateRange;
    private String endDateRange;
    /**
     * feeAmountLcy, exchangeRate and feeAmountIdr are set independently, and nothing here derives
     * one from the others, so a caller that changes one must keep the rest consistent itself.
     */
    private BigDecimal feeAmountLcy;
    private BigDecimal exchangeRate;
    private BigDecimal taxAmount;
    /**
     * postingStatus is a boxed Short, unlike the primitive status in ManagementFeeDtlBranch, so it
     * may be null, and unboxing a null into a short throws NullPointerException. The same holds
     * for feeType.
     */
    private Short postingStatus;
    private BigDecimal feeAmountIdr;

    private Short feeType;

    private UUID invManagerId;
    private UUID avmTrxId;

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getBeginDateRange() {
        return beginDateRange;
    }

    public void setBeginDateRange(String beginDateRange) {
        this.beginDateRange = beginDateRange;
    }

    public String getEndDateRange() {
        return endDateRange;
    }

    public void setEndDateRange(String endDateRange) {
        this.endDateRange = endDateRange;
    }

    public BigDecimal getFeeAmountLcy() {
        return feeAmountLcy;
    }

    public void setFeeAmountLcy(BigDecimal feeAmountLcy) {
        this.feeAmountLcy = feeAmountLcy;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Short getPostingStatus() {
        return postingStatus;
    }

    public void setPostingStatus(Short postingStatus) {
        this.postingStatus = postingStatus;
    }

    public BigDecimal getFeeAmountIdr() {
        return feeAmountIdr;
    }

    public void setFeeAmountIdr(BigDecimal feeAmountIdr) {
        this.feeAmountIdr = feeAmountIdr;
    }

    public Short getFeeType() {
        return feeType;
    }

    public void setFeeType(Short feeType) {
        this.feeType = feeType;
    }

    public UUID getInvManagerId() {
        return invManagerId;
    }

    public void setInvManagerId(UUID invManagerId) {
        this.invManagerId = invManagerId;
    }

    public UUID getAvmTrxId() {
        return avmTrxId;
    }

    public void setAvmTrxId(UUID avmTrxId) {
        this.avmTrxId = avmTrxId;
    }

    @Override
    public String toString() {
        // Only productName and the two date strings are quoted. Ids, amounts, status and fee type
        // print bare, and a null shows as null.
        return "ManagementFeePostingFile{" +
                "productId=" + productId +
                ", productName='" + productName + '\'' +
                ", beginDateRange='" + beginDateRange + '\'' +
                ", endDateRange='" + endDateRange + '\'' +
                ", feeAmountLcy=" + feeAmountLcy +
                ", exchangeRate=" + exchangeRate +
                ", taxAmount=" + taxAmount +
                ", postingStatus=" + postingStatus +
                ", feeAmountIdr=" + feeAmountIdr +
                ", feeType=" + feeType +
                ", invManagerId=" + invManagerId +
                ", avmTrxId=" + avmTrxId +
                '}';
    }
}
