// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;

/**
 * Number of transactions of one transaction type.
 */
public class AVMSummarizedTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private int trxType;
	private int count;

	public int getTrxType() {
		return trxType;
	}

	public int getCount() {
		return count;
	}
}
