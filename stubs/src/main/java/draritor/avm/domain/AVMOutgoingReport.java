// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Progress of one of the submitter's pending transactions at its current level.
 */
public class AVMOutgoingReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID avmTrxId;
	private int trxType;
	private List<AVMApprover> approverList = new ArrayList<AVMApprover>();
	private byte[] serializedData;
	private Date submittedTime;
	private String levelSequenceName;
	private int minimumRequiredApproval;
	private int remainingApproval;
	private int completeApproval;

	public UUID getAvmTrxId() {
		return avmTrxId;
	}

	public int getTrxType() {
		return trxType;
	}

	public List<AVMApprover> getApproverList() {
		return approverList;
	}

	public byte[] getSerializedData() {
		return serializedData;
	}

	public Date getSubmittedTime() {
		return submittedTime;
	}

	public String getLevelSequenceName() {
		return levelSequenceName;
	}

	public int getMinimumRequiredApproval() {
		return minimumRequiredApproval;
	}

	public int getRemainingApproval() {
		return remainingApproval;
	}

	public int getCompleteApproval() {
		return completeApproval;
	}
}
