/*
 * Serializable holder for one country: a countryCode, an alpha3Code and a numericCode, all
 * Strings, plus a short name, a Short status and update stamps, read and written directly. Unlike
 * most holders here it has no UUID key.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;

public class Country implements Serializable {

	private static final long serialVersionUID = 1L;

	private String alpha3Code;
	private String countryCode;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	/**
	 * numericCode is a String, so leading zeros that a numeric type would drop are kept.
	 */
	private String numericCode;
	private String shortName;
	/**
	 * A nullable Short with no range check, so null and any short value can be stored.
	 */
	private Short status;

	public String getAlpha3Code() {
		return alpha3Code;
	}

	public void setAlpha3Code(String alpha3Code) {
		this.alpha3Code = alpha3Code;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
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

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}
}
