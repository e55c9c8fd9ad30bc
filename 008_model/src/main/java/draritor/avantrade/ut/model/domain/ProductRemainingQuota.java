/*
 * Reports a product's quota position: total quota in amount and units, approved equivalents in
 * both forms, and what remains. All seven values are plain properties set by callers. No method
 * computes the remaining figures from the others, so keeping them consistent is up to whoever
 * fills the object.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;

public class ProductRemainingQuota implements Serializable, Traversable {

    private static final long serialVersionUID = 1L;

    /**
     * Also returned by getId, so this product id serves as the object's identity.
     */
    private UUID productId;
    private BigDecimal quotaAmount;
    private BigDecimal quotaUnit;
    /**
     * Approved equivalents are kept in both amount and unit form, and neither is converted from
     * the other here.
     */
    private BigDecimal approvedAmountEquivalent;
    private BigDecimal approvedUnitEquivalent;
    /**
     * Stored as given. For example, quotaAmount 100 and approvedAmountEquivalent 30 do not make
     * this 70 unless the caller sets 70.
     */
    private BigDecimal remainingQuotaAmount;
    private BigDecimal remainingQuotaUnit;

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public BigDecimal getQuotaAmount() {
        return quotaAmount;
    }

    public void setQuotaAmount(BigDecimal quotaAmount) {
        this.quotaAmount = quotaAmount;
    }

    public BigDecimal getQuotaUnit() {
        return quotaUnit;
    }

    public void setQuotaUnit(BigDecimal quotaUnit) {
        this.quotaUnit = quotaUnit;
    }

    public BigDecimal getApprovedAmountEquivalent() {
        return approvedAmountEquivalent;
    }

    public void setApprovedAmountEquivalent(BigDecimal approvedAmountEquivalent) {
        this.approvedAmountEquivalent = approvedAmountEquivalent;
    }

    public BigDecimal getApprovedUnitEquivalent() {
        return approvedUnitEquivalent;
    }

    public void setApprovedUnitEquivalent(BigDecimal approvedUnitEquivalent) {
        this.approvedUnitEquivalent = approvedUnitEquivalent;
    }

    public BigDecimal getRemainingQuotaAmount() {
        return remainingQuotaAmount;
    }

    public void setRemainingQuotaAmount(BigDecimal remainingQuotaAmount) {
        this.remainingQuotaAmount = remainingQuotaAmount;
    }

    public BigDecimal getRemainingQuotaUnit() {
        return remainingQuotaUnit;
    }

    public void setRemainingQuotaUnit(BigDecimal remainingQuotaUnit) {
        this.remainingQuotaUnit = remainingQuotaUnit;
    }

    /**
     * Returns productId typed as Object. It is null until setProductId is called.
     */
    public Object getId() {
        return productId;
    }

    @Override
    public String toString() {
        // Prints all seven fields in declaration order.
        return "ProductRemainingQuota" +
            "[productId=" + productId +
            ", quotaAmount=" + quotaAmount +
            ", quotaUnit=" + quotaUnit +
            ", approvedAmountEquivalent=" + approvedAmountEquivalent +
            ", approvedUnitEquivalent=" + approvedUnitEquivalent +
            ", remainingQuotaAmount=" + remainingQuotaAmount +
            ", remainingQuotaUnit=" + remainingQuotaUnit +
            "]";
    }
}
