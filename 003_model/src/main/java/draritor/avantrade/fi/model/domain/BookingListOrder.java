/*
 * Bundles a batch of booking lines for one product code and window time with a sell type,
 * alongside a list of Transaction objects. Both lists are held by reference, and getId returns
 * null.
 */
package draritor.avantrade.fi.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BookingListOrder implements Serializable, Traversable {

	/**
	 * Fixed serialization id. Changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6990946076592156998L;

	private String batchNo;

	/**
	 * Primitive short, so an unset sell type reads as 0.
	 */
	private short sellType;

	private Date windowTime;

	private List<BookingList> bookingLists;

	private String productCode;

	private List<Transaction> transactions;

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public short getSellType() {
		return sellType;
	}

	public void setSellType(short sellType) {
		this.sellType = sellType;
	}

	public Date getWindowTime() {
		return windowTime;
	}

	public void setWindowTime(Date windowTime) {
		this.windowTime = windowTime;
	}

	public List<BookingList> getBookingLists() {
		return bookingLists;
	}

	public void setBookingLists(List<BookingList> bookingLists) {
		this.bookingLists = bookingLists;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}

	/**
	 * Returns null for the Traversable id; the batch number is not used as a key here.
	 */
	public Object getId() {
		return null;
	}

	@Override
	public String toString() {
		// Nests each booking line's and transaction's own toString.
		return "BookingListOrder [batchNo=" + batchNo + ", sellType=" + sellType + ", windowTime=" + windowTime
				+ ", bookingLists=" + bookingLists + ", productCode=" + productCode + ", transactions=" + transactions
				+ "]";
	}

	
}
