/*
 * Models one PPN journal entry: the tax amount to move from a From account to a To account, each
 * side given by account number, type, cost center, currency and rate, with the fee amount and fee
 * rate beside it, the posting status and approval audit fields. Each header points to its group by
 * UUID and owns a list of PpnJournalPostingDetail rows that name the transactions it covers. The
 * two nested enums translate stored numbers, PpnJournalPostingStatus for postingStatus and
 * PpnJournalPostingType for ppnType, and the static helpers only create new random identifiers.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * One PPN (value added tax) journal to post to NCBS: the tax amount moved from the escrow
 * account (From side) to the GL account (To side), with the transactions it covers as details.
 * ppnType takes the PPNTrxType codes.
 */
public class PpnJournalPostingHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Posting state of a header. A header without a status has not been stored yet.
	 */
	public enum PpnJournalPostingStatus {
		/**
		 * Persist getCode(), not ordinal(): the codes run from 1 to 4 while the ordinals run from
		 * 0 to 3, so storing the ordinal would shift every status by one.
		 */
		SUBMITTED((short) 1),
		POSTING_RESPONSE_SUCCESS((short) 2),
		POSTING_RESPONSE_FAILED((short) 3),
		CANCELLED((short) 4);

		/**
		 * This enum has no lookup from a code back to a constant, so mapping a stored
		 * postingStatus back means scanning values() for a matching getCode().
		 */
		private short code;

		PpnJournalPostingStatus(short code) {
			this.code = code;
		}

		public short getCode() {
			return code;
		}
	}

	/**
	 * Kind of PPN a header posts, with the PPNTrxType codes. toString gives the description
	 * shown on screen.
	 */
	public enum PpnJournalPostingType {
		/**
		 * The codes are not consecutive (1 to 3, then 10, 11 and 20), so they cannot serve as
		 * array indexes or ordinals.
		 */
		MANAGEMENT_FEE(1, "Management Fee"),
		SWITCHING_FEE(2, "Switching Fee"),
		UPFRONT_FEE(3, "Upfront Fee"),
		SUBSCRIPTION(10, "Subscription"),
		/**
		 * name() is RSP but toString() gives DRIP, so code that needs the constant's identifier
		 * must call name(), and valueOf expects RSP, not the description.
		 */
		RSP(11, "DRIP"),
		REDEMPTION(20, "Redemption");

		private int code;
		private String description;

		PpnJournalPostingType(int code, String description) {
			this.code = code;
			this.description = description;
		}

		/**
		 * Returns null for an unknown code.
		 */
		public static PpnJournalPostingType fromCode(int code) {
			// A linear scan over the six constants; the codes are unique, so the first match is
			// the only one. For example, fromCode(11) returns RSP, shown as DRIP, and fromCode(4)
			// returns null, which callers must check before using the result.
			for (PpnJournalPostingType type : PpnJournalPostingType.values()) {
				if (type.code == code) {
					return type;
				}
			}
			return null;
		}

		/**
		 * Because of this override, string concatenation and String.valueOf give the description,
		 * while name() still gives the constant's identifier.
		 */
		@Override
		public String toString() {
			return description;
		}
	}

	private UUID ppnJournalPostingHeaderId;
	private UUID ppnJournalPostingGroupId;
	private String refNo;
	/**
	 * Boxed, so passing a null ppnType to fromCode(int) unboxes it and throws
	 * NullPointerException.
	 */
	private Integer ppnType;
	private Date ppnDate;
	private String accountNumberFrom;
	private String accountTypeFrom;
	private String costCenterFrom;
	private String currencyFrom;
	private BigDecimal rateFrom;
	private String accountNumberTo;
	private String accountTypeTo;
	private String costCenterTo;
	private String currencyTo;
	private BigDecimal rateTo;
	private String serviceBranchCode;
	private String overrideCode;
	/**
	 * taxAmount, feeAmount and feeRate are separate fields; nothing here computes taxAmount from
	 * the other two, so setting one leaves the others as they were.
	 */
	private BigDecimal taxAmount;
	private BigDecimal feeAmount;
	private BigDecimal feeRate;
	/**
	 * Holds a PpnJournalPostingStatus code as a Short rather than the enum itself, so check it for
	 * null and then compare it with status.getCode().
	 */
	private Short postingStatus;
	private String remarks;
	private UUID avmTrxId;
	/**
	 * Stored and returned by reference: adding through the getter changes this header, and null
	 * means no list was set, which differs from an empty list.
	 */
	private List<PpnJournalPostingDetail> ppnJournalPostingDetails;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;

	public UUID getPpnJournalPostingHeaderId() {
		return ppnJournalPostingHeaderId;
	}

	public void setPpnJournalPostingHeaderId(UUID ppnJournalPostingHeaderId) {
		this.ppnJournalPostingHeaderId = ppnJournalPostingHeaderId;
	}

	public UUID getPpnJournalPostingGroupId() {
		return ppnJournalPostingGroupId;
	}

	public void setPpnJournalPostingGroupId(UUID ppnJournalPostingGroupId) {
		this.ppnJournalPostingGroupId = ppnJournalPostingGroupId;
	}

	public String getRefNo() {
		return refNo;
	}

	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}

	public Integer getPpnType() {
		return ppnType;
	}

	public void setPpnType(Integer ppnType) {
		this.ppnType = ppnType;
	}

	public Date getPpnDate() {
		return ppnDate;
	}

	public void setPpnDate(Date ppnDate) {
		this.ppnDate = ppnDate;
	}

	public String getAccountNumberFrom() {
		return accountNumberFrom;
	}

	public void setAccountNumberFrom(String accountNumberFrom) {
		this.accountNumberFrom = accountNumberFrom;
	}

	public String getAccountTypeFrom() {
		return accountTypeFrom;
	}

	public void setAccountTypeFrom(String accountTypeFrom) {
		this.accountTypeFrom = accountTypeFrom;
	}

	public String getCostCenterFrom() {
		return costCenterFrom;
	}

	public void setCostCenterFrom(String costCenterFrom) {
		this.costCenterFrom = costCenterFrom;
	}

	public String getCurrencyFrom() {
		return currencyFrom;
	}

	public void setCurrencyFrom(String currencyFrom) {
		this.currencyFrom = currencyFrom;
	}

	public BigDecimal getRateFrom() {
		return rateFrom;
	}

	public void setRateFrom(BigDecimal rateFrom) {
		this.rateFrom = rateFrom;
	}

	public String getAccountNumberTo() {
		return accountNumberTo;
	}

	public void setAccountNumberTo(String accountNumberTo) {
		this.accountNumberTo = accountNumberTo;
	}

	public String getAccountTypeTo() {
		return accountTypeTo;
	}

	public void setAccountTypeTo(String accountTypeTo) {
		this.accountTypeTo = accountTypeTo;
	}

	public String getCostCenterTo() {
		return costCenterTo;
	}

	public void setCostCenterTo(String costCenterTo) {
		this.costCenterTo = costCenterTo;
	}

	public String getCurrencyTo() {
		return currencyTo;
	}

	public void setCurrencyTo(String currencyTo) {
		this.currencyTo = currencyTo;
	}

	public BigDecimal getRateTo() {
		return rateTo;
	}

	public void setRateTo(BigDecimal rateTo) {
		this.rateTo = rateTo;
	}

	public String getServiceBranchCode() {
		return serviceBranchCode;
	}

	public void setServiceBranchCode(String serviceBranchCode) {
		this.serviceBranchCode = serviceBranchCode;
	}

	public String getOverrideCode() {
		return overrideCode;
	}

	public void setOverrideCode(String overrideCode) {
		this.overrideCode = overrideCode;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}

	public BigDecimal getFeeRate() {
		return feeRate;
	}

	public void setFeeRate(BigDecimal feeRate) {
		this.feeRate = feeRate;
	}

	public Short getPostingStatus() {
		return postingStatus;
	}

	public void setPostingStatus(Short postingStatus) {
		this.postingStatus = postingStatus;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public UUID getAvmTrxId() {
		return avmTrxId;
	}

	public void setAvmTrxId(UUID avmTrxId) {
		this.avmTrxId = avmTrxId;
	}

	public List<PpnJournalPostingDetail> getPpnJournalPostingDetails() {
		return ppnJournalPostingDetails;
	}

	public void setPpnJournalPostingDetails(List<PpnJournalPostingDetail> ppnJournalPostingDetails) {
		this.ppnJournalPostingDetails = ppnJournalPostingDetails;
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

	public String getLastApprovedBy() {
		return lastApprovedBy;
	}

	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy;
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}

	/**
	 * A fresh random UUID on each call, drawn separately from refNo, so the header id and the
	 * reference number are unrelated.
	 */
	public static UUID generateId() {
		return UUID.randomUUID();
	}

	/**
	 * A new reference number: a random UUID in its hyphenated text form. The NCBS request uses it
	 * without the hyphens as the transaction id.
	 */
	public static String generateRefNo() {
		// The text form is 36 characters of lowercase hex in 8-4-4-4-12 groups, and 32 characters
		// once the four hyphens are removed. Each call draws a new value, so calling it twice for
		// one header gives two different numbers.
		return UUID.randomUUID().toString();
	}
}
