/*
 * Holds the branch tied to one approval level of an AVM transaction, keyed by transaction id and
 * level sequence, and is what AVMTransactionAndLevelAndBranchMapper.insertNew stores. Fields are
 * unset until their setters run, the level sequence defaulting to 0.
 */
package draritor.avantrade.foundation.model.adapter;

import java.io.Serializable;
import java.util.UUID;

public class AVMTransactionAndLevelAndBranch implements Serializable {
	private static final long serialVersionUID = 137827053468082872L;
	private UUID avmTrxId;
	private int levelSequence;
	private UUID branchId;
	
	
	public UUID getAvmTrxId() {
		return avmTrxId;
	}
	public void setAvmTrxId(UUID avmTrxId) {
		this.avmTrxId = avmTrxId;
	}
	public void setLevelSequence(int levelSequence) {
		this.levelSequence = levelSequence;
	}
	public int getLevelSequence() {
		return levelSequence;
	}
	public UUID getBranchId() {
		return branchId;
	}
	public void setBranchId(UUID branchId) {
		this.branchId = branchId;
	}
	

}
