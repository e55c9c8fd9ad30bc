/*
 * Reads and updates transactions, cancellations and settlements for order management, and runs two
 * stored procedures for subscription and redemption status updates. Each method gets its mappers
 * from the inherited getSession() and calls closeSession() in finally. The cancellation writes act
 * on caller-supplied Transaction objects and change them in place. addTrxToUTCancellations marks
 * them PENDING_CANCELLATION; addTrxToUTCancellationsApproval and insertApproveCancellation cancel
 * them and their open settlements; updateOrderReject and updateCancelledTransaction return them to
 * PRE_ORDER_MANAGEMENT and mark the cancellation REJECTED. The search methods and the writes wrap
 * any exception in a DataAccessException with the database-access return code, while the count and
 * list methods log it and return 0 or null.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.constant.CancellationStatus;
import draritor.avantrade.ut.model.constant.CancellationType;
import draritor.avantrade.ut.model.constant.CutOffType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderManagementSummary;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.TransactionStatusType;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mappers come from getSession() inside each try and are used only within that call, so none are
 * kept in fields between calls.
 */
public class OrderManagementDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(OrderManagementDAO.class);

	// search List Transaction for Order Management
	public List<OrderManagementSummary> searchTransaction(String processStatus, short trxType) throws DataAccessException {
		// Remains null only if the mapper throws, and then the method rethrows, so a caller gets
		// the mapper's result or a DataAccessException.
		List<OrderManagementSummary> listTransaction = null;
		try {
			OrderManagementMapper orderManagementMapper = getSession().getMapper(OrderManagementMapper.class);
			// Positional parameters are process status, trx type, the current date and time, and
			// the redemption cut-off type code, in that order. The mapped statement reads them by
			// index, so reordering them here changes the query.
			listTransaction = orderManagementMapper
					.searchTransaction(new Object[] { processStatus, trxType, new Date(), CutOffType.CutOffRedemption.getCode() });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Catches every Exception, not only SQL errors, and logs it before rewrapping it with
			// the cause kept.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return listTransaction;
	}


	/**
	 * Search transaction by product ID
	 *
	 * @param productId
	 */
	public List<OrderManagementTransaction> searchTransactionByProductId(UUID productId, String process_status, short trxType)
			throws DataAccessException {
		List<OrderManagementTransaction> listTransaction = null;
		try {
			OrderManagementMapper orderManagementMapper = getSession().getMapper(OrderManagementMapper.class);
			// Positions are product id, process status and trx type. Unlike searchTransaction, no
			// current date or cut-off code is passed.
			listTransaction = orderManagementMapper.searchTransactionByProductId(new Object[] { productId, process_status, trxType });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return listTransaction;
	}

	/**
	 * Count record by trx id
	 *
	 * @param trxId
	 * @param batchType
	 */
	public long countOrderManagementByTrxId(UUID trxId, short batchType) {
		long result = 0;
		try {
			OrderManagementMapper mapper = getSession().getMapper(OrderManagementMapper.class);
			// Only cancellations whose status is APPROVED or PENDING are counted. REJECTED ones
			// are left out, so a rejected cancellation does not block a new one.
			List<String> statuses = new ArrayList<>();
			statuses.add(CancellationStatus.APPROVED.getCode());
			statuses.add(CancellationStatus.PENDING.getCode());
			// The third position is a List of status codes rather than a single value.
			result = mapper.countOrderManagementByTrxId(new Object[] { trxId, batchType, statuses });

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Any failure is logged and 0 is returned instead of thrown. This reads the same as
			// finding no matching rows.
			return result;
		} finally {
			closeSession();
		}

		// return
		return result;
	}

	/**
	 * Inserts one cancellation row per transaction and, if any insert hit a row, sets each
	 * transaction to PENDING_CANCELLATION and updates it. The insert count is returned only when
	 * it equals the update count, otherwise 0. For example, 3 inserts of 1 row with updates of 1,
	 * 1 and 0 give 3 against 2, so 0 is returned. If no insert hits a row, the updates are skipped
	 * and 0 is returned.
	 */
	public int addTrxToUTCancellations(Cancellation cancellation) throws DataAccessException {

		// declare result
		int result = 0;
		int result2 = 0;
		String username = "";

		try {

			CancellationMapper mapper = getSession().getMapper(CancellationMapper.class);

			// The single Cancellation passed in is reused. Its id, dates and audit fields are
			// overwritten for each transaction before that transaction's insert, so after the loop
			// it holds the last transaction's values.
			for (Transaction transaction : cancellation.getTransactions()) {
				// The cancel id comes from the transaction's batch id, so transactions sharing a
				// batch id get the same cancel id.
				cancellation.setCancelId(transaction.getBatchId());
				log.debug("cancelationId Submit = " + cancellation.getCancelId());
				// The cancel date is today's date as given by DateUtil.getDateOnly, recomputed on
				// each pass.
				cancellation.setCancelDate(DateUtil.getDateOnly(new Date()));

				username = SecurityContextHelper.getAuthenticatedPrincipal().getUsername();
				log.debug("created by ordermanagement=" + username);

				// Keeps the transaction's own creator if present, otherwise uses the logged-in
				// user. The created date below falls back to now in the same way.
				if (transaction.getCreatedBy() != null) {
					cancellation.setCreatedBy(transaction.getCreatedBy());
				} else {
					cancellation.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				}

				if (transaction.getCreatedDate() != null) {
					cancellation.setCreatedDate(transaction.getCreatedDate());
				} else {
					cancellation.setCreatedDate(new Date());
				}

				// The approver fields are copied as they are, nulls included, with no fallback.
				cancellation.setLastApprovedBy(transaction.getLastApprovedBy());
				cancellation.setLastApprovedDate(transaction.getLastApprovedDate());

				UUID trxId = transaction.getTrxId();
				log.debug("trx id submit=" + trxId);
				// Each insert pairs the shared cancellation with this transaction's id, and the
				// returned row counts are summed into result.
				result += mapper.addTrxToUTCancellations(new Object[]{cancellation, trxId});
			}

			if (result > 0) {

				for (Transaction transaction : cancellation.getTransactions()) {
					// The caller's Transaction objects keep the new process status even when the
					// method then returns 0 or throws.
					transaction.setProcessStatus(ProcessStatus.PENDING_CANCELLATION.getCode());
					result2 += mapper.updateTransaction(transaction);
				}

			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		// Runs only when no exception was thrown, because the catch rethrows.
		result = result == result2 ? result : 0;

		// return
		return result;
	}


	/**
	 * Add Transaction To UT Cancellation Approval
	 *
	 */
	public int addTrxToUTCancellationsApproval(Transaction transaction) throws DataAccessException {

		// declare result
		int result = 0;
		int result2 = 0;

		try {

			// Three mappers share the one session, so the transaction, settlement and cancellation
			// updates go through the same session before closeSession.
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			CancellationMapper mapper2 = getSession().getMapper(CancellationMapper.class);

			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			// Cancels the transaction and ends its flow on the caller's object before it is
			// written.
			transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			transaction.setTrxFlowStatus(TransactionStatus.CANCELLED.getCode());

			result += mapper.updateTransaction(transaction);

			// The Settlement holds only the new Cancelled status and the approver fields. The rows
			// it updates are chosen by the trx id and the status list passed with it.
			Settlement settlement = new Settlement();
			settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
			settlement.setLastApprovedBy(transaction.getLastApprovedBy());
			settlement.setLastApprovedDate(transaction.getLastApprovedDate());

			Map<String, Object> paramMap = new HashMap<>();

			// Passes the Submitted, AutoBlocked and Failed codes under the map key
			// settlementStatus. The key name is how the list is handed to the mapper, so it must
			// not change on one side only.
			List<Short> settlementStatus = new ArrayList<>();
			settlementStatus.add(SettlementStatus.Submitted.getCode());
			settlementStatus.add(SettlementStatus.AutoBlocked.getCode());
			settlementStatus.add(SettlementStatus.Failed.getCode());

			paramMap.put("settlementStatus", settlementStatus);

			// Its row count is ignored, so the return value is the same whether or not any
			// settlement was in those statuses.
			settlementMapper.updateSettlementByTrxIdandParamStlStatus(new Object[]{ settlement, transaction.getTrxId(), paramMap });

			// The cancellation keyed by the transaction's batch id is set to APPROVED only when
			// the transaction update hit a row. Only the transaction update count is returned.
			if (result > 0) {
				Cancellation cancellation = new Cancellation();
				cancellation.setCancelId(transaction.getBatchId());

				cancellation.setStatus(CancellationStatus.APPROVED.getCode());
				cancellation.setLastApprovedBy(transaction.getLastApprovedBy());
				cancellation.setLastApprovedDate(transaction.getLastApprovedDate());

				result2 += mapper2.updateCancellation(cancellation);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		// return
		return result;
	}

	/**
	 * Insert Approve Cancellation
	 */
	public int insertApproveCancellation(Order order) throws DataAccessException {

		int cancelationResult = 0;
		int transactionResult = 0;

		try {

			CancellationMapper cancelattionMapper = getSession().getMapper(CancellationMapper.class);
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

			// Looks up the reference number generator by bean name on every call.
			ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");

			// One timestamp is used for the whole call, so all cancellations created here share
			// the same cancel, created and approved dates.
			Date currentDate = new Date();

			for (Transaction transaction : order.getTransactions()) {
				Cancellation cancellation = new Cancellation();

				// Each transaction gets its own new cancellation with a random id and a number
				// generated for the order-management cancellation batch type. It is created and
				// approved at once by the logged-in user, with the settlement-cancellation type.
				cancellation.setCancelId(UUID.randomUUID());
				cancellation.setCancelNo(refNoGen.generateBatchNo(BatchType.ORDER_MANAGEMENT_CANCELLATION.getCode()));
				cancellation.setCancelDate(DateUtil.getDateOnly(currentDate));
				cancellation.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				cancellation.setCreatedDate(currentDate);
				cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				cancellation.setLastApprovedDate(currentDate);
				cancellation.setCancelType(CancellationType.SETTLEMENT_CANCELLATION.getCode());
				cancellation.setStatus(CancellationStatus.APPROVED.getCode());

				UUID trxId = transaction.getTrxId();
				// The cancellation and the trx id are passed as two positions, so the link to the
				// transaction is made by the mapped insert.
				cancelationResult += cancelattionMapper.insertCancellation(new Object[]{ cancellation, trxId });
			}

			if (cancelationResult > 0) {

				// This pass runs only after at least one insert hit a row. Each transaction is
				// ended and cancelled, then its Submitted, AutoBlocked or Failed settlements are
				// set to Cancelled with the transaction's own approver fields rather than the
				// logged-in user.
				for (Transaction transaction : order.getTransactions()) {
					transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());

					transactionResult += transactionMapper.updateTransaction(transaction);

					Settlement settlement = new Settlement();
					settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
					settlement.setLastApprovedBy(transaction.getLastApprovedBy());
					settlement.setLastApprovedDate(transaction.getLastApprovedDate());

					Map<String, Object> paramMap = new HashMap<>();

					List<Short> settlementStatus = new ArrayList<>();
					settlementStatus.add(SettlementStatus.Submitted.getCode());
					settlementStatus.add(SettlementStatus.AutoBlocked.getCode());
					settlementStatus.add(SettlementStatus.Failed.getCode());

					paramMap.put("settlementStatus", settlementStatus);

					// Settlement update counts are not added to either total.
					settlementMapper.updateSettlementByTrxIdandParamStlStatus(new Object[]{ settlement, transaction.getTrxId(), paramMap });
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		// Uses the same equality check as addTrxToUTCancellations. For example, 2 inserts and 2
		// transaction updates give 2, while 2 inserts and 1 update give 0.
		cancelationResult = cancelationResult == transactionResult ? cancelationResult : 0;

		return cancelationResult;

	}

	/**
	 * Any failure is logged and null is returned, even though DataAccessException is declared. The
	 * trx id list goes into a map under trxIds, placed third after process status and trx type,
	 * followed by now and the redemption cut-off code.
	 */
	@Deprecated
	public List<OrderManagementSummary> listOrderManagementSummaryApproval(short trxTypeApproval, String processStatus, List<UUID> trxIds)
			throws DataAccessException {
		List<OrderManagementSummary> result = null;
		try {
			OrderManagementMapper mapper = getSession().getMapper(OrderManagementMapper.class);

			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("trxIds", trxIds);

			log.info("process Status = " + processStatus);
			log.info("trxType = " + TrxType.SUBSCRIPTION.getCode());
			log.info("paramMap = " + trxIds);

			result = mapper.listOrderManagementSummaryApproval(
					new Object[] { processStatus, trxTypeApproval, paramMap, new Date(), CutOffType.CutOffRedemption.getCode() });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Builds the incoming approval list. The map carries approverId, the int trxType and the
	 * submit action code, while the short trxTypeApproval takes position two. Failures yield null.
	 */
	public List<OrderManagementSummary> listOrderManagementSummaryApprovalIncoming(short trxTypeApproval, String processStatus, UUID userId, int trxType)
			throws DataAccessException {
		List<OrderManagementSummary> result = null;
		try {
			OrderManagementMapper mapper = getSession().getMapper(OrderManagementMapper.class);

			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

			log.info("process Status = " + processStatus);
			log.info("trxType = " + TrxType.SUBSCRIPTION.getCode());

			result = mapper.listOrderManagementSummaryApprovalIncoming(
					new Object[] { processStatus, trxTypeApproval, paramMap, new Date(), CutOffType.CutOffRedemption.getCode() });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Builds the outgoing approval list with the same positional layout. The map carries
	 * submitterId, the int trxType, the in-progress status code and both the submit and resubmit
	 * action codes. Failures yield null.
	 */
	public List<OrderManagementSummary> listOrderManagementSummaryApprovalOutgoing(short trxTypeApproval, String processStatus, UUID userId,
			int trxType) throws DataAccessException {
		List<OrderManagementSummary> result = null;
		try {
			OrderManagementMapper mapper = getSession().getMapper(OrderManagementMapper.class);

			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());

			log.info("process Status = " + processStatus);
			log.info("trxType = " + TrxType.SUBSCRIPTION.getCode());

			result = mapper.listOrderManagementSummaryApprovalOutgoing(
					new Object[] { processStatus, trxTypeApproval, paramMap, new Date(), CutOffType.CutOffRedemption.getCode() });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Passes product id, the PENDING_CANCELLATION code and a map holding trxIds. Failures yield
	 * null.
	 */
	@Deprecated
	public List<Transaction> listCancellationbyProductForApproval(UUID productId, String processStatus, List<UUID> trxIds)
			throws DataAccessException {
		List<Transaction> result = null;
		try {
			OrderManagementMapper mapper = getSession().getMapper(OrderManagementMapper.class);

			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("trxIds", trxIds);

			// The second position is the PENDING_CANCELLATION code, whatever processStatus holds.
			result = mapper.listCancellationbyProductForApproval(new Object[] { productId, ProcessStatus.PENDING_CANCELLATION.getCode(), paramMap });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			closeSession();
		}

		// return
		return result;
	}

	/**
	 * Same map keys as listOrderManagementSummaryApprovalIncoming, but it returns Transaction rows
	 * for one product, with PENDING_CANCELLATION in position two.
	 */
	public List<Transaction> listCancellationbyProductForApprovalIncoming(UUID productId, String processStatus, UUID userId, int trxType)
			throws DataAccessException {
		List<Transaction> result = null;
		try {
			OrderManagementMapper mapper = getSession().getMapper(OrderManagementMapper.class);

			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

			result = mapper.listCancellationbyProductForApprovalIncoming(
					new Object[] { productId, ProcessStatus.PENDING_CANCELLATION.getCode(), paramMap });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			closeSession();
		}

		// return
		return result;
	}

	/**
	 * Same map keys as listOrderManagementSummaryApprovalOutgoing, scoped to one product with
	 * PENDING_CANCELLATION in position two. Failures yield null.
	 */
	public List<Transaction> listCancellationbyProductForApprovalOutgoing(UUID productId, String processStatus, UUID userId, int trxType)
			throws DataAccessException {
		List<Transaction> result = null;
		try {
			OrderManagementMapper mapper = getSession().getMapper(OrderManagementMapper.class);

			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());

			result = mapper.listCancellationbyProductForApprovalOutgoing(
					new Object[] { productId, ProcessStatus.PENDING_CANCELLATION.getCode(), paramMap });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		} finally {
			closeSession();
		}

		// return
		return result;
	}

	/**
	 * Count rejected cancellations of the transaction for duplicate record validation
	 */
	public long checkDuplicateRecordForRejectCancellation(Transaction transaction, short cancelType) {
		long result = 0;
		try {
			CancellationMapper mapper = getSession().getMapper(CancellationMapper.class);
			// The whole Transaction is passed, not just its id, together with the cancel type.
			result = mapper.countRejectCancellationByTrxId(new Object[] { transaction, cancelType });

		} catch (Exception ex) {
			// The error is swallowed and 0 is returned, the same value as having no prior
			// rejection.
			log.error(ex.getMessage(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/**
	 * Update Data Reject Order Management for Trx Id
	 */
	public int updateOrderReject(Transaction transaction) throws DataAccessException {

		// declare result
		int result = 0;
		int result2 = 0;

		try {

			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			CancellationMapper mapper2 = getSession().getMapper(CancellationMapper.class);

			// set resp field for reject

			transaction.setNote(transaction.getNote());
			// Both status fields go back to SUBMITTED and the process status to
			// PRE_ORDER_MANAGEMENT on the caller's object before the update.
			transaction.setTrxFlowStatus(TransactionStatus.SUBMITTED.getCode());
			transaction.setProcessStatus(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());
			transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());

			result = mapper.updateTransaction(transaction);

			// The cancellation keyed by the batch id is set to REJECTED only when the transaction
			// update hit a row. The return value is the transaction update count alone.
			if (result > 0) {
				Cancellation cancellation = new Cancellation();
				cancellation.setCancelId(transaction.getBatchId());

				cancellation.setStatus(CancellationStatus.REJECTED.getCode());
				cancellation.setLastApprovedBy(transaction.getLastApprovedBy());
				cancellation.setLastApprovedDate(transaction.getLastApprovedDate());
				result2 += mapper2.updateCancellation(cancellation);

			}

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		// return
		return result;
	}

	/**
	 * Calls the subscription procedure, then the redemption one, on the session's connection. Each
	 * call gets two timestamps: the current instant and the value DateUtil.getDateOnly gives for
	 * now.
	 */
	public void processOrderManagement() throws DataAccessException {

		CallableStatement callableStatement = null;
		CallableStatement callableStatement2 = null;

		try {

			// The redemption call is prepared only after the subscription call has run. An
			// exception in the first call skips the second.
			callableStatement = this.getSession().getConnection()
					.prepareCall("{call PCKG_UT_ORDER_MANAGEMENT.update_status_subscription(?, ?)}");

			// A new Date is taken for each parameter and each call, so the instants passed can
			// differ by a few milliseconds.
			callableStatement.setTimestamp(1, new Timestamp(new Date().getTime()));
			callableStatement.setTimestamp(2, new Timestamp(DateUtil.getDateOnly(new Date()).getTime()));

			callableStatement.execute();

			callableStatement2 = this.getSession().getConnection()
					.prepareCall("{call PCKG_UT_ORDER_MANAGEMENT.update_status_redemption(?, ?)}");

			callableStatement2.setTimestamp(1, new Timestamp(new Date().getTime()));
			callableStatement2.setTimestamp(2, new Timestamp(DateUtil.getDateOnly(new Date()).getTime()));

			callableStatement2.execute();

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {

			// Both statements are closed before closeSession. A failure while closing is rethrown
			// as DataAccessException from inside finally.
			if (callableStatement != null) {
				try {
					callableStatement.close();
				} catch (SQLException e) {
					log.error(e.getMessage(), e);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
				}
			}

			if (callableStatement2 != null) {
				try {
					callableStatement2.close();
				} catch (SQLException e) {
					log.error(e.getMessage(), e);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
				}
			}

			closeSession();
		}
	}

	/**
	 * Update Cancelled Transaction for Order Management Save
	 */
	public int updateCancelledTransaction(Transaction transaction) throws DataAccessException {

		// declare result
		int result = 0;
		int result2 = 0;

		try {

			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			CancellationMapper mapper2 = getSession().getMapper(CancellationMapper.class);

			// set resp field for reject
			transaction.setProcessStatus(ProcessStatus.PRE_ORDER_MANAGEMENT.getCode());

			result = mapper.updateTransaction(transaction);

			// Unlike updateOrderReject, the cancellation is set to REJECTED even when the
			// transaction update hit no row.
			Cancellation cancellation = new Cancellation();
			cancellation.setCancelId(transaction.getBatchId());

			cancellation.setStatus(CancellationStatus.REJECTED.getCode());
			cancellation.setLastApprovedBy(transaction.getLastApprovedBy());
			cancellation.setLastApprovedDate(transaction.getLastApprovedDate());
			// The transaction count is returned only when both updates hit at least one row. For
			// example, 1 and 1 give 1, while 1 and 0 give 0.
			result2 = mapper2.updateCancellation(cancellation);

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		// return
		return result > 0 && result2 > 0 ? result : 0;
	}

}
