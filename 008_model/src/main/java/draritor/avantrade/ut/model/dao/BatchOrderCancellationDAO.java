/*
 * Data access for cancelling batch orders. It lists per-product summaries and single transactions
 * still open to cancellation, records each chosen transaction as a cancellation batch row, and
 * moves those transactions back one flow stage marked cancelled. Each list method reads the
 * application type system parameter on every call and runs the selling-agent or custodian query to
 * match; for any other type it returns null, not an empty list. Every method takes its mapper from
 * the inherited session and closes that session in finally. Failures are logged and rethrown as
 * DataAccessException with the database-access return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.domain.Batch;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.util.TransactionFlowUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatchOrderCancellationDAO extends DAOHelper {
	private static final Logger	logger	= LogManager.getLogger(BatchOrderCancellationDAO.class);

	/**
	 * Returns per-product summaries of orders awaiting cancellation for the given flow status,
	 * transaction types and date. The type parameter is parsed with Short.valueOf inside the try,
	 * so a non-numeric value surfaces as DataAccessException, the same as a query failure.
	 */
	public List<BatchOrderSummaryByProduct> listTransactionSubBC(String trxFlowStatus, String processStatus, List<Short> trxTypes, Date today) throws DataAccessException {
		List<BatchOrderSummaryByProduct> result = null;
		try {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);

			// Only the two known application types run a query; for any other code the method
			// returns the initial null.
			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				// Arguments reach the mapper as one positional Object array, and the custodian
				// variant receives the same three values in the same order.
				result = mapper.listTransactionSubBC(new Object[]{trxFlowStatus, trxTypes, today});
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listTransactionSubBCCustody(new Object[]{trxFlowStatus, trxTypes, today});
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Runs on success and on failure, so the session is closed before every return or
			// throw.
			closeSession();
		}

		return result;
	}

	/**
	 * Same dispatch as the summary query, narrowed to one product, returning individual
	 * transactions rather than summaries.
	 */
	public List<Transaction> listTrxForBatchCancellation(UUID productId, String trxFlowStatus, List<Short> trxTypes, Date today) throws DataAccessException {
		List<Transaction> result = null;
		// The bean lookup sits before the try here, so a failure to obtain the engine propagates
		// as thrown rather than wrapped in DataAccessException.
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		try {
			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);

			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listTrxForBatchCancellation(new Object[]{productId, trxFlowStatus, trxTypes, today});
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listTrxForBatchCancellationCustody(new Object[]{productId, trxFlowStatus, trxTypes, today});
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
	 * Lists switching transactions for cancellation. The six values reach the mapper in
	 * declaration order, with productIdIn and trxTypeIn last, and the result stays null for an
	 * unknown application type.
	 */
	public List<Transaction> listTrxForBatchCancellationSwitching(UUID productId, String trxFlowStatus, short trxType, Date today, UUID productIdIn, short trxTypeIn) throws DataAccessException {
		List<Transaction> result = null;
		try {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);

			if (appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listTrxForBatchCancellationSwitching(new Object[]{productId, trxFlowStatus, trxType, today, productIdIn, trxTypeIn});
			} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listTrxForBatchCancellationSwitchingCustody(new Object[]{productId, trxFlowStatus, trxType, today, productIdIn, trxTypeIn});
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
	 * Counts batch rows already linked to the transaction id. The initial 0 is only replaced by
	 * the mapper result, so a failure throws rather than returning 0.
	 */
	public long countBatchByTrxId(UUID trxId) throws DataAccessException {
		long result = 0;

		try {
			BatchMapper mapper = getSession().getMapper(BatchMapper.class);
			result = mapper.countBatchByTrxId(new Object[]{trxId});

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/**
	 * Inserts one batch row per transaction, then rolls each transaction back one flow step and
	 * marks it cancelled. The single Batch object is reused: before each insert it gets a fresh
	 * random id, the current time and the audit fields copied from that transaction, so each row
	 * gets its own id.
	 */
	@SuppressWarnings("unused")
	public int addTrxToBatch(Batch batchs) throws DataAccessException {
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
			// Updates run only if at least one insert counted; with zero inserts result2 stays 0
			// and the method returns 0.
			if (result > 0) {
				for (Transaction transaction : batchs.getTransactions()) {
					// Process status must be computed before the flow status is overwritten,
					// because both lookups read the current flow status; swapping these lines
					// would derive the process status from the already rolled-back flow.
					transaction.setProcessStatus(TransactionFlowUtil.getInstance().getPreviousProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
					transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getPreviousFlowStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
					transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());

					result2 = result2 + trxMapper.updateTransaction(transaction);
				}
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// Returns the insert count only when it equals the updated-row count; e.g. 3 inserts and 3
		// updates give 3, while 3 inserts and 2 updates give 0. The check changes only the return
		// value and issues no further database call.
		result = result == result2 ? result : 0;
		return result;
	}

	/**
	 * Switching variant of addTrxToBatch: it uses the same insert loop and status rollback, but
	 * saves each transaction through updateTransactionbySwitchId.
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
					transaction.setProcessStatus(TransactionFlowUtil.getInstance().getPreviousProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
					transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getPreviousFlowStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
					transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());

					result2 = result2 + trxMapper.updateTransactionbySwitchId(transaction);
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		// The update count is halved before comparing, so each insert is expected to match two
		// updated rows; e.g. 2 inserts with 4 updated rows return 2, while 4 inserts with 4
		// updated rows return 0. Integer division means 5 updated rows count as 2.
		result = result == (result2 / 2) ? result : 0;

		return result;
	}
	
	/**
	 * Counts existing batch rows for the transaction under the order-cancellation batch type,
	 * passing the whole Transaction object to the mapper.
	 */
	public long countBatchForBatchCancellation(Transaction transaction, short batchType) throws DataAccessException {
        long result = 0;

        try {
            BatchMapper mapper = getSession().getMapper(BatchMapper.class);
            result = mapper.countBatchForBatchCancellation(new Object[]{transaction, BatchType.BATCH_ORDER_CANCELLATION.getCode()});
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }
}
