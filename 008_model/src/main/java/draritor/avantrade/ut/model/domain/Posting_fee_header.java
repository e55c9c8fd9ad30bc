/*
 * Describes the header of one fee posting file: its file name, the currency and fee type codes,
 * the date range it covers, a record count and total amount, a status with a reject code, and who
 * created it and when. It is a plain bean, so the totals are whatever the caller sets; nothing
 * here recounts details or checks that dateFrom comes before dateTo.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Header of a fee posting file (BDGW). transactionCurrency holds the numeric currency code and
 * trxFeeType the TrxTypeFee code.
 */
public class Posting_fee_header implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID postingFeeHdrId;
	private String fileName;
	/**
	 * Kept as text, so the currency code is compared as a string and keeps any leading zeros.
	 */
	private String transactionCurrency;
	/**
	 * A code held as a BigDecimal; compare it with compareTo, because equals treats 1 and 1.0 as
	 * different.
	 */
	private BigDecimal trxFeeType;
	private Date dateFrom;
	private Date dateTo;
	/**
	 * Boxed, so null means the count was never set, which is not the same as zero.
	 */
	private Integer totalRecord;
	private BigDecimal amount;
	/**
	 * Free text; this class enforces no status codes.
	 */
	private String status;
	private String rejectCode;
	private String createdBy;
	private Date createdDate;

	public UUID getPostingFeeHdrId() {
		return postingFeeHdrId;
	}

	public void setPostingFeeHdrId(UUID postingFeeHdrId) {
		this.postingFeeHdrId = postingFeeHdrId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTransactionCurrency() {
		return transactionCurrency;
	}

	public void setTransactionCurrency(String transactionCurrency) {
		this.transactionCurrency = transactionCurrency;
	}

	public BigDecimal getTrxFeeType() {
		return trxFeeType;
	}

	public void setTrxFeeType(BigDecimal trxFeeType) {
		this.trxFeeType = trxFeeType;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public Integer getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(Integer totalRecord) {
		this.totalRecord = totalRecord;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRejectCode() {
		return rejectCode;
	}

	public void setRejectCode(String rejectCode) {
		this.rejectCode = rejectCode;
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
}
