/*
 * Turns one row map, keyed by upper-case column names, into display strings for audit. Identifiers
 * and text columns are cast directly, while accrued interest, principal, amount, unit and fee are
 * formatted through FormatterUtil decimal formats. Scale and rounding come from numeric columns
 * and fall back to FormatterUtil defaults. getId turns the raw transaction id bytes into a UUID
 * string.
 */
package draritor.avantrade.order.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.util.UUIDUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Map;

public class AuditableTransaction implements Traversable {

	private byte[] transactionId;
	private String investmetAccount;
	private String contractNoBookingNo;
	private String currency;
	private String accruedInterest;
	private String principal;
	private String transactionNo;
	private String amount;
	private String unit;
	private String feeAmount;

	public AuditableTransaction(Map<String, Object> transaction) {

		// A missing key yields null, while a column of a different Java type throws
		// ClassCastException at these casts.
		this.transactionId = (byte[]) transaction.get("TRANSACTION_ID");
		this.investmetAccount = (String) transaction.get("INVESTMENT_ACCOUNT");
		this.currency = (String) transaction.get("CURRENCY");
		this.contractNoBookingNo = (String) transaction.get("CONTRACT_NO_BOOKING_NO");
		// Accrued interest and principal use the default format, not the per-row scale read below.
		this.accruedInterest = FormatterUtil.decimalFormatFrom().format((BigDecimal) transaction.get("ACCRUED_INTEREST"));
		this.principal = FormatterUtil.decimalFormatFrom().format((BigDecimal) transaction.get("PRINCIPAL"));
		this.transactionNo = (String) transaction.get("TRANSACTION_NO");
		
		Object temp = transaction.get("UNIT_SCALE");
		// Falls back to the default scale when the column is absent or not a BigDecimal. For
		// example, a value of 4 gives scale 4, and intValue drops any fraction, so 4.7 also gives
		// 4.
		int unitScale = temp != null && temp instanceof BigDecimal ? ((BigDecimal) temp).intValue() : FormatterUtil.DEFAULT_SCALE;
		
		temp = transaction.get("UNIT_ROUNDING");
		// Rounding.roundingFrom maps the integer code to a Rounding constant, whose RoundingMode
		// is then used.
		RoundingMode unitRounding = temp != null && temp instanceof BigDecimal ? Rounding.roundingFrom(((BigDecimal) temp).intValue()).getRoundingMode() : FormatterUtil.DEFAULT_ROUNDING_MODE;
		
		temp = transaction.get("UNIT_SCALE");
		int amountScale = temp != null && temp instanceof BigDecimal ? ((BigDecimal) temp).intValue() : FormatterUtil.DEFAULT_SCALE;
		
		temp = transaction.get("UNIT_ROUNDING");
		RoundingMode amountRounding = temp != null && temp instanceof BigDecimal ? Rounding.roundingFrom(((BigDecimal) temp).intValue()).getRoundingMode() : FormatterUtil.DEFAULT_ROUNDING_MODE;
		
		// format takes an Object, so AMOUNT, UNIT and FEE_AMOUNT are passed without a cast. AMOUNT
		// and FEE_AMOUNT share one scale and rounding.
		this.amount = FormatterUtil.decimalFormatFrom(amountScale, amountRounding).format(transaction.get("AMOUNT"));
		this.unit = FormatterUtil.decimalFormatFrom(unitScale, unitRounding).format(transaction.get("UNIT"));
		this.feeAmount = FormatterUtil.decimalFormatFrom(amountScale, amountRounding).format(transaction.get("FEE_AMOUNT"));
	}

	@Override
	public Object getId() {
		return UUIDUtil.convertToUUID(this.transactionId).toString();
	}

	/**
	 * Returns the internal array itself, so changes to it also change what getId and toString
	 * report.
	 */
	public byte[] getTransactionId() {
		return transactionId;
	}

	public String getContractNoBookingNo() {
		return contractNoBookingNo;
	}

	public String getInvestmetAccount() {
		return investmetAccount;
	}

	public String getCurrency() {
		return currency;
	}

	public String getAccruedInterest() {
		return accruedInterest;
	}

	public String getPrincipal() {
		return principal;
	}

	public String getTransactionNo() {
		return transactionNo;
	}

	public String getAmount() {
		return amount;
	}

	public String getUnit() {
		return unit;
	}

	public String getFeeAmount() {
		return feeAmount;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the id bytes, where the array's own toString would print only its
		// identity.
		return "AuditableTransaction [transactionId=" + Arrays.toString(transactionId) + ", investmetAccount="
				+ investmetAccount + ", contractNoBookingNo=" + contractNoBookingNo + ", currency=" + currency
				+ ", accruedInterest=" + accruedInterest + ", principal=" + principal + ", transactionNo="
				+ transactionNo + ", amount=" + amount + ", unit=" + unit + ", feeAmount=" + feeAmount + "]";
	}

}
