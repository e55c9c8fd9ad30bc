/*
 * Validates, submits, approves, rejects and cancels mass switching orders that move holdings from
 * one product to another, and records the results through a DAO looked up from the application
 * context. A submit runs a fixed chain of pending-work checks and then hands the order to the
 * gateway; if no approval workflow applies, the switch is inserted at once, otherwise it is stored
 * as a pending order. Approve, reject and cancel each go through the approval gateway first and
 * update the stored transactions only when the gateway returns a non-error code. Every check
 * reports through ReturnCode, and MASS_SWITCHING_AVAILABLE means the next step may proceed.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.MassSwitchingDAO;
import draritor.avantrade.ut.model.domain.MassSwitching;
import draritor.avantrade.ut.model.domain.OrderMassSwitching;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends CommonEngine, whose setters stamp the created, updated, approved and version audit
 * fields on an order before it is stored or sent.
 */
public class MassSwitchingEngine extends CommonEngine {

	private static final Logger	logger	= LogManager.getLogger(MassSwitchingEngine.class);

	/**
	 * Holds the DAO from the most recent lookup. Each method fetches the "MassSwitchingDAO" bean
	 * again before using it, so the field is never read without first being set in the same call.
	 */
	private MassSwitchingDAO	massSwitchingDAO;

	/**
	 * Returns the single outstanding-unit row that the DAO finds for the product at its latest
	 * balance date. A DraritorException from the DAO passes through unchanged, and any other
	 * exception is logged and wrapped with the ERROR_MANAGER code.
	 */
	public MassSwitching getOutstandingUnitFromMaxBalanceDate(UUID productId) throws DraritorException {
		MassSwitching massSwitching = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			massSwitching = massSwitchingDAO.getOutstandingUnitFromMaxBalanceDate(productId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return massSwitching;
	}

	/**
	 * Returns the list version of the outstanding-unit lookup for one product. This method has no
	 * separate DraritorException branch, so every failure, including a DraritorException, is
	 * logged and wrapped again with the ERROR_MANAGER code.
	 */
	public List<MassSwitching> listOutstandingUnitFromMaxBalanceDate(UUID productId) throws DraritorException {
		List<MassSwitching> result = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			result = massSwitchingDAO.listOutstandingUnitFromMaxBalanceDate(productId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Stamps all audit fields before any check runs, so the order carries creator and approver
	 * data both on the direct-insert path and on the pending path.
	 */
	public ReturnCode submitMassSwitching(TransactionType trxType, OrderMassSwitching orderMassSwitching) throws DraritorException {
		setLastUpdatedBy(orderMassSwitching);
		setLastUpdatedDate(orderMassSwitching);
		setLastApprovedBy(orderMassSwitching);
		setLastApprovedDate(orderMassSwitching);
		setCreatedBy(orderMassSwitching);
		setCreatedDate(orderMassSwitching);

		// The checks run in this order: adjustment, manual reconcile, asset transfer, mass
		// redemption, then pending transactions. The first result that is not
		// MASS_SWITCHING_AVAILABLE is returned with its message, and the later checks and the
		// gateway call are skipped.
		ReturnCode pendingAdjustment = hasPendingAdjustment(orderMassSwitching);
		if (!pendingAdjustment.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingAdjustment;
		}

		ReturnCode pendingManRec = hasPendingManualReconcile(orderMassSwitching);
		if (!pendingManRec.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingManRec;
		}

		ReturnCode pendingAssetTransfer = hasPendingAssetTransfer(orderMassSwitching);
		if (!pendingAssetTransfer.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingAssetTransfer;
		}

		ReturnCode pendingMassRed = hasPendingMassRedemption(orderMassSwitching);
		if (!pendingMassRed.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingMassRed;
		}

		ReturnCode pendingTrx = hasPendingTransaction(orderMassSwitching);
		if (!pendingTrx.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingTrx;
		}

		// Builds a fresh header with a random transaction id. The logged-in principal fills both
		// the submitter fields and the approver name, and the order goes in as the current object
		// with no previous object.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_MASS_SWITCHING.getCode());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(orderMassSwitching);

		try {
			// The gateway's code chooses the path. AVM_NO_WORKFLOW means the switch is inserted
			// directly, after the version date is set. Any other non-error code means the order
			// waits for approval and is saved as pending. An error code is returned as it is and
			// nothing is stored.
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, orderMassSwitching, userHeader);
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) { // direct processing, if no avm is involved
				setLastVersionDate(orderMassSwitching);
				result = insertMassSwitching(orderMassSwitching);
			} else if (!result.isError()) { // sent to approval, keep the order as pending
				result = insertOrderMassSwitchingPending(orderMassSwitching);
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
	 * Counts pending mass switchings for the same source and target products. When the count is 3,
	 * for example, the result is MASS_SWITCHING_UNAVAILABLE mapped with the source product name
	 * and "Mass Switching". When the count is 0, the plain MASS_SWITCHING_AVAILABLE code is
	 * returned without message mapping.
	 */
	public ReturnCode hasPendingMassSwitching(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int result = massSwitchingDAO.countPendingMassSwitching(orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo());
			returnCode = (result > 0) ? ReturnCode.MASS_SWITCHING_UNAVAILABLE : ReturnCode.MASS_SWITCHING_AVAILABLE;
			// Only the unavailable case needs the message arguments, so the available code is
			// returned early and unchanged.
			if (returnCode != ReturnCode.MASS_SWITCHING_UNAVAILABLE) {
				return returnCode;
			}
			return ReturnCode.mapReturnCodeMessage(ReturnCode.MASS_SWITCHING_UNAVAILABLE, new Object[] { orderMassSwitching.getProductIdNameFrom(), "Mass Switching" });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Stores an order that is waiting for approval, together with a MassSwitching header row. The
	 * header's id, creator, approver and source product come from the first outgoing transaction,
	 * and its target product comes from the first incoming transaction. Both lists must therefore
	 * hold at least one entry; an empty list throws, and that failure is wrapped with
	 * ERROR_MANAGER.
	 */
	public ReturnCode insertOrderMassSwitchingPending(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT OrderPending ENGINE===> : " + orderMassSwitching);
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			MassSwitching massSwitching = new MassSwitching();
			massSwitching.setMassSwitchingId(orderMassSwitching.getTransactionsOut().get(0).getMassSwitchingID());
			massSwitching.setTotalOutstanding(orderMassSwitching.getTotalOutStanding());
			massSwitching.setMassSwitchingDate(orderMassSwitching.getMassSwitchingDate());
			massSwitching.setCreatedBy(orderMassSwitching.getTransactionsOut().get(0).getCreatedBy());
			massSwitching.setCreatedDate(orderMassSwitching.getTransactionsOut().get(0).getCreatedDate());
			massSwitching.setProductIdFrom(orderMassSwitching.getTransactionsOut().get(0).getProductId());
			massSwitching.setProductIdTo(orderMassSwitching.getTransactionsIn().get(0).getProductId());
			massSwitching.setLastApprovedBy(orderMassSwitching.getTransactionsOut().get(0).getLastApprovedBy());
			massSwitching.setLastApprovedDate(orderMassSwitching.getTransactionsOut().get(0).getLastApprovedDate());

			// A DAO count above zero maps to TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL, so 1 row
			// gives success and 0 gives TRANSACTION_FAIL_SEND_TO_APPROVAL. Either code is then
			// filled with the description of the first outgoing transaction's type, read through
			// its short value, and that transaction's order number.
			int result = massSwitchingDAO.insertOrderPending(orderMassSwitching, massSwitching);
			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
					new Object[] { TrxType.fromInt(orderMassSwitching.getTransactionsOut().get(0).getTrxType().shortValue()).getDescription(), orderMassSwitching.getTransactionsOut().get(0).getOrderNo() });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Rebuilds the order from the serialized data held by the approval item. The deserialization
	 * sits outside the try block, so its failures are not wrapped with ERROR_MANAGER here.
	 */
	public ReturnCode authorizeMassSwitching(AVMApplicationData avmData) throws DraritorException {
		OrderMassSwitching applicationData = (OrderMassSwitching) Serialization.deserializedObject(avmData.getSerializedData());

		ReturnCode pendingAdjustment = hasPendingAdjustment(applicationData);
		if (!pendingAdjustment.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingAdjustment;
		}

		ReturnCode pendingManRec = hasPendingManualReconcile(applicationData);
		if (!pendingManRec.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingManRec;
		}

		ReturnCode pendingAssetTransfer = hasPendingAssetTransfer(applicationData);
		if (!pendingAssetTransfer.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingAssetTransfer;
		}

		ReturnCode pendingMassRed = hasPendingMassRedemption(applicationData);
		if (!pendingMassRed.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingMassRed;
		}

		// Repeats the submit-time checks before approving. The last check uses the
		// approve-specific pending-transaction count instead of the one used at submit, and both
		// counts are taken for the same products and switching date.
		ReturnCode pendingTrx = hasPendingTransactionApprove(applicationData);
		if (!pendingTrx.equals(ReturnCode.MASS_SWITCHING_AVAILABLE)) {
			return pendingTrx;
		}

		// The header reuses the approval item's transaction id, so the gateway acts on the
		// existing request. The current principal is recorded as approver.
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.UT_MASS_SWITCHING.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(applicationData);

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Audit stamps are applied only after the gateway accepts the approval, and the order
			// is already passed to the gateway before they change. The stored transactions then
			// move to ORDERED status and flow, with the PRE_ALLOCATION process status, and the
			// result of that update becomes the return code.
			if (!returnCode.isError()) {
				setLastVersionDate(applicationData);
				setLastUpdatedBy(applicationData);
				setLastUpdatedDate(applicationData);
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				returnCode = updateOrderMassSwitchingApprove(applicationData);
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
	 * Rejects with the order passed in by the caller rather than one deserialized from the
	 * approval item. The rejection note travels in the header remarks.
	 */
	public ReturnCode rejectMassSwitching(AVMApplicationData avmData, String rejectionNote, OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.UT_MASS_SWITCHING.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, orderMassSwitching);
			// After a non-error gateway result, the transactions are marked REJECTED with a
			// CANCELLED flow and END_FLOW. The returned code is still the gateway's code, not the
			// result of the update.
			if (!returnCode.isError()) {
				updateOrderMassSwitchingReject(orderMassSwitching);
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
	 * Cancels on behalf of the current user, who is recorded as submitter, and uses the approval
	 * item's transaction id.
	 */
	public ReturnCode cancelMassSwitching(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;

		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.UT_MASS_SWITCHING.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// Here the order is deserialized inside the try block, so any failure while rebuilding
			// it is logged and rethrown with the ERROR_MANAGER code.
			OrderMassSwitching orderMassSwitching = (OrderMassSwitching) Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, orderMassSwitching);
			// On success the transactions are set to CANCELLED status and flow with END_FLOW, and
			// the gateway's code is returned.
			if (!returnCode.isError()) {
				updateOrderMassSwitchingCancel(orderMassSwitching);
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
	 * Updates every transaction of this mass switching id for the source and target product pair
	 * in a single DAO call. The three status codes differ between approve, reject and cancel, and
	 * that is the only difference between the three update methods.
	 */
	public ReturnCode updateOrderMassSwitchingApprove(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("Approve Order Mass Switching : " + orderMassSwitching);
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int resultTRX = massSwitchingDAO.updateMassSwitchingTransaction(orderMassSwitching.getMassSwitchingId(), orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo(),
					TransactionStatus.ORDERED.getCode(), TransactionFlowStatus.ORDERED.getCode(), ProcessStatus.PRE_ALLOCATION.getCode());
			// Any positive row count counts as success. For example, 2 updated rows gives
			// DATA_SUCCESSFULLY_UPDATE, and 0 gives DATA_FAILED_UPDATE.
			returnCode = (resultTRX > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Writes the terminal state of a rejection: REJECTED transaction status, CANCELLED flow and
	 * END_FLOW.
	 */
	public ReturnCode updateOrderMassSwitchingReject(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("Reject Order Mass Switching : " + orderMassSwitching);
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int resultTRX = massSwitchingDAO.updateMassSwitchingTransaction(orderMassSwitching.getMassSwitchingId(), orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo(),
					TransactionStatus.REJECTED.getCode(), TransactionFlowStatus.CANCELLED.getCode(), ProcessStatus.END_FLOW.getCode());
			returnCode = (resultTRX > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Writes the terminal state of a cancellation: CANCELLED status and flow with END_FLOW. It
	 * uses the same DAO call as approve and reject.
	 */
	public ReturnCode updateOrderMassSwitchingCancel(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("Cancel Order Mass Switching : " + orderMassSwitching);
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int resultTRX = massSwitchingDAO.updateMassSwitchingTransaction(orderMassSwitching.getMassSwitchingId(), orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo(),
					TransactionStatus.CANCELLED.getCode(), TransactionFlowStatus.CANCELLED.getCode(), ProcessStatus.END_FLOW.getCode());
			returnCode = (resultTRX > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Blocks the switch while adjustments are pending for either product. This count uses only the
	 * product pair and not the switching date.
	 */
	public ReturnCode hasPendingAdjustment(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int result = massSwitchingDAO.countPendingAdjustment(orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo());
			returnCode = (result > 0) ? ReturnCode.MASS_SWITCHING_UNAVAILABLE : ReturnCode.MASS_SWITCHING_AVAILABLE;
			if (returnCode != ReturnCode.MASS_SWITCHING_UNAVAILABLE) {
				return returnCode;
			}
			return ReturnCode.mapReturnCodeMessage(ReturnCode.MASS_SWITCHING_UNAVAILABLE, new Object[] { orderMassSwitching.getProductIdNameFrom(), "Adjustment" });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Blocks the switch while manual reconciliations are pending for the product pair. The
	 * unavailable message names "Manual Reconciles".
	 */
	public ReturnCode hasPendingManualReconcile(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int result = massSwitchingDAO.countPendingManualReconcile(orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo());
			returnCode = (result > 0) ? ReturnCode.MASS_SWITCHING_UNAVAILABLE : ReturnCode.MASS_SWITCHING_AVAILABLE;
			if (returnCode != ReturnCode.MASS_SWITCHING_UNAVAILABLE) {
				return returnCode;
			}
			return ReturnCode.mapReturnCodeMessage(ReturnCode.MASS_SWITCHING_UNAVAILABLE, new Object[] { orderMassSwitching.getProductIdNameFrom(), "Manual Reconciles" });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Unlike the adjustment and reconcile counts, the asset transfer count also receives the mass
	 * switching date, so the DAO can limit which pending transfers count.
	 */
	public ReturnCode hasPendingAssetTransfer(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int result = massSwitchingDAO.countPendingAssetTransfer(orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo(), orderMassSwitching.getMassSwitchingDate());
			returnCode = (result > 0) ? ReturnCode.MASS_SWITCHING_UNAVAILABLE : ReturnCode.MASS_SWITCHING_AVAILABLE;
			if (returnCode != ReturnCode.MASS_SWITCHING_UNAVAILABLE) {
				return returnCode;
			}
			return ReturnCode.mapReturnCodeMessage(ReturnCode.MASS_SWITCHING_UNAVAILABLE, new Object[] { orderMassSwitching.getProductIdNameFrom(), "Asset Transfer" });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts pending mass redemptions for the product pair only, without a date, and follows the
	 * same available or unavailable mapping as the other checks.
	 */
	public ReturnCode hasPendingMassRedemption(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int result = massSwitchingDAO.countPendingMassRedemption(orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo());
			returnCode = (result > 0) ? ReturnCode.MASS_SWITCHING_UNAVAILABLE : ReturnCode.MASS_SWITCHING_AVAILABLE;
			if (returnCode != ReturnCode.MASS_SWITCHING_UNAVAILABLE) {
				return returnCode;
			}
			return ReturnCode.mapReturnCodeMessage(ReturnCode.MASS_SWITCHING_UNAVAILABLE, new Object[] { orderMassSwitching.getProductIdNameFrom(), "Mass Redemption" });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts pending dividends for the products on the switching date. The message label is
	 * "Dividend".
	 */
	public ReturnCode hasPendingDividend(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int result = massSwitchingDAO.countPendingDividend(orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo(), orderMassSwitching.getMassSwitchingDate());
			returnCode = (result > 0) ? ReturnCode.MASS_SWITCHING_UNAVAILABLE : ReturnCode.MASS_SWITCHING_AVAILABLE;
			if (returnCode != ReturnCode.MASS_SWITCHING_UNAVAILABLE) {
				return returnCode;
			}
			return ReturnCode.mapReturnCodeMessage(ReturnCode.MASS_SWITCHING_UNAVAILABLE, new Object[] { orderMassSwitching.getProductIdNameFrom(), "Dividend" });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts pending disbursements for the products on the switching date. The message label is
	 * "Disbursement".
	 */
	public ReturnCode hasPendingDisbursement(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int result = massSwitchingDAO.countPendingDisbursement(orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo(), orderMassSwitching.getMassSwitchingDate());
			returnCode = (result > 0) ? ReturnCode.MASS_SWITCHING_UNAVAILABLE : ReturnCode.MASS_SWITCHING_AVAILABLE;
			if (returnCode != ReturnCode.MASS_SWITCHING_UNAVAILABLE) {
				return returnCode;
			}
			return ReturnCode.mapReturnCodeMessage(ReturnCode.MASS_SWITCHING_UNAVAILABLE, new Object[] { orderMassSwitching.getProductIdNameFrom(), "Disbursement" });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Used by submitMassSwitching as its final gate. It counts pending transactions for the
	 * product pair and switching date, and its label is "Transactions".
	 */
	public ReturnCode hasPendingTransaction(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int result = massSwitchingDAO.countPendingTransaction(orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo(), orderMassSwitching.getMassSwitchingDate());
			returnCode = (result > 0) ? ReturnCode.MASS_SWITCHING_UNAVAILABLE : ReturnCode.MASS_SWITCHING_AVAILABLE;
			if (returnCode != ReturnCode.MASS_SWITCHING_UNAVAILABLE) {
				return returnCode;
			}
			return ReturnCode.mapReturnCodeMessage(ReturnCode.MASS_SWITCHING_UNAVAILABLE, new Object[] { orderMassSwitching.getProductIdNameFrom(), "Transactions" });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Used by authorizeMassSwitching in place of the submit-time transaction check. It calls a
	 * separate DAO count with the same arguments and uses the singular label "Transaction".
	 */
	public ReturnCode hasPendingTransactionApprove(OrderMassSwitching orderMassSwitching) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			int result = massSwitchingDAO.countPendingTransactionApprove(orderMassSwitching.getProductIdFrom(), orderMassSwitching.getProductIdTo(), orderMassSwitching.getMassSwitchingDate());
			returnCode = (result > 0) ? ReturnCode.MASS_SWITCHING_UNAVAILABLE : ReturnCode.MASS_SWITCHING_AVAILABLE;
			if (returnCode != ReturnCode.MASS_SWITCHING_UNAVAILABLE) {
				return returnCode;
			}
			return ReturnCode.mapReturnCodeMessage(ReturnCode.MASS_SWITCHING_UNAVAILABLE, new Object[] { orderMassSwitching.getProductIdNameFrom(), "Transaction" });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * INSERT MASS SWITCHING
	 */
	public ReturnCode insertMassSwitching(OrderMassSwitching orderMassSwitching) throws DraritorException {
		// Follows the direct, no-workflow path. It builds the same header row as the pending
		// insert, with the same first-entry preconditions on both transaction lists, but calls the
		// DAO's final insert.
		ReturnCode returnCode = null;
		try {
			logger.info("INSERT Mass Switching ENGINE===> : " + orderMassSwitching);
			massSwitchingDAO = (MassSwitchingDAO) ContextHelper.getApplicationContext().getBean("MassSwitchingDAO");
			MassSwitching massSwitching = new MassSwitching();
			massSwitching.setMassSwitchingId(orderMassSwitching.getTransactionsOut().get(0).getMassSwitchingID());
			massSwitching.setTotalOutstanding(orderMassSwitching.getTotalOutStanding());
			massSwitching.setMassSwitchingDate(orderMassSwitching.getMassSwitchingDate());
			massSwitching.setCreatedBy(orderMassSwitching.getTransactionsOut().get(0).getCreatedBy());
			massSwitching.setCreatedDate(orderMassSwitching.getTransactionsOut().get(0).getCreatedDate());
			massSwitching.setProductIdFrom(orderMassSwitching.getTransactionsOut().get(0).getProductId());
			massSwitching.setProductIdTo(orderMassSwitching.getTransactionsIn().get(0).getProductId());
			massSwitching.setLastApprovedBy(orderMassSwitching.getTransactionsOut().get(0).getLastApprovedBy());
			massSwitching.setLastApprovedDate(orderMassSwitching.getTransactionsOut().get(0).getLastApprovedDate());

			// One or more inserted rows maps to DATA_SUCCESSFULLY_INSERT and 0 maps to
			// DATA_FAILED_INSERT. Either code carries the first outgoing transaction's type
			// description and order number as its message arguments.
			int result = massSwitchingDAO.insertOrderMassSwitching(orderMassSwitching, massSwitching);
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
					new Object[] { TrxType.fromInt(orderMassSwitching.getTransactionsOut().get(0).getTrxType().shortValue()).getDescription(), orderMassSwitching.getTransactionsOut().get(0).getOrderNo() });

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

}
