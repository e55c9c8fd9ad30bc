/*
 * Reads settlement summaries and transaction lists, and moves transactions, batches, cancellations
 * and settlement rows through their status changes, all through mapper interfaces taken from the
 * session that DAOHelper supplies. Most read methods parse the APPLICATION_TYPE system parameter
 * and run a selling-agent query or a custodian query, and leave the result null when the value
 * matches neither. The write methods chain several updates, run each later step only when earlier
 * row counts allow it, and return 0 when the counts do not line up as expected. Each method
 * releases the session in a finally block and rethrows failures caught in its try block as
 * DataAccessException with the database-access return code. processRetrySettlement builds on these
 * methods: it cancels a transaction, then either inserts a replacement transaction with a new
 * settlement or updates the failure counter of the related RSP.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementMethod;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BusinessUtil;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.BatchStatus;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.constant.CancellationStatus;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Batch;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.SettlementSummaryByBranch;
import draritor.avantrade.ut.model.domain.SettlementSummaryByProduct;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.util.TransactionFlowUtil;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.TransactionStatusType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each method here gets mappers from getSession() inherited from DAOHelper and calls
 * closeSession() in a finally block, so the session is released on a normal return and when an
 * exception is thrown.
 */
public class SettlementDAO extends DAOHelper {

  /**
   * Used only by the deprecated list methods to read APPLICATION_TYPE. Several other methods
   * declare a local of the same name, fetched from the application context, which hides this field
   * inside them, and the rest use a local named refEngine.
   */
  private ReferenceLookupEngine referenceLookupEngine;

  private static final Logger logger = LogManager.getLogger(SettlementDAO.class);


  /**
   * Returns product summaries for one category and picks the query by application type. The
   * selling-agent query gets categoryId, trxDate, the status map, today and the first transaction
   * type. The custodian query gets only categoryId and the map, so trxDate, today and the first
   * type have no effect there. Any other application-type value skips both queries, and null is
   * returned.
   */
  public List<SettlementSummaryByProduct> listTransactionSubSettlementbyProduct(final UUID categoryId,
                          final Date trxDate, final List<String> processStatuses,
                          final List<Short> trxTypes, final Date today) throws DataAccessException {

    List<SettlementSummaryByProduct> result = null;
    // The bean lookup sits before the try block, so a failure here is neither logged by this
    // method nor wrapped in DataAccessException. It runs on every call rather than using the
    // field.
    ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    try {
      // Short.valueOf throws NumberFormatException when the parameter value is not a whole number
      // in short range. That happens inside the try block, so the caller gets DataAccessException.
      short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      // Both lists are stored in one map under the keys trxTypes and processStatuses. The map is
      // then passed as a single element of the positional argument array.
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("processStatuses", processStatuses);

      if (appType == ApplicationType.SELLINGAGENT.getCode()) {
        // trxTypes.get(0) needs a non-empty list. An empty list throws IndexOutOfBoundsException,
        // which becomes DataAccessException below. Only the first type is passed on its own, and
        // the full list still travels in the map.
        result = mapper.listTransactionSubSettlementbyProduct(new Object[] {categoryId, trxDate, paramMap, today
                   , trxTypes.get(0)});
      } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listTransactionSubSettlementbyProductAndSellingAgent(new Object[] {categoryId,
                      paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      // Every exception caught here, including runtime ones from parsing or indexing, is logged
      // with its stack trace and rethrown with the ERROR_DATABASE_ACCESS code and the cause
      // attached.
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }


  /**
   * Same as listTransactionSubSettlementbyProduct, but with no category or date filter. The
   * selling-agent query gets the map and today. The custodian branch calls the same custodian
   * query as that method, but the argument array holds only the map, without categoryId. Any other
   * application type returns null.
   */
  public List<SettlementSummaryByProduct> listTransactionSubSettlementbyALLProduct(
                        final List<String> processStatuses, final List<Short> trxTypes
                        , final Date today) throws DataAccessException {

    List<SettlementSummaryByProduct> result = null;
    ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    try {
      short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("processStatuses", processStatuses);

      if (appType == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listTransactionSubSettlementbyALLProduct(new Object[] {paramMap, today});
      } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listTransactionSubSettlementbyProductAndSellingAgent(new Object[] {
                                    paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Only the selling-agent branch runs a query. With the custodian or any other application type,
   * result stays null, so callers must handle a null list as well as an empty one.
   */
  public List<SettlementSummaryByProduct> listTransactionRedSettlementbyALLProduct(
          final List<String> processStatuses, final List<Short> trxTypes
          , final Date today) throws DataAccessException {

    List<SettlementSummaryByProduct> result = null;
    ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    try {
      short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("processStatuses", processStatuses);

      if (appType == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listTransactionRedSettlementbyALLProduct(new Object[] {paramMap, today});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Returns branch-level summaries for a selling agent, or summaries from the bySellingAgent query
   * for a custodian. Both queries get the map, today and the first transaction type, so an empty
   * trxTypes list fails with DataAccessException.
   */
  public List<SettlementSummaryByBranch> listTransactionSubSettlementbyAppType(final List<String> ProcessStatuses,
                                     final List<Short> trxTypes, final Date today) throws DataAccessException {
    List<SettlementSummaryByBranch> result = null;
    ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    try {
      short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("trxTypes", trxTypes);
      // The key is spelled ProcessStatuses with a capital P, while the other methods use
      // processStatuses. HashMap keys are case-sensitive, so whatever reads this map must use this
      // exact spelling.
      paramMap.put("ProcessStatuses", ProcessStatuses);
      if (appType == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listTransactionSubSettlementbyBranch(new Object[] {paramMap, today,
            trxTypes.get(0)});
      } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listTransactionSubSettlementbySellingAgent(new Object[] {paramMap, today,
            trxTypes.get(0)});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Lists single transactions for a product. The selling-agent query gets productId, the map,
   * today and the first type, and does not receive categoryId or trxDate. The custodian query gets
   * all six values, so those two parameters only matter for a custodian.
   */
  public List<Transaction> listTransactionbyBranchandProduct_prestl(
                       final UUID categoryId, final UUID productId, final Date trxDate,
                       final List<String> processStatuses, final List<Short> trxTypes
                       , final Date today) throws DataAccessException {

    List<Transaction> result = null;
    ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    try {
      short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("processStatuses", processStatuses);

      if (appType == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listTransactionbyBranchandProduct_prestl(new Object[] {productId, paramMap,
               today, trxTypes.get(0)});
      } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listTransactionbyBranchandProduct_prestlBySellingAgent(new Object[] {categoryId,
                     productId, trxDate, paramMap, today, trxTypes.get(0)});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }

    return result;
  }

  /**
   * Returns the row count reported by the insert. A value of 0 means the mapper inserted nothing,
   * and no transaction or settlement row is touched here.
   */
  public int insertBatch(final Batch batch) throws DataAccessException {
    int result = 0;
    try {
      final BatchMapper mapper = getSession().getMapper(BatchMapper.class);
      result = mapper.insertBatch(batch);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Counts batches for the given transaction and batch type. The status filter is fixed to
   * BatchStatus.PENDING here rather than taken from the caller, so a nonzero count means at least
   * one matching pending batch row exists.
   */
  public long countBatchByTrxIdForSubmitSettlement(final Transaction transaction,
                                        final short batchType) throws DataAccessException {
    long result = 0;
    try {
      final BatchMapper mapper = getSession().getMapper(BatchMapper.class);
      result = mapper.countBatchByTrxIdForSubmitSettlement(new Object[] {transaction
                                                              , batchType
                                                              , BatchStatus.PENDING.getCode()});

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Links each transaction in the batch, moves each linked transaction to its next flow and
   * process state as APPROVED, then moves each one's Submitted settlement to Settled. It returns
   * the settlement update count only when that count equals the transaction update count, and 0
   * otherwise.
   */
  public int addTrxToBatch(final Batch batchs) throws DataAccessException {
    int result = 0;
    int trxUpdateCount = 0;
    int settlementUpdateCount = 0;
    try {
      final BatchMapper mapper = getSession().getMapper(BatchMapper.class);
      final TransactionMapper trxMapper = getSession().getMapper(TransactionMapper.class);
      final draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession()
          .getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

      // One Batch object is reused for every link. Before each insert it is overwritten with that
      // transaction's batch id and audit fields and with today's date stripped of time. After the
      // loop it holds the last transaction's values.
      for (Transaction transaction : batchs.getTransactions()) {
        batchs.setBatchId(transaction.getBatchId());
        batchs.setBatchDate(DateUtil.getDateOnly(new Date()));
        batchs.setCreatedBy(transaction.getCreatedBy());
        batchs.setCreatedDate(transaction.getCreatedDate());
        batchs.setLastApprovedBy(transaction.getLastApprovedBy());
        batchs.setLastApprovedDate(transaction.getLastApprovedDate());
        final UUID trxId = transaction.getTrxId();
        // result adds up the link rows inserted. For three transactions that each insert one row,
        // result reaches 3.
        result += mapper.addTrxToBatch(new Object[] {batchs, trxId});
      }

      // Transaction statuses change only when at least one link row was added. When the first loop
      // added nothing, trxUpdateCount stays 0.
      if (result > 0) {
        for (Transaction transaction : batchs.getTransactions()) {
          // The order matters. The flow status is derived from the incoming process status, and
          // the next process status is then derived from that new flow status. Swapping the two
          // lines would compute the next status from a stale flow status.
          transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(
                transaction.getTrxType(), transaction.getProcessStatus()));
          transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(
                transaction.getTrxType(), transaction.getTrxFlowStatus()));
          transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
          trxUpdateCount += trxMapper.updateTransaction(transaction);
        }
      }

      // The settlement step runs only when the link count equals the transaction update count.
      // With 3 links and 2 transaction updates it is skipped. If no links were added, both counts
      // are 0 and the loop still runs over the transactions.
      if (result == trxUpdateCount) {
        for (Transaction transaction : batchs.getTransactions()) {
          Settlement settlement = new Settlement();
          settlement.setLastApprovedBy(transaction.getLastApprovedBy());
          settlement.setLastApprovedDate(transaction.getLastApprovedDate());
          settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
          // Only settlement rows for this transaction that currently have Submitted status move to
          // Settled. The update count is added up across transactions.
          settlementUpdateCount += settlementMapper.updateSettlementByTrxId(new Object[] {settlement, transaction.getTrxId(),
              SettlementStatus.Submitted.getCode()});
        }
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // With 3 transactions updated and 3 settlements settled, 3 is returned. If one transaction had
    // two Submitted settlements, 4 differs from 3 and the method returns 0. The check runs after
    // the session is closed.
    result = (trxUpdateCount == settlementUpdateCount) ? settlementUpdateCount : 0;
    return result;
  }

  /**
   * Counts cancellation rows for the transaction, using the cancel type and status supplied by the
   * caller. Unlike the batch count above, no status is fixed here.
   */
  public long countRejectSettlementByTrxId(final Transaction transaction,
                        final short cancelType, final String cancelStatus) throws DataAccessException {
    long result = 0;
    try {
      final CancellationMapper mapper = getSession().getMapper(CancellationMapper.class);
      result = mapper.countRejectSettlementByTrxId(new Object[] {
                                                               transaction, cancelType, cancelStatus});

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Records each transaction as a cancellation, puts each transaction in its final cancelled
   * state, and moves its open settlements to Cancelled. The return value reflects only the link
   * and transaction counts; settlement update counts are not checked.
   */
  public int addTrxToUTCancellations(final Cancellation cancellation) throws DataAccessException {
    int result = 0;
    int trxUpdateCount = 0;
    try {
      final CancellationMapper mapper = getSession().getMapper(CancellationMapper.class);
      final draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession()
          .getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

      // The cancellation object is reused the same way the batch is reused in addTrxToBatch. Its
      // cancelId comes from the transaction's batchId, and its dates and approvers come from the
      // current transaction.
      for (Transaction transaction : cancellation.getTransactions()) {
        cancellation.setCancelId(transaction.getBatchId());
        cancellation.setCancelDate(DateUtil.getDateOnly(new Date()));
        cancellation.setCreatedBy(transaction.getCreatedBy());
        cancellation.setCreatedDate(transaction.getCreatedDate());
        cancellation.setLastApprovedBy(transaction.getLastApprovedBy());
        cancellation.setLastApprovedDate(transaction.getLastApprovedDate());
        final UUID trxId = transaction.getTrxId();
        result += mapper.addTrxToUTCancellations(new Object[] {cancellation, trxId});
      }

      // When no cancellation rows were inserted, no transaction or settlement is changed.
      if (result > 0) {
        for (Transaction transaction : cancellation.getTransactions()) {
          // The final states END_FLOW, CANCELLED and CANCELLED are set directly here, without
          // TransactionFlowUtil, so the result does not depend on the transaction type.
          transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
          transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
          transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
          // The transaction update goes through CancellationMapper rather than TransactionMapper.
          // Its row count feeds the final comparison.
          trxUpdateCount += mapper.updateTransaction(transaction);

          // update tabel settlement
          Settlement settlement = new Settlement();
          // The fresh Settlement carries only the new status and the approval fields. Those are
          // the values this step supplies to the update.
          settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
          settlement.setLastApprovedBy(transaction.getLastApprovedBy());
          settlement.setLastApprovedDate(transaction.getLastApprovedDate());

          Map<String, Object> paramMap = new HashMap<String, Object>();
          // Only settlements in Submitted, AutoBlocked or Failed status are cancelled. Rows in any
          // other status, such as Settled, Generated or Posted, keep their status.
          List<Short> settlementStatus = new ArrayList<Short>();
          settlementStatus.add(SettlementStatus.Submitted.getCode());
          settlementStatus.add(SettlementStatus.AutoBlocked.getCode());
          settlementStatus.add(SettlementStatus.Failed.getCode());
          paramMap.put("settlementStatus", settlementStatus);

          // The settlement row count is discarded, so a transaction with no matching settlement
          // still counts as a success in the return value.
          settlementMapper.updateSettlementByTrxIdandParamStlStatus(new Object[] { settlement
                    , transaction.getTrxId(), paramMap});
        }
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // With 2 cancellations inserted and 2 transactions updated, 2 is returned. If one transaction
    // update matched no row, 2 differs from 1 and the method returns 0.
    result = (result == trxUpdateCount) ? result : 0;
    return result;
  }

  /**
   * Links each transaction to a cancellation and marks it PENDING_CANCELLATION, leaving flow
   * status, transaction status and settlements unchanged. Unlike addTrxToUTCancellations, it does
   * not copy lastApprovedBy or lastApprovedDate, so the cancellation keeps whatever the caller
   * set.
   */
  public int addPendingTrxToUTCancellations(final Cancellation cancellation) throws DataAccessException {
    int result = 0;
    int trxUpdateCount = 0;
    try {
      final CancellationMapper mapper = getSession().getMapper(CancellationMapper.class);
      for (Transaction transaction : cancellation.getTransactions()) {
        cancellation.setCancelId(transaction.getBatchId());
        cancellation.setCancelDate(DateUtil.getDateOnly(new Date()));
        cancellation.setCreatedBy(transaction.getCreatedBy());
        cancellation.setCreatedDate(transaction.getCreatedDate());
        final UUID trxId = transaction.getTrxId();
        result += mapper.addTrxToUTCancellations(new Object[] {cancellation, trxId});
      }

      if (result > 0) {
        for (Transaction transaction : cancellation.getTransactions()) {
          // Only the process status changes here. Flow and transaction status stay as they
          // arrived, so the transaction is waiting for a separate approval step.
          transaction.setProcessStatus(ProcessStatus.PENDING_CANCELLATION.getCode());
          trxUpdateCount += mapper.updateTransaction(transaction);
        }
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // The method returns the link count when it equals the number of transaction updates, and 0
    // otherwise.
    result = (result == trxUpdateCount) ? result : 0;
    return result;
  }

  /**
   * Links every transaction to the batch and marks each one PENDING_SETTLEMENT. No settlement row
   * changes here.
   */
  public int insertOrderPending(final Batch batchs) throws DataAccessException {
    int result = 0;
    int trxUpdateCount = 0;
    try {
      final BatchMapper mapper = getSession().getMapper(BatchMapper.class);
      final draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession()
          .getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

      for (Transaction transaction : batchs.getTransactions()) {
        batchs.setBatchId(transaction.getBatchId());
        batchs.setBatchDate(DateUtil.getDateOnly(new Date()));
        batchs.setCreatedBy(transaction.getCreatedBy());
        batchs.setCreatedDate(transaction.getCreatedDate());
        batchs.setLastApprovedBy(transaction.getLastApprovedBy());
        batchs.setLastApprovedDate(transaction.getLastApprovedDate());
        final UUID trxId = transaction.getTrxId();
        result += mapper.addTrxToBatch(new Object[] {batchs, trxId});
      }

      // This gate is stricter than the one in addTrxToBatch: every transaction must have added
      // exactly one row in total. With 4 transactions and 3 rows inserted, nothing is updated, and
      // the method returns 0 because 3 differs from 0.
      if (result == batchs.getTransactions().size()) {
        for (Transaction transaction : batchs.getTransactions()) {
          transaction.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());
          // The transaction update goes through BatchMapper. Its count is added up for the final
          // comparison.
          trxUpdateCount += mapper.updateTransaction(transaction);
        }
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // With an empty transaction list, both counts are 0 and the method returns 0. With 4 links and
    // 4 updates it returns 4.
    result = (result == trxUpdateCount) ? result : 0;
    return result;
  }

  /**
   * Summaries for cancellation approval, filtered by an explicit list of transaction ids that is
   * split into chunks of at most 1000 before being put in the map. A null trxIds throws inside the
   * try block and reaches the caller as DataAccessException.
   */
  @Deprecated
  public List<SettlementSummaryByProduct> listSettlementCancelApproval(
      final UUID categoryId, final Date trxDate, final String processStatus,
      final List<UUID> trxIds, final List<Short> trxTypes) throws DataAccessException {

    List<SettlementSummaryByProduct> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();
      int listSize = trxIds.size();
      int count = 0;
      // A chunk is full-size only while more than 1000 ids remain. For 2500 ids it produces
      // 0-1000, 1000-2000 and 2000-2500. For exactly 1000 ids it produces one chunk. For an empty
      // list the do-while still adds one empty sublist.
      do {
        if (count < (listSize - 1000)) {
          listTrxIds.add(trxIds.subList(count, count + 1000));
        } else {
          listTrxIds.add(trxIds.subList(count, listSize));
        }
        count = count + 1000;
      } while (count < listSize);

      // The map holds a list of sublist views over the caller's list rather than copies, so the
      // caller's list must not change structurally before the query reads them.
      paramMap.put("trxIds", listTrxIds);
      paramMap.put("trxTypes", trxTypes);

      // This method reads the application type through the field rather than a fresh context
      // lookup, and parses the parameter value again for each comparison.
      SysParam sysPar = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementCancelbyBranchApproval(new Object[] {categoryId,
                     trxDate, processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementCancelApprovalbySellingAgent(new Object[] {categoryId,
                     trxDate, processStatus, paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Category summaries waiting for this user's approval. The approver id, the single trxType, the
   * type list and the fixed SUBMIT_TRX action type go in the map, and category, date and process
   * status go as positional arguments.
   */
  public List<SettlementSummaryByProduct> listSettlementCancelApprovalIncoming(
      final UUID categoryId, final Date trxDate, final String processStatus,
      final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {

    List<SettlementSummaryByProduct> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("approverId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      // The action type is always SUBMIT_TRX, so only entries submitted for approval match the
      // approver filter. Resubmitted entries are not included by this key.
      paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementCancelbyBranchApprovalIncoming(new Object[] {categoryId,
                    trxDate, processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementCancelApprovalbySellingAgentIncoming(new Object[] {categoryId,
                    trxDate, processStatus, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Category summaries this user submitted that are still in progress. categoryId appears both as
   * the first positional argument and in the map, so the query can read it from either.
   */
  public List<SettlementSummaryByProduct> listSettlementCancelApprovalOutgoing(
      final UUID categoryId, final Date trxDate, final String processStatus,
      final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {

    List<SettlementSummaryByProduct> result = null;
    try {
      final SettlementMapper mapper = getSession()
          .getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("categoryId", categoryId);
      paramMap.put("submitterId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      // The outgoing filter combines IN_PROGRESS status with both SUBMIT_TRX and RESUBMIT_TRX, so
      // resubmitted entries are listed here, while the incoming variants match only SUBMIT_TRX.
      paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
      paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
      paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementCancelbyBranchApprovalOutgoing(new Object[] {categoryId,
                      trxDate, processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementCancelApprovalbySellingAgentOutgoing(new Object[] {categoryId,
                      trxDate, processStatus, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Per-product transactions for approval, filtered by id chunks of at most 1000. For 2001 ids the
   * chunks are 0-1000, 1000-2000 and 2000-2001.
   */
  @Deprecated
  public List<Transaction> listSettlementbyProductForApproval(
          final UUID categoryId, final UUID productId, final Date trxDate,
          final String processStatus, final List<UUID> trxIds, final List<Short> trxTypes) throws DataAccessException {
    List<Transaction> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();
      int listSize = trxIds.size();
      int count = 0;
      do {
        if (count < (listSize - 1000)) {
          listTrxIds.add(trxIds.subList(count, count + 1000));
        } else {
          listTrxIds.add(trxIds.subList(count, listSize));
        }
        count = count + 1000;
      } while (count < listSize);
      paramMap.put("trxIds", listTrxIds);
      paramMap.put("trxTypes", trxTypes);

      // Reads the application type through the field, like the other deprecated methods.
      SysParam sysPar = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementbyProductForApproval(new Object[] {categoryId,
          productId, trxDate, processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementbyProductAndSellingAgentForApproval(new Object[] {categoryId,
          productId, trxDate, processStatus, paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Per-product incoming approval list. It uses the same approver map as the category incoming
   * method and selects the selling-agent or custodian query. Any other application type returns
   * null.
   */
  public List<Transaction> listSettlementbyProductForApprovalIncoming(
          final UUID categoryId, final UUID productId, final Date trxDate,
          final String processStatus, final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<Transaction> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("approverId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementbyProductForApprovalIncoming(new Object[] {categoryId,
          productId, trxDate, processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementbyProductAndSellingAgentForApprovalIncoming(new Object[] {categoryId,
          productId, trxDate, processStatus, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Incoming approvals for one product across every category and date. Only a selling agent runs a
   * query, so with a custodian the result is null.
   */
  public List<Transaction> listAllSettlementbyProductForApprovalIncoming(
        final UUID productId, final String processStatus,
        final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<Transaction> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("approverId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listAllSettlementbyProductForApprovalIncoming(new Object[] {
           productId, processStatus, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }


  /**
   * Per-product outgoing approval list. Unlike the category outgoing method, it does not put
   * categoryId in the map, so the query gets it only as a positional argument.
   */
  public List<Transaction> listSettlementbyProductForApprovalOutgoing(
      final UUID categoryId, final UUID productId, final Date trxDate,
      final String processStatus, final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<Transaction> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("submitterId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
      paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
      paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementbyProductForApprovalOutgoing(new Object[] {categoryId,
                     productId, trxDate, processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementbyProductAndSellingAgentForApprovalOutgoing(new Object[] {categoryId,
                     productId, trxDate, processStatus, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Per-product cancellation approval list, filtered by id chunks of at most 1000. The first
   * positional argument here is branchId where the sibling methods pass categoryId.
   */
  @Deprecated
  public List<Transaction> listSettlementCancelbyProductForApproval(
          final UUID branchId, final UUID productId, final Date trxDate,
          final String processStatus, final List<UUID> trxIds, final List<Short> trxTypes) throws DataAccessException {
    List<Transaction> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();
      int listSize = trxIds.size();
      int count = 0;
      do {
        if (count < (listSize - 1000)) {
          listTrxIds.add(trxIds.subList(count, count + 1000));
        } else {
          listTrxIds.add(trxIds.subList(count, listSize));
        }
        count = count + 1000;
      } while (count < listSize);
      paramMap.put("trxIds", listTrxIds);
      paramMap.put("trxTypes", trxTypes);

      // The application type is parsed from the field's lookup. A missing or non-numeric parameter
      // surfaces as DataAccessException.
      SysParam sysPar = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementCancelbyProductForApproval(new Object[] {branchId,
                     productId, trxDate, processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementCancelbyProductAndSellingAgentForApproval(new Object[] {branchId,
                     productId, trxDate, processStatus, paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Incoming cancellation approvals per product. The approver map and the fixed SUBMIT_TRX action
   * type match the settlement incoming methods, and branchId is the first positional argument.
   */
  public List<Transaction> listSettlementCancelbyProductForApprovalIncoming(
        final UUID branchId, final UUID productId, final Date trxDate,
        final String processStatus, final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<Transaction> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("approverId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementCancelbyProductForApprovalIncoming(new Object[] {branchId,
                       productId, trxDate, processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementCancelbyProductAndSellingAgentForApprovalIncoming(new Object[] {branchId,
                       productId, trxDate, processStatus, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }


  /**
   * Outgoing cancellation approvals per product. The submitter map holds IN_PROGRESS and both
   * submit and resubmit action types, and branchId is passed only positionally.
   */
  public List<Transaction> listSettlementCancelbyProductForApprovalOutgoing(
      final UUID branchId, final UUID productId, final Date trxDate,
      final String processStatus, final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<Transaction> result = null;
    try {
      final SettlementMapper mapper = getSession()
          .getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("submitterId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
      paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
      paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementCancelbyProductForApprovalOutgoing(new Object[] {branchId,
                       productId, trxDate, processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementCancelbyProductAndSellingAgentForApprovalOutgoing(new Object[] {branchId,
                           productId, trxDate, processStatus, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }


  /**
   * Approves one settled transaction. It moves the transaction on from the pending-settlement
   * state, marks its settlement batch APPROVED, and moves its Submitted settlement to Settled. It
   * returns the transaction count only when all three updates matched at least one row.
   */
  public int updateOrderApprove(final Transaction transaction) throws DataAccessException {
    int result = 0;
    int batchUpdateCount = 0;
    int settlementUpdateCount = 0;
    try {
      // The process status is forced to PENDING_SETTLEMENT before any derivation, so
      // getFlowStatusByPendingState works from that state whatever status the transaction arrived
      // with. The value stored is the next status computed below, not PENDING_SETTLEMENT itself.
      transaction.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());
      final TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
      final BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
      final draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession()
          .getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

      transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState
                     (transaction.getTrxType(), transaction.getProcessStatus()));
      transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus
                   (transaction.getTrxType(), transaction.getTrxFlowStatus()));
      // When the transaction update matches no row, the batch and settlement are left untouched
      // and the method returns 0.
      result += mapper.updateTransaction(transaction);

      if (result > 0) {
        // The Batch is built fresh with only the id taken from the transaction, the SETTLEMENT
        // type, APPROVED status and the approval fields. Those are the values passed to
        // updateBatch.
        Batch batch = new Batch();
        batch.setBatchId(transaction.getBatchId());
        batch.setBatchType(BatchType.SETTLEMENT.getCode());
        batch.setStatus(BatchStatus.APPROVED.getCode());
        batch.setLastApprovedBy(transaction.getLastApprovedBy());
        batch.setLastApprovedDate(transaction.getLastApprovedDate());
        batchUpdateCount += batchMapper.updateBatch(batch);

        Settlement settlement = new Settlement();
        settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
        settlement.setLastApprovedBy(transaction.getLastApprovedBy());
        settlement.setLastApprovedDate(transaction.getLastApprovedDate());
        // Only a settlement in Submitted status for this transaction becomes Settled.
        settlementUpdateCount += settlementMapper.updateSettlementByTrxId(new Object[] {settlement, transaction.getTrxId(),
            SettlementStatus.Submitted.getCode()});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // Each count only needs to be above zero. A batch update touching several rows still passes,
    // and the returned value is the transaction count, normally 1.
    result = ((result > 0 && batchUpdateCount > 0 && settlementUpdateCount > 0)) ? result : 0;
    return result;
  }

  /**
   * Same steps as updateOrderApprove, but the settlement also receives stlAccountId and is written
   * through updateSettlementByTransactionId rather than updateSettlementByTrxId.
   */
  public int updateOrderApproveRed(final Transaction transaction, final UUID stlAccountId) throws DataAccessException {
    int result = 0;
    int batchUpdateCount = 0;
    int settlementUpdateCount = 0;
    try {
      transaction.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());
      final TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
      final BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
      final draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession()
          .getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

      transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState
                     (transaction.getTrxType(), transaction.getProcessStatus()));
      transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus
                   (transaction.getTrxType(), transaction.getTrxFlowStatus()));
      result += mapper.updateTransaction(transaction);

      if (result > 0) {
        Batch batch = new Batch();
        batch.setBatchId(transaction.getBatchId());
        batch.setBatchType(BatchType.SETTLEMENT.getCode());
        batch.setStatus(BatchStatus.APPROVED.getCode());
        batch.setLastApprovedBy(transaction.getLastApprovedBy());
        batch.setLastApprovedDate(transaction.getLastApprovedDate());
        batchUpdateCount += batchMapper.updateBatch(batch);

        Settlement settlement = new Settlement();
        settlement.setSettlementStatus(SettlementStatus.Settled.getCode());
        // The settlement account id is taken from the caller and set on the settlement here, along
        // with Settled status and the approval fields.
        settlement.setStlAccountId(stlAccountId);
        settlement.setLastApprovedBy(transaction.getLastApprovedBy());
        settlement.setLastApprovedDate(transaction.getLastApprovedDate());
        settlementUpdateCount += settlementMapper.updateSettlementByTransactionId(new Object[] {settlement, transaction.getTrxId(),
            SettlementStatus.Submitted.getCode()});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    result = ((result > 0 && batchUpdateCount > 0 && settlementUpdateCount > 0)) ? result : 0;
    return result;
  }

  /**
   * Records a failed approval. The transaction returns to PRE_SETTLEMENT, its settlement batch is
   * marked CANCELLED, and its Submitted settlement is set to the status the caller passes in.
   */
  public int updateOrderApproveFailed(final Transaction transaction, final SettlementStatus settlementStatus) throws DataAccessException {
    int result = 0;
    int batchUpdateCount = 0;
    int settlementUpdateCount = 0;
    try {
      final TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
      final BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
      final draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession()
          .getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
      // Only the process status is reset. Flow status and transaction status stay as they arrived,
      // unlike the approve paths, which derive them through TransactionFlowUtil.
      transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
      result += mapper.updateTransaction(transaction);

      if (result > 0) {
        Batch batch = new Batch();
        batch.setBatchId(transaction.getBatchId());
        batch.setBatchType(BatchType.SETTLEMENT.getCode());
        batch.setStatus(BatchStatus.CANCELLED.getCode());
        batch.setLastApprovedBy(transaction.getLastApprovedBy());
        batch.setLastApprovedDate(transaction.getLastApprovedDate());
        batchUpdateCount += batchMapper.updateBatch(batch);

        Settlement settlement = new Settlement();
        // settlementStatus is dereferenced only when the transaction update matched a row. A null
        // value then throws NullPointerException, which becomes DataAccessException.
        settlement.setSettlementStatus(settlementStatus.getCode());
        settlement.setLastApprovedBy(transaction.getLastApprovedBy());
        settlement.setLastApprovedDate(transaction.getLastApprovedDate());
        settlementUpdateCount += settlementMapper.updateSettlementByTrxId(new Object[] {settlement, transaction.getTrxId(),
            SettlementStatus.Submitted.getCode()});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // For example, if the transaction and batch updates each match one row but no settlement is
    // still Submitted, the settlement count is 0 and the method returns 0.
    result = ((result > 0  && batchUpdateCount > 0 && settlementUpdateCount > 0)) ? result : 0;
    return result;
  }

  /**
   * Rejects a settlement batch, and only then returns the transaction to PRE_SETTLEMENT. Here the
   * batch goes first, while the approve paths update the transaction first.
   */
  public int updateTransactionReject(final Transaction transaction) throws DataAccessException {
    int result = 0;
    int trxUpdateCount = 0;
    try {
      final BatchMapper mapper = getSession().getMapper(BatchMapper.class);
      final TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
      Batch batch = new Batch();
      batch.setBatchId(transaction.getBatchId());
      batch.setBatchType(BatchType.SETTLEMENT.getCode());
      batch.setStatus(BatchStatus.REJECTED.getCode());
      batch.setLastApprovedBy(transaction.getLastApprovedBy());
      batch.setLastApprovedDate(transaction.getLastApprovedDate());
      result = mapper.updateBatch(batch);

      // The process status is set on the caller's object even when the batch update matched
      // nothing. It reaches the database only inside the guarded update below.
      transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
      if (result > 0) {
        trxUpdateCount += transactionMapper.updateTransaction(transaction);
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // The method returns the batch row count only when the transaction update also matched.
    result = ((result > 0 && trxUpdateCount > 0)) ? result : 0;
    return result;
  }

  /**
   * Links each transaction to the batch, then advances them. Subscriptions go straight to
   * PRE_FILE_GENERATION, and every other type moves to its next flow state as APPROVED. No
   * settlement is changed.
   */
  public int updateTransactionSettlementBatchStatus(final Batch batchs) throws DataAccessException {
    int result = 0;
    int trxUpdateCount = 0;
    try {
      final BatchMapper mapper = getSession().getMapper(BatchMapper.class);
      final TransactionMapper trxMapper = getSession().getMapper(TransactionMapper.class);

      for (Transaction transaction : batchs.getTransactions()) {
        batchs.setBatchId(transaction.getBatchId());
        batchs.setBatchDate(DateUtil.getDateOnly(new Date()));
        batchs.setCreatedBy(transaction.getCreatedBy());
        batchs.setCreatedDate(transaction.getCreatedDate());
        batchs.setLastApprovedBy(transaction.getLastApprovedBy());
        batchs.setLastApprovedDate(transaction.getLastApprovedDate());
        final UUID trxId = transaction.getTrxId();
        result += mapper.addTrxToBatch(new Object[] {batchs, trxId});
      }

      if (result > 0) {
        for (Transaction transaction : batchs.getTransactions()) {
          // Subscriptions skip TransactionFlowUtil. Their flow status and transaction status are
          // left as they arrived.
          if (transaction.getTrxType() == TrxType.SUBSCRIPTION.getCode()) {
            transaction.setProcessStatus(ProcessStatus.PRE_FILE_GENERATION.getCode());
            trxUpdateCount += trxMapper.updateTransaction(transaction);
          }
          else {
            // For other types, the order of flow derivation and then next process status matches
            // addTrxToBatch and carries the same dependency.
            transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(
                  transaction.getTrxType(), transaction.getProcessStatus()));
            transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(
                  transaction.getTrxType(), transaction.getTrxFlowStatus()));
            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            trxUpdateCount += trxMapper.updateTransaction(transaction);
          }
        }
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // Unlike the equality checks elsewhere, this only needs some links and some updates. With 3
    // links and 1 transaction update it still returns 3.
    result = (result > 0 && (trxUpdateCount > 0)) ? result : 0;
    return result;
  }

  /**
   * Single-transaction variant. It sets PRE_FILE_GENERATION and, when that matches a row, marks
   * the settlement batch APPROVED. It returns the transaction count only when both updates
   * matched.
   */
  public int updateTransactionSettlementBatchStatus(final Transaction transaction) throws DataAccessException {
    int result = 0;
    int batchUpdateCount = 0;
    try {
      final TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
      final BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
      final draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession()
          .getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

      // The status is set before the update call, so the caller's object keeps PRE_FILE_GENERATION
      // even when no row matched.
      transaction.setProcessStatus(ProcessStatus.PRE_FILE_GENERATION.getCode());
      result = mapper.updateTransaction(transaction);

      if (result > 0) {
        Batch batch = new Batch();
        batch.setBatchId(transaction.getBatchId());
        batch.setBatchType(BatchType.SETTLEMENT.getCode());
        batch.setStatus(BatchStatus.APPROVED.getCode());
        batch.setLastApprovedBy(transaction.getLastApprovedBy());
        batch.setLastApprovedDate(transaction.getLastApprovedDate());
        // The batch is identified by the transaction's batch id, with SETTLEMENT type and APPROVED
        // status.
        batchUpdateCount += batchMapper.updateBatch(batch);
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    result = (result > 0 && batchUpdateCount > 0) ? result : 0;
    return result;
  }

  /**
   * Like the single-transaction overload, it also updates the settlement's account id and status
   * through updateStlAccIdAndStlAccStatusIdByTransactionId. A settlement update with no matching
   * row makes the method return 0.
   */
  public int updateTransactionSettlementBatchStatusRed(final Transaction transaction, final UUID stlAccountId) throws DataAccessException {
    int result = 0;
    int batchUpdateCount = 0;
    int settlementUpdateCount = 0;
    try {
      final TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
      final BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
      final draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession()
          .getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);

      transaction.setProcessStatus(ProcessStatus.PRE_FILE_GENERATION.getCode());
      result = mapper.updateTransaction(transaction);

      if (result > 0) {
        Batch batch = new Batch();
        batch.setBatchId(transaction.getBatchId());
        batch.setBatchType(BatchType.SETTLEMENT.getCode());
        batch.setStatus(BatchStatus.APPROVED.getCode());
        batch.setLastApprovedBy(transaction.getLastApprovedBy());
        batch.setLastApprovedDate(transaction.getLastApprovedDate());
        batchUpdateCount += batchMapper.updateBatch(batch);

        Settlement settlement = new Settlement();
        settlement.setStlAccountId(stlAccountId);
        settlement.setLastApprovedBy(transaction.getLastApprovedBy());
        settlement.setLastApprovedDate(transaction.getLastApprovedDate());
        // The settlement is written as Submitted, not Settled, together with the caller's account
        // id. The result needs at least one settlement row to be updated.
        settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
        settlementUpdateCount += settlementMapper.updateStlAccIdAndStlAccStatusIdByTransactionId(new Object[] {settlement, transaction.getTrxId()});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    result = (result > 0 && batchUpdateCount > 0 && settlementUpdateCount > 0) ? result : 0;
    return result;
  }

  /**
   * Moves the transaction to PRE_FILE_GENERATION and, when that matched a row, links it to the
   * given batch. The batch object itself is not modified, so it must already carry its id and
   * audit fields.
   */
  public int insertDripTrxToBatch(Transaction transaction, Batch batch) throws DataAccessException {
    int result = 0;
    int trxInsertCount = 0;
    try {
      final BatchMapper mapper = getSession().getMapper(BatchMapper.class);
      final TransactionMapper trxMapper = getSession().getMapper(TransactionMapper.class);

      transaction.setProcessStatus(ProcessStatus.PRE_FILE_GENERATION.getCode());
      // The transaction update runs through BatchMapper. Its count gates the link insert below.
      result += mapper.updateTransaction(transaction);
      logger.info("success update transaction with process status pre file generation");

      if (result > 0) {
        trxInsertCount += mapper.addTrxToBatch(new Object[] {batch, transaction
          .getTrxId()});
        logger.info("success add trx to batch order");
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // The method returns the transaction count only when the link insert also added a row.
    result = (result > 0 && trxInsertCount > 0) ? result : 0;
    return result;
  }

  /**
   * Returns the transaction to PRE_SETTLEMENT and marks its settlement batch CANCELLED. It returns
   * the transaction count only when both updates matched.
   */
  public int updateCancelledSettlementSubscription(Transaction transaction) throws DataAccessException {
    int result = 0;
    int batchUpdateCount = 0;
    try {
      final TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
      final BatchMapper batchMapper = getSession().getMapper(BatchMapper.class);
      transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
      result = mapper.updateTransaction(transaction);

      // The batch update has no guard and runs even when the transaction update matched nothing.
      // The combined check below still returns 0 in that case.
      Batch batch = new Batch();
      batch.setBatchId(transaction.getBatchId());
      batch.setBatchType(BatchType.SETTLEMENT.getCode());
      batch.setStatus(BatchStatus.CANCELLED.getCode());
      batch.setLastApprovedBy(transaction.getLastApprovedBy());
      batch.setLastApprovedDate(transaction.getLastApprovedDate());
      batchUpdateCount = batchMapper.updateBatch(batch);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return (result > 0 && batchUpdateCount > 0) ? result : 0;
  }

  /**
   * Puts a transaction in its final cancelled state, approves its pending cancellation unless it
   * is an RSP transaction, and moves its open settlements to Cancelled. traceRef is used only to
   * tag log lines.
   */
  public int updateApproveCancellation(Transaction transaction, String traceRef) throws DataAccessException {
    int resultTransaction = 0;
    int resultSettlement = 0;
    int resultCancellation = 0;
    try {
      logger.info("[{}] transaction id : {}", traceRef, transaction.getTrxId());
      final TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
      final CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
      final draritor.avantrade.foundation.model.dao.SettlementMapper settlementMapper = getSession()
          .getMapper(draritor.avantrade.foundation.model.dao.SettlementMapper.class);
      // These three final states are written unconditionally, the same as in
      // addTrxToUTCancellations.
      transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
      transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
      transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
      resultTransaction += transactionMapper.updateTransaction(transaction);

      if (resultTransaction > 0) {
        if (transaction.getTrxType() == TrxType.RSP.getCode()) { // skip update cancellation if trx type is RSP
          // Raising the counter by hand makes the RSP case look like one approved cancellation, so
          // that resultTransaction equals resultCancellation when one transaction row was updated.
          resultCancellation++;

        }  else {
          Cancellation cancellation = new Cancellation();
          cancellation.setStatus(CancellationStatus.APPROVED.getCode());
          cancellation.setLastApprovedBy(transaction.getLastApprovedBy());
          cancellation.setLastApprovedDate(transaction.getLastApprovedDate());

          // Only a cancellation in PENDING status for this transaction becomes APPROVED. An
          // already approved or rejected cancellation is not matched.
          resultCancellation += cancellationMapper.updateCancellationByTrxIdAndStatus(new Object[]{
            cancellation, transaction.getTrxId(), CancellationStatus.PENDING.getCode()});
        }
      }

      // The settlement step runs only when the transaction and cancellation counts agree.
      if (resultTransaction == resultCancellation) {
        Settlement settlement = new Settlement();
        settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
        settlement.setLastApprovedBy(transaction.getLastApprovedBy());
        settlement.setLastApprovedDate(transaction.getLastApprovedDate());

        Map<String, Object> paramMap = new HashMap<>();
        // This list is wider than the one in addTrxToUTCancellations: Generated and Posted
        // settlements are also cancelled here, so only rows in other statuses, such as Settled,
        // keep theirs.
        List<Short> settlementStatus = new ArrayList<>();
        settlementStatus.add(SettlementStatus.Submitted.getCode());
        settlementStatus.add(SettlementStatus.AutoBlocked.getCode());
        settlementStatus.add(SettlementStatus.Failed.getCode());
        settlementStatus.add(SettlementStatus.Generated.getCode());
        settlementStatus.add(SettlementStatus.Posted.getCode());
        paramMap.put("settlementStatus", settlementStatus);

        resultSettlement += settlementMapper.updateSettlementByTrxIdandParamStlStatus(new Object[]{
          settlement, transaction.getTrxId(), paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    // With 1 transaction, 1 cancellation and 1 settlement updated, 1 is returned. If the
    // settlement update matched 2 rows, 2 differs from 1 and the method returns 0.
    resultTransaction = (resultSettlement == resultCancellation) ? resultTransaction : 0;
    return resultTransaction;
  }

  /**
   * Rejects the pending cancellation of a transaction after saving the transaction exactly as the
   * caller prepared it. No status is set on the transaction here, so the caller decides its
   * process and flow state.
   */
  public int updateCancellationStatus(Transaction transaction) throws DataAccessException {
    int resultTransaction = 0;
    int resultCancellation = 0;
    // This log line runs before the try block, so a null transaction throws NullPointerException
    // unwrapped.
    logger.info("transaction id : " + transaction.getTrxId());
    try {
      final TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
      final CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
      resultTransaction += transactionMapper.updateTransaction(transaction);

      Date currentDate = new Date();
      if (resultTransaction > 0) {
        // The cancellation's status takes the REJECTED code from BatchStatus. Only a cancellation
        // currently PENDING is matched.
        Cancellation cancellation = new Cancellation();
        cancellation.setStatus(BatchStatus.REJECTED.getCode());
        // The approver is the authenticated principal's username, not the transaction's
        // lastApprovedBy. Reading it happens inside the try block, so a failure to get the
        // principal becomes DataAccessException.
        cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
        cancellation.setLastApprovedDate(currentDate);

        resultCancellation += cancellationMapper.updateCancellationByTrxIdAndStatus(new Object[]{
          cancellation, transaction.getTrxId(), CancellationStatus.PENDING.getCode()});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }

    // The method returns the transaction count only when exactly as many pending cancellations
    // were rejected, for example 1 and 1.
    resultTransaction = (resultCancellation == resultTransaction) ? resultTransaction : 0;
    return resultTransaction;
  }

  /**
   * Summary for settlement approval, filtered by id chunks of at most 1000. Only the process
   * status and the map are passed, so there is no category or date filter.
   */
  @Deprecated
  public List<SettlementSummaryByBranch> listSettlementSummaryApproval(
      final String processStatus, final List<UUID> trxIds, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByBranch> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      List<List<UUID>> listTrxIds = new ArrayList<>();
      int listSize = trxIds.size();
      int count = 0;
      do {
        if (count < (listSize - 1000)) {
          listTrxIds.add(trxIds.subList(count, count + 1000));
        } else {
          listTrxIds.add(trxIds.subList(count, listSize));
        }
        count = count + 1000;
      } while (count < listSize);
      paramMap.put("trxIds", listTrxIds);
      paramMap.put("trxTypes", trxTypes);

      SysParam sysPar = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementSummaryApproval(new Object[] {processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementSummaryApprovalBySellingAgent(new Object[] {processStatus, paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Incoming settlement summary. The map holds the approver, the single type, the type list and
   * SUBMIT_TRX, and the process status is the only positional filter.
   */
  public List<SettlementSummaryByBranch> listSettlementSummaryApprovalIncoming(
      final String process_status, final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByBranch> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("approverId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementSummaryApprovalIncoming(new Object[] {process_status, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementSummaryApprovalBySellingAgentIncoming(new Object[] {process_status, paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Outgoing settlement summary. It uses the submitter map with IN_PROGRESS and both submit and
   * resubmit action types.
   */
  public List<SettlementSummaryByBranch> listSettlementSummaryApprovalOutgoing(
      final String process_status, final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByBranch> result = null;
    try {
      final SettlementMapper mapper = getSession()
          .getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("submitterId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
      paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
      paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementSummaryApprovalOutgoing(new Object[] {process_status, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementSummaryApprovalBySellingAgentOutgoing(new Object[] {process_status, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Cancellation summary for approval, filtered by id chunks of at most 1000, with the same
   * app-type split as the settlement summary.
   */
  @Deprecated
  public List<SettlementSummaryByBranch> listSettlementCancelSummaryApproval(
      final String processStatus, final List<UUID> trxIds, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByBranch> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      List<List<UUID>> listTrxIds = new ArrayList<>();
      int listSize = trxIds.size();
      int count = 0;
      do {
        if (count < (listSize - 1000)) {
          listTrxIds.add(trxIds.subList(count, count + 1000));
        } else {
          listTrxIds.add(trxIds.subList(count, listSize));
        }
        count = count + 1000;
      } while (count < listSize);
      paramMap.put("trxIds", listTrxIds);
      paramMap.put("trxTypes", trxTypes);

      SysParam sysPar = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementCancelSummaryApproval(new Object[] {processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementCancelSummaryApprovalBySellingAgent(new Object[] {processStatus, paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Incoming cancellation summary, with the same approver map as the other incoming methods.
   */
  public List<SettlementSummaryByBranch> listSettlementCancelSummaryApprovalIncoming(
      final String processStatus, final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByBranch> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("approverId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementCancelSummaryApprovalIncoming(new Object[] {processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementCancelSummaryApprovalBySellingAgentIncoming(new Object[] {processStatus, paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Outgoing cancellation summary, with the same submitter map as the other outgoing methods.
   */
  public List<SettlementSummaryByBranch> listSettlementCancelSummaryApprovalOutgoing(
      final String processStatus, final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByBranch> result = null;
    try {
      final SettlementMapper mapper = getSession()
          .getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("submitterId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
      paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
      paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementCancelSummaryApprovalOutgoing(new Object[] {processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementCancelSummaryApprovalBySellingAgentOutgoing(new Object[] {processStatus, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Category approval list filtered by id chunks of at most 1000. The selling-agent query is the
   * by-branch one, and the custodian query is the by-selling-agent one.
   */
  @Deprecated
  public List<SettlementSummaryByProduct> listSettlementbyCategoryApproval(
          final UUID categoryId, final Date trxDate, final String processStatus, final List<UUID> trxIds, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByProduct> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();
      int listSize = trxIds.size();
      int count = 0;
      do {
        if (count < (listSize - 1000)) {
          listTrxIds.add(trxIds.subList(count, count + 1000));
        } else {
          listTrxIds.add(trxIds.subList(count, listSize));
        }
        count = count + 1000;
      } while (count < listSize);
      paramMap.put("trxIds", listTrxIds);
      paramMap.put("trxTypes", trxTypes);

      SysParam sysPar = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementbyBranchApproval(new Object[] {categoryId, trxDate,
            processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementbySellingAgentApproval(new Object[] {categoryId, trxDate,
            processStatus, paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;

  }

  /**
   * Incoming category approval list. Any application type other than the two known ones returns
   * null.
   */
  public List<SettlementSummaryByProduct> listSettlementbyCategoryApprovalIncoming(
          final UUID categoryId, final Date trxDate, final String processStatus,
          final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByProduct> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("approverId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementbyBranchApprovalIncoming(new Object[] {categoryId, trxDate,
            processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementbySellingAgentApprovalIncoming(new Object[] {categoryId, trxDate,
            processStatus, paramMap});
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Incoming approvals across every product, with no application-type check, so the same query
   * runs for a selling agent and a custodian.
   */
  public List<SettlementSummaryByProduct> listSettlementAllProductApprovalIncoming(final String processStatus,
          final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByProduct> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("approverId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

      result = mapper.listSettlementAllProductApprovalIncoming(new Object[] {processStatus, paramMap});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Outgoing category approval list. Like listSettlementCancelApprovalOutgoing, it also puts
   * categoryId in the map.
   */
  public List<SettlementSummaryByProduct> listSettlementbyCategoryApprovalOutgoing(
          final UUID categoryId, final Date trxDate, final String processStatus, final UUID userId, final int trxType, final List<Short> trxTypes) throws DataAccessException {
    List<SettlementSummaryByProduct> result = null;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      Map<String, Object> paramMap = new HashMap<>();
      paramMap.put("categoryId", categoryId);
      paramMap.put("submitterId", userId);
      paramMap.put("trxType", trxType);
      paramMap.put("trxTypes", trxTypes);
      paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
      paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
      paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());

      ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
      SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
      if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listSettlementbyBranchApprovalOutgoing(new Object[] {categoryId, trxDate,
            processStatus, paramMap});
      } else if (Short.valueOf(sysPar.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
        result = mapper.listSettlementbySellingAgentApprovalOutgoing(new Object[] {categoryId, trxDate,
            processStatus, paramMap});
      }

    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Lists transactions for a product in a date range. When LIQUIDATION is among the requested
   * types, the liquidation query's rows are appended to the main result.
   */
  public List<Transaction> listTrxRedSettlementByParam(final UUID productId,
                         final List<String> processStatus, final List<Short> trxTypes,
                         final Date dateFrom, final Date dateTo) throws DataAccessException {
    // Starting from an empty list means a custodian or any other application type gets an empty
    // list rather than null, unlike most sibling methods. A selling agent gets whatever list the
    // mapper returns.
    List<Transaction> result = new ArrayList<Transaction>();
    List<Transaction> liquidationResult = null;
    ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    try {
      short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);

      if (appType == ApplicationType.SELLINGAGENT.getCode()) {
        result = mapper.listTrxRedSettlementByParam(new Object[] {productId, processStatus, trxTypes,
            dateFrom, dateTo});
        // REDEMPTION is added to the caller's own list, so the caller sees the change after
        // return, and a list that does not support add fails with DataAccessException. If the list
        // already holds REDEMPTION it ends up holding it twice.
        if (trxTypes.contains(TrxType.LIQUIDATION.getCode())) {
          trxTypes.add(TrxType.REDEMPTION.getCode());
          // The liquidation query receives the enlarged type list. Its rows are added to the list
          // the first query returned.
          liquidationResult = mapper.listTrxLiqSettlementByParam(new Object[] {productId, processStatus,
              trxTypes, dateFrom, dateTo});
        }

        if (liquidationResult != null) {
          result.addAll(liquidationResult);
        }
      }
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Runs one query with no application-type split. It passes the process statuses and today's date
   * positionally.
   */
  public List<Transaction> listDRIPTransaction_prestl(final List<String> processStatuses,
                       final Date today) throws DataAccessException {
    List<Transaction> result;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      result = mapper.listDRIPTransaction_prestl(new Object[] {processStatuses, today});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Runs one query with no application-type split. The statuses, the settlement date and the
   * settlement statuses are passed positionally.
   */
  public List<Transaction> listDRIPTransactionFailedStl(List<String> processStatus, Date settlementDate,
                                      List<Short> settlementStatus) throws DataAccessException {
    List<Transaction> result;
    try {
      final SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
      result = mapper.listDRIPTransactionFailedStl(new Object[] {processStatus, settlementDate, settlementStatus});
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
    return result;
  }

  /**
   * Handles a settlement that failed, when isFailedSettle is true, or an insufficient balance,
   * when it is false. Depending on the product's retry settings, the transaction is either
   * cancelled and replaced by a new one with a new Submitted settlement, or cancelled for good.
   * When retries are used up, the related RSP's failure counter is also raised.
   */
  public void processRetrySettlement(Transaction transaction, String traceRef, boolean isFailedSettle) throws DataAccessException {
    if (isFailedSettle) {
      logger.info("[{}] settlement failed, process retry settlement. trx {}", traceRef,
        transaction.getTrxNo());
    } else {
      logger.info("[{}] balance insufficient, process retry settlement. trx {}", traceRef,
        transaction.getTrxNo());
    }
    try {
      // The collaborating DAOs and helpers are looked up from the application context on each
      // call, inside the try block, so a missing bean becomes DataAccessException.
      UTReferenceLookupDAO utReferenceLookupDao = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
      ReferenceLookupDAO referenceLookupDao = (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
      TransactionDAO transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
      BusinessUtil businessUtil = (BusinessUtil) ContextHelper.getApplicationContext().getBean("BusinessUtil");
      ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");

      // Transactions in END_FLOW, PRE_BATCH_ORDER or PRE_ALLOCATION are left alone. For them the
      // method only writes the opening log line.
      List<String> processStatus = new ArrayList<>();
      processStatus.add(ProcessStatus.END_FLOW.getCode());
      processStatus.add(ProcessStatus.PRE_BATCH_ORDER.getCode());
      processStatus.add(ProcessStatus.PRE_ALLOCATION.getCode());

      if (!processStatus.contains(transaction.getProcessStatus())) {
        Product product = utReferenceLookupDao.getProductById(transaction.getProductId());
        logger.debug("[{}] product name : {}, product id: {}", traceRef, product.getProductName()
             , product.getProductId());
        logger.debug("[{}] product retry flag: {}", traceRef, product.getRetryFlag());
        logger.debug("[{}] product rsp max retry : {}", traceRef, product.getMaxRetry());
        logger.debug("[{}] transaction retry count: {}", traceRef, transaction.getRetryCount());

        if (isFailedSettle) {
          // The note is set on the object before updateApproveCancellation passes it to
          // updateTransaction in every branch below. It is cleared again before a retry
          // transaction is inserted.
          transaction.setNote("Failed Settlement");
        } else {
          transaction.setNote("Insufficient Balance");
        }

        // Only products whose retry flag equals BooleanStatus.Yes can retry. Any other flag value
        // goes to the final else branch, which cancels without retrying.
        if (product.getRetryFlag() == BooleanStatus.Yes.getCode()) {
          // maxRetry is turned into text and parsed, so it must render as a whole number. For
          // maxRetry 3, retry counts 0 and 1 lead to a retry, and 2 or more reach the exhausted
          // branch.
          if (transaction.getRetryCount() < (Integer.parseInt(product.getMaxRetry().toString()) - 1)) {
            logger.info("[{}] Retry transaction: {} < Max product retry setup: {}", traceRef,
                            transaction.getRetryCount(), product.getMaxRetry());
            logger.info("[{}] old transaction id: {}", traceRef, transaction.getTrxId());
            logger.info("[{}] old transaction number: {}", traceRef, transaction.getTrxNo());
            // cancel the old transaction and its settlement
            updateApproveCancellation(transaction, traceRef);
            // The old settlement is looked up while the transaction still holds its old number. It
            // must come before setTrxNo below, because its account id and fund source are copied
            // into the new settlement.
            Settlement oldSettlement = utReferenceLookupDao.getSettlementByUTTrxNo(transaction.getTrxNo());

            // A failed settlement is retried today. An insufficient balance is retried on the next
            // business day reported by BusinessUtil. Both dates are stripped of time.
            Date nextBusinessDay = DateUtil.getDateOnly(new Date());
            if (!isFailedSettle) {
              nextBusinessDay = DateUtil.getDateOnly(businessUtil.getNextBusinessDay(new Date()));
            }

            UUID stlAccountId = oldSettlement.getStlAccountId();
            // The same Transaction object becomes the retry. It gets a fresh id, the new dates,
            // new order and transaction numbers, and APPROVED, SUBSCRIBED and PRE_FILE_GENERATION
            // states. Other fields, such as product, amount and retry count, carry over.
            transaction.setTrxId(UUID.randomUUID());
            transaction.setTrxDate(nextBusinessDay);
            transaction.setPriceDate(nextBusinessDay);
            // Both numbers are generated with the RSP transaction type code, whatever the incoming
            // transaction's type is.
            transaction.setOrderNo(refNoGen.generateOrderNo(TrxType.RSP.getCode()));
            transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.RSP.getCode())); //generate ref no for the retry trx
            transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
            transaction.setTrxFlowStatus(TransactionFlowStatus.SUBSCRIBED.getCode());
            transaction.setProcessStatus(ProcessStatus.PRE_FILE_GENERATION.getCode());
            transaction.setCreatedDate(new Date());
            transaction.setLastApprovedDate(new Date());
            transaction.setNote(null);
            logger.debug("[{}] {} - trx retry count: {}", traceRef, transaction.getTrxNo(), transaction.getRetryCount());

            logger.info("[{}] new transaction id: {}", traceRef, transaction.getTrxId());
            logger.info("[{}] new transaction number: {}", traceRef, transaction.getTrxNo());

            // The new transaction row is inserted first. updateRetryCount then uses the new id and
            // number, so it must come after both are assigned.
            transactionDAO.insertRetryTransaction(transaction, traceRef);
            updateRetryCount(transaction, traceRef);
            //insert new settlement
            Settlement settlement = new Settlement();
            // The new settlement gets a fresh id, the UT module id, the settlement-account method
            // and RSP type. It also takes the transaction's settlement amount, the retry date, and
            // the old settlement's account and fund source, and starts in Submitted status.
            settlement.setTrxSettlementId(UUID.randomUUID());
            settlement.setModuleId(TransactionId.UT.toString());
            settlement.setSettlementMethod(SettlementMethod.SettlementAccount.getCode());
            settlement.setTrxType(TrxType.RSP.getCode());
            settlement.setSettlementAmount(transaction.getSettlementAmount());
            settlement.setSettlementDate(nextBusinessDay);
            settlement.setStlAccountId(stlAccountId);
            settlement.setFundSource(oldSettlement.getFundSource());
            settlement.setSettlementStatus(SettlementStatus.Submitted.getCode());
            settlement.setCreatedBy(transaction.getCreatedBy());
            settlement.setCreatedDate(new Date());
            // The settlement is linked to the new transaction id, so it must be inserted after the
            // id has been replaced.
            transactionDAO.insertSubscriptionSettlement(settlement, transaction.getTrxId());
            logger.info("[{}] success insert new settlement", traceRef);
          } else {
            logger.info("[{}] Retry transaction: {} == Max product retry setup: {}", traceRef,
                            transaction.getRetryCount(), product.getMaxRetry());
            // When retries are used up, the transaction is cancelled and the RSP's failure counter
            // goes up by one.
            updateApproveCancellation(transaction, traceRef);
            // update rsp failed setup counter
            RSPDAO rspdao = (RSPDAO) ContextHelper.getApplicationContext().getBean("RSPDAO");
            // The RSP is found by the transaction's rspId. A missing RSP would throw
            // NullPointerException on the next line, which becomes DataAccessException.
            RSP rsp = rspdao.getRSPById(transaction.getRspId());
            int failed = rsp.getFailedCounter() + 1;
            SysParam autoTerminate = referenceLookupDao.getSysParamById(SysParamId.RSP_AUTO_TERMINATE);
            // The threshold comes from the RSP_AUTO_TERMINATE system parameter. With a threshold
            // of 3 and a stored counter of 2, failed becomes 3, the RSP is set inactive and
            // deleteRsp is called.
            if (failed >= Integer.parseInt(autoTerminate.getParamValue())) {
              rsp.setActiveStatus((short) 0);
              rspdao.deleteRsp(rsp);
            }
            // The new counter is saved whether or not the threshold was reached, so when the RSP
            // was terminated this update follows the delete call.
            rsp.setFailedCounter(failed);
            rspdao.updateFailedSetupRSP(rsp);

            if (isFailedSettle) {
              logger.info("[{}] transaction DRIP canceled because of exceed maximum retry settlement", traceRef);
            } else {
              logger.info("[{}] transaction DRIP canceled because of insufficient balance and exceed maximum retry settlement", traceRef);
            }
          }
        } else {
           logger.info("[{}] no retry for this product. cancel trx.", traceRef);
           // Products without retry are cancelled straight away, with no new transaction and no
           // RSP counter change.
           updateApproveCancellation(transaction, traceRef);
        }
      }
    } catch (Exception ex) {
      // The trace reference is logged with the message and stack trace before wrapping, so
      // failures in any step can be matched to the earlier log lines.
      logger.error("[{}] {}", traceRef, ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
  }

  /**
   * Calls the mapper's updateRetryCount with the transaction's current id and number. In
   * processRetrySettlement these are the new retry transaction's values. getSession() sits before
   * the try block, so a failure there is not wrapped, and closeSession() runs in this method's own
   * finally block.
   */
  private void updateRetryCount(Transaction transaction, String traceRef) throws DataAccessException {
    SettlementMapper settlementMapper = getSession().getMapper(SettlementMapper.class);
    logger.info("[{}] start update retry count", traceRef);
    try {
      settlementMapper.updateRetryCount(new Object[] {transaction.getTrxId(), transaction.getTrxNo()});
      logger.info("[{}] success update retry count", traceRef);
    } catch (Exception ex) {
      logger.error(ex.getMessage(), ex);
      throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
    } finally {
      closeSession();
    }
  }
}
