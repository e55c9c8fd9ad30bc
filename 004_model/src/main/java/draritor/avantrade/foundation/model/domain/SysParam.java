/*
 * Holds one system parameter: its id, category, text value, declared data type, description and
 * last-change audit fields. getId is a second reader of the id.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;

public class SysParam implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The value is always stored as text. This field only records a type name, and no conversion
	 * or check against paramValue happens here.
	 */
	private String dataType;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private String paramDescription;
	private String paramValue;
	private String sysParamCat;
	private String sysParamId;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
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

	public String getParamDescription() {
		return paramDescription;
	}

	public void setParamDescription(String paramDescription) {
		this.paramDescription = paramDescription;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getSysParamCat() {
		return sysParamCat;
	}

	public void setSysParamCat(String sysParamCat) {
		this.sysParamCat = sysParamCat;
	}

	public String getSysParamId() {
		return sysParamId;
	}

	public void setSysParamId(String sysParamId) {
		this.sysParamId = sysParamId;
	}

	/**
	 * The parameter id (as SysParamId.getId() gives it).
	 */
	public String getId() {
		// Reads the same field as getSysParamId, so setSysParamId changes what both return.
		return sysParamId;
	}
}
