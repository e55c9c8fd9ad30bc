/*
 * Groups a list of Transaction beans into one order; the list starts null and is stored and
 * returned as the same reference.
 */
package draritor.avantrade.ut.model.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A UT order: the transactions submitted together.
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
