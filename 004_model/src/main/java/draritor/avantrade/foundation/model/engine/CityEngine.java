/*
 * Drives City master data through a submit-and-approve cycle. submitCity validates a create,
 * update or delete and sends it to the Avantrade gateway. It then either writes the row at once,
 * when the gateway reports no workflow, or reserves the city's code and id in a pending table.
 * authorizeCity, rejectCity, cancelCity and resubmitCity act on a queued transaction through the
 * AVM gateway: a completed approval writes the row and releases the reservation, a cancel releases
 * it, and a resubmitted create with a new code moves it. The check methods each turn a DAO count
 * or date comparison into a ReturnCode that submitCity stops on, while the load, select and count
 * methods pass straight to the DAO.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CityDAO;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.CityFullData;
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
 * Service layer for City master data and its approval workflow. CityDAO is fetched from the
 * application context on every call. DraritorException passes through unchanged; any other exception
 * is logged and wrapped with the ERROR_MANAGER code.
 */
public class CityEngine extends CommonEngine {

	/**
	 * Reassigned from the application context at the start of every method before any use, so its
	 * value between calls means nothing, and concurrent calls on one instance all write this same
	 * field.
	 */
	private CityDAO dao;
	private static final Logger logger = LogManager.getLogger(CityDAO.class);
	private static final String MODULE_NAME = "City";
	/**
	 * Fixed text placed into the DATA_STILL_REFERENCED message by checkAvailableIntegrity; it is
	 * not built from what the reference count query actually found.
	 */
	private static final String DEPENDS_ON_LIST = "Branch, Customer, Investment Manager, Insurance Partner, "
			+ "Fixed Income Issuer, Custody, Counter Party";
	
	/**
	 * Version check used by submitCity before an update or delete: the caller's copy of the city
	 * must carry exactly the version date now stored for its id.
	 */
	public ReturnCode checkDataVersion(City city) throws DraritorException {
		ReturnCode code = null;
		try{
			logger.info("check data version");
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			
			Date dbVersionDate= city.getLastVersionDate();
			Date currentVersionDate = dao.getCityVersionDate(city.getCityId());
			
			logger.info("db : "+dbVersionDate);
			logger.info("current : "+currentVersionDate);
			
			// dbVersionDate holds the caller's copy and currentVersionDate the stored one; both
			// must be non-null and compareTo must give zero. For example, a city read at version
			// 10:00:00 whose stored version has since moved to 10:05:00 gets INVALID_DATA_VERSION,
			// and so does a city with no version date or a null from the DAO.
			if(dbVersionDate!=null&& currentVersionDate!=null){
				code=dbVersionDate.compareTo(currentVersionDate)==0?
						ReturnCode.VALID_DATA_VERSION:ReturnCode.mapReturnCodeMessage(
								ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, city.getCityName());
			}else{
				code = ReturnCode.mapReturnCodeMessage(
						ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, city.getCityName());
			}
			return code;
			
		}catch(DraritorException ex){
			throw ex; 
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts rows elsewhere that refer to this city's code. Only a count of zero lets a delete go
	 * ahead; any positive count, 1 or 500, gives the same DATA_STILL_REFERENCED result.
	 */
	public ReturnCode checkAvailableIntegrity(City city) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check available integrity");
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			long result = dao.countCityAvailableIntegrity(city.getCityCode());
			
			returnCode = result == 0 ? ReturnCode.DATA_NOT_REFERENCED
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME,
							city.getCityName(), DEPENDS_ON_LIST);
			
			return returnCode;
			
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Looks for a reservation under this city's id of any transaction type, which is how an update
	 * or delete is stopped while another change to the same city awaits approval.
	 */
	public ReturnCode checkPendingRecord(City city) throws DraritorException {
		//cek pending application with the same identification
		//0 means not found
		ReturnCode pendingRecord = ReturnCode
				.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME,
						city.getCityName());
		try {
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			// The result starts as the already-pending code and switches to not-pending only when
			// the count is exactly zero, so any count above zero keeps the blocking code.
			if (dao.countPendingRecord(city.getCityId().toString()) == 0) {
				pendingRecord = ReturnCode
						.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME,
								city.getCityName());
			} else {
				logger.debug("there is pending record");
			}
			return pendingRecord;
		} catch(DraritorException ex){
			throw ex;
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Checks the code against stored master data only; pending creates with the same code are
	 * caught separately by checkDuplicatePendingRecord.
	 */
	public  ReturnCode checkDuplicateRecord(City city) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate record");
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			long result = dao.countCityByCode(city.getCityCode());
			
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS,
					MODULE_NAME, city.getCityName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS,
							MODULE_NAME, city.getCityName());
			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}
	
	
	/**
	 * Counts reservations holding this code under the CREATE_CITY type only, so a code reserved by
	 * a pending update or delete does not block a new create.
	 */
	public  ReturnCode checkDuplicatePendingRecord(City city) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate pending record");
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			long result = dao.countDuplicatePendingRecord(city.getCityCode(), 
					TransactionType.CREATE_CITY);
	
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
					MODULE_NAME, city.getCityName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE,
							MODULE_NAME, city.getCityName());
			return returnCode;
		
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	
	}

	/**
	 * Reserves a pending create. The row ties the city code and the id as a string to a fresh
	 * random transaction id, the current username and the current time. checkPendingRecord,
	 * checkDuplicatePendingRecord and unlockPendingCity look this row up later.
	 */
	public ReturnCode lockPendingInsertCity(City city) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending city");
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_CITY.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(city.getCityCode());
			reservedCode.setDataId(city.getCityId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			// Success depends only on the insert count; zero rows yields DATA_FAILED_LOCK rather
			// than an exception.
			int result = dao.addPendingRecord(reservedCode);
			
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
					MODULE_NAME, city.getCityName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, 
							MODULE_NAME, city.getCityName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}
	
	/**
	 * Same reservation as lockPendingInsertCity but typed UPDATE_CITY. checkDuplicatePendingRecord
	 * ignores it, while checkPendingRecord, which matches by id, still sees it.
	 */
	public ReturnCode lockPendingUpdateCity(City city) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending city");
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_CITY.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(city.getCityCode());
			reservedCode.setDataId(city.getCityId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = dao.addPendingRecord(reservedCode);
			
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
					MODULE_NAME, city.getCityName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, 
							MODULE_NAME, city.getCityName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}
	
	/**
	 * Reservation typed DELETE_CITY; like the update lock, it blocks further update or delete
	 * submits for this id through checkPendingRecord.
	 */
	public ReturnCode lockPendingDeleteCity(City city) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending city");
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.DELETE_CITY.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(city.getCityCode());
			reservedCode.setDataId(city.getCityId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = dao.addPendingRecord(reservedCode);
			
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE,
					MODULE_NAME, city.getCityName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, 
							MODULE_NAME, city.getCityName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}
	
	
	/**
	 * Deletes reservations by city id regardless of type. If none exists, for instance for a city
	 * that was never locked, the count is zero and DATA_FAILED_UNLOCK comes back.
	 */
	public ReturnCode unlockPendingCity(City city) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("unlock pending city");
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			int result = dao.deletePendingRecordById(city.getCityId().toString());
		
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
					MODULE_NAME, city.getCityName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, 
							MODULE_NAME, city.getCityName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}
	
	/**
	 * The write methods share one rule: at least one affected row means success, zero rows means
	 * the matching failure code, and only a thrown exception becomes an error.
	 */
	public ReturnCode updateCity(City city) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("update city : " + city);
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			int result = 0;
			result = dao.updateCity(city);
			
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE,
					MODULE_NAME, city.getCityName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, 
							MODULE_NAME, city.getCityName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}
	
	
	public ReturnCode insertCity(City city) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("insert city : " + city);
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			int result = 0;
			result = dao.addCity(city);
			
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT,
					MODULE_NAME, city.getCityName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, 
							MODULE_NAME, city.getCityName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	public ReturnCode deleteCity(City city) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			logger.info("delete city : " + city);
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			int result = 0;
			result = dao.deleteCity(city);
			
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE,
					MODULE_NAME, city.getCityName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, 
							MODULE_NAME, city.getCityName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}
	
    /**
     * Pass-through paging query; offset and limit go to the DAO unchanged, with no checks here for
     * negative or zero values.
     */
    public List<CityFullData> loadCityList(String countryCode, String stateCode, int offset, int limit)
            throws DraritorException {
        List<CityFullData> result = null;
        try {
            dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
            result = dao.listCity(countryCode, stateCode, offset, limit);

            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Returns the stored full record for the id. authorizeCity assigns it to a City variable for
     * the previous object of an update, so CityFullData must be assignable to City.
     */
    public CityFullData loadCitydetail(UUID cityId) throws DraritorException {
        CityFullData city = null;
        try {
            dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
            city = dao.getCity(cityId);
            return city;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Paged name search; the name, offset and limit reach the DAO unchanged.
     */
    public List<City> selectCityDetailByName(String cityName, int offset, int limit) throws DraritorException {
        List<City> city = null;
        try {
            dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
            city = dao.selectCityDetailByName(cityName, offset, limit);
            return city;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Unpaged lookup of every city under one state code.
     */
    public List<City> selectCityByStateCode(String stateCode) throws DraritorException {
        List<City> result = null;
        try {
            dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
            result = dao.selectCityByStateCode(stateCode);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Counts pass straight through; a failure surfaces as a DraritorException, never as a zero
     * result.
     */
    public long countCityByState(String stateCode) throws DraritorException {
        long result = 0;
        try {
            dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
            result = dao.countCityByState(stateCode);
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    public long countCityAll() throws DraritorException {
        long result = 0;
        try {
            dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
            result = dao.countCityAll();
            return result;
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

	public long countCityByName(String cityName) throws DraritorException {
		long result = 0;
		try {
			dao = (CityDAO) ContextHelper.getApplicationContext().getBean("CityDAO");
			result = dao.countCityByName(cityName);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Entry point for a new create, update or delete. newCity and prevCity only fill the header's
	 * current and previous objects for the gateway, while city is the object that is checked,
	 * stamped and then written or locked.
	 */
	public ReturnCode submitCity(TransactionType trxType, City city, 
			City newCity, City prevCity)throws DraritorException{
		// The same authenticated user fills the submitter name and the approver name. The random
		// transaction id here is separate from the one each lock row gets.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.CITY.getCode());
		userHeader.setPreviousObject(prevCity);
		userHeader.setCurrentObject(newCity);
		
		// The inherited CommonEngine helpers run on city before any check, so whatever they set
		// travels to the gateway and, on the direct path, to the DAO.
		setLastUpdatedBy(city);
		setLastUpdatedDate(city);;
		setLastApprovedBy(city);
		setLastApprovedDate(city);
					
		// Checks run outside the try and return the first blocking code as is. A transaction type
		// other than the three city types skips every check and still reaches the gateway.
		if(trxType.equals(TransactionType.CREATE_CITY)){
			setCreatedBy(city);
			setCreatedDate(city);
			
			// Order matters for a create: stored master data is checked first, then pending
			// creates, so a code present in both reports DATA_ALREADY_EXISTS.
			ReturnCode duplicateRecord = checkDuplicateRecord(city);
			if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
				return duplicateRecord;
			}
			
			ReturnCode pendingRecord = checkDuplicatePendingRecord(city);
			if(!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
				return pendingRecord;
			}
		}else if(trxType.equals(TransactionType.UPDATE_CITY)){
			
			// An update checks the version before the pending lock, so a stale copy reports the
			// version error even when another change is also pending.
			ReturnCode dataVersion = checkDataVersion(city);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
				return dataVersion;
			}
			
			ReturnCode pendingRecord = checkPendingRecord(city);
			if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
				return pendingRecord;
		}else if(trxType.equals(TransactionType.DELETE_CITY)){
			ReturnCode dataVersion = checkDataVersion(city);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
				return dataVersion;
			}

			ReturnCode pendingRecord = checkPendingRecord(city);
			if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
				return pendingRecord;
			}
			
			// A delete adds the reference check last, after the version and pending checks have
			// passed.
			ReturnCode availableIntegrity = checkAvailableIntegrity(city);
			if(!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)){
				return availableIntegrity;
			}
		}
		
		try {
			
			AvantradeGateway gateWay = (AvantradeGateway)
					ContextHelper.getApplicationContext().getBean("avantradeGateway");
		
			ReturnCode result =  gateWay.submitData(trxType, city, userHeader);
			
			// AVM_NO_WORKFLOW means no approval step: the version date is refreshed and the change
			// is written at once, with no reservation taken. Any other non-error result means the
			// change is queued, so the code and id are reserved and the lock's code replaces the
			// gateway's.
			if(result.equals(ReturnCode.AVM_NO_WORKFLOW)){
				setLastVersionDate(city);
				if(trxType.equals(TransactionType.CREATE_CITY)){
					result = insertCity(city);
				}else if(trxType.equals(TransactionType.UPDATE_CITY)){
					result= updateCity(city);
				}else if(trxType.equals(TransactionType.DELETE_CITY)){
					result = deleteCity(city);
				}
			}else if(!result.isError()){
				if(trxType.equals(TransactionType.CREATE_CITY)){
					result = lockPendingInsertCity(city);
				}else if(trxType.equals(TransactionType.UPDATE_CITY)){
					result= lockPendingUpdateCity(city);
				}else if(trxType.equals(TransactionType.DELETE_CITY)){
					result = lockPendingDeleteCity(city);
				}
			}
			// An error code from the gateway falls through both branches and is returned
			// unchanged, with nothing written or locked.
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Approves a queued transaction. The city is rebuilt from the serialized payload, not from the
	 * database, and the stored row is fetched only to serve as the previous object of an update.
	 */
	public ReturnCode authorizeCity(AVMApplicationData avmData)throws DraritorException{
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.CITY.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			
		try {
			
			City applicationData= (City)Serialization.deserializedObject(avmData.getSerializedData());
			// Loaded for every type, though only the update branch reads it.
			City oldCity= loadCitydetail(applicationData.getCityId());
								
			// Any type that is neither create nor update is handled as a delete. Its reference
			// check is repeated here because rows can come to refer to the city after it was
			// submitted.
			if (TransactionType.fromInt(avmData.getTrxType())==TransactionType.CREATE_CITY) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType())==TransactionType.UPDATE_CITY) {
				userHeader.setPreviousObject(oldCity);
				userHeader.setCurrentObject(applicationData);
			}else{
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
				ReturnCode integrityCheck = checkAvailableIntegrity(applicationData);
				if(!integrityCheck.equals(ReturnCode.DATA_NOT_REFERENCED)){
					return integrityCheck;
				}
			}
			
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), 
					AVMActionType.APPROVE_TRX, userHeader, applicationData);
			
			// Only AVM_TRANSACTION_COMPLETED triggers the write and the stamping; any other
			// non-error code is returned as the gateway gave it, with no write and the reservation
			// left in place.
			if(!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				if(TransactionType.fromInt(avmData.getTrxType())==TransactionType.CREATE_CITY){
					returnCode = insertCity(applicationData);
				}else if(TransactionType.fromInt(avmData.getTrxType())==TransactionType.UPDATE_CITY){
					returnCode = updateCity(applicationData);
				}else{
					returnCode = deleteCity(applicationData);					
				}
				// Releases the reservation taken at submit, keyed by city id. A failed write's code
				// is what this method returns; otherwise the unlock's code is.
				ReturnCode unlockCode = unlockPendingCity(applicationData);
				if(returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_INSERT)
						|| returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_UPDATE)
						|| returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_DELETE)){
					returnCode = unlockCode;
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
	 * Forwards the rejection with the note as remarks. The city argument, not the serialized
	 * payload, is what gets sent, and no reservation is touched here.
	 */
	public ReturnCode rejectCity(AVMApplicationData avmData, String rejectionNote, City city)throws DraritorException{
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.CITY.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setRemarks(rejectionNote);	
			
		try {					
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");			
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), 
					AVMActionType.REJECT_TRX, userHeader, city);
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Cancels a queued transaction and, only when the gateway reports no error, releases the
	 * reservation for the deserialized city's id. The unlock's own result is discarded, so the
	 * gateway's code is returned even if nothing was unlocked.
	 */
	public ReturnCode cancelCity(AVMApplicationData avmData) throws DraritorException{
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.CITY.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			// The payload goes to the gateway as a plain Object but is cast to City for the
			// unlock.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if(!returnCode.isError()){
				unlockPendingCity((City)serializedData);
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
	 * Resubmits a queued transaction with edited data; currentCity is the version already queued
	 * and becomes the previous object in the header.
	 */
	public ReturnCode resubmitCity(AVMApplicationData avmData, City newCity)throws DraritorException{
		City currentCity = (City)Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.CITY.getCode());
		userHeader.setPreviousObject(currentCity);
		userHeader.setCurrentObject(newCity);
		
		setLastUpdatedBy(newCity);
		setLastUpdatedDate(newCity);;
		setLastApprovedBy(newCity);
		setLastApprovedDate(newCity);
					
		// The checks rerun only when a queued create changes its code. For example, a create
		// queued as A1 and resubmitted as A2 must find A2 free in master data and in pending
		// creates. Resubmitting with A1 again, or resubmitting an update or delete, skips them.
		if(!currentCity.getCityCode().equals(newCity.getCityCode())
				&& avmData.getTrxType()==TransactionType.CREATE_CITY.getCode()){
			setCreatedBy(newCity);
			setCreatedDate(newCity);

			ReturnCode duplicateRecord = checkDuplicateRecord(newCity);
			if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
				return duplicateRecord;
			}
			
			ReturnCode pendingRecord = checkDuplicatePendingRecord(newCity);
			if(!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
				return pendingRecord;
			}
		}
		
		try {
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), 
					AVMActionType.RESUBMIT_TRX, userHeader, newCity);
	
			// After a successful resubmit of such a create, the reservation moves: the row under
			// currentCity's id is deleted and a new create lock is taken for newCity. Both results
			// are ignored, so the gateway's code is what this method returns.
			if(!returnCode.isError() && !currentCity.getCityCode().equals(newCity.getCityCode())
					&& avmData.getTrxType()==TransactionType.CREATE_CITY.getCode()){
				unlockPendingCity(currentCity);
				lockPendingInsertCity(newCity);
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
