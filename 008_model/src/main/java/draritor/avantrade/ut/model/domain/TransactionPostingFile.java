/*
 * Holds one transaction as a flat, mutable, serializable bean. It combines the transaction's own
 * ids, amounts, statuses and audit fields with settlement, customer-name and product-account
 * details that sit on the same object. Nearly all members are plain getter/setter pairs, and the
 * only state is the instance fields. A few methods do more: some string setters trim their input,
 * getId exposes trxNo as the identity, getCustomerName picks between a composed personal name and
 * the company name, and toString prints only the transaction part. customerType must be set before
 * getCustomerName is called, because that method unboxes it.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.constant.CustomerType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Besides field access, the class defines only getId, getCustomerName and toString. It does not
 * define equals or hashCode, so two instances with the same trxNo are still unequal in
 * collections.
 */
public class TransactionPostingFile implements Serializable, Traversable, CommonTransaction {

	/**
	 * The UID is fixed at 1L, so serialized forms stay compatible only while changes are ones Java
	 * serialization tolerates, such as added fields. Removing a field or changing its type can
	 * make reading older serialized copies fail.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * trxId is a UUID but is not the value getId returns; identity through getId comes from trxNo
	 * instead.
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
	 * trxCurrency is trimmed by its setter, while currencyCode further down is stored exactly as
	 * given. The two can differ by surrounding spaces even when they name the same code.
	 */
	private String trxCurrency;
	private Short trxTypeGroup;
	private Short trxType;
	private Date trxDate;
	private Date priceDate;
	private String orderNo;
	private String trxNo;
	private Long trxSeq;
	/**
	 * One field is reached through two accessor pairs, getTradingNav/setTradingNav and
	 * getTradingNAV/setTradingNAV. A write through either pair is seen by both getters.
	 */
	private BigDecimal tradingNAV;
	/**
	 * The BigDecimal amounts from here down are only stored and returned. No field is derived from
	 * another here, so net, fee, tax and settlement values must be filled in consistently by
	 * whoever sets them.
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
	private String trxStatus;
	private String trxFlowStatus;
	private String processStatus;
	private String referralInfo;
	private String note;
	private String createdBy;
	private Date createdDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private String referralId;
	private UUID rspId;
	/**
	 * retryCount is a boxed Short with no increment logic in this class. Callers read it, change
	 * it and set it back, and it stays null until first set.
	 */
	private Short retryCount;
	private UUID assetTransferId;
	private UUID adjustmentId;
	private UUID productClosureId;
	private UUID massSwitchingID;
	private Short coolingOffFlag;
	private Short subscriptionType;
	private Short differentRiskProfile;
	/**
	 * productName and every field after it are left out of toString. This covers the settlement,
	 * customer-name and product-account fields, so log output does not show them.
	 */
	private String productName;
	
	/**
	 * The settlement fields from here on are stored untouched by their setters, with no trimming,
	 * unlike several transaction string fields above.
	 */
	private UUID trxSettlementId;
	private String moduleId;
	private Short settlementMethod;
	private Date settlementDate;
	private UUID stlAccountId;
	private UUID fundSource;   
    private String transferBankName;    
   private String transferBankBranch;   
    private String transferAccountType;  
    private String transferAccountNo;    
    /**
     * creditCardNo is held as a plain String and returned as stored. toString leaves it out
     * because it is declared after productName.
     */
    private String creditCardNo;
    private Short settlementStatus;
    private UUID saCashAccountId;
    private String cifBank;
    private String firstName;
    private String middleName;    
    private String lastName;
    private String stlAccountNo;
    private String currencyCode;
    private String branchCode;
    private String numericCode;
    private String lookupCode;
    /**
     * customerType is a boxed Short that getCustomerName unboxes, so it must be non-null whenever
     * the customer name is requested.
     */
    private Short customerType ;
    private String companyName;
    private String productSubAccountname;
    private String productSubAccountNo;
    private String productRedAccountName;
    private String productRedAccountNo;
    private String productFeeAccountName;
    private String productFeeAccountNo;
    /**
     * postingFilePhase and postingFilePhaseNeedRetry are only stored and returned here; nothing in
     * this class reads or changes them.
     */
    private String postingFilePhase;
    private Short postingFilePhaseNeedRetry;
    private String productExternalCode;
    
	public Short getDifferentRiskProfile() {
		return differentRiskProfile;
	}

	public void setDifferentRiskProfile(Short differentRiskProfile) {
		this.differentRiskProfile = differentRiskProfile;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * The setter takes the value as is; no lower or upper bound is enforced on the retry count.
	 */
	public void setRetryCount(Short retryCount) {
		this.retryCount = retryCount;
	}

	public Short getRetryCount() {
		return retryCount;
	}

	public void setRspId(UUID rspId) {
		this.rspId = rspId;
	}

	public UUID getRspId() {
		return rspId;
	}

	public void setReferralId(String referralId) {
		this.referralId = referralId;
	}

	public String getReferralId() {
		return referralId;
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

	public String getTrxCurrency() {
		return trxCurrency;
	}

	public void setTrxCurrency(String trxCurrency) {
		// Null is kept as null and any other value is trimmed, so "  ABC  " is stored as "ABC".
		// The same trim-or-null rule applies to orderNo, trxNo, trxStatus, trxFlowStatus,
		// processStatus, referralInfo, note, createdBy and lastApprovedBy. Every other String
		// setter stores its argument unchanged.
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
		// A blank orderNo such as "   " becomes the empty string, not null, because only null
		// skips the trim.
		this.orderNo = orderNo == null ? null : orderNo.trim();
	}

	public String getTrxNo() {
		return trxNo;
	}

	public void setTrxNo(String trxNo) {
		// Because getId returns this field, trimming here also makes the object's id the trimmed
		// value; " T1 " and "T1" give the same id.
		this.trxNo = trxNo == null ? null : trxNo.trim();
	}

	public Long getTrxSeq() {
		return trxSeq;
	}

	public void setTrxSeq(Long trxSeq) {
		this.trxSeq = trxSeq;
	}

	public BigDecimal getTrxAmount() {
		return trxAmount;
	}

	public void setTrxAmount(BigDecimal trxAmount) {
		this.trxAmount = trxAmount;
	}

	public BigDecimal getTradingNav() {
		return tradingNAV;
	}

	/**
	 * This setter writes the same field as setTradingNAV further down, so the last call of either
	 * one wins.
	 */
	public void setTradingNav(BigDecimal tradingNAV) {
		this.tradingNAV = tradingNAV;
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
		// Status strings are trimmed but not checked against any set of allowed values here.
		this.trxStatus = trxStatus == null ? null : trxStatus.trim();
	}

	public String getTrxFlowStatus() {
		return trxFlowStatus;
	}

	public void setTrxFlowStatus(String trxFlowStatus) {
		this.trxFlowStatus = trxFlowStatus == null ? null : trxFlowStatus.trim();
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus == null ? null : processStatus.trim();
	}

	public String getReferralInfo() {
		return referralInfo;
	}

	public void setReferralInfo(String referralInfo) {
		this.referralInfo = referralInfo == null ? null : referralInfo.trim();
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note == null ? null : note.trim();
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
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
	 * getId returns trxNo as an Object, or null if trxNo was never set. A caller that needs a
	 * String must cast the result.
	 */
	public Object getId() {
		return trxNo;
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

	public void setMassSwitchingID(UUID massSwitchingID) {
		this.massSwitchingID = massSwitchingID;
	}

	public Short getCoolingOffFlag() {
		return coolingOffFlag;
	}

	public void setCoolingOffFlag(Short coolingOffFlag) {
		this.coolingOffFlag = coolingOffFlag;
	}

	public Short getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(Short subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	/**
	 * This pair duplicates getTradingNav/setTradingNav over the same tradingNAV field, so either
	 * spelling reads or writes the same value.
	 */
	public BigDecimal getTradingNAV() {
		return tradingNAV;
	}

	public void setTradingNAV(BigDecimal tradingNAV) {
		this.tradingNAV = tradingNAV;
	}

	public UUID getTrxSettlementId() {
		return trxSettlementId;
	}

	public void setTrxSettlementId(UUID trxSettlementId) {
		this.trxSettlementId = trxSettlementId;
	}

	public String getModuleId() {
		return moduleId;
	}

	/**
	 * moduleId is stored untrimmed, unlike the status strings above.
	 */
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public Short getSettlementMethod() {
		return settlementMethod;
	}

	public void setSettlementMethod(Short settlementMethod) {
		this.settlementMethod = settlementMethod;
	}

	public Date getSettlementDate() {
		return settlementDate;
	}

	public void setSettlementDate(Date settlementDate) {
		this.settlementDate = settlementDate;
	}

	public UUID getStlAccountId() {
		return stlAccountId;
	}

	public void setStlAccountId(UUID stlAccountId) {
		this.stlAccountId = stlAccountId;
	}

	public UUID getFundSource() {
		return fundSource;
	}

	public void setFundSource(UUID fundSource) {
		this.fundSource = fundSource;
	}

	public String getTransferBankName() {
		return transferBankName;
	}

	public void setTransferBankName(String transferBankName) {
		this.transferBankName = transferBankName;
	}

	public String getTransferBankBranch() {
		return transferBankBranch;
	}

	public void setTransferBankBranch(String transferBankBranch) {
		this.transferBankBranch = transferBankBranch;
	}

	public String getTransferAccountType() {
		return transferAccountType;
	}

	public void setTransferAccountType(String transferAccountType) {
		this.transferAccountType = transferAccountType;
	}

	public String getTransferAccountNo() {
		return transferAccountNo;
	}

	public void setTransferAccountNo(String transferAccountNo) {
		this.transferAccountNo = transferAccountNo;
	}

	public String getCreditCardNo() {
		return creditCardNo;
	}

	/**
	 * The number is kept exactly as passed, and nothing in this class masks or formats it.
	 */
	public void setCreditCardNo(String creditCardNo) {
		this.creditCardNo = creditCardNo;
	}

	public Short getSettlementStatus() {
		return settlementStatus;
	}

	public void setSettlementStatus(Short settlementStatus) {
		this.settlementStatus = settlementStatus;
	}

	public UUID getSaCashAccountId() {
		return saCashAccountId;
	}

	public void setSaCashAccountId(UUID saCashAccountId) {
		this.saCashAccountId = saCashAccountId;
	}

	public String getCifBank() {
		return cifBank;
	}

	public void setCifBank(String cifBank) {
		this.cifBank = cifBank;
	}

	public String getFirstName() {
		return firstName;
	}

	/**
	 * firstName, middleName and lastName are stored untrimmed, so getCustomerName keeps any spaces
	 * they already contain.
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getStlAccountNo() {
		return stlAccountNo;
	}

	public void setStlAccountNo(String stlAccountNo) {
		this.stlAccountNo = stlAccountNo;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getBranchCode() {
		return branchCode;
	}

	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}

	public String getNumericCode() {
		return numericCode;
	}

	public void setNumericCode(String numericCode) {
		this.numericCode = numericCode;
	}
	
	public Short getCustomerType() {
		return customerType;
	}

	/**
	 * Any Short is accepted, including null; only getCustomerName reacts to the value, and it
	 * needs a non-null one.
	 */
	public void setCustomerType(Short customerType) {
		this.customerType = customerType;
	}


	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * The stored code is unboxed with shortValue and compared numerically to
	 * CustomerType.PERSONAL's code. On a match, the result is the personal name; for any other
	 * code it is companyName, which may be null.
	 */
	public String getCustomerName() {
		if (customerType.shortValue() == CustomerType.PERSONAL.getCode()) {

			// Each non-null middle or last name is prefixed with one space and null parts are
			// skipped. firstName "Ann", middleName null and lastName "Lee" give "Ann Lee". With
			// only lastName "Lee" set the result is " Lee", with a leading space. With all three
			// null it is the empty string rather than null.
			return (this.firstName != null ? this.firstName : "")
					+ (this.middleName != null ? " " + this.middleName : "")
					+ (this.lastName != null ? " " + this.lastName : "");
		} else {
			// Every non-personal code takes this branch, and no name fields are consulted even if
			// they are set.
			return this.companyName;
		}

	}

	
	/**
	 * The output is headed "Transaction [" and labels tradingNAV as "nav". Dates use
	 * Date.toString, and null fields print as "null". Fields declared from productName onward are
	 * not included.
	 */
	public String toString() {
		return "Transaction [trxId=" + trxId + ", customerId=" + customerId + ", invAccountId=" + invAccountId
				+ ", trxBranchId=" + trxBranchId + ", salesId=" + salesId + ", salesBranchId=" + salesBranchId
				+ ", inputterBranchId=" + inputterBranchId + ", productId=" + productId + ", switchingId=" + switchingId
				+ ", dividendId=" + dividendId + ", disbursementId=" + disbursementId + ", feeStructureId="
				+ feeStructureId + ", trxCurrency=" + trxCurrency + ", trxTypeGroup=" + trxTypeGroup + ", trxType="
				+ trxType + ", trxDate=" + trxDate + ", priceDate=" + priceDate + ", orderNo=" + orderNo + ", trxNo="
				+ trxNo + ", trxSeq=" + trxSeq + ", nav=" + tradingNAV + ", trxAmount=" + trxAmount
				+ ", redemptionType=" + redemptionType + ", calculationType=" + calculationType + ", appliedFeeType="
				+ appliedFeeType + ", origFeeRate=" + origFeeRate + ", newFeeRate=" + newFeeRate + ", feeAmount="
				+ feeAmount + ", netAmount=" + netAmount + ", settlementAmount=" + settlementAmount + ", taxRate="
				+ taxRate + ", taxAmount=" + taxAmount + ", adminFee=" + adminFee + ", orderUnit=" + orderUnit
				+ ", remainingUnit=" + remainingUnit + ", trxStatus=" + trxStatus + ", trxFlowStatus=" + trxFlowStatus
				+ ", processStatus=" + processStatus + ", referralInfo=" + referralInfo + ", note=" + note
				+ ",  createdBy=" + createdBy + ", createdDate=" + createdDate + ", lastApprovedBy=" + lastApprovedBy
				+ ", lastApprovedDate=" + lastApprovedDate + ", referralId=" + referralId + ", rspId=" + rspId
				+ ", retryCount=" + retryCount + ",  assetTransferId=" + assetTransferId + ", adjustmentId=" + adjustmentId
				+ ", productClosureId=" + productClosureId + ", massSwitchingID=" + massSwitchingID
				+ ", coolingOffFlag=" + coolingOffFlag + ", subscriptionType=" + subscriptionType
				+ ", differentRiskProfile=" + differentRiskProfile + "]";
	}

	/**
	 * lookupCode, branchCode and numericCode are free-form strings with no trimming or checking in
	 * this class.
	 */
	public String getLookupCode() {
		return lookupCode;
	}

	public void setLookupCode(String lookupCode) {
		this.lookupCode = lookupCode;
	}

	/**
	 * The product subscription, redemption and fee account names and numbers are plain pairs of
	 * strings, set and read only through these accessors.
	 */
	public String getProductSubAccountname() {
		return productSubAccountname;
	}

	public void setProductSubAccountname(String productSubAccountname) {
		this.productSubAccountname = productSubAccountname;
	}

	public String getProductSubAccountNo() {
		return productSubAccountNo;
	}

	public void setProductSubAccountNo(String productSubAccountNo) {
		this.productSubAccountNo = productSubAccountNo;
	}

	public String getProductRedAccountName() {
		return productRedAccountName;
	}

	public void setProductRedAccountName(String productRedAccountName) {
		this.productRedAccountName = productRedAccountName;
	}

	public String getProductRedAccountNo() {
		return productRedAccountNo;
	}

	public void setProductRedAccountNo(String productRedAccountNo) {
		this.productRedAccountNo = productRedAccountNo;
	}

	public String getProductFeeAccountName() {
		return productFeeAccountName;
	}

	public void setProductFeeAccountName(String productFeeAccountName) {
		this.productFeeAccountName = productFeeAccountName;
	}

	public String getProductFeeAccountNo() {
		return productFeeAccountNo;
	}

	public void setProductFeeAccountNo(String productFeeAccountNo) {
		this.productFeeAccountNo = productFeeAccountNo;
	}

	/**
	 * The phase is an untrimmed String, so callers comparing phases must use the exact text they
	 * stored.
	 */
	public String getPostingFilePhase() {
		return postingFilePhase;
	}

	public void setPostingFilePhase(String postingFilePhase) {
		this.postingFilePhase = postingFilePhase;
	}

	public Short getPostingFilePhaseNeedRetry() {
		return postingFilePhaseNeedRetry;
	}

	/**
	 * The retry marker is a boxed Short that stays null until set.
	 */
	public void setPostingFilePhaseNeedRetry(Short postingFilePhaseNeedRetry) {
		this.postingFilePhaseNeedRetry = postingFilePhaseNeedRetry;
	}

	/**
	 * productExternalCode is stored and returned unchanged, with no trimming.
	 */
	public String getProductExternalCode() {
		return productExternalCode;
	}

	public void setProductExternalCode(String productExternalCode) {
		this.productExternalCode = productExternalCode;
	}
	
	
}
