/*
 * Holds one IPO order as a mutable, serializable bean: identifiers of the customer, account,
 * product, branches and parties, pricing and fee figures, yields, workflow statuses, audit stamps,
 * attached documents and a settlement. Each field is read and written through a plain getter and
 * setter with no cross-field checks, so amounts such as fee, net and settlement amounts are only
 * as consistent as the code that sets them. Several String setters trim their input while others
 * store it unchanged. getId reports trxNo, not trxId, as the identity, and toString joins the
 * fields into one line for logging.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import draritor.avantrade.foundation.model.domain.Settlement;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class IPOOrder implements Serializable, Traversable, CommonTransaction {

    /**
     * Fixed explicitly so Java serialization matches stream data by this value rather than one
     * computed from the class shape; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * getId does not return this UUID; code that keys orders by getId sees the trimmed transaction
     * number instead.
     */
    private UUID trxId;
    private UUID batchId;
    private UUID customerId;
    private UUID invAccountId;
    private UUID productId;
    private UUID salesId;
    private UUID trxBranchId;
    private UUID salesBranchId;
    private UUID inputterBranchId;
    private UUID feeStructureId;
    /**
     * Boxed Short, so it stays null until set; the codes it holds are not interpreted anywhere in
     * this class.
     */
    private Short trxType;
    private String orderNo;
    private String trxNo;
    private Date trxDate;
    private BigDecimal couponRate;
    private String trxCurrency;
    private Date maturityDate;
    private String bidNum;
    private String securityAccount;
    private BigDecimal faceValue;
    private Short priceType;
    private BigDecimal normalPrice;
    private BigDecimal finalPrice;
    private BigDecimal cleanPrice;
    private BigDecimal accruedInterest;
    /**
     * Stored independently of trxDate and accruedInterest; no setter recomputes one from another,
     * so callers must keep them in step.
     */
    private Long accruedDay;
    private Short feeType;
    private BigDecimal origFeeRate;
    private BigDecimal newFeeRate;
    private BigDecimal custodianFeeRate;
    private BigDecimal feeAmount;
    private BigDecimal netAmount;
    private BigDecimal settlementAmount;
    private BigDecimal yieldToMaturity;
    private Date callDate;
    private BigDecimal callPrice;
    /**
     * A separate count held apart from callDate; setCallDate does not update it, so both must be
     * set together.
     */
    private Long dateToCall;
    private BigDecimal yieldToCall;
    private String trxStatus;
    private UUID counterPartyId;
    private UUID custodyId;
    private String trxFlowStatus;
    private String processStatus;
    private String note;
    /**
     * Null until setIpoDocuments is called; the reference is kept as passed.
     */
    private List<IPODocument> ipoDocuments;
    /**
     * Printed by toString through the Settlement's own toString.
     */
    private Settlement ipoSettlement;
    private String createdBy;
    private Date createdDate;
    private String lastApprovedBy;
    private Date lastApprovedDate;
    private String rejectionNote;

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

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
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

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        // Null passes through as null, otherwise surrounding whitespace is removed, so "  A12 " is
        // stored as "A12" and a blank string becomes "".
        this.orderNo = orderNo == null ? null : orderNo.trim();
    }

    public String getTrxNo() {
        return trxNo;
    }

    public void setTrxNo(String trxNo) {
        // Trimming matters here because getId returns this value: " T1" and "T1" both end up as
        // identity "T1".
        this.trxNo = trxNo == null ? null : trxNo.trim();
    }

    public Date getTrxDate() {
        return trxDate;
    }

    public void setTrxDate(Date trxDate) {
        this.trxDate = trxDate;
    }

    /**
     * Implements the CommonTransaction contract, so shared transaction code reads the face value
     * through this getter; it returns null until setFaceValue is called.
     */
    @Override
    public BigDecimal getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(BigDecimal faceValue) {
        this.faceValue = faceValue;
    }

    public BigDecimal getCouponRate() {
        return couponRate;
    }

    public void setCouponRate(BigDecimal couponRate) {
        this.couponRate = couponRate;
    }

    /**
     * Stores the code exactly as passed, without trimming, so a code with a trailing space is
     * returned unchanged by getTrxCurrency to CommonTransaction callers.
     */
    public void setTrxCurrency(String trxCcy) {
        this.trxCurrency = trxCcy;
    }

    @Override
    public String getTrxCurrency() {
        return trxCurrency;
    }

    public Date getMaturityDate() {
        return maturityDate;
    }

    public void setMaturityDate(Date maturityDate) {
        this.maturityDate = maturityDate;
    }

    public String getBidNum() {
        return bidNum;
    }

    public void setBidNum(String bidNum) {
        // Kept as given, with no trimming, unlike orderNo.
        this.bidNum = bidNum;
    }

    public String getSecurityAccount() {
        return securityAccount;
    }

    public void setSecurityAccount(String securityAccount) {
        // Kept as given, with no trimming.
        this.securityAccount = securityAccount;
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

    public BigDecimal getYieldToMaturity() {
        return yieldToMaturity;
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

    public void setYieldToMaturity(BigDecimal yieldToMaturity) {
        this.yieldToMaturity = yieldToMaturity;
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
        // Trimmed so that a value arriving with padding still compares equal to its unpadded form.
        this.trxStatus = trxStatus == null ? null : trxStatus.trim();
    }

    public String getTrxFlowStatus() {
        return trxFlowStatus;
    }

    public void setTrxFlowStatus(String trxFlowStatus) {
        // Same trimming as trxStatus; null stays null.
        this.trxFlowStatus = trxFlowStatus == null ? null : trxFlowStatus.trim();
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        // Same trimming as trxStatus; null stays null.
        this.processStatus = processStatus == null ? null : processStatus.trim();
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        // A note of only spaces becomes the empty string, not null.
        this.note = note == null ? null : note.trim();
    }

    public List<IPODocument> getIpoDocuments() {
        // Returns the held list itself, not a copy, so adding to it changes this order's
        // documents.
        return ipoDocuments;
    }

    public void setIpoDocuments(List<IPODocument> ipoDocuments) {
        // Keeps the caller's list reference, so later changes the caller makes to that list appear
        // here.
        this.ipoDocuments = ipoDocuments;
    }

    public Settlement getIpoSettlement() {
        return ipoSettlement;
    }

    public void setIpoSettlement(Settlement ipoSettlement) {
        this.ipoSettlement = ipoSettlement;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        // Trimmed; null stays null.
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
        // Trimmed; null stays null.
        this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy.trim();
    }

    public Date getLastApprovedDate() {
        return lastApprovedDate;
    }

    public void setLastApprovedDate(Date lastApprovedDate) {
        this.lastApprovedDate = lastApprovedDate;
    }

    public String getRejectionNote() {
        return rejectionNote;
    }

    public void setRejectionNote(String rejectionNote) {
        // Stored as given, without trimming; this field does not appear in toString output.
        this.rejectionNote = rejectionNote;
    }

    public UUID getBatchId() {
        return batchId;
    }

    public void setBatchId(UUID batchId) {
        this.batchId = batchId;
    }

    public Object getId() {
        // Returns trxNo typed as Object; it is null until setTrxNo is called and is already
        // trimmed by that setter.
        return trxNo;
    }

    @Override
    public String toString() {
        // Built by string concatenation, so unset fields print as "null"; ipoDocuments and
        // ipoSettlement are rendered through their own toString, so a long document list makes
        // this output long.
        return "IPOOrder [trxId=" + trxId + ", customerId=" + customerId + ", invAccountId="
                + invAccountId + ", productId=" + productId
                + ", salesId=" + salesId + ", trxBranchId=" + trxBranchId
                + ", salesBranchId=" + salesBranchId + ", inputterBranchId="
                + inputterBranchId + ", feeStructureId=" + feeStructureId
                + ", trxType=" + trxType
                + ", orderNo=" + orderNo + ", trxNo=" + trxNo + ", trxDate=" + trxDate
                + ", couponRate=" + couponRate + ", trxCurrency=" + trxCurrency
                + ", maturityDate=" + maturityDate
                + ", bidNum=" + bidNum + ", securityAccount=" + securityAccount
                + ", faceValue=" + faceValue + ", priceType=" + priceType + ", normalPrice="
                + normalPrice + ", finalPrice=" + finalPrice
                + ", cleanPrice=" + cleanPrice + ", accruedInterest=" + accruedInterest
                + ", accruedDay=" + accruedDay + ", feeType=" + feeType + ", origFeeRate="
                + origFeeRate + ", newFeeRate=" + newFeeRate
                + ", custodianFeeRate=" + custodianFeeRate + ", feeAmount=" + feeAmount
                + ", netAmount=" + netAmount + ", settlementAmount="
                + settlementAmount + ", yieldToMaturity=" + yieldToMaturity + ", callDate=" + callDate
                + ", callPrice=" + callPrice + ", dateToCall=" + dateToCall
                + ", yieldToCall=" + yieldToCall + ", trxStatus=" + trxStatus + ", counterPartyId="
                + counterPartyId + ", custodyId=" + custodyId + ", trxFlowStatus=" + trxFlowStatus
                + ", processStatus=" + processStatus + ", note=" + note
                + ", ipoDocuments=" + ipoDocuments
                + ", ipoSettlement=" + ipoSettlement + ", createdBy="
                + createdBy + ", createdDate=" + createdDate + ", lastApprovedBy=" + lastApprovedBy
                + ", lastApprovedDate=" + lastApprovedDate + ", batchId=" + batchId + "]";
    }

}
