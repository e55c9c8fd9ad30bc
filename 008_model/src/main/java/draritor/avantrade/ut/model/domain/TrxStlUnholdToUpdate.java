/*
 * Holds one transaction's settlement and hold-release data as a mutable bean: transaction and
 * settlement ids and statuses, the posting-file phase, the account, amount, description and
 * reference of a hold, and journal outcome fields. Every getter returns the stored field and every
 * setter overwrites it without checks, so values stay exactly as the caller put them, nulls
 * included. The class is not Serializable and overrides neither equals nor hashCode, so two
 * instances with identical values are still different keys in a HashSet or HashMap.
 */
package draritor.avantrade.ut.model.domain;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class TrxStlUnholdToUpdate {

	private UUID trxId;
	private String trxStatus;
	private String trxFlowStatus;
	private String trxProcessStatus;
	private UUID trxSettlementId;
	/**
	 * A Short wrapper, so null means the status was never set; auto-unboxing it while null, as
	 * when comparing it with a literal, throws NullPointerException.
	 */
	private Short trxSettlementStatus;
	private String trxSettlementPostingFilePhase;
	/**
	 * Same nullable Short handling as the settlement status applies here.
	 */
	private Short trxSettlementPostingFilePhaseNeedRetry;
	private UUID settlementId;
	private String settlementProcessStatus;
	private String unholdRequestFileName;
	/**
	 * Date is mutable and getTransactionDate returns this very object, so calling setTime on the
	 * returned value changes this bean too; the same holds for expiryDate.
	 */
	private Date transactionDate;
	private String casaAccountNumber;
	/**
	 * BigDecimal equals also compares scale, so 100.0 and 100.00 are unequal; use compareTo when
	 * matching hold amounts.
	 */
	private BigDecimal holdAmount;
	private String holdDescription;
	private String journalId;
	private String journalTransactionStatus;
	private String journalStatus;
	/**
	 * An Integer, unlike journalSuccessStatus below, so it stays null until set.
	 */
	private Integer journalType;
	private Date expiryDate;
	/**
	 * A primitive int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
	 */
	private int journalSuccessStatus;
	/**
	 * Starts at 0 and, being a primitive short, can never be null; setUnholdResponseFlag(1) does
	 * not compile because method arguments are not narrowed from int, so callers write
	 * setUnholdResponseFlag((short) 1).
	 */
	private short unholdResponseFlag = 0;
	private String holdReference;
	
	public UUID getTrxId() {
		return trxId;
	}
	
	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}
	
	public String getTrxStatus() {
		return trxStatus;
	}
	
	public void setTrxStatus(String trxStatus) {
		this.trxStatus = trxStatus;
	}
	
	public String getTrxFlowStatus() {
		return trxFlowStatus;
	}
	
	public void setTrxFlowStatus(String trxFlowStatus) {
		this.trxFlowStatus = trxFlowStatus;
	}
	
	
	public String getTrxProcessStatus() {
		return trxProcessStatus;
	}

	public void setTrxProcessStatus(String trxProcessStatus) {
		this.trxProcessStatus = trxProcessStatus;
	}

	public UUID getTrxSettlementId() {
		return trxSettlementId;
	}
	
	public void setTrxSettlementId(UUID trxSettlementId) {
		this.trxSettlementId = trxSettlementId;
	}
	
	public Short getTrxSettlementStatus() {
		return trxSettlementStatus;
	}
	
	public void setTrxSettlementStatus(Short trxSettlementStatus) {
		this.trxSettlementStatus = trxSettlementStatus;
	}
	
	public String getTrxSettlementPostingFilePhase() {
		return trxSettlementPostingFilePhase;
	}

	public void setTrxSettlementPostingFilePhase(String trxSettlementPostingFilePhase) {
		this.trxSettlementPostingFilePhase = trxSettlementPostingFilePhase;
	}

	public Short getTrxSettlementPostingFilePhaseNeedRetry() {
		return trxSettlementPostingFilePhaseNeedRetry;
	}

	public void setTrxSettlementPostingFilePhaseNeedRetry(Short trxSettlementPostingFilePhaseNeedRetry) {
		this.trxSettlementPostingFilePhaseNeedRetry = trxSettlementPostingFilePhaseNeedRetry;
	}
	
	public UUID getSettlementId() {
		return settlementId;
	}
	
	public void setSettlementId(UUID settlementId) {
		this.settlementId = settlementId;
	}
	
	public String getSettlementProcessStatus() {
		return settlementProcessStatus;
	}
	
	public void setSettlementProcessStatus(String settlementProcessStatus) {
		this.settlementProcessStatus = settlementProcessStatus;
	}
	
	public String getUnholdRequestFileName() {
		return unholdRequestFileName;
	}
	
	public void setUnholdRequestFileName(String unholdRequestFileName) {
		this.unholdRequestFileName = unholdRequestFileName;
	}
	
	public Date getTransactionDate() {
		return transactionDate;
	}
	
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
	
	public String getCasaAccountNumber() {
		return casaAccountNumber;
	}
	
	public void setCasaAccountNumber(String casaAccountNumber) {
		this.casaAccountNumber = casaAccountNumber;
	}
	
	public BigDecimal getHoldAmount() {
		return holdAmount;
	}
	
	public void setHoldAmount(BigDecimal holdAmount) {
		this.holdAmount = holdAmount;
	}
	
	public String getHoldDescription() {
		return holdDescription;
	}
	
	public void setHoldDescription(String holdDescription) {
		this.holdDescription = holdDescription;
	}
	
	public String getJournalId() {
		return journalId;
	}

	public void setJournalId(String journalId) {
		this.journalId = journalId;
	}

	public String getJournalTransactionStatus() {
		return journalTransactionStatus;
	}

	public void setJournalTransactionStatus(String journalTransactionStatus) {
		this.journalTransactionStatus = journalTransactionStatus;
	}

	public String getJournalStatus() {
		return journalStatus;
	}

	public void setJournalStatus(String journalStatus) {
		this.journalStatus = journalStatus;
	}

	public Integer getJournalType() {
		return journalType;
	}

	public void setJournalType(Integer journalType) {
		this.journalType = journalType;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public int getJournalSuccessStatus() {
		return journalSuccessStatus;
	}
	
	public void setJournalSuccessStatus(int journalSuccessStatus) {
		this.journalSuccessStatus = journalSuccessStatus;
	}

	public short getUnholdResponseFlag() {
		return unholdResponseFlag;
	}

	public void setUnholdResponseFlag(short unholdResponseFlag) {
		this.unholdResponseFlag = unholdResponseFlag;
	}
	
	public String getHoldReference() {
		return holdReference;
	}
	
	public void setHoldReference(String holdReference) {
		this.holdReference = holdReference;
	}

	/**
	 * Builds the text by string concatenation, so null fields print as null, Dates use
	 * Date.toString in the JVM default time zone, and BigDecimal values may appear in exponent
	 * form such as 1E+3.
	 */
	@Override
	public String toString() {
		return "TrxStlUnholdToUpdate{" +
				"trxId=" + trxId +
				", trxStatus=" + trxStatus +
				", trxFlowStatus=" + trxFlowStatus +
				", trxProcessStatus=" + trxProcessStatus +
				", trxSettlementId=" + trxSettlementId +
				", trxSettlementStatus=" + trxSettlementStatus +
				", trxSettlementPostingFilePhase=" + trxSettlementPostingFilePhase +
				", trxSettlementPostingFilePhaseNeedRetry=" + trxSettlementPostingFilePhaseNeedRetry +
				", settlementId=" + settlementId +
				", settlementProcessStatus=" + settlementProcessStatus +
				", unholdRequestFileName=" + unholdRequestFileName +
				", transactionDate=" + transactionDate +
				", casaAccountNumber=" + casaAccountNumber +
				", holdAmount=" + holdAmount +
				", holdDescription=" + holdDescription +
				", journalId=" + journalId +
				", journalTransactionStatus=" + journalTransactionStatus +
				", journalStatus=" + journalStatus +
				", journalType=" + journalType +
				", expiryDate=" + expiryDate +
				", journalSuccessStatus=" + journalSuccessStatus +
				", holdReference=" + holdReference + '}';
	}
}
