/*
 * Handles system parameters through a submit-and-approve flow. A submission must carry a version
 * date equal to the stored one and must have no pending lock. It is then sent to the Avantrade
 * gateway. If the gateway answers AVM_NO_WORKFLOW, the record is written at once; any other
 * non-error answer adds a pending lock row. Approval, rejection, cancellation and resubmission go
 * through the AVM gateway. An approval that completes the transaction writes the record and
 * releases the lock, and a cancellation releases it. Every write through updateSysParam reloads
 * the system-parameter cache. Each lock is keyed by category followed by id.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.SysParamDAO;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.util.CacheHelper;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SysParamEngine extends CommonEngine {
	/**
	 * Module label passed with the parameter id to ReturnCode.mapReturnCodeMessage to build each
	 * mapped message.
	 */
	private static final String MODULE_NAME = "System Parameter";
	private static final Logger logger = LogManager.getLogger(SysParamEngine.class);
	/**
	 * Reassigned from the application context at the start of each DAO-using method, so it holds
	 * the last bean fetched and is shared by all calls on this instance.
	 */
	private SysParamDAO sysParamDAO;
	
	/**
	 * Check the data version of a System Parameter
	 * @param sysParam - record of a System Parameter
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDataVersion(SysParam sysParam) throws DraritorException{
		ReturnCode returnCode = null;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			logger.info("before : "+sysParam.getLastVersionDate());
			Date date = sysParamDAO.getSysParamVersionDate(sysParam);
			Date sysParamDate = sysParam.getLastVersionDate();
			// The version date the caller read must equal the stored one exactly. If another
			// update changed the stored date after the caller loaded the record, or either date is
			// null, the result is INVALID_DATA_VERSION and submitSysParam stops there.
			if(date!=null && sysParamDate!=null){
				if(date.compareTo(sysParamDate)==0){
					returnCode = ReturnCode.VALID_DATA_VERSION;
				}else{
					returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, sysParam.getSysParamId());
				}
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, sysParam.getSysParamId());
			}
		}catch(DraritorException ex){
			// DraritorException passes through unchanged. Any other exception is logged and wrapped
			// as ERROR_MANAGER, in every method of this class.
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	/**
	 * Check existance of unapproved records in pending table
	 * @param sysParam - record of a System Parameter
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkPendingRecord(SysParam sysParam) throws DraritorException{
		ReturnCode returnCode = null;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			// Pending rows are keyed by category concatenated with id: category GEN and id TIMEOUT
			// give GENTIMEOUT. lockPendingSysParam and unlockPendingSysParam build the same
			// string, so the three must stay in step.
			long result = sysParamDAO.countPendingRecord(sysParam.getSysParamCat()+sysParam.getSysParamId());
			// Any count above zero, not only one, is treated as an existing lock.
			if(result>0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, sysParam.getSysParamId());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, sysParam.getSysParamId());
			}
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	/**
	 * Add a lock to the pending table
	 * @param sysParam - record of a System Parameter
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode lockPendingSysParam(SysParam sysParam) throws DraritorException{
		ReturnCode returnCode = null;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			// The reserved-code row is the lock: transaction type UPDATE_SYSTEM_PARAMETER, a fresh
			// random transaction id, the id as unique code, and category plus id as data id. That
			// data id is the key checkPendingRecord counts and unlockPendingSysParam deletes.
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_SYSTEM_PARAMETER.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(sysParam.getSysParamId());
			reservedCode.setDataId(sysParam.getSysParamCat()+sysParam.getSysParamId());
			// The creator is taken from the record's last-updated-by, which submitSysParam sets
			// before it locks.
			reservedCode.setCreatedBy(sysParam.getLastUpdatedBy());
			reservedCode.setCreatedDate(new Date());
			int result = sysParamDAO.addPendingRecord(reservedCode);
			// A positive affected-row count is success; zero maps to DATA_FAILED_LOCK rather than
			// an exception.
			if(result>0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME, sysParam.getSysParamId());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, sysParam.getSysParamId());
			}
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Remove a lock from the pending table
	 * @param sysParam - record of a System Parameter
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode unlockPendingSysParam(SysParam sysParam) throws DraritorException{
		ReturnCode returnCode = null;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			// Deletes by the same category-plus-id key. Zero rows deleted, as when no lock exists,
			// gives DATA_FAILED_UNLOCK.
			int result = sysParamDAO.deletePendingRecordById(sysParam.getSysParamCat()+sysParam.getSysParamId());
			if(result>0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, sysParam.getSysParamId());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, sysParam.getSysParamId());
			}
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Refills the SYS_PARAM cache from the full list returned by ReferenceLookupEngine, storing
	 * each parameter's value under its id; an empty list puts nothing. It has no try of its own,
	 * so its exceptions reach updateSysParam's handlers.
	 */
	private void loadSysParamToCache() throws DraritorException{
		ReferenceLookupEngine engine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		List<SysParam> params = engine.getSysParams();
		for(SysParam param : params){
			CacheHelper.putObjectInCache(CacheHelper.SYS_PARAM, param.getSysParamId(), param.getParamValue());
		}
	}
	
	/**
	 * This method updates the system parameter and reloads the system parameter cache
	 * @param sysParam - record of a System Parameter
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode updateSysParam(SysParam sysParam) throws DraritorException{
		ReturnCode returnCode = null;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			//update sysParam
			int result = sysParamDAO.updateSysParam(sysParam);
			if(result>0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME, sysParam.getSysParamId());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, sysParam.getSysParamId());
			}
			// The reload runs after every update attempt, including one that changed no rows and
			// returned DATA_FAILED_UPDATE. An exception while reloading replaces the update's code
			// with an exception.
			loadSysParamToCache();
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Passes the whole SysParam to the DAO as the lookup argument. authorizeSysParam uses this to
	 * fetch the stored record before approval.
	 */
	public SysParam loadSysParamDetail(SysParam sysParamId) throws DraritorException {
		SysParam sysParamResult = null;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			sysParamResult = sysParamDAO.getSysParam(sysParamId);
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[loadSysParamDetail] sysParamResult category: " + sysParamResult.getSysParamCat());
		return sysParamResult;
	}
	
	/**
	 * One page of a category, with offset and limit handed straight to the DAO; countSysParam
	 * gives the total for the same category.
	 */
	public List<SysParam> searchSysParam(String category, int offset, int limit) throws DraritorException {
		List<SysParam> sysParamList = null;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			sysParamList = sysParamDAO.listSysParam(category, offset, limit);
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[searchSysParam] sysParamList size: " + sysParamList.size());
		return sysParamList;
	}
	
	public List<SysParam> listSysParamCategory() throws DraritorException {
		List<SysParam> sysParamList = null;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			sysParamList = sysParamDAO.listSysParamCategory();
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[listSysParamCategory] sysParamList size: " + sysParamList.size());
		return sysParamList;
	}
	public long countSysParam(String category) throws DraritorException{
		long result = 0;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			result = sysParamDAO.countSysParam(category);
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[countSysParam] size: " + result);
		return result;
	}
	
	public List<SysParam> listSysParamByCategory(String category) throws DraritorException {
		List<SysParam> sysParamList = null;
		try{
			sysParamDAO = (SysParamDAO) ContextHelper.getApplicationContext().getBean("SysParamDAO");
			sysParamList = sysParamDAO.listSysParamByCategory(category);
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		logger.debug("[listSysParamCategory] sysParamList size: " + sysParamList.size());
		return sysParamList;
	}
	
	public ReturnCode submitSysParam(TransactionType trxType, SysParam sysParam, SysParam newSysParam, SysParam previousSysParam) throws DraritorException {
		// The header carries a new random transaction id, the signed-in principal as submitter and
		// as approver name, previousSysParam as the previous object and newSysParam as the current
		// object.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.SYSTEM_PARAMETER.getCode());
		userHeader.setPreviousObject(previousSysParam);
		userHeader.setCurrentObject(newSysParam);
		// Stamps sysParam, the record sent to the gateway, not newSysParam, through the inherited
		// setters before any check runs.
		setLastUpdatedBy(sysParam);
		setLastUpdatedDate(sysParam);
		setLastApprovedBy(sysParam);
		setLastApprovedDate(sysParam);
		
		ReturnCode returnCode = null;
		
		//Check data version
		returnCode = checkDataVersion(sysParam);
		if(!returnCode.equals(ReturnCode.VALID_DATA_VERSION)){
			return returnCode;
		}
		
		//Check data in pending record
		returnCode = checkPendingRecord(sysParam);
		if(!returnCode.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
			return returnCode;
		}
		try{
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			returnCode = gateWay.submitData(trxType, sysParam, userHeader);
			// AVM_NO_WORKFLOW: the version date is set and the record is written at once, which
			// also reloads the cache, and no lock is taken. Any other non-error code adds a lock
			// row, which blocks further submissions until authorizeSysParam or cancelSysParam
			// removes it. An error code is returned as is.
			if(returnCode.equals(ReturnCode.AVM_NO_WORKFLOW)){
				//no workflow: set last version date and update the record directly
				setLastVersionDate(sysParam);
				returnCode = updateSysParam(sysParam);
			}else if(!returnCode.isError()){
				//lock pending record
				returnCode = lockPendingSysParam(sysParam);
			}
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	public ReturnCode authorizeSysParam(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.SYSTEM_PARAMETER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		//Serializable is just an instance of SysParam;
		SysParam applicationData = (SysParam) Serialization.deserializedObject(avmData.getSerializedData());
		
		try {
			// The stored record as it stands before this change becomes the header's previous
			// object.
			SysParam oldSysParam = loadSysParamDetail(applicationData); //Get the old Sys Param record
			userHeader.setPreviousObject(oldSysParam);
			userHeader.setCurrentObject(applicationData);
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Only AVM_TRANSACTION_COMPLETED leads to a write; any other code is returned
			// unchanged and the lock stays.
			if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				returnCode = updateSysParam(applicationData);
				// The unlock runs as an argument after the update returns, so the lock is released
				// whether or not the update changed rows. Both codes go to failedWriteOrUnlock,
				// whose result is returned. If the update throws, no unlock happens.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingSysParam(applicationData));
			}
		} catch(DraritorException ex){
			throw ex;
		} catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Rejects with the caller's sysParam rather than the serialized pending data; no pending lock
	 * is removed here.
	 */
	public ReturnCode rejectSysParam(AVMApplicationData avmData, String rejectionNote, SysParam sysParam) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.SYSTEM_PARAMETER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, sysParam);
		} catch(DraritorException ex){
			throw ex;
		} catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	public ReturnCode cancelSysParam(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		// Remarks are empty for a cancel, and the submitter id is the signed-in user.
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.SYSTEM_PARAMETER.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData()); //the sys params being cancelled
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			// The lock is released only when the gateway reports no error. The code returned is
			// the gateway's, not the unlock's.
			if (!returnCode.isError()) {
				unlockPendingSysParam((SysParam) serializedData);
			}
		} catch(DraritorException ex){
			throw ex;
		} catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Resubmits the pending transaction with newSysParam: the deserialized pending data becomes
	 * the previous object and the new record the current one. Unlike submitSysParam it runs no
	 * version or pending check and adds no lock, so the existing lock stays in place.
	 * Deserialization here is also outside the try.
	 */
	public ReturnCode resubmitSysParam(AVMApplicationData avmData, SysParam newSysParam) throws DraritorException {
		SysParam currentSysParam = (SysParam) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.SYSTEM_PARAMETER.getCode());
		userHeader.setPreviousObject(currentSysParam);
		userHeader.setCurrentObject(newSysParam);

		setLastUpdatedBy(newSysParam);
		setLastUpdatedDate(newSysParam);
		setLastApprovedBy(newSysParam);
		setLastApprovedDate(newSysParam);

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newSysParam);
		} catch(DraritorException ex){
			throw ex;
		} catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
}
