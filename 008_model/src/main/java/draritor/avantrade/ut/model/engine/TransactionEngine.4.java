package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.IHolidayHandler;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avm.constants.AVMActionType;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for unit-trust transactions. It approves orders through the AVM gateway and runs unit,
 * amount and cut-off checks via the UT transaction DAO looked up from the application context.
 */
public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {
	
	private static final Logger logger = LogManager.getLogger(TransactionEngine.class);
	private TransactionDAO transactionDAO;

	@Override
	public ReturnCode authorizeTransaction(TransactionType trxType, Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			// any subscription in the order makes the quota check run
			boolean trxTypeForQuota = false;
			for (Transaction transaction : order.getTransactions()) {
				if(!isNotSubscription(transaction)) {
					trxTypeForQuota = true;
					break;
				}
			}

			if(trxTypeForQuota) {
				// A quota failure returns before any transaction reaches the gateway, so nothing
				// in the order is approved.
				returnCode = checkAvailableProtectedFundQuota(order);
				if (returnCode.isError()) 
					return returnCode;
			}
			

			// returnCode is overwritten for every transaction, and a failing one does not stop the
			// loop. The caller therefore sees only the code of the last transaction. An order with
			// no transactions skips the quota check and this loop, and returns null.
			for (Transaction transaction : order.getTransactions()) {

				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				userHeader.setRemarks(transaction.getNote());

				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, transaction);	
				// Approver stamps and the status update happen only when the gateway reports
				// AVM_TRANSACTION_COMPLETED. Any other non-error code leaves the transaction
				// untouched here.
				if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					// The stamps are set on the same object passed to the update call below, so
					// they must come first.
					setLastApprovedBy(transaction);
					setLastApprovedDate(transaction);

					// For any other trxType the stamps are set but no update runs, and returnCode
					// stays AVM_TRANSACTION_COMPLETED.
					if(trxType.equals(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION)){
						returnCode = updateTransactionApprove(transaction);
					} else if(trxType.equals(TransactionType.CREATE_REDEEM_UT_TRANSACTION)) {
						returnCode = updateTransactionApproveRedemption(transaction);

					}
				}
				
			}
			return returnCode;
		}
		catch(DraritorException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	@Override
	public ReturnCode switchingAuthorize(TransactionType trxType, OrderSwitching order) throws DraritorException
	{
		ReturnCode returnCode = null;
		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			for (Switching switching : order.getSwitchings()) {

				MessageHeader userHeader = new MessageHeader();
				// The header carries the switching-out leg's id, note and object, while the
				// gateway call below receives the whole switching.
				userHeader.setTrxId(switching.getSwitchingOut().getTrxId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(switching.getSwitchingOut());
				userHeader.setRemarks(switching.getSwitchingOut().getNote());

				// As in authorizeTransaction, only the last switching's return code is returned,
				// and an empty order returns null.
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, switching);

				if ((!returnCode.isError()) && (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED))) {

					returnCode = updateTransactionApproveSwitching(switching);

				}

			}

			return returnCode;
		}
		catch(DraritorException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}

	@Override
	public List<FeeTier> getFeeRateByProduct(UUID productId, Short feeType, Date transactionDate) throws DraritorException {
		List<FeeTier> result = null;
		try
		{
			// Assigns the shared field rather than a local variable, so later calls such as
			// checkAvailableUnit depend on this having run.
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getFeeRateByProduct(productId, feeType, transactionDate);
		}
		catch(DraritorException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public Product getProductById(UUID productId) throws DraritorException {
		Product result = null;
		try
		{
			// Uses a local variable, so unlike the other lookups this one leaves the
			// transactionDAO field unchanged.
			TransactionDAO  dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = dao.getProductById(productId);
		}
		catch(DraritorException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			logger.info("Error dari sini kah ? For ProductID : " + productId.toString());
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * Returns the DAO rate scaled by 100. A null rate from the DAO is returned as null.
	 */
	public BigDecimal selectFeeRateForSwiPerByProductId(BigDecimal amountValue, UUID productId) throws DraritorException {
		BigDecimal result = null;
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.selectFeeRateForSwiPerByProductId(amountValue, productId);
			if (result != null) {
				// Multiplying by an integer keeps the DAO value's scale, e.g. 0.015 becomes 1.500.
				result = result.multiply(new BigDecimal(100));
			}

		}catch (DraritorException ex){
			throw ex;
		}catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Returns the DAO amount unchanged, including null.
	 */
	public BigDecimal selectFeeAmountForSwiSpecialByProductId(BigDecimal amountValue, UUID productId) throws DraritorException {
		BigDecimal result = null;
		try{
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.selectFeeAmountForSwiSpecialByProductId(amountValue, productId);

		}catch (DraritorException ex){
			throw ex;
		}catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public BigDecimal getAvailableUnit(UUID invAccountId, UUID productId, Date lastPriceDate) throws DraritorException {
		BigDecimal result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getAvailableUnit(invAccountId, productId, lastPriceDate);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public CutOff getCutOff(UUID productId, Short cutOffType, Date date) throws DraritorException {
		CutOff result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getCutOff(productId, cutOffType, date);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public List<CutOff> getPastCutOffs(UUID productId, Short cutOffType, Date navDate) throws DraritorException {
		List<CutOff> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getPastCutOffs(productId,cutOffType,navDate);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
		return result;
	}

	@Override
	public ReturnCode checkAvailableUnit(Order order) throws DraritorException {
		logger.info("check available unit");
		// Starts as valid, so an order with no transactions passes.
		ReturnCode result = ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID;
		try {
			for(Transaction transaction : order.getTransactions()) {
				// Reads the transactionDAO field without fetching the bean first, so another
				// method on this instance must already have assigned it. The getAvailableUnit call
				// on the next line reassigns it for later iterations.
				Product product = transactionDAO.getProductById(transaction.getProductId());
				BigDecimal availableUnit = getAvailableUnit(transaction.getInvAccountId(), transaction.getProductId(), product.getLastPriceDate());
				// compareTo is used so that 0, 0.00 and 0E-8 all count as zero. Only exactly zero
				// fails, and the first such product ends the loop with its name in the message.
				if(availableUnit.compareTo(BigDecimal.ZERO) == 0) {
					result = ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_INVALID;
					// mapReturnCodeMessage fills the message arguments, here the product name.
					result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName() });
					break;
				}
			}
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode checkAvailableUnit(OrderSwitching orderswitching) throws DraritorException {
		logger.info("check available unit");
		ReturnCode result = ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID;
		try {
			for(Switching transaction : orderswitching.getSwitchings()) {
				// Same precondition as the order overload: the transactionDAO field must already
				// be set by an earlier lookup on this instance.
				Product product = transactionDAO.getProductById(transaction.getSwitchingOut().getProductId());
				BigDecimal availableUnit = getAvailableUnit(transaction.getSwitchingOut().getInvAccountId(), transaction.getSwitchingOut().getProductId(), product.getLastPriceDate());
				if(availableUnit.compareTo(BigDecimal.ZERO) == 0) {
					result = ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName() });
					break;
				}
			}
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e); 
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode checkMinimumRedemptionByUnit(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_UNIT_VALID;
		try
		{
			for(Transaction transaction : order.getTransactions()) {
				// Only partial-by-unit redemptions are checked; other redemption types are skipped
				// and the result stays valid.
				if(transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					// The bean is fetched again on every matching transaction, so the field always
					// holds the current bean before getProductById.
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					// The minimum is inclusive: with a minimum of 100, an order of 100 units
					// passes and 99.9 fails.
					if(transaction.getOrderUnit().compareTo(product.getMinRedemptionUnit()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMinRedemptionUnit() });
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode checkMaximumRedemptionByUnit(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_UNIT_VALID;
		try
		{
			for(Transaction transaction : order.getTransactions()) {
				if(transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					// The maximum is inclusive: with a maximum of 500, an order of 500 units
					// passes and 500.01 fails.
					if(transaction.getOrderUnit().compareTo(product.getMaxRedemptionUnit()) > 0) {
						result = ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMaxRedemptionUnit()});
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode checkMinimumRedemptionByAmount(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_AMOUNT_VALID;
		try
		{
			for(Transaction transaction : order.getTransactions()) {
				// Only partial-by-amount redemptions are checked, against trxAmount rather than
				// orderUnit.
				if(transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					// Equal to the minimum amount passes; the message carries the product name and
					// the minimum.
					if(transaction.getTrxAmount().compareTo(product.getMinRedemptionAmount()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMinRedemptionAmount() });
						break;
					}
				}
			}
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode checkMaximumRedemptionByAmount(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_AMOUNT_VALID;
		try
		{
			for(Transaction transaction : order.getTransactions()) {
				if(transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					// Equal to the maximum amount passes; the message carries the product name and
					// the maximum.
					if(transaction.getTrxAmount().compareTo(product.getMaxRedemptionAmount()) > 0) {
						result = ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMaxRedemptionAmount() });
						break;
					}
				}
			}
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode checkMinimumSwitchingByUnit(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_UNIT_VALID;
		try
		{
			for(Switching switching : order.getSwitchings()) {
				// Switching limits are checked on the switching-out leg only. Its redemption type
				// decides whether the unit or the amount limit applies.
				Transaction outTransaction = switching.getSwitchingOut();
				if(outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					// Inclusive minimum, as for redemptions, using the product's switching limit
					// instead of its redemption limit.
					if(outTransaction.getOrderUnit().compareTo(product.getMinSwitchingUnit()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMinSwitchingUnit() });
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode checkMaximumSwitchingByUnit(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_UNIT_VALID;
		try
		{
			for(Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				if(outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					// Inclusive maximum on units; the first switching over the limit ends the
					// loop.
					if(outTransaction.getOrderUnit().compareTo(product.getMaxSwitchingUnit()) > 0) {
						result = ReturnCode.UT_TRANSACTION_MAXIMUM_SWITCHING_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMaxSwitchingUnit() });
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	@Override
	public ReturnCode checkMinimumSwitchingByAmount(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_AMOUNT_VALID;
		try
		{
			for(Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				// Only partial-by-amount switchings are checked here; by-unit ones are handled by
				// the unit checks.
				if(outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					// Compares trxAmount of the out leg; equal to the minimum switching amount
					// passes.
					if(outTransaction.getTrxAmount().compareTo(product.getMinSwitchingAmount()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_SWITCHING_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(), product.getMinSwitchingAmount() });
						break;
					}
				}
			}

		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}
}
