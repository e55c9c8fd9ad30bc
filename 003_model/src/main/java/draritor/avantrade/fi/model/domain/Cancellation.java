/*
 * Holds one cancellation record in memory: its number, type code and date, a status code, the
 * transactions it covers, and who created and last approved it. The cancel id is the identity
 * returned through Traversable.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A cancellation record of fixed income transactions (rejected transaction, booking or settlement
 * cancellation, see CancellationType). Its status takes the CancellationStatus codes.
 */
public class Cancellation implements Serializable, Traversable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key of the record; getId returns it.
	 */
	private UUID cancelId;
	private String cancelNo;
	/**
	 * A short code read against CancellationType.
	 */
	private Short cancelType;
	private Date cancelDate;
	/**
	 * Kept as a string code, which should come from CancellationStatus.getCode.
	 */
	private String status;
	/**
	 * The setter keeps the caller's list itself, without a copy.
	 */
	private List<Transaction> transactions;
	private String createdBy;
	private Date createdDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;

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
		this.cancelNo = cancelNo;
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
		this.status = status;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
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

	/**
	 * Gives the audit interface the cancel id as this object's identity; null until an id is set.
	 */
	@Override
	public Object getId() {
		return getCancelId();
	}

}
