/*
 * Validates fixed-income buy and sell orders against product rules, sends them through the
 * approval workflow gateways, and stores transactions, contracts, settlements and cancellations
 * through DAOs looked up by bean name from the application context. submitTransaction runs the buy
 * or sell checks and then offers each transaction to the gateway. A no-workflow reply stores it as
 * approved at once; any other non-error reply stores it as pending. authorizeTransaction,
 * rejectTransaction, cancelTransaction and resubmitTransaction pass the approver's action to the
 * AVM gateway and, on a non-error reply, update status fields and the contract's remaining face
 * value. The DAO and engine fields are reassigned inside most methods, so later calls on the same
 * instance can reuse whatever an earlier call stored there. Most methods rethrow DraritorException
 * unchanged and log and wrap any other exception with the ERROR_MANAGER code.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.BookingMethod;
import draritor.avantrade.fi.model.constant.CancellationType;
import draritor.avantrade.fi.model.constant.SellType;
import draritor.avantrade.fi.model.constant.SettlementBehaviour;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.dao.FIReferenceLookupDAO;
import draritor.avantrade.fi.model.dao.SettlementDAO;
import draritor.avantrade.fi.model.dao.TransactionDAO;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.Contract;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.util.TransactionFlowUtil;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;

import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inherits the audit setters that submitTransaction and resubmitTransaction call to stamp creator,
 * creation date, approver and approval date before a transaction goes to the gateway.
 */
public class TransactionEngine extends CommonEngine {
	
	private static final Logger logger = LogManager.getLogger(TransactionEngine.class);

	/**
	 * Reassigned from the "FITransactionDAO" bean at the start of most methods. checkSellType
	 * reads it without fetching it first, so it depends on an earlier call having set it; in
	 * submitTransaction and resubmitTransaction, checkRemainingFaceValue runs just before and sets
	 * it.
	 */
	private TransactionDAO transactionDAO;
	/**
	 * Set only in the approval updates for buy and IPO, where it supplies the
	 * FI_SETTLEMENT_BEHAVIOUR system parameter.
	 */
	private ReferenceLookupEngine referenceLookupEngine;
	/**
	 * Source of the per-product rules (minimum, maximum, increment, inventory, quota, sell type)
	 * used by the check methods. Each check fetches it anew.
	 */
	private FIReferenceLookupDAO fiReferenceLookupDAO;
	/**
	 * Formats amounts in validation messages with thousands grouping and two decimals, for example
	 * 1234567.5 becomes "1,234,567.50".
	 */
	private final static NumberFormat numberFormatDecimal = new DecimalFormat("#,##0.00");
	/**
	 * Assigned only in insertTransactionContract(Transaction), which uses it to create a new
	 * contract number.
	 */
	private ReferenceNoGenerator transactionNoGenerator;

	/**
	 * Returns whatever the DAO finds for the id, which may be null. A DraritorException from the
	 * DAO passes through unchanged; any other failure is logged and wrapped.
	 */
	public Transaction getTransactionById(UUID trxId) throws DraritorException {
		Transaction transaction = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			transaction = transactionDAO.getTransactionById(trxId);
			
		} catch (DraritorException je){
			throw je;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		logger.info("getTransactionById : "+transaction);
		
		return transaction;
	}

	/**
	 * Counts customers that match the given customer's CIF and first name together with the
	 * account number. The customer argument must be non-null, because its fields are read inside
	 * the try block and a null would be wrapped as ERROR_MANAGER.
	 */
	public long countCustomerWithAccNo(Customer customer,String invAccountNo)
			throws DraritorException {

		long result = 0;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			String cif = customer.getCifBank();
			result = transactionDAO.countCustomer(cif,
					customer.getFirstName(), invAccountNo);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[countCustomerWithAccNo FI] return count customer: "
				+ result);
		return result;
	}

	/**
	 * Returns one page of matching customers; offset and limit go to the DAO unchanged. The debug
	 * line reads the list size, so it expects the DAO to return a list rather than null.
	 */
	public List<Customer> searchCustomerWithAccNo(final String cifString,
			final String customerName, final String invAccountNo,final int offset,
			final int limit) throws DraritorException {

		List<Customer> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			result = transactionDAO.listCustomers(cifString, customerName,
					invAccountNo,offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[searchCustomerWithAccNo FI] return list size: "
				+ result.size());
		return result;
	}

	/**
	 * Returns the DAO's account-number string for the customer as it is, with no formatting
	 * applied here.
	 */
	public String getInvAccountNumbers(UUID customerId) throws DraritorException {
		String invAccountNumbers = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			invAccountNumbers = transactionDAO.getInvAccountNumbers(customerId);
			return invAccountNumbers;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Looks up the extended investment account for the customer and account pair and returns it,
	 * possibly null, with no further checks.
	 */
	public InvestmentAccountExt getInvestmentAccountExt(UUID customerId,
			UUID invAccountId) throws DraritorException {
		InvestmentAccountExt investmentAccountExt = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			investmentAccountExt = transactionDAO.getInvestmentAccountExt(
					customerId, invAccountId);

		} catch (DraritorException je){
			throw je;
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return investmentAccountExt;

	}

	/**
	 * Lists the customer's investment accounts. The size is logged after the try, so a null list
	 * from the DAO would fail outside the wrapping catch.
	 */
	public List<InvestmentAccountExt> listInvHolder(UUID custId)
			throws DraritorException {
		List<InvestmentAccountExt> invHolder = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			invHolder = transactionDAO.listInvestmentAccount(custId);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[listInvHolder FI] return list size: "
				+ invHolder.size());
		return invHolder;
	}

	/**
	 * Walks the order's transactions in list order and stops at the first one whose face value is
	 * below its product's minimum. That one yields the INVALID code with the product name and
	 * minimum as message arguments. An empty list returns VALID. The bean lookup sits before the
	 * try, so a lookup failure is not wrapped.
	 */
	public ReturnCode checkMinimumBuying(Order order) throws DraritorException {
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_VALID;
		List<Transaction> transactions = order.getTransactions();
		try {
			for (Transaction transaction : transactions) {
				logger.info("check minimum buying : "
						+ transaction.getProductId());
				BigDecimal minimumBuyingRule = fiReferenceLookupDAO
						.getProductMinimumBuyingRule(transaction.getProductId());
				// compareTo ignores scale, so 100.0 and 100.00 compare as equal. A face value
				// equal to the minimum passes; for example, with a minimum of 1,000,000 a face of
				// 999,999 fails and 1,000,000 passes.
				if (transaction.getFaceValue().compareTo(minimumBuyingRule) < 0) {
					Product product = fiReferenceLookupDAO
							.getProductById(transaction.getProductId());
					result = ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result,
							new Object[] { product.getProductName(),
									product.getMinBuying() });
					return result;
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

	/**
	 * Mirror of the minimum check: the first transaction whose face value is strictly above the
	 * product's maximum ends the walk, so a face equal to the maximum passes.
	 */
	public ReturnCode checkMaximumBuying(Order order) throws DraritorException {
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_VALID;
		List<Transaction> transactions = order.getTransactions();
		try {
			for (Transaction transaction : transactions) {
				logger.info("check maximum buying : "
						+ transaction.getProductId());
				BigDecimal maximumBuyingRule = fiReferenceLookupDAO
						.getProductMaximumBuyingRule(transaction.getProductId());
				if (transaction.getFaceValue().compareTo(maximumBuyingRule) > 0) {
					Product product = fiReferenceLookupDAO
							.getProductById(transaction.getProductId());
					result = ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result,
							new Object[] { product.getProductName(),
									product.getMaxBuying() });
					return result;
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

	/**
	 * For products booked by inventory, the face value may not exceed the product inventory plus
	 * the used inventory, both read from the DAO. Products with any other booking method skip the
	 * comparison, although their inventory is still read.
	 */
	public ReturnCode checkRemainingInventory(Order order)
			throws DraritorException {
		logger.info("check remaining inventory");
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode returnCode = ReturnCode.FI_TRANSACTION_REMAINING_INVENTORY_VALID;
		try {
			List<Transaction> transactions = order.getTransactions();
			for (Transaction transaction : transactions) {
				BigDecimal currentInventory = fiReferenceLookupDAO
						.getProductInventory(transaction.getProductId());
				BigDecimal usedInventory = fiReferenceLookupDAO
						.getUsedInventory(transaction.getProductId());
				logger.info("current : " + currentInventory);
				logger.info("used : " + usedInventory);
				// The limit is the sum of both figures, for example 1,000 plus 250 gives 1,250. A
				// face of 1,300 then fails, and the message shows "1,250.00".
				currentInventory = currentInventory.add(usedInventory);
				Product product = fiReferenceLookupDAO
						.getProductById(transaction.getProductId());
				// The booking method is compared as a short against the enum code, so a product
				// with a null booking method would throw and be wrapped as ERROR_MANAGER.
				if (product.getBookingMethod().shortValue() == BookingMethod.INVENTORY
						.getCode()) {
					if (transaction.getFaceValue().compareTo(currentInventory) > 0) {
						returnCode = ReturnCode.FI_TRANSACTION_REMAINING_INVENTORY_INVALID;
						returnCode = ReturnCode
								.mapReturnCodeMessage(
										returnCode,
										new Object[] {
												product.getProductName(),
												numberFormatDecimal
														.format(currentInventory) });
						return returnCode;
					}
				}
			}
		} catch (DraritorException je){
			throw je;
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}

	/**
	 * Requires each face value to be an exact multiple of the product's increment amount. The
	 * first transaction that is not a multiple returns INVALID with the product name and
	 * increment.
	 */
	public ReturnCode checkIncrementAmount(Order order) throws DraritorException {
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_VALID;
		List<Transaction> transactions = order.getTransactions();
		try {
			for (Transaction transaction : transactions) {
				logger.info("check increment amount buying : "
						+ transaction.getProductId());
				BigDecimal incrementAmount = fiReferenceLookupDAO
						.getProductIncrementAmountRule(transaction
								.getProductId());
				// An increment of zero means no rule applies. Skipping it here also keeps
				// remainder from dividing by zero, which would throw ArithmeticException.
				if (incrementAmount.compareTo(BigDecimal.ZERO) != 0) {
					// Example: with an increment of 5,000,000, a face of 15,000,000 leaves
					// remainder 0 and passes, while 12,000,000 leaves 2,000,000 and fails.
					if (transaction.getFaceValue()
							.remainder(incrementAmount)
							.compareTo(BigDecimal.ZERO) != 0) {
						Product product = fiReferenceLookupDAO
								.getProductById(transaction.getProductId());
						result = ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_INVALID;
						result = ReturnCode
								.mapReturnCodeMessage(
										result,
										new Object[] {
												product.getProductName(),
												product.getIncrementAmount() });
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

	/**
	 * Applies only to IPO-type transactions; others are skipped. The available quota is the
	 * branch's quota, or the product's default quota when the branch has none, minus the quota the
	 * branch has already used.
	 */
	public ReturnCode checkBranchQuota(Order order) throws DraritorException {
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_BRANCH_QUOTA_VALID;
		List<Transaction> transactions = order.getTransactions();
		try {
			for (Transaction transaction : transactions) {
				if (transaction.getTrxType().shortValue() == TrxType.IPO
						.getCode()) {
					logger.info("check branch quota : "
							+ transaction.getProductId() + " "
							+ transaction.getTrxBranchId());
					BigDecimal quota = fiReferenceLookupDAO
							.getBranchQuotaByProductIdAndBranchId(
									transaction.getProductId(),
									transaction.getTrxBranchId());
					// A null branch quota means no branch-specific row exists, so the
					// product-level default is fetched instead.
					if (quota == null) {
						logger.info("use default branch quota");
						quota = fiReferenceLookupDAO
								.getDefaultBranchQuotaByProductIdAndBranchId(transaction
										.getProductId());
					}
					BigDecimal usedQuota = fiReferenceLookupDAO.getUsedQuota(
							transaction.getProductId(),
							transaction.getTrxBranchId());
					// Example: a quota of 10,000 with 7,000 used leaves 3,000. A face of 4,000
					// fails, and the unformatted remaining amount 3,000 goes into the message.
					quota = quota.subtract(usedQuota);
					if (transaction.getFaceValue().compareTo(quota) > 0) {
						Product product = fiReferenceLookupDAO
								.getProductById(transaction.getProductId());
						result = ReturnCode.FI_TRANSACTION_BRANCH_QUOTA_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result,
								new Object[] { product.getProductName(), quota });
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

	/**
	 * Each transaction date, cut to the day, must equal today's date. Time of day is ignored
	 * through DateUtil.getDateOnly on both sides. Because only Exception is caught, any
	 * DraritorException raised inside is wrapped as well.
	 */
	public ReturnCode checkTransactionDate(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.FI_TRANSACTION_DATE_VALID;
		List<Transaction> transactions = order.getTransactions();
		Date currentDate = DateUtil.getDateOnly(new Date());
		try {
			for (Transaction transaction : transactions) {
				logger.info("check transaction date : "
						+ transaction.getProductId());
				Date transactionDate = DateUtil.getDateOnly(transaction
						.getTrxDate());
				// Any difference fails, whether the date is earlier or later, so a transaction
				// dated yesterday is rejected just like one dated tomorrow.
				if (currentDate.compareTo(transactionDate) != 0) {
					result = ReturnCode.FI_TRANSACTION_DATE_INVALID;
					return result;
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}

		return result;
	}

	/**
	 * Lists buyable products for one page. The DAO receives today's date, cut to the day, as its
	 * reference date, together with the code, name and branch filters.
	 */
	public List<Product> listProductForBuy(String productCode,
			String productName, UUID branchId, int offset, int limit)
			throws DraritorException {
		List<Product> result = null;
		try {
			logger.debug("offset,limit :"+offset+limit);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			result = transactionDAO.listProductForBuy(productCode, productName,
					DateUtil.getDateOnly(new Date()), branchId, offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}
		return result;
	}

	/**
	 * Counts the rows matching the same filters and date that listProductForBuy pages through, so
	 * a caller can size its paging from this count.
	 */
	public long countFIProduct(String productCode, String productName,
			UUID branchId) throws DraritorException {
		long result = 0;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			result = transactionDAO.countProductForBuy(productCode,
					productName, DateUtil.getDateOnly(new Date()), branchId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Delegates to the DAO with the account id and the caller's date, and returns its list
	 * unchanged.
	 */
	public List<Transaction> getAllTransactionListForSell(UUID investmentAccountId,
			Date trxDate) throws DraritorException {
		List<Transaction> transactionList = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			transactionList = transactionDAO.getAllTransactionListForSell(investmentAccountId, trxDate);

			
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return transactionList;
	}	
	
	/**
	 * For products whose sell type is ALL, the sell face value must equal the contract's full face
	 * value, not its remaining value. Other sell types pass without comparison. Example: with a
	 * contract face of 100, selling 60 fails and selling 100 passes.
	 */
	public ReturnCode checkSellType(Order order) throws DraritorException {
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_SELL_VALUE_VALID;
		List<Transaction> transactions = order.getTransactions();
		try {
			for (Transaction transaction : transactions) {
				logger.info("check sell type selling : "+ transaction.getProductId());
				long sellType = fiReferenceLookupDAO.getSellTypeProduct(transaction.getProductId());
				if (sellType == SellType.ALL.getCode()) {
					BigDecimal sellFaceValue = transaction.getFaceValue();
					// Uses the transactionDAO field as already set by a previous call; this method
					// does not fetch it.
					Contract contract = transactionDAO.getContractByContractNo(transaction.getContractNo());
					BigDecimal faceValue = contract.getFaceValue();
					logger.info("sell : "+sellFaceValue+" facevalue : "+faceValue+" compare : "+sellFaceValue.compareTo(faceValue));
					if (sellFaceValue.compareTo(faceValue) != 0) {
						Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
						result = ReturnCode.FI_TRANSACTION_SELL_VALUE_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result,new Object[] { product.getProductName(), SellType.ALL.getValue() });
						return result;
					}
				}
			}
		} catch(DraritorException ex){
			throw ex;
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return result;
	}

	/**
	 * A sell may not exceed the contract's remaining face value. Example: with 40 remaining,
	 * selling 50 fails with "40.00" in the message, while selling 40 passes. This method also sets
	 * the transactionDAO field that checkSellType then reuses.
	 */
	public ReturnCode checkRemainingFaceValue(Order order) throws DraritorException {
		transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("FITransactionDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_REMAINING_FACE_VALUE_VALID;
		List<Transaction> transactions = order.getTransactions();
		try {
			for (Transaction transaction : transactions) {
				logger.info("check remaining face value selling : "+ transaction.getProductId());
				BigDecimal sellFaceValue = transaction.getFaceValue();
				Contract contract = transactionDAO.getContractByContractNo(transaction.getContractNo());
				BigDecimal remainingFaceValue = contract.getRemainingFaceValue();
				if (sellFaceValue.compareTo(remainingFaceValue) > 0) {
					// The reference DAO is fetched only when a failure message needs the product
					// name.
					fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
					Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
					result = ReturnCode.FI_TRANSACTION_REMAINING_FACE_VALUE_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result,new Object[] { product.getProductName(), numberFormatDecimal.format(remainingFaceValue) });
					return result;
				}
			}
		} catch(DraritorException je){
			throw je;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}

		return result;
	}

	/**
	 * Stores the buy as a pending transaction awaiting approval. Any inserted row means success,
	 * and the message gets the transaction type's description and the order number.
	 */
	public ReturnCode insertPendingTransactionBuy(Transaction transaction) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT pending fi transaction booking ENGINE===> : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = transactionDAO.insertTransactionPending(transaction);
			
			returnCode = result>0?ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL:ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(), transaction.getOrderNo() });
			
		} catch(DraritorException ex){
			throw ex;
			
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * The sell counterpart of the pending insert. Unlike the buy version, only Exception is
	 * caught, so a DraritorException from the DAO is also wrapped as ERROR_MANAGER.
	 */
	public ReturnCode insertPendingTransactionSell(Transaction transaction) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT pending fi transaction booking ENGINE===> : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = transactionDAO.insertTransactionPending(transaction);
			// A sell reserves its amount at submission: the contract's remaining face value is
			// reduced now, while the transaction is still pending. Rejection is the step that adds
			// it back. Success means either call touched a row.
			result += transactionDAO.substractRemainingFaceValue(transaction);
			
			returnCode = result>0?ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL:ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(), transaction.getOrderNo() });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Stores the whole IPO order with one DAO call. The message arguments come from the first IPO
	 * order only, so an empty order list makes get(0) throw after the insert, which is wrapped as
	 * ERROR_MANAGER.
	 */
	public ReturnCode insertPendingTransactionIPO(OrderIPO orderIPO) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT pending fi transaction booking ENGINE===> : "+orderIPO.getIPOOrders().size());
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("FITransactionDAO");
			int result = transactionDAO.insertIPOPending(orderIPO);
			returnCode = result>0?ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL:ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(orderIPO.getIPOOrders().get(0).getTrxType().shortValue()).getDescription(), orderIPO.getIPOOrders().get(0).getOrderNo() });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Stores a buy directly as approved, used when the gateway reports no workflow. The success
	 * code is first mapped with the order number and then mapped again with the type description
	 * and order number; the failure code gets only the second mapping.
	 */
	public ReturnCode insertApprovedTransactionBuy(Transaction transaction) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT approved fi transaction buy booking ENGINE===> : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = transactionDAO.insertTransactionApproved(transaction);
			
			returnCode = result>0?ReturnCode.mapReturnCodeMessage(ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT, new Object[] {transaction.getOrderNo() }):ReturnCode.TRANSACTION_FAILED_INSERT;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(), transaction.getOrderNo() });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Approved insert for a whole IPO order. As with the pending variant, the message reads the
	 * first IPO order's type and order number.
	 */
	public ReturnCode insertApprovedTransactionIPO(OrderIPO order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT approved fi transaction ipo booking ENGINE===> : "+order.getIPOOrders().size());
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = transactionDAO.insertTransactionApproved(order);
			
			returnCode = result>0?ReturnCode.mapReturnCodeMessage(ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT, new Object[] {order.getIPOOrders().get(0).getOrderNo() }):ReturnCode.TRANSACTION_FAILED_INSERT;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(order.getIPOOrders().get(0).getTrxType().shortValue()).getDescription(), order.getIPOOrders().get(0).getOrderNo() });
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Stores a sell directly as approved and reduces the contract's remaining face value in the
	 * same call, since this path has no pending step where the reduction would otherwise happen.
	 * Success means either DAO call touched a row.
	 */
	public ReturnCode insertApprovedTransactionSell(Transaction transaction) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT approved fi transaction sell booking ENGINE===> : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = transactionDAO.insertTransactionApproved(transaction);
			result += transactionDAO.substractRemainingFaceValue(transaction);
			
			
			returnCode = result>0?ReturnCode.mapReturnCodeMessage(ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT, new Object[] {transaction.getOrderNo() }):ReturnCode.TRANSACTION_FAILED_INSERT;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(), transaction.getOrderNo() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Chooses the status fields for an approved buy from the FI_SETTLEMENT_BEHAVIOUR system
	 * parameter, then writes status APPROVED. If the parameter matches neither ONLINE_BATCH nor
	 * MANUAL, both status fields stay as they are and only the approval status is written.
	 */
	public ReturnCode updateApprovedTransactionBuy(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("UPDATE approved fi transaction booking ENGINE===> : "+transaction);
			referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.FI_SETTLEMENT_BEHAVIOUR);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			// The parameter string is compared with the enum code rendered by String.valueOf, so
			// the stored value must be exactly that digit string. ONLINE_BATCH sets only the
			// process status and leaves the flow status untouched.
			if (sysParam.getParamValue().equals(
					String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode()))) {
				transaction.setProcessStatus(ProcessStatus.PRE_AUTOMATIC_GENERATION.getCode());
			} else if (sysParam.getParamValue().equals(
					String.valueOf(SettlementBehaviour.MANUAL.getCode()))) {
				// A booking window time puts the buy straight into BOOKED with PRE_BOOKING
				// processing. Without one, the next state is derived from the flow table.
				if(transaction.getWindowTime() != null){
					logger.info("window time : "+transaction.getWindowTime());
					transaction.setTrxFlowStatus(TransactionFlowStatus.BOOKED.getCode());
					transaction.setProcessStatus(ProcessStatus.PRE_BOOKING.getCode());
				}else{
					// Order matters: the new flow status is derived from the current pending
					// process status first, and getNextProcessStatus then reads that new flow
					// status. Swapping the two lines would derive the process status from the old
					// flow status.
					transaction.setTrxFlowStatus(TransactionFlowUtil
							.getInstance().getFlowStatusByPendingState(
									transaction.getTrxType(),
									transaction.getProcessStatus()));
					transaction.setProcessStatus(TransactionFlowUtil
							.getInstance().getNextProcessStatus(
									transaction.getTrxType(),
									transaction.getTrxFlowStatus()));
				}
			}
			int result = transactionDAO.updateTransactionStatus(transaction,
					TransactionStatus.APPROVED.getCode());
			// On success the approved code is mapped with the type description and then mapped
			// again with the same argument; on failure only the second mapping applies.
			returnCode = result > 0 ? ReturnCode
					.mapReturnCodeMessage(
							ReturnCode.TRANSACTION_SUCCESSFULLY_APPROVED,
							new Object[] { TrxType.fromInt(
									transaction.getTrxType().shortValue())
									.getDescription() })
					: ReturnCode.TRANSACTION_FAILED_APPROVED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[] { TrxType.fromInt(
							transaction.getTrxType().shortValue())
							.getDescription() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Same status rules as the MANUAL branch for buys, but applied to every sell regardless of the
	 * settlement behaviour parameter, which is not read here. The contract's remaining face value
	 * is not touched, because the pending insert already reserved it.
	 */
	public ReturnCode updateApprovedTransactionSell(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("UPDATE approved fi transaction sell ENGINE===> : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
						.getApplicationContext().getBean("FITransactionDAO");
			
				if(transaction.getWindowTime() != null){
					logger.info("window time : "+transaction.getWindowTime());
					transaction.setTrxFlowStatus(TransactionFlowStatus.BOOKED.getCode());
					transaction.setProcessStatus(ProcessStatus.PRE_BOOKING.getCode());
				}else{
					transaction.setTrxFlowStatus(TransactionFlowUtil
							.getInstance().getFlowStatusByPendingState(
									transaction.getTrxType(),
									transaction.getProcessStatus()));
					transaction.setProcessStatus(TransactionFlowUtil
							.getInstance().getNextProcessStatus(
									transaction.getTrxType(),
									transaction.getTrxFlowStatus()));
				}
			int result = transactionDAO.updateTransactionStatus(transaction,
					TransactionStatus.APPROVED.getCode());
			returnCode = result > 0 ? ReturnCode
					.mapReturnCodeMessage(
							ReturnCode.TRANSACTION_SUCCESSFULLY_APPROVED,
							new Object[] { TrxType.fromInt(
									transaction.getTrxType().shortValue())
									.getDescription() })
					: ReturnCode.TRANSACTION_FAILED_APPROVED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue())
							.getDescription() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * The IPO variant of the approval update follows the same parameter switch as buys, but its
	 * MANUAL branch has no window-time case and always uses the flow table.
	 */
	public ReturnCode updateApprovedTransactionIPO(IPOOrder transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("UPDATE approved fi transaction IPO ENGINE===> : "+transaction);
			referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = referenceLookupEngine
					.getSysParamById(SysParamId.FI_SETTLEMENT_BEHAVIOUR);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode()))) {
				transaction.setProcessStatus(ProcessStatus.PRE_AUTOMATIC_GENERATION.getCode());
			} else if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.MANUAL.getCode()))) {
				// The flow status is set before the process status because getNextProcessStatus
				// reads the value just stored.
				transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance()
						.getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));
				transaction.setProcessStatus(TransactionFlowUtil.getInstance()
						.getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
			}
			int result = transactionDAO.updateTransactionStatus(transaction,TransactionStatus.APPROVED.getCode());
			returnCode = result > 0 ? ReturnCode
					.mapReturnCodeMessage(
							ReturnCode.TRANSACTION_SUCCESSFULLY_APPROVED,
							new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() })
					: ReturnCode.TRANSACTION_FAILED_APPROVED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Writes the edited buy back for another approval round. Any updated row counts as success,
	 * and the code is mapped with the type description.
	 */
	public ReturnCode updateResubmitTransactionBuy(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {

			logger.info("UPDATE rejected fi transaction booking ENGINE===> : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = transactionDAO.updateTransactionForResubmit(transaction);
			returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT
					: ReturnCode.TRANSACTION_FAILED_RESUBMIT;

			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Besides updating the row, the resubmitted sell reserves its face value on the contract
	 * again. That amount was added back when the sell was rejected, so the reservation is taken
	 * anew here.
	 */
	public ReturnCode updateResubmitTransactionSell(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {

			logger.info("UPDATE rejected fi transaction booking ENGINE===> : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = transactionDAO.updateTransactionForResubmit(transaction);
			result += transactionDAO.substractRemainingFaceValue(transaction);
			returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT
					: ReturnCode.TRANSACTION_FAILED_RESUBMIT;

			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Closes a rejected buy: the flow status becomes CANCELLED, processing ends, the current user
	 * and time are stamped as last approver, and status REJECTED is written.
	 */
	public ReturnCode updateRejectedTransactionBuy(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("UPDATE rejected fi transaction booking ENGINE===> : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			transaction.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			transaction.setLastApprovedDate(new Date());
			int result = transactionDAO.updateTransactionStatus(transaction,TransactionStatus.REJECTED.getCode());
			returnCode = result>0?ReturnCode.TRANSACTION_SUCCESSFULLY_REJECTED:ReturnCode.TRANSACTION_FAILED_REJECTED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Closes a rejected sell the same way as a buy. Only when the status update touched a row does
	 * it also cancel the transaction's settlement and return the reserved face value to the
	 * contract.
	 */
	public ReturnCode updateRejectedTransactionSell(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("UPDATE rejected fi transaction booking ENGINE===> : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			transaction.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			transaction.setLastApprovedDate(new Date());
			int result = transactionDAO.updateTransactionStatus(transaction,
					TransactionStatus.REJECTED.getCode());
			if(result > 0){
				SettlementDAO settlementDao = (SettlementDAO) ContextHelper
						.getApplicationContext().getBean("FISettlementDAO");
				// The settlement object comes from the transaction itself, so a rejected sell must
				// carry one; a null here would be wrapped as ERROR_MANAGER. The Submitted code is
				// passed to the DAO together with the transaction id.
				Settlement settlement = transaction.getTransactionSettlement();
				settlement.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				settlement.setLastApprovedDate(new Date());
				settlement.setSettlementStatus(SettlementStatus.Cancelled.getCode());
				settlementDao.updateSettlementByTrxId(settlement, transaction.getTrxId(),SettlementStatus.Submitted.getCode());
				//add remaining face value
				transactionDAO.addRemainingFaceValue(transaction);
			}
			returnCode = result>0?ReturnCode.TRANSACTION_SUCCESSFULLY_REJECTED:ReturnCode.TRANSACTION_FAILED_REJECTED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Cancels a buy after rejection: it sets CANCELLED and END_FLOW on the object, writes status
	 * CANCELLED, and then records a cancellation of type REJECTED_TRANSACTION. Only the
	 * cancellation insert's row count decides success; the status update's count is ignored.
	 */
	public ReturnCode insertCancelledTransactionBuy(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("cancel rejected fi transaction booking : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			transactionDAO.updateTransactionStatus(transaction,TransactionStatus.CANCELLED.getCode());
			int result = transactionDAO.insertCancellation(transaction, CancellationType.REJECTED_TRANSACTION);
			returnCode = result>0?ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED:ReturnCode.TRANSACTION_FAILED_CANCELLED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Sell version of the cancellation. It leaves the contract's remaining face value alone, for
	 * the reason given below.
	 */
	public ReturnCode insertCancelledTransactionSell(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("cancel rejected fi transaction booking : "+transaction);
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			transactionDAO.updateTransactionStatus(transaction,
					TransactionStatus.CANCELLED.getCode());
			int result = transactionDAO.insertCancellation(transaction, CancellationType.REJECTED_TRANSACTION);
			// The amount reserved at submission was already returned to the contract's remaining
			// face value when the transaction was rejected.
			returnCode = result>0?ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED:ReturnCode.TRANSACTION_FAILED_CANCELLED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode ,new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Inserts a ready-made contract and then reloads its transaction by the contract's trxId, only
	 * to read the type description for the message. The reloaded transaction must exist, or the
	 * description lookup fails and is wrapped.
	 */
	public ReturnCode insertTransactionContract(Contract contract) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT contract");
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = transactionDAO.insertContract(contract);
			Transaction transaction = transactionDAO.getTransactionById(contract.getTrxId());
			returnCode = result>0?ReturnCode.mapReturnCodeMessage(ReturnCode.TRANSACTION_SUCCESSFULLY_APPROVED, new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() }):ReturnCode.TRANSACTION_FAILED_APPROVED;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Builds and inserts a contract for a buy, with a new random contract id and the current user
	 * and time as both creator and approver.
	 */
	public ReturnCode insertTransactionContract(Transaction transaction) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT contract no workflow");
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = 0;
			Date currentDate = new Date();
			transactionNoGenerator = (ReferenceNoGenerator) ContextHelper
					.getApplicationContext().getBean("FITransactionNoGenerator");
			Contract contract = new Contract();
			contract.setTrxId(transaction.getTrxId());
			// The number is generated with the BUY code. Face value and remaining face value both
			// start at the transaction's face value.
			contract.setContractNo(transactionNoGenerator.generateContractNo(TrxType.BUY.getCode()));
			// Writes the new contract number back onto the transaction. Callers run this before
			// insertApprovedTransactionBuy or updateApprovedTransactionBuy so that the stored
			// transaction carries the number.
			transaction.setContractNo(contract.getContractNo());
			contract.setFaceValue(transaction.getFaceValue());
			contract.setRemainingFaceValue(transaction.getFaceValue());
			contract.setTrxContractId(UUID.randomUUID());
			contract.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			contract.setCreatedDate(currentDate);
			contract.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			contract.setLastApprovedDate(currentDate);
			result = transactionDAO.insertContract(contract);
			returnCode = result>0?ReturnCode.mapReturnCodeMessage(ReturnCode.FI_CONTRACT_SUCCESFULLY_INSERT, new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() }):ReturnCode.FI_CONTRACT_FAILED_INSERT;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Reduces the stored contract's remaining face value by the transaction's face value and saves
	 * it; for example, 100 remaining less a sale of 30 leaves 70. Nothing here stops the result
	 * from going below zero, so that limit rests on checkRemainingFaceValue.
	 */
	public ReturnCode updateTransactionContract(Transaction transaction) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("update contract no workflow");
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int result = 0;
			Date currentDate = new Date();
			Contract contract = transactionDAO.getContractByContractNo(transaction.getContractNo());
			contract.setRemainingFaceValue(contract.getRemainingFaceValue().subtract(transaction.getFaceValue()));
			contract.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			contract.setLastApprovedDate(currentDate);
			result = transactionDAO.updateContract(contract);
			returnCode = result>0?ReturnCode.mapReturnCodeMessage(ReturnCode.FI_CONTRACT_SUCCESFULLY_INSERT, new Object[] { TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription() }):ReturnCode.FI_CONTRACT_FAILED_INSERT;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Runs the validations for the order's type and returns the first failing code without sending
	 * anything. Other transaction types skip validation entirely. Buy checks run minimum, maximum,
	 * increment and then inventory; sell checks run remaining face value and then sell type.
	 */
	public ReturnCode submitTransaction(TransactionType trxType, Order order)
			throws DraritorException {
		if(trxType.equals(TransactionType.CREATE_FI_BUY_TRANSACTION)){
			ReturnCode minBuy = checkMinimumBuying(order);
			if(!minBuy.equals(ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_VALID)) return minBuy;
			ReturnCode maxBuy = checkMaximumBuying(order);
			if(!maxBuy.equals(ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_VALID)) return maxBuy;
			ReturnCode incrementAmt = checkIncrementAmount(order);
			if(!incrementAmt.equals(ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_VALID)) return incrementAmt;
			ReturnCode remainingInventory = checkRemainingInventory(order);
			if(!remainingInventory.equals(ReturnCode.FI_TRANSACTION_REMAINING_INVENTORY_VALID)) return remainingInventory;
		} else if(trxType.equals(TransactionType.CREATE_FI_SELL_TRANSACTION)){
			ReturnCode remainingFaceValue = checkRemainingFaceValue(order);
			if(!remainingFaceValue.equals(ReturnCode.FI_TRANSACTION_REMAINING_FACE_VALUE_VALID)) return remainingFaceValue;
			ReturnCode sellType = checkSellType(order);
			if(!sellType.equals(ReturnCode.FI_TRANSACTION_SELL_VALUE_VALID)) return sellType;
		}
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper
					.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;
			// Each transaction is stamped, wrapped in a header carrying the current user's
			// identity, session and node, and submitted separately; there is no rollback of
			// earlier transactions if a later one fails.
			for (Transaction transaction : order.getTransactions()) {
				setCreatedBy(transaction);
				setCreatedDate(transaction);
				setLastApprovedBy(transaction);
				setLastApprovedDate(transaction);
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setSubmitterId(SecurityContextHelper
						.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper
						.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverName(SecurityContextHelper
						.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper
						.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper
						.getAuthenticatedPrincipal().getSessionId());
				// Only the buy type gets the buying module id; every other type, including sell,
				// is tagged with the selling module.
				if(trxType == TransactionType.CREATE_FI_BUY_TRANSACTION) userHeader.setModuleId(Module.FI_INCOME_TRANSACTION_BUYING.getCode());
				else userHeader.setModuleId(Module.FI_INCOME_TRANSACTION_SELLING.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				result = gateWay.submitData(trxType, transaction, userHeader);
				// AVM_NO_WORKFLOW means no approval is needed, so the transaction is stored as
				// approved at once. For a buy, the contract is created first so the approved row
				// carries its number.
				if(result.equals(ReturnCode.AVM_NO_WORKFLOW)){
					if(trxType.equals(TransactionType.CREATE_FI_BUY_TRANSACTION)){
						insertTransactionContract(transaction);
						result = insertApprovedTransactionBuy(transaction);
					}else if(trxType.equals(TransactionType.CREATE_FI_SELL_TRANSACTION)){
						result = insertApprovedTransactionSell(transaction);
					}
				}else if(result.isError()){
					continue;
				}else{
					if(trxType.equals(TransactionType.CREATE_FI_BUY_TRANSACTION)){
						result = insertPendingTransactionBuy(transaction);
					}else if(trxType.equals(TransactionType.CREATE_FI_SELL_TRANSACTION)){
						result = insertPendingTransactionSell(transaction);
					}
				}
			}
			// Only the last transaction's code is returned, so an earlier error can be overwritten
			// by a later success. An empty transaction list returns null.
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Sends the current user's approval for each transaction to the AVM gateway. Local records
	 * change only when the reply is AVM_TRANSACTION_COMPLETED; other non-error replies leave the
	 * database as it is. Returns the last transaction's code, or null for an empty order.
	 */
	public ReturnCode authorizeTransaction(TransactionType transactionType, Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			for (Transaction transaction : order.getTransactions()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setModuleId(Module.FI_TRANSACTION_IPO.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setPreviousObject(null);
				userHeader.setTrxId(transaction.getTrxId());
				userHeader.setCurrentObject(transaction);
				returnCode = avmGateway.approveTransaction(transactionType,AVMActionType.APPROVE_TRX, userHeader, transaction);
				if(!returnCode.isError()){
					if(returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
						if (transactionType.equals(TransactionType.CREATE_FI_BUY_TRANSACTION)) {
							// For a buy, the contract is created before the approved update so the
							// contract number set on the transaction is saved with it. Sells need
							// no contract here, since they act on an existing one.
							insertTransactionContract(transaction);
							returnCode = updateApprovedTransactionBuy(transaction);
						} else if (transactionType.equals(TransactionType.CREATE_FI_SELL_TRANSACTION)) {
							returnCode = updateApprovedTransactionSell(transaction);
						}
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	
	/**
	 * IPO version of the approval: each IPO order is sent to the AVM gateway, and only a completed
	 * reply triggers updateApprovedTransactionIPO. The last order's code is returned.
	 */
	public ReturnCode authorizeTransaction(TransactionType transactionType, OrderIPO order) throws DraritorException {
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			ReturnCode returnCode = null;
			for (IPOOrder ipoOrder : order.getIPOOrders()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setModuleId(Module.FI_TRANSACTION_IPO.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(ipoOrder);
				userHeader.setTrxId(ipoOrder.getTrxId());
				returnCode = avmGateway.approveTransaction(transactionType,AVMActionType.APPROVE_TRX, userHeader,ipoOrder);
				if(!returnCode.isError()){
					if(returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
						returnCode = updateApprovedTransactionIPO(ipoOrder);
					}
				}
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Sends a rejection with the given note to the AVM gateway. On a non-error reply, the local
	 * buy or sell is closed, and for sells the reserved face value is returned. The header is
	 * built before the try, so failures while reading the principal are not wrapped.
	 */
	public ReturnCode rejectTransaction(TransactionType transactionType, String rejectionNote, Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(transaction.getTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.FI_TRANSACTION_IPO.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setCurrentObject(transaction);
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(transactionType,AVMActionType.REJECT_TRX, userHeader, transaction);
			if (!returnCode.isError()) {
				if (transactionType.equals(TransactionType.CREATE_FI_BUY_TRANSACTION)) {
					returnCode = updateRejectedTransactionBuy(transaction);
				} else if (transactionType.equals(TransactionType.CREATE_FI_SELL_TRANSACTION)) {
					returnCode = updateRejectedTransactionSell(transaction);
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
 
	/**
	 * IPO rejection: after a non-error AVM reply, the local update is handed to the IPOOrderEngine
	 * bean. That engine's result is not used; the AVM gateway's code is returned instead.
	 */
	public ReturnCode rejectTransaction(TransactionType transactionType, String rejectionNote, IPOOrder transaction) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(transaction.getTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.FI_TRANSACTION_IPO.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setCurrentObject(transaction);
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(transactionType,AVMActionType.REJECT_TRX, userHeader, transaction);
			if (!returnCode.isError()) {
				IPOOrderEngine ipoEngine = (IPOOrderEngine) ContextHelper.getBean("IPOOrderEngine");
				ipoEngine.updateRejectedTransactionIPO(transaction);
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Cancels a workflow item from its stored AVM data. The serialized payload is deserialized
	 * once for the header and again for the gateway and the local cancellation. On a non-error
	 * reply, the payload must be a Transaction for the buy and sell branches to cast it.
	 */
	public ReturnCode cancelTransaction(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.FI_TRANSACTION_IPO.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		Object object = Serialization.deserializedObject(avmData.getSerializedData());
		messageHeader.setCurrentObject(object);
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			TransactionType trxType = TransactionType.fromInt(avmData.getTrxType());
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			// The returned code is the gateway's, not the local cancellation result, so a failed
			// cancellation insert is not reflected in it.
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if (!returnCode.isError()) {
				if (trxType.equals(TransactionType.CREATE_FI_BUY_TRANSACTION)) {
					insertCancelledTransactionBuy((Transaction)serializedData);
				} else if (trxType.equals(TransactionType.CREATE_FI_SELL_TRANSACTION)) {
					insertCancelledTransactionSell((Transaction)serializedData);
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Re-validates an edited transaction and resubmits it through the AVM gateway. The stored
	 * version, deserialized from avmData, travels as the previous object. The new transaction is
	 * stamped before validation, and any failing check returns before the gateway is contacted.
	 */
	public ReturnCode resubmitTransaction(AVMApplicationData avmData,Transaction newTransaction) throws DraritorException {
		TransactionType trxType = TransactionType.fromInt(avmData.getTrxType());
		Transaction currentTransaction = (Transaction)Serialization.deserializedObject(avmData.getSerializedData());
		Order currentOrder = new Order();
		List<Transaction> currentTransactions = new ArrayList<Transaction>();
		currentTransactions.add(currentTransaction);
		currentOrder.setTransactions(currentTransactions);
		Order newOrder = new Order();
		List<Transaction> newTransactions = new ArrayList<Transaction>();
		newTransactions.add(newTransaction);
		newOrder.setTransactions(newTransactions);
		setCreatedBy(newTransaction);
		setCreatedDate(newTransaction);
		setLastApprovedBy(newTransaction);
		setLastApprovedDate(newTransaction);
		if(trxType.equals(TransactionType.CREATE_FI_BUY_TRANSACTION)){
			ReturnCode minBuy = checkMinimumBuying(newOrder);
			if(!minBuy.equals(ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_VALID)) return minBuy;
			ReturnCode maxBuy = checkMaximumBuying(newOrder);
			if(!maxBuy.equals(ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_VALID)) return maxBuy;
			ReturnCode incrementAmt = checkIncrementAmount(newOrder);
			if(!incrementAmt.equals(ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_VALID)) return incrementAmt;
			// Resubmitted buys also need today's transaction date, a check the first submission in
			// submitTransaction does not run.
			ReturnCode trxDate = checkTransactionDate(newOrder);
			if(!trxDate.equals(ReturnCode.FI_TRANSACTION_DATE_VALID)) return trxDate;
			ReturnCode remainingInventory = checkRemainingInventory(newOrder);
			if(!remainingInventory.equals(ReturnCode.FI_TRANSACTION_REMAINING_INVENTORY_VALID)) return remainingInventory;
		} else if(trxType.equals(TransactionType.CREATE_FI_SELL_TRANSACTION)){
			ReturnCode remainingFaceValue = checkRemainingFaceValue(newOrder);
			if(!remainingFaceValue.equals(ReturnCode.FI_TRANSACTION_REMAINING_FACE_VALUE_VALID)) return remainingFaceValue;
			ReturnCode sellType = checkSellType(newOrder);
			if(!sellType.equals(ReturnCode.FI_TRANSACTION_SELL_VALUE_VALID)) return sellType;
		}
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.FI_TRANSACTION_IPO.getCode());
		userHeader.setPreviousObject(currentTransaction);
		userHeader.setCurrentObject(newTransaction);
		// This second assignment replaces the AVM transaction id set above, so the header carries
		// the new transaction's id.
		userHeader.setTrxId(newTransaction.getTrxId());
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),AVMActionType.RESUBMIT_TRX, userHeader, newTransaction);
			// After a non-error reply, the local row is updated. For a sell, this also reserves
			// the face value again on the contract.
			if (!returnCode.isError()) {
				if (trxType.equals(TransactionType.CREATE_FI_BUY_TRANSACTION)) {
					returnCode = updateResubmitTransactionBuy(newTransaction);
				} else if (trxType.equals(TransactionType.CREATE_FI_SELL_TRANSACTION)) {
					returnCode = updateResubmitTransactionSell(newTransaction);
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Plain lookup of a contract by its number, possibly null. Because only Exception is caught, a
	 * DraritorException from the DAO is also wrapped as ERROR_MANAGER.
	 */
	public Contract getContractByContractNo(String contractNo) throws DraritorException {
		Contract contract = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			contract = transactionDAO.getContractByContractNo(contractNo);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		logger.debug("getTransactionById : "+contract);
		
		return contract;
	}

	/**
	 * IPO version of the minimum check over the order's IPO orders. Here the bean lookup sits
	 * inside the try, so its failure is wrapped; the comparison and message are the same as for
	 * regular orders.
	 */
	public ReturnCode checkMinimumBuying(OrderIPO order) throws DraritorException {
		ReturnCode result = ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_VALID;
		List<IPOOrder> transactions = order.getIPOOrders();
		try {
			fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper
					.getApplicationContext().getBean("FIReferenceLookupDAO");
			for (IPOOrder transaction : transactions) {
				logger.info("check minimum buying : " + transaction.getProductId());
				BigDecimal minimumBuyingRule = fiReferenceLookupDAO.getProductMinimumBuyingRule(transaction.getProductId());
				if ( transaction.getFaceValue().compareTo(minimumBuyingRule) < 0) {
					Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
					result = ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result , new Object[] { product.getProductName(),product.getMinBuying() });
					return result;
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

	/**
	 * IPO version of the maximum check: the first IPO order above its product's maximum returns
	 * INVALID, and a value equal to the maximum passes.
	 */
	public ReturnCode checkMaximumBuying(OrderIPO order) throws DraritorException {
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_VALID;
		List<IPOOrder> transactions = order.getIPOOrders();
		try {
			for (IPOOrder transaction : transactions) {
				logger.info("check maximum buying : " + transaction.getProductId());
				BigDecimal maximumBuyingRule = fiReferenceLookupDAO.getProductMaximumBuyingRule(transaction.getProductId());
				if ( transaction.getFaceValue().compareTo(maximumBuyingRule) > 0) {
					Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
					result = ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),product.getMaxBuying() });
					return result;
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

	/**
	 * IPO version of the increment check. An increment of zero skips the rule, and otherwise the
	 * face value must divide evenly by the increment.
	 */
	public ReturnCode checkIncrementAmount(OrderIPO order) throws DraritorException {
		ReturnCode result = ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_VALID;
		List<IPOOrder> transactions = order.getIPOOrders();
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper
				.getApplicationContext().getBean("FIReferenceLookupDAO");
		try {
			for (IPOOrder transaction : transactions) {
				logger.info("check increment amount buying : "+ transaction.getProductId());
				BigDecimal incrementAmount = fiReferenceLookupDAO.getProductIncrementAmountRule(transaction.getProductId());
				if (incrementAmount.compareTo(BigDecimal.ZERO) != 0) {
					if (transaction.getFaceValue().remainder(incrementAmount).compareTo(BigDecimal.ZERO) != 0) {
						Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
						result = ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),product.getIncrementAmount() });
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
	
	/**
	 * Returns the DAO's full transaction list with no filtering here.
	 */
	public List<Transaction> getAllTransactionList() throws DraritorException {
		List<Transaction> transactionList = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			transactionList = transactionDAO.getAllTransactionList();

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return transactionList;
	}
	
	/**
	 * Looks up the transaction tied to a contract number and returns it, possibly null.
	 */
	public Transaction getTransactionByContractNo(String contractNo) throws DraritorException {
		Transaction transaction = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			transaction = transactionDAO.getTransactionByContractNo(contractNo);
	
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return transaction;
	}
	
	/**
	 * Reports true when the DAO counts at least one asset transfer for this account and product
	 * pair, and false for a count of zero.
	 */
	public boolean isAssetTransfered(UUID invAccountID, UUID productId) throws DraritorException {
		boolean result = false;
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");
			int count = transactionDAO
					.checkAssetTransfer(invAccountID, productId);
			if (count > 0)
				result = true;
		} catch(DraritorException ex) {
			throw ex;
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Returns the DAO's booking windows for the product as they are.
	 */
	public List<BookingWindow> selectBookingWindowByProductId(UUID productId) throws DraritorException{
		try {
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("FITransactionDAO");			
			return transactionDAO.selectBookingWindowByProductId(productId);
		} catch(DraritorException ex) {
			throw ex;
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	

}
