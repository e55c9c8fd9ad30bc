/*
 * Describes one holiday: its date, description and year, the product types and religion lookup
 * entries it applies to, and audit fields. Accessors store and return values as given. The year
 * and the date are never checked against each other.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Holiday implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createdBy;
	/**
	 * Date is mutable and is kept by reference, so changing the passed Date later also changes
	 * this holiday's date.
	 */
	private Date holidayDate;
	private String holidayDescription;
	private UUID holidayId;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private List<ProductType> productTypes;
	/**
	 * Religions are held as LookupDetail entries, so each one carries its own lookup code, value
	 * and active status.
	 */
	private List<LookupDetail> religions;
	private Short deleteStatus;
	/**
	 * Short holds values from -32768 to 32767, so any four-digit year fits. No check ties this
	 * value to holidayDate.
	 */
	private Short yearValue;

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getHolidayDate() {
		return holidayDate;
	}

	public void setHolidayDate(Date holidayDate) {
		this.holidayDate = holidayDate;
	}

	public String getHolidayDescription() {
		return holidayDescription;
	}

	public void setHolidayDescription(String holidayDescription) {
		this.holidayDescription = holidayDescription;
	}

	public UUID getHolidayId() {
		return holidayId;
	}

	public void setHolidayId(UUID holidayId) {
		this.holidayId = holidayId;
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

	public List<ProductType> getProductTypes() {
		return productTypes;
	}

	public void setProductTypes(List<ProductType> productTypes) {
		this.productTypes = productTypes;
	}

	public List<LookupDetail> getReligions() {
		return religions;
	}

	public void setReligions(List<LookupDetail> religions) {
		this.religions = religions;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public Short getYearValue() {
		return yearValue;
	}

	public void setYearValue(Short yearValue) {
		this.yearValue = yearValue;
	}
}
