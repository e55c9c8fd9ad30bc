/*
 * Manages cancellation of unit trust transactions, from listing the candidates through submission,
 * approval and rejection. submitTransactionCancellation builds a Cancellation and submits it to
 * the gateway. If no workflow applies it is applied at once by insertCancellationApprove;
 * otherwise insertCancellationPending records it and flags the transactions as pending.
 * authorizeTransactionCancellation applies each pending cancellation through
 * updateCancellationApprove before asking the AVM gateway to approve it. The reject paths instead
 * restore the stored snapshot and revert it through updateCancellationReject. Approving sets the
 * transaction to cancelled, reverses journals for subscription and RSP trades, adjusts unit lines
 * and balances, cancels settlement, and also cancels the paired switching-in leg of a
 * switching-out.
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
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.CancellationStatus;
import draritor.avantrade.ut.model.constant.CancellationType;
import draritor.avantrade.ut.model.constant.JournalType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.AdjustmentDAO;
import draritor.avantrade.ut.model.dao.TransactionCancellationDAO;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionCancellationByProduct;
import draritor.avantrade.ut.model.integration.ReversalJournalIntegration;
import draritor.avm.AVMEngine;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMTransaction;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;

/**
 * Audit setters used below, such as setCreatedBy, setLastApprovedBy and setLastUpdatedBy, are
 * inherited through CommonEngine.
 */
public class TransactionCancellationEngine extends CommonEngine {
	private static final Logger logger = LogManager.getLogger(TransactionCancellationEngine.class);

	/**
	 * Not injected: each method fetches the bean named by DAO from the Spring application context
	 * and stores it here before use, so every method reassigns this shared field.
	 */
	private TransactionCancellationDAO transactionCancellationDAO;
	/**
	 * Spring bean name used for every lookup of transactionCancellationDAO.
	 */
	private static final String DAO = "UTTransactionCancellationDAO";

	/**
	 * Filled from the context under REVERSAL_JOURNAL by the two approve methods only; it performs
	 * the journal reversal calls.
	 */
	private ReversalJournalIntegration reversalJournalIntegration;
	private static final String REVERSAL_JOURNAL = "UTReversalJournalIntegration";
	
	/**
	 * Filled from the context under the name "AdjustmentDAO" by the two approve methods, which use
	 * it to recalculate unit balances after lines are removed.
	 */
	private AdjustmentDAO adjustmentDAO;

	/**
	 * Counts the transactions eligible for cancellation under the given filters. DraritorException
	 * passes through unchanged; other errors are wrapped as ERROR_MANAGER.
	 */
	public long countTransactionForCancellation(String cif, String trxNo,
			Date trxDate, Date startDate, String invAccountNoSA)
			throws DraritorException {
		long result = 0;
		try {
			transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = transactionCancellationDAO.countTransaction(cif, trxNo,
					trxDate, startDate, invAccountNoSA);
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
	 * Pages the same candidate set that countTransactionForCancellation counts, passing offset and
	 * limit through to the DAO; it follows the same exception policy.
	 */
	public List<Transaction> listTransactionForCancellation(String cif,
			String trxNo, Date trxDate, Date startDate, String invAccountNoSA,
			int offset, int limit) throws DraritorException {
		List<Transaction> result = null;
		try {
			transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = transactionCancellationDAO.listTransaction(cif, trxNo,
					trxDate, startDate, invAccountNoSA, offset, limit);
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
	 * Returns the per-product summary of cancellations for a user and transaction type; a
	 * DraritorException passes through unchanged and any other error becomes ERROR_MANAGER.
	 */
	public List<TransactionCancellationByProduct> listTrxCanSummaryByProduct(
			UUID userId, int trxType) throws DraritorException {
		List<TransactionCancellationByProduct> result = null;
		try {
			transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = transactionCancellationDAO.listTrxCanSummary(userId,
					trxType);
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
	 * Unlike the methods above, any failure including DraritorException is rewrapped as
	 * ERROR_MANAGER.
	 */
	public List<Transaction> listTrxCanByProductIncoming(UUID userId,
			int trxType, UUID productId) throws DraritorException {
		List<Transaction> result = null;
		try {
			transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = transactionCancellationDAO.listTrxCanByProductIncoming(
					userId, trxType, productId);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Any failure including DraritorException is rewrapped as ERROR_MANAGER.
	 */
	public Cancellation selectCancellationByTrxId(UUID trxId)
			throws DraritorException {
		Cancellation result = null;
		try {
			transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			result = transactionCancellationDAO.selectCancellationByTrxId(trxId);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Runs once per transaction, and each transaction is handled on its own. The result is the
	 * code from the last transaction processed, so an earlier failure can be masked by a later
	 * success, and an empty list returns null.
	 */
	public ReturnCode authorizeTransactionCancellation(
			List<Transaction> transactions) throws DraritorException {
		ReturnCode result = null;
		AVMGateway gateWay = (AVMGateway) ContextHelper.getApplicationContext()
				.getBean("avmGateway");
		try {
			transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			for (Transaction trx : transactions) {
				// If no cancellation row exists for the transaction, the calls on cancel below
				// throw, and the error surfaces as ERROR_MANAGER.
				Cancellation cancel = transactionCancellationDAO
						.selectCancellationByTrxId(trx.getTrxId());
				List<Transaction> trxs = new ArrayList<>();
				trxs.add(trx);
				// The cancellation is narrowed to just this transaction, because
				// updateCancellationApprove processes only element 0 of the list.
				cancel.setTransactions(trxs);

				MessageHeader header = new MessageHeader();
				header.setTrxId(cancel.getId());
				header.setApproverId(SecurityContextHelper
						.getAuthenticatedPrincipal().getUserId());
				header.setApproverName(SecurityContextHelper
						.getAuthenticatedPrincipal().getUsername());
				header.setNodeId(SecurityContextHelper
						.getAuthenticatedPrincipal().getContextId());
				header.setSessionId(SecurityContextHelper
						.getAuthenticatedPrincipal().getSessionId());
				header.setModuleId(Module.UT_TRANSACTION_CANCELLATION.getCode());
				header.setPreviousObject(null);
				header.setCurrentObject(cancel);
				// Reversals and status updates run before the AVM approval call. The gateway is
				// told to approve only when they report CANCELLATION_SUCCESSFULLY_APPROVED; any
				// other code, including a stage-specific failure code, sends the transaction down
				// the reject path.
				result = updateCancellationApprove(cancel);
				if (result.equals(ReturnCode.CANCELLATION_SUCCESSFULLY_APPROVED)) {
					result = gateWay.approveTransaction(
							TransactionType.CREATE_TRANSACTION_CANCELLATION,
							AVMActionType.APPROVE_TRX, header, cancel);
				} else {
					// The transaction's own note becomes the rejection remark. The failure code
					// stays in result unless a later iteration overwrites it.
					rejectTransactionCancellationFromFailedAuthorize(trx,
							trx.getNote());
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
	 * For each transaction, rejects the version of the cancellation stored with the AVM
	 * transaction rather than the database row. Local statuses are reverted only when the gateway
	 * result is not an error. The last iteration's code is returned, and an empty list returns
	 * null.
	 */
	public ReturnCode rejectTransactionCancellation(
			List<Transaction> transactions) throws DraritorException {
		ReturnCode result = null;
		AVMGateway gateWay = (AVMGateway) ContextHelper.getApplicationContext()
				.getBean("avmGateway");
		AVMEngine engine = ContextHelper.getBean(AVMEngine.class);

		try {
			for (Transaction trx : transactions) {
				logger.info(" trx cancellation to be rejected {}", trx);
				transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
						.getApplicationContext().getBean(DAO);
				Cancellation cancelEntity = transactionCancellationDAO
						.selectCancellationByTrxId(trx.getTrxId());
				// The database row is read only for its cancelId, which is the key used to fetch
				// the AVM transaction.
				AVMTransaction avmTrx = engine
						.getAVMTransactionById(cancelEntity.getCancelId());
				// The stored bytes are deserialized back into the submitted Cancellation, so
				// oldTransactions and the transaction statuses saved at submission are what gets
				// restored. If the data is not a Cancellation, the cast throws and the error
				// becomes ERROR_MANAGER.
				Object serialized = Serialization.deserializedObject(avmTrx
						.getSerializedData());
				Cancellation cancel = (Cancellation) serialized;

				MessageHeader header = new MessageHeader();
				header.setTrxId(cancel.getId());
				header.setApproverId(SecurityContextHelper
						.getAuthenticatedPrincipal().getUserId());
				header.setApproverName(SecurityContextHelper
						.getAuthenticatedPrincipal().getUsername());
				header.setNodeId(SecurityContextHelper
						.getAuthenticatedPrincipal().getContextId());
				header.setSessionId(SecurityContextHelper
						.getAuthenticatedPrincipal().getSessionId());
				header.setModuleId(Module.UT_TRANSACTION_CANCELLATION.getCode());
				header.setRemarks(trx.getNote());
				header.setCurrentObject(cancel);

				result = gateWay.rejectTransaction(
						TransactionType.CREATE_TRANSACTION_CANCELLATION,
						AVMActionType.REJECT_TRX, header, cancel);
				// A rejected gateway call leaves the local data unchanged, but its code is still
				// returned.
				if (!result.isError()) {
					updateCancellationReject(cancel);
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
	 * Single-transaction form of rejectTransactionCancellation, called from the authorize loop,
	 * with the remark passed in explicitly. It returns nothing, so an error result from the
	 * gateway skips the local revert and the caller never sees it.
	 */
	public void rejectTransactionCancellationFromFailedAuthorize(
			Transaction trx, String trxNote) throws DraritorException {
		AVMGateway gateWay = (AVMGateway) ContextHelper.getApplicationContext()
				.getBean("avmGateway");
		AVMEngine engine = ContextHelper.getBean(AVMEngine.class);

		try {
			logger.info(" trx cancellation to be rejected from failed authorize {}",
					trx);
			transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
					.getApplicationContext().getBean(DAO);
			Cancellation cancelEntity = transactionCancellationDAO
					.selectCancellationByTrxId(trx.getTrxId());
			AVMTransaction avmTrx = engine.getAVMTransactionById(cancelEntity
					.getCancelId());
			Object serialized = Serialization.deserializedObject(avmTrx
					.getSerializedData());
			Cancellation cancel = (Cancellation) serialized;

			MessageHeader header = new MessageHeader();
			header.setTrxId(cancel.getId());
			header.setApproverId(SecurityContextHelper
					.getAuthenticatedPrincipal().getUserId());
			header.setApproverName(SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername());
			header.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal()
					.getContextId());
			header.setSessionId(SecurityContextHelper
					.getAuthenticatedPrincipal().getSessionId());
			header.setModuleId(Module.UT_TRANSACTION_CANCELLATION.getCode());
			header.setRemarks(trxNote);
			header.setCurrentObject(cancel);

			ReturnCode result = gateWay.rejectTransaction(
					TransactionType.CREATE_TRANSACTION_CANCELLATION,
					AVMActionType.REJECT_TRX, header, cancel);
			if (!result.isError()) {
				updateCancellationReject(cancel);
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Submits one transaction for cancellation and returns the outcome code. An error code from
	 * the gateway is returned as is, without writing anything locally.
	 */
	public ReturnCode submitTransactionCancellation(Transaction trx, String note)
			throws DraritorException {
		ReturnCode result = null;
		AvantradeGateway gateWay = (AvantradeGateway) ContextHelper
				.getApplicationContext().getBean("avantradeGateway");
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper
				.getApplicationContext().getBean("UTTransactionNoGenerator");
		try {
			Transaction oldTrx = new Transaction();
			BeanUtils.copyProperties(trx, oldTrx);

			Cancellation cancel = new Cancellation();
			cancel.setCancelId(UUID.randomUUID());
			// The cancellation number is produced by the "UTTransactionNoGenerator" bean, keyed on
			// the transaction-cancellation type code.
			cancel.setCancelNo(refNoGen
					.generateBatchNo(CancellationType.TRANSACTION_CANCELLATION
							.getCode()));
			cancel.setCancelType(CancellationType.TRANSACTION_CANCELLATION
					.getCode());
			// Only the date part of the current time is kept as the cancellation date.
			cancel.setCancelDate(DateUtil.getDateOnly(new Date()));

			// The transactions list and the oldTransactions list built below hold the same
			// Transaction instance, so any later change made through one list is visible through
			// the other.
			List<Transaction> trxs = new ArrayList<>();
			trx.setNote(note);
			trxs.add(trx);
			
			List<Transaction> oldTrxs = new ArrayList<>();
			trx.setNote(note);
			oldTrxs.add(trx);
			
			cancel.setTransactions(trxs);
			cancel.setOldTransactions(oldTrxs);
			setCreatedBy(cancel);
			setCreatedDate(cancel);

			MessageHeader header = new MessageHeader();
			// The header's trxId is the Cancellation's id, not the transaction's. The submitter's
			// username is also written as the approver name.
			header.setTrxId(cancel.getId());
			header.setSubmitterId(SecurityContextHelper
					.getAuthenticatedPrincipal().getUserId());
			header.setSubmitterName(SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername());
			header.setApproverName(SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername());
			header.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal()
					.getContextId());
			header.setSessionId(SecurityContextHelper
					.getAuthenticatedPrincipal().getSessionId());
			header.setModuleId(Module.UT_TRANSACTION_CANCELLATION.getCode());
			header.setPreviousObject(null);
			header.setRemarks(note);
			header.setCurrentObject(cancel);

			result = gateWay.submitData(
					TransactionType.CREATE_TRANSACTION_CANCELLATION, cancel,
					header);
			// AVM_NO_WORKFLOW means no approval step applies, so the cancellation is applied and
			// recorded as approved at once. Any other non-error code means approval is still
			// needed, and the cancellation is stored as pending.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(cancel);
				result = insertCancellationApprove(cancel);
			} else {
				if (!result.isError()) {
					result = insertCancellationPending(cancel);
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// The rethrown exception carries only the code; the cause appears only in the log line
			// above.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode());
		}
		return result;
	}

	/**
	 * Applies an approved cancellation to the first transaction in cancel, in this order: mark the
	 * transaction cancelled, reverse journals or adjust unit lines according to its prior status
	 * and type, and then, only if everything succeeded, mark the cancellation approved, cancel
	 * settlement and cancel any paired switching-in leg.
	 */
	public ReturnCode updateCancellationApprove(Cancellation cancel)
			throws DraritorException {
		ReturnCode result = null;
		TransactionDAO trxDAO = (TransactionDAO) ContextHelper
				.getApplicationContext().getBean("UTTransactionDAO");
		transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
				.getApplicationContext().getBean(DAO);
		reversalJournalIntegration = (ReversalJournalIntegration) ContextHelper
				.getApplicationContext().getBean(REVERSAL_JOURNAL);
		adjustmentDAO = (AdjustmentDAO) ContextHelper
				.getApplicationContext().getBean("AdjustmentDAO");
		try {
			Transaction trx = cancel.getTransactions().get(0);
			
			// Both flags must be read before the status is overwritten below. trx and cancelledTrx
			// are the same object, so after the update trxStatus would already be CANCELLED.
			boolean isStatusAllocated = TransactionStatus.ALLOCATED.getCode().equals(trx.getTrxStatus());
			boolean isStatusOrdered = TransactionStatus.ORDERED.getCode().equals(trx.getTrxStatus());
	
			Transaction cancelledTrx = cancel.getTransactions().get(0);
			boolean balanResult = true;
			// holds the failure code of the reversal call in progress, reported if that call throws
			ReturnCode returnCodeBasedServiceCall = null;
			// Stays 0 when the update throws, which later forces a failed result.
			int tmp2=0;
			try {
				// A failure in this update is logged and clears balanResult, but the reversal
				// steps below still run.
				cancelledTrx.setTrxStatus(TransactionStatus.CANCELLED.getCode());
				cancelledTrx.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
				cancelledTrx.setProcessStatus(ProcessStatus.END_FLOW.getCode());
				cancelledTrx.setNote(trx.getNote());
				tmp2 = trxDAO.updateTransactions(cancelledTrx);
			} catch (Exception ex) {
				logger.warn("Failed to update transaction data to cancelled");
				logger.error(ex.getMessage(), ex);
				balanResult = false;
			}
			
			// For ORDERED transactions, only subscription and RSP trades have journals reversed
			// here; other types of ordered transaction skip to the final status step.
			if(isStatusOrdered){
				logger.info("Transaction Cancellation status Transaction ORDERED");
				if(trx.getTrxType().shortValue()== TrxType.SUBSCRIPTION.getCode() || trx.getTrxType().shortValue() == TrxType.RSP.getCode()){
					logger.info("Transaction Cancellation status Transaction ORDERED trxType Subs & RSP");
					try {
						// The GL reversal runs only when a fee was charged. For example, a fee of
						// 0 skips straight to the two CASA-to-CASA calls.
						if(trx.getFeeAmount().compareTo(BigDecimal.ZERO) > 0){
							// Each stage code is set just before its call, so the code still held
							// when a call throws names the stage that failed. For example, if the
							// GL call succeeds and the first CASA-to-CASA call throws, the method
							// returns CANCELLATION_FAIL_APPROVED_CASA_ESCROW.
							returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_GL;
							reversalJournalIntegration.callServiceCasaGL(trx);
						}

						returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_ESCROW;
						reversalJournalIntegration.callServiceCasaCasa(trx, JournalType.CASA_TO_CASA.getCode());

						returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_NASABAH;
						reversalJournalIntegration.callServiceCasaCasa(trx, JournalType.CASA_TO_CASA_NASABAH.getCode());
					} catch (Exception e) {
						logger.warn("Failed to get response from api");
						logger.error(e.getMessage(), e);
						balanResult = false;
					}
				}
			} else if(isStatusAllocated) {
				logger.info("Transaction Cancellation status Transaction ALLOCATED");
				if(trx.getTrxType().shortValue() == TrxType.SUBSCRIPTION.getCode() || trx.getTrxType().shortValue() == TrxType.RSP.getCode()){
					logger.info("Transaction Cancellation status Transaction ALLOCATED trxType Subs & RSP");
					try {
						if(trx.getFeeAmount().compareTo(BigDecimal.ZERO) > 0){
							returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_GL;
							reversalJournalIntegration.callServiceCasaGL(trx);
						}

						returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_ESCROW;
						reversalJournalIntegration.callServiceCasaCasa(trx, JournalType.CASA_TO_CASA.getCode());

						returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_NASABAH;
						reversalJournalIntegration.callServiceCasaCasa(trx, JournalType.CASA_TO_CASA_NASABAH.getCode());
						try {
							// Cleared so that a failure in the unit adjustment below is not
							// reported as a journal failure. That inner failure is only logged and
							// does not block approval.
							returnCodeBasedServiceCall = null;
							trxDAO.deleteSubsLine(trx.getTrxId());
							adjustmentDAO.recalculateBalances(trx.getInvAccountId(), trx.getProductId(), trx.getPriceDate(),BigDecimal.ZERO,trx.getTrxId());
						} catch (Exception e) {
							logger.warn("Failed to adjust unit Transaction ALLOCATED trxType Subs & RSP");
							logger.error(e.getMessage(), e);
						}
					} catch (Exception e) {
						logger.warn("Failed to get response from api or to adjust unit");
						logger.error(e.getMessage(), e);
						balanResult = false;
					}
				} else {
					// Allocated trades of any other type have no journals reversed. Their unit
					// lines are changed and balances recalculated, and a failure here clears
					// balanResult.
					logger.info("Transaction Cancellation status Transaction ALLOCATED selain trxType Subs & RSP");
					try {
						trxDAO.updateSubsLineAndDeleteRedemLine(trx.getTrxId());
						adjustmentDAO.recalculateBalances(trx.getInvAccountId(), trx.getProductId(), trx.getPriceDate(),BigDecimal.ZERO,trx.getTrxId());
					} catch (Exception e) {
						logger.warn("Failed to adjust unit Transaction ALLOCATED selain trxType Subs & RSP");
						logger.error(e.getMessage(), e);
						balanResult = false;
					}
				}
			}
			
			
			// Only a fully successful reversal stage leads to the cancellation being marked
			// APPROVED, persisted and having its settlement cancelled.
			if(balanResult){
				cancel.setStatus(CancellationStatus.APPROVED.getCode());
				setLastApprovedBy(cancel);
				setLastApprovedDate(cancel);
				
				int tmp1 = transactionCancellationDAO.updateCancellation(cancel, trx);
				
				transactionCancellationDAO.cancelSettlement(trx.getTrxId());
				// A switching-out has a switching-in leg found by switchingId, and it is cancelled
				// the same way. A failure removing that leg's unit line or recalculating its
				// balances is only logged.
				if (trx.getTrxType().shortValue() == TrxType.SWITCHING_OUT.getCode()) {
					Transaction trxTo = trxDAO.getSwitchingInBySwitchingId(trx.getSwitchingId());
					trxTo.setTrxStatus(TransactionStatus.CANCELLED.getCode());
	
					trxTo.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					trxTo.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					trxTo.setNote(trx.getNote());
	
					int tmp4 = trxDAO.updateTransactions(trxTo);
					try {
						trxDAO.deleteSubsLine(trxTo.getTrxId());
						adjustmentDAO.recalculateBalances(trxTo.getInvAccountId(), trxTo.getProductId(), trxTo.getPriceDate(),BigDecimal.ZERO,trxTo.getTrxId());
					} catch (Exception e) {
						logger.warn("Failed to adjust unit Transaction ALLOCATED SWITCH-IN");
						logger.error(e.getMessage(), e);
					}
					// Every update must report at least one row. For example, tmp1=1, tmp2=1 and
					// tmp4=0 gives CANCELLATION_FAIL_APPROVED.
					result = (balanResult && tmp1 > 0 && tmp2 > 0 && tmp4 > 0) ? ReturnCode.CANCELLATION_SUCCESSFULLY_APPROVED
							: ReturnCode.CANCELLATION_FAIL_APPROVED;			
				}else{
					result = (balanResult && tmp1 > 0 && tmp2 > 0) ? ReturnCode.CANCELLATION_SUCCESSFULLY_APPROVED
							: ReturnCode.CANCELLATION_FAIL_APPROVED;			
				}
				
	
			} else {
				// A stage code is still set only when a journal call threw, so that stage is
				// reported. Other failures, such as the status update or a non-subscription
				// allocated adjustment, fall back to the generic failure code.
				if(returnCodeBasedServiceCall != null){
					return returnCodeBasedServiceCall;
				}else{
					result = ReturnCode.CANCELLATION_FAIL_APPROVED;
				}
				
			}
			return result;			
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Marks the cancellation REJECTED and writes each listed transaction back as carried in
	 * cancel, so the statuses it held at submission are restored. The result reflects only the
	 * last transaction, and null is returned when the list is empty.
	 */
	public ReturnCode updateCancellationReject(Cancellation cancel)
			throws DraritorException {
		ReturnCode result = null;
		TransactionDAO trxDAO = (TransactionDAO) ContextHelper
				.getApplicationContext().getBean("UTTransactionDAO");
		transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
				.getApplicationContext().getBean(DAO);
		try {
			cancel.setStatus(CancellationStatus.REJECTED.getCode());
			setLastUpdatedBy(cancel);
			setLastUpdatedDate(cancel);
			
			List<Transaction> listTrx = cancel.getTransactions();
			// oldTransactions is preferred whenever present; transactions is used only when it is
			// null.
			if(cancel.getOldTransactions()!= null){
				listTrx = cancel.getOldTransactions();
			}
			
			for(Transaction trx : listTrx){
				int tmp1 = transactionCancellationDAO.updateCancellation(cancel,
						trx);

				if (trx.getTrxType().shortValue() == TrxType.SWITCHING_OUT.getCode()) {
					int tmp3 = trxDAO.updateTransactions(trx);
					// The paired switching-in leg is returned to the same flow and process status.
					Transaction trxTo = trxDAO.getSwitchingInBySwitchingId(trx.getSwitchingId());
					trxTo.setTrxFlowStatus(trx.getTrxFlowStatus());
					trxTo.setProcessStatus(trx.getProcessStatus());
					int tmp4 = trxDAO.updateTransactions(trxTo);
					// All three writes must touch at least one row for the reject to count as
					// successful.
					result = (tmp1 > 0 && tmp3 > 0 && tmp4 > 0) ? ReturnCode.CANCELLATION_SUCCESSFULLY_REJECTED
							: ReturnCode.CANCELLATION_FAIL_REJECTED;
				} else {
					
					int tmp2 = trxDAO.updateTransactions(trx);
					result = (tmp1 > 0 && tmp2 > 0) ? ReturnCode.CANCELLATION_SUCCESSFULLY_REJECTED
							: ReturnCode.CANCELLATION_FAIL_REJECTED;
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
	 * Inserts one PENDING cancellation row per transaction and moves each transaction to flow
	 * status CANCELLED and process status PENDING_CANCELLATION, leaving trxStatus unchanged. The
	 * result reflects only the last transaction.
	 */
	public ReturnCode insertCancellationPending(Cancellation cancel) throws DraritorException {
		ReturnCode result = null;
		TransactionDAO trxDAO = (TransactionDAO) ContextHelper
				.getApplicationContext().getBean("UTTransactionDAO");
		transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
				.getApplicationContext().getBean(DAO);
		try {
			for(Transaction trx: cancel.getTransactions()){
				cancel.setStatus(CancellationStatus.PENDING.getCode());
				int tmp1 = transactionCancellationDAO.insertCancellation(
						cancel, trx.getTrxId());

				trx.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
				trx.setProcessStatus(ProcessStatus.PENDING_CANCELLATION.getCode());

				int tmp2 = trxDAO.updateTransactions(trx);

				// The paired switching-in leg is moved to the same pending state, so both legs
				// wait for the same decision.
				if (trx.getTrxType().shortValue() == TrxType.SWITCHING_OUT.getCode()) {
					Transaction trxTo = trxDAO.getSwitchingInBySwitchingId(trx
							.getSwitchingId());
					trxTo.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					trxTo.setProcessStatus(ProcessStatus.PENDING_CANCELLATION
							.getCode());

					int tmp3 = trxDAO.updateTransactions(trxTo);
					result = (tmp1 > 0 && tmp2 > 0 && tmp3 > 0) ? ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL
							: ReturnCode.CANCELLATION_FAIL_SEND_TO_APPROVAL;
				} else {
					result = (tmp1 > 0 && tmp2 > 0) ? ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL
							: ReturnCode.CANCELLATION_FAIL_SEND_TO_APPROVAL;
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
	 * The no-workflow form of updateCancellationApprove. It processes every transaction in cancel
	 * and inserts the cancellation row rather than updating it.
	 */
	public ReturnCode insertCancellationApprove(Cancellation cancel)
			throws DraritorException {
		ReturnCode result = null;
		TransactionDAO trxDAO = (TransactionDAO) ContextHelper
				.getApplicationContext().getBean("UTTransactionDAO");
		transactionCancellationDAO = (TransactionCancellationDAO) ContextHelper
				.getApplicationContext().getBean(DAO);
		reversalJournalIntegration = (ReversalJournalIntegration) ContextHelper
				.getApplicationContext().getBean(REVERSAL_JOURNAL);
		adjustmentDAO = (AdjustmentDAO) ContextHelper
				.getApplicationContext().getBean("AdjustmentDAO");
		try {
			for(Transaction trx: cancel.getTransactions()){
				// The note is captured before the transaction is changed, so it can be copied onto
				// the switching-in leg.
				String note = trx.getNote();
				boolean balanResult = true;
				boolean isStatusAllocated = TransactionStatus.ALLOCATED.getCode().equals(trx.getTrxStatus());
				boolean isStatusOrdered = TransactionStatus.ORDERED.getCode().equals(trx.getTrxStatus());
				ReturnCode returnCodeBasedServiceCall = null;
				
				// This is an alias rather than a copy, so the status flags above had to be read
				// first.
				Transaction cancelledTrx = trx;
				int tmp2=0;
				try {
					cancelledTrx.setTrxStatus(TransactionStatus.CANCELLED.getCode());
					cancelledTrx.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					cancelledTrx.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					cancelledTrx.setNote(trx.getNote());
					tmp2 = trxDAO.updateTransactions(cancelledTrx);
				} catch (Exception ex) {
					logger.warn("Failed to update transaction data to cancelled");
					logger.error(ex.getMessage(), ex);
					balanResult = false;
				}
				
				if(isStatusOrdered){
					logger.info("Transaction Cancellation status Transaction ORDERED");
					if(trx.getTrxType().shortValue()== TrxType.SUBSCRIPTION.getCode() || trx.getTrxType().shortValue() == TrxType.RSP.getCode()){
						logger.info("Transaction Cancellation status Transaction ORDERED trxType Subs & RSP");
						try {
							if(trx.getFeeAmount().compareTo(BigDecimal.ZERO) > 0){
								returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_GL;
								reversalJournalIntegration.callServiceCasaGL(trx);
							}

							returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_ESCROW;
							reversalJournalIntegration.callServiceCasaCasa(trx, JournalType.CASA_TO_CASA.getCode());

							returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_NASABAH;
							reversalJournalIntegration.callServiceCasaCasa(trx, JournalType.CASA_TO_CASA_NASABAH.getCode());
						} catch (Exception e) {
							logger.warn("Failed to get response from api");
							logger.error(e.getMessage(), e);
							balanResult = false;
						}
					}
				} else if(isStatusAllocated) {
					logger.info("Transaction Cancellation status Transaction ALLOCATED");
					if(trx.getTrxType().shortValue() == TrxType.SUBSCRIPTION.getCode() || trx.getTrxType().shortValue() == TrxType.RSP.getCode()){
						logger.info("Transaction Cancellation status Transaction ALLOCATED trxType Subs & RSP");
						try {
							if(trx.getFeeAmount().compareTo(BigDecimal.ZERO) > 0){
								returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_GL;
								reversalJournalIntegration.callServiceCasaGL(trx);
							}

							returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_ESCROW;
							reversalJournalIntegration.callServiceCasaCasa(trx, JournalType.CASA_TO_CASA.getCode());

							returnCodeBasedServiceCall = ReturnCode.CANCELLATION_FAIL_APPROVED_CASA_NASABAH;
							reversalJournalIntegration.callServiceCasaCasa(trx, JournalType.CASA_TO_CASA_NASABAH.getCode());
							
							try {
								// Cleared so that an adjustment failure here leaves the
								// journal-stage code unset; that failure is only logged.
								returnCodeBasedServiceCall = null;
								trxDAO.deleteSubsLine(trx.getTrxId());
								adjustmentDAO.recalculateBalances(trx.getInvAccountId(), trx.getProductId(), trx.getPriceDate(),BigDecimal.ZERO,trx.getTrxId());
							} catch (Exception e) {
								logger.warn("Failed to adjust unit Transaction ALLOCATED trxType Subs & RSP");
								logger.error(e.getMessage(), e);
							}
						} catch (Exception e) {
							logger.warn("Failed to get response from api or to adjust unit");
							logger.error(e.getMessage(), e);
							balanResult = false;
						}
					} else {
						logger.info("Transaction Cancellation status Transaction ALLOCATED selain trxType Subs & RSP");
						try {
							trxDAO.updateSubsLineAndDeleteRedemLine(trx.getTrxId());
							adjustmentDAO.recalculateBalances(trx.getInvAccountId(), trx.getProductId(), trx.getPriceDate(),BigDecimal.ZERO,trx.getTrxId());
						} catch (Exception e) {
							logger.warn("Failed to adjust unit Transaction ALLOCATED selain trxType Subs & RSP");
							logger.error(e.getMessage(), e);
							balanResult = false;
						}
					}
				}
				
				// Unlike updateCancellationApprove, the row is inserted as APPROVED and settlement
				// is cancelled even when balanResult is false; only the returned code reflects the
				// failure. No approver stamp is set here.
				cancel.setStatus(CancellationStatus.APPROVED.getCode());
	
				int tmp1 = transactionCancellationDAO
						.insertCancellation(cancel, trx.getTrxId());
				
				transactionCancellationDAO.cancelSettlement(trx.getTrxId());
	
				if (trx.getTrxType().shortValue() == TrxType.SWITCHING_OUT.getCode()) {
					Transaction trxTo = trxDAO.getSwitchingInBySwitchingId(trx
							.getSwitchingId());
					trxTo.setTrxStatus(TransactionStatus.CANCELLED.getCode());
	
					trxTo.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					trxTo.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					trxTo.setNote(note);
	
					int tmp4 = trxDAO.updateTransactions(trxTo);
					try {
						trxDAO.deleteSubsLine(trxTo.getTrxId());
						adjustmentDAO.recalculateBalances(trxTo.getInvAccountId(), trxTo.getProductId(), trxTo.getPriceDate(),BigDecimal.ZERO,trxTo.getTrxId());
					} catch (Exception e) {
						logger.warn("Failed to adjust unit Transaction ALLOCATED SWITCH-IN");
						logger.error(e.getMessage(), e);
					}
					// On the switching-out path, a failed run returns the generic
					// CANCELLATION_FAILED_INSERT, even when a journal-stage code was recorded.
					result = (balanResult && tmp1 > 0 && tmp2 > 0 && tmp4 > 0) ? ReturnCode.CANCELLATION_SUCCESSFULLY_INSERT
							: ReturnCode.CANCELLATION_FAILED_INSERT;			
				}else{		
					// Here a recorded stage code takes precedence. For example, with a fee above
					// 0, a throwing GL call yields CANCELLATION_FAIL_APPROVED_CASA_GL.
					result = (balanResult && tmp1 > 0 && tmp2 > 0) ? ReturnCode.CANCELLATION_SUCCESSFULLY_INSERT
							: (returnCodeBasedServiceCall != null) ? returnCodeBasedServiceCall : ReturnCode.CANCELLATION_FAILED_INSERT;			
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
	 * Returns the lock-success code without reading cancel or touching any stored data.
	 */
	public ReturnCode lockPendingCancellation(Cancellation cancel)
			throws DraritorException {
		return ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT;
	}

	/**
	 * Returns the unlock-success code without reading cancel or touching any stored data.
	 */
	public ReturnCode unlockPendingCancellation(Cancellation cancel)
			throws DraritorException {
		return ReturnCode.DATA_SUCCESSFULLY_UNLOCK;
	}
}
