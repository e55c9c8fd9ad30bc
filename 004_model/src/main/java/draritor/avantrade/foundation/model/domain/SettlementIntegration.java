/*
 * Carries the result of one integration step for a settlement: the account, transaction and
 * journal numbers, a blocking amount and reason, an error code and description, and two UUIDs. It
 * is a plain mutable bean with no validation, and every field starts as null. Almost every value
 * is held as text, so any parsing or formatting is left to whoever fills or reads it.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class SettlementIntegration implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accountNo;
	private String errorCode;
	private String trxNo;
	/**
	 * Kept as text, not as a number. The bean neither parses nor checks it, so the sign, scale and
	 * separators are whatever the caller stored.
	 */
	private String blockingAmount;
	private String blockingReason;
	/**
	 * Stored apart from errorCode. Nothing here keeps the two in step, so one may be set while the
	 * other stays null.
	 */
	private String errorDesc;
	private UUID integrationId;
	private String journalNo;
	/**
	 * A String, unlike the Date fields of the sibling beans, so this class applies no date pattern
	 * and no comparison.
	 */
	private String systemDate;
	/**
	 * Only a UUID is held here, not the settlement object, so a reader must load the related
	 * record itself.
	 */
	private UUID trxSettlementId;

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getTrxNo() {
		return trxNo;
	}

	public void setTrxNo(String trxNo) {
		this.trxNo = trxNo;
	}

	public String getBlockingAmount() {
		return blockingAmount;
	}

	public void setBlockingAmount(String blockingAmount) {
		this.blockingAmount = blockingAmount;
	}

	public String getBlockingReason() {
		return blockingReason;
	}

	public void setBlockingReason(String blockingReason) {
		this.blockingReason = blockingReason;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public UUID getIntegrationId() {
		return integrationId;
	}

	public void setIntegrationId(UUID integrationId) {
		this.integrationId = integrationId;
	}

	public String getJournalNo() {
		return journalNo;
	}

	public void setJournalNo(String journalNo) {
		this.journalNo = journalNo;
	}

	public String getSystemDate() {
		return systemDate;
	}

	public void setSystemDate(String systemDate) {
		this.systemDate = systemDate;
	}

	public UUID getTrxSettlementId() {
		return trxSettlementId;
	}

	public void setTrxSettlementId(UUID trxSettlementId) {
		this.trxSettlementId = trxSettlementId;
	}
}
