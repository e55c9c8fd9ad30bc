/*
 * Holds a list of stamp-duty fee settlement records under one order. The list is stored and
 * returned as the same reference.
 */
package draritor.avantrade.ut.model.domain;

import java.util.List;

public class OrderStampDutyFee {
	private static final long serialVersionUID = 1L;
	
	private List<StampDutyFeeSettlement> transactionsStampDutyFee;

	public List<StampDutyFeeSettlement> getTransactionsStampDutyFee() {
		return transactionsStampDutyFee;
	}

	public void setTransactionsStampDutyFee(List<StampDutyFeeSettlement> transactionsStampDutyFee) {
		this.transactionsStampDutyFee = transactionsStampDutyFee;
	}
	
	@Override
	public String toString() {
		// The text starts with Order [transactions= rather than the class name, which matters when
		// searching logs.
		return "Order [transactions=" + transactionsStampDutyFee + "]";
	}

}
