/*
 * Holds one product quota definition with its running usage. It covers limits for subscription
 * amount, redemption units and redemption amount, the current totals used against each, a quota
 * level, a branch id and audit fields. It implements Serializable and the audit package's
 * Traversable, and exposes productQuotaId through getId. The only logic is trimming of the audit
 * user names in their setters. No method compares current totals with limits.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class ProductQuota implements Serializable, Traversable {

    private static final long serialVersionUID = 1L;

    private UUID productQuotaId;
    /**
     * Boxed Short that may be null. The code assigns no meaning to particular levels.
     */
    private Short quotaLevel;
    /**
     * Set independently of quotaLevel, and nothing here checks whether a branch is given.
     */
    private UUID branchId;
    private BigDecimal subsQuotaAmount;
    private BigDecimal redmQuotaUnit;
    private BigDecimal redmQuotaAmount;
    /**
     * The running totals are stored as given. The class never adds to them or compares them with
     * the matching limit fields, so callers own that check.
     */
    private BigDecimal currSubsAmount;
    private BigDecimal currRedmUnit;
    private BigDecimal currRedmAmount;
    private String createdBy;
    private Date createdDate;
    private String lastUpdatedBy;
    private Date lastUpdatedDate;

    public UUID getProductQuotaId() {
        return productQuotaId;
    }

    public void setProductQuotaId(UUID productQuotaId) {
        this.productQuotaId = productQuotaId;
    }

    public Short getQuotaLevel() {
        return quotaLevel;
    }

    public void setQuotaLevel(Short quotaLevel) {
        this.quotaLevel = quotaLevel;
    }

    public UUID getBranchId() {
        return branchId;
    }

    public void setBranchId(UUID branchId) {
        this.branchId = branchId;
    }

    public BigDecimal getSubsQuotaAmount() {
        return subsQuotaAmount;
    }

    public void setSubsQuotaAmount(BigDecimal subsQuotaAmount) {
        this.subsQuotaAmount = subsQuotaAmount;
    }

    public BigDecimal getRedmQuotaUnit() {
        return redmQuotaUnit;
    }

    public void setRedmQuotaUnit(BigDecimal redmQuotaUnit) {
        this.redmQuotaUnit = redmQuotaUnit;
    }

    public BigDecimal getRedmQuotaAmount() {
        return redmQuotaAmount;
    }

    public void setRedmQuotaAmount(BigDecimal redmQuotaAmount) {
        this.redmQuotaAmount = redmQuotaAmount;
    }

    public BigDecimal getCurrSubsAmount() {
        return currSubsAmount;
    }

    public void setCurrSubsAmount(BigDecimal currSubsAmount) {
        this.currSubsAmount = currSubsAmount;
    }

    public BigDecimal getCurrRedmUnit() {
        return currRedmUnit;
    }

    public void setCurrRedmUnit(BigDecimal currRedmUnit) {
        this.currRedmUnit = currRedmUnit;
    }

    public BigDecimal getCurrRedmAmount() {
        return currRedmAmount;
    }

    public void setCurrRedmAmount(BigDecimal currRedmAmount) {
        this.currRedmAmount = currRedmAmount;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        // Trims surrounding whitespace, so " ops01 " is stored as "ops01". Null stays null instead
        // of throwing.
        this.createdBy = createdBy == null ? null : createdBy.trim();
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        // Trims the same way as createdBy, so whitespace-only input becomes an empty string, not
        // null.
        this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    /**
     * Returns the quota id typed as Object. It is null until setProductQuotaId is called.
     */
    public Object getId() {
        return productQuotaId;
    }

    @Override
    public String toString() {
        // The audit names are quoted so that an empty trimmed value still shows in the output.
        return "ProductQuota{" +
            "productQuotaId=" + productQuotaId +
            ", quotaLevel=" + quotaLevel +
            ", branchId=" + branchId +
            ", subsQuotaAmount=" + subsQuotaAmount +
            ", redmQuotaUnit=" + redmQuotaUnit +
            ", redmQuotaAmount=" + redmQuotaAmount +
            ", currSubsAmount=" + currSubsAmount +
            ", currRedmUnit=" + currRedmUnit +
            ", currRedmAmount=" + currRedmAmount +
            ", createdBy='" + createdBy + '\'' +
            ", createdDate=" + createdDate +
            ", lastUpdatedBy='" + lastUpdatedBy + '\'' +
            ", lastUpdatedDate=" + lastUpdatedDate +
            '}';
    }
}
