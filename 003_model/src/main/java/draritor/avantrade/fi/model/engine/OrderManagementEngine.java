/*
 * Handles the cancellation of IPO orders. It submits cancellations through the Avantrade gateway,
 * checks for earlier cancellations and open offering periods, and approves or rejects
 * cancellations through the AVM gateway. If the gateway accepts a submission into a workflow, the
 * cancellation is stored as pending. If it reports no workflow, the cancellation is stored as
 * approved at once, and any IPO blocking on the order is released through the posting file engine.
 * Approving a completed workflow and rejecting both update the stored cancellation. Methods that
 * catch DraritorException on its own rethrow it unchanged; other exceptions are logged and wrapped
 * in a DraritorException with the ERROR_MANAGER code.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.BatchType;
import draritor.avantrade.fi.model.constant.CancellationStatus;
import draritor.avantrade.fi.model.constant.CancellationType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.dao.FIReferenceLookupDAO;
import draritor.avantrade.fi.model.dao.OrderManagementDAO;
import draritor.avantrade.fi.model.domain.CancellationIPO;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OrderManagementEngine extends CommonEngine {	
	
	/**
	 * Each method that uses this DAO looks it up from the application context before using it, so
	 * no method depends on a value another call left here.
	 */
	private OrderManagementDAO dao;
	/**
	 * Set only by checkOfferingPeriod, which looks it up before its try block.
	 */
	private FIReferenceLookupDAO fiReferenceLookupDAO;
	
	private final static Logger logger = LogManager
			.getLogger(OrderManagementEngine.class);
	
	/**
	 * Looked up in both insert methods just before it generates the cancellation batch number.
	 */
	private ReferenceNoGenerator transactionNoGenerator;
		
	/**
	 * Each IPO order in the request is submitted to the gateway on its own. The first error code
	 * met is returned, else the code of the last order. An empty order list returns null.
	 */
	public ReturnCode submitCancellation(TransactionType trxType, OrderIPO order) throws DraritorException {
		// Creator and approver details are stamped once on the whole request, before any of its
		// orders is sent.
		logger.info("submit ipo cancellation");
		setCreatedBy(order);
		setCreatedDate(order);
		setLastApprovedBy(order);
		setLastApprovedDate(order);
		
		try {
	    	// One gateway instance serves every order in the loop.
	    	AvantradeGateway gateWay = (AvantradeGateway)ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;
			ReturnCode failure = null;
			
			for (IPOOrder ipoOrder : order.getIPOOrders()) {				
				MessageHeader userHeader = new MessageHeader();
				
				// The batch id is used as the header transaction id, as in approveTransaction and
				// rejectTransaction, so the workflow can match later approve or reject calls to
				// this submission.
				userHeader.setTrxId(ipoOrder.getBatchId());
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				// The approver name is filled with the submitter's own username at submission
				// time.
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.FI_ORDER_MANAGEMENT_CANCELLATION.getCode());
				// A cancellation has no earlier state to compare against, so only the current
				// object is sent.
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(ipoOrder);
				
				result = gateWay.submitData(trxType, ipoOrder, userHeader);
				
				// On AVM_NO_WORKFLOW the cancellation is stored as approved at once. On any other
				// non-error code it is stored as pending, awaiting approval. An error code from
				// the gateway is kept and nothing is inserted for that order.
				if(result.equals(ReturnCode.AVM_NO_WORKFLOW)){
					result = insertApprovedCancellation(ipoOrder);
				} else {
					if(!result.isError()) {
						result = insertPendingCancellation(ipoOrder);
					}
				}
				// The loop does not stop on an error, so later orders are still submitted. For
				// example, codes OK, ERR1, ERR2 keep ERR1 as failure, and the method returns ERR1
				// rather than ERR2.
				if (failure == null && result.isError()) {
					failure = result;
				}
			}
			
			return failure != null ? failure : result;
		} catch(DraritorException e){			
			// Rethrown as is so its own return code is not replaced by ERROR_MANAGER.
			throw e;
		} catch (Exception e) {			
			logger.error(e.getMessage(),e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} 		
	}
	
	/**
	 * Adds up, over every order, the number of stored cancellation-batch records for its
	 * transaction id. For example, counts 0, 1, 0 give 1, so the request reports
	 * TRANSACTION_ALREADY_CANCELLED even though only one order matched. An empty order list gives
	 * 0 and TRANSACTION_NOT_YET_CANCELLED.
	 */
	public ReturnCode checkDuplicateRecord(OrderIPO order) throws DraritorException {
		logger.info("check duplicate pending record");
		ReturnCode returnCode = null;
		
		try {
			dao = (OrderManagementDAO)ContextHelper.getApplicationContext().getBean("FIOrderManagementDAO");
			long result = 0l;
			
			for (IPOOrder transaction : order.getIPOOrders()) {
				result += dao.countOrderManagementByTrxId(transaction.getTrxId(), BatchType.ORDER_MANAGEMENT_CANCELLATION.getCode());
			}
			
			returnCode = (result > 0) ? (ReturnCode.TRANSACTION_ALREADY_CANCELLED) : (ReturnCode.TRANSACTION_NOT_YET_CANCELLED);
			return returnCode;
		} catch(Exception e){			
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} 		
	}
	
	public ReturnCode checkOfferingPeriod(OrderIPO order) throws DraritorException {
		logger.info("check offering record");
		fiReferenceLookupDAO = (FIReferenceLookupDAO)ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		// Starts as inside the offering period, so an empty order list returns
		// FI_IPO_IN_OFFERING_PERIOD.
		ReturnCode returnCode = ReturnCode.FI_IPO_IN_OFFERING_PERIOD;
		
		try {			
			// Only a current date strictly after the end of offering counts as outside. A
			// compareTo result of 0, meaning equal dates, still passes.
			Date currentDate = DateUtil.getDateOnly(new Date());
			Date offeringEndPeriod;
			for (IPOOrder transaction : order.getIPOOrders()) {
				offeringEndPeriod = fiReferenceLookupDAO.getProductEndOfferingPeriod(transaction.getProductId());
				Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());				
				
				if (currentDate.compareTo(offeringEndPeriod) > 0) {
					// The check stops at the first order past its period. The message is filled
					// with that order's product code and its end date in dd/MM/yyyy form.
					returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.FI_IPO_NOT_IN_OFFERING_PERIOD, product.getProductCode(), new SimpleDateFormat("dd/MM/yyyy").format(offeringEndPeriod));
					break;				
				}			
			}
			
			return returnCode;
		} catch(Exception e){			
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} 		
	}
	
	/**
	 * Approve order management cancellation
	 * 
	 * @param trxType
	 * @param order
	 * @return
	 * @throws DraritorException
	 */
	public ReturnCode approveTransaction(TransactionType trxType, OrderIPO order) throws DraritorException {
		// Sends each order to the AVM gateway as an approval. Only when the gateway reports
		// AVM_TRANSACTION_COMPLETED is the stored cancellation marked approved; any other code is
		// returned as the gateway gave it. Unlike submitCancellation, each order's code overwrites
		// the previous one, so the result is that of the last order, and an empty list returns
		// null.
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			for (IPOOrder ipoOrder : order.getIPOOrders()) {				
				MessageHeader userHeader = new MessageHeader();
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.FI_ORDER_MANAGEMENT_CANCELLATION.getCode());
				userHeader.setTrxId(ipoOrder.getBatchId());
				userHeader.setCurrentObject(ipoOrder);
				
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, ipoOrder);
				
				if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
					returnCode = updateCancellationApproval(ipoOrder);
				}
			}
			
		} catch(DraritorException e) {
			throw e;
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return returnCode;
	}
	
	/**
	 * Reject order management cancellation
	 * 
	 * @param trxType
	 * @param order
	 * @param rejectionNote
	 * @return
	 * @throws DraritorException
	 */
	public ReturnCode rejectTransaction(TransactionType trxType, IPOOrder order, String rejectionNote) throws DraritorException {
		ReturnCode returnCode = null;
		// The header is built outside the try, so any exception raised here is not wrapped in
		// DraritorException.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(order.getBatchId());
		// The rejection note travels as the header remarks.
		userHeader.setRemarks(rejectionNote);
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setModuleId(Module.FI_ORDER_MANAGEMENT_CANCELLATION.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setCurrentObject(order);
		try {
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, order);
			// The gateway's code message is filled with the transaction type description and the
			// order number before it is checked.
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, TrxType.fromInt(order.getTrxType().shortValue()).getDescription(),order.getOrderNo());
			
			if(!returnCode.isError()){
				// The update's own return code is not used; the caller gets the gateway's mapped
				// code.
				updateCancellationRejected(order);
			}
			return returnCode;
		} catch(DraritorException e) {
			throw e;
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} 
	}
	
	
	/**
	 * Wraps the single order in a one-item CancellationIPO with a newly generated batch number and
	 * APPROVED status. If the posting file engine reports an IPO blocking for the order's
	 * transaction id, the result of the release replaces the insertion code. DraritorException
	 * from the generator or posting engine is also wrapped here, because the catch takes every
	 * Exception.
	 */
	public ReturnCode insertApprovedCancellation(IPOOrder ipoOrder) throws DraritorException {
		logger.info("insert pending cancellation");
		ReturnCode returnCode = null;
		
		try {
			dao = (OrderManagementDAO)ContextHelper.getApplicationContext().getBean("FIOrderManagementDAO");
			transactionNoGenerator = (ReferenceNoGenerator)ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");
			CancellationIPO cancellation = new CancellationIPO();
			List<IPOOrder> orders = new ArrayList<IPOOrder>();
			orders.add(ipoOrder);
			cancellation.setTransactions(orders);
			cancellation.setCancelType(CancellationType.BOOKING_CANCELLATION.getCode());
			cancellation.setCancelNo(transactionNoGenerator.generateBatchNo(BatchType.ORDER_MANAGEMENT_CANCELLATION.getCode()));
			cancellation.setStatus(CancellationStatus.APPROVED.getCode());
			
			int result = dao.insertApprovedCancellations(cancellation);
			// Only exactly one inserted row counts as success; 0 or 2 both give
			// CANCELLATION_FAILED_INSERT.
			returnCode = (result == 1) ? (ReturnCode.CANCELLATION_SUCCESSFULLY_INSERT) : (ReturnCode.CANCELLATION_FAILED_INSERT);			
			// The blocking is checked only after a successful insert, so a failed insert never
			// releases funds.
			if(!returnCode.isError()){
				PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper
						.getApplicationContext().getBean("FIPostingFileEngine");
				if(postingFileEngine.isThereIPOBlocking(ipoOrder.getTrxId())){
					returnCode = doGenerateReleaseBlocking(ipoOrder);
				}				
			}
			return returnCode;
		} catch(Exception e){			
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} 		
	}

	/**
	 * Builds the same one-item cancellation as insertApprovedCancellation but with PENDING status
	 * and no blocking release. Exactly one inserted row means it was sent to approval.
	 */
	public ReturnCode insertPendingCancellation(IPOOrder ipoOrder) throws DraritorException {
		logger.info("insert pending cancellation");
		ReturnCode returnCode = null;
		
		try {
			dao = (OrderManagementDAO)ContextHelper.getApplicationContext().getBean("FIOrderManagementDAO");
			transactionNoGenerator = (ReferenceNoGenerator)ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");
			CancellationIPO cancellation = new CancellationIPO();
			List<IPOOrder> orders = new ArrayList<IPOOrder>();
			orders.add(ipoOrder);
			cancellation.setTransactions(orders);
			cancellation.setCancelType(CancellationType.BOOKING_CANCELLATION.getCode());
			cancellation.setCancelNo(transactionNoGenerator.generateBatchNo(BatchType.ORDER_MANAGEMENT_CANCELLATION.getCode()));
			cancellation.setStatus(CancellationStatus.PENDING.getCode());
			
			int result = dao.insertPendingCancellations(cancellation);
			returnCode = (result == 1) ? (ReturnCode.CANCELLATION_SUCCESSFULLY_SEND_TO_APPROVAL) : (ReturnCode.CANCELLATION_FAIL_SEND_TO_APPROVAL);			
			return returnCode;
		} catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} 		
	}
	
	public ReturnCode updateCancellationApproval(IPOOrder transaction) throws DraritorException{
		ReturnCode returnCode = null;
		
		try {
			dao = (OrderManagementDAO)ContextHelper.getApplicationContext().getBean("FIOrderManagementDAO");
			int result = dao.updateCancellationsApproval(transaction);
			// Any positive row count is success here, unlike the exactly-one check used on insert.
			returnCode = (result > 0) ? (ReturnCode.CANCELLATION_SUCCESSFULLY_APPROVED) : (ReturnCode.CANCELLATION_FAIL_APPROVED);			
			return returnCode;
		}catch(DraritorException e) {
			throw e;
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} 
	}

	/**
	 * Marks the stored cancellation rejected; any positive updated row count means success. A
	 * DraritorException from the lookup or DAO is wrapped like any other exception.
	 */
	public ReturnCode updateCancellationRejected(IPOOrder transaction) throws DraritorException{
		ReturnCode returnCode = null;
		
		try {
			logger.info("reject order management engine");
			dao = (OrderManagementDAO)ContextHelper.getApplicationContext().getBean("FIOrderManagementDAO");
			int result = dao.updateCancellationsRejected(transaction);
			returnCode = (result > 0) ? (ReturnCode.CANCELLATION_SUCCESSFULLY_REJECTED) : (ReturnCode.CANCELLATION_FAIL_REJECTED);			
			return returnCode;
		} catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} 
	}

	public List<IPOOrder> getIpoOrderListForCancellation() throws DraritorException{
		List<IPOOrder> ipoOrderList = null;
		try {
			dao = (OrderManagementDAO)ContextHelper.getApplicationContext().getBean("FIOrderManagementDAO");
			// Today's date is passed so the DAO can select orders that may still be cancelled as
			// of today; its list, or null, is returned unchanged.
			ipoOrderList = dao.getIpoOrderListForCancellation(DateUtil.getDateOnly(new Date()));
		} catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} 
		
		return ipoOrderList;
	}

	/**
	 * Copies the order's transaction id, number, currency, product and settlement amount into a
	 * single Transaction and submits it as an IPO cancellation posting. There is no catch here, so
	 * failures reach the catch in insertApprovedCancellation and are wrapped there.
	 */
	private ReturnCode doGenerateReleaseBlocking(IPOOrder ipoOrder) throws DraritorException{
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper
				.getApplicationContext().getBean("FIPostingFileEngine");

		List<Transaction> transactions = new ArrayList<Transaction>();
		
		Transaction trx = new Transaction();
		trx.setTrxId(ipoOrder.getTrxId());
		trx.setTrxNo(ipoOrder.getTrxNo());
		trx.setTrxCurrency(ipoOrder.getTrxCurrency());
		trx.setProductId(ipoOrder.getProductId());
		trx.setSettlementAmount(ipoOrder.getSettlementAmount());
		
		transactions.add(trx);
		
		ReturnCode result = postingFileEngine
				.submitIPOCancellation(TransactionType.CREATE_FI_IPO_CANCELLATION, transactions);
		
		return result;
	}


	
}
