/*
 * Bundles a full Transaction and its Cancellation with a BigDecimal total and a daily cut-off
 * time. Each setter stores the given object itself, so later changes to that Transaction,
 * Cancellation or Date show through this holder, and any field may be null.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class TransactionCancellationByProductExt implements Serializable {
	private static final long serialVersionUID = 2830176098043896254L;

	private Transaction transaction;
	private BigDecimal totalTransaction;
	private Date dailyCutOffTime;
	private Cancellation cancellation;
	
	/**
	 * The no-argument constructor leaves every field null.
	 */
	public TransactionCancellationByProductExt() {
		
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	public BigDecimal getTotalTransaction() {
		return totalTransaction;
	}

	public void setTotalTransaction(BigDecimal totalTransaction) {
		this.totalTransaction = totalTransaction;
	}

	public Date getDailyCutOffTime() {
		return dailyCutOffTime;
	}

	public void setDailyCutOffTime(Date dailyCutOffTime) {
		this.dailyCutOffTime = dailyCutOffTime;
	}

	public Cancellation getCancellation() {
		return cancellation;
	}

	public void setCancellation(Cancellation cancellation) {
		this.cancellation = cancellation;
	}
	
	
	
}
