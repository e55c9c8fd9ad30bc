/*
 * Serializable disbursement record, tied to a product by productId and identified to the audit
 * framework through getId, which returns disbursementId. It holds the dates, Short type and status
 * codes, the rate and amount, and who created, updated and approved the record and when. Setters
 * store values unchanged, except the three user-name setters, which trim surrounding whitespace.
 * No amount is derived from the rate, and no date ordering is enforced, so callers must keep these
 * consistent themselves.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class Disbursement implements Serializable, Traversable {
	/**
	 * Explicit serial version 1L; changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Returned by getId as the audit identity; null until set.
	 */
	private UUID disbursementId;

    private Date disbursementDate;

    private Date settlementDate;

    /**
     * navType, disbursementType, disbursementEvent and status are raw Short codes; none is
     * range-checked here.
     */
    private Short navType;

    private Short disbursementType;

    private Short disbursementEvent;

    /**
     * Rate and amount are stored independently. disbursementAmount is never computed from
     * disbursementRate in this class.
     */
    private BigDecimal disbursementRate;

    private BigDecimal disbursementAmount;

    private Short status;

    /**
     * The audit user names are trimmed on set; their matching Date fields are stored as given.
     */
    private String createdBy;

    private Date createdDate;

    private String lastUpdatedBy;

    private Date lastUpdatedDate;

    private String lastApprovedBy;

    private Date lastApprovedDate;

    private Date lastVersionDate;

    /**
     * Links the disbursement to a product; no check ensures the product exists.
     */
    private UUID productId;



	public UUID getDisbursementId() {
		return disbursementId;
	}

	public void setDisbursementId(UUID disbursementId) {
		this.disbursementId = disbursementId;
	}

	public Date getDisbursementDate() {
		return disbursementDate;
	}

	public void setDisbursementDate(Date disbursementDate) {
		this.disbursementDate = disbursementDate;
	}

	public Date getSettlementDate() {
		return settlementDate;
	}

	public void setSettlementDate(Date settlementDate) {
		this.settlementDate = settlementDate;
	}

	public Short getNavType() {
		return navType;
	}

	public void setNavType(Short navType) {
		this.navType = navType;
	}

	public Short getDisbursementType() {
		return disbursementType;
	}

	public void setDisbursementType(Short disbursementType) {
		this.disbursementType = disbursementType;
	}

	public Short getDisbursementEvent() {
		return disbursementEvent;
	}

	public void setDisbursementEvent(Short disbursementEvent) {
		this.disbursementEvent = disbursementEvent;
	}

	public BigDecimal getDisbursementRate() {
		return disbursementRate;
	}

	public void setDisbursementRate(BigDecimal disbursementRate) {
		this.disbursementRate = disbursementRate;
	}

	public BigDecimal getDisbursementAmount() {
		return disbursementAmount;
	}

	public void setDisbursementAmount(BigDecimal disbursementAmount) {
		this.disbursementAmount = disbursementAmount;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		// Trims before storing: " ops " becomes "ops", null stays null, and an all-space name
		// becomes "" rather than null.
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
		// Same trim-or-null rule as setCreatedBy.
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
		// Same trim-or-null rule: surrounding whitespace is dropped and null is kept as null.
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
	 * Traversable identity: returns disbursementId, so the audit framework sees null until the id
	 * is set.
	 */
	@Override
	public Object getId() {
		return disbursementId;
	}

	@Override
	public String toString() {
		// Prints all seventeen fields in declaration order; null values render as "null".
		return "Disbursement [disbursementId=" + disbursementId + ", disbursementDate=" + disbursementDate
				+ ", settlementDate=" + settlementDate + ", navType=" + navType + ", disbursementType="
				+ disbursementType + ", disbursementEvent=" + disbursementEvent + ", disbursementRate="
				+ disbursementRate + ", disbursementAmount=" + disbursementAmount + ", status=" + status
				+ ", createdBy=" + createdBy + ", createdDate=" + createdDate + ", lastUpdatedBy=" + lastUpdatedBy
				+ ", lastUpdatedDate=" + lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate="
				+ lastApprovedDate + ", lastVersionDate=" + lastVersionDate + ", productId=" + productId + "]";
	}

    
}
