/*
 * Data access for manual reconciliation of FI and UT product transactions, passing each operation
 * to ManualReconcileMapper through the session that CommonDAO provides. Read methods return lookup
 * lists of custody, issuer and product names, transaction rows, single rows and pending counts.
 * Write methods insert or update reconcile rows, transaction and subscription-line figures,
 * portfolio summaries, customer balances and history records. Every public method gets the mapper,
 * makes its call or calls, and closes the session in a finally block. Failures are logged and,
 * except in insertReconcileTransactions, rethrown as DataAccessException carrying
 * ReturnCode.ERROR_DATABASE_ACCESS.
 */
package draritor.avantrade.order.model.dao;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.order.model.domain.ManualReconcile;
import draritor.util.UUIDUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ManualReconcileDAO extends CommonDAO{

	/**
	 * Shared logger. Every catch block logs the exception message with its stack trace before
	 * rethrowing, so the cause is recorded even when callers only see the wrapped error.
	 */
	private static final Logger log = LogManager.getLogger(ManualReconcileDAO.class);
	
	/**
	 * Asks getSession() for a mapper on each call rather than caching one. Methods that call it
	 * more than once, such as the loops and insertTransactionHistoryUT, therefore go through
	 * getSession() each time before the single closeSession() in their finally block.
	 */
	private ManualReconcileMapper getManualReconcileMapper() {
		return getSession().getMapper(ManualReconcileMapper.class);
	}
	
	public List<Map<String, Object>> loadCustodyNames() throws DraritorException {
		try {
			return getManualReconcileMapper().loadCustodyNames();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Wrapping in DataAccessException with the database-access return code gives callers
			// one exception type for any mapper failure, with the original exception kept as the
			// cause.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Runs on both success and failure, so the session is closed whether a value is
			// returned or an exception is being thrown.
			closeSession();
		}
	}
	
	public List<Map<String, Object>> loadIssuerNames(String productCategory) throws DraritorException {
		try {
			return getManualReconcileMapper().loadIssuerNames(productCategory);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * issuerId is the raw byte form of the issuer key and is passed through unchanged to the
	 * query.
	 */
	public List<Map<String, Object>> loadProductNames(String productCategory, byte[] issuerId) throws DraritorException {
		try {
			return getManualReconcileMapper().loadProductNames(productCategory, issuerId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	public List<Map<String, Object>> loadTransactions(Date transactionDate, String productCategory, byte[] productId,
			String transactionType) throws DraritorException {
		try {
			List<Map<String, Object>> tempList = getManualReconcileMapper().loadTransactions(transactionDate, productCategory, productId, transactionType);
			List<Map<String, Object>> resultList = new ArrayList<>();
			
			// Copies each row into a new HashMap, so the returned rows are mutable maps separate
			// from the ones the mapper produced; the values are shared, not cloned. An empty query
			// result gives an empty list. A null result would make this loop throw
			// NullPointerException, which the catch turns into DataAccessException.
			for(Map<String, Object> transaction : tempList) {
				resultList.add(new HashMap<>(transaction));
			}
			
			return resultList;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * transactionId is typed Object, so whatever key value the caller holds, for example one taken
	 * from a row map, can be passed straight through.
	 */
	public Map<String, Object> selectTransactions(String productCategory, Object transactionId) throws DraritorException {
        try {
            return getManualReconcileMapper().selectTransaction(productCategory, transactionId);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }
	
	/**
	 * Returns the count produced by the mapper's related-pending query for this category and list
	 * of ids, unchanged.
	 */
	public int countPendingRelatedTransactions(String productCategory, List<Object> transactionIds)
			throws DraritorException {
		try {
			return getManualReconcileMapper().countPendingRelatedTransactions(productCategory, transactionIds);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	public int countPendingTransactions(String productCategory, List<Object> transactionIds) throws DraritorException {
		try {
			return getManualReconcileMapper().countPendingTransactions(productCategory, transactionIds);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Rethrows the original exception after logging instead of wrapping it, which is why this
	 * method declares throws Exception.
	 */
	public void insertReconcileTransactions(ManualReconcile manualReconcile, String status) throws Exception {
		try {
			for(Map<String, Object> transaction : manualReconcile.getTransactions()) {
				// Writes the status into the caller's own row map before the insert. The mapper
				// statement can then read it as RECONCILE_STATUS, and the caller still sees it
				// afterwards.
				transaction.put("RECONCILE_STATUS", status);
				
				// Routes each row by its own PRODUCT_CATEGORY. A row whose category is neither FI
				// nor UT, or is missing, gets the status key but no insert, and no error is
				// raised.
				if("FI".equals(transaction.get("PRODUCT_CATEGORY"))) {
					getManualReconcileMapper().insertManualReconcileFI(transaction); 
				} else if("UT".equals(transaction.get("PRODUCT_CATEGORY"))) {
					getManualReconcileMapper().insertManualReconcileUT(transaction);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} finally {
			closeSession();
		}
	}
	
	public void updateManualReconcileStatus(ManualReconcile manualReconcile, String status) throws DraritorException {
		try {
			// Unlike the per-row routing in insertReconcileTransactions, the category is taken
			// once from the ManualReconcile object and applies to every id in the batch.
			String productCategory = manualReconcile.getProductCategory();
			// Gathers the values that ManualReconcile.objectsFrom yields for the RECONCILE_ID key
			// into one list, so a single statement updates all of them.
			List<Object> reconcileIds = ManualReconcile.objectsFrom(manualReconcile, "RECONCILE_ID");
			
			// Any category other than FI or UT updates nothing and returns normally.
			if("FI".equals(productCategory)) {
				getManualReconcileMapper().updateManualReconcileStatusFI(reconcileIds, status);
			} else if("UT".equals(productCategory)) {
				getManualReconcileMapper().updateManualReconcileStatusUT(reconcileIds, status);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Calls the same mapper statement as insertTransactionHistoryFI below.
	 */
	public void insertTransactionHistoryFi(byte[] transactionId) throws DraritorException {
		try {
			getManualReconcileMapper().insertTransactionHistoryFI(transactionId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	public void insertTransactionHistoryUT(byte[] transactionId) throws DraritorException {
		try {
			// Generates one random id and passes it to both inserts, so the fund-price history and
			// the transaction history written for this transaction share the same historyId.
			byte[] historyId = UUIDUtil.convertToBytes(UUID.randomUUID());

			// Fund-price history is inserted first, then transaction history. If the second insert
			// throws, the exception is wrapped and the session is still closed.
			getManualReconcileMapper().insertHistoryFundPricesUT(historyId, transactionId);
			getManualReconcileMapper().insertTransactionHistoryUT(historyId, (transactionId));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Takes a reconcile id, not a transaction id, and passes it to the UT customer-balance update.
	 */
	public void updateCustomerBalanceUT(byte[] reconcileId) throws DraritorException {
		try {
			getManualReconcileMapper().updateCustomerBalanceUT(reconcileId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Passes the approved figures and approver details to the UT transaction update.
	 * updateSubscriptionLineUT uses the same argument set for the subscription line.
	 */
	public void updateTransactionUT(byte[] transactionId, BigDecimal amount, BigDecimal unit, 
			BigDecimal feeAmount, String lastApprovedBy, Date lastApprovedDate) throws DraritorException {
		try {
			getManualReconcileMapper().updateTransactionUT(transactionId, amount, unit, feeAmount, lastApprovedBy,
					lastApprovedDate);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	public void updateSubscriptionLineUT(byte[] transactionId, BigDecimal amount, BigDecimal unit, 
			BigDecimal feeAmount, String lastApprovedBy, Date lastApprovedDate) throws DraritorException {
		try {
			getManualReconcileMapper().updateSubscriptionLineUT(transactionId, amount, unit, feeAmount,
					lastApprovedBy, lastApprovedDate);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	public void updateTransactionFI(byte[] transactionId, BigDecimal accruedInterest, BigDecimal principal, 
			String lastApprovedBy, Date lastApprovedDate) throws DraritorException {
		try {
			getManualReconcileMapper().updateTransactionFI(transactionId, accruedInterest, principal, lastApprovedBy, lastApprovedDate);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * transactionType is passed as a BigDecimal here, unlike the String transaction type used by
	 * the load methods.
	 */
	public void updatePortfolioSummaryFI(byte[] transactionId, BigDecimal accruedInterest, BigDecimal principal, 
			BigDecimal transactionType) throws DraritorException {
		try {
			getManualReconcileMapper().updatePortfolioSummaryFI(transactionId, accruedInterest, principal, transactionType);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	public void insertTransactionHistoryFI(byte[] transactionId) throws DraritorException {
		try {
			getManualReconcileMapper().insertTransactionHistoryFI(transactionId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Uses the same per-row status stamping and FI/UT routing as insertReconcileTransactions but
	 * issues updates. Failures here are wrapped in DataAccessException rather than rethrown as
	 * they are.
	 */
	public void updateManualReconcile(ManualReconcile manualReconcile, String status) throws Exception {
		try {
			for(Map<String, Object> transaction : manualReconcile.getTransactions()) {
				transaction.put("RECONCILE_STATUS", status);
				
				if("FI".equals(transaction.get("PRODUCT_CATEGORY"))) {
					getManualReconcileMapper().updateManualReconcileFI(transaction); 
				} else if("UT".equals(transaction.get("PRODUCT_CATEGORY"))) {
					getManualReconcileMapper().updateManualReconcileUT(transaction);
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * The category goes to the mapper as a parameter instead of choosing between FI and UT methods
	 * here.
	 */
	public void updateSettlementAmount(String productCategory, byte[] transactionId, BigDecimal amount) throws DraritorException {
		try {
			getManualReconcileMapper().updateSettlementAmount(productCategory, transactionId, amount);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * UT-only counterpart of loadTransactions with no category argument. Rows are copied into new
	 * HashMaps in the same way.
	 */
	public List<Map<String, Object>> loadUTTransactions(Date transactionDate, byte[] productId, String transactionType)
			throws DraritorException {
		try {
			List<Map<String, Object>> tempList = getManualReconcileMapper().loadUTTransactions(transactionDate, productId, transactionType);
			List<Map<String, Object>> resultList = new ArrayList<>();
			
			for(Map<String, Object> transaction : tempList) {
				resultList.add(new HashMap<>(transaction));
			}
			
			return resultList;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

}
