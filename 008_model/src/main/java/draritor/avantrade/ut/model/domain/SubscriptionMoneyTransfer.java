/*
 * Serializable record of one subscription money transfer, holding product, investment-manager,
 * subscription-account and fund-cash-account details, together with the amount, price date and
 * status fields. SubscriptionMoneyTransferOrder groups a list of these under one manager. The
 * eight-argument constructor fills the transaction, account, amount, date and settlement-status
 * fields. Product, manager, currency, rejection notes and status are left null, so the setters
 * must supply them.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class SubscriptionMoneyTransfer implements Serializable {

    /**
     * Explicit id for Java serialization, needed because instances may travel inside a serialized
     * SubscriptionMoneyTransferOrder.
     */
    private static final long serialVersionUID = 1L;

    private UUID trxId;
    private UUID productId;
    private String productName;
    private UUID invManagerId;
    private String invManagerFullName;
    private String subsAccountName;
    private String subsAccountNo;
    private String fundCashAccountName;
    private String fundCashAccountNo;
    private String currency;
    /**
     * Unlike the amounts in SubscriptionForPostingFile, nominal has no zero default and stays null
     * until set.
     */
    private BigDecimal nominal;
    private Date priceDate;
    /**
     * settlementStatus and status are independent strings; setting one never changes the other.
     */
    private String settlementStatus;
    private String rejectionNotes;
    private String status;

    /**
     * No-argument form leaves every field null, for callers that populate the record only through
     * setters.
     */
    public SubscriptionMoneyTransfer() {
    }
    
	/**
	 * Fills only the eight fields given; productId, productName, invManagerId, invManagerFullName,
	 * currency, rejectionNotes and status remain null afterwards.
	 */
	public SubscriptionMoneyTransfer(UUID trxId, String subsAccountName, String subsAccountNo,
			String fundCashAccountName, String fundCashAccountNo, BigDecimal nominal, Date priceDate,
			String settlementStatus) {
		super();
		this.trxId = trxId;
		this.subsAccountName = subsAccountName;
		this.subsAccountNo = subsAccountNo;
		this.fundCashAccountName = fundCashAccountName;
		this.fundCashAccountNo = fundCashAccountNo;
		this.nominal = nominal;
		this.priceDate = priceDate;
		this.settlementStatus = settlementStatus;
	}

	public UUID getTrxId() {
		return trxId;
	}

	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}

	public String getSubsAccountName() {
		return subsAccountName;
	}

	public void setSubsAccountName(String subsAccountName) {
		this.subsAccountName = subsAccountName;
	}

	public String getSubsAccountNo() {
		return subsAccountNo;
	}

	public void setSubsAccountNo(String subsAccountNo) {
		this.subsAccountNo = subsAccountNo;
	}

	public String getFundCashAccountName() {
		return fundCashAccountName;
	}

	public void setFundCashAccountName(String fundCashAccountName) {
		this.fundCashAccountName = fundCashAccountName;
	}

	public String getFundCashAccountNo() {
		return fundCashAccountNo;
	}

	public void setFundCashAccountNo(String fundCashAccountNo) {
		this.fundCashAccountNo = fundCashAccountNo;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public BigDecimal getNominal() {
		return nominal;
	}

	public void setNominal(BigDecimal nominal) {
		this.nominal = nominal;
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

	public String getInvManagerFullName() {
		return invManagerFullName;
	}

	public void setInvManagerFullName(String invManagerFullName) {
		this.invManagerFullName = invManagerFullName;
	}

	public Date getPriceDate() {
		return priceDate;
	}

	public void setPriceDate(Date priceDate) {
		this.priceDate = priceDate;
	}

	public String getSettlementStatus() {
		return settlementStatus;
	}

	public void setSettlementStatus(String settlementStatus) {
		this.settlementStatus = settlementStatus;
	}

	public String getRejectionNotes() {
		return rejectionNotes;
	}

	public void setRejectionNotes(String rejectionNotes) {
		this.rejectionNotes = rejectionNotes;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Prints the product, manager, account, currency, nominal and settlement status fields; trxId,
	 * priceDate, rejectionNotes and status are not part of the text.
	 */
	@Override
	public String toString() {
		return "SubscriptionMoneyTransfer [productId=" + productId + ", productName=" + productName + ", invManagerId="
				+ invManagerId + ", invManagerFullName=" + invManagerFullName + ", subsAccountNo=" + subsAccountNo
				+ ", subsAccountName=" + subsAccountName + ", fundCashAccountName=" + fundCashAccountName
				+ ", fundCashAccountNo=" + fundCashAccountNo + ", currency=" + currency + ", nominal=" + nominal
				+ ", settlementStatus=" + settlementStatus + "]";
	}

   
}
