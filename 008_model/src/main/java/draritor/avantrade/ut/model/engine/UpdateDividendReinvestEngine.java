/*
 * Runs the update of a customer's dividend reinvestment setups through an approval workflow.
 * Submission first stamps audit fields, then rejects the group if a pending record already exists
 * or any stored version date has changed. It then hands the group to the gateway, and either
 * writes it at once when no workflow applies or locks a pending record while approval runs.
 * Authorizing writes the approved group and removes the lock only once the workflow reports
 * completion, and cancelling also removes the lock. Each DAO-backed method looks up the DAO bean
 * from the application context into a shared field before using it, rethrows DraritorException
 * unchanged, and logs and wraps any other exception with the ERROR_MANAGER code.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.UpdateDividendReinvestDAO;
import draritor.avantrade.ut.model.domain.InvestmentBalance;
import draritor.avantrade.ut.model.domain.ReinvestSetup;
import draritor.avantrade.ut.model.domain.ReinvestSetupGroup;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateDividendReinvestEngine extends CommonEngine {

	/**
	 * Reassigned from the application context at the start of each method that uses it, so no
	 * method depends on a value left by an earlier call.
	 */
	private UpdateDividendReinvestDAO udrDAO;
	private static final Logger logger = LogManager.getLogger(UpdateDividendReinvestEngine.class);
	
	/**
	 * First argument of every message this engine builds; the customer name is the second.
	 */
	private static final String MODULE_NAME = "Update Dividend Reinvested Option";
	private static final String DAO_NAME = "updateDividendReinvestDAO";

	/**
	 * Returns the DAO's balances for the customer as they are, with no filtering or mapping here.
	 */
	public List<InvestmentBalance> listInvestmentBalance(UUID customerId) throws DraritorException {
		List<InvestmentBalance> result = null;

		try {

			udrDAO = (UpdateDividendReinvestDAO) ContextHelper.getApplicationContext().getBean(DAO_NAME);
			result = udrDAO.listInvestmentBalance(customerId);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return result;

	}
	
	/**
	 * Inserts a ReservedCode row that marks the customer as having a submission awaiting approval.
	 * The dataId is the customer UUID string, which is the same key checkPendingRecord counts and
	 * unlockPendingReinvestSetup deletes by, so all three must keep that format.
	 */
	public ReturnCode lockPendingUpdateReinvestSetup(ReinvestSetupGroup group) throws DraritorException
	{
		ReturnCode result = null;
		
		try
		{
			udrDAO = (UpdateDividendReinvestDAO) ContextHelper.getApplicationContext().getBean(DAO_NAME);
			ReservedCode code = new ReservedCode();
			code.setTrxType(TransactionType.UPDATE_REINVEST_OPTION.getCode());
			// A fresh random id, unrelated to the header trxId built in submitReinvestSetups.
			code.setTrxId(UUID.randomUUID());
			code.setUniqueCode(group.getCustomerCIF());
			code.setDataId(group.getCustomerUUID().toString());
			code.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			code.setCreatedDate(new Date());
			
			// Zero inserted rows gives DATA_FAILED_LOCK as a returned code, not an exception.
			int sum = udrDAO.addPendingRecord(code);
			
			result = (sum > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
					new Object[] { MODULE_NAME, group.getCustomerName() }) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_FAILED_LOCK, new Object[] { MODULE_NAME, group.getCustomerName() });
		} catch (DraritorException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return result;
		
	}
	
	/**
	 * Deletes every pending row the DAO matches on the customer UUID string; zero deleted rows
	 * yields DATA_FAILED_UNLOCK rather than an error.
	 */
	public ReturnCode unlockPendingReinvestSetup(ReinvestSetupGroup group) throws DraritorException
	{
		ReturnCode result = null;
		
		try
		{
			udrDAO = (UpdateDividendReinvestDAO) ContextHelper.getApplicationContext().getBean(DAO_NAME);
			
			int sum = udrDAO.deletePendingRecordById(group.getCustomerUUID().toString());
			
			result = (sum > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
					new Object[] { MODULE_NAME, group.getCustomerName() }) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_FAILED_UNLOCK, new Object[] { MODULE_NAME, group.getCustomerName() });
		} catch(DraritorException ex)
		{
			throw ex;
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return result;
	}
	
	/**
	 * Starts from "already pending" and switches to DATA_NOT_EXISTS_IN_PENDING_APPROVAL only when
	 * the count is exactly 0. Any other count, including 2 from duplicate locks, still reports the
	 * group as pending.
	 */
	public ReturnCode checkPendingRecord(ReinvestSetupGroup group) throws DraritorException
	{
		ReturnCode result = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				new Object[] { MODULE_NAME, group.getCustomerName() });
		
		try
		{
			udrDAO = (UpdateDividendReinvestDAO) ContextHelper.getApplicationContext().getBean(DAO_NAME);
			
			if(udrDAO.countPendingRecord(group.getCustomerUUID().toString()) == 0)
				result = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
						new Object[] { MODULE_NAME, group.getCustomerName() });
		} catch (DraritorException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return result;
	}
	
	/**
	 * Optimistic version check: collects every reinvest id so one DAO call can return the stored
	 * version dates keyed by id, then compares each setup against that map.
	 */
	public ReturnCode checkDataVersion(ReinvestSetupGroup group) throws DraritorException
	{
		ReturnCode result = ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION, new Object[] { MODULE_NAME,
				group.getCustomerName() });

		try {
			udrDAO = (UpdateDividendReinvestDAO) ContextHelper.getApplicationContext().getBean(
					DAO_NAME);

			List<UUID> uuids = new ArrayList<UUID>();
			// An empty setup list skips both loops and leaves the VALID_DATA_VERSION default in
			// place.
			for (ReinvestSetup reinvest : group.getReinvestSetups())
				uuids.add(reinvest.getReinvestId());

			Map<UUID, Date> currentVersionDate = udrDAO.listLastVersionDateByReinvestId(uuids);

			// every setup must still carry the version date currently stored
			for (ReinvestSetup reinvest : group.getReinvestSetups()) {

				Date dt1 = reinvest.getLastVersionDate();
				Date dt2 = currentVersionDate.get(reinvest.getReinvestId());

				// An id absent from the stored map or a setup without a date counts as invalid,
				// and break stops at the first bad setup.
				if (dt1 == null || dt2 == null) {
					result = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, new Object[] { MODULE_NAME,
							group.getCustomerName() });
					break;
				}

				// Date.compareTo compares millisecond values, so a submitted 10:00:00.000 against
				// a stored 10:00:00.500 is a mismatch.
				if (dt1.compareTo(dt2) != 0) {
					result = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, new Object[] { MODULE_NAME,
							group.getCustomerName() });
					break;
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
	 * Writes all setups in one DAO call; any positive row count is treated as success, so the
	 * count is not checked against the number of setups.
	 */
	public ReturnCode updateReinvestSetup(ReinvestSetupGroup group) throws DraritorException
	{
		ReturnCode result = null;
		
		try
		{
			udrDAO = (UpdateDividendReinvestDAO) ContextHelper.getApplicationContext().getBean(DAO_NAME);
			int sum = udrDAO.updateReinvestSetups(group);
			result = (sum > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE,
					new Object[] { MODULE_NAME, group.getCustomerName() }) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_FAILED_UPDATE, new Object[] { MODULE_NAME, group.getCustomerName() });
		} catch(DraritorException ex)
		{
			throw ex;
		} catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return result;
	}
	
	public ReturnCode submitReinvestSetups(TransactionType trxType, ReinvestSetupGroup group) throws DraritorException
	{
		
		// Audit fields are set on the group before it becomes the header's current object, so the
		// gateway receives them.
		setLastUpdatedBy(group);
        setLastUpdatedDate(group);

        setLastApprovedBy(group);
        setLastApprovedDate(group);
        
        // The pending check runs first; while another submission is waiting, the version check is
        // never reached. Either failed check returns its code without contacting the gateway.
        ReturnCode pendingRecord = checkPendingRecord(group);
        if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
        	return pendingRecord;
        
        ReturnCode dataVersion = checkDataVersion(group);
        if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION))
        	return dataVersion;
        
		MessageHeader header = new MessageHeader();
		header.setTrxId(UUID.randomUUID());
		header.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		header.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// The submitter's name also fills the approver name; the header carries no previous
		// object.
		header.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		header.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		header.setModuleId(Module.UPDATE_REINVEST_OPTION.getCode());
		header.setPreviousObject(null);
		header.setCurrentObject(group);
		
		try
		{
			
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, group, header);
			
			// AVM_NO_WORKFLOW means no approval is required, so the version date is stamped and
			// the group written directly with no lock taken. Any other non-error result means a
			// workflow started, and the lock then makes checkPendingRecord block further submits
			// until authorize or cancel removes it. Error results are returned unchanged.
			if(result.equals(ReturnCode.AVM_NO_WORKFLOW))
			{
				setLastVersionDate(group);
				result = updateReinvestSetup(group);
			}
			else if(!result.isError())
			{
				result = lockPendingUpdateReinvestSetup(group);
			}
			
			return result;
			
		} catch(DraritorException ex)
		{
			throw ex;
		} catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
	}
	
	/**
	 * Works on the group deserialized from the AVM record rather than one supplied by the caller.
	 * Only AVM_TRANSACTION_COMPLETED triggers the write and unlock; other non-error results, such
	 * as an intermediate approval step, are returned unchanged.
	 */
	public ReturnCode authorizeReinvestSetups(AVMApplicationData data) throws DraritorException {
		
		ReturnCode result = null;
		MessageHeader header = new MessageHeader();
		header.setTrxId(data.getAvmTrxId());
		header.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		header.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		header.setModuleId(Module.UPDATE_REINVEST_OPTION.getCode());
		header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			// Data that does not deserialize to a ReinvestSetupGroup fails the cast and is wrapped
			// with ERROR_MANAGER.
			ReinvestSetupGroup appData = (ReinvestSetupGroup) Serialization.deserializedObject(data.getSerializedData());
			header.setPreviousObject(null);
			header.setCurrentObject(appData);

			AVMGateway gateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			result = gateway.approveTransaction(TransactionType.fromInt(data.getTrxType()), AVMActionType.APPROVE_TRX, header, appData);
			if (!result.isError()) {
				if (result.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					// These calls overwrite the approver values stamped at submit with the final
					// approver.
					setLastApprovedBy(appData);
					setLastApprovedDate(appData);
					setLastVersionDate(appData);
					// The data is written before the pending record is removed, so a new submit
					// cannot pass checkPendingRecord before the approved setups are stored. The
					// method returns the unlock result, unless the update failed.
					result = updateReinvestSetup(appData);
					ReturnCode unlockResult = unlockPendingReinvestSetup(appData);
					if (!result.equals(ReturnCode.DATA_FAILED_UPDATE))
						result = unlockResult;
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
	 * Only forwards the rejection to the gateway, with the note as remarks and the caller's group
	 * as the payload; this method deletes no pending record.
	 */
	public ReturnCode rejectReinvestSetups(AVMApplicationData data, String rejectionNote,
			ReinvestSetupGroup group) throws DraritorException {
		
		ReturnCode result = null;
		MessageHeader header = new MessageHeader();
		header.setTrxId(data.getAvmTrxId());
		header.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		header.setRemarks(rejectionNote);
		header.setModuleId(Module.UPDATE_REINVEST_OPTION.getCode());
		header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		header.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		
		try {
			AVMGateway gateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			result = gateway.rejectTransaction(TransactionType.fromInt(data.getTrxType()),
					AVMActionType.REJECT_TRX, header, group);
			
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return result;
	}
	
	public ReturnCode cancelReinvestSetups(AVMApplicationData data) throws DraritorException {
		
		ReturnCode result = null;
		MessageHeader header = new MessageHeader();
		header.setTrxId(data.getAvmTrxId());
		header.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		header.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		header.setRemarks("");
		header.setModuleId(Module.UPDATE_REINVEST_OPTION.getCode());
		header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			AVMGateway gateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The group comes from the stored AVM data, so unlocking uses the same customer UUID
			// that the lock was keyed on.
			ReinvestSetupGroup group = (ReinvestSetupGroup) Serialization.deserializedObject(data.getSerializedData());
			result = gateway.cancelTransaction(TransactionType.fromInt(data.getTrxType()),
					AVMActionType.CANCEL_TRX, header, group);
			if (!result.isError()) {
				// The unlock result is not kept, so the caller receives the gateway's result even
				// if no pending row was deleted.
				unlockPendingReinvestSetup(group);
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
	 * Sends the stored group as the previous object and the caller's group as the current one. It
	 * runs no pending or version check and leaves the lock as it is.
	 */
	public ReturnCode resubmitReinvestSetups(AVMApplicationData data,
			ReinvestSetupGroup group) throws DraritorException {

		// This deserialization runs before the try block, so anything it throws propagates without
		// the ERROR_MANAGER wrapping.
		ReinvestSetupGroup currentGroup = (ReinvestSetupGroup) Serialization.deserializedObject(data.getSerializedData());
		ReturnCode result = null;
		MessageHeader header = new MessageHeader();
		header.setTrxId(data.getAvmTrxId());
		header.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		header.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		header.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		header.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		header.setModuleId(Module.UPDATE_REINVEST_OPTION.getCode());
		header.setPreviousObject(currentGroup);
		header.setCurrentObject(group);

		try {
			AVMGateway gateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			result = gateway.resubmitTransaction(TransactionType.fromInt(data.getTrxType()),
					AVMActionType.RESUBMIT_TRX, header, group);
		} catch (DraritorException ex) {
			// This is the one method that logs a DraritorException before rethrowing it.
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return result;
	}

}
