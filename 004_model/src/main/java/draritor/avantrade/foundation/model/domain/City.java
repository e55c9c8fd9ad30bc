/*
 * Serializable holder for one city: a UUID key, code and name, a stateCode string, a Short status,
 * a Short delete status, and created-by, updated-by and version-date stamps, each read and written
 * directly. CityFullData extends it without adding fields.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cityCode;
	private UUID cityId;
	private String cityName;
	private String createdBy;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	/**
	 * The state is held as a plain code string rather than an id or object, so nothing here checks
	 * that it exists.
	 */
	private String stateCode;
	/**
	 * status and deleteStatus are separate nullable Shorts; setting one never changes the other.
	 */
	private Short status;
	private Short deleteStatus;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public UUID getCityId() {
		return cityId;
	}

	public void setCityId(UUID cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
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

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String stateCode) {
		this.stateCode = stateCode;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
}
