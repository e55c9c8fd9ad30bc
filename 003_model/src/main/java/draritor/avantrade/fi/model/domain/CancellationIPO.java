/*
 * Holds one cancellation record as a serializable bean: a UUID key, a cancel number, a short type
 * code, a date, a status text, the IPOOrder list it covers, creator and approver names with their
 * dates, and a trxId. Each String setter trims its argument and lets null through unchanged. UUID,
 * Short, Date and List values are stored exactly as passed. getId returns cancelId, so that field
 * must be set before getId is called if a non-null key is needed.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CancellationIPO implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	private UUID cancelId;

	private String cancelNo;

	/**
	 * A boxed Short, so an unset type stays null rather than 0.
	 */
	private Short cancelType;

	private Date cancelDate;

	private String status;

	/**
	 * The list is kept by reference. setTransactions does not copy it and getTransactions returns
	 * the same object, so edits made through either side show up in this record.
	 */
	private List<IPOOrder> transactions;

	private String createdBy;

	private Date createdDate;

	private String lastApprovedBy;

	private Date lastApprovedDate;

	private UUID trxId;

	public UUID getCancelId() {
		return cancelId;
	}

	public void setCancelId(UUID cancelId) {
		this.cancelId = cancelId;
	}

	public String getCancelNo() {
		return cancelNo;
	}

	public void setCancelNo(String cancelNo) {
		// With trimming, " A-1 " is stored as "A-1", so code that compares cancelNo should expect
		// the trimmed form.
		this.cancelNo = cancelNo == null ? null : cancelNo.trim();
	}

	public Short getCancelType() {
		return cancelType;
	}

	public void setCancelType(Short cancelType) {
		this.cancelType = cancelType;
	}

	public Date getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(Date cancelDate) {
		this.cancelDate = cancelDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status == null ? null : status.trim();
	}

	public List<IPOOrder> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<IPOOrder> transactions) {
		this.transactions = transactions;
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
		this.lastApprovedBy = lastApprovedBy == null ? null : lastApprovedBy
				.trim();
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}

	public UUID getTrxId() {
		return trxId;
	}

	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}

	@Override
	public Object getId() {
		return getCancelId();
	}

	@Override
	public String toString() {
		return "CancellationIPO [cancelId=" + cancelId + ", cancelNo="
				+ cancelNo + ", cancelType=" + cancelType + ", cancelDate="
				+ cancelDate + ", status=" + status + ", transactions="
				+ transactions + ", createdBy=" + createdBy + ", createdDate="
				+ createdDate + ", lastApprovedBy=" + lastApprovedBy
				+ ", lastApprovedDate=" + lastApprovedDate + ", trxId=" + trxId
				+ "]";
	}

}
