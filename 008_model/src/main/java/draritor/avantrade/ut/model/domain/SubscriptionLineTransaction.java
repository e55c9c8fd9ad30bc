/*
 * Plain holder for one subscription line, carrying its line and transaction ids, remaining units,
 * transaction type, price date, switching, product and fee-structure ids, and dscProduct. It has
 * no behaviour beyond getters and setters, every field starts as null, and unlike its sibling
 * records it is not Serializable.
 */
package draritor.avantrade.ut.model.domain;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class SubscriptionLineTransaction {
	
	private UUID subsLineId;
	private UUID trxId;
	/**
	 * Remaining units have no default, so code reading them must handle null when the value was
	 * never set.
	 */
	private BigDecimal remainingUnit;
	private Short trxType;
	private Date priceDate;
	/**
	 * A switching id is just another nullable reference; nothing here requires it to be present
	 * for any transaction type.
	 */
	private UUID switchingId;
	private UUID prodId;
	private UUID feeStructureId;
	private Short dscProduct;
	
	public UUID getSubsLineId() {
		return subsLineId;
	}
	public void setSubsLineId(UUID subsLineId) {
		this.subsLineId = subsLineId;
	}
	public UUID getTrxId() {
		return trxId;
	}
	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}
	public BigDecimal getRemainingUnit() {
		return remainingUnit;
	}
	public void setRemainingUnit(BigDecimal remainingUnit) {
		this.remainingUnit = remainingUnit;
	}
	public Short getTrxType() {
		return trxType;
	}
	public void setTrxType(Short trxType) {
		this.trxType = trxType;
	}
	public Date getPriceDate() {
		return priceDate;
	}
	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}
	public UUID getSwitchingId() {
		return switchingId;
	}
	public void setSwitchingId(UUID switchingId) {
		this.switchingId = switchingId;
	}

	public UUID getProdId() {
		return prodId;
	}
	public void setProdId(UUID prodId) {
		this.prodId = prodId;
	}
	public UUID getFeeStructureId() {
		return feeStructureId;
	}
	public void setFeeStructureId(UUID feeStructureId) {
		this.feeStructureId = feeStructureId;
	}
	public Short getDscProduct() {
		return dscProduct;
	}
	public void setDscProduct(Short dscProduct) {
		this.dscProduct = dscProduct;
	}

}
