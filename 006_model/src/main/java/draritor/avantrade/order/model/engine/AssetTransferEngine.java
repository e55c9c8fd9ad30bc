/*
 * Serves asset-transfer screens by looking up investment accounts, transferable UT and FI
 * balances, FI prices, coupons, counterparties and settlement accounts, and by moving an order
 * through submission, approval and rejection. Each method fetches its DAO or gateway from the
 * application context at call time, and DAOs are stored in instance fields rather than injected.
 * Submission first checks available units and then sends the order to the gateway. When no
 * workflow applies the order is inserted directly; otherwise it is stored as pending. Approval and
 * rejection go through the AVM gateway and then update the stored order. Failures are logged and
 * surfaced as DraritorException, with unexpected exceptions wrapped under the ERROR_MANAGER code.
 */
package draritor.avantrade.order.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.AccountDAO;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.order.model.dao.AssetTransferDAO;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.AssetTransferBalance;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AssetTransferEngine extends CommonEngine {

	/**
	 * Both DAO fields are overwritten by a bean lookup at the start of every method that uses
	 * them, so no method depends on a value left behind by an earlier call.
	 */
	private AccountDAO accountDAO;
	private AssetTransferDAO assetTransferDAO;
	
	private static final Logger logger = LogManager.getLogger(AssetTransferEngine.class);

	/**
	 * Returns one page of investment accounts matching the example object plus the CIF and
	 * customer-name filters, using offset and limit as given. There is no separate
	 * DraritorException branch, so any exception from the lookup or the DAO is logged and
	 * rewrapped under ERROR_MANAGER.
	 */
	public List<InvestmentAccountExt> getListInvestmentAccount(InvestmentAccountExt inv, String cif, String customerName,
			int offset, int limit) throws DraritorException {
		logger.info("[Asset Transfer] Start - getListInvestmentAccount"); 
		
		List<InvestmentAccountExt> result = null;
		
		try {
			accountDAO = (AccountDAO) ContextHelper.getApplicationContext().getBean("AccountDAO");
			result = accountDAO.getListInvestmentAccount(inv, cif, customerName, "", offset, limit);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}	
		return result;
	}
	
	/**
	 * Uses the same filters as getListInvestmentAccount, so callers can size paging from it; for
	 * example a count of 45 with a limit of 20 means three pages at offsets 0, 20 and 40. A
	 * DraritorException passes through unchanged and anything else is wrapped.
	 */
	public long getCountInvestmentAccount(InvestmentAccountExt inv, String cif, String customerName) throws DraritorException {
		logger.info("[Asset Transfer] Start - getCountInvestmentAccount");
		
		long result = 0;
		
		try {
			accountDAO = (AccountDAO) ContextHelper.getApplicationContext().getBean("AccountDAO");
			result = accountDAO.getCountInvestmentAccount(inv, cif, customerName, "");
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}	
		return result;
	}
	
	/**
	 * Builds one list of transferable balances, with all UT entries first and then all FI entries.
	 * Each entry is tagged with its module group value and flagged applicable only when the
	 * active-transaction count for its product is zero.
	 */
	public List<AssetTransferBalance> getAssetTransferBalanceByInvAccId(UUID invAccountId) throws DraritorException {
		logger.info("[Asset Transfer] Start - getAssetTransferBalanceByInvAccId");
		
		List<AssetTransferBalance> result = new ArrayList<AssetTransferBalance>();
		
		try {
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			
			List<AssetTransferBalance> utResult = assetTransferDAO.
						listUTAssetTransferBalanceByInvAccIdTransferDate(invAccountId);
			// For each UT balance the count query receives the account, the product, the cancelled
			// status code and the balance date. A count of 2 marks the balance not applicable, and
			// a count of 0 marks it applicable.
			for (AssetTransferBalance assetTransferBalance : utResult) {
				int count = assetTransferDAO.countUTActiveTransactions(invAccountId, assetTransferBalance.getProductId(),
						TransactionStatus.CANCELLED.getCode(), assetTransferBalance.getBalanceDate());
				logger.debug("count UT active transactions: " + count);
				if (count > 0) {
					assetTransferBalance.setApplicableForAssetTransfer(false);
				} else {
					assetTransferBalance.setApplicableForAssetTransfer(true);
				}
				assetTransferBalance.setType(ModuleGroup.UT_TRANSACTION.getValue());
				result.add(assetTransferBalance);
			}
			
			// FI balances follow the same rule through the FI-specific DAO queries. They are
			// appended after the UT loop, so UT rows always precede FI rows in the result.
			List<AssetTransferBalance> fiResult = assetTransferDAO.
					listFIAssetTransferBalanceByInvAccIdTransferDate(invAccountId);
			for (AssetTransferBalance assetTransferBalance : fiResult) {
				int count = assetTransferDAO.countFIActiveTransactions(invAccountId, assetTransferBalance.getProductId(),
						TransactionStatus.CANCELLED.getCode(), assetTransferBalance.getBalanceDate());
				logger.debug("count FI active transactions: " + count);
				if (count > 0) {
					assetTransferBalance.setApplicableForAssetTransfer(false);
				} else {
					assetTransferBalance.setApplicableForAssetTransfer(true);
				}
				assetTransferBalance.setType(ModuleGroup.FI_TRANSACTION.getValue());
				result.add(assetTransferBalance);
			}
			
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}	
		return result;
	}
	
	/**
	 * Validates, stamps and submits an order. The trxType decides the gateway call and whether a
	 * direct insert may follow.
	 */
	public ReturnCode submitOrderAssetTransfer(TransactionType trxType, OrderAssetTransfer order) throws DraritorException {
		logger.debug("[Asset Transfer] Start - submitOrderAssetTransfer");
		
		// Audit fields are stamped before validation, so the order sent to the gateway already
		// carries creator and approver values. The stamping happens even when the unit check then
		// stops the submission.
		setCreatedBy(order);
		setCreatedDate(order);
		setLastApprovedBy(order);
		setLastApprovedDate(order);
		
		// Any code other than AVAILABLE_UNIT_VALID is returned straight to the caller, and nothing
		// is sent to the gateway or stored.
		ReturnCode availableUnit = checkAvailableUnit(order);
		if (!availableUnit.equals(ReturnCode.ASSET_TRANSFER_TRANSACTION_AVAILABLE_UNIT_VALID)) {
			return availableUnit;
		}
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;
			// The header gets a fresh random transaction id and records the logged-in principal as
			// submitter. The same username is also set as approver name, and the order is passed
			// as current object with no previous object.
			MessageHeader userHeader = new MessageHeader();
			userHeader.setTrxId(UUID.randomUUID());
			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			userHeader.setModuleId(Module.ASSET_TRANSFER.getCode());
			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(order);
			result = gateWay.submitData(trxType, order, userHeader);
			// On AVM_NO_WORKFLOW the order is stored at once: the version date is set, and for
			// CREATE_ASSET_TRANSFER only, the code from insertAssetTransfer replaces the
			// gateway's. Other transaction types return AVM_NO_WORKFLOW with nothing inserted.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(order);
				if (trxType.equals(TransactionType.CREATE_ASSET_TRANSFER)) {
					result = insertAssetTransfer(order);
				}
			} else if (!result.isError()) {
				insertOrderPendingAssetTransfer(order);
			}
			return result;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}	
	}
	
	/**
	 * Inserts the order directly and turns the affected-row count into a code: 1 row gives
	 * DATA_SUCCESSFULLY_INSERT and 0 rows give DATA_FAILED_INSERT.
	 */
	public ReturnCode insertAssetTransfer(OrderAssetTransfer order) throws DraritorException {
		ReturnCode returnCode = null;
		
		try {
			logger.info("INSERT Asset Transfer ENGINE===> : " + order);
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			int result = assetTransferDAO.insertAssetTransfer(order);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
			// Only the first asset transfer decides the message arguments. A UT module id takes
			// the trx type description and order number from its UT outgoing leg; any other value
			// uses the FI leg and the FI TrxType enum. An empty list or a missing leg throws, and
			// that exception is wrapped under ERROR_MANAGER.
			if (order.getAssetTransfers().get(0).getModuleId().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())) {
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
						new Object[] { TrxType.fromInt(order.getAssetTransfers().get(0).getUTAssetTransferOut().getTrxType()
										.shortValue()).getDescription(), order.getAssetTransfers().get(0).getUTAssetTransferOut().getOrderNo()});
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
						new Object[] { draritor.avantrade.fi.model.constant.TrxType.fromInt(order.getAssetTransfers().get(0).getFIAssetTransferOut()
										.getTrxType().shortValue()).getDescription(), order.getAssetTransfers().get(0).getFIAssetTransferOut().getOrderNo()});
			}
			return returnCode;
		} catch (DraritorException ex) {
			// A DraritorException passes up here without being logged, while every other exception
			// is logged and wrapped.
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Stores an order that awaits approval in two steps: first the asset transfer itself, then its
	 * pending-order record.
	 */
	public ReturnCode insertOrderPendingAssetTransfer(OrderAssetTransfer order) throws DraritorException {
		logger.info("[Asset Transfer] Start - insertOrderPendingAssetTransfer");
		
		ReturnCode returnCode = null;
		
		try {
			logger.info("INSERT OrderPending ENGINE===> : " + order);
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			int result = assetTransferDAO.insertAssetTransfer(order);
			
			// The pending record is written only if the base insert affected rows, and the final
			// code follows the second insert. For example, 1 row then 0 rows gives
			// TRANSACTION_FAIL_SEND_TO_APPROVAL, while 0 rows on the first insert skips the second
			// step and also fails. Message arguments are built the same way as in
			// insertAssetTransfer.
			if (result > 0) {
				result = assetTransferDAO.insertOrderPendingAssetTransfer(order);
			}
			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
			if (order.getAssetTransfers().get(0).getModuleId().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())) {
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
						new Object[] { TrxType.fromInt(order.getAssetTransfers().get(0).getUTAssetTransferOut().getTrxType()
										.shortValue()).getDescription(), order.getAssetTransfers().get(0).getUTAssetTransferOut().getOrderNo()});
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
						new Object[] { draritor.avantrade.fi.model.constant.TrxType.fromInt(order.getAssetTransfers().get(0).getFIAssetTransferOut()
										.getTrxType().shortValue()).getDescription(), order.getAssetTransfers().get(0).getFIAssetTransferOut().getOrderNo()});
			}
			
			return returnCode;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Returns the DAO's sell price for the product and transfer date unchanged, so a null from the
	 * DAO reaches the caller. Every exception, whatever its type, is wrapped under ERROR_MANAGER.
	 */
	public BigDecimal getFISellPriceByProductIdAndPriceDate(UUID productId, Date transferDate) throws DraritorException {
		logger.info("[Asset Transfer] Start - getFISellPriceByProductId");
		BigDecimal sellPrice = null;
		
		try {
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			sellPrice = assetTransferDAO.getFISellPriceByProductIdAndPriceDate(productId, transferDate);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return sellPrice;
	}
	
	/**
	 * Returns the coupon for the product and transfer date exactly as the DAO gives it. A single
	 * catch wraps every exception under ERROR_MANAGER.
	 */
	public Coupon getCouponByProductIdAndPriceDate(UUID productId, Date transferDate) throws DraritorException {
		logger.info("[Asset Transfer] Start - getCouponByProductIdAndPriceDate");
		
		Coupon coupon = null;
		
		try {
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			coupon = assetTransferDAO.getCouponByProductIdAndPriceDate(productId, transferDate); 
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return coupon;
	}
	
	/**
	 * Checks every entry without stopping at the first failure, so the DAO is called once per
	 * asset transfer. For example, three entries with the second failing still run three checks
	 * and return INVALID. An empty list leaves isValid true and returns VALID.
	 */
	public ReturnCode checkAvailableUnit(OrderAssetTransfer order) throws DraritorException {
		logger.info("[Asset Transfer] Start - checkAvailableUnit");
		
		ReturnCode returnCode = null;
		
		try {
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			boolean isValid = true;
			for (AssetTransfer assetTransfer : order.getAssetTransfers()) {
				if (!assetTransferDAO.checkAvailableUnit(assetTransfer)) {
					isValid = false;
				}
			}
			
			if(isValid) {
				returnCode = ReturnCode.ASSET_TRANSFER_TRANSACTION_AVAILABLE_UNIT_VALID;
			} else {
				returnCode = ReturnCode.ASSET_TRANSFER_TRANSACTION_AVAILABLE_UNIT_INVALID;
			}
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Approves a pending transfer through the AVM gateway, then writes the approval to the stored
	 * order.
	 */
	public ReturnCode authorizeAssetTransfer(AVMApplicationData avmData) throws DraritorException {
		logger.debug("[Asset Transfer] Start - authorizeAssetTransfer");
		ReturnCode returnCode = null;
		
		try {
			// The order is rebuilt from the serialized data carried by the AVM record, not taken
			// from the caller. The header reuses the AVM transaction id and records the current
			// user as approver.
			OrderAssetTransfer order = (OrderAssetTransfer) Serialization.deserializedObject(avmData.getSerializedData());
			MessageHeader userHeader = new MessageHeader();
			userHeader.setTrxId(avmData.getAvmTrxId());
			userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setModuleId(Module.ASSET_TRANSFER.getCode());
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(order);
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(
					TransactionType.fromInt(avmData.getTrxType()), 
					AVMActionType.APPROVE_TRX, 
					userHeader, 
					order
					);
			// On a non-error answer the approval fields are stamped again and the code from
			// updateOrderApproveAssetTransfer replaces the gateway's. An error code from the
			// gateway is returned as is, with no update.
			if(!returnCode.isError()){
				setLastApprovedBy(order);
				setLastApprovedDate(order);
			
				returnCode = updateOrderApproveAssetTransfer(order);
			}
			
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}	
		return returnCode;
	}
	
	/**
	 * Rejects a pending transfer. Unlike approval, the order object comes from the caller, and the
	 * rejection note travels in the header remarks.
	 */
	public ReturnCode rejectAssetTransfer(AVMApplicationData avmData, String rejectionNote, OrderAssetTransfer order)
			throws DraritorException {
		logger.info("[Asset Transfer] Start - rejectAssetTransfer");
		
		ReturnCode returnCode = null;
		
		// The header is built before the try block, so a failure while reading the authenticated
		// principal propagates as is instead of being logged and wrapped.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.ASSET_TRANSFER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(
					TransactionType.fromInt(avmData.getTrxType()), 
					AVMActionType.REJECT_TRX, 
					userHeader, order);
			// After a non-error rejection the order is stamped and its stored state updated. The
			// caller receives the gateway's code; the code from updateOrderRejectAssetTransfer is
			// not returned.
			if(!returnCode.isError()){
				setLastApprovedBy(order);
				setLastApprovedDate(order);
			
				updateOrderRejectAssetTransfer(order);
			}
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}	
		
		return returnCode;
	}
	
	/**
	 * Turns the reject update's row count into DATA_SUCCESSFULLY_UPDATE or DATA_FAILED_UPDATE. The
	 * message argument is the TrxType constant itself, not its description, and carries no order
	 * number. If the first entry's module id matches neither UT nor FI, the code is returned
	 * unmapped.
	 */
	public ReturnCode updateOrderRejectAssetTransfer(OrderAssetTransfer order) throws DraritorException {
		logger.info("[Asset Transfer] Start - updateOrderRejectAssetTransfer");
		
		ReturnCode returnCode = null;
		
		try {
			logger.info("Update OrderReject ENGINE===> : " + order);
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			int result = assetTransferDAO.updateOrderRejectAssetTransfer(order);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
			if (order.getAssetTransfers().get(0).getModuleId().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())) {
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
						new Object[] { TrxType.fromInt(order.getAssetTransfers().get(0).getUTAssetTransferOut().getTrxType()
										.shortValue())});
			} else if (order.getAssetTransfers().get(0).getModuleId().equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())) {
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
						new Object[] { draritor.avantrade.fi.model.constant.TrxType.fromInt(order.getAssetTransfers().get(0).getFIAssetTransferOut().getTrxType()
										.shortValue())});
			}
			return returnCode;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Applies the same row-count and message mapping as the reject update, but against the approve
	 * update in the DAO. authorizeAssetTransfer returns this method's code to its caller.
	 */
	public ReturnCode updateOrderApproveAssetTransfer(OrderAssetTransfer order) throws DraritorException {
		logger.info("[Asset Transfer] Start - updateOrderApproveAssetTransfer");
		
		ReturnCode returnCode = null;
		try {
			logger.info("Update OrderApprove ENGINE===> : " + order);
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			int result = assetTransferDAO.updateOrderApproveAssetTransfer(order);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
			if (order.getAssetTransfers().get(0).getModuleId().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())) {
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
						new Object[] { TrxType.fromInt(order.getAssetTransfers().get(0).getUTAssetTransferOut().getTrxType()
										.shortValue())});
			} else if (order.getAssetTransfers().get(0).getModuleId().equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())) {
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
						new Object[] { draritor.avantrade.fi.model.constant.TrxType.fromInt(order.getAssetTransfers().get(0).getFIAssetTransferOut().getTrxType()
										.shortValue())});
			}
			return returnCode;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Looks up the counterparty id for a contract number and returns it unchanged, including a
	 * null if the DAO gives one. Every exception is wrapped under ERROR_MANAGER.
	 */
	public UUID getCounterPartyIdByContractNo(String contractNo) throws DraritorException {
		logger.info("[Asset Transfer] Start - getCounterPartyIdByContractNo");
		
		UUID counterPartyId = null;
		
		try {
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			counterPartyId = assetTransferDAO.getCounterPartyIdByContractNo(contractNo); 
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return counterPartyId;
	}
	
	/**
	 * Returns the settlement account for the given account number directly from the DAO. A single
	 * catch logs and wraps any exception under ERROR_MANAGER.
	 */
	public SettlementAccount getSettlementAccountBySettlementAccountNo(String stlAccountNo) throws DraritorException {
		logger.info("[Asset Transfer] Start - getSettlementAccountBySettlementAccountNo");
		
		SettlementAccount settlementAccount = null;
		
		try {
			assetTransferDAO = (AssetTransferDAO) ContextHelper.getApplicationContext().getBean("AssetTransferDAO");
			settlementAccount = assetTransferDAO.getSettlementAccountBySettlementAccountNo(stlAccountNo); 
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return settlementAccount;
	}

}
