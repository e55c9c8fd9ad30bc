package draritor.avantrade.fi.model.domain;

import java.math.BigDecimal;

/**
 * This interface to declare most common attribute on Various Transaction Entity
 * (Generic Transaction)
 */
public interface CommonTransaction {

	/**
	 * The amount carries no currency of its own. Read it together with getTrxCurrency.
	 */
	public BigDecimal getFaceValue();

	public String getTrxCurrency();

}
