/*
 * Represents an order adjustment on one customer's investment account: the list of Adjustment
 * entries, the account number, customer CIF, name and id, the adjustment date, branch, selling
 * agent and sales person with their ids, an appType code and the order number. It is Serializable
 * and implements Traversable, taking its id from the first adjustment in the list. Everything else
 * is plain accessors and a toString.
 */
package draritor.avantrade.ut.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class OrderAdjustment implements Serializable, Traversable {
	private static final long serialVersionUID = 1L;
	/**
	 * The list is held by reference exactly as passed to setAdjustment, and getId needs it to be
	 * non-null with at least one entry.
	 */
	private List<Adjustment> adjustment;
	private UUID orderAdjustmentID;
	private String invAccountNo;
	private String customerCIF;
	private String customerName;
	private Date adjustmentDate;
	private String branchName;
	private UUID sellingAgentID;
	private String sellingAgentName;
	private UUID salesID;
	private UUID salesBranchID;
	private String salesName;
	private UUID customerID;
	private UUID branchID;
	/**
	 * This is a primitive short, so an unset appType reads 0.
	 */
	private short appType;
	private String trxOrderNo;


	public List<Adjustment> getAdjustment() {
		return adjustment;
	}
	public void setAdjustment(List<Adjustment> adjustment) {
		this.adjustment = adjustment;
	}
	public UUID getOrderAdjustmentID() {
		return orderAdjustmentID;
	}
	public void setOrderAdjustmentID(UUID orderAdjustmentID) {
		this.orderAdjustmentID = orderAdjustmentID;
	}
	public String getInvAccountNo() {
		return invAccountNo;
	}
	public void setInvAccountNo(String invAccountNo) {
		this.invAccountNo = invAccountNo;
	}
	public String getCustomerCIF() {
		return customerCIF;
	}
	public void setCustomerCIF(String customerCIF) {
		this.customerCIF = customerCIF;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public Date getAdjustmentDate() {
		return adjustmentDate;
	}
	public void setAdjustmentDate(Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}
	public String getBranchName() {
		return branchName;
	}
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	public UUID getSellingAgentID() {
		return sellingAgentID;
	}
	public void setSellingAgentID(UUID sellingAgentID) {
		this.sellingAgentID = sellingAgentID;
	}
	public String getSellingAgentName() {
		return sellingAgentName;
	}
	public void setSellingAgentName(String sellingAgentName) {
		this.sellingAgentName = sellingAgentName;
	}
	public UUID getCustomerID() {
		return customerID;
	}
	public void setCustomerID(UUID customerID) {
		this.customerID = customerID;
	}
	public UUID getBranchID() {
		return branchID;
	}
	public void setBranchID(UUID branchID) {
		this.branchID = branchID;
	}
	public short getAppType() {
		return appType;
	}
	public void setAppType(short appType) {
		this.appType = appType;
	}
	public String getTrxOrderNo() {
		return trxOrderNo;
	}
	public void setTrxOrderNo(String trxOrderNo) {
		this.trxOrderNo = trxOrderNo;
	}

	public UUID getSalesID() {
		return salesID;
	}

	public void setSalesID(UUID salesID) {
		this.salesID = salesID;
	}

	public UUID getSalesBranchID() {
		return salesBranchID;
	}

	public void setSalesBranchID(UUID salesBranchID) {
		this.salesBranchID = salesBranchID;
	}

	public String getSalesName() {
		return salesName;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	/**
	 * Returns the id of the first Adjustment only, whatever follows it in the list. A null list
	 * throws NullPointerException and an empty one throws IndexOutOfBoundsException, so the
	 * adjustments must be set before anything calls getId.
	 */
	@Override
	public Object getId() {
		return adjustment.get(0).getAdjustmentId();
	}

	@Override
	public String toString() {
		// Adding the list to the string calls List.toString, which prints each Adjustment with its
		// own toString, so the output grows with the number of adjustments. A null list prints as
		// null.
		return "OrderAdjustment [adjustment=" + adjustment + ", orderAdjustmentID=" + orderAdjustmentID
				+ ", invAccountNo=" + invAccountNo + ", customerCIF=" + customerCIF + ", customerName=" + customerName
				+ ", adjustmentDate=" + adjustmentDate + ", branchName=" + branchName + ", sellingAgentID="
				+ sellingAgentID + ", sellingAgentName=" + sellingAgentName + ", salesID=" + salesID
				+ ", salesBranchID=" + salesBranchID + ", salesName=" + salesName + ", customerID=" + customerID
				+ ", branchID=" + branchID + ", appType=" + appType + ", trxOrderNo=" + trxOrderNo + "]";
	}
}
