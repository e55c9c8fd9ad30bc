/*
 * Drives closing price groups through an approval workflow and the DAO that stores them. A
 * submission goes to the Avantrade gateway: if no workflow applies, the group is inserted at once;
 * otherwise a pending lock keyed on the group id is written. Approve, cancel and resubmit act on
 * the group serialized in AVMApplicationData. Approval that completes inserts the group and
 * unlocks it, cancel unlocks it, and resubmit moves the lock to the new group. Every public method
 * rethrows a DraritorException as is and wraps any other exception in one carrying the
 * ERROR_MANAGER code.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.ClosingPriceDAO;
import draritor.avantrade.fi.model.domain.ClosingPrice;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClosingPriceEngine extends CommonEngine {

	/**
	 * Reassigned from the Spring application context at the start of each method that uses it, so
	 * no setup call is needed first.
	 */
	private ClosingPriceDAO closingPriceDAO;
	private final static Logger log = LogManager.getLogger(ClosingPriceEngine.class);
	private final static String DAO_ID = "ClosingPriceDAO";
	private final static String MODULE_NAME = "Closing Price";
	/**
	 * Used only to format the group's price date as day/month/four-digit year for the message
	 * arguments of the lock and unlock results.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * Any DAO result above zero counts as success, so a result of 0 yields DATA_FAILED_INSERT
	 * rather than an exception.
	 */
	public ReturnCode insertClosingPrice(ClosingPriceGroup closingPriceGroup) throws DraritorException {
		ReturnCode returnCode = null;
		
		try {
			log.info("INSERT closing price ENGINE===>");

			closingPriceDAO = (ClosingPriceDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);

			int result = closingPriceDAO.insertClosingPrice(closingPriceGroup);

			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
			
			return returnCode;
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns one page of closing prices for the date, with startRow and maxRow passed unchanged
	 * to the DAO for paging.
	 */
	public List<ClosingPrice> listClosingPriceByPriceDate(Date priceDate, int startRow, int maxRow) throws DraritorException {
		List<ClosingPrice> closingPrices = null;
		
		try {
			log.info("INSERT closing price ENGINE===>");

			closingPriceDAO = (ClosingPriceDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);

			closingPrices = closingPriceDAO.selectClosingPriceByPriceDate(priceDate, startRow, maxRow);

			return closingPrices;
		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Gives the total count for a price date, to pair with the paged listing; a DraritorException
	 * from the DAO passes through without being logged here.
	 */
	public int getRowCountClosingPriceByPriceDate(Date priceDate) throws DraritorException {
		int result = 0;
		
		try {
			closingPriceDAO = (ClosingPriceDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);

			result = (int)closingPriceDAO.countClosingPriceByPriceDate(priceDate);

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode submitClosingPrices(TransactionType trxType, ClosingPriceGroup closingPriceGroup) throws DraritorException {
		// The creator and approver fields are filled before the header is built, so the group sent
		// as the current object already holds them.
		this.setCreatedBy(closingPriceGroup);
		this.setCreatedDate(closingPriceGroup);
		this.setLastApprovedBy(closingPriceGroup);
		this.setLastApprovedDate(closingPriceGroup);
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.FI_CLOSING_PRICE.getCode());
		// No previous object is sent because the group is new.
		userHeader.setPreviousObject(null);
		userHeader.setCurrentObject(closingPriceGroup);		
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway)ContextHelper.getApplicationContext().getBean("avantradeGateway");

			ReturnCode result = gateWay.submitData(trxType, closingPriceGroup, userHeader);

			// AVM_NO_WORKFLOW means nothing needs approval, so the group is stored immediately and
			// the insert code replaces the gateway code.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				result = insertClosingPrice(closingPriceGroup);				
			} else {
				// Any other non-error gateway result leads to a pending lock, whose code is
				// returned; an error code is returned unchanged with nothing locked.
				if (!result.isError()) {
					result = lockPendingInsertClosingPrice(closingPriceGroup);
				}
			}
			
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Approves the pending transaction named in avmData. The group is inserted only when the
	 * gateway reports AVM_TRANSACTION_COMPLETED. Any other non-error code is returned with nothing
	 * inserted.
	 */
	public ReturnCode authorizeClosingPrice(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.FI_CLOSING_PRICE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			// The group inserted after approval is the one rebuilt from the workflow's serialized
			// data.
			ClosingPriceGroup applicationData = (ClosingPriceGroup)Serialization.deserializedObject(avmData.getSerializedData());
			
			userHeader.setPreviousObject(null);
			userHeader.setCurrentObject(applicationData);
			
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				ReturnCode insertCode = insertClosingPrice(applicationData);
				// The unlock runs whatever the insert result was, so the pending record is removed
				// even when the insert reports failure.
				returnCode = unlockPendingClosingPrice(applicationData);
				// A failed insert is returned instead of the unlock result.
				if (!insertCode.equals(ReturnCode.DATA_SUCCESSFULLY_INSERT)) {
					return insertCode;
				}
			}

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * The rejection note travels as header remarks, and the group passed by the caller goes to the
	 * gateway. The gateway code is returned unchanged, with no DAO call and no unlock here.
	 */
	public ReturnCode rejectClosingPrice(AVMApplicationData avmData, String rejectionNote, ClosingPriceGroup closingPriceGroup) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.FI_CLOSING_PRICE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, closingPriceGroup);

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode cancelClosingPrice(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.FI_CLOSING_PRICE.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			
			ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup)Serialization.deserializedObject(avmData.getSerializedData());
			
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, closingPriceGroup);
			
			// After a successful cancel the pending lock is removed; the unlock's own code is
			// discarded, so the caller sees only the gateway result.
			if (!returnCode.isError()) {
				unlockPendingClosingPrice(closingPriceGroup);
			}
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Sends the old group as the previous object and the changed group as the current object of
	 * the same workflow transaction.
	 */
	public ReturnCode resubmitClosingPrice(AVMApplicationData avmData, ClosingPriceGroup newClosingPriceGroup) throws DraritorException {
		// This deserialization runs before the try block, so a runtime failure here reaches the
		// caller without being logged or wrapped.
		ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) Serialization.deserializedObject(avmData.getSerializedData());
	
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.FI_CLOSING_PRICE.getCode());
		userHeader.setPreviousObject(closingPriceGroup);
		userHeader.setCurrentObject(newClosingPriceGroup);
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newClosingPriceGroup);
			
			// On success the lock moves from the old group's id to the new one's, unlock first and
			// then lock; both codes are discarded in favour of the gateway code.
			if (!returnCode.isError()) {
				unlockPendingClosingPrice(closingPriceGroup);
				lockPendingInsertClosingPrice(newClosingPriceGroup);
			}
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Writes a ReservedCode row that marks the group as pending, so unlockPendingClosingPrice can
	 * later remove it by the same group id.
	 */
	public ReturnCode lockPendingInsertClosingPrice(ClosingPriceGroup closingPriceGroup) throws DraritorException {
		ReturnCode returnCode = null;
		
		try {
			log.info("lock pending closing price : "+closingPriceGroup);
			
			closingPriceDAO = (ClosingPriceDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			ReservedCode reservedCode = new ReservedCode();
			
			reservedCode.setTrxType(TransactionType.CREATE_FI_CLOSING_PRICE.getCode());
			// Each lock gets its own random transaction id, while the group id string serves as
			// both the data id and the unique code.
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(closingPriceGroup.getClosingPriceGroupId().toString());
			reservedCode.setUniqueCode(closingPriceGroup.getClosingPriceGroupId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = closingPriceDAO.addPendingRecord(reservedCode);

			// A result above zero means the row was written; either code is mapped with the module
			// name and the formatted price date as arguments.
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, new Object[] {MODULE_NAME, format.format(closingPriceGroup.getPriceDate())}): ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[] {MODULE_NAME, format.format(closingPriceGroup.getPriceDate())});
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Deletes the pending row by the same group id string that lockPendingInsertClosingPrice
	 * stored, and reports success only when the DAO result is above zero.
	 */
	public ReturnCode unlockPendingClosingPrice(ClosingPriceGroup closingPriceGroup) throws DraritorException {
		ReturnCode returnCode = null;
		
		try {
			log.info("unlock pending price : "+closingPriceGroup);
			
			closingPriceDAO = (ClosingPriceDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
			
			int result = closingPriceDAO.deletePendingRecordById(closingPriceGroup.getClosingPriceGroupId().toString());
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, new Object[] {MODULE_NAME, format.format(closingPriceGroup.getPriceDate())}): ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, new Object[] {MODULE_NAME, format.format(closingPriceGroup.getPriceDate())});
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}		
	}
}
