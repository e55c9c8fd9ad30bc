/*
 * Manages currency master data by pairing direct CurrencyDAO reads, counts and writes with an
 * approval workflow reached through AvantradeGateway and AVMGateway. submitCurrency checks the
 * data version and pending state, then submits. When no workflow applies it writes the change at
 * once; otherwise it locks the currency by adding a pending record keyed on its code.
 * authorizeCurrency, rejectCurrency, cancelCurrency and resubmitCurrency act on an existing
 * workflow transaction; only authorize (once completed) and cancel remove that lock. The lock
 * written at submit must be removed by one of those later calls, or checkPendingRecord will keep
 * blocking new submissions for that code.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CityDAO;
import draritor.avantrade.foundation.model.dao.CurrencyDAO;
import draritor.avantrade.foundation.model.domain.Currency;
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

/**
 * Engine for currency master data. Every method fetches the CurrencyDAO bean afresh before using
 * it, so the field only holds the last one fetched. A DraritorException passes through unchanged; any
 * other exception is logged and wrapped with the ERROR_MANAGER code.
 */
public class CurrencyEngine  extends CommonEngine {

	private CurrencyDAO dao;
	
	private static final Logger logger = LogManager.getLogger(CityDAO.class);
	/**
	 * Bean name used for every DAO lookup; it must match the name CurrencyDAO is registered under
	 * in the application context.
	 */
	private static final String DAO_ID="CurrencyDAO";
	/**
	 * Passed with the currency code to mapReturnCodeMessage so each returned message names the
	 * module and the record.
	 */
	private static final String MODULE_NAME="Currency";
	
	/**
	 * Optimistic version check: compares the last version date carried by the caller's Currency
	 * with the date the DAO reports for the same code. Date.compareTo compares millisecond times,
	 * so a caller holding 1000 ms against a stored 1500 ms gets INVALID_DATA_VERSION, and only an
	 * exact match returns the VALID_DATA_VERSION constant itself.
	 */
	public ReturnCode checkDataVersion(Currency currency) throws DraritorException {

		ReturnCode code = null;
		try {

			logger.info("check data version");
			dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
			Date dbVersionDate = currency.getLastVersionDate();
			Date currentVersionDate = dao.getCurrencyVersionDate(currency.getCurrencyCode());
			logger.info("db : "+dbVersionDate );
			logger.info("current : " + currentVersionDate);

			// A missing date on either side cannot be compared, so it is reported as an invalid
			// version rather than passed.
			if (dbVersionDate == null || currentVersionDate == null) {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION,MODULE_NAME,currency.getCurrencyCode());
			} else {
				code = dbVersionDate.compareTo(currentVersionDate)==0 ? ReturnCode.VALID_DATA_VERSION
						: ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, currency.getCurrencyCode());
			}

		} catch (DraritorException ex) {		
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		} 
		return code;
	}
	
	/**
	 * Starts from the "already exists" code, so any count other than exactly zero, including a
	 * negative one, is reported as pending. submitCurrency goes on only when the result equals
	 * DATA_NOT_EXISTS_IN_PENDING_APPROVAL.
	 */
	public ReturnCode checkPendingRecord(Currency currency) throws DraritorException {
		
		ReturnCode pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,MODULE_NAME,currency.getCurrencyCode());
		
		try {
			dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
			if(dao.countPendingRecord(currency.getCurrencyCode())==0 ){
				pendingRecord  = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,MODULE_NAME,currency.getCurrencyCode());
				

			}else{
				logger.debug("there is pending record");
				
			}

		} catch (DraritorException ex) {
            throw ex;
        }catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

        } 
		return pendingRecord;
	}
	
	/**
	 * The offset and limit go to the DAO unchanged for paging; the list the DAO returns is handed
	 * back as is.
	 */
	public List<Currency> loadCurrencySummmary(int offset, int limit) throws DraritorException {
        
		List<Currency> result = null;
        try{
		dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
		result = dao.listCurrency(offset, limit);

        }
   
        catch (DraritorException ex) {		
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		} 
        return result;
    }
	
	public List<Currency> listActiveCurrency() throws DraritorException {
        
		List<Currency> result = null;
        try{
		dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
		result = dao.listActiveCurrency();

        }
   
        catch (DraritorException ex) {		
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		} 
        return result;
    }
	
	/**
	 * Both search criteria and the paging values are passed straight through; any matching rules
	 * belong to the DAO query.
	 */
	public List<Currency> searchCurrency(String currencyCode, String currencyName, int offset, int limit) throws DraritorException {
        
		List<Currency> result = null;
        try{
		dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
		result = dao.searchCurrency(currencyCode, currencyName, offset, limit);

        }
   
        catch (DraritorException ex) {		
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		} 
        return result;
    }
	
	/**
	 * authorizeCurrency uses this to fetch the stored record, which becomes the previous object
	 * sent to the approval gateway.
	 */
	public Currency loadCurrencyDetail(String currencyCode) throws DraritorException  {

		Currency currency = null;
		try {

			dao = (CurrencyDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			currency = dao.getCurrency(currencyCode);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}
		return currency;
	}
	
	/**
	 * Success is judged by the affected-row count from the DAO: any positive count gives
	 * DATA_SUCCESSFULLY_UPDATE, and zero, for example when no row has that code, gives
	 * DATA_FAILED_UPDATE as a return code rather than an exception.
	 */
	public ReturnCode updateCurrency(Currency currency) throws DraritorException {

		ReturnCode returnCode = null;

		try {
			dao = (CurrencyDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = 0;

			result = dao.updateCurrency(currency);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE,MODULE_NAME,currency.getCurrencyCode())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE,MODULE_NAME,currency.getCurrencyCode());


		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}
		return returnCode;
	}
	
	public long countCurrency() throws DraritorException {
        
		long result = 0;
        try{
		dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
		result = dao.countCurrency();

        }
   
        catch (DraritorException ex) {		
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		} 
        return result;
    }

	public long countCurrencyByCode(String currencyCode) throws DraritorException {
        
		long result = 0;
        try{
		dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
		result = dao.countCurrencyByCode(currencyCode);

        }
   
        catch (DraritorException ex) {		
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		} 
        return result;
    }

	public long countCurrencyByName(String currencyName) throws DraritorException {
        
		long result = 0;
        try{
		dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
		result = dao.countCurrencyByName(currencyName);

        }
   
        catch (DraritorException ex) {		
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		} 
        return result;
    }
	
	/**
	 * The arguments reach the DAO in code-then-name order, the reverse of the method name, so
	 * callers must pass the code first.
	 */
	public long countCurrencyByNameAndCode(String currencyCode, String currencyName) throws DraritorException {
        
		long result = 0;
        try{
		dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
		result = dao.countCurrencyByNameAndCode(currencyCode, currencyName);

        }
   
        catch (DraritorException ex) {		
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		} 
        return result;
    }
	
	/**
	 * Marks the currency as pending approval with a ReservedCode whose unique code and data id are
	 * both the currency code. Because of that, checkPendingRecord counts it and
	 * unlockPendingCurrency deletes it using that code alone. The transaction id is a fresh random
	 * UUID, not the workflow's id.
	 */
	public ReturnCode lockPendingCurrency(Currency currency) throws DraritorException {

		ReturnCode returnCode = null;

		try {

			logger.info("lock pending currency");
			dao = (CurrencyDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_COUNTRY.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(currency.getCurrencyCode());
			reservedCode.setDataId(currency.getCurrencyCode());
			// The creator is taken from lastUpdatedBy, which submitCurrency stamps before it calls
			// this method.
			reservedCode.setCreatedBy(currency.getLastUpdatedBy());
			reservedCode.setCreatedDate(new Date());
			int result = dao.addPendingRecord(reservedCode);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,MODULE_NAME,currency.getCurrencyCode())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,MODULE_NAME,currency.getCurrencyCode());

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}
		return returnCode;
	}
	
	/**
	 * Deletes the pending record by currency code. If no row is removed, for example because no
	 * lock existed, the result is DATA_FAILED_UNLOCK instead of an exception.
	 */
	public ReturnCode unlockPendingCurrency(Currency currency) throws DraritorException {

		ReturnCode returnCode = null;
		try {

			logger.info("unlock pending currency");
			dao = (CurrencyDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = dao.deletePendingRecordById(currency.getCurrencyCode());
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,MODULE_NAME,currency.getCurrencyCode())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK,MODULE_NAME,currency.getCurrencyCode());


		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}
		return returnCode;
	}
	
	
	/**
	 * Only the currency argument is stamped, checked, submitted and written. newCurrency and
	 * previousCurrency go only into the header as the workflow's current and previous objects. The
	 * header is built before the try block from the authenticated principal, so a failure there is
	 * not logged or wrapped here.
	 */
	public ReturnCode submitCurrency(TransactionType trxType, Currency currency, Currency newCurrency,Currency previousCurrency ) throws DraritorException {
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName((SecurityContextHelper.getAuthenticatedPrincipal().getUsername()));
		userHeader.setApproverName((SecurityContextHelper.getAuthenticatedPrincipal().getUsername()));
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.CURRENCY.getCode());
		userHeader.setPreviousObject(previousCurrency);
		userHeader.setCurrentObject(newCurrency);
		
		// The audit stamps are applied to the caller's object before the checks, so it stays
		// stamped even when a check below returns early.
		setLastUpdatedBy(currency);
		setLastUpdatedDate(currency);
		setLastApprovedBy(currency);
		setLastApprovedDate(currency);
		
		// setLastVersionDate is called only after this check, on the no-workflow path. The check
		// therefore sees the version date the caller's object already carries.
		ReturnCode dataVersion = checkDataVersion(currency);
		if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
			return dataVersion;
		}
		
		// This runs after the version check, so a stale record is reported as a version problem
		// even when it is also pending.
		ReturnCode pendingRecord = checkPendingRecord(currency);	
		if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
			return pendingRecord;
		}
		
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, currency, userHeader);
			// AVM_NO_WORKFLOW means no approval is needed: the record gets a new version date and
			// is written directly, with no lock taken. On the workflow path, a non-error result is
			// replaced by the lock's return code, while an error from the gateway is returned
			// unchanged and no lock is added.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {

				setLastVersionDate(currency);
				result = updateCurrency(currency);
			} else {
				if (!result.isError()) {
					result = lockPendingCurrency(currency);
				}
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
	 * Approves a pending transaction. The submitted Currency is rebuilt from the serialized
	 * workflow data, and the stored copy is loaded as the previous object. Deserialization and the
	 * cast run before the try block, so a failure there is not logged or wrapped by this method.
	 */
	public ReturnCode authorizeCurrency(AVMApplicationData avmData)
			throws DraritorException {

		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName((SecurityContextHelper.getAuthenticatedPrincipal().getUsername()));
		userHeader.setModuleId((Module.CURRENCY.getCode()));
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		Currency applicationData = (Currency) Serialization.deserializedObject(avmData.getSerializedData());
		try {

			Currency oldCurrency = loadCurrencyDetail(applicationData.getCurrencyCode());

			userHeader.setPreviousObject(oldCurrency);
			userHeader.setCurrentObject(applicationData);

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);

			if (!returnCode.isError()) {
				// Other non-error codes, for example when the gateway has not yet completed the
				// transaction, are returned unchanged. No write happens and the pending lock
				// stays.
				if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					setLastApprovedBy(applicationData);
					setLastApprovedDate(applicationData);
					setLastVersionDate(applicationData);
					returnCode = updateCurrency(applicationData);
					// unlockPendingCurrency is evaluated as an argument, so it runs after the
					// update whatever the update's result was. The method returns the combined
					// code that failedWriteOrUnlock produces from the two results.
					returnCode = failedWriteOrUnlock(returnCode, unlockPendingCurrency(applicationData));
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
	 * Sends the caller-supplied currency, not the serialized workflow data, to the gateway along
	 * with the rejection note as remarks. This method makes no DAO call.
	 */
	public ReturnCode rejectCurrency(AVMApplicationData avmData, String rejectionNote, Currency currency)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId((Module.CURRENCY.getCode()));
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, currency);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;
	}

	
	/**
	 * Cancels the workflow transaction using the deserialized submitted data. The pending lock is
	 * removed only when the gateway reports no error.
	 */
	public ReturnCode cancelCurrency(AVMApplicationData avmData)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.CURRENCY.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);

			if (!returnCode.isError()) {
				// The unlock's return code is discarded, so the caller gets the gateway's code
				// even when no pending row was deleted.
				unlockPendingCurrency((Currency) serializedData);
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
	 * Reuses the existing workflow transaction id. The data stored in that transaction becomes the
	 * previous object, and the stamped newCurrency becomes the current one. No version or pending
	 * check and no DAO write happen here, so the lock from the original submit stays in place.
	 */
	public ReturnCode resubmitCurrency(AVMApplicationData avmData, Currency newCurrency) throws DraritorException {

		Currency currentCurrency = (Currency) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName((SecurityContextHelper.getAuthenticatedPrincipal().getUsername()));
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.CURRENCY.getCode());
		userHeader.setPreviousObject(currentCurrency);
		userHeader.setCurrentObject(newCurrency);

		setLastUpdatedBy(newCurrency);
		setLastUpdatedDate(newCurrency);
		setLastApprovedBy(newCurrency);
		setLastApprovedDate(newCurrency);

		try {
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newCurrency);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;
	}
	

    /**
     * The numeric code is passed to the DAO exactly as given, and whatever the DAO returns is
     * handed back.
     */
    public Currency selectCurrencyByNumericCode(String numericCode) throws DraritorException {
        
        Currency currency = null;
        try{
        dao = (CurrencyDAO)ContextHelper.getApplicationContext().getBean(DAO_ID);
        currency = dao.selectCurrencyByNumericCode(numericCode);
        }
   
        catch (DraritorException ex) {		
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

        } 
        return currency;
    }
	
}
