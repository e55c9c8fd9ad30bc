/*
 * Serializable row that links an approver to an AVM and a branch. It carries the approver's id,
 * name and type, the branch name, and two ordering numbers. All fields are boxed or object types,
 * so any of them can be null, and nothing checks or derives them.
 */
package draritor.avantrade.foundation.model.adapter;

import java.io.Serializable;
import java.util.UUID;

public class AVMApproverBranch implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID approverId;
	private String approverName;
	/**
	 * Short, not short, so an approver with no type stays null.
	 */
	private Short approverType;
	private String branchName;
	/**
	 * Boxed like priorityLevel: neither number has a default or a range check, and sorting on them
	 * must handle null.
	 */
	private Integer levelSequence;
	private Integer priorityLevel;
	private UUID avmId;
	private UUID branchId;

	public UUID getApproverId() {
		return approverId;
	}

	public void setApproverId(UUID approverId) {
		this.approverId = approverId;
	}

	public String getApproverName() {
		return approverName;
	}

	public void setApproverName(String approverName) {
		this.approverName = approverName;
	}

	public Short getApproverType() {
		return approverType;
	}

	public void setApproverType(Short approverType) {
		this.approverType = approverType;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public Integer getLevelSequence() {
		return levelSequence;
	}

	public void setLevelSequence(Integer levelSequence) {
		this.levelSequence = levelSequence;
	}

	public Integer getPriorityLevel() {
		return priorityLevel;
	}

	public void setPriorityLevel(Integer priorityLevel) {
		this.priorityLevel = priorityLevel;
	}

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
}
