/*
 * Bundles the transactions produced by closing one product with the closure id, date, total
 * outstanding, product name and id, and a liquidation flag. The order number is not stored; each
 * call reads it from the first transaction.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class OrderProductClosure implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Transaction> transactions;
	
	private UUID productClosureId;
	
	private BigDecimal totalOutstanding;
	
	private Date productClosureDate;
	
	private String productName;
	
	private UUID productId;
	
	/**
	 * Primitive boolean, so it defaults to false until setLiquidationFlag is called and cannot
	 * express an unknown state.
	 */
	private boolean isLiquidation;

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	public UUID getProductClosureId() {
		return productClosureId;
	}

	public void setProductClosureId(UUID productClosureId) {
		this.productClosureId = productClosureId;
	}

	public BigDecimal getTotalOutstanding() {
		return totalOutstanding;
	}

	public void setTotalOutstanding(BigDecimal totalOutstanding) {
		this.totalOutstanding = totalOutstanding;
	}

	public Date getProductClosureDate() {
		return productClosureDate;
	}

	public void setProductClosureDate(Date productClosureDate) {
		this.productClosureDate = productClosureDate;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public UUID getProductId() {
		return productId;
	}

	public void setProductId(UUID productId) {
		this.productId = productId;
	}
	
	/**
	 * Returns an empty string when transactions is null or empty. Otherwise it returns the order
	 * number of index 0 and ignores the rest of the list.
	 */
	public String getOrderNo(){
		if(transactions != null && !transactions.isEmpty()){
			return transactions.get(0).getOrderNo();
		}
		
		return "";
	}

	public boolean isLiquidation() {
		return isLiquidation;
	}

	/**
	 * This setter is named differently from the isLiquidation getter, so code that fills this
	 * object must call it by this name.
	 */
	public void setLiquidationFlag(boolean liquidation) {
		isLiquidation = liquidation;
	}

	@Override
	public String toString() {
		// productId is not included in this text.
		return "OrderProductClosure [transactions=" + transactions
				+ ", productClosureId=" + productClosureId
				+ ", totalOutstanding=" + totalOutstanding
				+ ", productClosureDate=" + productClosureDate
				+ ", productName=" + productName + ", isLiquidation=" + isLiquidation + "]";
	}
	
	
}
