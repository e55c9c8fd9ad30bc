/*
 * Maps a source value to a destination value, each with a description, under a mapping code and a
 * category id, with a short status and audit fields. The class only stores these values. Nothing
 * here looks up a destination from a source or prevents two mappings for the same source.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;

public class ParameterMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Same String type as ParameterCategories.categoryId, so a mapping is grouped into a category
	 * by equal strings.
	 */
	private String categoryId;
	private String createdBy;
	private String destinationDescription;
	private String destinationValue;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private String mappingCode;
	private String sourceDescription;
	/**
	 * Both values are free text, and as Strings "A" and "a" differ. Callers must normalize case
	 * themselves if they need it.
	 */
	private String sourceValue;
	/**
	 * A Short that is null until set; no allowed values are enforced.
	 */
	private Short status;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getDestinationDescription() {
		return destinationDescription;
	}

	public void setDestinationDescription(String destinationDescription) {
		this.destinationDescription = destinationDescription;
	}

	public String getDestinationValue() {
		return destinationValue;
	}

	public void setDestinationValue(String destinationValue) {
		this.destinationValue = destinationValue;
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

	public String getMappingCode() {
		return mappingCode;
	}

	public void setMappingCode(String mappingCode) {
		this.mappingCode = mappingCode;
	}

	public String getSourceDescription() {
		return sourceDescription;
	}

	public void setSourceDescription(String sourceDescription) {
		this.sourceDescription = sourceDescription;
	}

	public String getSourceValue() {
		return sourceValue;
	}

	public void setSourceValue(String sourceValue) {
		this.sourceValue = sourceValue;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}
}
