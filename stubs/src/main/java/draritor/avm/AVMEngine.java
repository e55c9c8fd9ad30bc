// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm;

import draritor.DraritorException;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.AVMReturnCode;
import draritor.avm.constants.TransactionStatusType;
import draritor.avm.dao.mybatis.MyBatisAVMTransactionDAO;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMApplicationData;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.avm.domain.AVMSummarizedTransaction;
import draritor.avm.domain.AVMTransaction;
import draritor.avm.manager.AVMApprovalManager;
import draritor.avm.manager.AVMSetupManager;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The approval engine (one bean, looked up by type). A submitted transaction keeps its serialised
 * data and walks the levels of its AVM in levelSequence order: at each level every resolved approver
 * gets a READY_TO_APPROVE task, the level is passed once numberOfApprovals of them approved, and one
 * rejection ends the transaction. Rejected transactions can be resubmitted (from the first level)
 * or cancelled; in-progress ones can be cancelled. Errors come as DraritorException with an
 * AVMReturnCode code. Lists are never null and may be changed by the caller.
 */
public class AVMEngine {

	private static final Logger logger = LogManager.getLogger(AVMEngine.class);

	private static final int IN_PROGRESS = TransactionStatusType.IN_PROGRESS.getCode();

	private AVMSetupManager avmSetupManager = new AVMSetupManager();
	private MyBatisAVMTransactionDAO avmTransactionDAO = new MyBatisAVMTransactionDAO();
	private AVMApprovalManager approvalManager = new AVMApprovalManager();

	public AVMSetupManager getAvmSetupManager() {
		return avmSetupManager;
	}

	public void setAvmSetupManager(AVMSetupManager avmSetupManager) {
		this.avmSetupManager = avmSetupManager;
	}

	public MyBatisAVMTransactionDAO getAvmTransactionDAO() {
		return avmTransactionDAO;
	}

	public void setAvmTransactionDAO(MyBatisAVMTransactionDAO avmTransactionDAO) {
		this.avmTransactionDAO = avmTransactionDAO;
	}

	public AVMApprovalManager getApprovalManager() {
		return approvalManager;
	}

	/** The approver resolution; it gets this engine's setup manager if it has none. */
	public void setApprovalManager(AVMApprovalManager approvalManager) {
		this.approvalManager = approvalManager;
	}

	// ---- lists and counters

	/** In-progress transactions of the type where the approver has an open task at the current level. */
	public List<AVMApplicationData> getPendingApprovalByApproverIdAndTrxType(UUID approverId, int trxType)
			throws DraritorException {
		return avmTransactionDAO.getPendingApproval(approverId, trxType);
	}

	/** The submitter's in-progress transactions of the type. */
	public List<AVMApplicationData> getPendingTransactions(UUID submitterId, int trxType) throws DraritorException {
		return avmTransactionDAO.getTransactions(TransactionStatusType.IN_PROGRESS, submitterId, trxType, null);
	}

	/**
	 * The submitter's rejected transactions of the type; submitterId, actionTime and remarks of each
	 * row are the rejector, time and note of the latest rejection.
	 */
	public List<AVMApplicationData> getRejectedTransactions(UUID submitterId, int trxType) throws DraritorException {
		return avmTransactionDAO.getRejectedTransactions(submitterId, trxType);
	}

	/** Per transaction type, the transactions waiting for the approver. */
	public List<AVMSummarizedTransaction> getSummarizedPendingApproval(UUID approverId) throws DraritorException {
		return avmTransactionDAO.countPendingApproval(approverId);
	}

	/** Per transaction type, the submitter's in-progress transactions. */
	public List<AVMSummarizedTransaction> getSummarizedPendingTransactions(UUID submitterId) throws DraritorException {
		return avmTransactionDAO.countBySubmitter(submitterId, TransactionStatusType.IN_PROGRESS);
	}

	/** Per transaction type, the submitter's rejected transactions. */
	public List<AVMSummarizedTransaction> getSummarizedRejectedTransactions(UUID submitterId)
			throws DraritorException {
		return avmTransactionDAO.countBySubmitter(submitterId, TransactionStatusType.REJECTED);
	}

	/** The transaction with its stored data, or null if there is none. */
	public AVMTransaction getAVMTransactionById(UUID avmTrxId) throws DraritorException {
		return avmTransactionDAO.getAVMTransactionById(avmTrxId);
	}

	// ---- transactions

	/**
	 * Starts a transaction under the AVM at its first level, storing the data serialised. An earlier
	 * transaction under the same id is replaced unless it is still in progress
	 * (INVALID_TRANSACTION_STATUS). MISSING_APPROVERS / INSUFFICIENT_APPROVERS when the level cannot
	 * be served.
	 */
	public void setUpNewAVMTransaction(UUID avmTrxId, UUID avmId, UUID submitterId, Object data, int trxType)
			throws DraritorException {
		if (avmTrxId == null || avmId == null || submitterId == null) {
			throw new IllegalArgumentException("AVM transaction " + avmTrxId + " needs an id, an AVM ("
					+ avmId + ") and a submitter (" + submitterId + ")");
		}
		AVMTransaction existing = avmTransactionDAO.getAVMTransactionById(avmTrxId);
		if (existing != null && existing.getStatus() == IN_PROGRESS) {
			throw new DraritorException(AVMReturnCode.INVALID_TRANSACTION_STATUS.getCode(),
					"AVM transaction " + avmTrxId + " is already in progress");
		}
		AVMTransaction transaction = new AVMTransaction();
		transaction.setAvmTrxId(avmTrxId);
		transaction.setAvmId(avmId);
		transaction.setTrxType(trxType);
		transaction.setSubmitterId(submitterId);
		transaction.setStatus(IN_PROGRESS);
		transaction.setSubmitTime(new Date());
		List<UUID> approvers = enterLevel(transaction, avmSetupManager.getAVMLevelList(avmId), -1);
		if (approvers == null) {
			throw new DraritorException(AVMReturnCode.MISSING_APPROVERS.getCode(), "AVM " + avmId
					+ " has no level that needs an approval");
		}
		avmTransactionDAO.insertTransaction(transaction, Serialization.serializeObject(data), approvers);
		logger.info("AVM transaction " + avmTrxId + " of type " + trxType + " waits at level "
				+ transaction.getLevelSequence() + " for " + approvers.size() + " approver(s)");
	}

	/**
	 * The approver's APPROVE_TRX or REJECT_TRX on the transaction. Returns TRANSACTION_IS_COMPLETED
	 * when the last level is passed, TRANSACTION_IS_REJECTED on a rejection and
	 * TRANSACTION_IS_IN_PROGRESS otherwise. Throws TRANSACTION_IS_NOT_AVAILABLE,
	 * INVALID_TRANSACTION_STATUS (also when another response came first), APPROVER_IS_NOT_AUTHORIZED
	 * (no open task of the approver at the current level), INVALID_ACTION_TYPE, and
	 * MISSING_APPROVERS / INSUFFICIENT_APPROVERS for the next level (nothing is recorded then).
	 */
	public AVMReturnCode giveReponseToTransaction(UUID avmTrxId, UUID approverId, String remarks,
			AVMActionType actionType) throws DraritorException {
		if (actionType != AVMActionType.APPROVE_TRX && actionType != AVMActionType.REJECT_TRX) {
			throw new DraritorException(AVMReturnCode.INVALID_ACTION_TYPE.getCode(), "An approver cannot " + actionType);
		}
		AVMTransaction current = getInProgress(avmTrxId);
		Integer task = avmTransactionDAO.getTaskAction(avmTrxId, current.getLevelSequence(), approverId);
		if (task == null || task.intValue() != AVMActionType.READY_TO_APPROVE.getCode()) {
			throw new DraritorException(AVMReturnCode.APPROVER_IS_NOT_AUTHORIZED.getCode(), "Approver " + approverId
					+ " has no open task on AVM transaction " + avmTrxId);
		}
		AVMTransaction next = copy(current);
		List<UUID> nextApprovers = null;
		AVMReturnCode result = AVMReturnCode.TRANSACTION_IS_IN_PROGRESS;
		if (actionType == AVMActionType.REJECT_TRX) {
			next.setStatus(TransactionStatusType.REJECTED.getCode());
			result = AVMReturnCode.TRANSACTION_IS_REJECTED;
		} else {
			next.setRemainingApproval(current.getRemainingApproval() - 1);
			if (next.getRemainingApproval() <= 0) {
				nextApprovers = enterLevel(next, avmSetupManager.getAVMLevelList(current.getAvmId()),
						current.getLevelSequence());
				if (nextApprovers == null) {
					next.setRemainingApproval(0);
					next.setStatus(TransactionStatusType.COMPLETED.getCode());
					result = AVMReturnCode.TRANSACTION_IS_COMPLETED;
				}
			}
		}
		if (!avmTransactionDAO.recordResponse(current, next, approverId, actionType, remarks, new Date(),
				nextApprovers)) {
			throw new DraritorException(AVMReturnCode.INVALID_TRANSACTION_STATUS.getCode(), "AVM transaction "
					+ avmTrxId + " changed while approver " + approverId + " responded");
		}
		logger.info("AVM transaction " + avmTrxId + ": " + actionType + " by " + approverId + " gives " + result);
		return result;
	}

	/**
	 * Whether the approver may respond now: IN_PROGRESS if so, otherwise TRANSACTION_IS_NOT_AVAILABLE,
	 * TRANSACTION_IS_NOT_IN_PROGRESS, APPROVER_HAS_ALREADY_TAKEN_ACTION or INCOMPATIBLE_LEVEL_SEQUENCE
	 * (no task at the current level) - TransactionStatusType codes.
	 */
	public int checkAVMApprovalIntegrity(UUID avmTrxId, UUID approverId) throws DraritorException {
		AVMTransaction transaction = avmTransactionDAO.getAVMTransactionById(avmTrxId);
		if (transaction == null) {
			return TransactionStatusType.TRANSACTION_IS_NOT_AVAILABLE.getCode();
		}
		if (transaction.getStatus() != IN_PROGRESS) {
			return TransactionStatusType.TRANSACTION_IS_NOT_IN_PROGRESS.getCode();
		}
		Integer task = avmTransactionDAO.getTaskAction(avmTrxId, transaction.getLevelSequence(), approverId);
		if (task == null) {
			return TransactionStatusType.INCOMPATIBLE_LEVEL_SEQUENCE.getCode();
		}
		if (task.intValue() != AVMActionType.READY_TO_APPROVE.getCode()) {
			return TransactionStatusType.APPROVER_HAS_ALREADY_TAKEN_ACTION.getCode();
		}
		return IN_PROGRESS;
	}

	/** The TransactionStatusType code of the transaction, TRANSACTION_IS_NOT_AVAILABLE if there is none. */
	public int checkAVMTransactionStatus(UUID avmTrxId) throws DraritorException {
		AVMTransaction transaction = avmTransactionDAO.getAVMTransactionById(avmTrxId);
		return transaction == null ? TransactionStatusType.TRANSACTION_IS_NOT_AVAILABLE.getCode()
				: transaction.getStatus();
	}

	/**
	 * Cancels an in-progress or rejected transaction; the canceller (submitterId) need not be its
	 * submitter.
	 */
	public void cancelTransaction(UUID avmTrxId, UUID submitterId, String remarks) throws DraritorException {
		AVMTransaction current = get(avmTrxId);
		if ((current.getStatus() != IN_PROGRESS && current.getStatus() != TransactionStatusType.REJECTED.getCode())
				|| !avmTransactionDAO.cancelTransaction(current, submitterId, remarks, new Date())) {
			throw new DraritorException(AVMReturnCode.INVALID_TRANSACTION_STATUS.getCode(), "AVM transaction "
					+ avmTrxId + " is neither in progress nor rejected");
		}
		logger.info("AVM transaction " + avmTrxId + " cancelled by " + submitterId);
	}

	/**
	 * Sends a rejected transaction with new data through its AVM again, from the first level.
	 * MISSING_APPROVERS / INSUFFICIENT_APPROVERS as on setup.
	 */
	public void resubmitTransaction(UUID avmTrxId, UUID submitterId, Object data) throws DraritorException {
		AVMTransaction current = get(avmTrxId);
		if (current.getStatus() != TransactionStatusType.REJECTED.getCode()) {
			throw new DraritorException(AVMReturnCode.INVALID_TRANSACTION_STATUS.getCode(), "AVM transaction "
					+ avmTrxId + " is not rejected");
		}
		AVMTransaction next = copy(current);
		next.setStatus(IN_PROGRESS);
		next.setSubmitTime(new Date());
		List<UUID> approvers = enterLevel(next, avmSetupManager.getAVMLevelList(current.getAvmId()), -1);
		if (approvers == null) {
			throw new DraritorException(AVMReturnCode.MISSING_APPROVERS.getCode(), "AVM " + current.getAvmId()
					+ " has no level that needs an approval");
		}
		if (!avmTransactionDAO.resubmitTransaction(current, next, submitterId, Serialization.serializeObject(data),
				approvers)) {
			throw new DraritorException(AVMReturnCode.INVALID_TRANSACTION_STATUS.getCode(), "AVM transaction "
					+ avmTrxId + " changed while it was resubmitted");
		}
		logger.info("AVM transaction " + avmTrxId + " resubmitted by " + submitterId);
	}

	// ---- setup

	public void createAVMTemplate(AVM avm, List<AVMLevel> levels) throws DraritorException {
		avmSetupManager.createAVMTemplate(avm, levels);
	}

	public void assignApprover(List<AVMApprover> approvers) throws DraritorException {
		avmSetupManager.assignApprover(approvers);
	}

	public void mapAVMAndTrxTypeList(UUID avmId, List<Integer> trxTypes) throws DraritorException {
		avmSetupManager.mapAVMAndTransactionTypeList(avmId, trxTypes);
	}

	public List<AVMApprover> getAVMApproverList(UUID avmId) throws DraritorException {
		return avmSetupManager.getAVMApprovers(avmId);
	}

	/** The levels of the AVM by levelSequence. */
	public List<AVMLevel> getAVMLevels(UUID avmId) throws DraritorException {
		return avmSetupManager.getAVMLevelList(avmId);
	}

	// ---- helpers

	/**
	 * Moves the transaction to the first level after afterSequence that needs approvals and returns
	 * its approvers; null (transaction unchanged) when there is no such level. Level rules are not
	 * evaluated: a level with a rule stops the transaction.
	 */
	private List<UUID> enterLevel(AVMTransaction transaction, List<AVMLevel> levels, int afterSequence)
			throws DraritorException {
		for (AVMLevel level : levels) {
			if (level.getLevelSequence() <= afterSequence || level.getNumberOfApprovals() <= 0) {
				continue;
			}
			if (level.getRule() != null && level.getRule().trim().length() > 0) {
				throw new UnsupportedOperationException("AVM level rules are not evaluated (what a rule token means"
						+ " against the transaction data is not known): level " + level.getLevelSequence() + " of AVM "
						+ level.getAvmId() + " has the rule " + level.getRule());
			}
			transaction.setLevelSequence(level.getLevelSequence());
			transaction.setRemainingApproval(level.getNumberOfApprovals());
			if (approvalManager.getAvmSetupManager() == null) {
				approvalManager.setAvmSetupManager(avmSetupManager);
			}
			return approvalManager.getApproverList(transaction);
		}
		return null;
	}

	private AVMTransaction get(UUID avmTrxId) throws DraritorException {
		AVMTransaction transaction = avmTransactionDAO.getAVMTransactionById(avmTrxId);
		if (transaction == null) {
			throw new DraritorException(AVMReturnCode.TRANSACTION_IS_NOT_AVAILABLE.getCode(), "No AVM transaction "
					+ avmTrxId);
		}
		return transaction;
	}

	private AVMTransaction getInProgress(UUID avmTrxId) throws DraritorException {
		AVMTransaction transaction = get(avmTrxId);
		if (transaction.getStatus() != IN_PROGRESS) {
			throw new DraritorException(AVMReturnCode.INVALID_TRANSACTION_STATUS.getCode(), "AVM transaction "
					+ avmTrxId + " is not in progress");
		}
		return transaction;
	}

	private static AVMTransaction copy(AVMTransaction source) {
		AVMTransaction copy = new AVMTransaction();
		copy.setAvmTrxId(source.getAvmTrxId());
		copy.setAvmId(source.getAvmId());
		copy.setTrxType(source.getTrxType());
		copy.setSubmitterId(source.getSubmitterId());
		copy.setStatus(source.getStatus());
		copy.setLevelSequence(source.getLevelSequence());
		copy.setRemainingApproval(source.getRemainingApproval());
		copy.setSubmitTime(source.getSubmitTime());
		return copy;
	}
}
