/*
 * Holds one transaction's data as a mutable bean. It keeps references to other records as UUIDs,
 * codes as Short, amounts and rates as BigDecimal, dates as java.util.Date, and also a list of
 * documents and a Settlement. Setters store what they are given, except that most of the String
 * setters trim the value and pass null through unchanged. Nothing here checks a value or derives
 * one field from another, so any link between amounts or dates is kept by whoever fills the
 * object. Equality and hashing use trxId, while getId returns trxNo, so the two identity paths
 * rest on different fields.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.Settlement;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class Transaction implements Serializable, Traversable , CommonTransaction{

	/**
	 * Java serialization compares this value when reading a stream. Keeping it fixed lets data
	 * written before a field was added still be read, and the new field is left null.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stored untrimmed, and left out of equals, hashCode and toString.
	 */
	private String cifBank;
	/**
	 * The only field equals and hashCode use. If you change it while the object is a HashMap key
	 * or in a HashSet, lookups will no longer find that entry.
	 */
	private UUID trxId;
    /**
     * UUID references to other records. Nothing here requires them to be present or checks that
     * they exist.
     */
    private UUID productId;
    private UUID customerId;
    private UUID invAccountId;
    private UUID salesId;
    private UUID trxBranchId;
    private UUID salesBranchId;
    private UUID inputterBranchId;
    private UUID feeStructureId;
    private UUID counterPartyId;
    private UUID custodyId;
    /**
     * Short codes whose values this class never interprets or checks. Any range they must keep is
     * set elsewhere.
     */
    private Short trxType;
    private Short considerRealizedGainFlag;
    private String orderNo;
    /**
     * Trimmed on set and returned by getId, so this string, not trxId, is what getId exposes.
     */
    private String trxNo;
    private String contractNo;
    private Date trxDate;
    /**
     * Nothing in this class computes netAmount, feeAmount, taxAmount or settlementAmount from
     * prices and rates. Each holds exactly what its setter was given, so changing one leaves the
     * others untouched.
     */
    private BigDecimal faceValue;
    private Short priceType;
    private BigDecimal normalPrice;
    private BigDecimal finalPrice;
    private BigDecimal cleanPrice;
    private BigDecimal accruedInterest;
    /**
     * A count held as a Long and never derived here from lastCouponDate or trxDate.
     */
    private Long accruedDay;
    private Short feeType;
    private BigDecimal origFeeRate;
    private BigDecimal newFeeRate;
    private BigDecimal custodianFeeRate;
    private BigDecimal feeAmount;
    private BigDecimal administrationFee;
    private BigDecimal netAmount;
    private BigDecimal couponTax;
    private BigDecimal capitalGain;
    private BigDecimal capitalGainTax;
    private BigDecimal taxAmount;
    private BigDecimal settlementAmount;
    private BigDecimal yieldToMaturity;
    private Date callDate;
    private BigDecimal callPrice;
    private Long dateToCall;
    private BigDecimal yieldToCall;
    /**
     * The three status strings are trimmed on set, so a padded value such as "P  " is stored and
     * compared as "P".
     */
    private String trxStatus;
    private String trxFlowStatus;
    private String processStatus;
    private String note;
    private Date lastCouponDate;
    private Date nextCouponDate;
    private Date maturityDate;
    private BigDecimal couponRate;
    private String trxCurrency;
    /**
     * The setter stores the caller's list reference and the getter returns that same reference.
     * Changes made through either side affect this transaction.
     */
    private List<TransactionDocument> transactionDocuments;
    /**
     * Serializing a Transaction also serializes this Settlement when it is non-null. It must then
     * be Serializable too, or writing fails with NotSerializableException.
     */
    private Settlement transactionSettlement;
    private String createdBy;
    private Date createdDate;
    private String lastApprovedBy;
    private Date lastApprovedDate;
    private UUID batchId;
    private UUID assetTransferId;
    private Short simulationType;
    private Short priceMethod;
    private Date windowTime;
    private String rejectionNote;
	
    public UUID getTrxId() {
		return trxId;
	}
	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}
	public UUID getProductId() {
		return productId;
	}
	public void setProductId(UUID productId) {
		this.productId = productId;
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
	public UUID getSalesId() {
		return salesId;
	}
	public void setSalesId(UUID salesId) {
		this.salesId = salesId;
	}
	public UUID getTrxBranchId() {
		return trxBranchId;
	}
	public void setTrxBranchId(UUID trxBranchId) {
		this.trxBranchId = trxBranchId;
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
	public UUID getFeeStructureId() {
		return feeStructureId;
	}
	public void setFeeStructureId(UUID feeStructureId) {
		this.feeStructureId = feeStructureId;
	}
	public UUID getCustodyId() {
		return custodyId;
	}
	public void setCustodyId(UUID custodyId) {
		this.custodyId = custodyId;
	}
	public UUID getCounterPartyId() {
		return counterPartyId;
	}
	public void setCounterPartyId(UUID counterPartyId) {
		this.counterPartyId = counterPartyId;
	}
	public Short getTrxType() {
		return trxType;
	}
	public void setTrxType(Short trxType) {
		this.trxType = trxType;
	}
	public Short getConsiderRealizedGainFlag() {
		return considerRealizedGainFlag;
	}
	public void setConsiderRealizedGainFlag(Short considerRealizedGainFlag) {
		this.considerRealizedGainFlag = considerRealizedGainFlag;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		// Trims as in the other string setters: " A12 " becomes "A12", null stays null, and a
		// blank string becomes "" rather than null.
		this.orderNo = orderNo==null?null:orderNo.trim();
	}
	public String getTrxNo() {
		return trxNo;
	}
	public void setTrxNo(String trxNo) {
		// Because getId returns this field, trimming here also decides what getId gives back.
		this.trxNo = trxNo==null?null:trxNo.trim();
	}
	public String getContractNo() {
		return contractNo;
	}
	public void setContractNo(String contractNo) {
		this.contractNo = contractNo==null?null:contractNo.trim();
	}
	public Date getTrxDate() {
		return trxDate;
	}
	public void setTrxDate(Date trxDate) {
		this.trxDate = trxDate;
	}
	@Override
	public BigDecimal getFaceValue() {
		return faceValue;
	}
	public void setFaceValue(BigDecimal faceValue) {
		this.faceValue = faceValue;
	}
	public Short getPriceType() {
		return priceType;
	}
	public void setPriceType(Short priceType) {
		this.priceType = priceType;
	}
	public BigDecimal getNormalPrice() {
		return normalPrice;
	}
	public void setNormalPrice(BigDecimal normalPrice) {
		this.normalPrice = normalPrice;
	}
	public BigDecimal getFinalPrice() {
		return finalPrice;
	}
	public void setFinalPrice(BigDecimal finalPrice) {
		this.finalPrice = finalPrice;
	}
	public BigDecimal getCleanPrice() {
		return cleanPrice;
	}
	public void setCleanPrice(BigDecimal cleanPrice) {
		this.cleanPrice = cleanPrice;
	}
	public BigDecimal getAccruedInterest() {
		return accruedInterest;
	}
	public void setAccruedInterest(BigDecimal accruedInterest) {
		this.accruedInterest = accruedInterest;
	}
	public Long getAccruedDay() {
		return accruedDay;
	}
	public void setAccruedDay(Long accruedDay) {
		this.accruedDay = accruedDay;
	}
	public Short getFeeType() {
		return feeType;
	}
	public void setFeeType(Short feeType) {
		this.feeType = feeType;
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
	public BigDecimal getCustodianFeeRate() {
		return custodianFeeRate;
	}
	public void setCustodianFeeRate(BigDecimal custodianFeeRate) {
		this.custodianFeeRate = custodianFeeRate;
	}
	public BigDecimal getFeeAmount() {
		return feeAmount;
	}
	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}
	public BigDecimal getAdministrationFee() {
		return administrationFee;
	}
	public void setAdministrationFee(BigDecimal administrationFee) {
		this.administrationFee = administrationFee;
	}
	public BigDecimal getNetAmount() {
		return netAmount;
	}
	public void setNetAmount(BigDecimal netAmount) {
		this.netAmount = netAmount;
	}
	public BigDecimal getCouponTax() {
		return couponTax;
	}
	public void setCouponTax(BigDecimal couponTax) {
		this.couponTax = couponTax;
	}
	public BigDecimal getCapitalGain() {
		return capitalGain;
	}
	public void setCapitalGain(BigDecimal capitalGain) {
		this.capitalGain = capitalGain;
	}
	public BigDecimal getCapitalGainTax() {
		return capitalGainTax;
	}
	public void setCapitalGainTax(BigDecimal capitalGainTax) {
		this.capitalGainTax = capitalGainTax;
	}
	public BigDecimal getTaxAmount() {
		return taxAmount;
	}
	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}
	public BigDecimal getSettlementAmount() {
		return settlementAmount;
	}
	public void setSettlementAmount(BigDecimal settlementAmount) {
		this.settlementAmount = settlementAmount;
	}
	public BigDecimal getYieldToMaturity() {
		return yieldToMaturity;
	}
	public void setYieldToMaturity(BigDecimal yieldToMaturity) {
		this.yieldToMaturity = yieldToMaturity;
	}
	public Date getCallDate() {
		return callDate;
	}
	public void setCallDate(Date callDate) {
		this.callDate = callDate;
	}
	public BigDecimal getCallPrice() {
		return callPrice;
	}
	public void setCallPrice(BigDecimal callPrice) {
		this.callPrice = callPrice;
	}
	public Long getDateToCall() {
		return dateToCall;
	}
	public void setDateToCall(Long dateToCall) {
		this.dateToCall = dateToCall;
	}
	public BigDecimal getYieldToCall() {
		return yieldToCall;
	}
	public void setYieldToCall(BigDecimal yieldToCall) {
		this.yieldToCall = yieldToCall;
	}
	public String getTrxStatus() {
		return trxStatus;
	}
	public void setTrxStatus(String trxStatus) {
		// Trimming keeps comparisons against fixed status strings from failing on stray spaces.
		this.trxStatus = trxStatus == null?null:trxStatus.trim();
	}
	public String getTrxFlowStatus() {
		return trxFlowStatus;
	}
	public void setTrxFlowStatus(String trxFlowStatus) {
		this.trxFlowStatus = trxFlowStatus==null?null:trxFlowStatus.trim();
	}
	public String getProcessStatus() {
		return processStatus;
	}
	public void setProcessStatus(String processStatus) {
		this.processStatus =
				processStatus==null?null:processStatus.trim();
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		// Unlike rejectionNote, the note is trimmed before it is stored.
		this.note = note==null?null:note.trim();
	}
	public Date getLastCouponDate() {
		return lastCouponDate;
	}
	public void setLastCouponDate(Date lastCouponDate) {
		this.lastCouponDate = lastCouponDate;
	}
	public Date getNextCouponDate() {
		return nextCouponDate;
	}

	public Date getMaturityDate() {
		return maturityDate;
	}
	public void setMaturityDate(Date maturityDate) {
		this.maturityDate = maturityDate;
	}
	public void setNextCouponDate(Date nextCouponDate) {
		this.nextCouponDate = nextCouponDate;
	}

	public void setCouponRate(BigDecimal couponRate) {
		this.couponRate = couponRate;
	}
	public BigDecimal getCouponRate() {
		return couponRate;
	}

	public void setTrxCurrency(String trxCurrency) {
		// Stored without trimming, unlike the status and number fields, so leading or trailing
		// spaces are kept.
		this.trxCurrency = trxCurrency;
	}
	@Override
	public String getTrxCurrency() {
		return trxCurrency;
	}
	
	public List<TransactionDocument> getTransactionDocuments() {
		return transactionDocuments;
	}
	public void setTransactionDocuments(
			List<TransactionDocument> transactionDocuments) {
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
		// createdBy and lastApprovedBy are trimmed; createdDate and lastApprovedDate are stored as
		// given.
		this.createdBy = createdBy==null?null:createdBy.trim();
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
		this.lastApprovedBy = lastApprovedBy==null?null:lastApprovedBy.trim();
	}
	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}
	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}
	public UUID getBatchId() {
		return batchId;
	}
	public void setBatchId(UUID batchId) {
		this.batchId = batchId;
	}
	public UUID getAssetTransferId() {
		return assetTransferId;
	}
	public void setAssetTransferId(UUID assetTransferId) {
		this.assetTransferId = assetTransferId;
	}
	
	
	public void setSimulationType(Short simulationType) {
		this.simulationType = simulationType;
	}
	public Short getSimulationType() {
		return simulationType;
	}
	public Short getPriceMethod() {
		return priceMethod;
	}
	public void setPriceMethod(Short priceMethod) {
		this.priceMethod = priceMethod;
	}
	public Date getWindowTime() {
		return windowTime;
	}
	public void setWindowTime(Date windowTime) {
		this.windowTime = windowTime;
	}
	/**
	 * Returns trxNo, not trxId. It stays null until setTrxNo is called. Two transactions that
	 * equals treats as equal can still return different ids here, and unequal ones can return the
	 * same.
	 */
	public Object getId() {
		return trxNo;
	}
	/**
	 * @return the rejectionNote
	 */
	public String getRejectionNote() {
		return rejectionNote;
	}
	/**
	 * @param rejectionNote the rejectionNote to set
	 */
	public void setRejectionNote(String rejectionNote) {
		// Stored as given, with no trimming and no null handling, unlike note.
		this.rejectionNote = rejectionNote;
	}
	
	@Override
	public boolean equals(Object obj) {
		
		// instanceof is false for null, so equals(null) returns false before the cast. It is true
		// for subclasses, so a subclass instance with the same trxId also counts as equal.
		if (!(obj instanceof Transaction)) {
			return false;
		}
		// The cast cannot fail, because the instanceof check has just returned for anything that
		// is not a Transaction.
		Transaction compareTransaction=(Transaction)obj;
		
		// Equality rests on trxId alone, so two instances with different amounts, statuses or
		// numbers are equal if they share a trxId. An argument without a trxId is equal only to
		// the same instance.
		return this == obj || (compareTransaction.getTrxId() != null
				&& compareTransaction.getTrxId().equals(this.getTrxId()));
	};
	
	@Override
	public int hashCode() {
		// Objects.hashCode gives 0 when trxId is null, so every instance without a trxId falls in
		// the same hash bucket. This matches equals, which treats two distinct instances as equal
		// only when both carry the same non-null trxId.
		return Objects.hashCode(trxId);
	}
	
	@Override
	public String toString() {
		// Nested objects are printed through their own toString. With 20 documents, all 20 are
		// printed inline, and null references print as "null". cifBank and rejectionNote do not
		// appear in the output.
		return "Transaction [trxId=" + trxId + ", productId=" + productId
				+ ", customerId=" + customerId + ", invAccountId="
				+ invAccountId + ", salesId=" + salesId + ", trxBranchId="
				+ trxBranchId + ", salesBranchId=" + salesBranchId
				+ ", inputterBranchId=" + inputterBranchId + ", feeStructureId="
				+ feeStructureId + ", counterPartyId=" + counterPartyId
				+ ", custodyId=" + custodyId + ", trxType=" + trxType
				+ ", considerRealizedGainFlag=" + considerRealizedGainFlag
				+ ", orderNo=" + orderNo + ", trxNo=" + trxNo + ", contractNo="
				+ contractNo + ", trxDate=" + trxDate + ", faceValue="
				+ faceValue + ", priceType=" + priceType + ", normalPrice="
				+ normalPrice + ", finalPrice=" + finalPrice + ", cleanPrice="
				+ cleanPrice + ", accruedInterest=" + accruedInterest
				+ ", accruedDay=" + accruedDay + ", feeType=" + feeType
				+ ", origFeeRate=" + origFeeRate + ", newFeeRate="
				+ newFeeRate + ", custodianFeeRate=" + custodianFeeRate
				+ ", feeAmount=" + feeAmount + ", administrationFee="
				+ administrationFee + ", netAmount=" + netAmount
				+ ", couponTax=" + couponTax + ", capitalGain=" + capitalGain
				+ ", capitalGainTax=" + capitalGainTax + ", taxAmount="
				+ taxAmount + ", settlementAmount=" + settlementAmount
				+ ", yieldToMaturity=" + yieldToMaturity + ", callDate="
				+ callDate + ", callPrice=" + callPrice + ", dateToCall="
				+ dateToCall + ", yieldToCall=" + yieldToCall + ", trxStatus="
				+ trxStatus + ", trxFlowStatus=" + trxFlowStatus
				+ ", processStatus=" + processStatus + ", note=" + note
				+ ", lastCouponDate=" + lastCouponDate + ", nextCouponDate="
				+ nextCouponDate + ", maturityDate=" + maturityDate
				+ ", couponRate=" + couponRate + ", trxCurrency="
				+ trxCurrency + ", transactionDocuments="
				+ transactionDocuments + ", transactionSettlement="
				+ transactionSettlement + ", createdBy=" + createdBy
				+ ", createdDate=" + createdDate + ", lastApprovedBy="
				+ lastApprovedBy + ", lastApprovedDate=" + lastApprovedDate
				+ ", batchId=" + batchId + ", assetTransferId=" + assetTransferId
				+ ", simulationType=" + simulationType + ", priceMethod="
				+ priceMethod + ", windowTime=" + windowTime + "]";
	}
	public String getCifBank() {
		return cifBank;
	}
	public void setCifBank(String cifBank) {
		// Stored untrimmed, unlike the other identifier strings such as orderNo and trxNo.
		this.cifBank = cifBank;
	}

	
}
