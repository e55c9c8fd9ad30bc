/*
 * Holds one price record: bid and offer NAV values and a dividend rate for a price date, tied to a
 * product and a price group by UUID. It also carries audit fields for creation, update, approval
 * and version, plus a fee change amount. All state is set through setters after the implicit
 * no-argument constructor, and only the three audit user-name setters alter their input. Its
 * Traversable id is the fundPriceId.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class FundPrice implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;
    private UUID fundPriceId;
    private Date priceDate;
    private BigDecimal bidNav;
    private BigDecimal offerNav;
    private BigDecimal dividendRate;
    private String createdBy;
    private Date createdDate;
    private String lastUpdatedBy;
    private Date lastUpdatedDate;
    private String lastApprovedBy;
    private Date lastApprovedDate;
    private Date lastVersionDate;
    private UUID productId;
    /**
     * Holds the same kind of UUID that FundPriceGroup uses as its id; nothing here checks that it
     * matches the group whose list contains this price.
     */
    private UUID priceGroupId;
    private BigDecimal feeChange;
    
    public UUID getFundPriceId() {
        return fundPriceId;
    }

	public void setFundPriceId(UUID fundPriceId) {
		this.fundPriceId = fundPriceId;
	}
	
	public Date getPriceDate() {
		return priceDate;
	}

	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}

	public BigDecimal getBidNav() {
		return bidNav;
	}

	public void setBidNav(BigDecimal bidNav) {
		this.bidNav = bidNav;
	}

	public BigDecimal getOfferNav() {
		return offerNav;
	}

	public void setOfferNav(BigDecimal offerNav) {
		this.offerNav = offerNav;
	}

	public BigDecimal getDividendRate() {
		return dividendRate;
	}

	public void setDividendRate(BigDecimal dividendRate) {
		this.dividendRate = dividendRate;
	}
	
	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		// Trims surrounding whitespace and keeps null as null, so " user1 " is stored as "user1";
		// the lastUpdatedBy and lastApprovedBy setters follow the same rule.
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
		this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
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

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}
	
	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public UUID getPriceGroupId() {
		return priceGroupId;
	}

	public void setPriceGroupId(UUID priceGroupId) {
		this.priceGroupId = priceGroupId;
	}

	/**
	 * Goes through getFundPriceId instead of reading the field, so a subclass that overrides that
	 * getter also changes the Traversable id.
	 */
	@Override
	public Object getId() {
		return getFundPriceId();
	}

	/**
	 * Covers every field except feeChange, which is declared last and whose accessors come after
	 * this method.
	 */
	@Override
	public String toString() {
		return "FundPrice [fundPriceId=" + fundPriceId + ", priceDate=" + priceDate + ", bidNav=" + bidNav
				+ ", offerNav=" + offerNav + ", dividendRate=" + dividendRate + ", createdBy=" + createdBy
				+ ", createdDate=" + createdDate + ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate="
				+ lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate
				+ ", lastVersionDate=" + lastVersionDate + ", productId=" + productId + ", priceGroupId=" + priceGroupId
				+ "]";
	}

	public BigDecimal getFeeChange() { return feeChange; }

	public void setFeeChange(BigDecimal feeChange) { this.feeChange = feeChange; }
}
