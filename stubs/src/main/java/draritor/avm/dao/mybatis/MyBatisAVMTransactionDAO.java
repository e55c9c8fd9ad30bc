// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.dao.mybatis;

import draritor.DraritorException;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.AVMReturnCode;
import draritor.avm.constants.TransactionStatusType;
import draritor.avm.dao.mybatis.mapper.AVMTransactionMapper;
import draritor.avm.domain.AVMApplicationData;
import draritor.avm.domain.AVMOutgoingReport;
import draritor.avm.domain.AVMSummarizedTransaction;
import draritor.avm.domain.AVMTransaction;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Data access of the AVM transactions (session "avm"). Each public method is one unit of work: it
 * commits on success, and on a database failure rolls back and throws DraritorException
 * ERROR_DATABASE_ACCESS. Methods that move a transaction return false, writing nothing, when the
 * transaction is no longer in the state the caller read.
 */
public class MyBatisAVMTransactionDAO extends AVMMyBatisDAOSupport {

	private static final Logger logger = LogManager.getLogger(MyBatisAVMTransactionDAO.class);

	private static final int READY = AVMActionType.READY_TO_APPROVE.getCode();

	public MyBatisAVMTransactionDAO() {
	}

	/** Deletes the stored data of the transaction: Boolean.TRUE if there was any, null otherwise. */
	public Object pullApplicationData(UUID avmTrxId) throws DraritorException {
		try {
			AVMTransactionMapper mapper = getSqlSession().getMapper(AVMTransactionMapper.class);
			return mapper.removeApplicationData(key(avmTrxId)) > 0 ? Boolean.TRUE : null;
		} catch (Exception e) {
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/** The transaction with its stored data (null once pulled), or null if there is none. */
	public AVMTransaction getAVMTransactionById(UUID avmTrxId) throws DraritorException {
		try {
			return getSqlSession().selectOne(TRANSACTION + "getTransaction", key(avmTrxId));
		} catch (Exception e) {
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/** The AVMActionType code of the approver's task at the level, or null if there is no task. */
	public Integer getTaskAction(UUID avmTrxId, int levelSequence, UUID approverId) throws DraritorException {
		try {
			Map<String, Object> parameters = key(avmTrxId);
			parameters.put("levelSequence", levelSequence);
			parameters.put("approverId", approverId);
			return getSqlSession().selectOne(TRANSACTION + "getTaskAction", parameters);
		} catch (Exception e) {
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/**
	 * Stores a new transaction with its data, a SUBMIT_TRX action of the submitter and one open task
	 * per approver of its level. An earlier transaction under the same id is removed first.
	 */
	public void insertTransaction(AVMTransaction transaction, byte[] serializedData, List<UUID> approverIds)
			throws DraritorException {
		try {
			SqlSession session = getSqlSession();
			Map<String, Object> key = key(transaction.getAvmTrxId());
			session.delete(TRANSACTION + "deleteTasks", key);
			session.delete(TRANSACTION + "deleteActions", key);
			session.delete(TRANSACTION + "removeApplicationData", key);
			session.delete(TRANSACTION + "deleteTransaction", key);
			session.insert(TRANSACTION + "insertTransaction", transaction);
			Map<String, Object> data = key(transaction.getAvmTrxId());
			data.put("serializedData", serializedData);
			session.insert(TRANSACTION + "insertApplicationData", data);
			insertAction(session, transaction.getAvmTrxId(), transaction.getLevelSequence(), transaction.getSubmitterId(),
					AVMActionType.SUBMIT_TRX, transaction.getSubmitTime(), null);
			insertTasks(session, transaction.getAvmTrxId(), transaction.getLevelSequence(), approverIds);
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/**
	 * Records the approver's APPROVE_TRX or REJECT_TRX on the transaction as read in current, and moves
	 * it to next (status, level, remaining approvals). When next is at another level, or no longer in
	 * progress, the open tasks are closed; nextApproverIds (may be null) become the tasks of next's level.
	 */
	public boolean recordResponse(AVMTransaction current, AVMTransaction next, UUID approverId, AVMActionType action,
			String remarks, Date time, List<UUID> nextApproverIds) throws DraritorException {
		try {
			SqlSession session = getSqlSession();
			Map<String, Object> task = key(current.getAvmTrxId());
			task.put("levelSequence", current.getLevelSequence());
			task.put("approverId", approverId);
			task.put("actionType", action.getCode());
			task.put("actionTime", time);
			task.put("readyActionType", READY);
			if (session.update(TRANSACTION + "closeTask", task) != 1
					|| !updateProgress(session, current, next, null)) {
				rollbackSession();
				return false;
			}
			insertAction(session, current.getAvmTrxId(), current.getLevelSequence(), approverId, action, time, remarks);
			if (next.getLevelSequence() != current.getLevelSequence()
					|| next.getStatus() != TransactionStatusType.IN_PROGRESS.getCode()) {
				session.delete(TRANSACTION + "deleteOpenTasks", ready(current.getAvmTrxId()));
			}
			if (nextApproverIds != null) {
				insertTasks(session, current.getAvmTrxId(), next.getLevelSequence(), nextApproverIds);
			}
			return true;
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/** Marks the transaction CANCELLED from the status read in current, closing its open tasks. */
	public boolean cancelTransaction(AVMTransaction current, UUID actorId, String remarks, Date time)
			throws DraritorException {
		try {
			SqlSession session = getSqlSession();
			AVMTransaction next = new AVMTransaction();
			next.setStatus(TransactionStatusType.CANCELLED.getCode());
			next.setLevelSequence(current.getLevelSequence());
			next.setRemainingApproval(current.getRemainingApproval());
			if (!updateProgress(session, current, next, null)) {
				rollbackSession();
				return false;
			}
			session.delete(TRANSACTION + "deleteOpenTasks", ready(current.getAvmTrxId()));
			insertAction(session, current.getAvmTrxId(), current.getLevelSequence(), actorId, AVMActionType.CANCEL_TRX,
					time, remarks);
			return true;
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/**
	 * Restarts the transaction read in current as next (in progress at its first level, submitted at
	 * next's submit time) with the new data, a RESUBMIT_TRX action and fresh tasks.
	 */
	public boolean resubmitTransaction(AVMTransaction current, AVMTransaction next, UUID submitterId,
			byte[] serializedData, List<UUID> approverIds) throws DraritorException {
		try {
			SqlSession session = getSqlSession();
			if (!updateProgress(session, current, next, next.getSubmitTime())) {
				rollbackSession();
				return false;
			}
			Map<String, Object> data = key(current.getAvmTrxId());
			data.put("serializedData", serializedData);
			if (session.update(TRANSACTION + "updateApplicationData", data) == 0) {
				session.insert(TRANSACTION + "insertApplicationData", data);
			}
			session.delete(TRANSACTION + "deleteTasks", key(current.getAvmTrxId()));
			insertAction(session, current.getAvmTrxId(), next.getLevelSequence(), submitterId, AVMActionType.RESUBMIT_TRX,
					next.getSubmitTime(), null);
			insertTasks(session, current.getAvmTrxId(), next.getLevelSequence(), approverIds);
			return true;
		} catch (Exception e) {
			rollbackSession();
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	/** In-progress transactions of the type with an open task of the approver at their current level. */
	public List<AVMApplicationData> getPendingApproval(UUID approverId, int trxType) throws DraritorException {
		Map<String, Object> parameters = inProgress();
		parameters.put("approverId", approverId);
		parameters.put("trxType", trxType);
		return selectList("getPendingApproval", parameters);
	}

	/**
	 * Transactions in the status, of the submitter (all if null) and of the type (any if null) or
	 * of the listed types (any if null).
	 */
	public List<AVMApplicationData> getTransactions(TransactionStatusType status, UUID submitterId, Integer trxType,
			List<Integer> trxTypeList) throws DraritorException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("status", status.getCode());
		parameters.put("submitterId", submitterId);
		parameters.put("trxType", trxType);
		parameters.put("trxTypeList", trxTypeList);
		return selectList("getTransactionsByStatus", parameters);
	}

	/** The submitter's rejected transactions of the type, each with its latest rejection. */
	public List<AVMApplicationData> getRejectedTransactions(UUID submitterId, int trxType) throws DraritorException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("status", TransactionStatusType.REJECTED.getCode());
		parameters.put("rejectActionType", AVMActionType.REJECT_TRX.getCode());
		parameters.put("submitterId", submitterId);
		parameters.put("trxType", trxType);
		return selectList("getRejectedTransactions", parameters);
	}

	public List<AVMOutgoingReport> getOutgoingReport(UUID submitterId, int trxType) throws DraritorException {
		Map<String, Object> parameters = inProgress();
		parameters.put("submitterId", submitterId);
		parameters.put("trxType", trxType);
		return selectList("getOutgoingReport", parameters);
	}

	public List<AVMSummarizedTransaction> countPendingApproval(UUID approverId) throws DraritorException {
		Map<String, Object> parameters = inProgress();
		parameters.put("approverId", approverId);
		return selectList("countPendingApproval", parameters);
	}

	public List<AVMSummarizedTransaction> countBySubmitter(UUID submitterId, TransactionStatusType status)
			throws DraritorException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("status", status.getCode());
		parameters.put("submitterId", submitterId);
		return selectList("countBySubmitter", parameters);
	}

	private <T> List<T> selectList(String statement, Map<String, Object> parameters) throws DraritorException {
		try {
			return getSqlSession().selectList(TRANSACTION + statement, parameters);
		} catch (Exception e) {
			throw failure(e);
		} finally {
			closeSession();
		}
	}

	private static boolean updateProgress(SqlSession session, AVMTransaction current, AVMTransaction next,
			Date submitTime) {
		Map<String, Object> parameters = key(current.getAvmTrxId());
		parameters.put("fromStatus", current.getStatus());
		parameters.put("fromLevelSequence", current.getLevelSequence());
		parameters.put("fromRemainingApproval", current.getRemainingApproval());
		parameters.put("status", next.getStatus());
		parameters.put("levelSequence", next.getLevelSequence());
		parameters.put("remainingApproval", next.getRemainingApproval());
		parameters.put("submitTime", submitTime);
		return session.update(TRANSACTION + "updateProgress", parameters) == 1;
	}

	private static void insertAction(SqlSession session, UUID avmTrxId, int levelSequence, UUID actorId,
			AVMActionType action, Date time, String remarks) {
		Map<String, Object> parameters = key(avmTrxId);
		parameters.put("actionId", UUID.randomUUID());
		parameters.put("levelSequence", levelSequence);
		parameters.put("actorId", actorId);
		parameters.put("actionType", action.getCode());
		parameters.put("actionTime", time);
		parameters.put("remarks", remarks);
		session.insert(TRANSACTION + "insertAction", parameters);
	}

	private static void insertTasks(SqlSession session, UUID avmTrxId, int levelSequence, List<UUID> approverIds) {
		for (UUID approverId : approverIds) {
			Map<String, Object> parameters = ready(avmTrxId);
			parameters.put("levelSequence", levelSequence);
			parameters.put("approverId", approverId);
			session.insert(TRANSACTION + "insertTask", parameters);
		}
	}

	private static Map<String, Object> key(UUID avmTrxId) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("avmTrxId", avmTrxId);
		return parameters;
	}

	private static Map<String, Object> ready(UUID avmTrxId) {
		Map<String, Object> parameters = key(avmTrxId);
		parameters.put("readyActionType", READY);
		return parameters;
	}

	private static Map<String, Object> inProgress() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("status", TransactionStatusType.IN_PROGRESS.getCode());
		parameters.put("readyActionType", READY);
		return parameters;
	}

	private static DraritorException failure(Exception e) {
		logger.error(e.getMessage(), e);
		return new DraritorException(AVMReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
	}
}
