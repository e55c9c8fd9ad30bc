/*
 * Holds one transaction record as a mutable bean: identifiers, account and amount values, three
 * status and reject-code pairs, dates, and file name and status values. It has no logic beyond
 * plain accessors, a factory and a text dump, so callers create an instance and fill it through
 * setters in any order. No setter validates its input, and no field is derived from another. It
 * implements Serializable so it can pass through Java serialization, and Traversable, whose getId
 * is answered by the trxUtIcbsId value.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class TransactionIcbs implements Serializable,Traversable {
	/**
	 * Fixed so that streams written earlier still deserialize after compatible changes such as
	 * added fields, which come back as null; changing this number makes those older streams fail
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 199802557360752348L;
	/**
	 * Returned by getId, and null until setTrxUtIcbsId is called, so an instance fresh from
	 * spawn() has a null id.
	 */
	private UUID trxUtIcbsId;
	private String accountNo;
	/**
	 * Amounts use BigDecimal for exact decimal values, so a value such as 0.10 is stored without
	 * the binary rounding a double would add.
	 */
	private BigDecimal transactionAmount;
	private String currencyCode;
	private String branchCode;
	private String costCenter;
	private String noteCode;
	private String transactionCode;
	private String applicationCode;
	private String transactionType;
	private String reference;
	/**
	 * The unnumbered, 1 and 2 status and reject-code pairs are separate fields, and writing one
	 * pair leaves the other two unchanged.
	 */
	private String transactionStatus;
	private String rejectCode;
	private String transactionStatus1;
	private String rejectCode1;
	private String transactionStatus2;
	private String rejectCode2;
	/**
	 * Both Date fields hold whatever instance the caller passes in, and their getters return that
	 * same instance, so a caller that changes the returned Date also changes this object.
	 */
	private Date transactionDate;
	private BigDecimal minimumAmount;
	private String chequeNo;
	private Date postingDate;
	private String userId;
	private String supervisorId;
	private String remarks;
	private String customerName;
	/**
	 * Nothing here ties exchangeRate, amountCurrency and transactionAmount together: setting a
	 * rate of 1.5 with an amount of 100 leaves amountCurrency as it was until it is set itself.
	 */
	private BigDecimal exchangeRate;
	private BigDecimal amountCurrency;
	private String icbsCurrencyCode;
	private String icbsFileName;
	private String icbsFileStatus;
	private UUID trxSettlementId;
	private UUID productId;
	private BigDecimal actualAmountPosted;
	private BigDecimal actualFeePosted;
	private String productName;
	private String externalCode;
	
	
	
	/**
	 * Returns a new instance with every field null or, for serialVersionUID, its constant; it is
	 * the same as calling the implicit public constructor.
	 */
	public static TransactionIcbs spawn(){
		return new TransactionIcbs();
	}
	
	/**
	 * Satisfies the Traversable contract by exposing the UUID key as an Object, so callers that
	 * need the UUID type must cast it or use getTrxUtIcbsId instead.
	 */
	@Override
	public Object getId() {
		return  trxUtIcbsId;
	}

	public UUID getTrxUtIcbsId() {
		return trxUtIcbsId;
	}
	/**
	 * Like every setter here, this assigns the argument as given, including null, with no checks
	 * and no synchronization.
	 */
	public void setTrxUtIcbsId(UUID trxUtIcbsId) {
		this.trxUtIcbsId = trxUtIcbsId;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public BigDecimal getTransactionAmount() {
		return transactionAmount;
	}
	public void setTransactionAmount(BigDecimal transactionAmount) {
		this.transactionAmount = transactionAmount;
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
	public String getCostCenter() {
		return costCenter;
	}
	public void setCostCenter(String costCenter) {
		this.costCenter = costCenter;
	}
	public String getNoteCode() {
		return noteCode;
	}
	public void setNoteCode(String noteCode) {
		this.noteCode = noteCode;
	}
	public String getTransactionCode() {
		return transactionCode;
	}
	public void setTransactionCode(String transactionCode) {
		this.transactionCode = transactionCode;
	}
	public String getApplicationCode() {
		return applicationCode;
	}
	public void setApplicationCode(String applicationCode) {
		this.applicationCode = applicationCode;
	}
	public String getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public String getTransactionStatus() {
		return transactionStatus;
	}
	public void setTransactionStatus(String transactionStatus) {
		this.transactionStatus = transactionStatus;
	}
	public String getRejectCode() {
		return rejectCode;
	}
	public void setRejectCode(String rejectCode) {
		this.rejectCode = rejectCode;
	}
	public String getTransactionStatus1() {
		return transactionStatus1;
	}
	public void setTransactionStatus1(String transactionStatus1) {
		this.transactionStatus1 = transactionStatus1;
	}
	public String getRejectCode1() {
		return rejectCode1;
	}
	public void setRejectCode1(String rejectCode1) {
		this.rejectCode1 = rejectCode1;
	}
	public String getTransactionStatus2() {
		return transactionStatus2;
	}
	public void setTransactionStatus2(String transactionStatus2) {
		this.transactionStatus2 = transactionStatus2;
	}
	public String getRejectCode2() {
		return rejectCode2;
	}
	public void setRejectCode2(String rejectCode2) {
		this.rejectCode2 = rejectCode2;
	}
	public Date getTransactionDate() {
		return transactionDate;
	}
	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}
	public BigDecimal getMinimumAmount() {
		return minimumAmount;
	}
	public void setMinimumAmount(BigDecimal minimumAmount) {
		this.minimumAmount = minimumAmount;
	}
	public String getChequeNo() {
		return chequeNo;
	}
	public void setChequeNo(String chequeNo) {
		this.chequeNo = chequeNo;
	}
	public Date getPostingDate() {
		return postingDate;
	}
	public void setPostingDate(Date postingDate) {
		this.postingDate = postingDate;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getSupervisorId() {
		return supervisorId;
	}
	public void setSupervisorId(String supervisorId) {
		this.supervisorId = supervisorId;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public BigDecimal getExchangeRate() {
		return exchangeRate;
	}
	public void setExchangeRate(BigDecimal exchangeRate) {
		this.exchangeRate = exchangeRate;
	}
	public BigDecimal getAmountCurrency() {
		return amountCurrency;
	}
	public void setAmountCurrency(BigDecimal amountCurrency) {
		this.amountCurrency = amountCurrency;
	}
	public String getIcbsCurrencyCode() {
		return icbsCurrencyCode;
	}
	public void setIcbsCurrencyCode(String icbsCurrencyCode) {
		this.icbsCurrencyCode = icbsCurrencyCode;
	}
	public String getIcbsFileName() {
		return icbsFileName;
	}
	public void setIcbsFileName(String icbsFileName) {
		this.icbsFileName = icbsFileName;
	}
	public String getIcbsFileStatus() {
		return icbsFileStatus;
	}
	public void setIcbsFileStatus(String icbsFileStatus) {
		this.icbsFileStatus = icbsFileStatus;
	}

	/**
	 * Only the UUID is stored, with no check that any matching settlement exists.
	 */
	public void setTrxSettlementId(UUID trxSettlementId) {
		this.trxSettlementId = trxSettlementId;
	}

	public UUID getTrxSettlementId() {
		return trxSettlementId;
	}
	
	public UUID getProductId() {
		return productId;
	}
	
	/**
	 * Stores only the UUID, and setProductName must be called separately for the name to be kept.
	 */
	public void setProductId(UUID productId) {
		this.productId = productId;
	}

	public BigDecimal getActualAmountPosted() {
		return actualAmountPosted;
	}

	/**
	 * Held apart from transactionAmount, so a caller can record a posted amount that differs from
	 * the requested one.
	 */
	public void setActualAmountPosted(BigDecimal actualAmountPosted) {
		this.actualAmountPosted = actualAmountPosted;
	}

	public BigDecimal getActualFeePosted() {
		return actualFeePosted;
	}

	/**
	 * Kept separate from actualAmountPosted, and the two are never summed here.
	 */
	public void setActualFeePosted(BigDecimal actualFeePosted) {
		this.actualFeePosted = actualFeePosted;
	}
	
	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
	
	public String getExternalCode() {
		return externalCode;
	}

	public void setExternalCode(String externalCode) {
		this.externalCode = externalCode;
	}
	
	/**
	 * Builds the text by string concatenation, so a null field prints as null and each value uses
	 * its own toString. A Date prints in the JVM default time zone, and a BigDecimal built from
	 * 1E+3 prints as 1E+3 rather than 1000.
	 */
	@Override
	public String toString() {
		return "TransactionIcbs [trxUtIcbsId=" + trxUtIcbsId
				+ ", accountNo=" + accountNo + ", transactionAmount="
				+ transactionAmount + ", currencyCode=" + currencyCode
				+ ", branchCode=" + branchCode + ", costCenter=" + costCenter
				+ ", noteCode=" + noteCode + ", transactionCode="
				+ transactionCode + ", applicationCode=" + applicationCode
				+ ", transactionType=" + transactionType + ", reference="
				+ reference + ", transactionStatus=" + transactionStatus
				+ ", rejectCode=" + rejectCode + ", transactionStatus1="
				+ transactionStatus1 + ", rejectCode1=" + rejectCode1
				+ ", transactionStatus2=" + transactionStatus2
				+ ", rejectCode2=" + rejectCode2 + ", transactionDate="
				+ transactionDate + ", minimumAmount=" + minimumAmount
				+ ", chequeNo=" + chequeNo + ", postingDate=" + postingDate
				+ ", userId=" + userId + ", supervisorId=" + supervisorId
				+ ", remarks=" + remarks + ", customerName=" + customerName
				+ ", exchangeRate=" + exchangeRate + ", amountCurrency="
				+ amountCurrency + ", icbsCurrencyCode=" + icbsCurrencyCode
				+ ", icbsFileName=" + icbsFileName + ", icbsFileStatus="
				+ icbsFileStatus + ", trxSettlementId=" + trxSettlementId
				+ ", productId=" + productId + ", actualAmountPosted=" + actualAmountPosted
				+ ", actualFeePosted=" + actualFeePosted + "]";
	}
	
}
