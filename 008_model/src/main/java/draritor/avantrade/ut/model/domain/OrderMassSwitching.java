/*
 * Groups the outgoing and incoming transactions of one mass switch with two display names, a total
 * outstanding amount and a date. The order number, source product, target product and
 * mass-switching id are not stored. Each call reads them from the first element of transactionsOut
 * or transactionsIn, so they change whenever those lists are replaced or reordered.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class OrderMassSwitching implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The setter keeps the caller's list reference, so later changes to that list show through the
	 * derived getters below.
	 */
	private List<Transaction> transactionsOut;
	
	private List<Transaction> transactionsIn;
	
	private String productIdNameFrom;
	
	private String productIdNameTo;
	
	private BigDecimal totalOutStanding;
	
	private Date massSwitchingDate;

	public List<Transaction> getTransactionsOut() {
		return transactionsOut;
	}

	public void setTransactionsOut(List<Transaction> transactionsOut) {
		this.transactionsOut = transactionsOut;
	}

	public List<Transaction> getTransactionsIn() {
		return transactionsIn;
	}

	public void setTransactionsIn(List<Transaction> transactionsIn) {
		this.transactionsIn = transactionsIn;
	}

	public BigDecimal getTotalOutStanding() {
		return totalOutStanding;
	}

	public void setTotalOutStanding(BigDecimal totalOutStanding) {
		this.totalOutStanding = totalOutStanding;
	}

	public String getProductIdNameFrom() {
		return productIdNameFrom;
	}

	public void setProductIdNameFrom(String productIdNameFrom) {
		this.productIdNameFrom = productIdNameFrom;
	}

	public String getProductIdNameTo() {
		return productIdNameTo;
	}

	public void setProductIdNameTo(String productIdNameTo) {
		this.productIdNameTo = productIdNameTo;
	}

	public Date getMassSwitchingDate() {
		return massSwitchingDate;
	}

	public void setMassSwitchingDate(Date massSwitchingDate) {
		this.massSwitchingDate = massSwitchingDate;
	}
	
	/**
	 * Returns the order number of the first outgoing transaction. For a null or empty list it
	 * returns an empty string rather than null, unlike the UUID getters below. With two outgoing
	 * transactions, only index 0 is read.
	 */
	public String getOrderNo(){
		if(transactionsOut != null && !transactionsOut.isEmpty()){
			return transactionsOut.get(0).getOrderNo();
		}
		return "";
	}
	
	public UUID getProductIdFrom(){
		if(transactionsOut != null && !transactionsOut.isEmpty()){
			return transactionsOut.get(0).getProductId();
		}
		
		return null;
	}
	
	/**
	 * Reads the incoming side, so it returns null whenever transactionsIn is null or empty, even
	 * if getProductIdFrom finds a value.
	 */
	public UUID getProductIdTo(){
		if(transactionsIn != null && !transactionsIn.isEmpty()){
			return transactionsIn.get(0).getProductId();
		}
		
		return null;
	}
	
	public UUID getMassSwitchingId(){
		if(transactionsOut != null && !transactionsOut.isEmpty()){
			return transactionsOut.get(0).getMassSwitchingID();
		}
		
		return null;
	}

	@Override
	public String toString() {
		return "OrderMassSwitching [transactionsOut=" + transactionsOut
				+ ", transactionsIn=" + transactionsIn
				+ ", productIdNameFrom=" + productIdNameFrom
				+ ", productIdNameTo=" + productIdNameTo
				+ ", totalOutStanding=" + totalOutStanding
				+ ", massSwitchingDate=" + massSwitchingDate
				+ "]";
	}

	
	
}
