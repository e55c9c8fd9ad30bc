package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.AVMAdapter;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.engine.IHolidayHandler;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderRSP;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.RSP;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for unit trust transactions. It covers the scheduled cancel of stale pending approvals,
 * checks on the minimum balance left after a redemption or switching, and pass-through queries to
 * the DAO.
 */
public class TransactionEngine extends IHolidayHandler implements ITransactionEngine {
	private static final Logger logger = LogManager.getLogger(TransactionEngine.class);

	/**
	 * Reassigned from the application context by most methods before use, so its value is whatever
	 * the last call looked up.
	 */
	private TransactionDAO transactionDAO;

	@Override
	public void schedulerCancelPendingTransaction() throws DraritorException {
		logger.info("Enters TransactionEngine.schedulerCancelPendingTransaction()");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
				.getBean("ReferenceLookupEngine");
		transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
		long result = 0;
		try {

			Short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			// Pending approvals are swept only in a selling-agent deployment. Any other
			// application type returns without touching anything.
			if (appType.shortValue() == ApplicationType.SELLINGAGENT.getCode()) {

				List<UUID> listTrxId = new ArrayList<UUID>();

				AVMAdapter avmAdapter = new AVMAdapter();
				List<AVMApplicationData> pendingAVMTransactions = new ArrayList<AVMApplicationData>();
				List<AVMApplicationData> transactionsTobeCancelled = new ArrayList<AVMApplicationData>();
				List<AVMApplicationData> rspTobeCancelled = new ArrayList<AVMApplicationData>();

				// Approvals are grouped by transaction type code as a string. A type with no
				// pending entries is absent from the map and is skipped.
				Map<String, List<AVMApplicationData>> map = avmAdapter
						.getAllPendingTransactions(ModuleGroup.UT_TRANSACTION.getCode());

				if (map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.CREATE_RSP.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_RSP.getCode())));
				}

				if (map.get(String.valueOf(TransactionType.UPDATE_RSP.getCode())) != null) {
					pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.UPDATE_RSP.getCode())));
				}
				if (pendingAVMTransactions != null && !pendingAVMTransactions.isEmpty()) {

					for (AVMApplicationData data : pendingAVMTransactions) {
						// Approvals of any other serialized type are left pending untouched.
						Object serializedData = Serialization.deserializedObject(data.getSerializedData());
						if (serializedData instanceof Transaction) {
							Transaction transaction = (Transaction) serializedData;
							// Only a price date strictly before today's midnight qualifies, so
							// anything priced for today stays pending. A null price date never
							// cancels.
							if (transaction.getPriceDate() != null
									&& transaction.getPriceDate().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								transactionsTobeCancelled.add(data);
								listTrxId.add(transaction.getTrxId());
							}
						} else if (serializedData instanceof Switching) {
							Switching switching = (Switching) serializedData;
							Transaction outTransaction = switching.getSwitchingOut();
							Transaction inTransaction = switching.getSwitchingIn();
							// A switching is cancelled on either leg's past price date, but its
							// two trade ids are queued for the bulk cancel update only when the
							// switching-in leg's price date is past.
							if (outTransaction.getPriceDate() != null
									&& outTransaction.getPriceDate().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								transactionsTobeCancelled.add(data);
							}
							if (inTransaction.getPriceDate() != null
									&& inTransaction.getPriceDate().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								transactionsTobeCancelled.add(data);
								listTrxId.add(outTransaction.getTrxId());
								listTrxId.add(inTransaction.getTrxId());
							}
						} else if (serializedData instanceof RSP) {
							RSP rsp = (RSP) serializedData;
							// RSP approvals are aged by the RSP's own created date. OrderRSP
							// approvals, below, are aged by the approval's submit time. Either
							// way, anything from today is kept.
							if (rsp.getCreatedDate().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								rspTobeCancelled.add(data);
							}
						} else if (serializedData instanceof OrderRSP) {
							if (data.getSubmitTime().compareTo(DateUtil.getDateOnly(new Date())) < 0) {
								rspTobeCancelled.add(data);
							}
						}
					}
				}
				logger.debug("=-=-=-=-=-=-=-= transactions to be cancelled = " + transactionsTobeCancelled.size());
				if (!transactionsTobeCancelled.isEmpty()) {
					for (AVMApplicationData data : transactionsTobeCancelled) {
						// Each approval is cancelled one by one first. The collected trade ids are
						// then marked cancelled in a single DAO call.
						cancelPendingTransaction(data);
					}
					result = transactionDAO.updateTransactionCancel(listTrxId);
				}

				if (!rspTobeCancelled.isEmpty()) {
					// RSP approvals are cancelled through the RSP engine rather than this class.
					RSPEngine rspEngine = (RSPEngine) ContextHelper.getApplicationContext().getBean("RSPEngine");
					for (AVMApplicationData data : rspTobeCancelled) {
						rspEngine.cancelPendingTransaction(data);
					}
				}

				// redemption transactions older than 30 days are marked as finished
				Date date = DateUtil.getDateOnly(new Date());
				date = DateUtil.getDateMinusDay(date, 30);
				transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
				transactionDAO.setRedemTransactionFinish(date);
			}
		} catch (Exception ex) {
			// Every failure, including a DraritorException from the DAO or the approval calls, is
			// rewrapped as ERROR_MANAGER.
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	@Override
	public boolean isAssetTransfered(UUID invAccountID, UUID productId) throws DraritorException {
		boolean result = false;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			int count = transactionDAO.checkAssetTransfer(invAccountID, productId);
			// Any count above zero counts as transferred.
			if (count > 0) {
				result = true;
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public int countTransaction(Date holidayDate, List<ProductType> listProductType) throws DraritorException {
		int result = 0;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			// The count is over the given product types for that holiday date.
			result = transactionDAO.countTransactionsForHoliday(holidayDate, listProductType);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public int moveTransactionToNextWorkingDay(Holiday holiday) throws DraritorException {
		int result = 0;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.moveTransactionToNextWorkingDay(holiday);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public ReturnCode checkMinBalAfterRedemptionByUnit(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_UNIT_VALID;
		try {
			for (Transaction transaction : order.getTransactions()) {
				// Only partial-by-unit redemption lines are checked. Other redemption types pass
				// through unchanged.
				if (transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					// Available units are taken as of the product's last price date, not the trade
					// date.
					BigDecimal availableUnit = getAvailableUnit(transaction.getInvAccountId(), transaction.getProductId(),
							product.getLastPriceDate());
					// For example, 100 available minus 95 ordered leaves 5, which fails a minimum
					// of 10. Leaving exactly the minimum passes, because only a strictly smaller
					// balance is rejected.
					BigDecimal balanceAfterRed = availableUnit.subtract(transaction.getOrderUnit());
					if (balanceAfterRed.compareTo(product.getMinBalAfterRedemption()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),
								product.getMinBalAfterRedemption() });
						// The first failing line stops the scan. The result names that product and
						// its minimum, and later lines are not checked.
						break;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public ReturnCode checkMinBalAfterRedemptionByAmount(Order order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_AMOUNT_VALID;
		try {
			for (Transaction transaction : order.getTransactions()) {
				// Only partial-by-amount redemption lines are checked. The amount is turned into
				// units before the comparison.
				if (transaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(transaction.getProductId());
					
					BigDecimal availableUnit = getAvailableUnit(transaction.getInvAccountId(), transaction.getProductId(),
							product.getLastPriceDate());
					BigDecimal nav = transactionDAO.getBidNav(transaction.getProductId(), transaction.getTrxDate());
					// Despite the name, this is the order amount converted to units at the bid
					// NAV, not the balance left. For example, amount 1,000,000 at NAV 1,250 gives
					// 800 units. With 850 available that leaves 50, which fails a minimum of 100.
					// A zero NAV makes divide throw, which is reported as ERROR_MANAGER.
					BigDecimal balanceAfterRed = transaction.getTrxAmount().divide(nav, product.getAmountDecimal(),
							Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
					if (availableUnit.subtract(balanceAfterRed).compareTo(product.getMinBalAfterRedemption()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_REDEMPTION_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),
								product.getMinBalAfterRedemption() });
						break;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public ReturnCode checkMinBalAfterSwitchingByUnit(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_UNIT_VALID;
		try {
			for (Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				// Only the switching-out leg matters, and only when it is partial by unit. The
				// minimum used is the product's after-switching minimum.
				if (outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Unit.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					BigDecimal availableUnit = getAvailableUnit(outTransaction.getInvAccountId(),
							outTransaction.getProductId(), product.getLastPriceDate());
					BigDecimal balanceAfterSwi = availableUnit.subtract(outTransaction.getOrderUnit());
					if (balanceAfterSwi.compareTo(product.getMinBalAfterSwitching()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_UNIT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),
								product.getMinBalAfterSwitching() });
						break;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public ReturnCode checkMinBalAfterSwitchingByAmount(OrderSwitching order) throws DraritorException {
		ReturnCode result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_AMOUNT_VALID;
		try {
			for (Switching switching : order.getSwitchings()) {
				Transaction outTransaction = switching.getSwitchingOut();
				if (outTransaction.getRedemptionType().compareTo(RedemptionType.Partial_By_Amount.getCode()) == 0) {
					transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
					Product product = transactionDAO.getProductById(outTransaction.getProductId());
					BigDecimal availableUnit = getAvailableUnit(outTransaction.getInvAccountId(),
							outTransaction.getProductId(), product.getLastPriceDate());
					BigDecimal nav = transactionDAO.getBidNav(outTransaction.getProductId(), outTransaction.getTrxDate());
					// Same conversion as the redemption check, on the switching-out leg. Amount
					// divided by bid NAV, at the product's amount scale and rounding, gives the
					// units switched out.
					BigDecimal balanceAfterSwi = outTransaction.getTrxAmount().divide(nav, product.getAmountDecimal(),
							Rounding.roundingFrom(product.getAmountRounding()).getRoundingMode());
					if (availableUnit.subtract(balanceAfterSwi).compareTo(product.getMinBalAfterSwitching()) < 0) {
						result = ReturnCode.UT_TRANSACTION_MINIMUM_BALANCE_AFTER_SWITCHING_AMOUNT_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, new Object[] { product.getProductName(),
								product.getMinBalAfterSwitching() });
						break;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public BigDecimal getOfferNav(UUID productID, Date date) throws DraritorException {
		BigDecimal result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.getOfferNav(productID, date);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	@Deprecated
	public List<TransactionSummaryByBranch> listTransactionSummary(List<AVMApplicationData> resultMapSubscription)
			throws DraritorException {
		List<TransactionSummaryByBranch> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for (AVMApplicationData data : resultMapSubscription) {
				trxIds.add(data.getAvmTrxId());
			}
			// Uses the DAO field as set by an earlier call on this engine. This method does not
			// look it up itself.
			result = transactionDAO.listTransactionSummary(trxIds);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public List<TransactionSummaryByBranch> listTransactionSummaryIncoming(UUID userId, int trxType) throws DraritorException {
		List<TransactionSummaryByBranch> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			// Only Exception is caught here, so a DraritorException from the DAO is rewrapped as
			// ERROR_MANAGER rather than passed through.
			result = transactionDAO.listTransactionSummaryIncoming(userId, trxType);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public List<TransactionSummaryByBranch> listTransactionSummaryOutgoing(UUID userId, int trxType) throws DraritorException {
		List<TransactionSummaryByBranch> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listTransactionSummaryOutgoing(userId, trxType);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	@Deprecated
	public List<TransactionSummaryByProduct> listTransactionByAppType(List<AVMApplicationData> resultMapSubscription,
			UUID categoryId) throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for (AVMApplicationData data : resultMapSubscription) {
				trxIds.add(data.getAvmTrxId());
			}
			// Uses the DAO field as set by an earlier call on this engine. This method does not
			// look it up itself.
			result = transactionDAO.listTransactionByAppType(trxIds, categoryId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public List<TransactionSummaryByProduct> listTransactionByAppTypeIncoming(UUID userId, int trxType, UUID categoryId)
			throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			// Only Exception is caught here, so a DraritorException from the DAO is rewrapped as
			// ERROR_MANAGER rather than passed through.
			result = transactionDAO.listTransactionByAppTypeIncoming(userId, trxType, categoryId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	public List<TransactionSummaryByProduct> listTransactionByAppTypeOutgoing(UUID userId, int trxType, UUID categoryId)
			throws DraritorException {
		List<TransactionSummaryByProduct> result = null;
		try {
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			result = transactionDAO.listTransactionByAppTypeOutgoing(userId, trxType, categoryId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	@Override
	@Deprecated
	public List<Transaction> listTransactionByProduct(List<AVMApplicationData> resultMapSubscription, UUID branchId,
			UUID productId, Date dailyCutoff) throws DraritorException {
		List<Transaction> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for (AVMApplicationData data : resultMapSubscription) {
				trxIds.add(data.getAvmTrxId());
			}
			// Uses the DAO field as set by an earlier call on this engine. This method does not
			// look it up itself.
			result = transactionDAO.listTransactionByAppTypeAndProduct(trxIds, branchId, productId, dailyCutoff);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

}
