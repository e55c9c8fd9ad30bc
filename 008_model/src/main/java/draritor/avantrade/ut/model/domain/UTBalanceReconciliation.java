/*
 * Records one reconciliation of a unit balance for an investment account and product as a
 * Serializable bean: identifiers and codes for the account, customer, branch, product and
 * investment manager, two unit figures, a reconciliation amount with its adjustment type and
 * result text, and creation and approval audit fields. It has no behaviour beyond getters that
 * return the stored fields and setters that overwrite them without validation, so any consistency
 * among the unit figures and the reconciliation value is up to the code that fills it.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class UTBalanceReconciliation implements Serializable {
    /**
     * Pinned to 1L so serialized forms stay readable after compatible edits; changing it breaks
     * deserialization of existing data with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every field is a reference type, so a freshly built instance has all fields null and callers
     * must null-check before unboxing or arithmetic.
     */
    private UUID balanceReconciliationId;
    private UUID balanceId;
    /**
     * Date is mutable and the getter returns this same object, so altering the returned Date
     * alters this record; the created and approval dates behave the same.
     */
    private Date balanceDate;
    private String cifBank;
    private UUID invAccountId;
    private String invAccountNo;
    private String sid;
    private String invFundUnitAccount;
    private UUID customerId;
    private String customerName;
    private UUID trxBranchId;
    private String trxBranchCode;
    private String trxBranchName;
    private UUID productId;
    private String productName;
    private UUID invManagerId;
    private String issuerProductCode;
    /**
     * Unit figures are BigDecimal: equals also compares scale, so new BigDecimal("5.0") and new
     * BigDecimal("5.00") are unequal while compareTo returns 0, and subtracting one unit figure
     * from another throws NullPointerException if either is still null.
     */
    private BigDecimal currentUnit;
    private BigDecimal outstandingUnitSinvest;
    /**
     * A nullable Short; auto-unboxing it while null, as in a switch or a comparison with a
     * literal, throws NullPointerException.
     */
    private Short adjustmentType;
    /**
     * Stored as given; nothing here derives it from currentUnit or outstandingUnitSinvest.
     */
    private BigDecimal balanceReconciliation;
    /**
     * Free text with no fixed set of values enforced here.
     */
    private String reconResult;
    /**
     * The created fields and the lastApproved fields are independent; setting one pair does not
     * touch the other.
     */
    private String createdBy;
    private Date createdDate;
    private String lastApprovedBy;
    private Date lastApprovedDate;

    public UUID getBalanceReconciliationId() {
        return balanceReconciliationId;
    }

    public void setBalanceReconciliationId(UUID balanceReconciliationId) {
        this.balanceReconciliationId = balanceReconciliationId;
    }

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

    public String getCifBank() {
        return cifBank;
    }

    public void setCifBank(String cifBank) {
        this.cifBank = cifBank;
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

    public String getInvFundUnitAccount() {
        return invFundUnitAccount;
    }

    public void setInvFundUnitAccount(String invFundUnitAccount) {
        this.invFundUnitAccount = invFundUnitAccount;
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

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public UUID getInvManagerId() {
        return invManagerId;
    }

    public void setInvManagerId(UUID invManagerId) {
        this.invManagerId = invManagerId;
    }

    public String getIssuerProductCode() {
        return issuerProductCode;
    }

    public void setIssuerProductCode(String issuerProductCode) {
        this.issuerProductCode = issuerProductCode;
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

    public Short getAdjustmentType() {
        return adjustmentType;
    }

    public void setAdjustmentType(Short adjustmentType) {
        this.adjustmentType = adjustmentType;
    }

    public BigDecimal getBalanceReconciliation() {
        return balanceReconciliation;
    }

    public void setBalanceReconciliation(BigDecimal balanceReconciliation) {
        this.balanceReconciliation = balanceReconciliation;
    }

    public String getReconResult() {
        return reconResult;
    }

    public void setReconResult(String reconResult) {
        this.reconResult = reconResult;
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

    /**
     * Like every setter here it stores the reference directly, so a later change to the passed
     * Date shows up in this record.
     */
    public void setLastApprovedDate(Date lastApprovedDate) {
        this.lastApprovedDate = lastApprovedDate;
    }
}
