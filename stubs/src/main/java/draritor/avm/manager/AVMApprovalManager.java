// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.manager;

import draritor.DraritorException;
import draritor.avm.constants.AVMApproverPriorityLevel;
import draritor.avm.constants.AVMReturnCode;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMTransaction;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

/**
 * Decides who must act on a transaction at its current level. The approvers set up for the level
 * (group or user ids) go through the hooks below, which an application subclass may override: this
 * base class takes the ids as user ids as they are.
 */
public class AVMApprovalManager {

	private AVMSetupManager avmSetupManager;

	public AVMApprovalManager() {
	}

	public AVMSetupManager getAvmSetupManager() {
		return avmSetupManager;
	}

	public void setAvmSetupManager(AVMSetupManager avmSetupManager) {
		this.avmSetupManager = avmSetupManager;
	}

	/**
	 * The users (each once) who get a task for the transaction at its current level. Throws
	 * DraritorException MISSING_APPROVERS when there is none, INSUFFICIENT_APPROVERS when they are
	 * fewer than the approvals the level still needs, or when the hooks say so.
	 */
	public List<UUID> getApproverList(AVMTransaction avmTransaction) throws DraritorException {
		List<AVMApprover> approvers = avmSetupManager.getAVMApproversByLevel(avmTransaction.getAvmId(),
				avmTransaction.getLevelSequence());
		List<UUID> rawApproverList = new ArrayList<UUID>();
		for (AVMApprover approver : approvers) {
			rawApproverList.add(approver.getApproverId());
		}
		int priority = approvers.isEmpty() ? AVMApproverPriorityLevel.EQUAL.getCode() : approvers.get(0).getPriority();

		List<UUID> resolved = resolveAVMApproverList(rawApproverList, avmTransaction);
		List<UUID> approverList = new ArrayList<UUID>();
		if (resolved != null) {
			approverList.addAll(new LinkedHashSet<UUID>(resolved));
			approverList.remove(null);
		}
		if (approverList.isEmpty() || isApproverMissing(approverList, avmTransaction, priority)) {
			throw new DraritorException(AVMReturnCode.MISSING_APPROVERS.getCode(), "No approver for level "
					+ avmTransaction.getLevelSequence() + " of AVM " + avmTransaction.getAvmId());
		}
		if (approverList.size() < avmTransaction.getRemainingApproval()
				|| isApproverCountInsufficient(approverList, avmTransaction, priority)) {
			throw new DraritorException(AVMReturnCode.INSUFFICIENT_APPROVERS.getCode(), "Too few approvers for level "
					+ avmTransaction.getLevelSequence() + " of AVM " + avmTransaction.getAvmId());
		}
		return approverList;
	}

	/** Turns the approver ids set up for the transaction's level into user ids. */
	protected List<UUID> resolveAVMApproverList(List<UUID> rawApproverList, AVMTransaction avmTransaction) {
		return new ArrayList<UUID>(rawApproverList);
	}

	/** Whether the approvers cannot give the approvals the transaction's level still needs. */
	protected boolean isApproverCountInsufficient(List<UUID> approverList, AVMTransaction avmTransaction, int priority)
			throws DraritorException {
		return approverList.size() < avmTransaction.getRemainingApproval();
	}

	/** Whether the transaction's level has no approver at all. */
	protected boolean isApproverMissing(List<UUID> approverList, AVMTransaction avmTransaction, int priority)
			throws DraritorException {
		return approverList.isEmpty();
	}
}
