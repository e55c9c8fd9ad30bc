/*
 * A serializable data holder for one UT batch: its number, type, date, status, audit fields and
 * the transactions it holds. It has no logic, and its getters and setters store and return values
 * as given.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A UT batch of transactions (batch order, settlement, cancellation), with its approval status
 * (BatchStatus).
 */
public class Batch implements Serializable {
	/**
	 * Fixed version id; changing it stops earlier serialized batches from deserializing.
	 */
	private static final long serialVersionUID = 1L;

	private UUID batchId;
	private String batchNo;
	private Short batchType;
	private Date batchDate;
	private String status;
	/**
	 * The getter returns the stored list itself, so changes made through it show in the batch.
	 */
	private List<Transaction> transactions;
	private String createdBy;
	private Date createdDate;
	/**
	 * Fields of the most recent approval, separate from the creation fields.
	 */
	private String lastApprovedBy;
	private Date lastApprovedDate;

	public UUID getBatchId() {
		return batchId;
	}

	public void setBatchId(UUID batchId) {
		this.batchId = batchId;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	public Short getBatchType() {
		return batchType;
	}

	public void setBatchType(Short batchType) {
		this.batchType = batchType;
	}

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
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
}
