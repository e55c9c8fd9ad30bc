/*
 * Holds one balance snapshot for the account and product named by invAccountId and productId on
 * balanceDate, as a mutable, serializable bean. It has unit and amount pairs for the current,
 * brought-forward, subscription, redemption, switch-in, switch-out, dividend and accrued figures,
 * plus cost, profit/loss and creator fields. Nothing is computed here. Each figure is stored
 * exactly as set, so whoever fills the object must keep any relation between fields, such as
 * brought-forward plus movements against current. Only setCreatedBy changes its input, and
 * toString renders all fields in declaration order.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class AccountBalance implements Serializable {

	/**
	 * Fixing the ID at 1L means Java serialization accepts streams written before fields were
	 * added or removed: missing fields come back as null. Changing this value makes every older
	 * stream fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private UUID balanceId;

	private UUID invAccountId;

	private UUID productId;

	/**
	 * Date is mutable and the setter keeps the caller's reference without copying, so changing
	 * that Date object later changes this balance's date too.
	 */
	private Date balanceDate;

	/**
	 * All BigDecimal fields start as null, not zero. Code that adds or compares them must handle
	 * an unset figure first, or a NullPointerException follows.
	 */
	private BigDecimal currentUnit;

	private BigDecimal currentAmount;

	private BigDecimal broughtForwardUnit;

	private BigDecimal broughtForwardAmount;

	private BigDecimal subscriptionUnit;

	private BigDecimal subscriptionAmount;

	private BigDecimal redemptionUnit;

	private BigDecimal redemptionAmount;

	private BigDecimal switchInUnit;

	private BigDecimal switchInAmount;

	private BigDecimal switchOutUnit;

	private BigDecimal switchOutAmount;

	private BigDecimal dividendUnit;

	private BigDecimal dividendAmount;

	private BigDecimal accruedUnit;

	private BigDecimal accruedAmount;

	/**
	 * averageCost is not derived from totalCost and currentUnit anywhere in this class. Both are
	 * set independently and can disagree, for example totalCost 1000 with currentUnit 100
	 * alongside an averageCost that was never updated.
	 */
	private BigDecimal totalCost;

	private BigDecimal averageCost;

	/**
	 * realizePl and unrealizePl are plain stored values; no sign convention or rounding is applied
	 * here.
	 */
	private BigDecimal realizePl;

	private BigDecimal unrealizePl;

	private String createdBy;

	private Date createdDate;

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

	public BigDecimal getCurrentUnit() {
		return currentUnit;
	}

	public void setCurrentUnit(BigDecimal currentUnit) {
		this.currentUnit = currentUnit;
	}

	public BigDecimal getCurrentAmount() {
		return currentAmount;
	}

	public void setCurrentAmount(BigDecimal currentAmount) {
		this.currentAmount = currentAmount;
	}

	public BigDecimal getBroughtForwardUnit() {
		return broughtForwardUnit;
	}

	public void setBroughtForwardUnit(BigDecimal broughtForwardUnit) {
		this.broughtForwardUnit = broughtForwardUnit;
	}

	public BigDecimal getBroughtForwardAmount() {
		return broughtForwardAmount;
	}

	public void setBroughtForwardAmount(BigDecimal broughtForwardAmount) {
		this.broughtForwardAmount = broughtForwardAmount;
	}

	public BigDecimal getSubscriptionUnit() {
		return subscriptionUnit;
	}

	public void setSubscriptionUnit(BigDecimal subscriptionUnit) {
		this.subscriptionUnit = subscriptionUnit;
	}

	public BigDecimal getSubscriptionAmount() {
		return subscriptionAmount;
	}

	public void setSubscriptionAmount(BigDecimal subscriptionAmount) {
		this.subscriptionAmount = subscriptionAmount;
	}

	public BigDecimal getRedemptionUnit() {
		return redemptionUnit;
	}

	public void setRedemptionUnit(BigDecimal redemptionUnit) {
		this.redemptionUnit = redemptionUnit;
	}

	public BigDecimal getRedemptionAmount() {
		return redemptionAmount;
	}

	public void setRedemptionAmount(BigDecimal redemptionAmount) {
		this.redemptionAmount = redemptionAmount;
	}

	public BigDecimal getSwitchInUnit() {
		return switchInUnit;
	}

	public void setSwitchInUnit(BigDecimal switchInUnit) {
		this.switchInUnit = switchInUnit;
	}

	public BigDecimal getSwitchInAmount() {
		return switchInAmount;
	}

	public void setSwitchInAmount(BigDecimal switchInAmount) {
		this.switchInAmount = switchInAmount;
	}

	public BigDecimal getSwitchOutUnit() {
		return switchOutUnit;
	}

	public void setSwitchOutUnit(BigDecimal switchOutUnit) {
		this.switchOutUnit = switchOutUnit;
	}

	public BigDecimal getSwitchOutAmount() {
		return switchOutAmount;
	}

	public void setSwitchOutAmount(BigDecimal switchOutAmount) {
		this.switchOutAmount = switchOutAmount;
	}

	public BigDecimal getDividendUnit() {
		return dividendUnit;
	}

	public void setDividendUnit(BigDecimal dividendUnit) {
		this.dividendUnit = dividendUnit;
	}

	public BigDecimal getDividendAmount() {
		return dividendAmount;
	}

	public void setDividendAmount(BigDecimal dividendAmount) {
		this.dividendAmount = dividendAmount;
	}

	public BigDecimal getAccruedUnit() {
		return accruedUnit;
	}

	public void setAccruedUnit(BigDecimal accruedUnit) {
		this.accruedUnit = accruedUnit;
	}

	public BigDecimal getAccruedAmount() {
		return accruedAmount;
	}

	public void setAccruedAmount(BigDecimal accruedAmount) {
		this.accruedAmount = accruedAmount;
	}

	public BigDecimal getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(BigDecimal totalCost) {
		this.totalCost = totalCost;
	}

	public BigDecimal getAverageCost() {
		return averageCost;
	}

	public void setAverageCost(BigDecimal averageCost) {
		this.averageCost = averageCost;
	}

	public BigDecimal getRealizePl() {
		return realizePl;
	}

	public void setRealizePl(BigDecimal realizePl) {
		this.realizePl = realizePl;
	}

	public BigDecimal getUnrealizePl() {
		return unrealizePl;
	}

	public void setUnrealizePl(BigDecimal unrealizePl) {
		this.unrealizePl = unrealizePl;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		// This is the only normalizing setter. "  ops  " is stored as "ops", a string of only
		// spaces becomes the empty string, and null stays null without an exception.
		this.createdBy = createdBy == null ? null : createdBy.trim();
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public String toString() {
		// Unset fields print as "null" through string concatenation, and BigDecimal values keep
		// their scale, so new BigDecimal("1.50") prints as 1.50. A value like new
		// BigDecimal("1E+3") prints in exponent form, 1E+3, because concatenation uses
		// BigDecimal.toString.
		return "AccountBalance [balanceId=" + balanceId + ", invAccountId=" + invAccountId + ", productId=" + productId
				+ ", balanceDate=" + balanceDate + ", currentUnit=" + currentUnit + ", currentAmount=" + currentAmount
				+ ", broughtForwardUnit=" + broughtForwardUnit + ", broughtForwardAmount=" + broughtForwardAmount
				+ ", subscriptionUnit=" + subscriptionUnit + ", subscriptionAmount=" + subscriptionAmount
				+ ", redemptionUnit=" + redemptionUnit + ", redemptionAmount=" + redemptionAmount + ", switchInUnit="
				+ switchInUnit + ", switchInAmount=" + switchInAmount + ", switchOutUnit=" + switchOutUnit
				+ ", switchOutAmount=" + switchOutAmount + ", dividendUnit=" + dividendUnit + ", dividendAmount="
				+ dividendAmount + ", accruedUnit=" + accruedUnit + ", accruedAmount=" + accruedAmount + ", totalCost="
				+ totalCost + ", averageCost=" + averageCost + ", realizePl=" + realizePl + ", unrealizePl="
				+ unrealizePl + ", createdBy=" + createdBy + ", createdDate=" + createdDate + "]";
	}

}
