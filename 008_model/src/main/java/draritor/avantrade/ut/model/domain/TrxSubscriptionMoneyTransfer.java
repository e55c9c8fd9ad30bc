/*
 * Carries a subscription transaction's money-transfer details (product, price date, statuses,
 * remarks, investment manager and nominal) as a Serializable bean filled either field by field or
 * all at once through the full constructor.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class TrxSubscriptionMoneyTransfer implements Serializable {
	/**
	 * Fixed at 1L; changing it makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves every field null; values then come only from the setters.
	 */
	public TrxSubscriptionMoneyTransfer() {
		  
	}
	
	/**
	 * Assigns each argument to the field of the same name; settlementStatus comes before status
	 * and both are Strings, so swapping them still compiles but stores each in the other's field.
	 */
	public TrxSubscriptionMoneyTransfer(UUID trxId, Date trxDate, UUID productId,
			Date priceDate, String settlementStatus, String status, String remarks, UUID invManagerId, BigDecimal nominal) {
		super();
		this.trxId = trxId;
		this.trxDate = trxDate;
		this.productId = productId;
		this.priceDate = priceDate;
		this.settlementStatus = settlementStatus;
		this.status = status;
		this.remarks = remarks;
		this.invManagerId = invManagerId;
		this.nominal = nominal;
	}

	/**
	 * id trx operation
	 * */
	private UUID trxId;
	
	private Date trxDate;
	
	private UUID productId;
	
	private Date priceDate;
	
	private String settlementStatus;
	
	private String status;
	
	private String remarks;
	
	private UUID invManagerId;
	
	/**
	 * Held as BigDecimal, so equals treats 10.0 and 10.00 as different; compare with compareTo.
	 */
	private BigDecimal nominal;

	public UUID getTrxId() {
		return trxId;
	}

	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}

	public Date getTrxDate() {
		return trxDate;
	}

	public void setTrxDate(Date trxDate) {
		this.trxDate = trxDate;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public Date getPriceDate() {
		return priceDate;
	}

	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getSettlementStatus() {
		return settlementStatus;
	}

	public void setSettlementStatus(String settlementStatus) {
		this.settlementStatus = settlementStatus;
	}

	public UUID getInvManagerId() {
		return invManagerId;
	}

	public void setInvManagerId(UUID invManagerId) {
		this.invManagerId = invManagerId;
	}

	public BigDecimal getNominal() {
		return nominal;
	}

	public void setNominal(BigDecimal nominal) {
		this.nominal = nominal;
	}
}
