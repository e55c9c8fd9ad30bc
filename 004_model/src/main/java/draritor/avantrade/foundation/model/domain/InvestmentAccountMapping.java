/*
 * Links an investment fund unit account string and a client code to an investment account UUID,
 * under its own mapping UUID, with creation and update audit fields. All fields are set and read
 * directly, and none of them is required or checked.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class InvestmentAccountMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a String, so leading zeros or letters in the account survive unchanged.
	 */
	private String invFundUnitAccount;
	private String clientCode;
	private String createdBy;
	private Date createdDate;
	/**
	 * This UUID and mappingId below are independent fields. Nothing here keeps either of them
	 * unique or non-null.
	 */
	private UUID invAccountId;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private UUID mappingId;

	public String getInvFundUnitAccount() {
		return invFundUnitAccount;
	}

	public void setInvFundUnitAccount(String invFundUnitAccount) {
		this.invFundUnitAccount = invFundUnitAccount;
	}

	public String getClientCode() {
		return clientCode;
	}

	public void setClientCode(String clientCode) {
		this.clientCode = clientCode;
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

	public UUID getInvAccountId() {
		return invAccountId;
	}

	public void setInvAccountId(UUID invAccountId) {
		this.invAccountId = invAccountId;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public UUID getMappingId() {
		return mappingId;
	}

	public void setMappingId(UUID mappingId) {
		this.mappingId = mappingId;
	}
}
