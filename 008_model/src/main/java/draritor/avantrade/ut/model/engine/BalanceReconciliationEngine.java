/*
 * Runs balance reconciliation for unit holdings, where each record targets one investment account
 * and product pair. The count and list methods fetch the DAO from the Spring application context
 * and pass the caller's filters straight through. Submission first rejects the batch if any pair
 * has a pending adjustment, then sends each record through the gateway. On AVM_NO_WORKFLOW it
 * writes an allocated adjustment transaction at once; otherwise it stores a pending order and
 * adjustment. Later, AVM approval allocates that transaction and stores the reconciliation record,
 * while rejection cancels the request in AVM and marks the transaction cancelled.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.BalanceReconciliation;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.AdjustmentDAO;
import draritor.avantrade.ut.model.dao.BalanceReconciliationDAO;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.BalanceReconciliationExt;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.UTBalanceReconciliation;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;

/**
 * setCreatedBy and setCreatedDate come from CommonEngine. The DAO fields are not injected: each
 * method that uses one looks it up again by bean name and stores it in the field before use.
 */
public class BalanceReconciliationEngine extends CommonEngine {

	private static final Logger logger = LogManager
			.getLogger(BalanceReconciliationEngine.class);
	/**
	 * Looked up under the bean name in DAO, which can differ from the type's simple name.
	 */
	private BalanceReconciliationDAO balanceReconciliationDAO;
	private static final String DAO = "UTBalanceReconciliationDAO";
	/**
	 * Looked up under the bean name "AdjustmentDAO" by every method that writes or counts
	 * adjustments.
	 */
	private AdjustmentDAO adjustmentDAO;
	/**
	 * Holds the "UTTransactionDAO" bean, used to insert allocated transactions and to look up the
	 * maker on rejection.
	 */
	private TransactionDAO transactionDAO;
	private static final String MODULE_NAME = "Balance Reconciliation";

	/**
	 * Takes the same filters as listBalanceReconciliation minus offset and limit, so both calls
	 * should get identical filter values.
	 */
	public long countBalanceReconciliation(Date balanceDate, String cifBank,
			String ifua, List<String> fundCodes) throws DraritorException {
		long result = 0;
		try {
			// Any failure that is not a DraritorException is logged and wrapped as ERROR_MANAGER.
			// DraritorException passes through unchanged.
			balanceReconciliationDAO = (BalanceReconciliationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = balanceReconciliationDAO.countBalanceReconciliation(
					balanceDate, cifBank, ifua, fundCodes);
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
	 * Upload variant: matches a list of ifua values instead of one, with the same filters
	 * otherwise.
	 */
	public long countBalanceReconciliationByUpload(Date balanceDate,
			String cifBank, List<String> ifuas, List<String> fundCodes)
			throws DraritorException {
		long result = 0;
		try {
			balanceReconciliationDAO = (BalanceReconciliationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = balanceReconciliationDAO.countBalanceReconciliationByUpload(
					balanceDate, cifBank, ifuas, fundCodes);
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
	 * Passes both lists to the DAO as given, with no checks on size or content.
	 */
	public long countSidIfua(List<String> sids, List<String> ifuas) throws DraritorException {
		long result = 0;
		try {
			balanceReconciliationDAO = (BalanceReconciliationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = balanceReconciliationDAO.countSidIfua(sids, ifuas);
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
	 * Returns the DAO's page as is; offset and limit are passed through without range checks.
	 */
	public List<BalanceReconciliation> listBalanceReconciliation(
			Date balanceDate, String cifBank, String ifua,
			List<String> fundCodes, int offset, int limit) throws DraritorException {
		List<BalanceReconciliation> result = null;
		try {
			balanceReconciliationDAO = (BalanceReconciliationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = balanceReconciliationDAO.listBalanceReconciliation(
					balanceDate, cifBank, ifua, fundCodes, offset, limit);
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
	 * Takes the same ifua list and fund codes as countBalanceReconciliationByUpload, plus paging.
	 */
	public List<BalanceReconciliation> listBalanceReconciliationByUpload(
			Date balanceDate, String cifBank, List<String> ifuas,
			List<String> fundCodes,int offset, int limit) throws DraritorException {
		List<BalanceReconciliation> result = null;
		try {
			balanceReconciliationDAO = (BalanceReconciliationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = balanceReconciliationDAO.listBalanceReconciliationByUpload(
					balanceDate, cifBank, ifuas, fundCodes,offset, limit);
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
	 * Each entry is approved in turn, and result is overwritten on every pass, so only the last
	 * entry's code is returned; an empty list returns null. Unlike the read methods, a
	 * DraritorException is rethrown here without being logged.
	 */
	public ReturnCode authorizeBalanceReconciliation(Module module,
			List<AVMApplicationData> listAvmData) throws DraritorException {
		
		ReturnCode result = null;
		AVMGateway gateWay = (AVMGateway) ContextHelper.getApplicationContext()
				.getBean("avmGateway");

		try{
			for (AVMApplicationData avmData : listAvmData) {
				// The serialized data must hold a BalanceReconciliationExt; any other type fails
				// the cast and surfaces as ERROR_MANAGER.
				BalanceReconciliationExt balReconExt = (BalanceReconciliationExt) Serialization.deserializedObject(avmData.getSerializedData());
				MessageHeader header = new MessageHeader();
				header.setTrxId(avmData.getAvmTrxId());
				// Approver id, name, node and session all come from the logged-in principal, so
				// this must run inside an authenticated request.
				header.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal()
						.getUserId());
				header.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal()
						.getUsername());
				header.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal()
						.getContextId());
				header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal()
						.getSessionId());
				header.setModuleId(module.getCode());
				header.setPreviousObject(null);
				header.setCurrentObject(balReconExt);
				result = gateWay.approveTransaction(
						TransactionType.CREATE_BALANCE_RECONCILIATION,
						AVMActionType.APPROVE_TRX, 
						header,
						balReconExt);
				
				// Only AVM_TRANSACTION_COMPLETED applies the approval to the database. Any other
				// non-error code is returned as the gateway gave it, with no write.
				if (!result.isError() && result.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					result = updateBalanceReconciliationApprove(balReconExt);
				}
			}
			
		} catch(DraritorException ex){
			throw ex;
		} catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return result;
	}


	/**
	 * Two gateway calls per entry: reject, then cancel. A failed reject returns
	 * TRANSACTION_FAILED_REJECTED, and a failed cancel returns TRANSACTION_FAILED_CANCELLED. The
	 * loop carries on after a failure, and only the last entry's code is returned.
	 */
	public ReturnCode rejectBalanceReconciliation(
			List<AVMApplicationData> listAvmData, Module module, String note)
			throws DraritorException {
		transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext()
				.getBean("UTTransactionDAO");
		ReturnCode result = null;
		AVMGateway gateWay = (AVMGateway) ContextHelper.getApplicationContext()
				.getBean("avmGateway");

		try {
			for (AVMApplicationData avmData : listAvmData) {
				BalanceReconciliationExt balReconExt = (BalanceReconciliationExt) Serialization
						.deserializedObject(avmData.getSerializedData());
				MessageHeader header = new MessageHeader();
				header.setTrxId(avmData.getAvmTrxId());
				header.setApproverId(SecurityContextHelper
						.getAuthenticatedPrincipal().getUserId());
				header.setApproverName(SecurityContextHelper
						.getAuthenticatedPrincipal().getUsername());
				header.setNodeId(SecurityContextHelper
						.getAuthenticatedPrincipal().getContextId());
				header.setSessionId(SecurityContextHelper
						.getAuthenticatedPrincipal().getSessionId());
				header.setModuleId(module.getCode());
				// The rejection note goes to AVM as remarks and is also passed to
				// updateBalanceReconciliationReject.
				header.setRemarks(note);
				result = gateWay.rejectTransaction(
						TransactionType.CREATE_BALANCE_RECONCILIATION,
						AVMActionType.REJECT_TRX, 
						header,
						balReconExt);
				if (!result.isError()) {

					// The maker is found by the record's createdBy value, and its node id marks
					// the submitter on the cancel call.
					User maker = transactionDAO.getUserDetail(balReconExt.getCreatedBy());
					if (maker != null) {
						header.setSubmitterId(maker.getNodeId());
					} else {
						// With no maker found, the approver's own context id is used as the
						// submitter node.
						header.setSubmitterId(SecurityContextHelper
								.getAuthenticatedPrincipal().getContextId());
					}
					result = gateWay.cancelTransaction(
							TransactionType.CREATE_BALANCE_RECONCILIATION,
							AVMActionType.CANCEL_TRX, header, balReconExt);

					if (!result.isError()) {
						// The returned code of the database update is not used; result keeps the
						// cancelTransaction code.
						updateBalanceReconciliationReject(balReconExt, note);
					} else {
						result = ReturnCode.TRANSACTION_FAILED_CANCELLED;
					}
				} else {
					result = ReturnCode.TRANSACTION_FAILED_REJECTED;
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

	/**
	 * The pending check covers the whole list before any record is submitted, so one blocked pair
	 * stops the batch. Each record then gets a fresh header and its own gateway call, and only the
	 * last record's outcome is returned.
	 */
	public ReturnCode submitBalanceReconciliation(TransactionType trxType,
			List<BalanceReconciliationExt> listBalanceReconciliationExt)
			throws DraritorException {

		ReturnCode pendingAdjustment = hasPendingAdjustment(listBalanceReconciliationExt);
		
		if (!pendingAdjustment.equals(ReturnCode.CODE_AVAILABLE)){
			// Returns the formatted CODE_ALREADY_USED_IN_PENDING message naming the account and
			// product.
			return pendingAdjustment;
		}
		
		try {

			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper
					.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;
			// i is never incremented in this loop, so every record is handed sequence 0.
			long i = 0;
			for (BalanceReconciliationExt balanceReconciliationExt : listBalanceReconciliationExt) {
				
				TransactionType type = trxType;
				// Fills in createdBy and createdDate before the record is serialized into the
				// header and submitted; later steps read createdBy from it.
				setCreatedBy(balanceReconciliationExt);
				setCreatedDate(balanceReconciliationExt);						
				MessageHeader header = new MessageHeader();
				// A new random AVM transaction id per record.
				header.setTrxId(UUID.randomUUID());
				header.setSubmitterId(SecurityContextHelper
						.getAuthenticatedPrincipal().getUserId());
				header.setSubmitterName(SecurityContextHelper
						.getAuthenticatedPrincipal().getUsername());
				// The submitter's username is also set as approver name.
				header.setApproverName(SecurityContextHelper
						.getAuthenticatedPrincipal().getUsername());
				header.setNodeId(SecurityContextHelper
						.getAuthenticatedPrincipal().getContextId());
				header.setSessionId(SecurityContextHelper
						.getAuthenticatedPrincipal().getSessionId());
				header.setModuleId(Module.UT_BALANCE_RECONCILIATION.getCode());
				header.setPreviousObject(null);
				header.setCurrentObject(balanceReconciliationExt);
				header.setRemarks(balanceReconciliationExt.getRemark());

				logger.info("trxType : "+trxType);
				logger.info("balanceReconciliationExt : "+balanceReconciliationExt);
				logger.info("header : "+header);

				result = gateWay.submitData(type, balanceReconciliationExt,
						header);

				// AVM_NO_WORKFLOW means no approval step applies, so the adjustment is booked at
				// once. Any other non-error code parks it as pending. An error code is kept as
				// result and nothing is written.
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					result = insertAdjustmentTransaction(
							balanceReconciliationExt, i);
				} else if (!result.isError()) {
					result = insertOrderAdjustmentPending(
							balanceReconciliationExt, i);
				}
			}

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Here the original exception is logged but not attached to the DraritorException.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode());
		}
	}

	/**
	 * Applies an approved balance reconciliation: allocates the pending adjustment
	 * transaction, approves the adjustment and stores the reconciliation record.
	 * */
	public ReturnCode updateBalanceReconciliationApprove(
			BalanceReconciliationExt balReconExt) throws DraritorException {

		ReturnCode returnCode = null;

		try {
			logger.info("Update Balance Reconciliation Approve : "
					+ balReconExt);
			// Both DAOs are fetched here because this method runs from
			// authorizeBalanceReconciliation, which fetches neither.
			adjustmentDAO = (AdjustmentDAO) ContextHelper
			.getApplicationContext().getBean("AdjustmentDAO");
			balanceReconciliationDAO = (BalanceReconciliationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			String approveBy = SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername();
			Date approveDate = new Date();

			Adjustment adjs = new Adjustment();
			// getAdjustmentObject fills the fields from the record; the adjustment id must match
			// the one stored at submission for the updates below to find rows.
			adjs = getAdjustmentObject(adjs, balReconExt);
			adjs.setLastApprovedBy(approveBy);
			adjs.setLastApprovedDate(approveDate);
			// Moves the pending transaction of this account, product and adjustment to ALLOCATED
			// and END_FLOW, recording approver and time; the count of updated rows decides the
			// outcome below.
			int resultTRX = adjustmentDAO.updateAdjustmentTransactionApproved(
					adjs.getInvAccountId(), adjs.getProductId(),
					TransactionStatus.ALLOCATED.getCode(),
					TransactionFlowStatus.ALLOCATED.getCode(),
					ProcessStatus.END_FLOW.getCode(), adjs.getAdjustmentId(),
					approveBy, approveDate);
			// Update data adjusment
			int resultADJ = adjustmentDAO.updateAdjustmentApproved(adjs);
			UTBalanceReconciliation uTBalanceReconciliation = new UTBalanceReconciliation();
			// The random id is set before copyProperties, so any readable property of the same
			// name on the ext would replace it.
			uTBalanceReconciliation.setBalanceReconciliationId(UUID
					.randomUUID());
			BeanUtils
			.copyProperties(balReconExt, uTBalanceReconciliation);
			// Insert data Balance Reconciliation
			int resultUnitAllRecon = balanceReconciliationDAO
					.insertBalanceReconciliation(uTBalanceReconciliation);

			// With all three writes hitting rows, balances are recalculated from the balance date
			// with a zero amount and no last argument. resultUpdate is fixed at 1, so this branch
			// always yields DATA_SUCCESSFULLY_UPDATE.
			if (resultTRX > 0 && resultADJ > 0 && resultUnitAllRecon > 0) {
				int resultUpdate = 1;
				adjustmentDAO.recalculateBalances(
						balReconExt.getInvAccountId(),
						balReconExt.getProductId(), balReconExt.getBalanceDate(), BigDecimal.ZERO, null);
				returnCode = resultUpdate > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE
						: ReturnCode.DATA_FAILED_UPDATE;			
			} else if (balReconExt.getCurrentUnit() != null && balReconExt.getOutstandingUnitSinvest() != null &&
					balReconExt.getCurrentUnit().equals(balReconExt.getOutstandingUnitSinvest()) && resultUnitAllRecon > 0) {
				int resultUpdate = 1;
				returnCode = resultUpdate > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE
						: ReturnCode.DATA_FAILED_UPDATE;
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
	 * The note is accepted but not stored by this method; only the transaction status changes.
	 */
	public ReturnCode updateBalanceReconciliationReject(
			BalanceReconciliationExt balReconExt,String note)
	throws DraritorException{

		ReturnCode returnCode = null;

		try {

			logger.info("Update Balance Reconciliation Reject : "
					+ balReconExt);
			adjustmentDAO = (AdjustmentDAO) ContextHelper
					.getApplicationContext().getBean("AdjustmentDAO");
			long i = 0;	
			String approveBy = SecurityContextHelper
			.getAuthenticatedPrincipal().getUsername();			
			Date rejectDate = new Date();


			// The approver fields set here are not written: only the ids and account/product are
			// read for the update below.
			Adjustment adjs = new Adjustment();
			adjs = getAdjustmentObject(adjs, balReconExt);
			adjs.setLastApprovedBy(approveBy);
			adjs.setLastApprovedDate(rejectDate);


			Transaction transaction = new Transaction();
			// Built only to read its transaction type for the message; building it still draws a
			// new transaction number and order number from the generator.
			transaction = getTransactionObject(balReconExt, i);
			i++;

			// Cancel the adjustment transaction
			int resultTRX = adjustmentDAO
			.updateAdjustmentTransaction(adjs.getInvAccountId(),
					adjs.getProductId(),
					TransactionStatus.CANCELLED.getCode(),
					TransactionFlowStatus.CANCELLED.getCode(),
					ProcessStatus.END_FLOW.getCode(),
					adjs.getAdjustmentId());

			// Any row updated counts as success; zero rows gives DATA_FAILED_UPDATE.
			returnCode = resultTRX > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE
					: ReturnCode.DATA_FAILED_UPDATE;

			// Fills the message with the adjustment direction's description, ADJUSTMENT_DOWN or
			// ADJUSTMENT_UP.
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
					new Object[] { TrxType.fromInt(
							transaction.getTrxType().shortValue())
							.getDescription() });

		} catch(DraritorException ex) {
			throw ex;
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}
	
	/**
	 * Validate whether InvAccountId and ProductId have a transaction in Pending adjustment
	 * */
	public ReturnCode hasPendingAdjustment(
			List<BalanceReconciliationExt> listBalanceReconciliation)
					throws DraritorException {

		ReturnCode returnCode = null;
		int result = 0;

		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper
					.getApplicationContext().getBean("AdjustmentDAO");

			for (BalanceReconciliationExt balReconExt : listBalanceReconciliation) {

				// result is a running sum, but the loop returns as soon as it passes zero, so at
				// that point it holds only the current record's count.
				result += adjustmentDAO.countPendingAdjustment(balReconExt
						.getInvAccountId(), balReconExt.getProductId());
				
				returnCode = (result > 0) ? ReturnCode.CODE_ALREADY_USED_IN_PENDING
						: ReturnCode.CODE_AVAILABLE;

				if (returnCode == ReturnCode.CODE_ALREADY_USED_IN_PENDING){
					return ReturnCode.mapReturnCodeMessage(
							ReturnCode.CODE_ALREADY_USED_IN_PENDING,
							new Object[] { "Balance Reconciliation", 
									balReconExt.getInvAccountNo()+" "+ balReconExt.getProductName() });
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
	 * Direct path with no workflow: books an allocated transaction and its adjustment, then
	 * recalculates balances. Returns null if either insert affects no rows. The transaction is
	 * inserted before the adjustment, so a failed adjustment insert leaves the transaction in
	 * place.
	 */
	public ReturnCode insertAdjustmentTransaction(
			BalanceReconciliationExt balReconExt, long i) throws DraritorException {

		ReturnCode returnCode = null;

		try {
			logger.info("insert Balance Reconciliation : " + balReconExt);
			adjustmentDAO = (AdjustmentDAO) ContextHelper
					.getApplicationContext().getBean("AdjustmentDAO");
			transactionDAO = (TransactionDAO) ContextHelper
					.getApplicationContext().getBean("UTTransactionDAO");

			// Approval date drops the time of day, unlike the full timestamp used on the approval
			// path.
			Date approveDate = DateUtil.getDateOnly(new Date());

			Adjustment adjs = new Adjustment();
			// Copies every matching property first, then getAdjustmentObject sets the key fields
			// explicitly, so those always come from the named getters.
			BeanUtils.copyProperties(balReconExt, adjs);
			adjs = getAdjustmentObject(adjs, balReconExt);			
			adjs.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			adjs.setLastApprovedDate(approveDate);

			Transaction transaction = new Transaction();

			// i is a local copy, so the increment below never reaches the caller.
			transaction = getApprovedTransactionObject(balReconExt, i);
			transaction.setAdjustmentId(adjs.getAdjustmentId());
			transaction.setCreatedBy(balReconExt.getCreatedBy());
			transaction.setCreatedDate(new Date());
			i++;	
			
			// The adjustment id in adjs already came from balReconExt, so this writes back the
			// same value.
			balReconExt.setAdjustmentId(adjs.getAdjustmentId());

			
			// Insert data transaction			
			int resultTRX = transactionDAO.insertTransaction(transaction);
			
			if (resultTRX > 0){
				// Insert data adjustment
				int result = adjustmentDAO.addAdjustment(adjs);			
				if (result > 0){
					int resultUpdate = 1;
					// Same recalculation as on approval: from the balance date, with a zero amount
					// and no last argument.
					adjustmentDAO.recalculateBalances(
							balReconExt.getInvAccountId(),
							balReconExt.getProductId(), balReconExt.getBalanceDate(), BigDecimal.ZERO, null);								
					returnCode = resultUpdate > 0 ? ReturnCode.DATA_SUCCESSFULLY_INSERT
							: ReturnCode.DATA_FAILED_INSERT;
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
	 * Builds a transaction booked directly as allocated and ended. Example: 100 units with bidNAV
	 * 1.2500 on an ADJ_DOWN gives trxAmount 125.0000. With fees, tax and admin fee at zero, net
	 * and settlement amounts equal that figure.
	 */
	public Transaction getApprovedTransactionObject(
			BalanceReconciliationExt balReconExt, long trxSeq) throws DraritorException {

		Transaction transaction = new Transaction();

		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper
				.getApplicationContext().getBean("UTTransactionNoGenerator");

		transaction.setTrxId(UUID.randomUUID());
		transaction.setCustomerId(balReconExt.getCustomerId());
		transaction.setInvAccountId(balReconExt.getInvAccountId());
		transaction.setTrxBranchId(balReconExt.getTrxBranchId());
		
		// Only custodian applications carry a selling agent onto the transaction.
		if (balReconExt.getAppType() == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(balReconExt.getSellingAgentId());
		}
		
		transaction.setInputterBranchId(SecurityContextHelper
				.getAuthenticatedPrincipal().getContextId());
		transaction.setProductId(balReconExt.getProductId());
		transaction.setTrxCurrency(balReconExt.getCurrency());

		// The adjustment type is reused as the transaction type group.
		transaction.setTrxTypeGroup(balReconExt.getAdjustmentType());

		// Adjustment down
		if (balReconExt.getAdjustmentType().shortValue() ==
			AdjustmentType.ADJ_DOWN.getCode()) {

			transaction.setTrxType(TrxType.ADJUSTMENT_DOWN.getCode());
			transaction.setTrxNo(refNoGen
					.generateTrxNo(TrxType.ADJUSTMENT_DOWN.getCode()));
			// balance recon * bid nav
			transaction.setTrxAmount(balReconExt.getBalanceReconciliation()
					.multiply(balReconExt.getBidNAV()));
			transaction.setOrderNo(refNoGen
					.generateOrderNo(TrxType.ADJUSTMENT_DOWN.getCode()));
		} else {
			// Adjustment up
			transaction.setTrxType(TrxType.ADJUSTMENT_UP.getCode());
			transaction.setTrxNo(refNoGen
					.generateTrxNo(TrxType.ADJUSTMENT_UP.getCode()));
			// balance recon * offer nav
			transaction.setTrxAmount(balReconExt.getBalanceReconciliation()
					.multiply(balReconExt.getOfferNAV()));
			transaction.setOrderNo(refNoGen
					.generateOrderNo(TrxType.ADJUSTMENT_UP.getCode()));
		}
		// Trade date and price date both use the balance date, so valuation uses that day's NAV as
		// supplied in the record.
		transaction.setTrxDate(balReconExt.getBalanceDate());
		transaction.setPriceDate(balReconExt.getBalanceDate());
		transaction.setTrxSeq(trxSeq);
		// Redemption_All and zero calculation and fee types are set for both directions.
		transaction.setRedemptionType(RedemptionType.Redemption_All.getCode());
		transaction.setCalculationType(new Short("0"));
		transaction.setAppliedFeeType(new Short("0"));
		transaction.setOrigFeeRate(BigDecimal.ZERO);
		transaction.setFeeAmount(BigDecimal.ZERO);
		transaction.setNetAmount(transaction.getTrxAmount());
		transaction.setSettlementAmount(transaction.getTrxAmount());
		transaction.setTaxRate(BigDecimal.ZERO);
		transaction.setTaxAmount(BigDecimal.ZERO);
		transaction.setAdminFee(BigDecimal.ZERO);
		transaction.setOrderUnit(balReconExt.getBalanceReconciliation());
		transaction.setRemainingUnit(balReconExt.getBalanceReconciliation());
		transaction.setTrxStatus(TransactionStatus.ALLOCATED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.ALLOCATED.getCode());
		transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
		transaction.setCoolingOffFlag(BooleanStatus.No.getCode());

		return transaction;
	}

	/**
	 * Writes onto the given object and returns the same instance. The adjustment date comes from
	 * createdDate, so setCreatedDate must have run first. The unit is the reconciliation
	 * difference.
	 */
	public Adjustment getAdjustmentObject(Adjustment adjs, BalanceReconciliationExt balReconExt){
		adjs.setAdjustmentId(balReconExt.getAdjustmentId());
		adjs.setInvAccountId(balReconExt.getInvAccountId());
		adjs.setProductId(balReconExt.getProductId());
		adjs.setAdjustmentDate(balReconExt.getCreatedDate());
		adjs.setAdjustmentType(balReconExt.getAdjustmentType());
		adjs.setAdjustmentUnit(balReconExt.getBalanceReconciliation());
		adjs.setRemark(balReconExt.getRemark());
		
		return adjs;
	}
	/**
	 * Workflow path: stores a pending order and its adjustment, then returns a send-to-approval
	 * message carrying the transaction type and order number.
	 */
	public ReturnCode insertOrderAdjustmentPending(
			BalanceReconciliationExt balReconExt, long i) throws DraritorException {

		ReturnCode returnCode = null;
		int result = 0;
		short trxTYPE = 0;
		String orderNo = null;
		try {
			logger.info("INSERT OrderPending ENGINE===> : " + balReconExt);
			adjustmentDAO = (AdjustmentDAO) ContextHelper
					.getApplicationContext().getBean("AdjustmentDAO");

			
			Adjustment adjs = new Adjustment();
			BeanUtils.copyProperties(balReconExt, adjs);
			adjs = getAdjustmentObject(adjs, balReconExt);			

			Transaction transaction = new Transaction();
			transaction = getTransactionObject(balReconExt, i);
			
			transaction.setAdjustmentId(balReconExt.getAdjustmentId());
			transaction.setCreatedBy(balReconExt.getCreatedBy());
			transaction.setCreatedDate(new Date());

			// Type and order number for the message are captured only when i is 0. Otherwise
			// trxTYPE stays 0 and orderNo null; submitBalanceReconciliation always passes 0.
			if (i == 0) {
			trxTYPE = transaction.getTrxType().shortValue();
			orderNo = transaction.getOrderNo();
			}
			i++;
			
			// A pending order and adjustment are stored only when the units differ
			if (!balReconExt.getCurrentUnit().equals(balReconExt.getOutstandingUnitSinvest())){
				// The adjustment is added only after the pending order insert affects a row;
				// result is reset so the message reflects the adjustment insert.
				result = adjustmentDAO.insertOrderPending(transaction);				
				if (result > 0){
					result = 0;
					result = adjustmentDAO.addAdjustment(adjs);
				}
			} else {
				// Equal units count as success with nothing written; the approval step then relies
				// on its equal-units branch.
				result++;
			}			

			returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL
					: ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;

			// mapReturnCodeMessage fills the message arguments with the adjustment type
			// description and the order number.
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode,
					new Object[] { TrxType.fromInt(trxTYPE).getDescription(),
					orderNo });

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {

			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}	
	
	/**
	 * Same amounts and field mapping as getApprovedTransactionObject, but the transaction starts
	 * as SUBMITTED, PENDING and PENDING_ADJUSTMENT so approval can later move it to allocated.
	 */
	public Transaction getTransactionObject(BalanceReconciliationExt balReconExt,
			long trxSeq) throws DraritorException {

		Transaction transaction = new Transaction();

		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper
				.getApplicationContext().getBean("UTTransactionNoGenerator");

		transaction.setTrxId(UUID.randomUUID());
		transaction.setCustomerId(balReconExt.getCustomerId());
		transaction.setInvAccountId(balReconExt.getInvAccountId());
		transaction.setTrxBranchId(balReconExt.getTrxBranchId());
		
		// Selling-agent applications also carry sales person and sales branch; custodian
		// applications carry the selling agent instead.
		if(balReconExt.getAppType() == ApplicationType.SELLINGAGENT.getCode()) {
			transaction.setSalesId(balReconExt.getSalesId());
			transaction.setSalesBranchId(balReconExt.getSalesBranchId());
		}
		
		if (balReconExt.getAppType() == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(balReconExt.getSellingAgentId());
		}
		
		transaction.setInputterBranchId(SecurityContextHelper
				.getAuthenticatedPrincipal().getContextId());
		transaction.setProductId(balReconExt.getProductId());
		transaction.setTrxCurrency(balReconExt.getCurrency());

		transaction.setTrxTypeGroup(balReconExt.getAdjustmentType());
		// Adjustment down
		if (balReconExt.getAdjustmentType().shortValue() ==
			AdjustmentType.ADJ_DOWN.getCode()) {
			transaction.setTrxType(TrxType.ADJUSTMENT_DOWN.getCode());
			transaction.setTrxNo(refNoGen
					.generateTrxNo(TrxType.ADJUSTMENT_DOWN.getCode()));
			// balance recon * bid nav
			transaction.setTrxAmount(balReconExt.getBalanceReconciliation()
					.multiply(balReconExt.getBidNAV()));
			transaction.setOrderNo(refNoGen
					.generateOrderNo(TrxType.ADJUSTMENT_DOWN.getCode()));
		} else {
			// Adjustment up
			transaction.setTrxType(TrxType.ADJUSTMENT_UP.getCode());
			transaction.setTrxNo(refNoGen
					.generateTrxNo(TrxType.ADJUSTMENT_UP.getCode()));
			// balance recon * offer nav
			transaction.setTrxAmount(balReconExt.getBalanceReconciliation()
					.multiply(balReconExt.getOfferNAV()));
			transaction.setOrderNo(refNoGen
					.generateOrderNo(TrxType.ADJUSTMENT_UP.getCode()));
		}
		transaction.setTrxDate(balReconExt.getBalanceDate());
		transaction.setPriceDate(balReconExt.getBalanceDate());
		transaction.setTrxSeq(trxSeq);
		transaction.setRedemptionType(RedemptionType.Redemption_All.getCode());
		transaction.setCalculationType(new Short("0"));
		transaction.setAppliedFeeType(new Short("0"));
		transaction.setOrigFeeRate(BigDecimal.ZERO);
		transaction.setFeeAmount(BigDecimal.ZERO);
		transaction.setNetAmount(transaction.getTrxAmount());
		transaction.setSettlementAmount(transaction.getTrxAmount());
		transaction.setTaxRate(BigDecimal.ZERO);
		transaction.setTaxAmount(BigDecimal.ZERO);
		transaction.setAdminFee(BigDecimal.ZERO);
		transaction.setOrderUnit(balReconExt.getBalanceReconciliation());
		transaction.setRemainingUnit(balReconExt.getBalanceReconciliation());
		// These three statuses are the state that updateAdjustmentTransactionApproved and
		// updateAdjustmentTransaction later move to allocated or cancelled.
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_ADJUSTMENT.getCode());
		transaction.setCoolingOffFlag(BooleanStatus.No.getCode());

		return transaction;
	}

}
