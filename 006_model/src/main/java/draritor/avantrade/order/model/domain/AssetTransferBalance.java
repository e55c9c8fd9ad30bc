/*
 * Describes one product holding that can be offered for transfer: product identity, available
 * units, average cost, face value, accrued interest, coupon dates and a transferability flag. It
 * is a plain mutable bean with no derived values. The stored dailyAccrued and outsAccrued are
 * never computed from each other, and getId always returns null.
 */
package draritor.avantrade.order.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class AssetTransferBalance implements Serializable, Traversable{

	/**
	 * Fixed so that serialized balances stay compatible; changing it breaks reading previously
	 * serialized objects.
	 */
	private static final long serialVersionUID = -8689655492017830678L;
	
	private UUID balanceId;
	
	private UUID productId;
	
	private String productType;
	
	private String productName;
	
	private String currency;
	
	private Date balanceDate;
	
	/**
	 * The unit and cost amounts are stored exactly as set, with no scale or rounding applied.
	 */
	private BigDecimal availableUnit;
	
	private BigDecimal averageCost;
	
	private String contractNo;
	
	private BigDecimal faceValue;
	
	/**
	 * Both accrual figures are independent inputs, and nothing here adds daily accruals into the
	 * outstanding total.
	 */
	private BigDecimal dailyAccrued;
	
	private BigDecimal outsAccrued;
	
	/**
	 * The coupon dates are kept as given; nothing checks that lastCouponDate comes before
	 * nextCouponDate.
	 */
	private Date lastCouponDate;
	
	private Date nextCouponDate;
	
	private String remarks;
	
	/**
	 * A free-form string with no constraint on its values.
	 */
	private String type;
	
	/**
	 * A primitive that defaults to false. Its accessors are named isApplicableForAssetTransfer and
	 * setApplicableForAssetTransfer, so bean tools see the property as applicableForAssetTransfer.
	 */
	private boolean isApplicableForAssetTransfer;

	@Override
	public Object getId() {
		// Always returns null, so the balance offers no identity of its own to audit traversal.
		return null;
	}

	public UUID getBalanceId() {
		return balanceId;
	}

	public void setBalanceId(UUID balanceId) {
		this.balanceId = balanceId;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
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

	public Date getBalanceDate() {
		return balanceDate;
	}

	public void setBalanceDate(Date balanceDate) {
		this.balanceDate = balanceDate;
	}

	public BigDecimal getAvailableUnit() {
		return availableUnit;
	}

	public void setAvailableUnit(BigDecimal availableUnit) {
		this.availableUnit = availableUnit;
	}

	public BigDecimal getAverageCost() {
		return averageCost;
	}

	public void setAverageCost(BigDecimal averageCost) {
		this.averageCost = averageCost;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public BigDecimal getFaceValue() {
		return faceValue;
	}

	public void setFaceValue(BigDecimal faceValue) {
		this.faceValue = faceValue;
	}

	public BigDecimal getDailyAccrued() {
		return dailyAccrued;
	}

	public void setDailyAccrued(BigDecimal dailyAccrued) {
		this.dailyAccrued = dailyAccrued;
	}

	public BigDecimal getOutsAccrued() {
		return outsAccrued;
	}

	public void setOutsAccrued(BigDecimal outsAccrued) {
		this.outsAccrued = outsAccrued;
	}

	public Date getLastCouponDate() {
		return lastCouponDate;
	}

	public void setLastCouponDate(Date lastCouponDate) {
		this.lastCouponDate = lastCouponDate;
	}

	public Date getNextCouponDate() {
		return nextCouponDate;
	}

	public void setNextCouponDate(Date nextCouponDate) {
		this.nextCouponDate = nextCouponDate;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isApplicableForAssetTransfer() {
		return isApplicableForAssetTransfer;
	}

	public void setApplicableForAssetTransfer(boolean isApplicableForAssetTransfer) {
		this.isApplicableForAssetTransfer = isApplicableForAssetTransfer;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order, including the flag.
		return "AssetTransferBalance [balanceId=" + balanceId + ", productId=" + productId + ", productType="
				+ productType + ", productName=" + productName + ", currency=" + currency + ", balanceDate="
				+ balanceDate + ", availableUnit=" + availableUnit + ", averageCost=" + averageCost + ", contractNo="
				+ contractNo + ", faceValue=" + faceValue + ", dailyAccrued=" + dailyAccrued + ", outsAccrued="
				+ outsAccrued + ", lastCouponDate=" + lastCouponDate + ", nextCouponDate=" + nextCouponDate
				+ ", remarks=" + remarks + ", type=" + type + ", isApplicableForAssetTransfer="
				+ isApplicableForAssetTransfer + "]";
	}

}
