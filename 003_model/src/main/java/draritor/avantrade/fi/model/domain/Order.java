/*
 * A wrapper holding only a list of fixed income transactions; the setter keeps the list it is
 * given.
 */
package draritor.avantrade.fi.model.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The fixed income transactions submitted, authorized or settled together.
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Transaction> transactions;

	public List<Transaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<Transaction> transactions) {
		this.transactions = transactions;
	}

}
