// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * An approver (a group or a user id) of one level of an AVM. Name and type are for display only.
 */
public class AVMApprover implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID approverId;
	private UUID avmId;
	private int levelSequence;
	private int priority;
	private String approverName;
	private short approverType;

	public UUID getApproverId() {
		return approverId;
	}

	public void setApproverId(UUID approverId) {
		this.approverId = approverId;
	}

	public UUID getAvmId() {
		return avmId;
	}

	public void setAvmId(UUID avmId) {
		this.avmId = avmId;
	}

	public int getLevelSequence() {
		return levelSequence;
	}

	public void setLevelSequence(int levelSequence) {
		this.levelSequence = levelSequence;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setApproverName(String approverName) {
		this.approverName = approverName;
	}

	public void setApproverType(short approverType) {
		this.approverType = approverType;
	}
}
