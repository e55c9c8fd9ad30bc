/*
 * Adds the display columns of an order management row to Transaction: the transaction id, number
 * and date, the batch, the customer's identity and account, the branch name and three amounts.
 * Because it is a subtype, a list of these rows can be passed wherever Transaction objects are
 * expected, with no copying.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

/**
 * Transaction row of the order management screens. It is a Transaction: the confirm pages hand
 * the selected rows on as transactions, and the cancellation writes them back whole.
 */
public class OrderManagementTransaction extends Transaction implements Serializable {
	private static final long serialVersionUID = 1L;

	private UUID trxId;
	private String trxNo;
	/**
	 * The Date is shared with callers, not copied.
	 */
	private Date trxDate;
	private UUID batchId;
	private String cifBank;
	private String accNo;
	private String custName;
	private String branchName;
	/**
	 * BigDecimal keeps exact decimal values; compare them with compareTo, because equals also
	 * compares scale and treats 1.0 and 1.00 as different.
	 */
	private BigDecimal orderUnit;
	private BigDecimal netAmount;
	/**
	 * As with the other amounts, null means no value was set, and arithmetic on it throws
	 * NullPointerException.
	 */
	private BigDecimal feeAmount;

	public UUID getTrxId() {
		return trxId;
	}

	public void setTrxId(UUID trxId) {
		this.trxId = trxId;
	}

	public String getTrxNo() {
		return trxNo;
	}

	public void setTrxNo(String trxNo) {
		this.trxNo = trxNo;
	}

	public Date getTrxDate() {
		return trxDate;
	}

	public void setTrxDate(Date trxDate) {
		this.trxDate = trxDate;
	}

	public UUID getBatchId() {
		return batchId;
	}

	public void setBatchId(UUID batchId) {
		this.batchId = batchId;
	}

	public String getCifBank() {
		return cifBank;
	}

	public void setCifBank(String cifBank) {
		this.cifBank = cifBank;
	}

	public String getAccNo() {
		return accNo;
	}

	public void setAccNo(String accNo) {
		this.accNo = accNo;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public BigDecimal getOrderUnit() {
		return orderUnit;
	}

	public void setOrderUnit(BigDecimal orderUnit) {
		this.orderUnit = orderUnit;
	}

	public BigDecimal getNetAmount() {
		return netAmount;
	}

	public void setNetAmount(BigDecimal netAmount) {
		this.netAmount = netAmount;
	}

	public BigDecimal getFeeAmount() {
		return feeAmount;
	}

	public void setFeeAmount(BigDecimal feeAmount) {
		this.feeAmount = feeAmount;
	}
}
