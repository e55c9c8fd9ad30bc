package draritor.avantrade.foundation.model.domain;

import java.util.UUID;

/**
 * Declares fields with the same names as SettlementAccount's private fields. Because the accessors
 * below are overridden, they read and write only these copies, and the parent's copies of the same
 * names are left as they were.
 */
public class SettlementAccountExt extends SettlementAccount{

	private static final long serialVersionUID = 1L;
	
    /**
     * invAccountId and invAccountNo exist only here, with no counterpart in the parent.
     */
    private UUID invAccountId;

	private String invAccountNo;

	private UUID stlAccountId;


	private String stlAccountNo;


	private String holderName;


	private String currencyCode;


	private Short holderType;


	private Short accountStatus;


	private UUID accountType;


	private UUID bankName;


	private UUID bankBranch;
	
	private String branchCode;
	private String branchName;
	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	private String mcaAcctNo;

	public UUID getInvAccountId() {
		return invAccountId;
	}

	public void setInvAccountId(UUID invAccountId) {
		this.invAccountId = invAccountId;
	}

	/**
	 * @return the invAccountNo
	 */
	public String getInvAccountNo() {
		return invAccountNo;
	}

	/**
	 * @param invAccountNo the invAccountNo to set
	 */
	public void setInvAccountNo(String invAccountNo) {
		this.invAccountNo = invAccountNo;
	}

	/**
	 * @return the stlAccountId
	 */
	public UUID getStlAccountId() {
		return stlAccountId;
	}

	/**
	 * @param stlAccountId the stlAccountId to set
	 */
	public void setStlAccountId(UUID stlAccountId) {
		this.stlAccountId = stlAccountId;
	}

	/**
	 * @return the stlAccountNo
	 */
	public String getStlAccountNo() {
		return stlAccountNo;
	}

	/**
	 * @param stlAccountNo the stlAccountNo to set
	 */
	public void setStlAccountNo(String stlAccountNo) {
		// Stored as given. Unlike the parent's setter, this one does not trim and does not
		// normalize whitespace.
		this.stlAccountNo = stlAccountNo;
	}

	/**
	 * @return the holderName
	 */
	public String getHolderName() {
		return holderName;
	}

	/**
	 * @param holderName the holderName to set
	 */
	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * @param currencyCode the currencyCode to set
	 */
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	/**
	 * @return the holderType
	 */
	public Short getHolderType() {
		return holderType;
	}

	/**
	 * @param holderType the holderType to set
	 */
	public void setHolderType(Short holderType) {
		this.holderType = holderType;
	}

	/**
	 * @return the accountStatus
	 */
	public Short getAccountStatus() {
		return accountStatus;
	}

	/**
	 * @param accountStatus the accountStatus to set
	 */
	public void setAccountStatus(Short accountStatus) {
		this.accountStatus = accountStatus;
	}

	/**
	 * @return the accountType
	 */
	public UUID getAccountType() {
		return accountType;
	}

	/**
	 * @param accountType the accountType to set
	 */
	public void setAccountType(UUID accountType) {
		this.accountType = accountType;
	}

	/**
	 * @return the bankName
	 */
	public UUID getBankName() {
		return bankName;
	}

	/**
	 * @param bankName the bankName to set
	 */
	public void setBankName(UUID bankName) {
		this.bankName = bankName;
	}

	/**
	 * @return the bankBranch
	 */
	public UUID getBankBranch() {
		return bankBranch;
	}

	/**
	 * @param bankBranch the bankBranch to set
	 */
	public void setBankBranch(UUID bankBranch) {
		this.bankBranch = bankBranch;
	}

	public String getMcaAcctNo() {
		return mcaAcctNo;
	}

	public void setMcaAcctNo(String mcaAcctNo) {
		this.mcaAcctNo = mcaAcctNo;
	}

	/**
	 * Lists this class's fields only. branchCode, branchName, mcaAcctNo and the inherited audit
	 * dates and users are left out.
	 */
	@Override
	public String toString() {
		return "SettlementAccountExt [, invAccountId=" + invAccountId
				+ ", invAccountNo=" + invAccountNo + ", stlAccountId=" + stlAccountId
				+ ", stlAccountNo=" + stlAccountNo + ", holderName=" + holderName
				+ ", holderType=" + holderType + ", currencyCode=" + currencyCode
				+ ", accountStatus=" + accountStatus + ", accountType=" + accountType
				+ ", bankName=" + bankName + ", bankBranch=" + bankBranch + "]";
	}
	
	
	
}
