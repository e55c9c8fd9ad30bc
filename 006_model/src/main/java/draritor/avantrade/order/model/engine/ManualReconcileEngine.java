/*
 * Runs manual reconciliation of FI and UT transactions through a submit-and-approve workflow. The
 * lookup methods pass straight through to a DAO bean, feeding the selection lists and the
 * transactions to reconcile. submit and resubmit stamp audit fields and refuse a request while any
 * of its transactions is already pending, then send a gateway a message header holding before and
 * after snapshots. approve, reject and cancel deserialize the stored request and report the
 * decision to the workflow gateway. The local reconcile record is written only after a gateway
 * call returns a non-error code, and on approval reconcile rewrites the transaction rows, history
 * and balances.
 */
package draritor.avantrade.order.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.order.model.dao.ManualReconcileDAO;
import draritor.avantrade.order.model.domain.AuditableReconciliation;
import draritor.avantrade.order.model.domain.ManualReconcile;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.security.userdetails.DraritorCommonUser;
import draritor.util.Serialization;
import draritor.util.UUIDUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no fields of its own besides the logger; the DAO and both gateways are looked up from the
 * application context each time they are used.
 */
public class ManualReconcileEngine extends CommonEngine {
	
	private static final Logger logger = LogManager.getLogger(ManualReconcileEngine.class);

	public List<Map<String, Object>> loadCustodyNames() throws DraritorException {
		return getManualReconcileDAO().loadCustodyNames();
	}
	
	public List<Map<String, Object>> loadIssuerNames(String productCategory) throws DraritorException {
		return getManualReconcileDAO().loadIssuerNames(productCategory);
	}
	
	/**
	 * Returns the product rows for the category and issuer, logging the whole list at info level
	 * before returning it.
	 */
	public List<Map<String, Object>> loadProductNames(String productCategory, byte[] issuerId) throws DraritorException {
		List<Map<String, Object>> test = null;	
		test = getManualReconcileDAO().loadProductNames(productCategory, issuerId);	
		logger.info("Test content : " + test.toString());
		return test;
	}
	
	/**
	 * Loads the stored transactions for the given date, category, product and type; submit and
	 * approve also call it to capture the state before reconciliation for the audit snapshot.
	 */
	public List<Map<String, Object>> loadTransactions(Date transactionDate, String productCategory, byte[] productId, String transactionType) throws DraritorException {
		return getManualReconcileDAO().loadTransactions(transactionDate, productCategory, productId, transactionType);
	}
	
	/**
	 * Unit-trust variant with no category argument, delegated to the DAO as is.
	 */
	public List<Map<String, Object>> loadUTTransactions(Date transactionDate, byte[] productId, String transactionType) throws DraritorException {
		return getManualReconcileDAO().loadUTTransactions(transactionDate, productId, transactionType);
	}
	
	/**
	 * Order matters here: audit stamps come first, then the two pending checks, and a failing
	 * check returns its own code to the caller before anything reaches the gateway. For example,
	 * if one related transaction is pending, checkRelatedPendingTransaction returns
	 * INVALID_DATA_VERSION and submit stops there.
	 */
	public ReturnCode submit(ManualReconcile manualReconcile) throws Exception {
		try {
			setCreatedBy(manualReconcile);
			setCreatedDate(manualReconcile);
			setLastUpdatedBy(manualReconcile);
			setLastUpdatedDate(manualReconcile);
			setLastApprovedBy(manualReconcile);
			setLastApprovedDate(manualReconcile);
			
			ReturnCode check1 = checkRelatedPendingTransaction(manualReconcile);
			if (!check1.equals(ReturnCode.VALID_DATA_VERSION))
				return check1;
			
			ReturnCode check2 = checkPendingRecord(manualReconcile);
			if (!check2.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
				return check2;
			
			// Assign Manual Reconcile ID + date
			Date date = new Date();
			// Every transaction row gets its own random reconcile ID, but all rows share the one
			// timestamp taken above, so a single submission carries a single RECONCILE_DATE.
			for (Map<String, Object> transaction : manualReconcile.getTransactions()) {
				transaction.put("RECONCILE_ID", UUIDUtil.convertToBytes(UUID.randomUUID()));
				transaction.put("RECONCILE_DATE", date);
			}
			
			// The header names the logged-in user as submitter, and its transaction ID is freshly
			// random, whereas approve, reject, cancel and resubmit reuse the ID held by the
			// workflow data.
			DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
			
			MessageHeader messageHeader = new MessageHeader();
			messageHeader.setTrxId(UUID.randomUUID());
			messageHeader.setSubmitterId(user.getUserId());
			messageHeader.setSubmitterName(user.getUsername());
			messageHeader.setApproverName(user.getUsername());
			messageHeader.setNodeId(user.getContextId());
			messageHeader.setSessionId(user.getSessionId());
			// moduleFrom throws for any category other than FI or UT, so an unknown category fails
			// before anything is sent.
			messageHeader.setModuleId(moduleFrom(manualReconcile.getProductCategory()).getCode());
			
			// Store old transactions data before reconcile
			messageHeader.setPreviousObject(new AuditableReconciliation(loadTransactions(manualReconcile.getTransactionDate(), manualReconcile.getProductCategory(), manualReconcile.getProductId(), manualReconcile.getTransactionType())));
			
			// Store updated transactions data before reconcile
			messageHeader.setCurrentObject(new AuditableReconciliation(manualReconcile.getTransactions()));

			ReturnCode result = null;
			// The gateway result picks the path: AVM_NO_WORKFLOW means there is no approval step,
			// so the reconcile is applied at once through insertApprove; any other non-error code
			// stores the request as pending; an error code is returned unchanged and nothing is
			// written locally.
			result = getAvantradeGateway().submitData(transactionTypeFrom(manualReconcile.getProductCategory()), manualReconcile, messageHeader);			
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// The version date is stamped only on the direct-approve path, just as approve
				// does before its own reconcile.
				setLastVersionDate(manualReconcile);
				result = insertApprove(manualReconcile);
			}
			else if (!result.isError()) {
				result = insertPending(manualReconcile);
			}
			return result;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Rebuilds the submitted request from the serialized workflow data, so the transactions
	 * applied are those captured at submission, not fresh input, while the previous snapshot is
	 * reloaded from storage at approval time.
	 */
	public ReturnCode approve(AVMApplicationData avmApplicationData) throws Exception {
		try {
			ManualReconcile manualReconcile = (ManualReconcile) Serialization.deserializedObject(avmApplicationData.getSerializedData());
			
			DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
			
			MessageHeader messageHeader = new MessageHeader();
			messageHeader.setTrxId(avmApplicationData.getAvmTrxId());
			messageHeader.setApproverId(user.getUserId());
			messageHeader.setApproverName(user.getUsername());
			messageHeader.setModuleId(moduleFrom(manualReconcile.getProductCategory()).getCode());
			messageHeader.setSessionId(user.getSessionId());
			
			// Store old transactions data before reconcile
			messageHeader.setPreviousObject(new AuditableReconciliation(loadTransactions(manualReconcile.getTransactionDate(), manualReconcile.getProductCategory(), manualReconcile.getProductId(), manualReconcile.getTransactionType())));
			
			// Store updated transactions data before reconcile
			messageHeader.setCurrentObject(new AuditableReconciliation(manualReconcile.getTransactions()));
			
			// The transaction type comes from the workflow data's trxType rather than from
			// transactionTypeFrom.
			ReturnCode result = getAVMGateway().approveTransaction(TransactionType.fromInt(avmApplicationData.getTrxType()), AVMActionType.APPROVE_TRX, messageHeader, manualReconcile);
			
			// Approval stamps are refreshed to the approver before updateApprove runs reconcile
			// against an existing record, which changes that record's status to APP instead of
			// inserting new rows.
			if (!result.isError()) {
				setLastApprovedBy(manualReconcile);
				setLastApprovedDate(manualReconcile);
				setLastVersionDate(manualReconcile);
				result = updateApprove(manualReconcile);
			}
			return result;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Records the remarks and, only when the gateway accepts the rejection, marks the stored
	 * request REJ; the value returned by updateReject is dropped, so the caller gets the gateway's
	 * code.
	 */
	public ReturnCode reject(AVMApplicationData avmApplicationData, String remarks) throws Exception {
		try {
			ManualReconcile manualReconcile = (ManualReconcile) Serialization.deserializedObject(avmApplicationData.getSerializedData());
			
			DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
			
			MessageHeader messageHeader = new MessageHeader();
			messageHeader.setTrxId(avmApplicationData.getAvmTrxId());
			messageHeader.setApproverId(user.getUserId());
			messageHeader.setRemarks(remarks);
			messageHeader.setModuleId(moduleFrom(manualReconcile.getProductCategory()).getCode());
			messageHeader.setSessionId(user.getSessionId());
			
			ReturnCode result = getAVMGateway().rejectTransaction(TransactionType.fromInt(avmApplicationData.getTrxType()), AVMActionType.REJECT_TRX, messageHeader, manualReconcile);
			
			if (!result.isError()) {
				updateReject(manualReconcile);
			}
			return result;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Same shape as reject, except that the user is recorded as submitter and the stored status
	 * becomes CAN.
	 */
	public ReturnCode cancel(AVMApplicationData avmApplicationData, String remarks) throws Exception {
		try {
			ManualReconcile manualReconcile = (ManualReconcile) Serialization.deserializedObject(avmApplicationData.getSerializedData());
			
			DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
			
			MessageHeader messageHeader = new MessageHeader();
			messageHeader.setTrxId(avmApplicationData.getAvmTrxId());
			messageHeader.setSubmitterId(user.getUserId());
			messageHeader.setRemarks(remarks);
			messageHeader.setModuleId(moduleFrom(manualReconcile.getProductCategory()).getCode());
			messageHeader.setSessionId(user.getSessionId());
			
			ReturnCode result = getAVMGateway().cancelTransaction(TransactionType.fromInt(avmApplicationData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, manualReconcile);
			
			if (!result.isError()) {
				updateCancel(manualReconcile);
			}
			return result;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * The previous snapshot comes from the stored request rather than a database reload, and the
	 * new request goes through the same two pending checks as submit. No new reconcile IDs or
	 * dates are assigned here, so the rows keep whatever the new request already carries.
	 */
	public ReturnCode resubmit(AVMApplicationData avmApplicationData, ManualReconcile newManualReconcile) throws Exception {
		try {
			ManualReconcile prevManualReconcile = (ManualReconcile) Serialization.deserializedObject(avmApplicationData.getSerializedData());
			setCreatedBy(newManualReconcile);
			setCreatedDate(newManualReconcile);
			setLastUpdatedBy(newManualReconcile);
			setLastUpdatedDate(newManualReconcile);
			setLastApprovedBy(newManualReconcile);
			setLastApprovedDate(newManualReconcile);
			
			ReturnCode check1 = checkRelatedPendingTransaction(newManualReconcile);
			if (!check1.equals(ReturnCode.VALID_DATA_VERSION))
				return check1;
			
			ReturnCode check2 = checkPendingRecord(newManualReconcile);
			if (!check2.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
				return check2;
			
			DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
			
			MessageHeader messageHeader = new MessageHeader();
			messageHeader.setTrxId(avmApplicationData.getAvmTrxId());
			messageHeader.setSubmitterId(user.getUserId());
			messageHeader.setSubmitterName(user.getUsername());
			messageHeader.setNodeId(user.getContextId());
			messageHeader.setSessionId(user.getSessionId());
			messageHeader.setModuleId(moduleFrom(newManualReconcile.getProductCategory()).getCode());
			
			messageHeader.setPreviousObject(new AuditableReconciliation(prevManualReconcile.getTransactions()));
			messageHeader.setCurrentObject(new AuditableReconciliation(newManualReconcile.getTransactions()));
			
			// Reusing the workflow transaction ID continues the existing request; on a non-error
			// result the stored request is rewritten with status PND.
			ReturnCode result = getAVMGateway().resubmitTransaction(TransactionType.fromInt(avmApplicationData.getTrxType()), AVMActionType.RESUBMIT_TRX, messageHeader, newManualReconcile);
			
			if (!result.isError())
				updateResubmit(newManualReconcile);
			return result;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Counts pending requests related to this request's TRANSACTION_ID values within its category;
	 * a count above zero yields INVALID_DATA_VERSION, and zero yields VALID_DATA_VERSION. It
	 * differs from checkPendingRecord only in which DAO count it uses.
	 */
	public ReturnCode checkRelatedPendingTransaction(ManualReconcile manualReconcile) throws Exception {
		try {
			if (getManualReconcileDAO().countPendingRelatedTransactions(manualReconcile.getProductCategory(), ManualReconcile.objectsFrom(manualReconcile, "TRANSACTION_ID")) > 0)
				return ReturnCode.INVALID_DATA_VERSION;
			
			return ReturnCode.VALID_DATA_VERSION;
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Same pattern on the pending-transaction count; callers accept only
	 * DATA_NOT_EXISTS_IN_PENDING_APPROVAL as a pass.
	 */
	public ReturnCode checkPendingRecord(ManualReconcile manualReconcile) throws Exception {
		try {
			if (getManualReconcileDAO().countPendingTransactions(manualReconcile.getProductCategory(), ManualReconcile.objectsFrom(manualReconcile, "TRANSACTION_ID")) > 0)
				return ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL;
			
			return ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL;
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
	
	/**
	 * Writes the request's transactions with status PND and reports an insert, without touching
	 * the underlying transaction rows.
	 */
	public ReturnCode insertPending(ManualReconcile manualReconcile) throws Exception {
		try {
			getManualReconcileDAO().insertReconcileTransactions(manualReconcile, "PND");
			return ReturnCode.DATA_SUCCESSFULLY_INSERT;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Used when no workflow applies: reconcile inserts the reconcile rows directly as APP and then
	 * applies them.
	 */
	public ReturnCode insertApprove(ManualReconcile manualReconcile) throws Exception {
		try {
			reconcile(manualReconcile, false);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		return ReturnCode.DATA_SUCCESSFULLY_INSERT;
	}

	/**
	 * Used after workflow approval, when a pending record already exists, so reconcile switches
	 * its status to APP instead of inserting.
	 */
	public ReturnCode updateApprove(ManualReconcile manualReconcile) throws Exception {
		try {
			reconcile(manualReconcile, true);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
		return ReturnCode.DATA_SUCCESSFULLY_UPDATE;
	}

	/**
	 * Only the stored reconcile status changes here; the underlying transactions are left as they
	 * were.
	 */
	public ReturnCode updateReject(ManualReconcile manualReconcile) throws Exception {
		try {
			getManualReconcileDAO().updateManualReconcileStatus(manualReconcile, "REJ");
			return ReturnCode.DATA_SUCCESSFULLY_UPDATE;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
	
	public ReturnCode updateCancel(ManualReconcile manualReconcile) throws Exception {
		try {
			getManualReconcileDAO().updateManualReconcileStatus(manualReconcile, "CAN");
			return ReturnCode.DATA_SUCCESSFULLY_UPDATE;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
	
	public ReturnCode updateResubmit(ManualReconcile manualReconcile) throws Exception {
		try {
			getManualReconcileDAO().updateManualReconcile(manualReconcile, "PND");
			return ReturnCode.DATA_SUCCESSFULLY_UPDATE;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * The flag chooses between updating the existing record's status and inserting new records.
	 * Each transaction row is then applied according to its own PRODUCT_CATEGORY value, and a row
	 * with any other category gets only the record write. In both branches a history row is
	 * written before the figures are updated.
	 */
	private void reconcile(ManualReconcile manualReconcile, boolean isReconcileRecordExist) throws Exception {
		ManualReconcileDAO dao = getManualReconcileDAO();
		
		if (isReconcileRecordExist) {
			dao.updateManualReconcileStatus(manualReconcile, "APP");
		}
		else {
			dao.insertReconcileTransactions(manualReconcile, "APP");
		}
		
		for (Map<String, Object> transaction : manualReconcile.getTransactions()) {
			byte[] transactionId = (byte[])transaction.get("TRANSACTION_ID");
			
			if ("FI".equals(transaction.get("PRODUCT_CATEGORY"))) {
				// Update Accrued Interest, Principal
				BigDecimal accruedInterest = (BigDecimal)transaction.get("ACCRUED_INTEREST");
				BigDecimal principal = (BigDecimal)transaction.get("PRINCIPAL");
				// The FI type code is cast to BigDecimal, while the UT branch reads
				// TRANSACTION_TYPE as a String; a value of another type fails the cast with
				// ClassCastException.
				BigDecimal transactionType = (BigDecimal)transaction.get("TRANSACTION_TYPE_CODE");
				
				// Insert into Transaction History
				dao.insertTransactionHistoryFI(transactionId);
				
				// Update Portfolio Summary (Latest)
				dao.updatePortfolioSummaryFI(transactionId, accruedInterest, principal, transactionType);
				
				// Update FI Transaction
				dao.updateTransactionFI(transactionId, accruedInterest, principal, manualReconcile.getLastApprovedBy(), manualReconcile.getLastApprovedDate());				
			}
			else if ("UT".equals(transaction.get("PRODUCT_CATEGORY"))) {
				// Get newly approved Amount 
				BigDecimal amount = (BigDecimal)transaction.get("AMOUNT");
				
				// The amount entered on the screen is the transaction's new net amount
				BigDecimal newAmount = amount;
				// Unit and fee are passed unchanged to both the transaction and the subscription
				// update, alongside the entered amount.
				BigDecimal unit = (BigDecimal)transaction.get("UNIT");
				BigDecimal feeAmount = (BigDecimal)transaction.get("FEE_AMOUNT");
				
				// Insert into Transaction History
				dao.insertTransactionHistoryUT(transactionId);
				
				// Update Customer Balance
				dao.updateCustomerBalanceUT((byte[])transaction.get("RECONCILE_ID"));
				
				// Update UT Transaction
				dao.updateTransactionUT(transactionId, newAmount, unit, feeAmount, manualReconcile.getLastApprovedBy(), manualReconcile.getLastApprovedDate());			
				
				// Update Subscription
				dao.updateSubscriptionLineUT(transactionId, newAmount, unit, feeAmount, manualReconcile.getLastApprovedBy(), manualReconcile.getLastApprovedDate());			
				
				// Update Settlement Amount
				String transactionType = (String)transaction.get("TRANSACTION_TYPE");
				// The settlement amount is overwritten with the new amount only for these three
				// types; a row of any other type still gets the transaction and subscription
				// updates but no settlement change.
				if ("REDEMPTION".equals(transactionType) || 
						"DISBURSEMENT".equals(transactionType) ||
						"REDEEMED_DIVIDEND".equals(transactionType)) {
					dao.updateSettlementAmount("UT", transactionId, newAmount);
				}
			}
		}
	}

	/**
	 * Looked up by bean name on every call, so a missing bean fails at first use rather than when
	 * the engine is built.
	 */
	private ManualReconcileDAO getManualReconcileDAO() {
		return ContextHelper.getApplicationContext().getBean("ManualReconcileDAO", ManualReconcileDAO.class);
	}
	
	private AVMGateway getAVMGateway() {
		return ContextHelper.getApplicationContext().getBean("avmGateway", AVMGateway.class);
	}

	private AvantradeGateway getAvantradeGateway() {
		return ContextHelper.getApplicationContext().getBean("avantradeGateway", AvantradeGateway.class);
	}
		
	/**
	 * Maps FI and UT to their create-manual-reconcile transaction types; any other value,
	 * including null, throws.
	 */
	private TransactionType transactionTypeFrom(String productCategory) 
			throws Exception {
		if ("FI".equals(productCategory))
			return TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_FI;
		else if ("UT".equals(productCategory))
			return TransactionType.CREATE_ORDER_MANAGEMENT_MANUAL_RECONCILE_UT;
		else
			throw new Exception("Unknown Product Category");
	}

	/**
	 * Same mapping for the module whose code goes into every message header, with the same
	 * exception for other categories.
	 */
	private Module moduleFrom(String productCategory) throws Exception {
		if ("FI".equals(productCategory))
			return Module.MANUAL_RECONCILE_FI;
		else if ("UT".equals(productCategory))
			return Module.MANUAL_RECONCILE_UT;
		else
			throw new Exception("Unknown Product Category");
	}

}
