/*
 * Serializable triple of an AVM id, a branch id and a transaction type, with plain accessors. It
 * defines no equals or hashCode, so two instances holding the same three values are different keys
 * in a set or map.
 */
package draritor.avantrade.foundation.model.adapter;

import java.io.Serializable;
import java.util.UUID;

public class AVMTransactionTypeNodeMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID avmId;
	private UUID branchId;
	private Integer trxType;

	public UUID getAvmId() {
		return avmId;
	}

	public void setAvmId(UUID avmId) {
		this.avmId = avmId;
	}

	public UUID getBranchId() {
		return branchId;
	}

	public void setBranchId(UUID branchId) {
		this.branchId = branchId;
	}

	public Integer getTrxType() {
		return trxType;
	}

	public void setTrxType(Integer trxType) {
		this.trxType = trxType;
	}
}
