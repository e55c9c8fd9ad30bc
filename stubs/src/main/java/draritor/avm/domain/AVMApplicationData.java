// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * A transaction as shown in the pending, outgoing and rejected lists. In rejected lists submitterId, actionTime and remarks are those of the rejection.
 */
public class AVMApplicationData implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID avmTrxId;
	private int trxType;
	private byte[] serializedData;
	private UUID submitterId;
	private Date submitTime;
	private Date actionTime;
	private String remarks;

	public UUID getAvmTrxId() {
		return avmTrxId;
	}

	public int getTrxType() {
		return trxType;
	}

	public byte[] getSerializedData() {
		return serializedData;
	}

	public void setSerializedData(byte[] serializedData) {
		this.serializedData = serializedData;
	}

	public UUID getSubmitterId() {
		return submitterId;
	}

	public Date getSubmitTime() {
		return submitTime;
	}

	public Date getActionTime() {
		return actionTime;
	}

	public String getRemarks() {
		return remarks;
	}
}
