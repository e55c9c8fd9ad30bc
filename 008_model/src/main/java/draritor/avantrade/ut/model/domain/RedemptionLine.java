/*
 * Holds one line of a redemption as a mutable, serializable bean. Each line links a redemption
 * transaction to a subscription transaction and a product, with the fee structure, ordered units
 * and amount, fee rate and fee amount. It also records who created and approved it and when.
 * Values go in through setters and come out through getters unchanged, except that the two
 * user-name setters trim their input. toString prints every field for logging.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class RedemptionLine implements Serializable {

	/**
	 * Fixed UID, so adding a field keeps older serialized lines readable, with the new field read
	 * as null.
	 */
	private static final long serialVersionUID = 1L;
	private UUID redemptionLineId;
	private UUID redemptionTrxId;
	private UUID subscriptionTrxId;
	private UUID productId;
	private UUID feeStructureId;
	/**
	 * BigDecimal keeps exact decimals; equals also compares scale, so 5.0 and 5.00 differ under
	 * equals but match under compareTo.
	 */
	private BigDecimal orderUnit;
	private BigDecimal orderAmount;
	private BigDecimal feeRate;
	private BigDecimal feeAmount;
	private String createdBy;
	private Date createdDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;

	/**
	 * Leaves all fields null until setters run.
	 */
	public RedemptionLine() {
		super();
	}

	public UUID getRedemptionLineId() {
		return redemptionLineId;
	}

	public void setRedemptionLineId(UUID redemptionLineId) {
		this.redemptionLineId = redemptionLineId;
	}

	public UUID getRedemptionTrxId() {
		return redemptionTrxId;
	}

	public void setRedemptionTrxId(UUID redemptionTrxId) {
		this.redemptionTrxId = redemptionTrxId;
	}

	public UUID getSubscriptionTrxId() {
		return subscriptionTrxId;
	}

	public void setSubscriptionTrxId(UUID subscriptionTrxId) {
		this.subscriptionTrxId = subscriptionTrxId;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public UUID getFeeStructureId() {
		return feeStructureId;
	}

	public void setFeeStructureId(UUID feeStructureId) {
		this.feeStructureId = feeStructureId;
	}

	public BigDecimal getOrderUnit() {
		return orderUnit;
	}

	public void setOrderUnit(BigDecimal orderUnit) {
		this.orderUnit = orderUnit;
	}

	public BigDecimal getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(BigDecimal orderAmount) {
		this.orderAmount = orderAmount;
	}

	public BigDecimal getFeeRate() {
		return feeRate;
	}

	public void setFeeRate(BigDecimal feeRate) {
		this.feeRate = feeRate;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		// Trims the user name, so " u1 " becomes "u1"; null is kept as null instead of throwing.
		this.createdBy = createdBy == null ? null : createdBy.trim();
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
		// Same null-safe trim as createdBy.
		this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy.trim();
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}
	
	@Override
	public String toString() {
		// Prints all thirteen instance fields in declaration order; null fields appear as "null".
		return "RedemptionLine [redemptionLineId=" + redemptionLineId + ", redemptionTrxId=" + redemptionTrxId
				+ ", subscriptionTrxId=" + subscriptionTrxId + ", productId=" + productId + ", feeStructureId="
				+ feeStructureId + ", orderUnit=" + orderUnit + ", orderAmount=" + orderAmount + ", feeRate=" + feeRate
				+ ", feeAmount=" + feeAmount + ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate + "]";
	}
}
