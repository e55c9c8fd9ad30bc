/*
 * A serializable bean for one mapping of an investment account to an IFUA and a client code. The
 * same type also carries an uploaded IFUA file, with fileName and invUploads filled in. It
 * implements Traversable by returning mappingId from getId, so the audit code sees the mapping's
 * UUID, or null before one is set. Every field starts null, and nothing is validated here.
 */
package draritor.avantrade.sinvest.model.domain;

import draritor.audit.Traversable;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The S-INVEST mapping of an investment account to its fund unit account (IFUA) and client code.
 * An uploaded IFUA file is carried as one mapping with its file name and rows (invUploads).
 */
public class InvestmentAccountMapping implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the identity that getId exposes, so changing it changes what every Traversable
	 * caller sees for this mapping.
	 */
	private UUID mappingId;
	/**
	 * invAccountId and invAccountNo are both set separately, and nothing in this class keeps them
	 * consistent with each other.
	 */
	private UUID invAccountId;
	private String invAccountNo;
	private String invAccountName;
	private String invFundUnitAccount;
	private String clientCode;
	private String fileName;
	/**
	 * Holds the rows of an uploaded file. The caller's list is stored as given, so later changes
	 * made through it show through this bean.
	 */
	private List<InvestmentAccountUpload> invUploads;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;

	public UUID getMappingId() {
		return mappingId;
	}

	public void setMappingId(UUID mappingId) {
		this.mappingId = mappingId;
	}

	public UUID getInvAccountId() {
		return invAccountId;
	}

	public void setInvAccountId(UUID invAccountId) {
		this.invAccountId = invAccountId;
	}

	public String getInvAccountNo() {
		return invAccountNo;
	}

	public void setInvAccountNo(String invAccountNo) {
		this.invAccountNo = invAccountNo;
	}

	public String getInvAccountName() {
		return invAccountName;
	}

	public void setInvAccountName(String invAccountName) {
		this.invAccountName = invAccountName;
	}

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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public List<InvestmentAccountUpload> getInvUploads() {
		return invUploads;
	}

	public void setInvUploads(List<InvestmentAccountUpload> invUploads) {
		this.invUploads = invUploads;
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

	@Override
	public Object getId() {
		return getMappingId();
	}

}
