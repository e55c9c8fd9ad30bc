/*
 * Extends Transaction with three BigDecimal values: an original switch-in fee rate, a new
 * switch-in fee rate and a switch-in fee amount. Each is stored as given, and no method here
 * derives the amount from the two rates.
 */
package draritor.avantrade.ut.model.domain;

import java.math.BigDecimal;

public class TransactionWithSwitchInFee extends Transaction {
	/**
	 * Fixed at 1L, so serialized instances keep deserializing until this value changes.
	 */
	private static final long serialVersionUID = 1L;
	
	private BigDecimal switchInOrigFeeRate;
	private BigDecimal switchInNewFeeRate;
	private BigDecimal switchInFeeAmount;
	
	public BigDecimal getSwitchInOrigFeeRate() {
		return switchInOrigFeeRate;
	}
	public void setSwitchInOrigFeeRate(BigDecimal switchInOrigFeeRate) {
		this.switchInOrigFeeRate = switchInOrigFeeRate;
	}
	public BigDecimal getSwitchInNewFeeRate() {
		return switchInNewFeeRate;
	}
	public void setSwitchInNewFeeRate(BigDecimal switchInNewFeeRate) {
		this.switchInNewFeeRate = switchInNewFeeRate;
	}
	public BigDecimal getSwitchInFeeAmount() {
		return switchInFeeAmount;
	}
	public void setSwitchInFeeAmount(BigDecimal switchInFeeAmount) {
		this.switchInFeeAmount = switchInFeeAmount;
	}
	
	

}
