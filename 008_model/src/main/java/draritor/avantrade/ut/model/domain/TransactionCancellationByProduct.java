/*
 * Carries one per-product total: a product, a transaction branch, that pair's daily cut-off time
 * and a BigDecimal total of transactions. Getters and setters do no checks or trimming, and the
 * cut-off Date is kept by reference rather than copied.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

public class TransactionCancellationByProduct implements Serializable {
	private static final long serialVersionUID = 52897274639640L;

	private UUID productId;
	private UUID trxBranchId;
	private Date dailyCutOffTime;
	private BigDecimal totalTransaction;
	
	/**
	 * Leaves all four fields null until they are set.
	 */
	public TransactionCancellationByProduct() {
		
	}
	public UUID getProductId() {
		return productId;
	}
	public void setProductId(UUID productId) {
		this.productId = productId;
	}
	public UUID getTrxBranchId() {
		return trxBranchId;
	}
	public void setTrxBranchId(UUID trxBranchId) {
		this.trxBranchId = trxBranchId;
	}
	public Date getDailyCutOffTime() {
		return dailyCutOffTime;
	}
	public void setDailyCutOffTime(Date dailyCutOffTime) {
		this.dailyCutOffTime = dailyCutOffTime;
	}
	public BigDecimal getTotalTransaction() {
		return totalTransaction;
	}
	public void setTotalTransaction(BigDecimal totalTransaction) {
		this.totalTransaction = totalTransaction;
	}
	
	
	
}
