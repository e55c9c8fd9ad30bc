/*
 * Holds one state entry under a country code: the state code and name, a Short status, and audit
 * fields. It is a mutable bean with no validation. Each field changes only through its own setter.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;

public class State implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lastUpdatedBy;
	/**
	 * Independent of lastUpdatedDate. Updating one never moves the other.
	 */
	private Date lastVersionDate;
	/**
	 * Nothing here checks that the code is unique or that it belongs to countryCode. The two are
	 * independent strings.
	 */
	private String stateCode;
	private String stateName;
	/**
	 * A boxed Short, so an unset status reads as null. Other beans keep status as a String, so
	 * values cannot be compared across them without conversion.
	 */
	private Short status;
	private String countryCode;
	private String createdBy;
	private Date createdDate;
	private Date lastUpdatedDate;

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

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
}
