package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Transaction record with getId returning trxId. No setter validates its input.
 */
public class Transaction implements Serializable, Traversable {
	private static final long serialVersionUID = -8308377584672293866L;
	
	private UUID trxId;
	private String trxCurrency;
	private Date trxDate;
	private Date priceDate;
	private String trxNo;
	/**
	 * No relation between trxAmount, feeAmount and settlementAmount is computed or enforced here.
	 * Each is set on its own and may be null.
	 */
	private BigDecimal trxAmount;
	private BigDecimal feeAmount;
	private BigDecimal settlementAmount;
	/**
	 * Held as free text, so any string, including null, is accepted.
	 */
	private String trxStatus;
	/**
	 * @return the trxId
	 */
	public UUID getTrxId() {
		return trxId;
	}
	/**
	 * @param trxId the trxId to set
	 */
	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}
	/**
	 * @return the trxCurrency
	 */
	public String getTrxCurrency() {
		return trxCurrency;
	}
	/**
	 * @param trxCurrency the trxCurrency to set
	 */
	public void setTrxCurrency(String trxCurrency) {
		this.trxCurrency = trxCurrency;
	}
	/**
	 * @return the trxDate
	 */
	public Date getTrxDate() {
		return trxDate;
	}
	/**
	 * @param trxDate the trxDate to set
	 */
	public void setTrxDate(Date trxDate) {
		// Stored by reference without copying. Changing the passed Date later changes this
		// transaction's date.
		this.trxDate = trxDate;
	}
	/**
	 * @return the priceDate
	 */
	public Date getPriceDate() {
		return priceDate;
	}
	/**
	 * @param priceDate the priceDate to set
	 */
	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}
	/**
	 * @return the trxNo
	 */
	public String getTrxNo() {
		return trxNo;
	}
	/**
	 * @param trxNo the trxNo to set
	 */
	public void setTrxNo(String trxNo) {
		this.trxNo = trxNo;
	}
	/**
	 * @return the trxAmount
	 */
	public BigDecimal getTrxAmount() {
		return trxAmount;
	}
	/**
	 * @param trxAmount the trxAmount to set
	 */
	public void setTrxAmount(BigDecimal trxAmount) {
		this.trxAmount = trxAmount;
	}
	/**
	 * @return the feeAmount
	 */
	public BigDecimal getFeeAmount() {
		return feeAmount;
	}
	/**
	 * @param feeAmount the feeAmount to set
	 */
	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}
	/**
	 * @return the settlementAmount
	 */
	public BigDecimal getSettlementAmount() {
		return settlementAmount;
	}
	/**
	 * @param settlementAmount the settlementAmount to set
	 */
	public void setSettlementAmount(BigDecimal settlementAmount) {
		this.settlementAmount = settlementAmount;
	}
	/**
	 * @return the trxStatus
	 */
	public String getTrxStatus() {
		return trxStatus;
	}
	/**
	 * @param trxStatus the trxStatus to set
	 */
	public void setTrxStatus(String trxStatus) {
		this.trxStatus = trxStatus;
	}
	@Override
	public Object getId() {
		return trxId;
	}
	@Override
	public String toString() {
		return "Transaction [trxId=" + trxId + ", trxCurrency=" + trxCurrency
				+ ", trxDate=" + trxDate + ", priceDate=" + priceDate
				+ ", trxNo=" + trxNo + ", trxAmount=" + trxAmount
				+ ", feeAmount=" + feeAmount + ", settlementAmount="
				+ settlementAmount + ", trxStatus=" + trxStatus + "]";
	}
	
	

}
