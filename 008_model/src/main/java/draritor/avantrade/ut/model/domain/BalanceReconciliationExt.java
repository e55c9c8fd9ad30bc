/*
 * Flattens one balance reconciliation row into a single mutable, serializable bean. It gathers
 * balance identity and date, product, fund and investment-manager references, customer and account
 * numbers, and transaction, customer and sales branch data. It also holds the held unit count
 * (currentUnit) next to outstandingUnitSinvest and balanceReconciliation, plus adjustment fields
 * like those on Adjustment and a source fileName. Every setter stores its argument unchanged; no
 * field is computed from another. toString lists all fields, quoting the strings.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class BalanceReconciliationExt implements Serializable {
	/**
	 * The fixed ID keeps older serialized rows readable when fields are added; the new fields come
	 * back as null, or 0 for appType.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The UUID identifiers are independent fields with no cross-checks, so balanceId, productId
	 * and invAccountId can point at unrelated records if set inconsistently.
	 */
	private UUID balanceId;
    private Date balanceDate;
    private UUID productId;
    private UUID invManagerId;
    private String cifBank;
    private String invFundUnitAccount;
    /**
     * invFundUnitAccount and investorFundUnitAccNo are two separate strings. Neither setter copies
     * into the other, so setting one leaves the other null.
     */
    private String investorFundUnitAccNo;
    private UUID customerId;
    private String customerName;
    private UUID invAccountId;
    private String invAccountNo;
    private String sid;
    private String issuerProductCode;
    private String productName;
    /**
     * The transaction branch carries an ID, code and name, while the customer branch carries only
     * an ID and name. Code that reads a branch code must use trxBranchCode.
     */
    private UUID trxBranchId;
    private String trxBranchCode;
    private String trxBranchName;
    private UUID custBranchId;
    private String custBranchName;
    private UUID sellingAgentId;
    private String sellingAgentName;
    private UUID salesId;
    private UUID salesBranchId;
    /**
     * currentUnit and outstandingUnitSinvest are both stored, but balanceReconciliation is not
     * derived from them here. For currentUnit 100 and outstandingUnitSinvest 95,
     * balanceReconciliation holds whatever was set, not 5 automatically.
     */
    private BigDecimal currentUnit;
    private BigDecimal outstandingUnitSinvest;
    private String fundCode;
    private String fundName;
    /**
     * adjustmentType is a nullable Short, while appType below is a primitive short. Only
     * adjustmentType can record "no value".
     */
    private Short adjustmentType;
    private BigDecimal balanceReconciliation;
    /**
     * Being primitive, appType defaults to 0 and cannot be null, so an unset appType looks the
     * same as an explicit 0.
     */
    private short appType;
    private String trxOrderNo;
    private String currency;

    /**
     * These fields match those on Adjustment, but this class does not implement Traversable and
     * has no getId, so adjustmentId is just data here.
     */
    private UUID adjustmentId;
    private BigDecimal bidNAV;
    private BigDecimal offerNAV;
    private String remark;
    private String createdBy;
    private Date createdDate;
    private String lastApprovedBy;
    private Date lastApprovedDate;
    /**
     * fileName is an ordinary string; no path handling or validation happens in this class.
     */
    private String fileName;


    public UUID getBalanceId() {
        return balanceId;
    }

    public void setBalanceId(UUID balanceId) {
        this.balanceId = balanceId;
    }

    public Date getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(Date balanceDate) {
        this.balanceDate = balanceDate;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public UUID getInvManagerId() {
        return invManagerId;
    }

    public void setInvManagerId(UUID invManagerId) {
        this.invManagerId = invManagerId;
    }

    public String getCifBank() {
        return cifBank;
    }

    public void setCifBank(String cifBank) {
        this.cifBank = cifBank;
    }

    public String getInvFundUnitAccount() {
        return invFundUnitAccount;
    }

    public void setInvFundUnitAccount(String invFundUnitAccount) {
        this.invFundUnitAccount = invFundUnitAccount;
    }

    public String getInvestorFundUnitAccNo() {
        return investorFundUnitAccNo;
    }

    public void setInvestorFundUnitAccNo(String investorFundUnitAccNo) {
        this.investorFundUnitAccNo = investorFundUnitAccNo;
    }

    public UUID getCustomerId() {
        return customerId;
    }

    public void setCustomerId(UUID customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public UUID getInvAccountId() {
        return invAccountId;
    }

    public void setInvAccountId(UUID invAccountId) {
        this.invAccountId = invAccountId;
    }

    public String getInvAccountNo() {
        return invAccountNo;
    }

    public void setInvAccountNo(String invAccountNo) {
        this.invAccountNo = invAccountNo;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getIssuerProductCode() {
        return issuerProductCode;
    }

    public void setIssuerProductCode(String issuerProductCode) {
        this.issuerProductCode = issuerProductCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public UUID getTrxBranchId() {
        return trxBranchId;
    }

    public void setTrxBranchId(UUID trxBranchId) {
        this.trxBranchId = trxBranchId;
    }

    public String getTrxBranchCode() {
        return trxBranchCode;
    }

    public void setTrxBranchCode(String trxBranchCode) {
        this.trxBranchCode = trxBranchCode;
    }

    public String getTrxBranchName() {
        return trxBranchName;
    }

    public void setTrxBranchName(String trxBranchName) {
        this.trxBranchName = trxBranchName;
    }

    public UUID getCustBranchId() {
        return custBranchId;
    }

    public void setCustBranchId(UUID custBranchId) {
        this.custBranchId = custBranchId;
    }

    public String getCustBranchName() {
        return custBranchName;
    }

    public void setCustBranchName(String custBranchName) {
        this.custBranchName = custBranchName;
    }

    public UUID getSellingAgentId() {
        return sellingAgentId;
    }

    public void setSellingAgentId(UUID sellingAgentId) {
        this.sellingAgentId = sellingAgentId;
    }

    public String getSellingAgentName() {
        return sellingAgentName;
    }

    public void setSellingAgentName(String sellingAgentName) {
        this.sellingAgentName = sellingAgentName;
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

    public BigDecimal getCurrentUnit() {
        return currentUnit;
    }

    public void setCurrentUnit(BigDecimal currentUnit) {
        this.currentUnit = currentUnit;
    }

    public BigDecimal getOutstandingUnitSinvest() {
        return outstandingUnitSinvest;
    }

    public void setOutstandingUnitSinvest(BigDecimal outstandingUnitSinvest) {
        this.outstandingUnitSinvest = outstandingUnitSinvest;
    }

    public String getFundCode() {
        return fundCode;
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    public String getFundName() {
        return fundName;
    }

    public void setFundName(String fundName) {
        this.fundName = fundName;
    }

    /**
     * The getter returns the boxed value; assigning it to a short while it is null throws
     * NullPointerException.
     */
    public Short getAdjustmentType() {
        return adjustmentType;
    }

    public void setAdjustmentType(Short adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public BigDecimal getBalanceReconciliation() {
        return balanceReconciliation;
    }

    /**
     * Stores the reconciliation figure as given, with no recomputation from currentUnit or
     * outstandingUnitSinvest.
     */
    public void setBalanceReconciliation(BigDecimal balanceReconciliation) {
        this.balanceReconciliation = balanceReconciliation;
    }

    /**
     * Always returns a value, 0 when setAppType was never called.
     */
    public short getAppType() {
        return appType;
    }

    public void setAppType(short appType) {
        this.appType = appType;
    }

    public String getTrxOrderNo() {
        return trxOrderNo;
    }

    public void setTrxOrderNo(String trxOrderNo) {
        this.trxOrderNo = trxOrderNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public UUID getAdjustmentId() {
        return adjustmentId;
    }

    /**
     * Setting adjustmentId does not fill any other adjustment field; bidNAV, offerNAV, remark and
     * the approval fields must each be set on their own.
     */
    public void setAdjustmentId(UUID adjustmentId) {
        this.adjustmentId = adjustmentId;
    }

    public BigDecimal getBidNAV() {
        return bidNAV;
    }

    public void setBidNAV(BigDecimal bidNAV) {
        this.bidNAV = bidNAV;
    }

    public BigDecimal getOfferNAV() {
        return offerNAV;
    }

    public void setOfferNAV(BigDecimal offerNAV) {
        this.offerNAV = offerNAV;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getFileName() {
        return fileName;
    }

    /**
     * Stored without change; an empty string and null stay distinct.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // Builds the text with one StringBuilder, appending each field in declaration order and
        // closing with a brace.
        final StringBuilder sb = new StringBuilder("BalanceReconciliationExt{");
        sb.append("balanceId=").append(balanceId);
        sb.append(", balanceDate=").append(balanceDate);
        sb.append(", productId=").append(productId);
        sb.append(", invManagerId=").append(invManagerId);
        // String fields are wrapped in single quotes. A null string is appended by StringBuilder
        // as null, giving cifBank='null', which reads the same as the literal text "null".
        sb.append(", cifBank='").append(cifBank).append('\'');
        sb.append(", invFundUnitAccount='").append(invFundUnitAccount).append('\'');
        sb.append(", investorFundUnitAccNo='").append(investorFundUnitAccNo).append('\'');
        sb.append(", customerId=").append(customerId);
        sb.append(", customerName='").append(customerName).append('\'');
        sb.append(", invAccountId=").append(invAccountId);
        sb.append(", invAccountNo='").append(invAccountNo).append('\'');
        sb.append(", sid='").append(sid).append('\'');
        sb.append(", issuerProductCode='").append(issuerProductCode).append('\'');
        sb.append(", productName='").append(productName).append('\'');
        sb.append(", trxBranchId=").append(trxBranchId);
        sb.append(", trxBranchCode='").append(trxBranchCode).append('\'');
        sb.append(", trxBranchName='").append(trxBranchName).append('\'');
        sb.append(", custBranchId=").append(custBranchId);
        sb.append(", custBranchName='").append(custBranchName).append('\'');
        sb.append(", sellingAgentId=").append(sellingAgentId);
        sb.append(", sellingAgentName='").append(sellingAgentName).append('\'');
        sb.append(", salesId=").append(salesId);
        sb.append(", salesBranchId=").append(salesBranchId);
        // BigDecimal values are appended through their toString, so scale is kept (1.50 stays
        // 1.50) and large scaled values may appear in exponent form such as 1E+3.
        sb.append(", currentUnit=").append(currentUnit);
        sb.append(", outstandingUnitSinvest=").append(outstandingUnitSinvest);
        sb.append(", fundCode='").append(fundCode).append('\'');
        sb.append(", fundName='").append(fundName).append('\'');
        sb.append(", adjustmentType=").append(adjustmentType);
        sb.append(", balanceReconciliation=").append(balanceReconciliation);
        // appType prints as a number, appType=0 when never set, because the primitive cannot be
        // null.
        sb.append(", appType=").append(appType);
        sb.append(", trxOrderNo='").append(trxOrderNo).append('\'');
        sb.append(", currency='").append(currency).append('\'');
        sb.append(", adjustmentId=").append(adjustmentId);
        sb.append(", bidNAV=").append(bidNAV);
        sb.append(", offerNAV=").append(offerNAV);
        sb.append(", remark='").append(remark).append('\'');
        sb.append(", createdBy='").append(createdBy).append('\'');
        sb.append(", createdDate=").append(createdDate);
        sb.append(", lastApprovedBy='").append(lastApprovedBy).append('\'');
        sb.append(", lastApprovedDate=").append(lastApprovedDate);
        sb.append(", fileName='").append(fileName).append('\'');
        // The closing brace is appended after fileName, so the output always ends with "}"
        // regardless of which fields are null.
        sb.append('}');
        return sb.toString();
    }
}
