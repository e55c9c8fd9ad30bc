/*
 * Describes one product closure record: its id, total outstanding, and closure date. It also holds
 * the product, investment account, customer and settlement account ids, a currency, a liquidation
 * marker, and creation and approval audit fields. It is a plain bean with no logic and does not
 * implement Serializable.
 */
package draritor.avantrade.ut.model.domain;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class ProductClosure {

	private UUID productClosureId;

	/**
	 * Stored as given; the class does not compute it from any transactions.
	 */
	private BigDecimal totalOutstanding;

	private Date productClosureDate;

	/**
	 * Creation audit fields are stored exactly as passed. Unlike ProductQuota, these setters do
	 * not trim names.
	 */
	private String createdBy;

	private Date createdDate;

	/**
	 * The approval audit pair is set independently of the creation pair, and nothing keeps their
	 * dates in order.
	 */
	private String lastApprovedBy;

	private Date lastApprovedDate;
	
	private UUID productId;
	
	private UUID invAccountId;
	
	private UUID customerId;
	
	private UUID stlAccountId;
	
	/**
	 * Plain currency text that no code here validates.
	 */
	private String currency;

	/**
	 * Boxed Short rather than boolean, so it may be null and holds whatever number the caller
	 * stores. The code here gives no meaning to particular values.
	 */
	private Short isLiquidation;

	public UUID getProductClosureId() {
		return productClosureId;
	}

	public void setProductClosureId(UUID productClosureId) {
		this.productClosureId = productClosureId;
	}

	public BigDecimal getTotalOutstanding() {
		return totalOutstanding;
	}

	public void setTotalOutstanding(BigDecimal totalOutstanding) {
		this.totalOutstanding = totalOutstanding;
	}

	public Date getProductClosureDate() {
		return productClosureDate;
	}

	public void setProductClosureDate(Date productClosureDate) {
		this.productClosureDate = productClosureDate;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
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

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public UUID getInvAccountId() {
		return invAccountId;
	}

	public void setInvAccountId(UUID invAccountId) {
		this.invAccountId = invAccountId;
	}

	public UUID getCustomerId() {
		return customerId;
	}

	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public UUID getStlAccountId() {
		return stlAccountId;
	}

	public void setStlAccountId(UUID stlAccountId) {
		this.stlAccountId = stlAccountId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Short getIsLiquidation() {
		return isLiquidation;
	}

	public void setIsLiquidation(Short isLiquidation) {
		this.isLiquidation = isLiquidation;
	}

	@Override
	public String toString() {
		// Prints every field, including the audit names and dates.
		return "ProductClosure [productClosureId=" + productClosureId
				+ ", totalOutstanding=" + totalOutstanding
				+ ", productClosureDate=" + productClosureDate
				+ ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate="
				+ lastApprovedDate + ", productId=" + productId
				+ ", invAccountId=" + invAccountId + ", customerId="
				+ customerId + ", stlAccountId=" + stlAccountId + ", currency="
				+ currency + ", isLiquidation=" + isLiquidation + "]";
	}
	
}
