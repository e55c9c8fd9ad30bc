/*
 * Read-only contract exposing a transaction's amount, applied fee type code and currency.
 */
package draritor.avantrade.ut.model.domain;

import java.math.BigDecimal;

public interface CommonTransaction {
	BigDecimal getTrxAmount();
	Short getAppliedFeeType();
	String getTrxCurrency();
}
