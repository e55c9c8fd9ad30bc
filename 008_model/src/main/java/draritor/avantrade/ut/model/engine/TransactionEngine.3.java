package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.engine.IHolidayHandler;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.dao.UTReferenceLookupDAO;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
import draritor.avm.domain.AVMApplicationData;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {

	private static final Logger logger = LogManager.getLogger(TransactionEngine.class);

    private TransactionDAO transactionDAO;
    private UTReferenceLookupDAO utReferenceLookupDAO;

	@Override
	public ReturnCode submitOrder(TransactionType trxType, Order order) throws DraritorException {
		// Subscription checks run in a fixed order, and the first code that is not the matching
		// VALID code is returned before anything is submitted. Transaction types other than
		// subscribe and redeem skip validation and go straight to the gateway.
		if (trxType.equals(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION)) {
			ReturnCode minSubs = this.checkMinimumSubscription(order);
			if (minSubs.equals(ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID)) {
				// do nothing
			} else {
				return minSubs;
			}
			ReturnCode maxSubs = this.checkMaximumSubscription(order);
			if (maxSubs.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_VALID)) {
				// do  nothing
			} else {
				return maxSubs;
			}
			// Unlike the checks above, this one only stops the order on the INSUFFICIENT code. Any
			// other code lets submission continue.
			ReturnCode quota = this.checkAvailableProtectedFundQuota(order);
			if (quota.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_PROTECTED_FUND_QUOTA_INSUFFICIENT)) {
				return quota;
			}
		} else if (trxType.equals(TransactionType.CREATE_REDEEM_UT_TRANSACTION)) {
			ReturnCode minRedUnit = this.checkMinimumRedemptionByUnit(order);
			if (minRedUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_UNIT_VALID)) {
				// do nothing
			} else {
				return minRedUnit;
			}
			ReturnCode maxRedUnit = this.checkMaximumRedemptionByUnit(order);
			if (maxRedUnit.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_UNIT_VALID)) {
				// do nothing
			} else {
				return maxRedUnit;
			}

			ReturnCode minRedAmt = this.checkMinimumRedemptionByAmount(order);
			if (minRedAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_REDEMPTION_AMOUNT_VALID)) {
				// do nothing
			} else {
				return minRedAmt;
			}
			ReturnCode maxRedAmt = this.checkMaximumRedemptionByAmount(order);
			if (maxRedAmt.equals(ReturnCode.UT_TRANSACTION_MAXIMUM_REDEMPTION_AMOUNT_VALID)) {
				// do nothing
			} else {
				return maxRedAmt;
			}

			ReturnCode minBalUnit = this.checkMinBalAfterRedemptionByUnit(order);
			if (minBalUnit.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_UNIT_VALID)) {
				// do nothing
			} else {
				return minBalUnit;
			}
			ReturnCode minBalAmt = this.checkMinBalAfterRedemptionByAmount(order);
			if (minBalAmt.equals(ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_AMOUNT_VALID)) {
				// do nothing
			} else {
				return minBalAmt;
			}

			ReturnCode availableUnit = this.checkAvailableUnit(order);
			if (availableUnit.equals(ReturnCode.UT_TRANSACTION_AVAILABLE_UNIT_VALID)) {
				// do nothing
			} else {
				return availableUnit;
			}
		}
		try {
			// The gateway bean is looked up once per order and shared by every transaction in the
			// loop.
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;
			// result is overwritten for each transaction, so only the last transaction's outcome
			// is returned. An order with no transactions returns null.
			for (Transaction transaction : order.getTransactions()) {
				// Audit fields are set before the header is built, so the object passed as
				// currentObject already carries them.
				setCreatedBy(transaction);
				setCreatedDate(transaction);
				setLastApprovedBy(transaction);
				setLastApprovedDate(transaction);

				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_TRANSACTION.getCode());
				// There is no previous object because each transaction is submitted as a new
				// record.
				userHeader.setPreviousObject(null);
				userHeader.setRemarks(transaction.getNote());
				userHeader.setCurrentObject(transaction);

				result = gateWay.submitData(trxType, transaction, userHeader);
				logger.info("result : " + result);
				logger.info("trxType : " + trxType);
				// AVM_NO_WORKFLOW means the gateway needs no approval step, so the transaction is
				// stored as approved straight away. Any other non-error code stores it as pending.
				// An error code is kept in result unchanged, and the loop still moves on to the
				// next transaction.
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					if (trxType.equals(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION)) {
						result = insertTransactionApprove(transaction);
					} else if (trxType.equals(TransactionType.CREATE_REDEEM_UT_TRANSACTION) ) {
						logger.info("REDEMP");
						logger.info("trx : " + transaction);
						result = insertTransactionApproveRedemption(transaction);
					}
				}
				else if (!result.isError()) {
					if (trxType.equals(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION)) {
						result = insertTransactionPending(transaction);
					} else if (trxType.equals(TransactionType.CREATE_REDEEM_UT_TRANSACTION)) {
						result = insertTransactionPendingRedemption(transaction);
					}
				}
				logger.info("result : " + result);
			}
			return result;

		} catch (DraritorException e) {
			throw e;
        } catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	@Override
	public ReturnCode checkMinimumSubscription(Order order) throws DraritorException{
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_VALID;
        try {
	        for (Transaction transaction : order.getTransactions()) {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
                utReferenceLookupDAO = (UTReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("UTReferenceLookupDAO");
                Product product = transactionDAO.getProductById(transaction.getProductId());
                Customer customer = utReferenceLookupDAO.getCustomerById(transaction.getCustomerId());
                BigDecimal currentUnit = transactionDAO.getCurrentUnit(transaction);
                BigDecimal minSubsAmount = null;
                // When isEmployee equals -1, a first subscription is held to the employee minimum.
                // Top-ups use the same top-up minimum for everyone.
                if ((customer.getIsEmployee() != null) && (customer.getIsEmployee().shortValue() == -1)) {
                    // A null or zero current unit holding counts as a first subscription. Any
                    // positive holding counts as a top-up.
                    if (currentUnit == null || currentUnit.compareTo(BigDecimal.ZERO) == 0) {
                        minSubsAmount = product.getMinEmployeeSubsAmount();
                    } else {
                        minSubsAmount = product.getMinSubscriptionTopup();
                    }
                }  else {
                    if (currentUnit == null || currentUnit.compareTo(BigDecimal.ZERO) == 0) {
                        minSubsAmount = product.getMinSubscriptionAmount();
                    } else {
                        minSubsAmount = product.getMinSubscriptionTopup();
                    }
                }
				// Equal to the minimum passes. For example, with a minimum of 100, a net amount of
				// 100 is valid and 99.99 is not. A null minimum makes compareTo throw, which
				// surfaces as ERROR_MANAGER.
				if (transaction.getNetAmount().compareTo(minSubsAmount) >= 0) {
					// do nothing
				}
				else {
		        	result = ReturnCode.UT_TRANSACTION_MINIMUM_SUBSCRIPTION_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result, new Object[]{product.getProductName(), minSubsAmount});
					return result;
				}
			}
        } catch (DraritorException e) {
			throw e;
	    } catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
	        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public ReturnCode checkMaximumSubscription(Order order) throws DraritorException{
		ReturnCode result = ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_VALID;
        try {
			for (Transaction transaction : order.getTransactions()) {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
                Product product = transactionDAO.getProductById(transaction.getProductId());
                BigDecimal currentUnit = transactionDAO.getCurrentUnit(transaction);
                BigDecimal maxSubsAmount = null;
                if (currentUnit == null || currentUnit.compareTo(BigDecimal.ZERO) == 0) {
                    maxSubsAmount = product.getMaxSubscriptionAmount();
                } else {
                    maxSubsAmount = product.getMaxSubscriptionTopup();
                }
				// Equal to the maximum passes. For example, with a maximum top-up of 1000, a net
				// amount of 1000 is valid and 1000.01 is not.
				if (transaction.getNetAmount().compareTo(maxSubsAmount) <= 0) {
					// do nothing
				}
				else {
		        	result = ReturnCode.UT_TRANSACTION_MAXIMUM_SUBSCRIPTION_INVALID;
		        	result = ReturnCode.mapReturnCodeMessage(result, new Object[]{product.getProductName(), maxSubsAmount});
		        	return result;
				}
			}
        } catch (DraritorException e) {
			throw e;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
		return result;
	}

	@Override
	public boolean checkMaxTransactionPerYear(short trxType, java.util.UUID productId, java.util.UUID customerId) throws DraritorException{
		boolean result = true;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				if (!transactionDAO.checkMaxTransactionPerYear(trxType, productId, customerId)) {
		        	result = false;
				}
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	@Override
	public boolean checkMaxUnit(java.util.UUID productId, java.util.UUID invAccountId) throws DraritorException{
		boolean result = true;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				if (!transactionDAO.checkMaxUnit(productId, invAccountId)) {
		        	result = false;
				}
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	@Override
	public boolean checkUnitRedemptionMaxLimitPctg(java.util.UUID productId,java.util.UUID invAccId, java.math.BigDecimal redUnit) throws DraritorException{
		boolean result = true;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				if (!transactionDAO.checkUnitRedemptionMaxLimitPctg(productId, invAccId, redUnit)) {
		        	result = false;
				}
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	@Override
	public boolean checkAmountRedemptionMaxLimitPctg(java.util.UUID productId,java.util.UUID invAccId, java.math.BigDecimal redAmount, java.math.BigDecimal navValue) throws DraritorException{
		boolean result = true;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				if (!transactionDAO.checkAmountRedemptionMaxLimitPctg(productId, invAccId, redAmount, navValue)) {
		        	result = false;
				}
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	@Override
	@Deprecated
	public List<TransactionSummaryByProduct> listSwitchingTransactionByAppType(List<AVMApplicationData> resultMapSubscription, UUID branchId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
			try {
				List<UUID> trxIds = new ArrayList<UUID>();
				for (AVMApplicationData applicationData : resultMapSubscription) {
					trxIds.add(applicationData.getAvmTrxId());
				}

				result = transactionDAO.listSwitchingTransactionByAppType(trxIds,branchId);
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	@Override
	public List<TransactionSummaryByProduct> listSwitchingTransactionByAppTypeIncoming(UUID userId, int trxType, UUID branchId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				result = transactionDAO.listSwitchingTransactionByAppTypeIncoming(userId, trxType, branchId);
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	@Override
	public List<TransactionSummaryByProduct> listSwitchingTransactionByAppTypeOutgoing(UUID userId, int trxType, UUID branchId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				result = transactionDAO.listSwitchingTransactionByAppTypeOutgoing(userId, trxType, branchId);
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	@Override
	@Deprecated
	public List<Transaction> listSwitchingTransactionByProduct(List<AVMApplicationData> resultMapSubscription, UUID categoryId, UUID fromProduct, UUID toProduct, Date dailyCutoff) throws DraritorException {
		List<Transaction> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for (AVMApplicationData applicationData : resultMapSubscription) {
				trxIds.add(applicationData.getAvmTrxId());
			}
			result = transactionDAO.listSwitchingTransactionByAppTypeAndProduct(trxIds, categoryId, fromProduct, toProduct, dailyCutoff);
		} catch (DraritorException e) {
			throw e;
        } catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public List<TransactionWithSwitchInFee> listSwitchingTransactionByProductIncoming(UUID userId, int trxType, UUID categoryId, UUID fromProduct, UUID toProduct, Date dailyCutoff) throws DraritorException {
		List<TransactionWithSwitchInFee> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listSwitchingTransactionByAppTypeAndProductIncoming(userId, trxType, categoryId, fromProduct, toProduct, dailyCutoff);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public List<Transaction> listSwitchingTransactionByProductOutgoing(UUID userId, int trxType, UUID categoryId, UUID fromProduct, UUID toProduct, Date dailyCutoff) throws DraritorException {
		List<Transaction> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listSwitchingTransactionByAppTypeAndProductOutgoing(userId, trxType, categoryId, fromProduct, toProduct, dailyCutoff);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public List<Transaction> listNonICBSTransactionByDateRange(Date dateStart, Date dateEnd) throws DraritorException {
		List<Transaction> result = null;
			try {
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				result = transactionDAO.listTransactionbyDateRange(dateStart, dateEnd);
			} catch (DraritorException e) {
				throw e;
	        } catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
	            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
			return result;
	}

	@Override
	public List<Transaction> listSwitchingTransactionByProductOutoging(UUID userId, int trxType, UUID categoryId) {
		return null;
	}

	@Override
	public List<LookupDetail> getRequiredCertification(List<UUID> productTypes, UUID salesId) throws DraritorException {
		List<LookupDetail> lstLookupDetails = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			lstLookupDetails = transactionDAO.getRequiredCertification(productTypes,salesId);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return lstLookupDetails;
	}
	@Override
	public List<LookupDetail> getExpiredCertification(List<UUID> productTypes, UUID salesId) throws DraritorException {
		List<LookupDetail> lstLookupDetails = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			lstLookupDetails = transactionDAO.getExpiredCertification(productTypes,salesId);
		} catch (DraritorException e) {
			throw e;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return lstLookupDetails;
	}

}
