/*
 * Serializable holder that ties one AVM and one branch, each as an id plus a display name, to a
 * transaction type. Every field starts null and is set only through its plain setter.
 */
package draritor.avantrade.foundation.model.adapter;

import java.io.Serializable;
import java.util.UUID;

public class AVMAndTrxTypeAndBranch implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID avmId;
	private String avmName;
	private UUID branchId;
	private String branchName;
	/**
	 * Boxed Integer, so a row without a transaction type reads back as null rather than 0.
	 */
	private Integer trxType;

	public UUID getAvmId() {
		return avmId;
	}

	public void setAvmId(UUID avmId) {
		this.avmId = avmId;
	}

	public String getAvmName() {
		return avmName;
	}

	public void setAvmName(String avmName) {
		this.avmName = avmName;
	}

	public UUID getBranchId() {
		return branchId;
	}

	public void setBranchId(UUID branchId) {
		this.branchId = branchId;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public Integer getTrxType() {
		return trxType;
	}

	public void setTrxType(Integer trxType) {
		this.trxType = trxType;
	}
}
