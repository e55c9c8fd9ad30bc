/*
 * Runs the country master-data workflow: reads, counts and searches countries through a
 * CountryDAO, and sends changes through an approval gateway, locking the country code while a
 * change waits. submitCountry checks the caller's version date and the pending table, then hands
 * the data to the Avantrade gateway. With no workflow it writes at once; otherwise it adds a
 * pending record. authorizeCountry, rejectCountry, cancelCountry and resubmitCountry later act on
 * that pending transaction through the AVM gateway, and approval or cancellation removes the lock.
 * Each DAO-using method except checkPendingRecord first puts the "CountryDAO" bean into the shared
 * dao field.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CountryDAO;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CountryEngine extends CommonEngine {
	/**
	 * Overwritten with the "CountryDAO" bean at the start of most methods; checkPendingRecord
	 * reads it without fetching, so it depends on an earlier call on this instance having set it.
	 */
	private CountryDAO dao;
	static final Logger logger = LogManager
			.getLogger(CountryEngine.class);
	/**
	 * Passed with the country code to ReturnCode.mapReturnCodeMessage, so each result message
	 * names the module and the record.
	 */
	private static final String MODULE_NAME = "Country";
	
	
	/**
	 * Optimistic concurrency check: the version date the caller holds must equal the date the DAO
	 * reports for the same country code. Either date null, or the dates differing, gives
	 * INVALID_DATA_VERSION; only an exact match gives VALID_DATA_VERSION. Example: the caller
	 * loaded the row when its version date was 10:00, and another approved change moved it to
	 * 10:05, so compareTo is nonzero and the submit is refused.
	 */
	public ReturnCode checkDataVersion(Country country) throws DraritorException{
		ReturnCode code= null;
		
		try {
			logger.info("check data version");			
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			// Holds the date carried in by the caller's object; the stored date for the code is
			// read on the next line.
			Date dbVersionDate = country.getLastVersionDate();
			Date currentVersionDate = this.dao.getCountryVersionDate(country.getCountryCode());	
			logger.info("db : "+dbVersionDate);
			logger.info("current : "+currentVersionDate);
			if ((dbVersionDate == null || currentVersionDate == null))
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,country.getCountryCode());
			else if(dbVersionDate.compareTo(currentVersionDate) != 0)
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION,MODULE_NAME, country.getCountryCode());
			else
				code = ReturnCode.VALID_DATA_VERSION;
			return code;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes the country through the DAO and turns the affected-row count into a message code. Any
	 * count above zero is success, and zero gives DATA_FAILED_UPDATE. No version or lock check
	 * happens here, so callers run those first.
	 */
	public ReturnCode updateCountry(Country country)throws DraritorException {
		ReturnCode returnCode= null;

		
		try {
			logger.info("update city");
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			int result = 0;
			
			result = this.dao.updateCountry(country);
	
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE,MODULE_NAME, country.getCountryCode())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE,MODULE_NAME, country.getCountryCode());

	
			return returnCode;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Offset and limit go straight to the DAO; paging rules and the empty case are whatever
	 * listCountry does.
	 */
	public List<Country> loadCountryList(int offset,int limit)
			throws DraritorException {
		List<Country> result = null;

		try {
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			result = this.dao.listCountry(offset, limit);

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public Country loadCountrydetail(String countryCode) throws DraritorException {
		Country country = null;

		try {
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			country = this.dao.getCountry(countryCode);
			return country;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Same lookup as loadCountrydetail but keyed on the short name; the DAO result is returned
	 * unchanged.
	 */
	public Country loadCountryDetailByShortName(String shortName) throws DraritorException {
		Country country = null;

		try {
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			country = this.dao.getCountryByShortName(shortName);
			return country;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	
	
	/**
	 * Reserves the country code in the pending table so checkPendingRecord blocks another submit
	 * until unlockPendingCountry deletes it. The record gets a fresh random transaction id,
	 * separate from the gateway's, and both uniqueCode and dataId are the country code, the key
	 * that unlock and count also use. The creator comes from lastUpdatedBy, which submitCountry
	 * stamps before reaching here.
	 */
	public ReturnCode lockPendingCountry(Country country)throws DraritorException {
		ReturnCode returnCode= null;
		
		try {
			logger.info("lock pending country");
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_COUNTRY.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(country.getCountryCode());
			reservedCode.setDataId(country.getCountryCode());
			reservedCode.setCreatedBy(country.getLastUpdatedBy());
			reservedCode.setCreatedDate(new Date());
			
			int result = 0;
			
			result = this.dao.addPendingRecord(reservedCode);
	
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,MODULE_NAME, country.getCountryCode())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME,country.getCountryCode());

	
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Deletes the pending record by country code. Zero deleted rows gives DATA_FAILED_UNLOCK
	 * rather than an exception, so unlocking a country with no lock is reported, not thrown.
	 */
	public ReturnCode unlockPendingCountry(Country country)throws DraritorException {
		ReturnCode returnCode= null;
		
		try {
			logger.info("unlock pending country");
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			
			
			
			int result = 0;
			
			result = this.dao.deletePendingRecordById(country.getCountryCode());
	
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,MODULE_NAME, country.getCountryCode())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK,MODULE_NAME, country.getCountryCode());

	
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Starts from DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL and switches only when the count is
	 * exactly zero, so any nonzero count, including several pending records, blocks the caller.
	 */
	public ReturnCode checkPendingRecord(Country country) throws DraritorException{
		ReturnCode pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,MODULE_NAME,country.getCountryCode());
		
		try {
			
			// Within submitCountry, this.dao was set by checkDataVersion just before this call.
			if (this.dao.countPendingRecord(country.getCountryCode()) == 0){
				pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,MODULE_NAME,country.getCountryCode());
			}
			
			return pendingRecord;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Order matters: stamp the audit fields, verify the version, verify no pending record, then
	 * submit. Each check returns its own code early without reaching the gateway. The header's
	 * previous object is previousCountry and its current object is newCurrency, while country is
	 * the object stamped, checked and submitted.
	 */
	public ReturnCode submitCountry(TransactionType trxType, Country country, Country newCurrency, Country previousCountry) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		
		userHeader.setTrxId(UUID.randomUUID());
		// The authenticated principal is read again for each field, and the submitter's username
		// is also used as the approver name.
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.COUNTRY.getCode());
		userHeader.setPreviousObject(previousCountry);
		userHeader.setCurrentObject(newCurrency);
		
		this.setLastUpdatedBy(country);
		this.setLastUpdatedDate(country);

		this.setLastApprovedBy(country);
		this.setLastApprovedDate(country);
		
		ReturnCode dataVersion = this.checkDataVersion(country);
		
		if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
			return dataVersion;
		}
		
		ReturnCode pendingRecord = this.checkPendingRecord(country); 
		
		if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
			return pendingRecord;
		}
		
		ReturnCode result;
		try {			
			
			AvantradeGateway gateWay = (AvantradeGateway)ContextHelper.getApplicationContext().getBean("avantradeGateway");
			
			result = gateWay.submitData(trxType, country, userHeader);
			
			
			// AVM_NO_WORKFLOW means the gateway started no approval, so the version date is
			// stamped and the row is written at once with no lock. Any other non-error result
			// means the change waits, and the code is locked. An error result is returned as is
			// with nothing written locally.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)){
				
				this.setLastVersionDate(country);
				
				// The update's code replaces the gateway's, so the caller sees the write outcome
				// rather than AVM_NO_WORKFLOW.
				result = this.updateCountry(country);
			}else if(!result.isError()){
				
				result = this.lockPendingCountry(country);				
			}
				

			return result;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
	}
	
	
	/**
	 * Approval path: the pending data is deserialized from avmData, and the stored row is loaded
	 * as the header's previous object. Only a non-error AVM_TRANSACTION_COMPLETED leads to
	 * stamping, writing and unlocking; any other gateway code is returned unchanged and nothing is
	 * written.
	 */
	public ReturnCode authorizeCountry(AVMApplicationData avmData) throws DraritorException{
		ReturnCode returnCode = null;		
		
				
		MessageHeader userHeader = new MessageHeader();	
		
		userHeader.setTrxId(avmData.getAvmTrxId());
		
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.COUNTRY.getCode());		
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		// Anything thrown while deserializing escapes the try below, so it is neither logged nor
		// wrapped with ERROR_MANAGER.
		Country applicationData = (Country)Serialization.deserializedObject(avmData.getSerializedData());
		
		try{
			Country oldCountry = this.loadCountrydetail(applicationData.getCountryCode());
			
			userHeader.setPreviousObject(oldCountry);
			userHeader.setCurrentObject(applicationData);
			
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");		
			
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			
			
			
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
				
				this.setLastApprovedBy(applicationData);
				this.setLastApprovedDate(applicationData);
				this.setLastVersionDate(applicationData);
				
				returnCode = this.updateCountry(applicationData);
				
				// Unlock runs even when the update failed, so the lock is released either way. The
				// unlock code becomes the result unless the update code equals DATA_FAILED_UPDATE,
				// which is kept. Example: update gives DATA_FAILED_UPDATE and unlock gives
				// DATA_SUCCESSFULLY_UNLOCK, so the caller gets DATA_FAILED_UPDATE.
				ReturnCode unlockCode = this.unlockPendingCountry(applicationData);
				if (!returnCode.equals(ReturnCode.DATA_FAILED_UPDATE)){
					returnCode = unlockCode;
				}
			}
			
			
			return returnCode;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		
	}
	
	/**
	 * Forwards the caller-supplied country with the rejection note, not the serialized pending
	 * data. No unlock is done here, so the pending record for the code remains after this returns.
	 */
	public ReturnCode rejectCountry(AVMApplicationData avmData, String rejectionNote, Country country) throws DraritorException{
		ReturnCode returnCode = null;
		
		MessageHeader userHeader = new MessageHeader();	
		
		userHeader.setTrxId(avmData.getAvmTrxId());
		
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		
		userHeader.setModuleId(Module.COUNTRY.getCode());		
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try{
			
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");			
			
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, country);
			
			
			
			return returnCode;
			
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Sends the deserialized pending data to the gateway's cancel. When the result is not an
	 * error, the lock is removed, but the unlock's own code is ignored and the gateway code is
	 * returned.
	 */
	public ReturnCode cancelCountry(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.COUNTRY.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try{
			
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			
			if (!returnCode.isError()){
				// The cast assumes the serialized data is a Country; any other type fails here and
				// is wrapped as ERROR_MANAGER.
				this.unlockPendingCountry((Country)serializedData);
			}
			
			return returnCode;
			
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * The header pairs the pending data now held by the workflow, as previous, with newCountry, as
	 * current, under the same AVM transaction id. newCountry is stamped as in submitCountry, but
	 * no version or pending check is made and the lock is left unchanged.
	 */
	public ReturnCode resubmitCountry(AVMApplicationData avmData, Country newCountry) throws DraritorException {
		Country currentCountry = (Country)Serialization.deserializedObject(avmData.getSerializedData());
		
		ReturnCode returnCode = null;		
		
		
		MessageHeader userHeader = new MessageHeader();	
		
		userHeader.setTrxId(avmData.getAvmTrxId());				
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());		
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());		
		userHeader.setModuleId(Module.COUNTRY.getCode());
		userHeader.setPreviousObject(currentCountry);
		userHeader.setCurrentObject(newCountry);

			

		this.setLastUpdatedBy(newCountry);
		this.setLastUpdatedDate(newCountry);
		this.setLastApprovedBy(newCountry);
		this.setLastApprovedDate(newCountry);
		
		try{
			
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			
			
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newCountry);
			
			
			return returnCode;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}	
		
	}
	
	/**
	 * The count methods differ only in which DAO query they call; each fetches the DAO afresh and
	 * returns its count unchanged.
	 */
	public long countCountryByCode(String countryCode)throws DraritorException{
		long result = 0;
		
		try{
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			result = this.dao.countCountryByCode(countryCode);
			
			return result;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public long countCountryByName(String countryName) throws DraritorException{
		long result = 0;
		
		try{
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			result = this.dao.countCountryByName(countryName);
			
			return result;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Arguments go to the DAO in code-then-name order, the reverse of the method name.
	 */
	public long countCountryByNameAndCode(String countryCode, String countryName) throws DraritorException{
		long result = 0;
		
		try{
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			result = this.dao.countCountryByNameAndCode(countryCode, countryName);
			
			return result;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Counts all countries with no filter, through the same fetch-and-wrap pattern.
	 */
	public long countCountry()throws DraritorException{
		long result = 0;
		
		try{
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			result = this.dao.countCountry();
			
			return result;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * start and total are passed as the DAO's paging arguments, and how null or empty filters
	 * match is left to searchCountry in the DAO.
	 */
	public List<Country> searchCountry(String countryCode,
			String countryName, int start, int total) throws DraritorException{
		List<Country> result = null;	
		
		try{
			this.dao = (CountryDAO) ContextHelper.getApplicationContext().getBean(
					"CountryDAO");
			result = this.dao.searchCountry(countryCode, countryName, start, total);
			
			return result;
		}catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
