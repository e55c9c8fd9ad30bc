/*
 * Represents one entry of a lookup list: a code and a value with a description, active flags,
 * audit fields and the id of the header it belongs to. Accessors read and write fields directly.
 * getId returns the same lookupDtlId value as getLookupDtlId, so both change together when
 * setLookupDtlId is called.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class LookupDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Short flags rather than booleans; they stay null until set, and no allowed range is
	 * enforced.
	 */
	private Short activeStatus;
	private Short allowInactive;
	private String createdBy;
	private Date createdDate;
	private String description;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private String lookupCode;
	private UUID lookupDtlId;
	/**
	 * A String with the same name and type as the header id in LookupHeader. A detail can
	 * therefore be matched to its header by string equality rather than by a UUID.
	 */
	private String lookupHdrId;
	private String lookupValue;

	public Short getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(Short activeStatus) {
		this.activeStatus = activeStatus;
	}

	public Short getAllowInactive() {
		return allowInactive;
	}

	public void setAllowInactive(Short allowInactive) {
		this.allowInactive = allowInactive;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getLookupCode() {
		return lookupCode;
	}

	public void setLookupCode(String lookupCode) {
		this.lookupCode = lookupCode;
	}

	public UUID getLookupDtlId() {
		return lookupDtlId;
	}

	public void setLookupDtlId(UUID lookupDtlId) {
		this.lookupDtlId = lookupDtlId;
	}

	public String getLookupHdrId() {
		return lookupHdrId;
	}

	public void setLookupHdrId(String lookupHdrId) {
		this.lookupHdrId = lookupHdrId;
	}

	public String getLookupValue() {
		return lookupValue;
	}

	public void setLookupValue(String lookupValue) {
		this.lookupValue = lookupValue;
	}

	/**
	 * The id by which audit and approval code know a lookup detail (its lookup detail id).
	 */
	public UUID getId() {
		// Returns the stored field itself, so the result is null until setLookupDtlId has been
		// called.
		return lookupDtlId;
	}
}
