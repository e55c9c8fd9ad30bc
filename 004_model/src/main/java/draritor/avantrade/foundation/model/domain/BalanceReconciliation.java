/*
 * Carries one balance record for reconciliation: its id and date, the product and investment
 * manager, the customer and their accounts, the transaction and customer branches, the selling
 * agent and sales ids, and the unit count with bid and offer NAV values. It is a plain
 * serializable bean with no logic, where every setter stores its argument as given and every
 * getter returns the stored reference, with no validation, defaulting or derived values.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class BalanceReconciliation implements Serializable {

	/**
	 * With a fixed serialVersionUID of 1L, adding or removing fields does not by itself stop older
	 * serialized forms from being read.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every field starts null, including the BigDecimal amounts, so readers must handle a missing
	 * value rather than assume zero.
	 */
	private UUID balanceId;
	private Date balanceDate;
	private UUID productId;
	private UUID invManagerId;
	private String cifBank;
	private String invFundUnitAccount;
	private UUID customerId;
	private String customerName;
	private String sid;
	private UUID invAccountId;
	private String invAccountNo;
	private String issuerProductCode;
	private String productName;
	/**
	 * The transaction branch is stored with id, code and name, while the customer branch below has
	 * only id and name, and the sales entries have ids only.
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
	 * The unit count and the two NAV values are independent fields; nothing here multiplies them
	 * or keeps them consistent with one another.
	 */
	private BigDecimal currentUnit;
	private BigDecimal bidNAV;
	private BigDecimal offerNAV;

	public UUID getBalanceId() {
		return balanceId;
	}

	public void setBalanceId(UUID balanceId) {
		this.balanceId = balanceId;
	}
	
	public Date getBalanceDate() {
		return balanceDate;
	}

	/**
	 * java.util.Date is mutable and is held by reference, so changing the Date passed in after
	 * this call also changes this record.
	 */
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

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public UUID getInvAccountId() {
		return invAccountId;
	}

	/**
	 * The account id and account number are separate fields, and nothing keeps them in step when
	 * one of them is changed.
	 */
	public void setInvAccountId(UUID invAccountId) {
		this.invAccountId = invAccountId;
	}
	
	public String getInvAccountNo() {
		return invAccountNo;
	}

	public void setInvAccountNo(String invAccountNo) {
		this.invAccountNo = invAccountNo;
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
	
}
