// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * An AVM transaction: its model, current level, approvals still needed there and the stored data.
 */
public class AVMTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID avmTrxId;
	private UUID avmId;
	private int trxType;
	private UUID submitterId;
	private int status;
	private int levelSequence;
	private int remainingApproval;
	private Date submitTime;
	private byte[] serializedData;

	public UUID getAvmTrxId() {
		return avmTrxId;
	}

	public void setAvmTrxId(UUID avmTrxId) {
		this.avmTrxId = avmTrxId;
	}

	public UUID getAvmId() {
		return avmId;
	}

	public void setAvmId(UUID avmId) {
		this.avmId = avmId;
	}

	public int getTrxType() {
		return trxType;
	}

	public void setTrxType(int trxType) {
		this.trxType = trxType;
	}

	public UUID getSubmitterId() {
		return submitterId;
	}

	public void setSubmitterId(UUID submitterId) {
		this.submitterId = submitterId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getLevelSequence() {
		return levelSequence;
	}

	public void setLevelSequence(int levelSequence) {
		this.levelSequence = levelSequence;
	}

	public int getRemainingApproval() {
		return remainingApproval;
	}

	public void setRemainingApproval(int remainingApproval) {
		this.remainingApproval = remainingApproval;
	}

	public Date getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Date submitTime) {
		this.submitTime = submitTime;
	}

	public byte[] getSerializedData() {
		return serializedData;
	}
}
