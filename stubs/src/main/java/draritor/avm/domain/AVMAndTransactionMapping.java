// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * Ties an AVM to a transaction type (avmStatus 1 = enabled).
 */
public class AVMAndTransactionMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID avmId;
	private int trxType;
	private int avmStatus;

	public void setAvmId(UUID avmId) {
		this.avmId = avmId;
	}

	public void setTrxType(int trxType) {
		this.trxType = trxType;
	}

	public void setAvmStatus(int avmStatus) {
		this.avmStatus = avmStatus;
	}
}
