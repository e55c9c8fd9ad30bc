/*
 * Represents one unit adjustment against a balance as a mutable, serializable bean. It carries the
 * balance and adjustment dates, product descriptors, the adjustment type and unit count, NAV
 * prices, decimal settings, and creator and approver details. It also implements Traversable,
 * exposing adjustmentId through getId as its identity. Every setter stores its argument unchanged,
 * and nothing here validates or derives one field from another.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Traversable requires getId. This class answers it with adjustmentId alone, so two instances with
 * the same adjustmentId share an identity through that interface, whatever their other fields
 * hold.
 */
public class Adjustment implements Serializable, Traversable {
	/**
	 * A fixed serialVersionUID keeps older serialized adjustments readable after fields change;
	 * fields added later come back as null.
	 */
	private static final long serialVersionUID = 1L;

	private UUID adjustmentId;

    private UUID balanceId;

    private UUID invAccountId;

    private UUID productId;

    private Date balanceDate;

    private Date adjustmentDate;

    /**
     * currentUnit is stored next to adjustmentUnit, but no method here combines them; any new
     * balance after the adjustment must be computed outside this class.
     */
    private BigDecimal currentUnit;

    private String productCategory;

    private String productName;

    private String currency;

    /**
     * adjustmentType is a boxed Short and may be null. Unboxing it to a primitive short while it
     * is null throws NullPointerException.
     */
    private Short adjustmentType;

    private BigDecimal adjustmentUnit;

    private String remark;

    private String createdBy;

    private Date createdDate;

    private String lastApprovedBy;

    private Date lastApprovedDate;

    /**
     * bidNAV and offerNAV are held separately with no link between them; either may be null while
     * the other is set.
     */
    private BigDecimal bidNAV;

    private BigDecimal offerNAV;
    
    /**
     * amountDecimal and pricingDecimal are stored as BigDecimal and never applied to any value in
     * this class, so no rounding happens here.
     */
    private BigDecimal amountDecimal;
    
    private BigDecimal pricingDecimal;

    private String productCode;
    
    
    public UUID getAdjustmentId() {
        return adjustmentId;
    }

    public void setAdjustmentId(UUID adjustmentId) {
        this.adjustmentId = adjustmentId;
    }

    public UUID getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(UUID balanceId) {
        this.balanceId = balanceId;
    }

    public UUID getInvAccountId() {
        return invAccountId;
    }

    public void setInvAccountId(UUID invAccountId) {
        this.invAccountId = invAccountId;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public Date getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(Date balanceDate) {
        this.balanceDate = balanceDate;
    }

    public Date getAdjustmentDate() {
        return adjustmentDate;
    }

    public void setAdjustmentDate(Date adjustmentDate) {
        this.adjustmentDate = adjustmentDate;
    }

    public BigDecimal getCurrentUnit() {
        return currentUnit;
    }

    public void setCurrentUnit(BigDecimal currentUnit) {
        this.currentUnit = currentUnit;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Short getAdjustmentType() {
        return adjustmentType;
    }

    public void setAdjustmentType(Short adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public BigDecimal getAdjustmentUnit() {
        return adjustmentUnit;
    }

    public void setAdjustmentUnit(BigDecimal adjustmentUnit) {
        this.adjustmentUnit = adjustmentUnit;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        // Unlike AccountBalance.setCreatedBy, this setter does not trim, so "  ops  " is kept with
        // its spaces.
        this.createdBy = createdBy;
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
        this.lastApprovedBy = lastApprovedBy;
    }

    public Date getLastApprovedDate() {
        return lastApprovedDate;
    }

    public void setLastApprovedDate(Date lastApprovedDate) {
        this.lastApprovedDate = lastApprovedDate;
    }

    public BigDecimal getBidNAV() {
        return bidNAV;
    }

    public void setBidNAV(BigDecimal bidNAV) {
        this.bidNAV = bidNAV;
    }

    public BigDecimal getOfferNAV() {
        return offerNAV;
    }

    public void setOfferNAV(BigDecimal offerNAV) {
        this.offerNAV = offerNAV;
    }

    public BigDecimal getAmountDecimal() {
		return amountDecimal;
	}

	public void setAmountDecimal(BigDecimal amountDecimal) {
		this.amountDecimal = amountDecimal;
	}

	public BigDecimal getPricingDecimal() {
		return pricingDecimal;
	}

	public void setPricingDecimal(BigDecimal pricingDecimal) {
		this.pricingDecimal = pricingDecimal;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	@Override
	public Object getId() {
		// Returns null until setAdjustmentId has been called, so an adjustment built without an ID
		// reports no identity through Traversable.
		return this.adjustmentId;
	}

	@Override
	public String toString() {
		// Includes every field, including productCode, with unset values printed as "null".
		return "Adjustment [adjustmentId=" + adjustmentId + ", balanceId="
				+ balanceId + ", invAccountId=" + invAccountId + ", productId="
				+ productId + ", balanceDate=" + balanceDate
				+ ", adjustmentDate=" + adjustmentDate + ", currentUnit="
				+ currentUnit + ", productCategory=" + productCategory
				+ ", productName=" + productName + ", currency=" + currency
				+ ", adjustmentType=" + adjustmentType + ", adjustmentUnit="
				+ adjustmentUnit + ", remark=" + remark + ", createdBy="
				+ createdBy + ", createdDate=" + createdDate
				+ ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate="
				+ lastApprovedDate + ", bidNAV=" + bidNAV + ", offerNAV="
				+ offerNAV + ", amountDecimal=" + amountDecimal
				+ ", pricingDecimal=" + pricingDecimal + ", productCode="
				+ productCode + "]";
	}

}
