/*
 * Mutable, serializable holder of per-product batch totals, layered on top of the state it
 * inherits from Transaction. Callers fill the BigDecimal totals, the cut-off Date and the two
 * switch UUIDs through setters and read them back through getters. Nothing is computed, checked or
 * defaulted between a set and a get, so any field left unset reads back as null.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class BatchOrderSummaryByProduct extends Transaction implements Serializable{
	/**
	 * Fixed serial version: instances serialized under a different value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -5346509619785018558L;

	private BigDecimal totalNetAmount;
	private BigDecimal totalTransaction;
	private Date dailyCutOffTime;
	private BigDecimal totalSettlementAmount;
	private BigDecimal totalUnit;
	private BigDecimal totalTrxAmount;
	/**
	 * switchFrom and switchTo are independent UUIDs; no rule links them, and either may be null.
	 */
	private UUID switchFrom;
	private UUID switchTo;
	
	
	public BigDecimal getTotalTrxAmount() {
		return totalTrxAmount;
	}

	public void setTotalTrxAmount(BigDecimal totalTrxAmount) {
		this.totalTrxAmount = totalTrxAmount;
	}

	
	public UUID getSwitchFrom() {
		return switchFrom;
	}

	public void setSwitchFrom(UUID switchFrom) {
		this.switchFrom = switchFrom;
	}

	public UUID getSwitchTo() {
		return switchTo;
	}

	public void setSwitchTo(UUID switchTo) {
		this.switchTo = switchTo;
	}

	public BigDecimal getTotalUnit() {
		return totalUnit;
	}

	public void setTotalUnit(BigDecimal totalUnit) {
		this.totalUnit = totalUnit;
	}

	public BigDecimal getTotalSettlementAmount() {
		return totalSettlementAmount;
	}

	public void setTotalSettlementAmount(BigDecimal totalSettlementAmount) {
		this.totalSettlementAmount = totalSettlementAmount;
	}

	public BigDecimal getTotalNetAmount() {
		return totalNetAmount;
	}

	public void setTotalNetAmount(BigDecimal totalNetAmount) {
		this.totalNetAmount = totalNetAmount;
	}

	public BigDecimal getTotalTransaction() {
		return totalTransaction;
	}

	public void setTotalTransaction(BigDecimal totalTransaction) {
		this.totalTransaction = totalTransaction;
	}

	public Date getDailyCutOffTime() {
		return dailyCutOffTime;
	}

	public void setDailyCutOffTime(Date dailyCutOffTime) {
		this.dailyCutOffTime = dailyCutOffTime;
	}

	@Override
	public String toString() {
		// Prints every field declared here, then the trxId read through the inherited getter. No
		// other inherited state is printed, and null fields appear as the text "null".
		return "BatchOrderSummaryByProduct [totalNetAmount=" + totalNetAmount + ", totalTransaction="
				+ totalTransaction + ", dailyCutOffTime=" + dailyCutOffTime + ", totalSettlementAmount="
				+ totalSettlementAmount + ", totalUnit=" + totalUnit + ", totalTrxAmount=" + totalTrxAmount
				+ ", switchFrom=" + switchFrom + ", switchTo=" + switchTo + ", trxId=" + getTrxId() + "]";
	}

	

	
}
