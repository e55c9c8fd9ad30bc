/*
 * Serializable holder for one currency: its code, name and numericCode as Strings, a Short status
 * and update stamps. It has no UUID key, and CashAccount refers to a currency only by a matching
 * code string.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;

public class Currency implements Serializable {

	private static final long serialVersionUID = 1L;

	private String currencyCode;
	private String currencyName;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	/**
	 * Kept as a String, so leading zeros are kept and no arithmetic or range check applies.
	 */
	private String numericCode;
	/**
	 * Nullable Short; unboxing a null status throws NullPointerException.
	 */
	private Short status;

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}

	public String getNumericCode() {
		return numericCode;
	}

	public void setNumericCode(String numericCode) {
		this.numericCode = numericCode;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}
}
