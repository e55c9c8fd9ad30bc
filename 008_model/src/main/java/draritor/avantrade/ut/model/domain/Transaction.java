/*
 * Holds one transaction as mutable bean state: links to customer, account, branches, product and
 * related operations, money and unit amounts, status codes, audit stamps, and plain text for
 * display. Each field is reached through a getter and setter. Several String setters trim their
 * input and keep null as null, so those values never carry surrounding spaces. getTrxAmount,
 * getAppliedFeeType and getTrxCurrency form the CommonTransaction view that Switching reads from
 * its outgoing leg. getId reports trxNo, toString dumps most fields, and spawn yields a new blank
 * instance.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.Settlement;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Transaction implements Serializable, Traversable, CommonTransaction {

	/**
	 * Fixed at 1 so serialized copies stay readable as long as the field layout is kept
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * A null UUID here simply means the link is unset. Nothing in this class requires any of these
	 * ids to be present or checks them.
	 */
	private UUID trxId;
	private UUID customerId;
	private UUID invAccountId;
	private UUID trxBranchId;
	private UUID salesId;
	private UUID salesBranchId;
	private UUID inputterBranchId;
	private UUID productId;
	private UUID switchingId;
	private UUID dividendId;
	private UUID disbursementId;
	private UUID feeStructureId;
	/**
	 * Stored trimmed by its setter. Switching returns this value as its own currency when an
	 * outgoing leg is set.
	 */
	private String trxCurrency;
	private Short trxTypeGroup;
	private Short trxType;
	private Date trxDate;
	private Date priceDate;
	private String orderNo;
	/**
	 * Stored trimmed, and it doubles as the value getId returns. A transaction with no trxNo
	 * therefore has a null id.
	 */
	private String trxNo;
	private Long trxSeq;
	/**
	 * This one field is read and written through two accessor pairs, getTradingNav/setTradingNav
	 * and getTradingNAV/setTradingNAV. A write through either pair is seen by both getters.
	 */
	private BigDecimal tradingNAV;
	/**
	 * Part of the CommonTransaction view. Switching returns it unchanged, or zero when it has no
	 * outgoing leg. A Transaction itself returns null when this field is unset.
	 */
	private BigDecimal trxAmount;
	private Short redemptionType;
	private Short calculationType;
	private Short appliedFeeType;
	private BigDecimal origFeeRate;
	private BigDecimal newFeeRate;
	private BigDecimal feeAmount;
	private BigDecimal netAmount;
	private BigDecimal settlementAmount;
	private BigDecimal taxRate;
	private BigDecimal taxAmount;
	private BigDecimal adminFee;
	private BigDecimal orderUnit;
	private BigDecimal remainingUnit;
	/**
	 * These three status codes and the referral and note texts below are stored trimmed by their
	 * setters.
	 */
	private String trxStatus;
	private String trxFlowStatus;
	private String processStatus;
	private String referralInfo;
	private String note;
	/**
	 * The setter keeps the very list it is given, and the getter hands that same list back.
	 * Changes made through either reference show up in this transaction and in toString.
	 */
	private List<TransactionDocument> transactionDocuments;
	private Settlement transactionSettlement;


	/**
	 * Audit stamps. The two name fields are trimmed on set. The dates are kept as the given Date
	 * objects, so later changes to those objects show through.
	 */
	private String createdBy;
	private Date createdDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;

	private UUID batchId;
	private String referralId;

	private UUID rspId;
	private Short retryCount;

	private UUID sellingAgentId;

	private UUID assetTransferId;

	private UUID adjustmentId;

	private UUID productClosureId;

	/**
	 * The getter and setter keep the capital "ID" spelling: getMassSwitchingID and
	 * setMassSwitchingID.
	 */
	private UUID massSwitchingID;
	private Short coolingOffFlag;
	private BigDecimal refundFeeAmount;
	private BigDecimal refundTaxAmount;
	private Short subscriptionType;
	private Short differentRiskProfile;

	/**
	 * These text fields and those that follow are stored exactly as given, without the trimming
	 * the earlier setters apply. Leading or trailing spaces therefore survive here.
	 */
	private String cifBank;
	private String invAccountNo;
	private String accountNo;
	private String customerFullName;
	private Short settlementStatus;

	private String productName1;
	private String productName2;
	private String cutoffTimeProductSwitchfrom;
	private String cutoffTimeProductSwitchTo;

	private UUID reasonId;
	private String reasonName;
	private String reasonOthers;

	private UUID promoCodeId;
	private UUID stlAccountId;

	/**
	 * None of the fields from here to the end of the list appear in toString, so they never show
	 * up in its output.
	 */
	private BigDecimal minimumSubscriptionAmount;
	private BigDecimal minimumTopupAmount;
	private BigDecimal estimatedAmount;
	private String remarks;
	private String groupDate;
	private String accType;
	private String closeEndProductName;

	public String getCloseEndProductName() {
		return closeEndProductName;
	}

	public void setCloseEndProductName(String closeEndProductName) {
		this.closeEndProductName = closeEndProductName;
	}

	public String getAccType() {
		return accType;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getGroupDate() {
		return groupDate;
	}

	public void setGroupDate(String groupDate) {
		this.groupDate = groupDate;
	}

	public Short getDifferentRiskProfile() {
		return differentRiskProfile;
	}

	public void setDifferentRiskProfile(Short differentRiskProfile) {
		this.differentRiskProfile = differentRiskProfile;
	}

	/**
	 * Compact one-line accessors. They behave the same as the multi-line ones and do no trimming;
	 * referralId is kept exactly as passed.
	 */
	public void setRetryCount( Short retryCount ){ this.retryCount = retryCount; }

	public Short getRetryCount(){ return this.retryCount; }

	public void setRspId( UUID rspId ){ this.rspId = rspId; }

	public UUID getRspId(){ return this.rspId; }

	public void setReferralId( String referralId ){ this.referralId = referralId; }

	public String getReferralId(){ return this.referralId; }

	public UUID getBatchId() {
		return batchId;
	}

	public void setBatchId(UUID batchId) {
		this.batchId = batchId;
	}

	public UUID getTrxId() {
		return trxId;
	}

	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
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

	public UUID getSwitchingId() {
		return switchingId;
	}

	public void setSwitchingId(UUID switchingId) {
		this.switchingId = switchingId;
	}

	public UUID getDividendId() {
		return dividendId;
	}

	public void setDividendId(UUID dividendId) {
		this.dividendId = dividendId;
	}

	public UUID getDisbursementId() {
		return disbursementId;
	}

	public void setDisbursementId(UUID disbursementId) {
		this.disbursementId = disbursementId;
	}

	public UUID getFeeStructureId() {
		return feeStructureId;
	}

	public void setFeeStructureId(UUID feeStructureId) {
		this.feeStructureId = feeStructureId;
	}

	/**
	 * Part of the CommonTransaction view, which Switching forwards when it has an outgoing leg.
	 */
	@Override
	public String getTrxCurrency() {
		return trxCurrency;
	}

	public void setTrxCurrency(String trxCurrency) {
		// Null stays null; otherwise leading and trailing whitespace is removed. For example, "
		// ABC " becomes "ABC". An all-space input becomes an empty string, not null.
		this.trxCurrency = trxCurrency == null ? null : trxCurrency.trim();
	}

	public Short getTrxTypeGroup() {
		return trxTypeGroup;
	}

	public void setTrxTypeGroup(Short trxTypeGroup) {
		this.trxTypeGroup = trxTypeGroup;
	}

	public Short getTrxType() {
		return trxType;
	}

	public void setTrxType(Short trxType) {
		this.trxType = trxType;
	}

	public Date getTrxDate() {
		return trxDate;
	}

	public void setTrxDate(Date trxDate) {
		this.trxDate = trxDate;
	}

	public Date getPriceDate() {
		return priceDate;
	}

	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		// Trimmed the same way as the currency. A value such as " 0012 " is kept as "0012", with
		// inner characters unchanged.
		this.orderNo = orderNo == null ? null : orderNo.trim();
	}

	public String getTrxNo() {
		return trxNo;
	}

	public void setTrxNo(String trxNo) {
		// Because getId returns this field, two inputs that differ only in outer spaces end up
		// with the same id after setting.
		this.trxNo = trxNo == null ? null : trxNo.trim();
	}

	public Long getTrxSeq() {
		return trxSeq;
	}

	public void setTrxSeq(Long trxSeq) {
		this.trxSeq = trxSeq;
	}

	/**
	 * Returns null when unset. Switching turns that case into zero only when its outgoing leg
	 * itself is missing, not when the leg's amount is null.
	 */
	@Override
	public BigDecimal getTrxAmount() {
		return trxAmount;
	}

	public void setTrxAmount(BigDecimal trxAmount) {
		this.trxAmount = trxAmount;
	}

	/**
	 * Same field as getTradingNAV below. Either getter returns the same value.
	 */
	public BigDecimal getTradingNav() {
		return tradingNAV;
	}

	public void setTradingNav(BigDecimal tradingNav) {
		this.tradingNAV = tradingNav;
	}

	public Short getRedemptionType() {
		return redemptionType;
	}

	public void setRedemptionType(Short redemptionType) {
		this.redemptionType = redemptionType;
	}

	public Short getCalculationType() {
		return calculationType;
	}

	public void setCalculationType(Short calculationType) {
		this.calculationType = calculationType;
	}

	/**
	 * Part of the CommonTransaction view. Switching returns this code from its outgoing leg, or
	 * null when there is none.
	 */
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

	public BigDecimal getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(BigDecimal taxRate) {
		this.taxRate = taxRate;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}

	public BigDecimal getAdminFee() {
		return adminFee;
	}

	public void setAdminFee(BigDecimal adminFee) {
		this.adminFee = adminFee;
	}

	public BigDecimal getOrderUnit() {
		return orderUnit;
	}

	public void setOrderUnit(BigDecimal orderUnit) {
		this.orderUnit = orderUnit;
	}

	public BigDecimal getRemainingUnit() {
		return remainingUnit;
	}

	public void setRemainingUnit(BigDecimal remainingUnit) {
		this.remainingUnit = remainingUnit;
	}

	public String getTrxStatus() {
		return trxStatus;
	}

	public void setTrxStatus(String trxStatus) {
		// Trimmed like the other status fields, so a status read back never has outer spaces. For
		// example, "NEW " is stored as "NEW".
		this.trxStatus = trxStatus == null ? null : trxStatus.trim();
	}

	public String getTrxFlowStatus() {
		return trxFlowStatus;
	}

	public void setTrxFlowStatus(String trxFlowStatus) {
		// Null stays null; other values lose leading and trailing whitespace.
		this.trxFlowStatus = trxFlowStatus == null ? null : trxFlowStatus.trim();
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		// Null stays null; other values lose leading and trailing whitespace.
		this.processStatus = processStatus == null ? null : processStatus.trim();
	}

	public String getReferralInfo() {
		return referralInfo;
	}

	public void setReferralInfo(String referralInfo) {
		// Null stays null; other values lose leading and trailing whitespace.
		this.referralInfo = referralInfo == null ? null : referralInfo.trim();
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		// Null stays null; other values lose leading and trailing whitespace.
		this.note = note == null ? null : note.trim();
	}

	/**
	 * Returns the stored reference itself, or null when no list was set. No empty list is
	 * substituted.
	 */
	public List<TransactionDocument> getTransactionDocuments() {
		return transactionDocuments;
	}

	public void setTransactionDocuments(List<TransactionDocument> transactionDocuments) {
		this.transactionDocuments = transactionDocuments;
	}

	public Settlement getTransactionSettlement() {
		return transactionSettlement;
	}

	public void setTransactionSettlement(Settlement transactionSettlement) {
		this.transactionSettlement = transactionSettlement;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		// Trimmed on set, like lastApprovedBy below.
		this.createdBy = createdBy == null ? null : createdBy.trim();
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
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



	/**
	 * The id is trxNo, not trxId. It is null until setTrxNo is called with a non-null value, and
	 * Switching reports it as its own id.
	 */
	public Object getId() {
		return trxNo;
	}

	public void setSellingAgentId(UUID sellingAgentId) {
		this.sellingAgentId = sellingAgentId;
	}

	public UUID getSellingAgentId() {
		return this.sellingAgentId;
	}

	public UUID getAssetTransferId() {
		return assetTransferId;
	}

	public void setAssetTransferId(UUID assetTransferId) {
		this.assetTransferId = assetTransferId;
	}

	public UUID getAdjustmentId() {
		return adjustmentId;
	}

	public void setAdjustmentId(UUID adjustmentId) {
		this.adjustmentId = adjustmentId;
	}

	public UUID getProductClosureId() {
		return productClosureId;
	}

	public void setProductClosureId(UUID productClosureId) {
		this.productClosureId = productClosureId;
	}

	public UUID getMassSwitchingID() {
		return massSwitchingID;
	}

	/**
	 * Writes the field that getMassSwitchingID reads.
	 */
	public void setMassSwitchingID (UUID massSwitchingID) {
		this.massSwitchingID = massSwitchingID;
	}

	public Short getCoolingOffFlag() {
		return coolingOffFlag;
	}

	public void setCoolingOffFlag(Short coolingOffFlag) {
		this.coolingOffFlag = coolingOffFlag;
	}

	public BigDecimal getRefundFeeAmount() {
		return refundFeeAmount;
	}

	public void setRefundFeeAmount(BigDecimal refundFeeAmount) {
		this.refundFeeAmount = refundFeeAmount;
	}

	public BigDecimal getRefundTaxAmount() {
		return refundTaxAmount;
	}

	public void setRefundTaxAmount(BigDecimal refundTaxAmount) {
		this.refundTaxAmount = refundTaxAmount;
	}

	public Short getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(Short subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public BigDecimal getTradingNAV() {
		return tradingNAV;
	}

	/**
	 * A second setter for tradingNAV. It overwrites any value stored through setTradingNav, and
	 * the reverse holds too.
	 */
	public void setTradingNAV(BigDecimal tradingNAV) {
		this.tradingNAV = tradingNAV;
	}

	public String getCifBank() {
		return cifBank;
	}

	public void setCifBank(String cifBank) {
		this.cifBank = cifBank;
	}

	public String getInvAccountNo() {
		return invAccountNo;
	}

	/**
	 * The parameter is named invAccount, but it is stored in invAccountNo without trimming.
	 */
	public void setInvAccountNo(String invAccount) {
		this.invAccountNo = invAccount;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getCustomerFullName() {
		return customerFullName;
	}

	public void setCustomerFullName(String customerFullName) {
		this.customerFullName = customerFullName;
	}

	public Short getSettlementStatus() {
		return settlementStatus;
	}

	public void setSettlementStatus(Short settlementStatus) {
		this.settlementStatus = settlementStatus;
	}

	public String getProductName1() {
		return productName1;
	}

	public void setProductName1(String productName1) {
		this.productName1 = productName1;
	}

	public String getProductName2() {
		return productName2;
	}

	public void setProductName2(String productName2) {
		this.productName2 = productName2;
	}

	public String getCutoffTimeProductSwitchfrom() {
		return cutoffTimeProductSwitchfrom;
	}

	public void setCutoffTimeProductSwitchfrom(String cutoffTimeProductSwitchfrom) {
		this.cutoffTimeProductSwitchfrom = cutoffTimeProductSwitchfrom;
	}

	public String getCutoffTimeProductSwitchTo() {
		return cutoffTimeProductSwitchTo;
	}

	public void setCutoffTimeProductSwitchTo(String cutoffTimeProductSwitchTo) {
		this.cutoffTimeProductSwitchTo = cutoffTimeProductSwitchTo;
	}

	public UUID getReasonId() {
		return reasonId;
	}

	public void setReasonId(UUID reasonId) {
		this.reasonId = reasonId;
	}

	public String getReasonOthers() {
		return reasonOthers;
	}

	public void setReasonOthers(String reasonOthers) {
		this.reasonOthers = reasonOthers;
	}

	public String getReasonName() {
		return reasonName;
	}

	public void setReasonName(String reasonName) {
		this.reasonName = reasonName;
	}

	public BigDecimal getMinimumSubscriptionAmount() {
		return minimumSubscriptionAmount;
	}

	public void setMinimumSubscriptionAmount(BigDecimal minimumSubscriptionAmount) {
		this.minimumSubscriptionAmount = minimumSubscriptionAmount;
	}

	public BigDecimal getMinimumTopupAmount() {
		return minimumTopupAmount;
	}

	public void setMinimumTopupAmount(BigDecimal minimumTopupAmount) {
		this.minimumTopupAmount = minimumTopupAmount;
	}

	public BigDecimal getEstimatedAmount() {
		return estimatedAmount;
	}

	public void setEstimatedAmount(BigDecimal estimatedAmount) {
		this.estimatedAmount = estimatedAmount;
	}

	public UUID getPromoCodeId() {
		return promoCodeId;
	}

	public void setPromoCodeId(UUID promoCodeId) {
		this.promoCodeId = promoCodeId;
	}

	public UUID getStlAccountId() {
		return stlAccountId;
	}

	public void setStlAccountId(UUID stlAccountId) {
		this.stlAccountId = stlAccountId;
	}

	/**
	 * Text fields are wrapped in single quotes, and unset ones print as null without quotes, for
	 * example trxNo='null' versus trxId=null. The documents list and the settlement are printed
	 * with their own toString. The seven fields declared after stlAccountId are left out of the
	 * output.
	 */
	@Override
	public String toString() {
		return "Transaction{" +
				"trxId=" + trxId +
				", customerId=" + customerId +
				", invAccountId=" + invAccountId +
				", trxBranchId=" + trxBranchId +
				", salesId=" + salesId +
				", salesBranchId=" + salesBranchId +
				", inputterBranchId=" + inputterBranchId +
				", productId=" + productId +
				", switchingId=" + switchingId +
				", dividendId=" + dividendId +
				", disbursementId=" + disbursementId +
				", feeStructureId=" + feeStructureId +
				", trxCurrency='" + trxCurrency + '\'' +
				", trxTypeGroup=" + trxTypeGroup +
				", trxType=" + trxType +
				", trxDate=" + trxDate +
				", priceDate=" + priceDate +
				", orderNo='" + orderNo + '\'' +
				", trxNo='" + trxNo + '\'' +
				", trxSeq=" + trxSeq +
				", tradingNAV=" + tradingNAV +
				", trxAmount=" + trxAmount +
				", redemptionType=" + redemptionType +
				", calculationType=" + calculationType +
				", appliedFeeType=" + appliedFeeType +
				", origFeeRate=" + origFeeRate +
				", newFeeRate=" + newFeeRate +
				", feeAmount=" + feeAmount +
				", netAmount=" + netAmount +
				", settlementAmount=" + settlementAmount +
				", taxRate=" + taxRate +
				", taxAmount=" + taxAmount +
				", adminFee=" + adminFee +
				", orderUnit=" + orderUnit +
				", remainingUnit=" + remainingUnit +
				", trxStatus='" + trxStatus + '\'' +
				", trxFlowStatus='" + trxFlowStatus + '\'' +
				", processStatus='" + processStatus + '\'' +
				", referralInfo='" + referralInfo + '\'' +
				", note='" + note + '\'' +
				", transactionDocuments=" + transactionDocuments +
				", transactionSettlement=" + transactionSettlement +
				", createdBy='" + createdBy + '\'' +
				", createdDate=" + createdDate +
				", lastApprovedBy='" + lastApprovedBy + '\'' +
				", lastApprovedDate=" + lastApprovedDate +
				", batchId=" + batchId +
				", referralId='" + referralId + '\'' +
				", rspId=" + rspId +
				", retryCount=" + retryCount +
				", sellingAgentId=" + sellingAgentId +
				", assetTransferId=" + assetTransferId +
				", adjustmentId=" + adjustmentId +
				", productClosureId=" + productClosureId +
				", massSwitchingID=" + massSwitchingID +
				", coolingOffFlag=" + coolingOffFlag +
				", refundFeeAmount=" + refundFeeAmount +
				", refundTaxAmount=" + refundTaxAmount +
				", subscriptionType=" + subscriptionType +
				", differentRiskProfile=" + differentRiskProfile +
				", cifBank='" + cifBank + '\'' +
				", invAccountNo='" + invAccountNo + '\'' +
				", accountNo='" + accountNo + '\'' +
				", customerFullName='" + customerFullName + '\'' +
				", settlementStatus=" + settlementStatus +
				", productName1='" + productName1 + '\'' +
				", productName2='" + productName2 + '\'' +
				", cutoffTimeProductSwitchfrom='" + cutoffTimeProductSwitchfrom + '\'' +
				", cutoffTimeProductSwitchTo='" + cutoffTimeProductSwitchTo + '\'' +
				", reasonId=" + reasonId +
				", reasonName='" + reasonName + '\'' +
				", reasonOthers='" + reasonOthers + '\'' +
				", promoCodeId=" + promoCodeId +
				", stlAccountId=" + stlAccountId +
				'}';
	}

	/**
	 * Each call returns a new instance with every field unset, so nothing is shared between calls.
	 */
	public static Transaction spawn() {
		return new Transaction( );
	}
}
