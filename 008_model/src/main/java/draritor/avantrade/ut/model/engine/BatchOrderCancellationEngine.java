/*
 * Looks up transactions eligible for order cancellation and submits a cancellation order. The
 * order either goes through the gateway's workflow or, when the gateway reports no workflow, is
 * written straight into a new approved cancellation batch. submitCancellation first calls
 * checkDuplicateRecord, then builds a message header from the authenticated principal and calls
 * the gateway. Only an AVM_NO_WORKFLOW result leads on to insertTrxToBatch or
 * insertTrxToBatchSwitching. Errors are logged and wrapped as DraritorException with the
 * ERROR_MANAGER code, but submitCancellation and the two insert methods pass an existing
 * DraritorException through unchanged.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.BatchStatus;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.dao.BatchOrderCancellationDAO;
import draritor.avantrade.ut.model.domain.Batch;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.Transaction;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatchOrderCancellationEngine extends CommonEngine {

	private static final Logger logger = LogManager.getLogger(BatchOrderCancellationEngine.class);
	/**
	 * Not injected: each DAO-using method assigns it from a fresh context lookup before use, so no
	 * method depends on a value left by an earlier call.
	 */
	private BatchOrderCancellationDAO batchOrderCancellationDAO;

	/**
	 * Returns the DAO's per-product summary rows for the given flow status, process status,
	 * transaction types and date. Any exception, DraritorException included, is wrapped again with
	 * ERROR_MANAGER.
	 */
	public List<BatchOrderSummaryByProduct> listTransactionSubBC(String trxFlowStatus, String processStatus,
			List<Short> trxTypes, Date today) throws DraritorException {
		List<BatchOrderSummaryByProduct> result = null;
		try {
			batchOrderCancellationDAO = (BatchOrderCancellationDAO) ContextHelper.getApplicationContext()
					.getBean("UTBatchOrderCancellationDAO");
			result = batchOrderCancellationDAO.listTransactionSubBC(trxFlowStatus, processStatus, trxTypes, today);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Same lookup-and-wrap pattern as listTransactionSubBC, narrowed to one product's
	 * transactions.
	 */
	public List<Transaction> listTrxForBatchCancellation(UUID productId, String trxFlowStatus, List<Short> trxTypes,
			Date today) throws DraritorException {
		List<Transaction> result = null;
		try {
			batchOrderCancellationDAO = (BatchOrderCancellationDAO) ContextHelper.getApplicationContext()
					.getBean("UTBatchOrderCancellationDAO");
			result = batchOrderCancellationDAO.listTrxForBatchCancellation(productId, trxFlowStatus, trxTypes, today);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Switching variant: it takes one transaction type instead of a list, plus a second product id
	 * and type pair, all passed to the DAO unchanged.
	 */
	public List<Transaction> listTrxForBatchCancellationSwitching(UUID productId, String trxFlowStatus, short trxType,
			Date today, UUID productIdIn, short trxTypeIn) throws DraritorException {
		List<Transaction> result = null;
		try {
			batchOrderCancellationDAO = (BatchOrderCancellationDAO) ContextHelper.getApplicationContext()
					.getBean("UTBatchOrderCancellationDAO");
			result = batchOrderCancellationDAO.listTrxForBatchCancellationSwitching(productId, trxFlowStatus, trxType,
					today, productIdIn, trxTypeIn);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Returns the first non-success outcome it meets: the duplicate result, then the gateway's
	 * code, or, without a workflow, the batch insert's code.
	 */
	public ReturnCode submitCancellation(TransactionType trxType, Order order) throws DraritorException {
		// Any code other than DATA_NOT_EXISTS, in practice DATA_ALREADY_EXISTS, stops here, before
		// the inherited setters or the gateway run.
		ReturnCode duplicateRecord = checkDuplicateRecord(order);
		if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
			return duplicateRecord;
		}
		
		// These inherited setters run before the header is built, so the order object handed to
		// the gateway below already carries their values.
		setCreatedBy(order);
		setCreatedDate(order);
		setLastApprovedBy(order);
		setLastApprovedDate(order);
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// Submitter and approver names both come from the same principal. The previous object is
		// null, so the gateway sees a new record rather than a change.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_BATCH_ORDER_CANCELLATION.getCode());
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(order);
		try {
			// The gateway lookup sits inside the try, so a missing bean is logged and wrapped
			// rather than escaping raw.
			AvantradeGateway gateWay = (AvantradeGateway)ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, order, userHeader);
			// without a workflow the transactions are put into a batch directly
			if(result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// Only CREATE_SWITCHING_UT_BATCH_CANCELLATION uses the switching insert; every
				// other transaction type goes to insertTrxToBatch.
				if(trxType.equals(TransactionType.CREATE_SWITCHING_UT_BATCH_CANCELLATION)) {
					result = insertTrxToBatchSwitching(order);
				} else {
					result = insertTrxToBatch(order);
				}
			} else if(!result.isError()) {
			}
			return result;
		} catch(DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Sums the DAO counts of existing cancellation batches over all of the order's transactions.
	 * For example, counts 0, 2 and 0 give 2, which yields DATA_ALREADY_EXISTS. An empty
	 * transaction list sums to 0 and yields DATA_NOT_EXISTS.
	 */
	public ReturnCode checkDuplicateRecord(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			batchOrderCancellationDAO = (BatchOrderCancellationDAO) ContextHelper.getApplicationContext()
					.getBean("UTBatchOrderCancellationDAO");
			
			long result = 0;
			for(Transaction transaction : order.getTransactions()) {
				result += batchOrderCancellationDAO.countBatchForBatchCancellation(transaction, BatchType.BATCH_ORDER_CANCELLATION.getCode());
			}
			
			returnCode = result > 0 ? ReturnCode.DATA_ALREADY_EXISTS : ReturnCode.DATA_NOT_EXISTS;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	public ReturnCode insertTrxToBatch(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			batchOrderCancellationDAO = (BatchOrderCancellationDAO) ContextHelper.getApplicationContext()
					.getBean("UTBatchOrderCancellationDAO");
			
			// The new batch takes the order's transaction list, the BATCH_ORDER_CANCELLATION type
			// and a generated batch number. Its status is set to APPROVED directly, because this
			// path skips the workflow.
			Batch batch = new Batch();
			batch.setTransactions(order.getTransactions());
			batch.setBatchType(BatchType.BATCH_ORDER_CANCELLATION.getCode());
			
			ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
			batch.setBatchNo(refNoGen.generateBatchNo(BatchType.BATCH_ORDER_CANCELLATION.getCode()));
			
			batch.setStatus(BatchStatus.APPROVED.getCode());
			
			int result = batchOrderCancellationDAO.addTrxToBatch(batch);
			
			// Success needs the DAO's row count to match the transaction count exactly. For
			// example, 5 transactions with 4 rows give DATA_FAILED_INSERT. Any rows already
			// written are not undone here.
			returnCode = result == order.getTransactions().size() ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
		} catch(DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Identical to insertTrxToBatch, including the BATCH_ORDER_CANCELLATION batch type, except
	 * that it writes through addTrxToBatchSwitch.
	 */
	public ReturnCode insertTrxToBatchSwitching(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			batchOrderCancellationDAO = (BatchOrderCancellationDAO) ContextHelper.getApplicationContext()
					.getBean("UTBatchOrderCancellationDAO");
			
			Batch batch = new Batch();
			batch.setTransactions(order.getTransactions());
			batch.setBatchType(BatchType.BATCH_ORDER_CANCELLATION.getCode());
			
			ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
			batch.setBatchNo(refNoGen.generateBatchNo(BatchType.BATCH_ORDER_CANCELLATION.getCode()));
			
			batch.setStatus(BatchStatus.APPROVED.getCode());
			
			int result = batchOrderCancellationDAO.addTrxToBatchSwitch(batch);
			
			returnCode = result == order.getTransactions().size() ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
		} catch(DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
}
