/*
 * Serializable holder for one bank record. It holds a UUID key, code, name, BIC and SWIFT strings,
 * a Short type, a Short delete status, and created-by, updated-by and version-date stamps.
 * Accessors read and write fields directly, so the format of the codes is never checked here.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Bank implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bankCode;
	/**
	 * The UUID key and the String bankCode are separate fields, and setting one never fills in the
	 * other. Branch and CompanyProfile each carry a bankId of their own, held by value rather than
	 * as a reference to this object.
	 */
	private UUID bankId;
	private String bankName;
	private Short bankType;
	private String bicCode;
	private String createdBy;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private String swiftCode;
	private Short deleteStatus;

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public UUID getBankId() {
		return bankId;
	}

	public void setBankId(UUID bankId) {
		this.bankId = bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public Short getBankType() {
		return bankType;
	}

	public void setBankType(Short bankType) {
		this.bankType = bankType;
	}

	public String getBicCode() {
		return bicCode;
	}

	public void setBicCode(String bicCode) {
		this.bicCode = bicCode;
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

	public String getSwiftCode() {
		return swiftCode;
	}

	public void setSwiftCode(String swiftCode) {
		this.swiftCode = swiftCode;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
}
