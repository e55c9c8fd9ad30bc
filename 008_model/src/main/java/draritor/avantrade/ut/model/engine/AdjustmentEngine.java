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
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.AdjustmentDAO;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for unit trust balance adjustments. An order carries one or more Adjustment lines. Each
 * line becomes one Transaction plus one adjustment record. This happens either directly, when no
 * approval workflow applies, or as a pending order that the approval gateway later approves,
 * rejects, cancels or resubmits.
 */
public class AdjustmentEngine extends CommonEngine{
	
	private final static Logger logger = LogManager.getLogger(TransactionEngine.class);
	private	AdjustmentDAO adjustmentDAO;
	private TransactionDAO transactionDAO;
	
	private static final String MODULE_NAME = "Adjustment";
	
	/**
	 * Counts customers matching the customer's bank CIF, first name and the given investment
	 * account number. A DraritorException from the DAO passes through unchanged; any other failure is
	 * logged and wrapped with ERROR_MANAGER.
	 */
	public long countCustomerWithAccNo(Customer customer, String invAccountNo) throws DraritorException {
		long result = 0;
		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			String cif = customer.getCifBank();
			result = adjustmentDAO.countCustomer(cif, customer.getFirstName(), invAccountNo);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[countCustomerWithAccNo Adjustmenr] return count customer: " + result);
		return result;
	}
	
	/**
	 * Offset and limit are passed to the DAO as given.
	 */
	public List<Customer> searchCustomerWithAccNo(String cifString, String customerName, String invAccountNo, int offset, int limit) throws DraritorException {
		List<Customer> result = null;
		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			result = adjustmentDAO.listCustomers(cifString, customerName, invAccountNo, offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[searchCustomerWithAccNo Adjustment] return list size: " + result.size());		
		return result;
	}
	
	public String getInvAccountNumbers(UUID customerId) throws DraritorException {
		String invAccountNumbers = null;
		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			invAccountNumbers = adjustmentDAO.getInvAccountNumbers(customerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return invAccountNumbers;
	}
	
	public List<InvestmentAccountExt> listInvHolder(UUID custId) throws DraritorException {
		List<InvestmentAccountExt> invHolder = null;
		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			invHolder = adjustmentDAO.listInvestmentAccount(custId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[listInvHolder Adjustment] return list size: " + invHolder.size());
		return invHolder;
	}
	
	/**
	 * This method has no separate DraritorException clause, so even a DraritorException from the DAO is
	 * logged and rewrapped with ERROR_MANAGER.
	 */
	public List<Adjustment> listMaxProductFromBalanceDate(UUID invAccountId) throws DraritorException {
		List<Adjustment> result = null;
		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			result = adjustmentDAO.listMaxProductFromBalanceDate(invAccountId);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Entry point for a new adjustment order. Audit fields are stamped first. The pending check
	 * then runs, so an account and product already held by a pending adjustment stop the order
	 * before anything reaches the gateway.
	 */
	public ReturnCode submitAdjustment(TransactionType trxType, OrderAdjustment orderAdjustment) throws DraritorException{
		
		setCreatedBy(orderAdjustment);
		setCreatedDate(orderAdjustment);
		setLastUpdatedBy(orderAdjustment);
		setLastUpdatedDate(orderAdjustment);
		setLastApprovedBy(orderAdjustment);
		setLastApprovedDate(orderAdjustment);
		
		ReturnCode pendingAdjustment = hasPendingAdjustment(orderAdjustment);
		if(!pendingAdjustment.equals(ReturnCode.CODE_AVAILABLE))
			return pendingAdjustment;
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_ADJUSTMENT.getCode());
		userHeader.setPreviousObject(null);
		// No previous object, because this is a fresh submission. The same principal name is used
		// as both submitter and approver.
		userHeader.setCurrentObject(orderAdjustment); 
	
		ReturnCode result = null;
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			// AVM_NO_WORKFLOW means no approval step applies, so the order is written directly as
			// allocated. Any other non-error code means the gateway accepted it for approval, and
			// the lines are stored as pending. Error codes go back to the caller unchanged, with
			// nothing written locally.
			result = gateWay.submitData(trxType, orderAdjustment, userHeader);
			if(result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				this.setLastVersionDate(orderAdjustment);
				result = this.insertAdjustmentTransaction(orderAdjustment);
			} else if(!result.isError()){
				result = this.insertOrderAdjustmentPending(orderAdjustment);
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
	 * Checks each line's balance id against pending records of type CREATE_UT_ADJUSTMENT and stops
	 * at the first one already pending. An empty adjustment list returns null.
	 */
	public ReturnCode checkDuplicatePendingAdjustment(OrderAdjustment orderAdjustment) throws DraritorException{
		long result = 0;
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate pending record adjustment");
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			
			List<Adjustment> temp = orderAdjustment.getAdjustment();
			
			Iterator iterator = temp.iterator(); 
		    
			while(iterator.hasNext()){
				Adjustment adjs = (Adjustment) iterator.next();
				result = adjustmentDAO.countDuplicatePendingRecord(adjs.getBalanceId().toString(),TransactionType.CREATE_UT_ADJUSTMENT);
				
				returnCode = (result > 0) ? ReturnCode.CODE_ALREADY_USED_IN_PENDING : ReturnCode.CODE_AVAILABLE;

				if(returnCode == ReturnCode.CODE_ALREADY_USED_IN_PENDING)
					break;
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
	 * Writes one reserved-code record per line. The data id is the adjustment id, which is the key
	 * unlockPendingAdjustment deletes by, so both must keep using the same id. The unique code
	 * joins account number and product code with no separator: account "A1" and product "P9" give
	 * "A1P9".
	 */
	public ReturnCode lockPendingInsertAdjustment(OrderAdjustment orderAdjustment) throws DraritorException {
		int result = 0;
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending Adjustment");
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			
			List<Adjustment> temp = orderAdjustment.getAdjustment();
			Iterator iterator = temp.iterator(); 
		    
			while(iterator.hasNext()){
				Adjustment adjs = (Adjustment) iterator.next();
				ReservedCode reservedCode = new ReservedCode();
				reservedCode.setTrxType(TransactionType.CREATE_UT_ADJUSTMENT.getCode());
				reservedCode.setTrxId(UUID.randomUUID());
				reservedCode.setDataId(adjs.getAdjustmentId().toString());
				reservedCode.setUniqueCode(orderAdjustment.getInvAccountNo()+adjs.getProductCode());
				reservedCode.setCreatedBy(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				reservedCode.setCreatedDate(new Date());
				result = adjustmentDAO.addPendingRecord(reservedCode);
				// Each pass overwrites the code, so the result reflects only the last line. An
				// empty list returns null.
				returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT : ReturnCode.DATA_FAILED_LOCK;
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
	 * The order to act on comes from the serialized data stored with the workflow item, not from
	 * the caller.
	 */
	public ReturnCode adjustmentAuthorize(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode =null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.UT_ADJUSTMENT.getCode());
		userHeader.setSessionId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			OrderAdjustment applicationData = (OrderAdjustment)Serialization.deserializedObject(avmData.getSerializedData());
			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(applicationData);
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Only AVM_TRANSACTION_COMPLETED triggers the local move to allocated status and the
			// balance change. Any other code is returned as the gateway gave it.
			if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				returnCode = this.updateOrderAdjustmentApprove(applicationData);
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
	 * Unlike authorize and cancel, the order here is passed in by the caller rather than read from
	 * avmData.
	 */
	public ReturnCode adjustmentReject(AVMApplicationData avmData, String rejectionNote, OrderAdjustment orderAdjustment) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.UT_ADJUSTMENT.getCode());
		userHeader.setSessionId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, orderAdjustment);
			// The local reject update runs only after the gateway accepts the rejection. The
			// caller gets the gateway's code, not the result of the local update.
			if(!returnCode.isError()) {
				this.updateOrderAdjustmentReject(orderAdjustment);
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
	 * Direct write path used when no workflow applies. For each line the transaction row is
	 * inserted first. The adjustment row is added only if that insert affected a row. The balance
	 * is updated only if the adjustment row was added, because that update is keyed by adjustment
	 * id.
	 */
	public ReturnCode insertAdjustmentTransaction(OrderAdjustment orderAdjustment)  throws DraritorException{
		int result = 0;
		ReturnCode returnCode = null;
		try {
			logger.info("insert Adjustment : " + orderAdjustment);
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
			
			long i=0;
			// The approval date is truncated to the date, while updateOrderAdjustmentApprove
			// stamps the full timestamp.
			Date approveDate = draritor.avantrade.foundation.model.util.DateUtil.getDateOnly(new Date());
			List<Adjustment> temp = orderAdjustment.getAdjustment();
			for (Adjustment adjs : temp) {
				adjs.setLastApprovedBy(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				adjs.setLastApprovedDate(approveDate);
				Transaction transaction = new Transaction();
				// i gives each line its sequence within the order: 0, 1, 2 for three lines.
				transaction = this.getApprovedTransactionObject(adjs, orderAdjustment, i);
				transaction.setCreatedBy(adjs.getCreatedBy());
				transaction.setCreatedDate(new Date());
				i++;
				int resultTRX = transactionDAO.insertTransaction(transaction);
				if(resultTRX > 0) {
					result = adjustmentDAO.addAdjustment(adjs);
					if(result > 0) {
						int resultUpdate = 1;
						if(adjs.getAdjustmentType().shortValue() == AdjustmentType.ADJ_DOWN.getCode())
							adjustmentDAO.updateTrxUtAccBalAdjustmentDown(adjs.getAdjustmentId());
						else
							adjustmentDAO.updateTrxUtAccBalAdjustmentUp(adjs.getAdjustmentId());
						
						// The code reflects the last line that got through both inserts. If none
						// did, or the list is empty, null is returned.
						returnCode = (resultUpdate > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
					}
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
	 * Deletes the reserved-code records added by lockPendingInsertAdjustment, keyed by adjustment
	 * id. The result reflects only the last line.
	 */
	public ReturnCode unlockPendingAdjustment(OrderAdjustment orderAdjustment) throws DraritorException {
		int result = 0;
		ReturnCode returnCode = null;
		try {
			logger.info("unlock pending Adjustment");
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			
			
			List<Adjustment> temp = orderAdjustment.getAdjustment();
			for (Adjustment adjs : temp) {
				result = adjustmentDAO.deletePendingRecordById(adjs.getAdjustmentId().toString());
				returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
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
	 * The order is read from the serialized workflow data. Local lines are marked cancelled only
	 * when the gateway call returns no error.
	 */
	public ReturnCode cancelAdjustment(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.UT_ADJUSTMENT.getCode());
		messageHeader.setSessionId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			OrderAdjustment orderAdjustment = (OrderAdjustment)Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, orderAdjustment);
			if(!returnCode.isError()) {
				this.updateOrderAdjustmentCancel(orderAdjustment);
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
	 * The pending check uses the resubmit-specific count and runs before anything is deserialized
	 * or sent.
	 */
	public ReturnCode resubmitAdjustment(AVMApplicationData avmData, OrderAdjustment newOrderAdjustment) throws DraritorException{		
		
		ReturnCode pendingAdjustment = hasPendingAdjustmentForResubmit(newOrderAdjustment);
		if(!pendingAdjustment.equals(ReturnCode.CODE_AVAILABLE))
			return pendingAdjustment;
		
		OrderAdjustment currentOrderAdjusment = (OrderAdjustment)Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.UT_ADJUSTMENT.getCode());
		// The stored serialized order goes in as the previous object and the edited order as the
		// current one, so the gateway receives both versions.
		userHeader.setPreviousObject(currentOrderAdjusment);
		userHeader.setCurrentObject(newOrderAdjustment);
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newOrderAdjustment);
			if(!returnCode.isError()) {
				this.updateResubmitOrderAdjustment(newOrderAdjustment);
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
	 * Builds the pending Transaction for one line: SUBMITTED, PENDING flow, PENDING_ADJUSTMENT
	 * process status. Fees, tax and admin fee are zero, so net and settlement amount equal the
	 * transaction amount. trxSeq is the line's position within the order, starting at 0.
	 */
	public Transaction getTransactionObject(Adjustment adjustment, OrderAdjustment orderAdjustment, long trxSeq) throws DraritorException {
		
		Transaction transaction = new Transaction();
		// Every call draws a new transaction number from this generator, including calls made only
		// to read the transaction type.
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		transaction.setTrxId(UUID.randomUUID());
		transaction.setCustomerId(orderAdjustment.getCustomerID());
		transaction.setInvAccountId(adjustment.getInvAccountId());
		transaction.setTrxBranchId(orderAdjustment.getBranchID());
		
		// Sales ids are copied only for selling-agent applications, and the selling agent id only
		// for custodian applications.
		if(orderAdjustment.getAppType() == ApplicationType.SELLINGAGENT.getCode()) {
			transaction.setSalesId(orderAdjustment.getSalesID());
			transaction.setSalesBranchId(orderAdjustment.getSalesBranchID());
		}
		if(orderAdjustment.getAppType() == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(orderAdjustment.getSellingAgentID());
		}		
		transaction.setInputterBranchId(orderAdjustment.getBranchID());
		transaction.setProductId(adjustment.getProductId());
		transaction.setTrxCurrency(adjustment.getCurrency());
		transaction.setTrxTypeGroup(adjustment.getAdjustmentType());
		transaction.setOrderNo(orderAdjustment.getTrxOrderNo());
		// check adj down or up
		if(adjustment.getAdjustmentType().shortValue() == AdjustmentType.ADJ_DOWN.getCode()) {
			// Down adjustments are valued at bid NAV and up adjustments at offer NAV. For example,
			// 100 units at a bid NAV of 1,250.50 give 125,050.00. Both the unit and the NAV must
			// be non-null.
			transaction.setTrxType(TrxType.ADJUSTMENT_DOWN.getCode());
			transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.ADJUSTMENT_DOWN.getCode()));
			transaction.setTrxAmount(adjustment.getAdjustmentUnit().multiply(adjustment.getBidNAV()));
		} else {
			transaction.setTrxType(TrxType.ADJUSTMENT_UP.getCode());
			transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.ADJUSTMENT_UP.getCode()));
			transaction.setTrxAmount(adjustment.getAdjustmentUnit().multiply(adjustment.getOfferNAV()));
		}
		// Trade date and price date both take the line's balance date, not the current date.
		transaction.setTrxDate(adjustment.getBalanceDate());
		transaction.setPriceDate(adjustment.getBalanceDate());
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
		
		// Order and remaining units both start at the full adjustment unit.
		transaction.setOrderUnit(adjustment.getAdjustmentUnit());
		transaction.setRemainingUnit(adjustment.getAdjustmentUnit());
		
		transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
		transaction.setProcessStatus(ProcessStatus.PENDING_ADJUSTMENT.getCode());
		transaction.setAdjustmentId(adjustment.getAdjustmentId());
		transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
		return transaction;
	}
	
	/**
	 * Same mapping as getTransactionObject, but for a line that needs no approval: ALLOCATED
	 * status, ALLOCATED flow, END_FLOW process status. Sales id and sales branch id are not set
	 * here, even for selling-agent applications.
	 */
	public Transaction getApprovedTransactionObject(Adjustment adjustment, OrderAdjustment orderAdjustment, long trxSeq) throws DraritorException {
		
		Transaction transaction = new Transaction();
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		transaction.setTrxId(UUID.randomUUID());
		transaction.setCustomerId(orderAdjustment.getCustomerID());
		transaction.setInvAccountId(adjustment.getInvAccountId());
		transaction.setTrxBranchId(orderAdjustment.getBranchID());
		
		if(orderAdjustment.getAppType() == ApplicationType.CUSTODIAN.getCode()) {
			transaction.setSellingAgentId(orderAdjustment.getSellingAgentID());
		}		
		transaction.setInputterBranchId(orderAdjustment.getBranchID());
		transaction.setProductId(adjustment.getProductId());
		transaction.setTrxCurrency(adjustment.getCurrency());
		transaction.setTrxTypeGroup(adjustment.getAdjustmentType());
		transaction.setOrderNo(orderAdjustment.getTrxOrderNo());
		// check adj down or up
		if(adjustment.getAdjustmentType().shortValue() == AdjustmentType.ADJ_DOWN.getCode()) {
			// Same valuation as the pending variant: bid NAV for down, offer NAV for up.
			transaction.setTrxType(TrxType.ADJUSTMENT_DOWN.getCode());
			transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.ADJUSTMENT_DOWN.getCode()));
			transaction.setTrxAmount(adjustment.getAdjustmentUnit().multiply(adjustment.getBidNAV()));
		} else {
			transaction.setTrxType(TrxType.ADJUSTMENT_UP.getCode());
			transaction.setTrxNo(refNoGen.generateTrxNo(TrxType.ADJUSTMENT_UP.getCode()));
			transaction.setTrxAmount(adjustment.getAdjustmentUnit().multiply(adjustment.getOfferNAV()));
		}
		transaction.setTrxDate(adjustment.getBalanceDate());
		transaction.setPriceDate(adjustment.getBalanceDate());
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
		
		transaction.setOrderUnit(adjustment.getAdjustmentUnit());
		transaction.setRemainingUnit(adjustment.getAdjustmentUnit());
		
		transaction.setTrxStatus(TransactionStatus.ALLOCATED.getCode());
		transaction.setTrxFlowStatus(TransactionFlowStatus.ALLOCATED.getCode());
		transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
		transaction.setAdjustmentId(adjustment.getAdjustmentId());
		transaction.setCoolingOffFlag(BooleanStatus.No.getCode());
		return transaction;
	}
	
	/**
	 * Check pending adjustment for each product of the order
	 * 
	 * @param orderAdjustment
	 * @return 
	 * @throws DraritorException 
	 */	
	public ReturnCode hasPendingAdjustment(OrderAdjustment orderAdjustment) throws DraritorException {
		ReturnCode returnCode = null;
		Adjustment adjs =null;
		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			
			List<Adjustment> temp = orderAdjustment.getAdjustment();	
			
			Iterator iterator = temp.iterator(); 
		    
			while(iterator.hasNext()){
				adjs = (Adjustment) iterator.next();
				// Returns on the first line whose account and product already have a pending
				// adjustment. The returned message names the account number and product name. An
				// empty list returns null.
				int result = adjustmentDAO.countPendingAdjustment(adjs.getInvAccountId(), adjs.getProductId());
				returnCode = (result > 0) ? ReturnCode.CODE_ALREADY_USED_IN_PENDING : ReturnCode.CODE_AVAILABLE;
				
				if(returnCode == ReturnCode.CODE_ALREADY_USED_IN_PENDING)
					return ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, 
							new Object[] {MODULE_NAME, orderAdjustment.getInvAccountNo() + " " + adjs.getProductName()});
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
	 * Check pending adjustment for each product of the order being resubmitted
	 * 
	 * @param orderAdjustment
	 * @return 
	 * @throws DraritorException 
	 */	
	public ReturnCode hasPendingAdjustmentForResubmit(OrderAdjustment orderAdjustment) throws DraritorException {
		ReturnCode returnCode = null;
		Adjustment adjs = null;
		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			
			List<Adjustment> temp = orderAdjustment.getAdjustment();	
			
			Iterator iterator = temp.iterator(); 
		    
			while(iterator.hasNext()){
				adjs = (Adjustment) iterator.next();
				// Same rule as hasPendingAdjustment, but counted with the resubmit query.
				int result = adjustmentDAO.countPendingAdjustmentForResubmit(adjs.getInvAccountId(), adjs.getProductId());
				returnCode = (result > 0) ? ReturnCode.CODE_ALREADY_USED_IN_PENDING : ReturnCode.CODE_AVAILABLE;
				
				if(returnCode == ReturnCode.CODE_ALREADY_USED_IN_PENDING)
					return ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, 
							new Object[] {MODULE_NAME, orderAdjustment.getInvAccountNo() + " " + adjs.getProductName()});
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
	 * Exposes the same per-account, per-product count that hasPendingAdjustment uses.
	 */
	public int countPendingAdjustmentByInvAccAndProduct(UUID invAccountId, UUID productId) throws DraritorException {
		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			int result = adjustmentDAO.countPendingAdjustment(invAccountId, productId);
			return result;
		} catch (DraritorException ex) {
	        throw ex;
	    } catch (Exception ex) {
	    	logger.error(ex.getMessage(), ex);
	        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	    }
	}
	
	public int countPendingAdjustmentByProduct(UUID productId) throws DraritorException {
		try {
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			int result = adjustmentDAO.countPendingAdjustmentByProduct(productId);
			return result;
		} catch (DraritorException ex) {
	        throw ex;
	    } catch (Exception ex) {
	    	logger.error(ex.getMessage(), ex);
	        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	    }
	}
	
	/**
	 * Stores each line as a pending transaction plus an adjustment row. The adjustment row is
	 * added only when the transaction insert affected a row.
	 */
	public ReturnCode insertOrderAdjustmentPending(OrderAdjustment orderAdjustment) 
			throws DraritorException {
		ReturnCode returnCode = null;
		int result = 0;
		
			long i=0;
			short trxTYPE = 0;
			String orderNo = null;
		    try {
				logger.info("INSERT OrderPending ENGINE===> : "+orderAdjustment);
				adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
				
				
				List<Adjustment> temp = orderAdjustment.getAdjustment();
				for (Adjustment adjs : temp) {
					Transaction transaction = new Transaction();
					transaction = this.getTransactionObject(adjs, orderAdjustment, i);
					transaction.setCreatedBy(adjs.getCreatedBy());
					transaction.setCreatedDate(new Date());
					transaction.setOrderNo(orderAdjustment.getTrxOrderNo());
					// Transaction type and order number for the result message come from the first
					// line only.
					if(i == 0) {
						trxTYPE = transaction.getTrxType();
						orderNo = transaction.getOrderNo();
					}
					
					i++;
					result = adjustmentDAO.insertOrderPending(transaction);
					if(result > 0) {
						result = 0;
						result = adjustmentDAO.addAdjustment(adjs);
					}
				}
				// Success depends only on the last line's inserts. An empty list leaves result at
				// 0 and gives the failure code.
				returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode, 
						new Object[] {TrxType.fromInt(trxTYPE).getDescription(), orderNo});
				
				return returnCode;
			} catch (DraritorException ex) {
		        throw ex;
		    } catch (Exception ex) {
		    	logger.error(ex.getMessage(), ex);
		        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		    }  	
	}
	
	/**
	 * Applied after final approval. Each line's pending transaction is found by account, product
	 * and adjustment id and moved to ALLOCATED / END_FLOW. Its adjustment row is then marked
	 * approved.
	 */
	public ReturnCode updateOrderAdjustmentApprove(OrderAdjustment orderAdjustment) 
			throws DraritorException {
		ReturnCode returnCode = null;
		
		    try {
				logger.info("insert Adjustment : "+orderAdjustment);
				adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
				
				String approveBy = draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername();
				Date approveDate = new Date();
				List<Adjustment> temp = orderAdjustment.getAdjustment();
				for (Adjustment adjs : temp) {
					adjs.setLastApprovedBy(approveBy);
					adjs.setLastApprovedDate(approveDate);
					int resultTRX = adjustmentDAO.updateAdjustmentTransactionApproved(
							adjs.getInvAccountId(), 
							adjs.getProductId(),
							TransactionStatus.ALLOCATED.getCode(),
							TransactionFlowStatus.ALLOCATED.getCode(),
							ProcessStatus.END_FLOW.getCode(),
							adjs.getAdjustmentId(),
							approveBy,
							approveDate);
					int resultADJ = adjustmentDAO.updateAdjustmentApproved(adjs);
					
					// The balance changes only when both updates affected rows. A line where
					// either update touched nothing is skipped, and the code from an earlier line
					// stays in place.
					if(resultTRX > 0 && resultADJ > 0) {

						int resultUpdate = 1;
						if(adjs.getAdjustmentType().shortValue() == AdjustmentType.ADJ_DOWN.getCode())
							adjustmentDAO.updateTrxUtAccBalAdjustmentDown(adjs.getAdjustmentId());
						else
							adjustmentDAO.updateTrxUtAccBalAdjustmentUp(adjs.getAdjustmentId());
						
						returnCode = (resultUpdate > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
					}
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
 * Marks each line's pending transaction REJECTED, with CANCELLED flow and END_FLOW process status.
 * Balances are not touched.
 */
public ReturnCode updateOrderAdjustmentReject(OrderAdjustment orderAdjustment) 
			throws DraritorException {
		ReturnCode returnCode = null;
				long i=0;
		    try {
				logger.info("insert Adjustment : "+orderAdjustment);
				adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
				
				Date approveDate = draritor.avantrade.foundation.model.util.DateUtil.getDateOnly(new Date());
				List<Adjustment> temp = orderAdjustment.getAdjustment();
				for (Adjustment adjs : temp) {
					adjs.setLastApprovedBy(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
					adjs.setLastApprovedDate(approveDate);
					Transaction transaction = new Transaction();
					// Built only to read the transaction type for the message, which still draws a
					// fresh transaction number.
					transaction = this.getTransactionObject(adjs, orderAdjustment, i);
					transaction.setCreatedBy(adjs.getCreatedBy()); 
					transaction.setCreatedDate(new Date());
					i++;
					int resultTRX = adjustmentDAO.updateAdjustmentTransaction(
							adjs.getInvAccountId(), 
							adjs.getProductId(),
							TransactionStatus.REJECTED.getCode(),
							TransactionFlowStatus.CANCELLED.getCode(),
							ProcessStatus.END_FLOW.getCode(),
							adjs.getAdjustmentId());
					
					// The mapped message reflects the last line only. An empty list returns null.
					returnCode = (resultTRX > 0) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
					returnCode = ReturnCode.mapReturnCodeMessage(returnCode, 
							new Object[] {TrxType.fromInt(transaction.getTrxType()).getDescription()});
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
 * Same steps as the reject path, but with CANCELLED transaction status and cancel messages.
 */
public ReturnCode updateOrderAdjustmentCancel(OrderAdjustment orderAdjustment) 
		throws DraritorException {
	ReturnCode returnCode = null;
			long i=0;
	    try {
			logger.info("insert Adjustment : "+orderAdjustment);
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			
			Date approveDate = draritor.avantrade.foundation.model.util.DateUtil.getDateOnly(new Date());
			List<Adjustment> temp = orderAdjustment.getAdjustment();
			for (Adjustment adjs : temp) {
				adjs.setLastApprovedBy(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				adjs.setLastApprovedDate(approveDate);
				Transaction transaction = new Transaction();
				transaction = this.getTransactionObject(adjs, orderAdjustment, i);
				transaction.setCreatedBy(adjs.getCreatedBy()); 
				transaction.setCreatedDate(new Date());
				i++;
				int resultTRX = adjustmentDAO.updateAdjustmentTransaction(
						adjs.getInvAccountId(), 
						adjs.getProductId(),
						TransactionStatus.CANCELLED.getCode(),
						TransactionFlowStatus.CANCELLED.getCode(),
						ProcessStatus.END_FLOW.getCode(),
						adjs.getAdjustmentId());
				
				returnCode = (resultTRX > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode, 
						new Object[] {TrxType.fromInt(transaction.getTrxType()).getDescription()});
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
 * Puts each line back to SUBMITTED / PENDING / PENDING_ADJUSTMENT and hands the rebuilt
 * transaction to the DAO along with those statuses.
 */
public ReturnCode updateResubmitOrderAdjustment(OrderAdjustment orderAdjustment) 
		throws DraritorException {
	ReturnCode returnCode = null;
			long i=0;
	    try {
			logger.info("insert Adjustment : "+orderAdjustment);
			adjustmentDAO = (AdjustmentDAO) ContextHelper.getApplicationContext().getBean("AdjustmentDAO");
			
			Date approveDate = draritor.avantrade.foundation.model.util.DateUtil.getDateOnly(new Date());
			List<Adjustment> temp = orderAdjustment.getAdjustment();
			for (Adjustment adjs : temp) {
				adjs.setLastApprovedBy(draritor.avantrade.foundation.model.util.SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				adjs.setLastApprovedDate(approveDate);
				Transaction transaction = new Transaction();
				transaction = this.getTransactionObject(adjs, orderAdjustment, i);
				transaction.setCreatedBy(adjs.getCreatedBy()); 
				transaction.setCreatedDate(new Date());
				i++;
				
				int resultTRX = adjustmentDAO.updateAdjustmentTransactionResubmit(
						adjs.getInvAccountId(),
						adjs.getProductId(),
						TransactionStatus.SUBMITTED.getCode(),
						TransactionFlowStatus.PENDING.getCode(),
						ProcessStatus.PENDING_ADJUSTMENT.getCode(),
						adjs.getAdjustmentId(), transaction);
				
				// The adjustment row is updated only if the transaction update affected a row.
				// Resetting to 0 makes a failed adjustment update report failure.
				if(resultTRX > 0) {
					resultTRX = 0;
					resultTRX = adjustmentDAO.updateAdjustment(adjs);
				}
				
				returnCode = (resultTRX > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT : ReturnCode.TRANSACTION_FAILED_RESUBMIT;
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode, 
						new Object[] {TrxType.fromInt(transaction.getTrxType()).getDescription()});
			}
			
			return returnCode;
		} catch (DraritorException ex) {
	        throw ex;
	    } catch (Exception ex) {
	    	logger.error(ex.getMessage(), ex);
	        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	    }  	
}
}
