/*
 * Serializable dividend record, linked to a product by productId and identified to the audit
 * framework through getId, which returns dividendId. It stores the NAV, record and reinvestment
 * dates, Short codes for NAV type, dividend type, status and the reinvest flag, and the rate,
 * amount and outstanding units. It also keeps created, updated and approved audit stamps. The only
 * transformation is trimming in the three user-name setters. No amount is computed from the rate
 * or the units, so callers must keep these consistent.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class Dividend implements Serializable, Traversable {
	/**
	 * Explicit serial version 1L; altering it breaks deserialization of stored instances.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Audit identity returned by getId; null until setDividendId is called.
	 */
	private UUID dividendId;

    private Date navDate;

    private Date recordDate;

    private Date reinvestedDate;

    /**
     * navType and dividendType are raw Short codes with no range check here.
     */
    private Short navType;

    private Short dividendType;

    /**
     * dividendRate, dividendAmount and outstandingUnit are stored independently. For example, a
     * rate of 0.05 on 1000 units does not set the amount to 50; the caller supplies each value.
     */
    private BigDecimal dividendRate;

    private BigDecimal dividendAmount;

    private BigDecimal outstandingUnit;

    private Short status;

    /**
     * Short code for whether the dividend is reinvested; its allowed values are not enforced here.
     */
    private Short reinvestDividend;

    /**
     * The audit user names are trimmed on set; the audit dates are stored as given.
     */
    private String createdBy;

    private Date createdDate;

    private String lastUpdatedBy;

    private Date lastUpdatedDate;

    private String lastApprovedBy;

    private Date lastApprovedDate;

    private Date lastVersionDate;

    /**
     * Product link; its existence is not verified here.
     */
    private UUID productId;

    

	public UUID getDividendId() {
		return dividendId;
	}

	public void setDividendId(UUID dividendId) {
		this.dividendId = dividendId;
	}

	public Date getNavDate() {
		return navDate;
	}

	public void setNavDate(Date navDate) {
		this.navDate = navDate;
	}

	public Date getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(Date recordDate) {
		this.recordDate = recordDate;
	}

	public Date getReinvestedDate() {
		return reinvestedDate;
	}

	public void setReinvestedDate(Date reinvestedDate) {
		this.reinvestedDate = reinvestedDate;
	}

	public Short getNavType() {
		return navType;
	}

	public void setNavType(Short navType) {
		this.navType = navType;
	}

	public Short getDividendType() {
		return dividendType;
	}

	public void setDividendType(Short dividendType) {
		this.dividendType = dividendType;
	}

	public BigDecimal getDividendRate() {
		return dividendRate;
	}

	public void setDividendRate(BigDecimal dividendRate) {
		this.dividendRate = dividendRate;
	}

	public BigDecimal getDividendAmount() {
		return dividendAmount;
	}

	public void setDividendAmount(BigDecimal dividendAmount) {
		this.dividendAmount = dividendAmount;
	}

	public BigDecimal getOutstandingUnit() {
		return outstandingUnit;
	}

	public void setOutstandingUnit(BigDecimal outstandingUnit) {
		this.outstandingUnit = outstandingUnit;
	}

	public Short getStatus() {
		return status;
	}

	public Short getReinvestDividend() {
		return reinvestDividend;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public void setReinvestDividend(Short reinvestDividend) {
		this.reinvestDividend = reinvestDividend;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		// Trims before storing: " ops " becomes "ops", null stays null, and a name of only spaces
		// becomes "".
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
		// Same trim-or-null handling as setCreatedBy.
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
		// Surrounding whitespace is removed and null passes through unchanged.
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

	/**
	 * Traversable identity: returns dividendId, which is null until assigned.
	 */
	@Override
	public Object getId() {
		
		return dividendId;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, including productId; null fields render as
		// "null".
		return "Dividend [dividendId=" + dividendId + ", navDate=" + navDate + ", recordDate=" + recordDate
				+ ", reinvestedDate=" + reinvestedDate + ", navType=" + navType + ", dividendType=" + dividendType
				+ ", dividendRate=" + dividendRate + ", dividendAmount=" + dividendAmount + ", outstandingUnit="
				+ outstandingUnit + ", status=" + status + ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate=" + lastUpdatedDate + ", lastApprovedBy="
				+ lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate + ", lastVersionDate=" + lastVersionDate
				+ ", productId=" + productId + "]";
	}

   
}
