/*
 * Adds three BigDecimal totals to the inherited Transaction fields; the class does no arithmetic,
 * so each total is whatever the caller sets and stays null until then.
 */
package draritor.avantrade.ut.model.domain;

import java.math.BigDecimal;

/**
 * Settlement totals of one product (and branch and date), with the product and branch taken from
 * the Transaction fields.
 */
public class SettlementSummaryByProduct extends Transaction {
	private static final long serialVersionUID = 1L;

	private BigDecimal totalSettlementAmount;
	private BigDecimal totalFeeAmount;
	/**
	 * Held as BigDecimal like the two amounts, so null means not set and stays distinct from a
	 * zero total.
	 */
	private BigDecimal totalTransaction;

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

	public BigDecimal getTotalTransaction() {
		return totalTransaction;
	}

	public void setTotalTransaction(BigDecimal totalTransaction) {
		this.totalTransaction = totalTransaction;
	}
}
