/*
 * Holds one journal line: account and customer details, an amount, an order number, a product,
 * statuses, a hold reference and audit users, keyed by journalId and linked to a transactionId.
 * Values are stored in the form given. The amount and expiry date stay as text, and nothing here
 * parses, formats or checks them.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class JournalSubs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String accType;
	private String accountNumber;
	/**
	 * A String, not a number, so the caller must parse it before doing arithmetic. A value such as
	 * "1,000.50" fails BigDecimal parsing, while "1000.50" parses.
	 */
	private String amount;
	/**
	 * A boxed Long, so a missing CIF reads as null, and unboxing it to long throws a
	 * NullPointerException.
	 */
	private Long cif;
	private String customerName;
	private String expiryDate;
	private UUID journalId;
	private String orderNo;
	private String productName;
	private String status;
	/**
	 * status and transStatus are separate free-text fields; setting one never changes the other.
	 */
	private String transStatus;
	private UUID transactionId;
	private String createdBy;
	/**
	 * Plain text of the same type as EarmarkResponse.holdReference in ResponseHoldUnholdV2, so
	 * that value can be copied here unchanged.
	 */
	private String holdReference;
	private String lastApprovedBy;
	private String lastUpdatedBy;
	/**
	 * Integer codes that stay null until set; this class does not define what their values mean.
	 */
	private Integer successStatus;
	private Integer type;

	public String getAccType() {
		return accType;
	}

	public void setAccType(String accType) {
		this.accType = accType;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public Long getCif() {
		return cif;
	}

	public void setCif(Long cif) {
		this.cif = cif;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}

	public UUID getJournalId() {
		return journalId;
	}

	public void setJournalId(UUID journalId) {
		this.journalId = journalId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTransStatus() {
		return transStatus;
	}

	public void setTransStatus(String transStatus) {
		this.transStatus = transStatus;
	}

	public UUID getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(UUID transactionId) {
		this.transactionId = transactionId;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public String getHoldReference() {
		return holdReference;
	}

	public void setHoldReference(String holdReference) {
		this.holdReference = holdReference;
	}

	public String getLastApprovedBy() {
		return lastApprovedBy;
	}

	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Integer getSuccessStatus() {
		return successStatus;
	}

	public void setSuccessStatus(Integer successStatus) {
		this.successStatus = successStatus;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
}
