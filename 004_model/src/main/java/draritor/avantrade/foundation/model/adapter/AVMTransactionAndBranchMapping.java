/*
 * Pairs an AVM transaction id with a branch id for AVMTransactionAndBranchMapper to insert and
 * delete; both ids stay null until their setters run.
 */
package draritor.avantrade.foundation.model.adapter;

import java.io.Serializable;
import java.util.UUID;

public class AVMTransactionAndBranchMapping implements Serializable {

	private static final long serialVersionUID = 8063834152721049509L;
	
	private UUID avmTrxId;
	private UUID branchId;
	
	
	public UUID getAvmTrxId() {
		return avmTrxId;
	}
	public void setAvmTrxId(UUID avmTrxId) {
		this.avmTrxId = avmTrxId;
	}
	public UUID getBranchId() {
		return branchId;
	}
	public void setBranchId(UUID branchId) {
		this.branchId = branchId;
	}
	
	
}
