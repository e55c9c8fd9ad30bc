/*
 * Holds one manual reconciliation as a plain serializable bean. The constructor takes the search
 * criteria, the transaction rows and the amounts loaded before editing. Custody name and the audit
 * fields stay null until their setters are called. Rows are maps keyed by column name, so
 * objectsFrom pulls a single column out of every row at once. The constructor and getters keep and
 * return the caller's own list, maps and productId array without copying, so a change to a
 * returned row also changes this reconcile.
 */
package draritor.avantrade.order.model.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One manual reconciliation: the search criteria it was made from and the transaction rows (as
 * returned by the reconcile queries, keyed by column name) with their edited values. oldNetAmount
 * holds the AMOUNT loaded for each TRANSACTION_NO before editing.
 */
public class ManualReconcile implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date transactionDate;
	private String productCategory;
	private String custodyName;
	private String issuerName;
	private String productName;
	private byte[] productId;
	private String transactionType;
	/**
	 * Row order matters: objectsFrom returns its values in this order, so its indexes line up with
	 * this list.
	 */
	private List<Map<String, Object>> transactions;
	/**
	 * Values are held as plain Objects, so a reader must cast each one to whatever type the
	 * reconcile query returned for AMOUNT.
	 */
	private Map<String, Object> oldNetAmount;
	private String createdBy;
	private Date createdDate;
	private String lastUpdatedBy;
	private Date lastUpdatedDate;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private Date lastVersionDate;

	/**
	 * custodyName is not a constructor argument, so a reconcile built here reports a null custody
	 * name until setCustodyName is called.
	 */
	public ManualReconcile(Date transactionDate, String productCategory, String issuerName, String productName,
			byte[] productId, String transactionType, List<Map<String, Object>> transactions,
			Map<String, Object> oldNetAmount) {
		this.transactionDate = transactionDate;
		this.productCategory = productCategory;
		this.issuerName = issuerName;
		this.productName = productName;
		this.productId = productId;
		this.transactionType = transactionType;
		this.transactions = transactions;
		this.oldNetAmount = oldNetAmount;
	}

	/**
	 * The value under key of every transaction row, in row order (null where a row lacks the key).
	 */
	public static List<Object> objectsFrom(ManualReconcile manualReconcile, String key) {
		// Example: rows {TRANSACTION_NO=A1} and {AMOUNT=5} with key TRANSACTION_NO give [A1,
		// null], one entry per row.
		List<Object> objects = new ArrayList<Object>();
		// A null transaction list yields an empty list rather than null. A null row inside the
		// list would throw NullPointerException at transaction.get, and so would a null
		// manualReconcile.
		if (manualReconcile.getTransactions() != null) {
			for (Map<String, Object> transaction : manualReconcile.getTransactions()) {
				objects.add(transaction.get(key));
			}
		}
		return objects;
	}

	public Date getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(Date transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(String productCategory) {
		this.productCategory = productCategory;
	}

	public String getCustodyName() {
		return custodyName;
	}

	public void setCustodyName(String custodyName) {
		this.custodyName = custodyName;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public byte[] getProductId() {
		return productId;
	}

	public void setProductId(byte[] productId) {
		this.productId = productId;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public List<Map<String, Object>> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Map<String, Object>> transactions) {
		this.transactions = transactions;
	}

	public Map<String, Object> getOldNetAmount() {
		return oldNetAmount;
	}

	public void setOldNetAmount(Map<String, Object> oldNetAmount) {
		this.oldNetAmount = oldNetAmount;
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

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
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

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}
}
