/*
 * Handles cooling-off transactions for an order. It submits, approves and cancels each transaction
 * through gateways fetched from the application context, then records the outcome with persistence
 * methods inherited from TransactionEngine. Every gateway call carries a MessageHeader built from
 * the authenticated principal. The other methods are lookups that fetch the CoolingOffDAO bean and
 * return its transaction lists, counts or product summaries. Most methods rethrow
 * DraritorException as it is and wrap any other exception in one with the ERROR_MANAGER code.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.CoolingOffDAO;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoolingOffEngine extends TransactionEngine {

	private static final Logger logger = LogManager.getLogger(CoolingOffEngine.class);
	/**
	 * Not injected. Each query method assigns it from the application context just before use, so
	 * it only holds the bean fetched by the most recent call.
	 */
	private CoolingOffDAO coolingOffDAO;

	/**
	 * Submits every transaction of the order to the gateway. When no workflow
	 * applies the transaction is stored as approved, otherwise as pending.
	 */
	public ReturnCode submitCoolingOffOrder(Order order) throws DraritorException {
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext()
					.getBean("avantradeGateway");
			// Stays null when the order has no transactions, so an empty order returns null.
			ReturnCode result = null;

			// The loop keeps going after a failed transaction, and result is overwritten on each
			// pass. The caller only sees the code for the last transaction; for example, an error
			// on the first of two is hidden if the second succeeds.
			for (Transaction transaction : order.getTransactions()) {
				setCreatedBy(transaction);
				setCreatedDate(transaction);
				setLastApprovedBy(transaction);
				setLastApprovedDate(transaction);
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				// The submitter is also written as the approver name, which fits the approved
				// insert chosen below when no workflow applies.
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_COOLING_OFF_UT_TRANSACTIONS.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				userHeader.setRemarks(transaction.getNote());
				
				// If the gateway returns null, the equals call below throws a
				// NullPointerException, which the generic catch wraps in a DraritorException.
				result = gateWay.submitData(TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS, transaction, userHeader);
				// AVM_NO_WORKFLOW means no approval step is needed, so the transaction is stored
				// as approved at once. Any other error code stores nothing and becomes the result.
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					result = insertTransactionApproveRedemption(transaction);
				} else if (!result.isError()) {
					result = insertTransactionPendingRedemption(transaction);
				}
			}
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Approves each transaction through the AVM gateway. The approver stamps and the approved
	 * update only happen when the gateway reports no error. It returns the code for the last
	 * transaction, or null for an empty order.
	 */
	public ReturnCode authorizeCoolingOffTransaction(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			for (Transaction transaction : order.getTransactions()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_COOLING_OFF_UT_TRANSACTIONS.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				userHeader.setRemarks(transaction.getNote());
				returnCode = avmGateway.approveTransaction(TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS, AVMActionType.APPROVE_TRX, userHeader, transaction);
				// An error from the gateway leaves the transaction untouched, but the loop moves
				// on to the next one.
				if (!returnCode.isError()) {
					setLastApprovedBy(transaction);
					setLastApprovedDate(transaction);
					// Replaces the gateway's code with the update's result, so a later failure
					// here shows in what is returned.
					returnCode = updateTransactionApproveRedemption(transaction);
				}
			}
			return returnCode;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode cancelTransaction(TransactionType trxType, Order order) throws DraritorException {
		// This starting value is what an empty order returns, because the loop never assigns
		// anything.
		ReturnCode returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
		for (Transaction trx : order.getTransactions()) {
			// Unlike the other two flows, no node id or previous object is set here. The principal
			// lookups also sit outside the try, so exceptions they raise are not wrapped.
			MessageHeader userHeader = new MessageHeader();
			userHeader.setTrxId(trx.getTrxId());
			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setModuleId(Module.UT_COOLING_OFF_UT_TRANSACTIONS.getCode());
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			userHeader.setCurrentObject(trx);
			userHeader.setRemarks(trx.getNote());
			try {
				AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
				// trxType comes from the caller, so this cancel path is not tied to the
				// cooling-off transaction type used elsewhere.
				returnCode = avmGateway.cancelTransaction(trxType, AVMActionType.CANCEL_TRX, userHeader, trx);
				if (!returnCode.isError()) {
					// The result of the update is discarded; the method returns the gateway's
					// code.
					updateTransactionCancel(trx);
				}
			} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
		}
		return returnCode;
	}

	/**
	 * Same as the three-argument overload but with no investment account filter; null is passed in
	 * its place.
	 */
	public List<Transaction> getTrxByFirstSubs(UUID custId, UUID productId) throws DraritorException {
		List<Transaction> getTrxByFirstSubs = null;
		try {
			coolingOffDAO = (CoolingOffDAO) ContextHelper.getApplicationContext().getBean("CoolingOffDAO");
			getTrxByFirstSubs = coolingOffDAO.listTransactionByFirstSubs(custId, productId,  null);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		// This runs outside the try. If the DAO returns null, the size call throws a
		// NullPointerException that is not wrapped.
		logger.debug("[listInvHolder UT] return list size: " + getTrxByFirstSubs.size());
		return getTrxByFirstSubs;
	}
	
	/**
	 * Narrows the first-subscription lookup to one investment account as well as the customer and
	 * product.
	 */
	public List<Transaction> getTrxByFirstSubs(UUID custId, UUID productId, UUID invAccountId) throws DraritorException {
		List<Transaction> getTrxByFirstSubs = null;
		try {
			coolingOffDAO = (CoolingOffDAO) ContextHelper.getApplicationContext().getBean("CoolingOffDAO");
			getTrxByFirstSubs = coolingOffDAO.listTransactionByFirstSubs(custId, productId, invAccountId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		logger.debug("[listInvHolder UT] return list size: " + getTrxByFirstSubs.size());
		return getTrxByFirstSubs;
	}
	
	/**
	 * Filters by customer only, passing null for both the product and account filters.
	 */
	public List<Transaction> getTrxByFirstSubs(UUID custId) throws DraritorException {
		List<Transaction> getTrxByFirstSubs = null;
		try {
			coolingOffDAO = (CoolingOffDAO) ContextHelper.getApplicationContext().getBean("CoolingOffDAO");
			getTrxByFirstSubs = coolingOffDAO.listTransactionByFirstSubs(custId, null, null);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		logger.debug("[listInvHolder UT] return list size: " + getTrxByFirstSubs.size());
		return getTrxByFirstSubs;
	}

	/**
	 * Returns true only when the DAO count is zero. For example, a count of 0 gives true and a
	 * count of 2 gives false, so true means no matching transactions were found.
	 */
	public boolean isTrxExceptSubs(UUID customerId, UUID productId) throws DraritorException {
		boolean result = false;
		try {
			coolingOffDAO = (CoolingOffDAO) ContextHelper.getApplicationContext().getBean("CoolingOffDAO");
			int count = coolingOffDAO.checkTrxExceptSubs(customerId, productId);
			if (count > 0) {
				result = false;   
			}else {
				result = true;
			}
			return result;
		}catch (DraritorException ex) {
			throw ex;	
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Uses the same inverted count rule: true means the DAO found no pending transactions of
	 * trxType for this customer and product, and any count of 1 or more gives false.
	 */
	public boolean checkPendingTransaction(UUID customerId, UUID productId, short trxType ) throws DraritorException {
		boolean result = false;
		try {
			coolingOffDAO = (CoolingOffDAO) ContextHelper.getApplicationContext().getBean("CoolingOffDAO");
			int count = coolingOffDAO.checkPendingTrx(customerId, productId, trxType);
			if (count > 0) {
				result = false;   
			}else {
				result = true;
			}
			return result;
		}catch (DraritorException ex) {
			throw ex;	
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	@Deprecated
	@Override
	public List<TransactionSummaryByProduct> listTransactionByAppType(List<AVMApplicationData> resultListSubscription,
			UUID categoryId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			// Gathers the AVM transaction id from each entry, in list order. An empty input passes
			// an empty id list to the DAO.
			for (AVMApplicationData data : resultListSubscription) {
				trxIds.add(data.getAvmTrxId());
			}

			coolingOffDAO = (CoolingOffDAO) ContextHelper.getApplicationContext().getBean("CoolingOffDAO");
			result = coolingOffDAO.listTransactionCoolingOffByAppType(trxIds, categoryId);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return result;
	}

	/**
	 * Passes the arguments straight to the DAO's incoming cooling-off summary query and returns
	 * its list without changes.
	 */
	@Override
	public List<TransactionSummaryByProduct> listTransactionByAppTypeIncoming(UUID userId, int trxType, UUID categoryId)
			throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try {
			coolingOffDAO = (CoolingOffDAO) ContextHelper.getApplicationContext().getBean("CoolingOffDAO");
			result = coolingOffDAO.listTransactionCoolingOffByAppTypeIncoming(userId, trxType, categoryId);
			
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}	
		
		return result;
	}

	/**
	 * Outgoing counterpart of the incoming method. The arguments go unchanged to the DAO and its
	 * list is returned as is.
	 */
	@Override
	public List<TransactionSummaryByProduct> listTransactionByAppTypeOutgoing(UUID userId, int trxType, UUID categoryId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try {
			coolingOffDAO = (CoolingOffDAO) ContextHelper.getApplicationContext().getBean("CoolingOffDAO");
			result = coolingOffDAO.listTransactionCoolingOffByAppTypeOutgoing(userId, trxType, categoryId);
			
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}		
		return result;
	}
}
