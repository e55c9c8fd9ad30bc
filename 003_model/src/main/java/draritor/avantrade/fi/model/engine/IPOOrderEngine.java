/*
 * Validates IPO purchase orders for fixed-income products, sends each order line to an approval
 * workflow gateway, and then records the line through a DAO taken from the application context.
 * submitIPO and resubmitTransaction run the same chain of rule checks in a fixed order and stop at
 * the first one that does not return its "valid" ReturnCode. The offering-period check runs only
 * on submit. Approval, rejection, cancellation and resubmission each set status or audit fields on
 * the IPOOrder before handing it to the DAO. Each method fetches its DAO again into the shared
 * ipoDAO or fiReferenceLookupDAO field. Unexpected exceptions are logged and rethrown as
 * DraritorException with the ERROR_MANAGER code.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.CancellationType;
import draritor.avantrade.fi.model.constant.SettlementBehaviour;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.dao.FIReferenceLookupDAO;
import draritor.avantrade.fi.model.dao.IPOOrderDAO;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.util.TransactionFlowUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * setCreatedBy, setCreatedDate, setLastApprovedBy and setLastApprovedDate are called here without
 * qualification, so they are inherited, and submitIPO and resubmitTransaction use them to stamp
 * audit fields before validating.
 */
public class IPOOrderEngine extends CommonEngine{

	private static final Logger logger = LogManager.getLogger(IPOOrderEngine.class);
	/**
	 * Not injected: each DAO-using method reassigns this field from the application context before
	 * use, so it holds whichever bean the most recent call fetched.
	 */
	private IPOOrderDAO ipoDAO;
	private FIReferenceLookupDAO fiReferenceLookupDAO;

	/**
	 * Formats the amounts placed in check error messages with grouping and two decimals; for
	 * example 1234567.5 becomes "1,234,567.50".
	 */
	private final static NumberFormat numberFormatDecimal = new DecimalFormat("#,##0.00");

	public IPOOrderEngine()
	{

	}

		
	/**
	 * Hands the DAO today's date with the time part removed, together with the filters and the
	 * offset/limit paging values. A DraritorException raised by the DAO passes through unchanged,
	 * while any other exception is logged and wrapped.
	 */
	public List<Product> listProductForIPO(String productCode, String productName, UUID branchId,  int offset, int limit) throws DraritorException
	{
		List<Product> result = null;

		try
		{
			logger.debug("offset,limit :"+offset+limit);

			ipoDAO = (IPOOrderDAO) ContextHelper.getApplicationContext().getBean("IPOOrderDAO");

			result = ipoDAO.listProductForIPO(productCode, productName, DateUtil.getDateOnly(new Date()), branchId,  offset, limit);
		}
		catch (DraritorException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return result;
	}

	/**
	 * Takes the same filter arguments and the same date-only value of today as listProductForIPO,
	 * so the count it returns can be paired with the paged list.
	 */
	public long countFIProductForIPO(String productCode, String productName, UUID branchId) throws DraritorException
	{
		long result = 0;

		try
		{

			ipoDAO = (IPOOrderDAO) ContextHelper.getApplicationContext().getBean("IPOOrderDAO");

			result = ipoDAO.countProductForIPO(productCode, productName, DateUtil.getDateOnly(new Date()), branchId);
		}
		catch (DraritorException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return result;
	}
	
	/**
	 * submitIPO calls this when the gateway reports a workflow for the line. A positive DAO row
	 * count selects the "sent to approval" success code, otherwise the failure code. Either code
	 * is then filled with the transaction type description and the order number.
	 */
	public ReturnCode insertPendingTransactionIPO(IPOOrder ipoOrder) throws DraritorException
	{
		ReturnCode returnCode = null;

		try
		{
			logger.debug("INSERT pending fi transaction booking ENGINE===> : ");

			ipoDAO = (IPOOrderDAO) ContextHelper.getApplicationContext().getBean("IPOOrderDAO");
			// Any failure here, DraritorException included, is rethrown as ERROR_MANAGER, so a code
			// carried by the DAO is lost.
			int result = ipoDAO.insertIPOPending(ipoOrder);

			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
			// A null trxType, or one that TrxType.fromInt cannot resolve, fails here, and the
			// catch below turns it into ERROR_MANAGER.
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, TrxType.fromInt(ipoOrder.getTrxType().shortValue()).getDescription(), ipoOrder.getOrderNo());
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}
	
	/**
	 * submitIPO calls this when the gateway answers AVM_NO_WORKFLOW, so the line is written
	 * straight to the approved state without a pending step.
	 */
	public ReturnCode insertApprovedTransactionIPO(IPOOrder ipoOrder) throws DraritorException
	{
		ReturnCode returnCode = null;

		try
		{
			logger.debug("INSERT approved fi transaction ipo booking ENGINE===> : ");

			ipoDAO = (IPOOrderDAO) ContextHelper.getApplicationContext().getBean("IPOOrderDAO");

			int result = ipoDAO.insertTransactionApproved(ipoOrder);

			// On success the code is mapped twice: first with the order number, then on the next
			// line with the type description and order number. On failure only the second mapping
			// applies.
			returnCode = 
				(result > 0) ? 
					ReturnCode.mapReturnCodeMessage(
							ReturnCode.TRANSACTION_SUCCESSFULLY_INSERT, ipoOrder.getOrderNo()) : ReturnCode.TRANSACTION_FAILED_INSERT;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, TrxType.fromInt(ipoOrder.getTrxType().shortValue()).getDescription(), ipoOrder.getOrderNo());
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}
	
	/**
	 * Moves a pending line to APPROVED. The FI_SETTLEMENT_BEHAVIOUR system parameter decides which
	 * process status the line receives before the DAO writes it.
	 */
	public ReturnCode updateApprovedTransactionIPO(IPOOrder transaction) throws DraritorException{
		ReturnCode returnCode = null;

		try {
			logger.info("UPDATE approved fi transaction IPO ENGINE===> : "
					+ transaction);

			ipoDAO = (IPOOrderDAO) ContextHelper.getApplicationContext().getBean(
					"IPOOrderDAO");
			
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.FI_SETTLEMENT_BEHAVIOUR);
			
			// The stored value is compared as text with the enum code. A value that matches
			// neither ONLINE_BATCH nor MANUAL leaves both status fields as they arrived, and the
			// update still runs.
			if(sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode()))){
				// Update into pre automatic generation.
				transaction.setProcessStatus(ProcessStatus.PRE_AUTOMATIC_GENERATION.getCode());
			}else if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.MANUAL.getCode()))){
				// The flow status has to be set first, because the next line derives the process
				// status from the flow status just stored. Swapping the two lines would compute it
				// from the old flow status.
				transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(transaction.getTrxType(), transaction.getProcessStatus()));
				transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus()));
			}

			int result = ipoDAO.updateTransactionStatus(transaction,
					TransactionStatus.APPROVED.getCode());

			// The success code is mapped with the type description here and mapped again on the
			// following statement. The failure code is mapped only once.
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.TRANSACTION_SUCCESSFULLY_APPROVED, TrxType.fromInt(
							transaction.getTrxType().shortValue()).getDescription())
					: ReturnCode.TRANSACTION_FAILED_APPROVED;

			returnCode = ReturnCode.mapReturnCodeMessage(
					returnCode, TrxType.fromInt(transaction.getTrxType().shortValue())
							.getDescription());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}

	/**
	 * Ends the flow of a rejected line. It marks the flow CANCELLED and the process END_FLOW, and
	 * records the current user and time as last approver. The DAO then writes the REJECTED
	 * transaction status.
	 */
	public ReturnCode updateRejectedTransactionIPO(IPOOrder transaction) throws DraritorException{
		ReturnCode returnCode = null;

		try {
			logger.info("UPDATE rejected fi transaction ipo ENGINE===> : "
					+ transaction);

			ipoDAO = (IPOOrderDAO) ContextHelper.getApplicationContext().getBean(
					"IPOOrderDAO");

			transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			transaction.setLastApprovedBy(
					SecurityContextHelper
							.getAuthenticatedPrincipal().getUsername());
			transaction.setLastApprovedDate(new Date());

			int result = ipoDAO.updateTransactionStatus(transaction,
					TransactionStatus.REJECTED.getCode());

			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_REJECTED
					: ReturnCode.TRANSACTION_FAILED_REJECTED;

			returnCode = ReturnCode.mapReturnCodeMessage(
					returnCode, TrxType.fromInt(transaction.getTrxType().shortValue())
							.getDescription());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}

	/**
	 * resubmitTransaction calls this after the gateway accepts an edited line. No status field is
	 * changed here; the DAO writes the order as given.
	 */
	public ReturnCode updateResubmitTransactionIPO(IPOOrder transaction) throws DraritorException
	{
		ReturnCode returnCode = null;

		try
		{
			logger.info("UPDATE rejected fi transaction booking ENGINE===> : " + transaction);

			ipoDAO = (IPOOrderDAO) ContextHelper.getApplicationContext().getBean("IPOOrderDAO");

			int result = ipoDAO.updateTransaction(transaction);

			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription());
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}
	
	/**
	 * Records the line as cancelled with the REJECTED_TRANSACTION cancellation type.
	 * cancelTransaction calls this once the gateway cancel succeeds.
	 */
	public ReturnCode insertCancelledTransactionIPO(IPOOrder transaction) throws DraritorException{
		ReturnCode returnCode = null;

		try {
			logger.info("cancel rejected fi transaction booking : " + transaction);

			ipoDAO = (IPOOrderDAO) ContextHelper.getApplicationContext().getBean("IPOOrderDAO");
 
			int result = ipoDAO.insertCancellation(transaction, CancellationType.REJECTED_TRANSACTION);

			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;

			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}
	
	/**
	 * Stamps audit fields on every line, then runs the checks. The first check that is not valid
	 * is returned as the result, and no line reaches the gateway.
	 */
	public ReturnCode submitIPO(TransactionType trxType, OrderIPO order)
	throws DraritorException
	{

		setCreatedBy(order);
		setCreatedDate(order);
		setLastApprovedBy(order);
		setLastApprovedDate(order);
		// Only submission checks the offering period; resubmitTransaction starts at the
		// minimum-buying rule.
		ReturnCode offeringPeriod = checkOfferingPeriod(order);
		if(!offeringPeriod.equals(ReturnCode.FI_IPO_IN_OFFERING_PERIOD)){
			return offeringPeriod;
		}
		// check all rules
		ReturnCode minBuy = checkMinimumBuying(order);
		// Order of checks: minimum, maximum, increment, branch quota, inventory, customer quota.
		// Every check loops over all lines, so one bad line fails the whole order before any line
		// is sent.
		if(!minBuy.equals(ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_VALID)){
			return minBuy;
		}

		ReturnCode maxBuy = checkMaximumBuying(order);
		if(!maxBuy.equals(ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_VALID)){
			return maxBuy;
		}

		ReturnCode incrementAmt = checkIncrementAmount(order);
		if(!incrementAmt.equals(ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_VALID)){
			return incrementAmt;
		}
		
		ReturnCode branchQuota = checkBranchQuota(order);
		if(!branchQuota.equals(ReturnCode.FI_TRANSACTION_BRANCH_QUOTA_VALID)){
			return branchQuota;
		}
		
		ReturnCode remainingInventory = checkRemainingInventory(order);
		if(!remainingInventory.equals(ReturnCode.FI_TRANSACTION_REMAINING_INVENTORY_VALID)){
			return remainingInventory;
		}
		
		ReturnCode customerQuota = checkCustomerQuota(order);
		if(!customerQuota.equals(ReturnCode.FI_IPO_CUSTOMER_QUOTA_VALID)){
			return customerQuota;
		}
		
		

		try
		{
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;

			// Lines are sent one at a time, and result keeps only the last line's outcome. An
			// error on an earlier line does not stop the loop and is replaced by later results.
			// With an empty list the method returns null.
			for (IPOOrder ipo : order.getIPOOrders())
			{
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(ipo.getTrxId());

				// Submitter and approver name are both the logged-in user; the node comes from the
				// principal's context id.
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				
				userHeader.setModuleId(draritor.avantrade.foundation.model.constant.Module.FI_TRANSACTION_IPO.getCode());

				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(ipo);

				result = gateWay.submitData(trxType, ipo, userHeader);

				// AVM_NO_WORKFLOW stores the line as approved. Any other non-error code stores it
				// as pending. An error code stores nothing for that line and is kept in result.
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW))
				{
					result = insertApprovedTransactionIPO(ipo);
				}
				else if (!result.isError())
				{
					result = insertPendingTransactionIPO(ipo);
				}
			}

			return result;
		}
		catch (DraritorException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Sends an approval for each line to the AVM gateway. Only when the gateway reports
	 * AVM_TRANSACTION_COMPLETED is the local record moved to APPROVED; any other result leaves it
	 * as it was. It returns the last line's code, or null for an empty list.
	 */
	public ReturnCode authorizeTransaction(TransactionType transactionType, OrderIPO order)
	throws DraritorException
			{
		ReturnCode returnCode = null;

		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			for (IPOOrder ipoOrder : order.getIPOOrders())
			{
				MessageHeader userHeader = new MessageHeader();
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());

				userHeader.setModuleId(draritor.avantrade.foundation.model.constant.Module.FI_TRANSACTION_IPO.getCode());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(ipoOrder);
				userHeader.setTrxId(ipoOrder.getTrxId());

				returnCode = avmGateway.approveTransaction(transactionType, AVMActionType.APPROVE_TRX, userHeader, ipoOrder);

				// The isError test comes before the equality test; the local update runs only when
				// both conditions pass.
				if ((!returnCode.isError()) && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED))
				{
					returnCode = updateApprovedTransactionIPO(ipoOrder);
				}
			}
		}
		catch (DraritorException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
			}
	
	/**
	 * Rebuilds the stored IPOOrder from the AVM data, cancels it in the gateway and, if that gives
	 * no error, records the local cancellation. The code returned is the gateway's; the result of
	 * the local insert is discarded.
	 */
	public ReturnCode cancelTransaction(AVMApplicationData avmData)
			throws DraritorException
			{
		ReturnCode returnCode = null;

		// The header is built before the try, so an exception while building it is not wrapped
		// into DraritorException.
		MessageHeader messageHeader = new MessageHeader();
		// The trx id comes from the AVM record, not from the deserialized order.
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(draritor.avantrade.foundation.model.constant.Module.FI_TRANSACTION_IPO.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			// Assumes the stored bytes hold an IPOOrder; anything else raises a
			// ClassCastException, which is wrapped as ERROR_MANAGER.
			IPOOrder transaction = (IPOOrder) Serialization.deserializedObject(avmData.getSerializedData());

			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, transaction);

			if (!returnCode.isError())
			{
				insertCancelledTransactionIPO(transaction);
			}
		}
		catch (DraritorException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
			}

	/**
	 * Validates an edited line and sends it to the gateway with the stored original as the
	 * previous object. The local update runs only when the gateway reports no error.
	 */
	public ReturnCode resubmitTransaction(AVMApplicationData avmData, IPOOrder newTransaction) throws DraritorException
	{

		// Deserialization and its cast run outside the try, so an unchecked exception here reaches
		// the caller unwrapped.
		IPOOrder currentTransaction = (IPOOrder) Serialization.deserializedObject(avmData.getSerializedData());

		OrderIPO currentOrder = new OrderIPO();
		List<IPOOrder> currentTransactions = new ArrayList<IPOOrder>();
		currentTransactions.add(currentTransaction);
		currentOrder.setIPOOrders(currentTransactions);
		
		
		// The rule checks take an OrderIPO, so the single edited line is wrapped in a one-element
		// order.
		OrderIPO newOrder = new OrderIPO();
		List<IPOOrder> newTransactions = new ArrayList<IPOOrder>();
		newTransactions.add(newTransaction);
		newOrder.setIPOOrders(newTransactions);
		
		// Audit stamps go on the new line only; the stored original is not stamped.
		setCreatedBy(newOrder);
		setCreatedDate(newOrder);
		setLastApprovedBy(newOrder);
		setLastApprovedDate(newOrder);
		
		// check all rules
		ReturnCode minBuy = checkMinimumBuying(newOrder);
		if(!minBuy.equals(ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_VALID)){
			return minBuy;
		}

		ReturnCode maxBuy = checkMaximumBuying(newOrder);
		if(!maxBuy.equals(ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_VALID)){
			return maxBuy;
		}

		ReturnCode incrementAmt = checkIncrementAmount(newOrder);
		if(!incrementAmt.equals(ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_VALID)){
			return incrementAmt;
		}
		
		ReturnCode branchQuota = checkBranchQuota(newOrder);
		if(!branchQuota.equals(ReturnCode.FI_TRANSACTION_BRANCH_QUOTA_VALID)){
			return branchQuota;
		}
		
		ReturnCode remainingInventory = checkRemainingInventory(newOrder);
		if(!remainingInventory.equals(ReturnCode.FI_TRANSACTION_REMAINING_INVENTORY_VALID)){
			return remainingInventory;
		}
		
		ReturnCode customerQuota = checkCustomerQuota(newOrder);
		if(!customerQuota.equals(ReturnCode.FI_IPO_CUSTOMER_QUOTA_VALID)){
			return customerQuota;
		}
		

		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		// Uses the AVM trx id from the stored record so the gateway can match the resubmission to
		// the existing workflow item.
		userHeader.setTrxId(avmData.getAvmTrxId());

		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		userHeader.setModuleId(draritor.avantrade.foundation.model.constant.Module.FI_TRANSACTION_IPO.getCode());

		userHeader.setPreviousObject(currentTransaction);
		userHeader.setCurrentObject(newTransaction);

		try
		{
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newTransaction);

			if (!returnCode.isError())
			{
				// The outcome of the local update is discarded; the gateway's code is what the
				// caller sees.
				updateResubmitTransactionIPO(newTransaction);
			}
		}
		catch (DraritorException ex)
		{
			throw ex;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}

	
	
	/**
	 * Fails on the first line whose product offering has ended. It returns
	 * FI_IPO_NOT_IN_OFFERING_PERIOD with the product code and the end date as dd/MM/yyyy. On the
	 * end day itself compareTo gives 0 and the line passes; on the following day the result is
	 * positive and the line fails.
	 */
	public ReturnCode checkOfferingPeriod(OrderIPO order) throws DraritorException{
		logger.info("check offering record");
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		
		ReturnCode returnCode = ReturnCode.FI_IPO_IN_OFFERING_PERIOD;
		
		try{
			// Removing the time from now lets a date-only end value compare equal on the last
			// offering day instead of earlier.
			Date currentDate = DateUtil.getDateOnly(new Date());
			for(IPOOrder transaction : order.getIPOOrders()){
				// A null end date makes compareTo throw, and the generic catch wraps that as
				// ERROR_MANAGER.
				Date offeringEndPeriod = fiReferenceLookupDAO.getProductEndOfferingPeriod(transaction.getProductId());
				Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
				
				if(currentDate.compareTo(offeringEndPeriod) > 0){
					return ReturnCode.mapReturnCodeMessage(ReturnCode.FI_IPO_NOT_IN_OFFERING_PERIOD, product.getProductCode(), new SimpleDateFormat("dd/MM/yyyy").format(offeringEndPeriod));
				}
			}			
		}catch(DraritorException je){
			throw je;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Works in two passes. The first pass builds a running total per product-and-customer key from
	 * the face values of the order's lines plus the stored total from the DAO. The second pass
	 * compares each key's total with the product's customer quota and returns the first one that
	 * exceeds it.
	 */
	public ReturnCode checkCustomerQuota(OrderIPO order) throws DraritorException{
		logger.info("check customer quota record");
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		
		ReturnCode returnCode = ReturnCode.FI_IPO_CUSTOMER_QUOTA_VALID;
		
		try{
			Map<String,BigDecimal> quotasPerCustomer = new HashMap<String,BigDecimal>();
			HashSet<UUID> products = new HashSet<UUID>();
			
			BigDecimal totalQuota = BigDecimal.ZERO;
			for(IPOOrder transaction : order.getIPOOrders()){
				totalQuota = BigDecimal.ZERO;
				UUID customerId = transaction.getCustomerId();
				UUID productId = transaction.getProductId();
				
				// The key is the product id text followed directly by the customer id text. The
				// put below builds the same string through toString.
				BigDecimal consumedQuota = quotasPerCustomer.get(productId+""+customerId);
				if(consumedQuota!=null){
					totalQuota = totalQuota.add(consumedQuota);
				}else{
					totalQuota = BigDecimal.ZERO;
				}
				
				// Example: quota 100, stored total 30 for (P,C), and lines (P,C,40) then (P,C,50).
				// The first line gives 0+40+30=70; the second gives 70+50=120, which exceeds 100
				// and fails.
				totalQuota = totalQuota.add(transaction.getFaceValue());
				
				// The stored total is added only for the first line of each product in the order.
				// A later line with that product, even for another customer, adds only its own
				// face value.
				if(!products.contains(productId)){
					totalQuota = totalQuota.add(fiReferenceLookupDAO.getTotalFaceValueByProductAndCustomer(productId, customerId));
				}
				logger.error("customerid : "+customerId + "-->"+productId);
				logger.error("totalQuota : "+totalQuota);
				
				quotasPerCustomer.put(transaction.getProductId().toString()+transaction.getCustomerId(), totalQuota);
				products.add(productId);
			}
			
			for(IPOOrder transaction : order.getIPOOrders()){
				Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
				UUID customerId = transaction.getCustomerId();
				UUID productId = transaction.getProductId();
				
				// Every line's key was written in the first pass, so this lookup finds a value for
				// each line.
				BigDecimal consumedQuota = quotasPerCustomer.get(productId+""+customerId);
				BigDecimal customerQuota = product.getCustomerQuota();
				
				if(consumedQuota.compareTo(customerQuota)>0){
					return ReturnCode.mapReturnCodeMessage(ReturnCode.FI_IPO_CUSTOMER_QUOTA_INVALID,product.getProductCode(),numberFormatDecimal.format(customerQuota));
				}								
			}
		}catch(DraritorException je){
			throw je;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Each line is checked alone against the product inventory figure plus the used figure from
	 * the DAO. Lines for the same product are not summed.
	 */
	public ReturnCode checkRemainingInventory(OrderIPO order) throws DraritorException{
		logger.info("check remaining inventory");
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		
		ReturnCode returnCode = ReturnCode.FI_TRANSACTION_REMAINING_INVENTORY_VALID;
		
		try{
			for(IPOOrder transaction : order.getIPOOrders()){
				BigDecimal current = fiReferenceLookupDAO.getProductInventory(transaction.getProductId());
				logger.info("current : "+current);
				
				BigDecimal used = fiReferenceLookupDAO.getUsedInventory(transaction.getProductId());
				logger.info("current : "+current);
				logger.info("used : "+used);
				// Example: inventory 500 and used 200 give 700. A face value of 800 then fails,
				// and the message reports 700.
				current = current.add(used);
			
				if(transaction.getFaceValue().compareTo(current)>0){
					Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
					returnCode = ReturnCode.FI_TRANSACTION_REMAINING_INVENTORY_INVALID;
					returnCode = ReturnCode.mapReturnCodeMessage(returnCode, product.getProductName(),numberFormatDecimal.format(current));
					return returnCode;
				}
			}
		}catch(DraritorException je){
			throw je;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		
		return returnCode;
	}
	
	/**
	 * A line fails when its face value is below the DAO rule; a face value equal to the rule
	 * passes. The message shows the Product record's minimum, while the comparison uses the rule
	 * value returned by the DAO.
	 */
	public ReturnCode checkMinimumBuying(OrderIPO order) throws DraritorException{
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_VALID;
		List<IPOOrder> transactions = order.getIPOOrders();
		try{
			for(IPOOrder transaction : transactions){
					logger.info("check minimum buying : "+transaction.getProductId());
					BigDecimal minimumBuyingRule = fiReferenceLookupDAO.getProductMinimumBuyingRule(transaction.getProductId());
					if(transaction.getFaceValue().compareTo(minimumBuyingRule)<0){
						Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
						result = ReturnCode.FI_TRANSACTION_MINIMUM_BUYING_INVALID;
						result = ReturnCode.mapReturnCodeMessage(result, product.getProductName(),numberFormatDecimal.format(product.getMinBuying()));
						return result;
					}
			}
		}catch(DraritorException ex){
			throw ex; 
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		
		return result;
	}
	
	/**
	 * A line fails when its face value exceeds the DAO rule; a face value equal to the rule
	 * passes. The message shows the Product record's maximum.
	 */
	public ReturnCode checkMaximumBuying(OrderIPO order) throws DraritorException{
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_VALID;
		List<IPOOrder> transactions = order.getIPOOrders();
		try{
			for(IPOOrder transaction : transactions){
				logger.info("check maximum buying : "+transaction.getProductId());
				BigDecimal maximumBuyingRule = fiReferenceLookupDAO.getProductMaximumBuyingRule(transaction.getProductId());
				if(transaction.getFaceValue().compareTo(maximumBuyingRule)>0){
					Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
					result = ReturnCode.FI_TRANSACTION_MAXIMUM_BUYING_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result, product.getProductName(),numberFormatDecimal.format(product.getMaxBuying()));
					return result;
				}
			}
		}catch(DraritorException ex){
			throw ex; 
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		
		return result;
	}
	
	/**
	 * A line fails when its face value is not a whole multiple of the product's increment.
	 */
	public ReturnCode checkIncrementAmount(OrderIPO order) throws DraritorException{
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_VALID;
		List<IPOOrder> transactions = order.getIPOOrders();
		try{
			for(IPOOrder transaction : transactions){
				logger.info("check increment amount buying : "+transaction.getProductId());
				BigDecimal incrementAmount = fiReferenceLookupDAO.getProductIncrementAmountRule(transaction.getProductId());
				// A zero increment turns the rule off; the zero test also keeps remainder from
				// dividing by zero. Example: increment 5,000 with face 12,500 leaves 2,500 and
				// fails, while face 15,000 leaves 0 and passes.
				if(incrementAmount.compareTo(BigDecimal.ZERO)!=0 && transaction.getFaceValue().remainder(incrementAmount).compareTo(BigDecimal.ZERO)!=0){
					Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
					result = ReturnCode.FI_TRANSACTION_INCREMENT_AMOUNT_BUYING_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result, product.getProductName(),numberFormatDecimal.format(product.getIncrementAmount()));
					return result;
				}
			}
		}catch(DraritorException ex){
			throw ex; 
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		
		return result;
	}
	
	/**
	 * Checks each line alone against its branch's remaining quota, meaning the quota minus what is
	 * already used for that product and branch.
	 */
	public ReturnCode checkBranchQuota(OrderIPO order) throws DraritorException{
		fiReferenceLookupDAO = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
		ReturnCode result = ReturnCode.FI_TRANSACTION_BRANCH_QUOTA_VALID;
		List<IPOOrder> transactions = order.getIPOOrders();
		try{
			for(IPOOrder transaction : transactions){
				
				logger.info("check branch quota : "+transaction.getProductId() +" "+transaction.getTrxBranchId());
				BigDecimal quota = fiReferenceLookupDAO.getBranchQuotaByProductIdAndBranchId(transaction.getProductId(), transaction.getTrxBranchId());
				// When the branch has no quota of its own, the product's default branch quota is
				// used.
				if(quota==null){
					logger.info("use default branch quota");
					quota = fiReferenceLookupDAO.getDefaultBranchQuotaByProductIdAndBranchId(transaction.getProductId());
				}
				
				BigDecimal usedQuota = fiReferenceLookupDAO.getUsedQuota(transaction.getProductId(), transaction.getTrxBranchId());
				// Example: quota 1,000 and used 600 leave 400. A face value of 500 fails, and the
				// message reports 400.
				quota = quota.subtract(usedQuota);
				
				if(transaction.getFaceValue().compareTo(quota)>0){
					Product product = fiReferenceLookupDAO.getProductById(transaction.getProductId());
					result = ReturnCode.FI_TRANSACTION_BRANCH_QUOTA_INVALID;
					result = ReturnCode.mapReturnCodeMessage(result, product.getProductName(),numberFormatDecimal.format(quota));
					return result;
				}
			}
		}catch(DraritorException ex){
			throw ex; 
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		
		return result;
	}

	/**
	 * Filters by the given statuses and today's date without time. Every exception, a
	 * DraritorException included, is rewrapped as ERROR_MANAGER.
	 */
	public List<IPOOrder> getIpoOrderListByTrxStatus(String transactionStatus, String processStatus) throws DraritorException {
		List<IPOOrder> ipoOrderList = null;
		try {
			ipoDAO = (IPOOrderDAO) ContextHelper.getApplicationContext().getBean("IPOOrderDAO");
			ipoOrderList = ipoDAO.getIpoOrderListByTrxStatus(transactionStatus, processStatus, DateUtil.getDateOnly(new Date()));
			
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return ipoOrderList;
	}
}
