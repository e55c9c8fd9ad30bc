/*
 * Data access for fixed-income settlement and settlement cancellation. The read methods fetch
 * transactions waiting at one of four pre-settlement process stages, or count batch, cancellation
 * and CIF rows. The write methods add batch or cancellation rows, move transactions to their next
 * process or flow status, and stamp the linked settlement records with an approver, an approval
 * date and a status. Every method takes a session from CommonDAO and closes it in finally, and
 * turns any exception into a DataAccessException carrying ERROR_DATABASE_ACCESS. Most write
 * methods compare the row counts from each table and return 0 when they differ, so callers treat a
 * 0 result as failure.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.CancellationStatus;
import draritor.avantrade.fi.model.constant.CancellationType;
import draritor.avantrade.fi.model.constant.SettlementBehaviour;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.Batch;
import draritor.avantrade.fi.model.domain.Cancellation;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.util.TransactionFlowUtil;
import draritor.avantrade.foundation.model.constant.BatchStatus;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mappers come from the session that CommonDAO's getSession supplies, and each public method
 * releases that session through closeSession before it returns or throws.
 */
public class SettlementDAO extends CommonDAO {
	
	private static Logger log = LogManager.getLogger(SettlementDAO.class);
	
	/**
	 * Fetched from the application context bean "ReferenceLookupEngine" at the start of
	 * insertApprovedSettlement and updateApproveSettlement, then kept on the instance; each of
	 * those calls fetches it again before use.
	 */
	private ReferenceLookupEngine referenceLookupEngine;
	
	/**
	 * Fetched from the bean "FITransactionNoGenerator" by both cancellation insert methods before
	 * any cancellation number is generated.
	 */
	private ReferenceNoGenerator transactionNoGenerator;
	
	/**
	 * Lists a branch's buy-side transactions due today at one of four pre-settlement process
	 * stages. The type filter is the fixed pair BUY and IPO.
	 */
	public List<Transaction> getAllTransactionListForSettlementBuy(UUID branchId, short trxType) throws DataAccessException {
		List<Transaction> transactionList = null;
		try {
			SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
			
			// The four stages run from PRE_SETTLEMENT to PRE_UPDATE_STATUS. The mapper reads them
			// from the map under the key "processStatuses", so the key must match the mapper's
			// parameter name.
			List<String> processStatuses = new ArrayList<String>();
			processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
			processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("processStatuses", processStatuses);
			
			// Holds TrxType codes even though the list and its key are named trxStatuses. The
			// mapper finds it under the "trxStatuses" key.
			List<Short> trxStatuses = new ArrayList<Short>();
			trxStatuses.add(TrxType.BUY.getCode());
			trxStatuses.add(TrxType.IPO.getCode());
			Map<String, Object> trxStatusMap = new HashMap<String, Object>();
			trxStatusMap.put("trxStatuses", trxStatuses);
			
			// Parameters are passed by position: branch, stage map, today's date with the time
			// removed by DateUtil.getDateOnly, then the type map. Changing this order breaks the
			// mapper binding.
			transactionList = mapper.listTransactionForSettlementBuy(new Object[] { branchId, paramMap, DateUtil.getDateOnly(new Date()), trxStatusMap });
		} catch (Exception ex) {
			// Any failure is logged with its stack trace and rethrown as a DataAccessException,
			// including a failure to open the session. The finally block still closes the session
			// on both paths.
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Logs the whole list on every call. The value is whatever the mapper returned, because an
		// exception leaves the method before this line.
		log.debug("getAllTransactionList : " + transactionList);
		return transactionList;
	}
	
	/**
	 * Same stage filter and date as the buy query. The caller's trxType is passed straight to the
	 * mapper as the fourth parameter instead of a type list.
	 */
	public List<Transaction> getAllTransactionListForSettlementCoupon(UUID branchId, short trxType) throws DataAccessException {
		List<Transaction> transactionList = null;
		try {
			SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
			
			List<String> processStatuses = new ArrayList<String>();
			processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
			processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("processStatuses", processStatuses);
			
			transactionList = mapper.listTransactionForSettlementCoupon(new Object[] { branchId, paramMap, DateUtil.getDateOnly(new Date()), trxType });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("getAllTransactionList : " + transactionList);
		return transactionList;
	}
	
	/**
	 * Sell-side counterpart of the coupon query, with the same four stages, today's date and the
	 * caller's trxType.
	 */
	public List<Transaction> getAllTransactionListForSettlementSell(UUID branchId, short trxType) throws DataAccessException {
		List<Transaction> transactionList = null;
		try {
			SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
			
			List<String> processStatuses = new ArrayList<String>();
			processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
			processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("processStatuses", processStatuses);
			
			transactionList = mapper.listTransactionForSettlementSell(new Object[] { branchId, paramMap, DateUtil.getDateOnly(new Date()), trxType });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("getAllTransactionList : " + transactionList);
		return transactionList;
	}
	
	/**
	 * Returns the mapper's count of batch rows linked to the transaction with the given batch type
	 * and status. It stays 0 only if the mapper returns 0, since an error throws instead.
	 */
	public long countBatchByTrxIdForSubmitSettlement(UUID trxId, short batchType, String batchStatus) throws DataAccessException {
		long result = 0;
		try {
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);
			result = mapper.countBatchByTrxIdForSubmitSettlement(new Object[] { trxId, batchType, batchStatus });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Counts cancellation rows for one transaction with the given cancellation type and status. It
	 * uses the same open, query and close pattern as the batch count.
	 */
	public long countCancelSettlementByTrxId(UUID trxId, short cancelType, String cancelStatus) throws DataAccessException {
		long result = 0;
		try {
			CancellationMapper mapper = getSession().getMapper(CancellationMapper.class);
			result = mapper.countCancelSettlementByTrxId(new Object[] { trxId, cancelType, cancelStatus });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Approves a batch of transactions in three steps: add a batch row per transaction, update
	 * each transaction's status, then mark the settlement Settled. The return is the settlement
	 * count when it equals the transaction update count, otherwise 0. For example, three SELL
	 * transactions whose settlements are all Submitted give 3, 3 and 3, so the method returns 3.
	 * If one settlement is no longer Submitted, the settlement count is 2 and the method returns
	 * 0.
	 */
	public int insertApprovedSettlement(Batch batch) throws DataAccessException {
		int result = 0;
		int transactionResult = 0;
		int settlementResult = 0;
		try {
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			
			// The settlement behaviour parameter is read once per call, so every transaction in
			// the batch is handled under the same behaviour.
			referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.FI_SETTLEMENT_BEHAVIOUR);
			// One timestamp serves the batch, transaction and settlement stamps so their approval
			// times match. Only the batch date has its time removed.
			Date currentDate = new Date();
			// The same Batch object is changed on each pass and gets a new random id each time.
			// Each transaction therefore gets its own batch row, and the mapper receives the batch
			// together with that transaction's id.
			for (Transaction transaction : batch.getTransactions()) {
				batch.setBatchId(UUID.randomUUID());
				batch.setStatus(BatchStatus.APPROVED.getCode());
				batch.setBatchDate(DateUtil.getDateOnly(currentDate));
				batch.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				batch.setCreatedDate(currentDate);
				batch.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				batch.setLastApprovedDate(currentDate);
				UUID trxId = transaction.getTrxId();
				result += batchMapper.addTrxToBatch(new Object[] { batch, trxId });
			}
			// Transactions are updated only if at least one batch row was added.
			if (result > 0) {
				for (Transaction transaction : batch.getTransactions()) {
					// Under ONLINE_BATCH a BUY jumps straight to PRE_FILE_GENERATION. Any other
					// case first derives the flow status from the current pending process status,
					// then derives the next process status from that flow status. The second call
					// reads the value the first call set, so the two lines must stay in this
					// order.
					if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode())) // Settlement Behaviour =ONLINE_BATCH
							&& transaction.getTrxType() == TrxType.BUY.getCode())  { // Transaksi Type = BUY
						transaction.setProcessStatus(ProcessStatus.PRE_FILE_GENERATION.getCode());
					} else {
						transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));
						transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
					}
					// Both branches mark the transaction APPROVED and stamp the current user and
					// time before it is saved.
					transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
					transaction.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
					transaction.setLastApprovedDate(currentDate);
					transactionResult += transactionMapper.updateTransaction(transaction);
				}
			}
			
			// The settlement step runs only when the batch insert count equals the transaction
			// update count.
			if (result == transactionResult) {
				for (Transaction transaction : batch.getTransactions()) {
					// apabila settlement behaviour == ONLINE_BATCH dan transaksi == BUY, maka last approved dari settlement belum dibuat.
					if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode())) // Settlement Behaviour =ONLINE_BATCH
							&& transaction.getTrxType() == TrxType.BUY.getCode())  { // Transaksi Type = BUY
						continue;
					}
					// The new Settlement carries only the approver, the date and the Settled
					// status. The mapper applies them to the transaction's settlement only while
					// it is in Submitted status.
					Settlement settlement = new Settlement();
					settlement.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
					settlement.setLastApprovedDate(currentDate);
					settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
					settlementResult += settlementMapper.updateSettlementByTrxId(new Object[] { settlement, transaction.getTrxId(), SettlementStatus.Submitted.getCode() });
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// A settlement count that differs from the transaction count, for example because of
		// ONLINE_BATCH BUY rows that were skipped above, produces 0.
		result = (transactionResult == settlementResult) ? settlementResult : 0;
		return result;
	}
	
	/**
	 * Records a batch as PENDING, linking each transaction to the batch id the transaction already
	 * carries, then saves each transaction with an approver stamp. The transaction fields are
	 * written as the caller supplied them, apart from lastApprovedBy and lastApprovedDate.
	 */
	public int insertPendingSettlement(Batch batch) throws DataAccessException {
		int batchResult = 0;
		int transactionResult = 0;
		try {
			BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			Date currentDate = new Date();

			for (Transaction transaction : batch.getTransactions()) {
				// The batch id comes from the transaction, so the caller must set it beforehand.
				// Transactions that share an id share a batch.
				batch.setBatchId(transaction.getBatchId());
				batch.setStatus(BatchStatus.PENDING.getCode());
				batch.setBatchDate(DateUtil.getDateOnly(currentDate));
				batch.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				batch.setCreatedDate(currentDate);
				batch.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				batch.setLastApprovedDate(currentDate);
				UUID trxId = transaction.getTrxId();
				batchResult += batchMapper.addTrxToBatch(new Object[] { batch, trxId });
			}
			
			// Transactions are updated only if every batch insert counted. For example, with four
			// transactions and three batch rows, no transaction is updated and the method returns
			// 0.
			if (batchResult == batch.getTransactions().size()) {
				for (Transaction transaction : batch.getTransactions()) {
					transaction.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
					transaction.setLastApprovedDate(currentDate);
					transactionResult += transactionMapper.updateTransaction(transaction);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Four batch rows and four transaction updates return 4. Any mismatch returns 0.
		batchResult = (batchResult == transactionResult) ? batchResult : 0;
		
		return batchResult;
	}
	
	/**
	 * Records a PENDING settlement cancellation for each transaction, then saves each transaction
	 * with an approver stamp. The return is the cancellation count when it equals the transaction
	 * update count, otherwise 0.
	 */
	public int insertPendingCancellation(Cancellation cancellation) throws DataAccessException {
		int cancelationResult = 0;
		int transactionResult = 0;
		try {
			CancellationMapper cancelattionMapper = getSession().getMapper(CancellationMapper.class);
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			transactionNoGenerator = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");
			// The time is removed here, so the cancel, created and approved dates all have no time
			// of day, unlike the other insert methods.
			Date currentDate = DateUtil.getDateOnly(new Date());
			
			cancellation.setCancelDate(DateUtil.getDateOnly(currentDate));
			cancellation.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			cancellation.setCreatedDate(currentDate);
			cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			cancellation.setLastApprovedDate(currentDate);
			
			// The cancel id is the transaction's batchId, and a new cancel number is generated
			// from the SETTLEMENT_CANCELLATION code for each transaction. The same Cancellation
			// object is then inserted once per transaction id.
			for (Transaction transaction : cancellation.getTransactions()) {
				cancellation.setCancelId(transaction.getBatchId());
				cancellation.setCancelNo(transactionNoGenerator.generateBatchNo(CancellationType.SETTLEMENT_CANCELLATION.getCode()));
				UUID trxId = transaction.getTrxId();
				cancelationResult += cancelattionMapper.insertCancellation(new Object[] { cancellation, trxId });
			}
			
			// Transactions are saved only when at least one cancellation row was added.
			if (cancelationResult > 0) {
				for (Transaction transaction : cancellation.getTransactions()) {
					transaction.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
					transaction.setLastApprovedDate(currentDate);
					transactionResult += transactionMapper.updateTransaction(transaction);
				}
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Three cancellations and three transaction updates return 3. Any mismatch returns 0.
		cancelationResult = (cancelationResult == transactionResult) ? cancelationResult : 0;
		
		return cancelationResult;
	}
	
	/**
	 * Creates approved settlement cancellations directly. Each transaction gets a new random
	 * cancel id and number, is moved to END_FLOW with CANCELLED flow and transaction status, and
	 * has its settlement marked Cancelled.
	 */
	public int insertApprovedCancellation(Cancellation cancellation) throws DataAccessException {
		int cancelationResult = 0;
		int transactionResult = 0;
		try {
			CancellationMapper cancelattionMapper = getSession().getMapper(CancellationMapper.class);
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			transactionNoGenerator = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");
			// The full timestamp is kept for created and approved dates. Only the cancel date has
			// its time removed.
			Date currentDate = new Date();
			
			for (Transaction transaction : cancellation.getTransactions()) {
				cancellation.setCancelId(UUID.randomUUID());
				cancellation.setCancelNo(transactionNoGenerator.generateBatchNo(CancellationType.SETTLEMENT_CANCELLATION.getCode()));
				cancellation.setCancelDate(DateUtil.getDateOnly(currentDate));
				cancellation.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				cancellation.setCreatedDate(currentDate);
				cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				cancellation.setLastApprovedDate(currentDate);
				UUID trxId = transaction.getTrxId();
				cancelationResult += cancelattionMapper.insertCancellation(new Object[] { cancellation, trxId });
			}
			// The transaction and settlement updates run only if at least one cancellation row was
			// inserted.
			if (cancelationResult > 0) {
				for (Transaction transaction : cancellation.getTransactions()) {
					transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
					transactionResult += transactionMapper.updateTransaction(transaction);
					// The settlement object attached to the transaction is reused and must not be
					// null. A null causes an exception that is rethrown as a DataAccessException.
					// It is updated only while in Submitted status.
					Settlement settlement = transaction.getTransactionSettlement();
					settlement.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
					settlement.setLastApprovedDate(currentDate);
					settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
					settlementMapper.updateSettlementByTrxId(new Object[] { settlement, transaction.getTrxId(), SettlementStatus.Submitted.getCode() });
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Only the cancellation and transaction counts decide the return value. The result of the
		// settlement update is not counted.
		cancelationResult = (cancelationResult == transactionResult) ? cancelationResult : 0;
		
		return cancelationResult;
	}
	
	/**
	 * Approves one pending settlement. It advances the transaction's process status, flips its
	 * PENDING batch to APPROVED, and marks the settlement Settled unless the transaction is an
	 * ONLINE_BATCH BUY. The return value is the transaction update count alone.
	 */
	public int updateApproveSettlement(Transaction transaction) throws DataAccessException {
		int resultTransaction = 0;
		int resultBatch = 0;
		int resultSettlement = 0;
		log.info("transaction id : " + transaction.getTrxId());
		try {
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			
			referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.FI_SETTLEMENT_BEHAVIOUR);

			// Same status rule as the batch approval: ONLINE_BATCH BUY goes to
			// PRE_FILE_GENERATION, and every other case goes through TransactionFlowUtil, flow
			// status first and then process status.
			if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode())) // Settlement Behaviour =ONLINE_BATCH
					&& transaction.getTrxType() == TrxType.BUY.getCode())  { // Transaksi Type = BUY
				transaction.setProcessStatus(ProcessStatus.PRE_FILE_GENERATION.getCode());
			} else {
				transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));
				transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
			}
			
			// The transaction is saved first, and the batch is touched only if that update hit a
			// row.
			resultTransaction += transactionMapper.updateTransaction(transaction);
			Date currentDate = new Date();
			
			if (resultTransaction > 0) {
				Batch batch = new Batch();
				
				batch.setStatus(BatchStatus.APPROVED.getCode());
				batch.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				batch.setLastApprovedDate(currentDate);
				
				// Only batch rows for this transaction that are still PENDING are moved to
				// APPROVED.
				resultBatch += batchMapper.updateBatchByTrxIdAndStatus(new Object[] { batch, transaction.getTrxId(), BatchStatus.PENDING.getCode() });
			}
			
			// apabila settlement behaviour == ONLINE_BATCH dan transaksi == BUY, maka last approved dari settlement belum dibuat.
			if (!(sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode())) // Settlement Behaviour =ONLINE_BATCH
					&& transaction.getTrxType() == TrxType.BUY.getCode()))  { // Transaksi Type = BUY
				// For example, one transaction update and one batch update lead to the settlement
				// update. If no PENDING batch existed, the batch count is 0 against 1 and the
				// settlement is left as it was.
				if (resultTransaction == resultBatch) {
					Settlement settlement = new Settlement();
					settlement.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
					settlement.setLastApprovedDate(currentDate);
					settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
					
					resultSettlement += settlementMapper.updateSettlementByTrxId(new Object[] { settlement, transaction.getTrxId(), SettlementStatus.Submitted.getCode() });
				}
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return resultTransaction;
	}
	
	/**
	 * Approves a pending cancellation. The transaction goes to END_FLOW and CANCELLED, its PENDING
	 * cancellation goes to APPROVED, and its settlement goes to Cancelled. The approver and date
	 * are copied from the transaction, so the caller must set them before calling.
	 */
	public int updateApproveCancellation(Transaction transaction) throws DataAccessException {
		int resultTransaction = 0;
		int resultSettlement = 0;
		int resultCancellation = 0;
		try {
			log.info("transaction id : " + transaction.getTrxId());
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
			resultTransaction += transactionMapper.updateTransaction(transaction);
			if (resultTransaction > 0) {
				Cancellation cancellation = new Cancellation();
				cancellation.setStatus(CancellationStatus.APPROVED.getCode());
				cancellation.setLastApprovedBy(transaction.getLastApprovedBy());
				cancellation.setLastApprovedDate(transaction.getLastApprovedDate());
				
				resultCancellation += cancellationMapper.updateCancellationByTrxIdAndStatus(new Object[] { cancellation, transaction.getTrxId(), CancellationStatus.PENDING.getCode() });
			}
			
			// The settlement is updated only when the cancellation count matches the transaction
			// count.
			if (resultTransaction == resultCancellation) {
				Settlement settlement = new Settlement();
				settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
				settlement.setLastApprovedBy(transaction.getLastApprovedBy());
				settlement.setLastApprovedDate(transaction.getLastApprovedDate());
				
				// The settlement is cancelled if its current status is Submitted, AutoBlocked or
				// Failed. The mapper reads that list under the "settlementStatus" key.
				Map<String, Object> paramMap = new HashMap<String, Object>();
				List<Short> settlementStatus = new ArrayList<Short>();
				settlementStatus.add(SettlementStatus.Submitted.getCode());
				settlementStatus.add(SettlementStatus.AutoBlocked.getCode());
				settlementStatus.add(SettlementStatus.Failed.getCode());
				paramMap.put("settlementStatus", settlementStatus);
				
				resultSettlement += settlementMapper.updateSettlementByTrxIdandParamStlStatus(new Object[] { settlement, transaction.getTrxId(), paramMap });
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Counts of 1, 1 and 1 return 1. A settlement already in another status, such as Settled,
		// gives a settlement count of 0 against 1, so the method returns 0.
		resultTransaction = (resultSettlement == resultCancellation) ? resultTransaction : 0;
		return resultTransaction;
	}
	
	/**
	 * Saves the transaction as supplied and then marks its PENDING batch REJECTED, stamped with
	 * the current user. The return is the batch count when it equals the transaction count,
	 * otherwise 0.
	 */
	public int updateSettlementStatus(Transaction transaction) throws DataAccessException {
		int resultTransaction = 0;
		int resultBatch = 0;
		log.info("transaction id : " + transaction.getTrxId());
		try {
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
			
			resultTransaction += transactionMapper.updateTransaction(transaction);
			Date currentDate = new Date();
			
			if (resultTransaction > 0) {
				Batch batch = new Batch();
				
				batch.setStatus(BatchStatus.REJECTED.getCode());
				batch.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				batch.setLastApprovedDate(currentDate);
				
				resultBatch += batchMapper.updateBatchByTrxIdAndStatus(new Object[] { batch, transaction.getTrxId(), BatchStatus.PENDING.getCode() });
			}
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		resultTransaction = (resultBatch == resultTransaction) ? resultBatch : 0;
		return resultTransaction;
	}
	
	/**
	 * Saves the transaction, then sets its PENDING cancellation to the BatchStatus.REJECTED code
	 * with the current user and time. The return is the transaction count when the cancellation
	 * count matches, otherwise 0.
	 */
	public int updateCancellationStatus(Transaction transaction) throws DataAccessException {
		int resultTransaction = 0;
		int resultCancellation = 0;
		log.info("transaction id : " + transaction.getTrxId());
		try {
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
			
			resultTransaction += transactionMapper.updateTransaction(transaction);
			Date currentDate = new Date();
			if (resultTransaction > 0) {
				Cancellation cancellation = new Cancellation();
				cancellation.setStatus(BatchStatus.REJECTED.getCode());
				cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				cancellation.setLastApprovedDate(currentDate);
				resultCancellation += cancellationMapper.updateCancellationByTrxIdAndStatus(new Object[] { cancellation, transaction.getTrxId(), CancellationStatus.PENDING.getCode() });
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		resultTransaction = (resultCancellation == resultTransaction) ? resultTransaction : 0;
		return resultTransaction;
	}
	
	/**
	 * Saves the transaction and its attached settlement, with no condition between the two
	 * updates. The settlement must be present, and the method returns the transaction count only
	 * when both counts match.
	 */
	public int updateMaturitySettlement(Transaction transaction) throws DataAccessException {
		int resultTransaction = 0;
		int resultSettlement = 0;
		try {
			TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			resultTransaction += transactionMapper.updateTransaction(transaction);
			resultSettlement += settlementMapper.updateSettlement(transaction.getTransactionSettlement());
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("result : " + resultTransaction + " - " + resultSettlement);
		resultTransaction = (resultSettlement == resultTransaction) ? resultTransaction : 0;
		return resultTransaction;
	}
	
	/**
	 * Applies the given settlement to the transaction's settlement rows. The status filter passed
	 * to the mapper is always Submitted, whatever stlStatus holds.
	 */
	public int updateSettlementByTrxId(Settlement settlement, UUID trxId, short stlStatus) throws DataAccessException {
		int result = 0;
		
		try {
			draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession().getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
			result = settlementMapper.updateSettlementByTrxId(new Object[] { settlement, trxId, SettlementStatus.Submitted.getCode() });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Lists buy settlements for a CIF. Only the CIF, after StringUtil.wrappedByWildCard, reaches
	 * the mapper, and the stage and type lists built here are not passed to it.
	 */
	public List<Transaction> getSettlementBuyListByCifBank(String cifBank) throws DataAccessException {
		List<Transaction> settlementbuys = null;
		try {
			SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
			
			
			List<String> processStatuses = new ArrayList<String>();
			processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
			processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("processStatuses", processStatuses);
			
			List<Short> trxStatuses = new ArrayList<Short>();
			trxStatuses.add(TrxType.BUY.getCode());
			trxStatuses.add(TrxType.IPO.getCode());
			Map<String, Object> trxStatusMap = new HashMap<String, Object>();
			trxStatusMap.put("trxStatuses", trxStatuses);
			
			settlementbuys = mapper.selectSettlementBuyByCifCode(new Object[] { StringUtil.wrappedByWildCard(cifBank) } );
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("getSettlementBuyListByCifBank : " + settlementbuys);
		return settlementbuys;
	}
	
	/**
	 * Passes cifBank to the count query unchanged, while the list query wraps it with wildcards
	 * first.
	 */
	public long countSettlementBuyByCif(String cifBank) throws DataAccessException {
		long result = 0;
		try {
			SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
			result = mapper.countSettlementBuyByCif(new Object[] { cifBank });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Sell-side counterpart of the buy CIF lookup. Only the wildcard-wrapped CIF reaches the
	 * mapper.
	 */
	public List<Transaction> getSettlementSellListByCifBank(String cifBank) throws DataAccessException {
		List<Transaction> settlementsells = null;
		try {
			SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
			
			
			List<String> processStatuses = new ArrayList<String>();
			processStatuses.add(ProcessStatus.PRE_SETTLEMENT.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_GENERATION.getCode());
			processStatuses.add(ProcessStatus.PRE_FILE_POSTING.getCode());
			processStatuses.add(ProcessStatus.PRE_UPDATE_STATUS.getCode());
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("processStatuses", processStatuses);
			
			List<Short> trxStatuses = new ArrayList<Short>();
			trxStatuses.add(TrxType.BUY.getCode());
			trxStatuses.add(TrxType.IPO.getCode());
			Map<String, Object> trxStatusMap = new HashMap<String, Object>();
			trxStatusMap.put("trxStatuses", trxStatuses);
			
			settlementsells = mapper.selectSettlementSellByCifCode(new Object[] { StringUtil.wrappedByWildCard(cifBank) } );
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		log.debug("getSettlementSellListByCifBank : " + settlementsells);
		return settlementsells;
	}
	
	/**
	 * Counts sell settlements for the CIF exactly as given, without wildcard wrapping.
	 */
	public long countSettlementSellByCif(String cifBank) throws DataAccessException {
		long result = 0;
		try {
			SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
			result = mapper.countSettlementSellByCif(new Object[] { cifBank });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	
}
