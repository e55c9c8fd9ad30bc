package draritor.avantrade.ut.model.domain;

import java.io.Serializable;

/**
 * Row type of the transaction summary lists of TransactionDAO, which return null for now.
 */
public class TransactionSummary implements Serializable {
	private static final long serialVersionUID = 1L;
}
