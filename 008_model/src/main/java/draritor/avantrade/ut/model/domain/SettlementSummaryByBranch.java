/*
 * Holds per-branch settlement totals (fee, net, transaction and settlement amounts) and a daily
 * cut-off time, on top of the state it inherits from Transaction. Every field is plain state that
 * callers set and read through the accessors. Nothing is computed, summed or checked here, so each
 * total stays null until a caller sets it.
 */
package draritor.avantrade.ut.model.domain;

import java.math.BigDecimal;
import java.util.Date;

public class SettlementSummaryByBranch extends Transaction {
	private static final long serialVersionUID = 1L;
	
	private BigDecimal totalFeeAmount;
	private BigDecimal totalNetAmount;
	/**
	 * Typed as BigDecimal like the amount totals rather than as an integer type, so callers read
	 * and write it as a decimal value.
	 */
	private BigDecimal totalTransaction;
	private BigDecimal totalSettlementAmount;
	private Date dailyCutOffTime;
	
	public Date getDailyCutOffTime() {
		return dailyCutOffTime;
	}
	public void setDailyCutOffTime(Date dailyCutOffTime) {
		this.dailyCutOffTime = dailyCutOffTime;
	}
	public BigDecimal getTotalSettlementAmount() {
		return totalSettlementAmount;
	}
	public void setTotalSettlementAmount(BigDecimal totalSettlementAmount) {
		this.totalSettlementAmount = totalSettlementAmount;
	}
	public BigDecimal getTotalFeeAmount() {
		return totalFeeAmount;
	}
	public void setTotalFeeAmount(BigDecimal totalFeeAmount) {
		this.totalFeeAmount = totalFeeAmount;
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
	@Override
	public String toString() {
		// Prints the five fields declared here plus trxId, which it reads through the inherited
		// getter; no other inherited state appears in the output.
		return "SettlementSummaryByBranch [totalFeeAmount=" + totalFeeAmount
				+ ", totalNetAmount=" + totalNetAmount + ", totalTransaction="
				+ totalTransaction + ", totalSettlementAmount="
				+ totalSettlementAmount + ", dailyCutOffTime="
				+ dailyCutOffTime + ", trxId=" + getTrxId() + "]";
	}
	
}
