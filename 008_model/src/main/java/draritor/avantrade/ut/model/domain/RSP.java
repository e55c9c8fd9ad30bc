/*
 * Holds one RSP record as a mutable, serializable bean. The record covers the identifiers of the
 * customer, accounts, branches, product and fee structure, along with amounts and fee rates,
 * installment and schedule settings, run counters, status, attached documents and audit stamps.
 * Callers fill it through setters and read it through getters. Several String setters trim their
 * input, so those stored values never keep leading or trailing blanks, and null passes through
 * unchanged. getId exposes rspId as the record's identifier, and toString renders most fields for
 * logging.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RSP implements Serializable, Traversable, CommonTransaction {

	/**
	 * Fixed at 1, so a stream written before a field was added can still be read, with the new
	 * field left null; changing this number makes older streams unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Record key; getId returns it, so a record without it reports a null id.
	 */
	private UUID rspId;
	private UUID customerId;
	private UUID invAccountId;
	private UUID trxBranchId;
	private UUID salesId;
	private UUID salesBranchId;
	private UUID inputterBranchId;
	private UUID productId;
	private UUID stlAccountId;
	private UUID feeStructureId;
	private String trxCurrency;
	private Date rspDate;
	private String orderNo;
	private String rspNo;
	/**
	 * Boxed Long, so an unset sequence reads as null, not 0, and unboxing it before setRspSeq runs
	 * throws NullPointerException.
	 */
	private Long rspSeq;
	/**
	 * All money and rate fields are BigDecimal; compare them with compareTo, since equals also
	 * weighs scale, e.g. 10.0 and 10.00 are not equal under equals.
	 */
	private BigDecimal trxAmount;
	/**
	 * The Short codes here and below are boxed, so each one is null until set and must be checked
	 * before unboxing.
	 */
	private Short calculationType;
	private Short appliedFeeType;
	private BigDecimal origFeeRate;
	private BigDecimal newFeeRate;
	private BigDecimal feeAmount;
	private BigDecimal netAmount;
	private BigDecimal settlementAmount;
	private BigDecimal adminFee;
	private Short installmentType;
	private Integer installmentPeriod;
	private Short installmentDate;
	private Short maxRetry;
	private String referralInfo;
	private String note;
	/**
	 * These four schedule dates are independent fields; this class only stores them and never
	 * derives one from another or checks their order.
	 */
	private Date lastSchedule;
	private Date lastActualSchedule;
	private Date nextSchedule;
	private Date nextActualSchedule;
	/**
	 * Plain stored counter; nothing in this class increments it, so callers own every update.
	 */
	private Integer counter;
	private Short activeStatus;
	private String trxStatus;
	/**
	 * Holds the list reference passed to setRspDocuments; neither setter nor getter copies it, so
	 * edits made through either reference show up in both.
	 */
	private List<RSPDocument> rspDocuments;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private Date lastVersionDate;
	private Date firstScheduleDate;
	private Date endScheduleDate;
	/**
	 * Like counter, only stored here; it is null, not 0, until set.
	 */
	private Integer failedCounter;
	private UUID reasonId;
	private String reasonName;
	private String reasonOthers;
	private UUID promoCodeId;
	private String referralId;
	
	/**
	 * Leaves every field null until setters fill them in.
	 */
	public RSP() {
		super();
	}

	public UUID getRspId() {
		return rspId;
	}

	public void setRspId(UUID rspId) {
		this.rspId = rspId;
	}

	public UUID getCustomerId() {
		return customerId;
	}

	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public UUID getInvAccountId() {
		return invAccountId;
	}

	public void setInvAccountId(UUID invAccountId) {
		this.invAccountId = invAccountId;
	}

	public UUID getTrxBranchId() {
		return trxBranchId;
	}

	public void setTrxBranchId(UUID trxBranchId) {
		this.trxBranchId = trxBranchId;
	}

	public UUID getSalesId() {
		return salesId;
	}

	public void setSalesId(UUID salesId) {
		this.salesId = salesId;
	}

	public UUID getSalesBranchId() {
		return salesBranchId;
	}

	public void setSalesBranchId(UUID salesBranchId) {
		this.salesBranchId = salesBranchId;
	}

	public UUID getInputterBranchId() {
		return inputterBranchId;
	}

	public void setInputterBranchId(UUID inputterBranchId) {
		this.inputterBranchId = inputterBranchId;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public UUID getStlAccountId() {
		return stlAccountId;
	}

	public void setStlAccountId(UUID stlAccountId) {
		this.stlAccountId = stlAccountId;
	}

	public UUID getFeeStructureId() {
		return feeStructureId;
	}

	public void setFeeStructureId(UUID feeStructureId) {
		this.feeStructureId = feeStructureId;
	}

	@Override
	public String getTrxCurrency() {
		return trxCurrency;
	}

	public void setTrxCurrency(String trxCurrency) {
		// Trims surrounding whitespace, e.g. " IDR " is stored as "IDR"; null stays null instead
		// of throwing, and an all-blank value becomes an empty string.
		this.trxCurrency = trxCurrency == null ? null : trxCurrency.trim();
	}

	public Date getRspDate() {
		return rspDate;
	}

	public void setRspDate(Date rspDate) {
		this.rspDate = rspDate;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		// Same trimming rule as the currency setter: " A12 " becomes "A12", and null passes
		// through.
		this.orderNo = orderNo == null ? null : orderNo.trim();
	}

	public String getRspNo() {
		return rspNo;
	}

	public void setRspNo(String rspNo) {
		// Trimmed like orderNo, so the stored rspNo never carries edge blanks.
		this.rspNo = rspNo == null ? null : rspNo.trim();
	}

	public Long getRspSeq() {
		return rspSeq;
	}

	public void setRspSeq(Long rspSeq) {
		this.rspSeq = rspSeq;
	}

	@Override
	public BigDecimal getTrxAmount() {
		return trxAmount;
	}

	public void setTrxAmount(BigDecimal trxAmount) {
		this.trxAmount = trxAmount;
	}

	public Short getCalculationType() {
		return calculationType;
	}

	public void setCalculationType(Short calculationType) {
		this.calculationType = calculationType;
	}

	@Override
	public Short getAppliedFeeType() {
		return appliedFeeType;
	}

	public void setAppliedFeeType(Short appliedFeeType) {
		this.appliedFeeType = appliedFeeType;
	}

	public BigDecimal getOrigFeeRate() {
		return origFeeRate;
	}

	public void setOrigFeeRate(BigDecimal origFeeRate) {
		this.origFeeRate = origFeeRate;
	}

	public BigDecimal getNewFeeRate() {
		return newFeeRate;
	}

	public void setNewFeeRate(BigDecimal newFeeRate) {
		this.newFeeRate = newFeeRate;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}

	public BigDecimal getNetAmount() {
		return netAmount;
	}

	public void setNetAmount(BigDecimal netAmount) {
		this.netAmount = netAmount;
	}

	public BigDecimal getSettlementAmount() {
		return settlementAmount;
	}

	public void setSettlementAmount(BigDecimal settlementAmount) {
		this.settlementAmount = settlementAmount;
	}

	public BigDecimal getAdminFee() {
		return adminFee;
	}

	public void setAdminFee(BigDecimal adminFee) {
		this.adminFee = adminFee;
	}

	public Short getInstallmentType() {
		return installmentType;
	}

	public void setInstallmentType(Short installmentType) {
		this.installmentType = installmentType;
	}

	public Integer getInstallmentPeriod() {
		return installmentPeriod;
	}

	public void setInstallmentPeriod(Integer installmentPeriod) {
		this.installmentPeriod = installmentPeriod;
	}

	public Short getInstallmentDate() {
		return installmentDate;
	}

	public void setInstallmentDate(Short installmentDate) {
		this.installmentDate = installmentDate;
	}

	public Short getMaxRetry() {
		return maxRetry;
	}

	public void setMaxRetry(Short maxRetry) {
		this.maxRetry = maxRetry;
	}

	public String getReferralInfo() {
		return referralInfo;
	}

	public void setReferralInfo(String referralInfo) {
		// Trims, so text entered with a trailing space or newline is stored without it; null is
		// kept as null.
		this.referralInfo = referralInfo == null ? null : referralInfo.trim();
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		// Trims the note the same way; inner spaces and line breaks are kept, and only the ends
		// are cut.
		this.note = note == null ? null : note.trim();
	}

	public Date getLastSchedule() {
		return lastSchedule;
	}

	public void setLastSchedule(Date lastSchedule) {
		this.lastSchedule = lastSchedule;
	}

	public Date getLastActualSchedule() {
		return lastActualSchedule;
	}

	public void setLastActualSchedule(Date lastActualSchedule) {
		this.lastActualSchedule = lastActualSchedule;
	}

	public Date getNextSchedule() {
		return nextSchedule;
	}

	public void setNextSchedule(Date nextSchedule) {
		this.nextSchedule = nextSchedule;
	}

	public Date getNextActualSchedule() {
		return nextActualSchedule;
	}

	public void setNextActualSchedule(Date nextActualSchedule) {
		this.nextActualSchedule = nextActualSchedule;
	}

	public Integer getCounter() {
		return counter;
	}

	public void setCounter(Integer counter) {
		this.counter = counter;
	}

	public Short getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(Short activeStatus) {
		this.activeStatus = activeStatus;
	}

	public String getTrxStatus() {
		return trxStatus;
	}

	public void setTrxStatus(String trxStatus) {
		// Trimmed, so a padded status and the bare status are stored as the same string and equals
		// on them succeeds.
		this.trxStatus = trxStatus == null ? null : trxStatus.trim();
	}

	public List<RSPDocument> getRspDocuments() {
		return rspDocuments;
	}

	public void setRspDocuments(List<RSPDocument> listRspDocument) {
		this.rspDocuments = listRspDocument;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		// Audit user names are trimmed on the way in; this setter and the two audit setters below
		// follow the same null-safe rule.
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

	public Object getId() {
		return this.rspId;
	}

	/**
	 * Stores the Date reference as given; java.util.Date is mutable, so changing that Date object
	 * later also changes what this record holds.
	 */
	public void setFirstScheduleDate(Date firstScheduleDate) {
		this.firstScheduleDate = firstScheduleDate;
	}

	public Date getFirstScheduleDate() {
		return firstScheduleDate;
	}

	public void setEndScheduleDate(Date endScheduleDate) {
		this.endScheduleDate = endScheduleDate;
	}

	public Date getEndScheduleDate() {
		return endScheduleDate;
	}

	/**
	 * Prints fields in declaration order but leaves out reasonId, reasonName, reasonOthers and
	 * promoCodeId; nulls print as "null", and the document list prints through each element's
	 * toString.
	 */
	@Override
	public String toString() {
		return "RSP [rspId=" + rspId + ", customerId=" + customerId + ", invAccountId=" + invAccountId
				+ ", trxBranchId=" + trxBranchId + ", salesId=" + salesId + ", salesBranchId=" + salesBranchId
				+ ", inputterBranchId=" + inputterBranchId + ", productId=" + productId + ", stlAccountId="
				+ stlAccountId + ", feeStructureId=" + feeStructureId + ", trxCurrency=" + trxCurrency + ", rspDate="
				+ rspDate + ", orderNo=" + orderNo + ", rspNo=" + rspNo + ", rspSeq=" + rspSeq + ", trxAmount="
				+ trxAmount + ", calculationType=" + calculationType + ", appliedFeeType=" + appliedFeeType
				+ ", origFeeRate=" + origFeeRate + ", newFeeRate=" + newFeeRate + ", feeAmount=" + feeAmount
				+ ", netAmount=" + netAmount + ", settlementAmount=" + settlementAmount + ", adminFee=" + adminFee
				+ ", installmentType=" + installmentType + ", installmentPeriod=" + installmentPeriod
				+ ", installmentDate=" + installmentDate + ", maxRetry=" + maxRetry + ", referralInfo=" + referralInfo
				+ ", note=" + note + ", lastSchedule=" + lastSchedule + ", lastActualSchedule=" + lastActualSchedule
				+ ", nextSchedule=" + nextSchedule + ", nextActualSchedule=" + nextActualSchedule + ", counter="
				+ counter + ", activeStatus=" + activeStatus + ", trxStatus=" + trxStatus + ", rspDocuments="
				+ rspDocuments + ", createdBy=" + createdBy + ", createdDate=" + createdDate + ", lastUpdatedBy="
				+ lastUpdatedBy + ", lastUpdatedDate=" + lastUpdatedDate + ", lastApprovedBy=" + lastApprovedBy
				+ ", lastApprovedDate=" + lastApprovedDate + ", lastVersionDate=" + lastVersionDate
				+ ", firstScheduleDate=" + firstScheduleDate + ", endScheduleDate=" + endScheduleDate
				+ ", failedCounter=" + failedCounter + ", referralId=" + referralId + "]";
	}

	public void setFailedCounter(Integer failedCounter) {
		this.failedCounter = failedCounter;
	}

	public Integer getFailedCounter() {
		return failedCounter;
	}

	public UUID getReasonId() {
		return reasonId;
	}

	public void setReasonId(UUID reasonId) {
		this.reasonId = reasonId;
	}

	public String getReasonName() {
		return reasonName;
	}

	/**
	 * Unlike the trimming setters, stores the name exactly as given, blanks included.
	 */
	public void setReasonName(String reasonName) {
		this.reasonName = reasonName;
	}

	public String getReasonOthers() {
		return reasonOthers;
	}

	/**
	 * Also untrimmed, so " x " is kept with its spaces.
	 */
	public void setReasonOthers(String reasonOthers) {
		this.reasonOthers = reasonOthers;
	}

	public UUID getPromoCodeId() {
		return promoCodeId;
	}

	public void setPromoCodeId(UUID promoCodeId) {
		this.promoCodeId = promoCodeId;
	}

	public String getReferralId() {
		return referralId;
	}

	/**
	 * referralId is stored untrimmed while referralInfo is trimmed, so padded input keeps its
	 * blanks here only.
	 */
	public void setReferralId(String referralId) {
		this.referralId = referralId;
	}
}
