/*
 * A serializable data holder for one cash account: its bank, branch, number, name and two status
 * flags. It has no logic, and every field is stored and returned as given.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * Cash account of a UT product at a bank. accountStatus and deleteStatus take BooleanStatus codes.
 */
public class CashAccount implements Serializable {
	/**
	 * Fixed version id; changing it stops earlier serialized accounts from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private UUID cashAccountId;
	/**
	 * Kept beside bankName, so a holder can carry both the id and the display name.
	 */
	private UUID bankId;
	private String bankName;
	private String branchName;
	private String accountNo;
	private String accountName;
	private Short accountStatus;
	/**
	 * Kept apart from accountStatus, so an account can be marked deleted whatever its account
	 * status.
	 */
	private Short deleteStatus;

	public UUID getCashAccountId() {
		return cashAccountId;
	}

	public void setCashAccountId(UUID cashAccountId) {
		this.cashAccountId = cashAccountId;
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

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public Short getAccountStatus() {
		return accountStatus;
	}

	public void setAccountStatus(Short accountStatus) {
		this.accountStatus = accountStatus;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
}
