/*
 * Adds to Transaction the same six total fields and daily cut-off time as
 * TransactionSummaryByBranch, plus two UUIDs, switchFrom and switchTo. Every value is stored as
 * given and nothing is computed here. toString reports all eight fields along with the inherited
 * trxId.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class TransactionSummaryByProduct extends Transaction implements Serializable  {

	/**
	 * An explicit value that keeps serialized instances compatible until it is edited.
	 */
	private static final long serialVersionUID = 2830176098043896254L;
	
	private BigDecimal totalFeeAmount;
	private BigDecimal totalSettlementAmount;
	/**
	 * A BigDecimal, not an integer, like the other totals.
	 */
	private BigDecimal totalTransaction;
	private Date dailyCutOffTime;
	private	BigDecimal totalUnit;
	private BigDecimal totalTrxAmount;
	/**
	 * switchFrom and switchTo are independent; no method links them to each other or to the
	 * inherited fields, so either may be null while the other is set.
	 */
	private UUID switchFrom;
	private UUID switchTo;
	
	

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

	public void setSwitchFrom(UUID switchFrom) {
		this.switchFrom = switchFrom;
	}

	public UUID getSwitchFrom() {
		return switchFrom;
	}

	public void setSwitchTo(UUID switchTo) {
		this.switchTo = switchTo;
	}

	public UUID getSwitchTo() {
		return switchTo;
	}

	@Override
	public String toString() {
		// Prints all eight fields declared here, then trxId via getTrxId(); inherited fields other
		// than trxId are not shown, and null values print as null.
		return "TransactionSummaryByProduct [totalFeeAmount=" + totalFeeAmount + ", totalSettlementAmount="
				+ totalSettlementAmount + ", totalTransaction=" + totalTransaction + ", dailyCutOffTime="
				+ dailyCutOffTime + ", totalUnit=" + totalUnit + ", totalTrxAmount=" + totalTrxAmount + ", switchFrom="
				+ switchFrom + ", switchTo=" + switchTo + ", trxId=" + getTrxId() + "]";
	}

	
	

}
