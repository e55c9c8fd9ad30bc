/*
 * Adds six aggregate values to Transaction: fee, settlement, transaction-count and unit totals, a
 * transaction-amount total and a daily cut-off time. They are only stored: nothing here sums
 * anything, so callers must fill them. toString prints them together with the inherited trxId.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TransactionSummaryByBranch extends Transaction implements Serializable {
	/**
	 * An explicit value, so serialized instances survive field changes; editing it makes existing
	 * streams fail to deserialize.
	 */
	private static final long serialVersionUID = -3932624141306908395L;

	private BigDecimal totalFeeAmount;
	private BigDecimal totalSettlementAmount;
	/**
	 * Typed BigDecimal rather than an integer type, so callers compare and add it as a decimal.
	 */
	private BigDecimal totalTransaction;
	private Date dailyCutOffTime;
	private BigDecimal totalUnit;
	private BigDecimal totalTrxAmount;

	public Date getDailyCutOffTime() {
		return dailyCutOffTime;
	}

	public void setDailyCutOffTime(Date dailyCutOffTime) {
		this.dailyCutOffTime = dailyCutOffTime;
	}

	public BigDecimal getTotalFeeAmount() {
		return totalFeeAmount;
	}

	public void setTotalFeeAmount(BigDecimal totalFeeAmount) {
		this.totalFeeAmount = totalFeeAmount;
	}

	public BigDecimal getTotalSettlementAmount() {
		return totalSettlementAmount;
	}

	public void setTotalSettlementAmount(BigDecimal totalSettlementAmount) {
		this.totalSettlementAmount = totalSettlementAmount;
	}

	public BigDecimal getTotalTransaction() {
		return totalTransaction;
	}

	public void setTotalTransaction(BigDecimal totalTransaction) {
		this.totalTransaction = totalTransaction;
	}

	public void setTotalUnit(BigDecimal totalUnit) {
		this.totalUnit = totalUnit;
	}

	public BigDecimal getTotalUnit() {
		return totalUnit;
	}

	public void setTotalTrxAmount(BigDecimal totalTrxAmount) {
		this.totalTrxAmount = totalTrxAmount;
	}

	public BigDecimal getTotalTrxAmount() {
		return totalTrxAmount;
	}
	

	@Override
	public String toString() {
		// Lists the six totals and only trxId from the superclass, read through getTrxId(), so
		// other inherited fields do not appear.
		return "TransactionSummaryByBranch [totalFeeAmount=" + totalFeeAmount + ", totalSettlementAmount="
				+ totalSettlementAmount + ", totalTransaction=" + totalTransaction + ", dailyCutOffTime="
				+ dailyCutOffTime + ", totalUnit=" + totalUnit + ", totalTrxAmount=" + totalTrxAmount
				+ ", trxId=" + getTrxId() + "]";
	}

}
