/*
 * Data access for placing batch orders. It lists per-product summaries and single transactions
 * waiting to be batched, records the chosen transactions as batch rows and advances them to the
 * ordered state, and handles rejection by writing cancellation rows that end the transaction flow.
 * List queries choose a selling-agent or custodian statement from the application type system
 * parameter, read on each call, and return null for any other type. Each method gets its mapper
 * from the inherited session, closes that session in finally, and wraps failures in
 * DataAccessException carrying the database-access return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.constant.CancellationType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Batch;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionBatch;
import draritor.avantrade.ut.model.util.TransactionFlowUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatchOrderDAO extends DAOHelper {
	private static final Logger	logger	= LogManager.getLogger(BatchOrderDAO.class);

	/**
	 * The process status is fixed to PRE_BATCH_ORDER rather than taken from the caller, so only
	 * transactions at that stage are summarised.
	 */
	public List<BatchOrderSummaryByProduct> listTransactionSubBO(List<Short> trxTypes, Date today) throws DataAccessException {
		List<BatchOrderSummaryByProduct> result = null;
		// Obtained before the try, so a failed bean lookup is not wrapped in DataAccessException.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listTransactionSubBO(new Object[]{ProcessStatus.PRE_BATCH_ORDER.getCode(), trxTypes, today});
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listTransactionSubBOCustody(new Object[]{ProcessStatus.PRE_BATCH_ORDER.getCode(), trxTypes, today});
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
	 * Lists one product's transactions at the caller's process status for the given types and
	 * date, using the custodian statement when the application type calls for it.
	 */
	public List<Transaction> listTrxForBatch(UUID productId, String processStatus, List<Short> trxTypes, Date today) throws DataAccessException {
		List<Transaction> result = null;
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		try {
			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listTrxForBatch(new Object[]{productId, processStatus, trxTypes, today});
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listTrxForBatchCustody(new Object[]{productId, processStatus, trxTypes, today});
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
	 * Lists switching transactions of one product and type together with the productIdIn and
	 * trxTypeIn values. Here the mapper, the bean lookup and the parameter read all sit inside the
	 * try, so a bad parameter value is wrapped like a query error.
	 */
	public List<Transaction> listTrxForBatchSwitching(UUID productId, String processStatus, short trxType, Date today, UUID productIdIn, short trxTypeIn) throws DataAccessException {
		List<Transaction> result = null;
		try {
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listTrxForBatchSwitching(new Object[]{productId, processStatus, trxType, today, productIdIn, trxTypeIn});
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listTrxForBatchSwitchingCustody(new Object[]{productId, processStatus, trxType, today, productIdIn, trxTypeIn});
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
	 * Counts batch-order rows through countBatchForBatchOrder, passing the whole Transaction and
	 * the batch-order type rather than an id alone.
	 */
	public long countBatchByTrxId(Transaction transaction) throws DataAccessException {
		long result = 0;

		try {
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);
			result = mapper.countBatchForBatchOrder(new Object[]{transaction, BatchType.BATCH_ORDER.getCode()});

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/**
	 * Inserts a batch row per transaction, reusing the one Batch object with a fresh id, the
	 * current time and that transaction's audit fields each time. It then moves all the
	 * transactions to ordered in a single bulk update.
	 */
	@SuppressWarnings("unused")
	public int addTrxToBatch(Batch batchs) throws DataAccessException {
		int result = 0;
		try {
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);
			TransactionMapper trxMapper = getSession().getMapper(TransactionMapper.class);
			for (Transaction transaction : batchs.getTransactions()) {
				batchs.setBatchId(UUID.randomUUID());
				batchs.setBatchDate(new Date());
				batchs.setCreatedBy(transaction.getCreatedBy());
				batchs.setCreatedDate(transaction.getCreatedDate());
				batchs.setLastApprovedBy(transaction.getLastApprovedBy());
				batchs.setLastApprovedDate(transaction.getLastApprovedDate());

				UUID trxId = transaction.getTrxId();

				result = result + mapper.addTrxToBatch(new Object[]{batchs, trxId});
			}
			// The bulk update runs only when some insert counted, and its row count is not read,
			// so the return value is the insert count alone.
			if (result > 0) {
				List<UUID> trxIds = new ArrayList<UUID>();

				for (Transaction transaction : batchs.getTransactions()) {
					trxIds.add(transaction.getTrxId());
				}

				// Sets transaction status and flow status to ORDERED and process status to
				// PRE_ALLOCATION for every collected id; the values reach the mapper in this array
				// order.
				trxMapper.updateTransactionBatchOrder(new Object[]{trxIds, TransactionStatus.ORDERED.getCode(), TransactionFlowStatus.ORDERED.getCode(), ProcessStatus.PRE_ALLOCATION.getCode()});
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
	 * Switching variant: after the inserts, each transaction's flow status is derived from its
	 * current process status, and its next process status from that new flow status. The
	 * transaction is then saved through updateTransactionbySwitchId.
	 */
	public int addTrxToBatchSwitch(Batch batchs) throws DataAccessException {
		int result = 0;
		int result2 = 0;

		try {
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);
			TransactionMapper trxMapper = getSession().getMapper(TransactionMapper.class);
			for (Transaction transaction : batchs.getTransactions()) {
				batchs.setBatchId(UUID.randomUUID());
				batchs.setBatchDate(new Date());
				batchs.setCreatedBy(transaction.getCreatedBy());
				batchs.setCreatedDate(transaction.getCreatedDate());
				batchs.setLastApprovedBy(transaction.getLastApprovedBy());
				batchs.setLastApprovedDate(transaction.getLastApprovedDate());

				UUID trxId = transaction.getTrxId();

				result = result + mapper.addTrxToBatch(new Object[]{batchs, trxId});
			}
			if (result > 0) {
				for (Transaction transaction : batchs.getTransactions()) {
					// Flow status is set first because the next line reads it; reversing them
					// would compute the next process status from the old flow status.
					transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByInputState(transaction.getTrxType(),transaction.getProcessStatus()));
					transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
					transaction.setTrxStatus(TransactionStatus.ORDERED.getCode());

					result2 = result2 + trxMapper.updateTransactionbySwitchId(transaction);
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Each insert is expected to match two updated rows: 3 inserts with 6 updates return 3,
		// any mismatch returns 0, and with integer division 7 updates still count as 3.
		result = result == (result2 / 2) ? result : 0;

		return result;
	}
	
	/**
	 * Counts cancellation rows of the batch-order-cancellation type for the transaction, using the
	 * cancellation mapper instead of the batch mapper.
	 */
	public long countRejectBatchByTrxId(Transaction transaction) throws DataAccessException {
		long result = 0;

		try {
			CancellationMapper mapper = getSession().getMapper(CancellationMapper.class);
			result = mapper.countRejectBatchByTrxId(new Object[]{transaction, CancellationType.BATCH_ORDER_CANCELLATION.getCode()});

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}
	
	/**
	 * Writes one cancellation row per transaction and then ends each transaction's flow as
	 * cancelled. The Cancellation object is reused, with a fresh id, the date from
	 * DateUtil.getDateOnly and the transaction's audit fields set before each insert.
	 */
	public int addTrxToUTCancellations(Cancellation cancellation) throws DataAccessException {
        int result = 0;
        int result2 = 0;
        try {
            CancellationMapper mapper = getSession().getMapper(CancellationMapper.class);
            TransactionMapper trxMapper = getSession().getMapper(TransactionMapper.class);
            for (Transaction transaction : cancellation.getTransactions()) {
                cancellation.setCancelId(UUID.randomUUID());
                // Stored through DateUtil.getDateOnly, whereas the batch methods store new Date()
                // as is.
                cancellation.setCancelDate(DateUtil.getDateOnly(new Date()));
                cancellation.setCreatedBy(transaction.getCreatedBy());
                cancellation.setCreatedDate(transaction.getCreatedDate());
                cancellation.setLastApprovedBy(transaction.getLastApprovedBy());
                cancellation.setLastApprovedDate(transaction.getLastApprovedDate());

                UUID trxId = transaction.getTrxId();

                result = result + mapper.addTrxToUTCancellations(new Object[]{cancellation, trxId});
            }
            if (result > 0) {
                for (Transaction transaction : cancellation.getTransactions()) {
                    // Unlike the batch cancellation, which steps back one stage, this sets a fixed
                    // terminal state: flow CANCELLED, process END_FLOW, status CANCELLED.
                    transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
                    transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
                    transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());

                    // Switching types go through updateTransactionbySwitchId and every other type
                    // through updateTransaction, so a mixed list uses both statements.
                    if (transaction.getTrxType() == TrxType.SWITCHING_IN.getCode() || transaction.getTrxType() == TrxType.SWITCHING_OUT.getCode()) {
                        result2 = result2 + trxMapper.updateTransactionbySwitchId(transaction);
                    } else {
                        result2 = result2 + trxMapper.updateTransaction(transaction);
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        // Returns the number of updated rows, not inserted rows; if no insert counted, no update
        // runs and the result is 0.
        result = result2;
        return result;
    }
	
	/**
	 * Summarises switching orders at the given process status, passing switchingOut and
	 * switchingIn as the first two array values, and returns null for an unknown application type.
	 */
	public List<BatchOrderSummaryByProduct> listTransactionSwiBO(short switchingOut, short switchingIn, String processStatus, Date today) throws DataAccessException {
        List<BatchOrderSummaryByProduct> result = null;

        try {
            BatchMapper mapper = getSession().getMapper(BatchMapper.class);
            ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
            short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
            if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                result = mapper.listTransactionSwiBO(new Object[]{switchingOut, switchingIn, processStatus, today});
            } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                result = mapper.listTransactionSwiBOCustody(new Object[]{switchingOut, switchingIn, processStatus, today});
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
	 * Fetches TransactionBatch records for the given ids in one query, with the whole id list sent
	 * as the single array element.
	 */
	public List<TransactionBatch> getTrxToBatch(List<UUID> trxIds) throws DataAccessException {
	    List<TransactionBatch> list = null;
        try {
            BatchMapper mapper = getSession().getMapper(BatchMapper.class);
            list = mapper.listTrxToBatch(new Object[]{trxIds});

        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
	}

}
