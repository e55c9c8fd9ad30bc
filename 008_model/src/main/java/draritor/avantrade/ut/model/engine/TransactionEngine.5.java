package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SettlementAccountExt;
import draritor.avantrade.foundation.model.engine.IHolidayHandler;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for unit trust order checks, AVM reject/approve calls and switching submission. Every
 * public method rethrows DraritorException unchanged and logs and wraps any other exception as
 * ERROR_MANAGER.
 */
public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {
	private static final Logger logger = LogManager.getLogger(TransactionEngine.class);
	
	/**
	 * Reassigned from the "UTTransactionDAO" bean inside most methods before use rather than
	 * injected once.
	 */
	private TransactionDAO transactionDAO;

	@Override
	public ReturnCode checkMaximumSwitchingByAmount(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_AMOUNT_VALID;
		try {
			for (Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				// Only out legs redeemed Partial_By_Amount are checked; other redemption types
				// skip the product lookup entirely.
				if (outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					// For these legs the order unit is compared against the maximum switching
					// amount, and only a value strictly above the maximum fails.
					if (outTransaction.getOrderUnit().compareTo(product.getMaxSwitchingAmount()) > 0) {
						result = ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_AMOUNT_INVALID;
						// The message is filled with the product name and its maximum; the first
						// failing switching ends the loop.
						result = ReturnCode.mapReturnCodeMessage(result, new Object[]{
								product.getProductName(), product.getMaxSwitchingAmount()
							});
						return result;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode rejectTransaction(TransactionType trxType, Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			for (Transaction transaction : order.getTransactions()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setRemarks(transaction.getNote());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setCurrentObject(transaction);
				// An error code here does not stop the loop; later transactions are still sent.
				returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, transaction);
				if (!returnCode.isError()) {
					// The local reject is written only after AVM accepts it, and its own return
					// code is discarded.
					updateTransactionReject(transaction);
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	@Override
	public ReturnCode switchingReject(TransactionType trxType, OrderSwitching order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			for (Switching switching : order.getSwitchings()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(switching.getSwitchingOut().getTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setRemarks(switching.getSwitchingOut().getNote());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setCurrentObject(switching.getSwitchingOut());
				returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, switching);
				if (!returnCode.isError()) {
					// Marks both legs rejected once AVM accepts the switching.
					updateTransactionRejectSwitching(switching);
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	@Override
	@Deprecated
	public List<Transaction> listTransactionSubscriptionSpecialFee(List<AVMApplicationData> resultMapSubscription) throws DraritorException {
		List<Transaction> result = null;
		try {
			List<UUID> trxIds = new ArrayList<>();
			for (AVMApplicationData data : resultMapSubscription) {
				trxIds.add(data.getAvmTrxId());
			}
			result = transactionDAO.listTransactionSubscriptionSpecialFee(trxIds);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public List<Transaction> listTransactionSubscriptionSpecialFeeIncoming(UUID userId, int trxType) throws DraritorException {
		List<Transaction> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listTransactionSubscriptionSpecialFeeIncoming(userId, trxType);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public List<Transaction> listTransactionSubscriptionSpecialFeeOutgoing(UUID userId, int trxType) throws DraritorException {
		List<Transaction> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listTransactionSubscriptionSpecialFeeOutgoing(userId, trxType);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode subscriptionSpecialFeeAuthorize(TransactionType trxType, Order order, Order newOrder, Object prevOrder) throws DraritorException {
		ReturnCode returnCode = null;
		// Built outside the try, so an exception while reading the principal propagates as thrown
		// rather than wrapped.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
		userHeader.setPreviousObject(prevOrder);
		userHeader.setCurrentObject(newOrder);
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, order);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	@Override
	public ReturnCode updateTransactionReject(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			transaction.setNote(transaction.getNote());
			// Rejection always sets this triple together: REJECTED status, CANCELLED flow and
			// END_FLOW process state.
			transaction.setTrxStatus(TransactionStatus.REJECTED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			int result = transactionDAO.updateTransactionReject(transaction);
			// Success means the DAO reported at least one row; zero rows yield DATA_FAILED_UPDATE
			// instead of an exception.
			if (result > 0) {
				returnCode = ReturnCode.DATA_SUCCESSFULLY_UPDATE;
			} else {
				returnCode = ReturnCode.DATA_FAILED_UPDATE;
			}
			// The message argument is the description of the transaction's type.
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, 
					new Object[]{TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription()});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	@Override
	public ReturnCode updateTransactionRejectSwitching(Switching switching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			Transaction outTransaction = switching.getSwitchingOut();
			outTransaction.setNote(outTransaction.getNote());
			outTransaction.setTrxStatus(TransactionStatus.REJECTED.getCode());
			outTransaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			outTransaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());

			// The in leg gets the same reject triple as the out leg, and one DAO call writes both.
			Transaction inTransaction = switching.getSwitchingIn();
			inTransaction.setNote(inTransaction.getNote());
			inTransaction.setTrxStatus(TransactionStatus.REJECTED.getCode());
			inTransaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			inTransaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			int result = transactionDAO.updateTransactionRejectSwitching(outTransaction, inTransaction);
			if (result > 0) {
				returnCode = ReturnCode.DATA_SUCCESSFULLY_UPDATE;
			} else {
				returnCode = ReturnCode.DATA_FAILED_UPDATE;
			}
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, 
					new Object[]{TrxType.fromInt(switching.getSwitchingOut().getTrxType().shortValue()).getDescription()});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}

	@Override
	public ReturnCode submitOrderSwitching(OrderSwitching order) throws DraritorException {
		// The checks run outside the try, so their exceptions reach the caller unwrapped.
		ReturnCode minSwiUnit = checkMinimumSwitchingByUnit(order);
		if (!minSwiUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_UNIT_VALID)) {
			return minSwiUnit;
		}
		ReturnCode maxSwiUnit = checkMaximumSwitchingByUnit(order);
		if (!maxSwiUnit.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_UNIT_VALID)) {
			return maxSwiUnit;
		}
		ReturnCode minSwiAmt = checkMinimumSwitchingByAmount(order);
		if (!minSwiAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_AMOUNT_VALID)) {
			return minSwiAmt;
		}
		ReturnCode maxSwiAmt = checkMaximumSwitchingByAmount(order);
		if (!maxSwiAmt.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_AMOUNT_VALID)) {
			return maxSwiAmt;
		}
		ReturnCode minBalUnit = checkMinBalAfterSwitchingByUnit(order);
		if (!minBalUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_UNIT_VALID)) {
			return minBalUnit;
		}
		ReturnCode minBalAmt = checkMinBalAfterSwitchingByAmount(order);
		if (!minBalAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_AMOUNT_VALID)) {
			return minBalAmt;
		}
		ReturnCode availableUnit = checkAvailableUnit(order);
		if (!availableUnit.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID)) {
			return availableUnit;
		}
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;
		
			for (Switching switching : order.getSwitchings()) {
				// Audit fields are set on both legs before submission so the data sent to the
				// gateway carries them.
				setCreatedBy(switching.getSwitchingOut());
				setCreatedDate(switching.getSwitchingOut());
				setLastApprovedBy(switching.getSwitchingOut());
				setLastApprovedDate(switching.getSwitchingOut());
				
				setCreatedBy(switching.getSwitchingIn());
				setCreatedDate(switching.getSwitchingIn());
				setLastApprovedBy(switching.getSwitchingIn());
				setLastApprovedDate(switching.getSwitchingIn());

				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(switching.getSwitchingOut().getTrxId());
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				// The approver name is the submitter's name here.
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				// No previous object, since the switching is new.
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(switching.getSwitchingOut());
				userHeader.setRemarks(switching.getSwitchingOut().getNote());
				result = gateWay.submitData(TransactionType.CREATE_SWITCHING_UT_TRANSACTION, switching, userHeader);
				// With no workflow configured the switching is stored as already approved;
				// otherwise a non-error result stores it as pending. An error result stores
				// nothing, and the loop still continues.
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					result = insertTransactionApproveSwitching(switching);
				} else if (!result.isError()) {
					result = insertTransactionPendingSwitching(switching);
				}
			}
			// Only the last switching's result is returned, and it is null when the order holds no
			// switchings.
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	@Override
	public Transaction getSwitchingInBySwitchingId(UUID switchingId) throws DraritorException {
		Transaction result = null;
		try {
			logger.info("Get switching by switching id ===> : " + switchingId);
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getSwitchingInBySwitchingId(switchingId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public InvestmentAccountExt getInvestmentAccountExt(UUID customerId, UUID invAccountId) throws DraritorException {
		InvestmentAccountExt investmentAccountExt = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			investmentAccountExt = transactionDAO.getInvestmentAccountExt(customerId, invAccountId);
		} catch (DraritorException je) {
			throw je;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return investmentAccountExt;
	}

	@Override
	public List<SettlementAccountExt> getSettlementAccountExt(UUID customerId, UUID invAccountId, UUID productId) throws DraritorException {
		List<SettlementAccountExt> settlementAccountExt = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			settlementAccountExt = transactionDAO.getSettlementAccountExt(customerId, invAccountId, productId);
		} catch (DraritorException je) {
			throw je;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return settlementAccountExt;
	}

}
