/*
 * Runs the cancellation flow for unit-trust orders against approval gateways and the
 * OrderManagementDAO. A submission first checks for existing cancellation rows and stamps creator
 * and approver fields on the order. It then sends each transaction to the gateway and records a
 * pending cancellation, or an approved one when no workflow applies. Approval and rejection go
 * through the AVM gateway one transaction at a time and update the local rows on a completed
 * approval or a non-error rejection. Approving a whole order can also hand transactions that have
 * blockings to the posting-file engine for release, and the remaining methods pass lookup filters
 * to the DAO.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.constant.CancellationStatus;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.OrderManagementDAO;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderManagementSummary;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for unit-trust order-management cancellations: submitting them to approval, approving or
 * rejecting them, and releasing blockings. Each method looks up the OrderManagementDAO bean again
 * and stores it in the shared dao field. A DraritorException is normally rethrown unchanged, and any
 * other exception is logged and wrapped with ERROR_MANAGER.
 */
public class OrderManagementEngine extends CommonEngine {

	/**
	 * Holds the DAO bean from the most recent lookup, and each method that looks it up overwrites
	 * it. The two deprecated list methods read it without a lookup of their own, so they depend on
	 * an earlier call on the same instance having set it.
	 */
	private OrderManagementDAO dao;
	private static final Logger logger = LogManager.getLogger(OrderManagementEngine.class);
	
	/**
	 * Returns the DAO's list as given for the process status and transaction type; result stays
	 * null only on the paths that throw.
	 */
	public List<OrderManagementSummary> searchTransaction(String processStatus, short trxtType) throws DraritorException {
		logger.info("searchTransaction");
		List<OrderManagementSummary> result = null;
		try {
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
			result = dao.searchTransaction(processStatus, trxtType);
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Same pattern as searchTransaction, narrowed to one product; productId is passed through with
	 * no check here.
	 */
	public List<OrderManagementTransaction> searchTransactionByProductId(UUID productId, String process_status, short trxType) throws DraritorException {
		logger.info("searchTransactionByProductId");
		List<OrderManagementTransaction> result = null;
		try {
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
			result = dao.searchTransactionByProductId(productId, process_status, trxType);
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Submits each transaction of the order for cancellation and returns the first error code met,
	 * else the code of the last transaction, or null when the order has no transactions. An error from the gateway
	 * skips the local insert for that transaction, but the loop still goes on to the next one.
	 */
	public ReturnCode submitCancellation(TransactionType trxType, Order order) throws DraritorException {
		// The duplicate check runs before any stamping or gateway call, so an order that already
		// has a cancellation row returns DATA_ALREADY_EXISTS with no side effects. A
		// DraritorException from this call is thrown outside the try below.
		ReturnCode duplicateRecord = checkDuplicateRecord(order);
		if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
			return duplicateRecord;
		}
		
		// These inherited setters run once for the order, not per transaction, and only after the
		// duplicate check has passed.
		this.setCreatedBy(order);
		this.setCreatedDate(order);
		this.setLastApprovedBy(order);
		this.setLastApprovedDate(order);
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;
			ReturnCode failure = null;
			
			for (Transaction transaction : order.getTransactions()) {
				// A fresh header per transaction carries the batch id as trxId and the current
				// principal as submitter and as approver name, with no previous object.
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getBatchId());
			    userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			    userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_ORDER_MANAGEMENT_CANCELLATION.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				userHeader.setRemarks(transaction.getNote());
				
				// Example with three transactions: if the gateway returns AVM_NO_WORKFLOW for the
				// first, an error for the second and a success for the third, then the first is
				// stored as approved, the second is not stored, the third gets a pending row, and
				// the method returns the second's error.
				result = gateWay.submitData(trxType, transaction , userHeader);
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					// no approval workflow configured: record the cancellation as approved right away
					result = this.insertTrxToCancellationApproval(transaction);				
				}else if(!result.isError())
				{
					// Any other non-error gateway code leads to a PENDING cancellation row through
					// insertTrxToCancellation.
					result = insertTrxToCancellation(transaction);
				}
				// Only the first error is kept. Later transactions still run but do not replace
				// it, while result keeps moving to the latest code.
				if (failure == null && result.isError()) {
					failure = result;
				}
			}
			return failure != null ? failure : result;
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Adds up the existing cancellation rows for every trxId in the order. One match anywhere is
	 * enough for DATA_ALREADY_EXISTS, and an order with no transactions gives DATA_NOT_EXISTS.
	 * Only Exception is caught here, so a DraritorException from the DAO is wrapped again in
	 * ERROR_MANAGER.
	 */
	public ReturnCode checkDuplicateRecord(Order order) throws DraritorException {
	
		logger.info("checkDuplicateRecord");
		
		ReturnCode returnCode = null;
		try {
			long result = 0;
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
			// Example: counts of 0, 2 and 0 for three transactions sum to 2, so the order is
			// reported as DATA_ALREADY_EXISTS.
			for (Transaction transaction : order.getTransactions()) {
				logger.info("trx checkDuplicateRecord: "+transaction.getTrxId());
				result = result + dao.countOrderManagementByTrxId(transaction.getTrxId(), BatchType.ORDER_MANAGEMENT_CANCELLATION.getCode());
			}

			returnCode = result > 0 ? ReturnCode.DATA_ALREADY_EXISTS : ReturnCode.DATA_NOT_EXISTS;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}	
	/**
	 * Writes one Cancellation per transaction, holding a single-item transaction list, a batch
	 * number from the UTTransactionNoGenerator bean and PENDING status. Only an insert count of
	 * exactly 1 gives CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL, and any other count gives the
	 * failure code. Every exception, a DraritorException included, is rewrapped as ERROR_MANAGER.
	 */
	public ReturnCode insertTrxToCancellation(Transaction transaction) throws DraritorException {
		logger.info("insertTrxToCancellation");
		ReturnCode returnCode = null;	
		try {
				dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
					
				
				Cancellation cancellation = new Cancellation();
				
				
				
				List<Transaction> transactions = new ArrayList<Transaction>();
				transactions.add(transaction);
				cancellation.setTransactions(transactions);
				cancellation.setCancelType(BatchType.ORDER_MANAGEMENT_CANCELLATION.getCode());
				ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
				// The number is generated on each call, so each transaction of a multi-transaction
				// order gets its own cancel number.
				cancellation.setCancelNo(refNoGen.generateBatchNo(BatchType.ORDER_MANAGEMENT_CANCELLATION.getCode()));
				
				cancellation.setStatus(CancellationStatus.PENDING.getCode());
				int result = dao.addTrxToUTCancellations(cancellation);
				
				returnCode = result == 1 ? ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.CANCELLATION_FAIL_SEND_TO_APPROVAL;
				logger.debug("insertTrxToUTCancellations : " + returnCode.getCode());
				
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}	
	/**
	 * Records one transaction as an approved cancellation, and any positive row count counts as
	 * success, unlike the exactly-one check in insertTrxToCancellation. It is called on submit
	 * when no workflow exists and on approval when AVM reports completion.
	 */
	public ReturnCode insertTrxToCancellationApproval(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
				dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
				
				int result = dao.addTrxToUTCancellationsApproval(transaction);
				returnCode = result > 0 ? ReturnCode.CANCELLATION_SUCCESSFULLY_APPROVED : ReturnCode.CANCELLATION_FAIL_APPROVED;
				logger.debug("transaction trxType app="+transaction.getTrxType());
				
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}	

	/**
	 * Approves a whole order in one DAO call. After a positive count, if the posting-file engine
	 * finds a blocking among the order's transactions, the result is replaced by the code from
	 * doGenerateReleaseBlocking, so a successful approval can come back as that submission's code.
	 */
	public ReturnCode insertTrxToCancellationApproval(Order order) throws DraritorException {
	    ReturnCode returnCode = null;
	    try {
	        dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");

	        int result = dao.insertApproveCancellation(order); 
	        returnCode = result > 0 ? ReturnCode.CANCELLATION_SUCCESSFULLY_APPROVED : ReturnCode.CANCELLATION_FAIL_APPROVED;
	        
	        if(!returnCode.isError())
	        {
	        	PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
	        	// The list form of isThereBlocking is a check over the whole order, and
	        	// doGenerateReleaseBlocking then checks each trxId again to choose which
	        	// transactions to send.
	        	if(postingFileEngine.isThereBlocking(order.getTransactions()))
	        	{
	        		returnCode = doGenerateReleaseBlocking(order);
	        		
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
	 * Collects the AVM transaction ids from resultList and filters the summaries by them; an empty
	 * resultList gives the DAO an empty id list.
	 */
	@Deprecated
	public List<OrderManagementSummary> listOrderManagementSummaryApproval(short trxTypeApproval, String processStatus,List<AVMApplicationData> resultList) throws DraritorException{
		logger.info("searchTransaction");
		List<OrderManagementSummary> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for(AVMApplicationData data : resultList)
			{
				trxIds.add(data.getAvmTrxId());
				logger.debug("AvmtrxId="+data.getAvmTrxId());
			}
			result = dao.listOrderManagementSummaryApproval(trxTypeApproval, processStatus,trxIds);
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
		
	}

	/**
	 * Passes the approver-side filters to the DAO. The incoming and outgoing listings differ only
	 * in the DAO method they call, with userId and trxType chosen by the caller.
	 */
	public List<OrderManagementSummary> listOrderManagementSummaryApprovalIncoming (short trxTypeApproval, String processStatus, UUID userId, int trxType) throws DraritorException{
		logger.info("searchTransaction");
		List<OrderManagementSummary> result = null;
		try {
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
			result = dao.listOrderManagementSummaryApprovalIncoming(trxTypeApproval, processStatus, userId, trxType);
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
		
	}
	/**
	 * Outgoing counterpart of the incoming listing, with the same arguments and error handling.
	 */
	public List<OrderManagementSummary> listOrderManagementSummaryApprovalOutgoing (short trxTypeApproval, String processStatus, UUID userId, int trxType) throws DraritorException{
		logger.info("searchTransaction");
		List<OrderManagementSummary> result = null;
		try {
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
			result = dao.listOrderManagementSummaryApprovalOutgoing(trxTypeApproval, processStatus,userId, trxType);
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
		
	}
	
	/**
	 * Uses the same id collection as listOrderManagementSummaryApproval but returns the
	 * transactions of one product.
	 */
	@Deprecated
	public List<Transaction> listCancellationbyProductForApproval(UUID productId,String processStatus,List<AVMApplicationData> resultListCreate) throws DraritorException {
		List<Transaction> result = null;
		try {
			List<UUID> trxIds = new ArrayList<UUID>();
			for(AVMApplicationData data : resultListCreate)
			{
				trxIds.add(data.getAvmTrxId());
			}
			result = dao.listCancellationbyProductForApproval(productId, processStatus,trxIds);
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	/**
	 * Per-product transaction list for the incoming side, filtered by user and transaction type in
	 * the DAO.
	 */
	public List<Transaction> listCancellationbyProductForApprovalIncoming(UUID productId,String processStatus, UUID userId, int trxType) throws DraritorException {
		List<Transaction> result = null;
		try {
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
			result = dao.listCancellationbyProductForApprovalIncoming(productId, processStatus,userId, trxType);
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Outgoing counterpart of the incoming per-product list.
	 */
	public List<Transaction> listCancellationbyProductForApprovalOutgoing(UUID productId,String processStatus, UUID userId, int trxType) throws DraritorException {
		List<Transaction> result = null;
		try {
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
			result = dao.listCancellationbyProductForApprovalOutgoing(productId, processStatus,userId, trxType);
		}
		catch(DraritorException ex) {
			throw ex;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
		
	}
	
	/**
	 * Sends each transaction to AVM for approval and returns only the last transaction's code,
	 * since returnCode is overwritten each round, so an empty order returns null. Only
	 * AVM_TRANSACTION_COMPLETED writes the local approved row, after the approver fields are
	 * stamped on the transaction. Other non-error codes are returned as they are and write
	 * nothing.
	 */
	public ReturnCode approveTransaction(TransactionType trxType, Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			for(Transaction transaction : order.getTransactions()) 
			{
				// The approval header names the current principal as approver only; unlike the
				// submit header, it sets no submitter fields.
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getBatchId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_ORDER_MANAGEMENT_CANCELLATION.getCode());
				userHeader.setCurrentObject(transaction);
				userHeader.setRemarks(transaction.getNote());
				
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, transaction);
					if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED))
					{
							this.setLastApprovedBy(transaction);
							this.setLastApprovedDate(transaction);
							returnCode = insertTrxToCancellationApproval(transaction);
					}
			}
			
			return returnCode;	
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Starts from AVM_APPROVAL_PROCESS_FAILED, so an order with no transactions reports that code.
	 * Each transaction is rejected through AVM with CANCEL_TRX, and a non-error answer updates its
	 * order row. The update's own code is dropped, so the result is the AVM code of the last
	 * transaction.
	 */
	public ReturnCode rejectTransaction(TransactionType trxType, Order order) throws DraritorException {
		ReturnCode returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
		for(Transaction trx : order.getTransactions()) 
		{
			MessageHeader userHeader = new MessageHeader();
			userHeader.setTrxId(trx.getBatchId());
			userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setModuleId(Module.UT_ORDER_MANAGEMENT_CANCELLATION.getCode());
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			// Remarks are set to an empty string instead of the transaction note used on submit
			// and approve.
			userHeader.setRemarks("");		
			userHeader.setCurrentObject(trx);
			
			// The try sits inside the loop, so an exception on one transaction ends the loop after
			// the earlier transactions have already been rejected and updated.
			try {
				AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
				
				returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.CANCEL_TRX,userHeader, trx);
				if(!returnCode.isError())
				{
					this.insertTrxToCancellationReject(trx);
				}
			}
			catch(DraritorException ex) {
				throw ex;
			}
			catch(Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
		}
		return returnCode;
	}	
	
	/**
	 * Sums the DAO's per-transaction duplicate counts like checkDuplicateRecord, but passes the
	 * whole transaction. Any positive total gives DATA_ALREADY_EXISTS, and a DraritorException
	 * from the DAO is rewrapped as ERROR_MANAGER.
	 */
	public ReturnCode checkDuplicateRecordForRejectCancellation(Order order) throws DraritorException {

		ReturnCode returnCode = null;
		try {
			long result = 0;
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
			for (Transaction transaction : order.getTransactions()) {
				logger.info("trx : "+transaction);
				result = result + dao.checkDuplicateRecordForRejectCancellation(transaction, BatchType.ORDER_MANAGEMENT_CANCELLATION.getCode());
			}

			returnCode = result > 0 ? ReturnCode.DATA_ALREADY_EXISTS : ReturnCode.DATA_NOT_EXISTS;
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}	
	
	/**
	 * Updates the rejected order row. Any positive count gives DATA_SUCCESSFULLY_UPDATE and zero
	 * gives DATA_FAILED_UPDATE, and every exception is rewrapped as ERROR_MANAGER.
	 */
	public ReturnCode insertTrxToCancellationReject(Transaction transaction) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("reject order management engine");
				dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
				
				
				int result = dao.updateOrderReject(transaction);
				returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
				
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Leaves the processing entirely to the DAO, and every exception, a DraritorException
	 * included, comes out as ERROR_MANAGER.
	 */
	public void processOrderManagement() throws DraritorException {
		try {
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
			dao.processOrderManagement();
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * The success or failure code is passed through mapReturnCodeMessage with the description of
	 * the transaction's TrxType, so the message names the kind of transaction. A null trxType
	 * fails at shortValue and ends in the generic catch as ERROR_MANAGER.
	 */
	public ReturnCode updateCancelledTransaction(Transaction transaction) throws DraritorException
	{
		ReturnCode returnCode = null;
		try {
			logger.info("cancel rejected ut transaction subscription : "+transaction);
			dao = (OrderManagementDAO) ContextHelper.getApplicationContext().getBean("OrderManagementDAO");
				int result = dao.updateCancelledTransaction(transaction);
				returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED ;
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode, TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription());
		}
		catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	/**
	 * Keeps only the transactions whose trxId has a blocking and submits them to the posting-file
	 * engine as CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION. Example: with transactions
	 * A, B and C where only B has a blocking, the submission carries B alone. With no try here,
	 * exceptions reach the caller as thrown.
	 */
	public ReturnCode doGenerateReleaseBlocking(Order order) throws DraritorException {
		
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
		List<Transaction> transactions = new ArrayList<Transaction>();
		List<Transaction> temp = order.getTransactions();
		for (Transaction transaction : temp) {
			if(postingFileEngine.isThereBlocking(transaction.getTrxId()))
			{
				transactions.add(transaction);
			}
		}
		return postingFileEngine.submitOrderManagementCancellation(TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_SUBSCRIPTION,transactions);
	}

}
