/*
 * Holds one transaction as a mutable, serializable bean. It keeps UUID links to related records,
 * Short and String codes for type and status, BigDecimal amounts, rates and unit counts, and
 * dates. Every instance field starts null and changes only through its setter, and no setter
 * validates its argument. Ten of the String setters trim surrounding whitespace while the rest
 * store values as given. getId reports trxNo, not trxId, as the identity, and getTrxCurrency,
 * getTrxAmount and getAppliedFeeType implement inherited members. Date arguments are stored by
 * reference, not copied.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class TransactionBatch implements Serializable, Traversable, CommonTransaction{
    /**
     * With the UID fixed, a stream written before a field was added still deserializes, and the
     * added field comes back null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Row identity as a UUID, but getId does not use it, so two batches with the same trxId can
     * still report different ids, and the reverse.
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
     * Transaction currency code, trimmed on write; it is kept apart from currency, so setting one
     * never changes the other.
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
     * Backed by two accessor pairs, getTradingNav/setTradingNav and getTradingNAV/setTradingNAV; a
     * value written through either pair is read back by both.
     */
    private BigDecimal tradingNAV;

    private BigDecimal trxAmount;

    private Short redemptionType;

    private Short calculationType;

    private Short appliedFeeType;

    /**
     * Both fee rates are kept as given; nothing in this class derives feeAmount, netAmount or
     * taxAmount from them, so callers must keep amounts and rates consistent with trxAmount
     * themselves.
     */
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
     * trxStatus, trxFlowStatus and processStatus are three independent trimmed strings; no setter
     * here checks one against another.
     */
    private String trxStatus;

    private String trxFlowStatus;

    private String processStatus;

    private String referralInfo;

    private String note;

    private String createdBy;

    private Date createdDate;

    private String lastApprovedBy;

    private Date lastApprovedDate;
    /**
     * Unlike referralInfo, referralId is stored without trimming, so " R1" and "R1" remain
     * different values.
     */
    private String referralId;
    private UUID rspId;
    /**
     * Boxed Short that is null until set; nothing in this class increments it or bounds it.
     */
    private Short retryCount;
    
    private UUID assetTransferId;
    
    private UUID adjustmentId;
    
    private UUID productClosureId;
    
    private UUID massSwitchingID;
    
    /**
     * coolingOffFlag, subscriptionType and differentRiskProfile are nullable Shorts with no range
     * enforced here.
     */
    private Short coolingOffFlag;
    
    private Short subscriptionType;
    
    private Short differentRiskProfile;
    
    

	public Short getDifferentRiskProfile() {
		return differentRiskProfile;
	}

	public void setDifferentRiskProfile(Short differentRiskProfile) {
		this.differentRiskProfile = differentRiskProfile;
	}

	/**
	 * Declared among the methods but behaves like the other fields; stored as given, not trimmed.
	 */
	private String productName;
    
    public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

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

    /**
     * Changing trxId leaves getId unaffected, since getId reads trxNo.
     */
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
     * Implements the inherited member by returning the trimmed trxCurrency; it never reads
     * currency.
     */
    @Override
    public String getTrxCurrency() {
        return trxCurrency;
    }

    /**
     * Trims surrounding whitespace: null stays null, "USD " is stored as "USD", and an all-blank
     * value becomes the empty string rather than null.
     */
    public void setTrxCurrency(String trxCurrency) {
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

    /**
     * Stores the caller's Date object itself, so later changes to that Date show through
     * getTrxDate; the same holds for every Date setter in this class.
     */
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

    /**
     * Same trimming as setTrxCurrency: " 00123 " is stored as "00123", so padded and unpadded
     * input end up equal.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo == null ? null : orderNo.trim();
    }

    public String getTrxNo() {
        return trxNo;
    }

    /**
     * The trimmed value becomes what getId returns; until this is called with a non-null value,
     * getId yields null.
     */
    public void setTrxNo(String trxNo) {
        this.trxNo = trxNo == null ? null : trxNo.trim();
    }

    public Long getTrxSeq() {
        return trxSeq;
    }

    public void setTrxSeq(Long trxSeq) {
        this.trxSeq = trxSeq;
    }

    /**
     * Implements the inherited member, returning trxAmount exactly as set, with no scale or
     * rounding applied.
     */
    @Override
    public BigDecimal getTrxAmount() {
        return trxAmount;
    }

    public void setTrxAmount(BigDecimal trxAmount) {
        this.trxAmount = trxAmount;
    }

    /**
     * Reads the same tradingNAV field as getTradingNAV.
     */
    public BigDecimal getTradingNav() {
		return tradingNAV;
	}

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

    /**
     * Implements the inherited member with the raw Short, which may be null.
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

    /**
     * Status strings are trimmed, so " NEW" and "NEW" end up equal; an all-blank status becomes
     * "".
     */
    public void setTrxStatus(String trxStatus) {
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
     * Identity is trxNo as an Object, and trxId plays no part. For example, setTrxNo(" T1 ") makes
     * this return "T1", and before trxNo is set the result is null.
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
	 * Separate from trxCurrency and stored untrimmed; getTrxCurrency never reads it.
	 */
	private String currency;

	/**
	 * Second accessor pair over tradingNAV: setTradingNAV(x) followed by getTradingNav() returns
	 * x.
	 */
	public BigDecimal getTradingNAV() {
		return tradingNAV;
	}

	public void setTradingNAV(BigDecimal tradingNAV) {
		this.tradingNAV = tradingNAV;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
    /**
     * These three account numbers and numericCode are stored exactly as given, with no trimming,
     * unlike orderNo and trxNo.
     */
    private String subsAccountNo;
	
	private String redmAccountNo;
	
	private String tempSavingAccNo;
	
	private String numericCode;

	public String getSubsAccountNo() {
		return subsAccountNo;
	}

	public void setSubsAccountNo(String subsAccountNo) {
		this.subsAccountNo = subsAccountNo;
	}

	public String getRedmAccountNo() {
		return redmAccountNo;
	}

	public void setRedmAccountNo(String redmAccountNo) {
		this.redmAccountNo = redmAccountNo;
	}

	public String getTempSavingAccNo() {
		return tempSavingAccNo;
	}

	public void setTempSavingAccNo(String tempSavingAccNo) {
		this.tempSavingAccNo = tempSavingAccNo;
	}

	public String getNumericCode() {
		return numericCode;
	}

	public void setNumericCode(String numericCode) {
		this.numericCode = numericCode;
	}
	
	
}
