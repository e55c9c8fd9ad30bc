/*
 * Serializable, Traversable investment account record holding account numbers and names, selling
 * agent links, three Short status codes, holder and reinvested-product lists, and created,
 * updated, approved and version audit fields. Setters for the account number, account name and the
 * three audit user names trim whitespace and keep null. The other setters store values as given.
 * getId reports invAccountId, and toString prints every field except flagNewInvAccount.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class InvestmentAccount implements Serializable, Traversable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * invAccountId is the value that getId returns as this account's identity.
	 */
	private UUID				invAccountId;
	private UUID				sellingAgentId;
	private String				sellingAgentCode;
	private String				invAccountNo;
	private String				clientInvestmentAccount;
	private String				invAccountName;
	/**
	 * The Short code fields stay null until they are set, so unboxing them into short can throw
	 * NullPointerException.
	 */
	private Short				holderType;
	private Short				statementAddress;
	private Short				pledgeStatus;
	/**
	 * Both lists are stored and returned as the same reference, so a caller that adds to the
	 * returned list changes this account's contents.
	 */
	private List<InvestmentHolder>		investmentHolders;
	private List<ProductReinvested>		productReinvesteds;
	private String				createdBy;
	private Date				createdDate;
	private String				lastUpdatedBy;
	private Date				lastUpdatedDate;
	private String				lastApprovedBy;
	private Date				lastApprovedDate;
	private Date				lastVersionDate;
	private Short				deleteStatus;
	/**
	 * The flag starts false for every new instance. It plays no part in identity or in toString.
	 */
	private boolean				flagNewInvAccount	= false;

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
		// Trimming means that "  ACC01 " is stored as "ACC01". A null argument stays null.
		this.invAccountNo = invAccountNo == null ? null : invAccountNo.trim();
	}

	public String getInvAccountName() {
		return invAccountName;
	}

	public void setInvAccountName(String invAccountName) {
		this.invAccountName = invAccountName == null ? null : invAccountName.trim();
	}

	public Short getHolderType() {
		return holderType;
	}

	public void setHolderType(Short holderType) {
		this.holderType = holderType;
	}

	public Short getStatementAddress() {
		return statementAddress;
	}

	public void setStatementAddress(Short statementAddress) {
		this.statementAddress = statementAddress;
	}

	public Short getPledgeStatus() {
		return pledgeStatus;
	}

	public void setPledgeStatus(Short pledgeStatus) {
		this.pledgeStatus = pledgeStatus;
	}

	public List<InvestmentHolder> getInvestmentHolders() {
		return investmentHolders;
	}

	public void setInvestmentHolders(List<InvestmentHolder> investmentHolders) {
		this.investmentHolders = investmentHolders;
	}

	public List<ProductReinvested> getProductReinvesteds() {
		return productReinvesteds;
	}

	public void setProductReinvesteds(List<ProductReinvested> productReinvesteds) {
		this.productReinvesteds = productReinvesteds;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		// The user-name audit fields share this trim-or-null rule. The matching date fields are
		// stored as given.
		this.createdBy = createdBy == null ? null : createdBy.trim();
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
		this.lastUpdatedBy = lastUpdatedBy == null ? null : lastUpdatedBy.trim();
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public String getLastApprovedBy() {
		return lastApprovedBy;
	}

	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy.trim();
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public UUID getSellingAgentId() {
		return sellingAgentId;
	}

	public void setSellingAgentId(UUID sellingAgentId) {
		this.sellingAgentId = sellingAgentId;
	}

	public String getClientInvestmentAccount() {
		return clientInvestmentAccount;
	}

	public void setClientInvestmentAccount(String clientInvestmentAccount) {
		// Unlike invAccountNo, this value is not trimmed, so surrounding spaces are kept.
		this.clientInvestmentAccount = clientInvestmentAccount;
	}

	public String getSellingAgentCode() {
		return sellingAgentCode;
	}

	public void setSellingAgentCode(String sellingAgentCode) {
		// The agent code is stored untrimmed, and nothing here checks it against sellingAgentId.
		this.sellingAgentCode = sellingAgentCode;
	}

	public boolean isFlagNewInvAccount() {
		return flagNewInvAccount;
	}

	public void setFlagNewInvAccount(boolean flagNewInvAccount) {
		this.flagNewInvAccount = flagNewInvAccount;
	}

	@Override
	public Object getId() {
		return this.invAccountId;
	}

	@Override
	public String toString() {
		// Printing the holder list calls each element's toString, and for InvestmentHolder that
		// output holds only its three own fields.
		return "InvestmentAccount [invAccountId=" + invAccountId + ", sellingAgentId=" + sellingAgentId + ", sellingAgentCode=" + sellingAgentCode + ", invAccountNo=" + invAccountNo
				+ ", clientInvestmentAccount=" + clientInvestmentAccount + ", invAccountName=" + invAccountName + ", holderType=" + holderType + ", statementAddress=" + statementAddress
				+ ", pledgeStatus=" + pledgeStatus + ", investmentHolders=" + investmentHolders + ", productReinvesteds=" + productReinvesteds + ", createdBy=" + createdBy + ", createdDate=" + createdDate
				+ ", lastUpdatedBy=" + lastUpdatedBy + ", lastUpdatedDate=" + lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate + ", lastVersionDate="
				+ lastVersionDate + ", deleteStatus=" + deleteStatus + "]";
	}
}
