/*
 * Maintains holiday records under a maker-checker flow. submitHoliday validates a create, update
 * or delete and hands it to the Avantrade gateway, then either writes it to the database at once
 * when the gateway answers AVM_NO_WORKFLOW or records a pending-approval lock row.
 * authorizeHoliday, rejectHoliday, cancelHoliday and resubmitHoliday act on an existing AVM
 * transaction, and a completed approval applies the write and then removes the lock. Lock rows
 * store the holiday id as data id and the formatted holiday date as unique code, so the lock,
 * check and unlock methods must keep using those same keys. Registered IHolidayHandler instances
 * count and move transactions that fall on a holiday date.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.HolidayDAO;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holiday maintenance with maker-checker approval through the AVM gateway. Each method fetches
 * HolidayDAO from the application context on every call and stores it in holidayDAO. A
 * DraritorException passes through unchanged; any other exception is logged and rethrown as a
 * DraritorException carrying the ERROR_MANAGER code.
 */
public class HolidayEngine extends CommonEngine{

	/**
	 * Holds whichever DAO the latest method fetched; every method that uses it assigns it first,
	 * so no method depends on a value left by an earlier call.
	 */
	private HolidayDAO holidayDAO;
	
	// Logger instance
	private static final Logger log = LogManager.getLogger(HolidayEngine.class);

	// constant
	private static final String MODULE_NAME = "Holiday";
	/**
	 * Named dependency passed to the INVALID_REFERENTIAL_INTEGRITY message when a product type
	 * check fails.
	 */
	private static final String DEPENDS_TO_LIST = "Product Type";
	/**
	 * Named dependency passed to the INVALID_REFERENTIAL_INTEGRITY message when a religion check
	 * fails.
	 */
	private static final String DEPENDS_TO_LIST2 = "Religion Business Parameter";
	/**
	 * Iterated by checkTransaction and moveTransactionToNextWorkingDate; with no handlers
	 * registered both see a total of zero.
	 */
	private List<IHolidayHandler> holidayHandlers;

	/**
	 * Starts with an empty, non-null list so the handler loops run zero times instead of failing
	 * when setHolidayHandlers is never called.
	 */
	public HolidayEngine (){
		holidayHandlers = new ArrayList<IHolidayHandler>();
	}

	
	/**
	 * Compares the version date carried on the incoming holiday with the one stored for its id, so
	 * an update or delete built from an outdated copy is refused; submitHoliday runs it first for
	 * those two types.
	 */
	public ReturnCode checkDataVersion(Holiday holiday) throws DraritorException{
		ReturnCode code = null;
		// fetch current version from DB
		try {
			log.info("check data version : " + holiday);
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			Date dbVersionDate = holiday.getLastVersionDate();
			Date currentVersionDate = holidayDAO.getHolidayVersionDate(holiday.getHolidayId());
			log.info("dbversiondate: " + dbVersionDate);
			log.info("currentVersionDate: " + currentVersionDate);

			// if either version is missing, set invalid data version
			if(dbVersionDate == null || currentVersionDate == null){
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, holiday.getHolidayDescription());
			}
			else{
				// Date.compareTo compares millisecond values, so dates that differ by even one
				// millisecond fall to the INVALID_DATA_VERSION branch.
				if(dbVersionDate.compareTo(currentVersionDate) == 0){
					code = ReturnCode.VALID_DATA_VERSION;
				}
				else{
					code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, holiday.getHolidayDescription());
				}
			}
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return code;
	}

	/**
	 * Duplicates are keyed by date alone: two holidays with different descriptions on the same day
	 * clash. Callers treat any code other than DATA_NOT_EXISTS as a rejection and return it.
	 */
	public ReturnCode checkDuplicateRecord(Holiday holiday) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			log.info("check duplicate record : " + holiday);
			holidayDAO = (HolidayDAO) ContextHelper.getApplicationContext().getBean("HolidayDAO");
			int result = 0;
			
			// The holiday date passes through DateUtil.getDateOnly before counting, and any count
			// above zero counts as taken.
			result = (int) holidayDAO.countHolidayByCode(DateUtil.getDateOnly(holiday.getHolidayDate()));
			
			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Counts pending rows for the holiday id string, the same value the lockPending methods store
	 * as data id. A null holiday id fails on toString and comes back as ERROR_MANAGER.
	 */
	public ReturnCode checkPendingRecord(Holiday holiday) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			log.info("check pending record : " + holiday);
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			long result = holidayDAO.countPendingRecord(holiday.getHolidayId().toString());

			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * This method is used to check referential integrity of a holiday
	 * 
	 * it will check every Product Type and Religion entered by user whether it still exists or not
	 * 
	 * return ReturnCode.VALID_REFERENTIAL_INTEGRITY when every referenced item 
	 * is valid.
	 * 
	 * return ReturnCode.INVALID_REFERENTIAL_INTEGRITY when a referenced item 
	 * is not valid.
	 *
	 * @param holiday
	 * @see ReturnCode
	 */
	public ReturnCode checkReferentialIntegrity(Holiday holiday) throws DraritorException{
		// Starts as valid, so a holiday with two empty lists passes without any DAO call.
		ReturnCode returnCode = ReturnCode.VALID_REFERENTIAL_INTEGRITY;
		try {
			log.info("check referential integrity");
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");


			// check Product Type list
			// if a Product Type is not found, it will set return code to ReturnCode.INVALID_REFERENTIAL_INTEGRITY
			List<ProductType> productTypes = holiday.getProductTypes();
			// Returns at the first product type with a zero count, so religions are not checked
			// once a product type fails, and the debug log at the end is skipped. A null list
			// fails here and is rethrown as ERROR_MANAGER.
			for (int i=0; i< productTypes.size(); i++) {
				long result = 0;
				result = holidayDAO.countProductTypeIntegrity(productTypes.get(i).getProductTypeId());

				if (result == 0){
					returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, MODULE_NAME, DEPENDS_TO_LIST);
					return returnCode;
				}
			}
			
			List<LookupDetail> religions = holiday.getReligions();
			// Same first-failure rule as the product type loop, reporting the religion dependency
			// name instead.
			for (int i=0; i< religions.size(); i++) {
				long result = 0;
				result = holidayDAO.countReligionIntegrity(religions.get(i).getLookupDtlId());

				if (result == 0){
					returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, MODULE_NAME, DEPENDS_TO_LIST2);
					return returnCode;
				}
			}

		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("return code : " + returnCode);
		return  returnCode;
	}

	public ReturnCode deleteHoliday(Holiday holiday) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("delete holiday : " + holiday);
			holidayDAO = (HolidayDAO) ContextHelper.getApplicationContext().getBean("HolidayDAO");
			int result = 0;
			
			// The DAO's row count decides the outcome: zero rows gives DATA_FAILED_DELETE as a
			// return code, not an exception.
			result = holidayDAO.deleteHoliday(holiday);

			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	public Holiday  loadHolidayDetail(UUID holidayId) throws DraritorException {
		Holiday holiday = null;
		try {
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			// Whatever the DAO returns is passed on; authorizeHoliday uses this as the previous
			// object of an update.
			holiday = holidayDAO.getHoliday(holidayId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return holiday;
	}
	
	public ReturnCode lockPendingInsertHoliday(Holiday holiday) throws Exception{
		ReturnCode returnCode = null;
		try {
			// A local formatter per call, since SimpleDateFormat is not thread-safe and calls
			// should not share one.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_HOLIDAY.getCode());
			// Each lock row gets a fresh random transaction id; rows are found again by data id
			// and unique code, not by this id.
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(holiday.getHolidayId().toString());
			// This pattern must match the one in checkDuplicatePendingRecord, or a pending create
			// on the same date would no longer be matched.
			reservedCode.setUniqueCode(sdf.format(holiday.getHolidayDate()));
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			// A zero row count gives DATA_FAILED_LOCK; the caller gets a code rather than an
			// exception.
			int result = holidayDAO.addPendingRecord(reservedCode);

			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Same row layout as lockPendingInsertHoliday; only the transaction type and the success code
	 * differ.
	 */
	public ReturnCode lockPendingUpdateHoliday(Holiday holiday) throws Exception{
		ReturnCode returnCode = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_HOLIDAY.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(holiday.getHolidayId().toString());
			reservedCode.setUniqueCode(sdf.format(holiday.getHolidayDate()));
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = holidayDAO.addPendingRecord(reservedCode);

			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Same row layout again, typed as DELETE_HOLIDAY, reporting DATA_SUCCESSFULLY_LOCK_DELETE on
	 * success.
	 */
	public ReturnCode lockPendingDeleteHoliday(Holiday holiday) throws Exception{
		ReturnCode returnCode = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.DELETE_HOLIDAY.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(holiday.getHolidayId().toString());
			reservedCode.setUniqueCode(sdf.format(holiday.getHolidayDate()));
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = holidayDAO.addPendingRecord(reservedCode);

			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Called directly by submitHoliday when no workflow applies and by authorizeHoliday after a
	 * completed create approval; a zero row count yields DATA_FAILED_INSERT.
	 */
	public ReturnCode insertHoliday(Holiday holiday) throws Exception {
		ReturnCode returnCode = null;
		try {
			log.info("insert holiday : " + holiday);
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			int result = holidayDAO.addHoliday(holiday);

			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * this funciton is for searching search detail screen criteria
	 * example : year and description 
	 *
	 * @param year
	 * @param description
	 * @param offset
	 * @param limit
	 * @return List<Holiday>
	 * @throws DraritorException
	 */

	public List<Holiday> search(int year, String description, int offset, int limit) throws DraritorException{
		
		List<Holiday> holidayList = null;
		try {
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			// Offset and limit go to the DAO unchanged; countHoliday with the same year and
			// description gives the total behind these pages.
			holidayList = holidayDAO.listHoliday(year, description, offset, limit);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return holidayList;
	}

	/**
	 * this funciton is for searching search detail screen criteria
	 * 
	 * example : description 
	 *
	 * @param description
	 * @param offset
	 * @param limit
	 * @return List<Holiday>
	 * @throws DraritorException
	 */
	public List<Holiday> searchAll(String description, int offset, int limit)throws DraritorException{
		
		List<Holiday> holidayList = null;
		try {
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			// Counterpart without the year filter; countHolidayAll with the same description gives
			// its total.
			holidayList = holidayDAO.listHolidayAll(description, offset, limit);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return holidayList;
	}
	
	/**
	 * Removes every pending row whose data id is this holiday's id string, whatever its
	 * transaction type. Zero rows gives DATA_FAILED_UNLOCK. Called from cancel, resubmit and
	 * authorize.
	 */
	public ReturnCode unlockPendingHoliday(Holiday holiday) throws DraritorException{
		ReturnCode returnCode = null;
		try {
			log.info("unlock holiday : " + holiday);
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			int result = 0;
			result = holidayDAO.deletePendingRecordById(holiday.getHolidayId().toString());

			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	public ReturnCode updateHoliday(Holiday holiday) throws Exception{
		ReturnCode returnCode = null;
		try {
			log.info("update holiday : " + holiday);
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			int result = 0;
			// A zero row count gives DATA_FAILED_UPDATE rather than an exception.
			result = holidayDAO.updateHoliday(holiday);
			
			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	public int countHoliday(int year, String description) throws DraritorException{
		int result = 0;
		try {
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			// Uses the same year and description filter as search, so it returns the total
			// matching rows that search pages through.
			result = (int) holidayDAO.countHoliday(year, description);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	public int countHolidayAll(String description)throws DraritorException {
		// Unlike the other methods, this lookup sits outside the try, so an exception from getBean
		// reaches the caller as thrown, not logged or wrapped as ERROR_MANAGER.
		holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
		int result = 0;
			
		try {
			result = (int) holidayDAO.countHolidayAll(description);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	public ReturnCode checkDuplicatePendingRecord(Holiday holiday) throws DraritorException{

		ReturnCode returnCode = null;

		try {	
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			log.info("check duplicate pending record : " + holiday);
			holidayDAO = (HolidayDAO)ContextHelper.getApplicationContext().getBean("HolidayDAO");
			// Always passes CREATE_HOLIDAY as the type, whatever the caller's transaction, and
			// matches on the date string that lockPendingInsertHoliday stored as unique code.
			long result = holidayDAO.countDuplicatePendingRecord(sdf.format(holiday.getHolidayDate()), TransactionType.CREATE_HOLIDAY);
			

			// Any count above zero means another pending create holds this date; callers accept
			// only CODE_AVAILABLE.
			if (result > 0){
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME, holiday.getHolidayDescription());
			}else{
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, MODULE_NAME, holiday.getHolidayDescription());
			}
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	public ReturnCode cancelHoliday(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		// The header is built before the try, so a failure reading the principal is not wrapped
		// here.
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.HOLIDAY.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try{
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			// The stored payload is handed to the gateway as a plain Object; it is cast to Holiday
			// only after a non-error result, for the unlock.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			// The transaction type comes from the stored AVM record, not from the payload.
			returnCode = avmGateway.cancelTransaction((TransactionType.fromInt(avmData.getTrxType())), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if (!returnCode.isError()) {
				// delete from holiday pending approval
				unlockPendingHoliday((Holiday) serializedData);				
			}
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	public ReturnCode resubmitHoliday(AVMApplicationData avmData, Holiday newHoliday) throws DraritorException {
		// The holiday as it stands in the pending transaction; it becomes the header's previous
		// object and is compared with the resubmitted version.
		Holiday currentHoliday = (Holiday) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.HOLIDAY.getCode());
		userHeader.setPreviousObject(currentHoliday);
		userHeader.setCurrentObject(newHoliday);

		// Audit fields are stamped on the new version before any check, so they are set even when
		// a check later rejects it.
		setLastUpdatedBy(newHoliday);
		setLastUpdatedDate(newHoliday); 
		setLastApprovedBy(newHoliday);
		setLastApprovedDate(newHoliday);

		// Create checks rerun only when a pending create changes its date, because both duplicate
		// checks are keyed by date: with the date unchanged, checkDuplicatePendingRecord would
		// find this transaction's own lock row, count one and reject it. A create that keeps its
		// date skips every check, including references.
		if(!currentHoliday.getHolidayDate().equals(newHoliday.getHolidayDate()) && avmData.getTrxType() == TransactionType.CREATE_HOLIDAY.getCode()){
			setCreatedBy(newHoliday);
			setCreatedDate(newHoliday);
			ReturnCode duplicateRecord = checkDuplicateRecord(newHoliday);
			if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
				return duplicateRecord;
			}

			ReturnCode pendingRecord = checkDuplicatePendingRecord(newHoliday);
			if(!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){

				return pendingRecord;
			}

			ReturnCode availableIntegrity = checkReferentialIntegrity(newHoliday);
			if(!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)){
				return availableIntegrity;
			}
		}
		else if(avmData.getTrxType() == TransactionType.UPDATE_HOLIDAY.getCode()){
			// An update resubmit rechecks references only; version and pending checks are not run
			// here, and a delete resubmit runs no checks at all.
			ReturnCode availableIntegrity = checkReferentialIntegrity(newHoliday);
			if(!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)){
				return availableIntegrity;
			}

		}
		
		try{
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			// Sent with RESUBMIT_TRX and the new holiday as payload; the header carries both
			// versions.
			returnCode = avmGateway.resubmitTransaction((TransactionType.fromInt(avmData.getTrxType())), AVMActionType.RESUBMIT_TRX, userHeader, newHoliday);
			if (!returnCode.isError()){
				// After a date change on a pending create, the old lock is removed before the new
				// one is written. Unlock deletes by holiday id, so if both versions share an id,
				// locking first would let the unlock delete the fresh row too. The codes from
				// these two calls are not kept; the caller gets the gateway's result.
				if (!currentHoliday.getHolidayDate().equals(newHoliday.getHolidayDate()) && avmData.getTrxType() == TransactionType.CREATE_HOLIDAY.getCode()){
					unlockPendingHoliday(currentHoliday);
					lockPendingInsertHoliday(newHoliday);
				}				
			}
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * Only holiday is validated, stamped, sent and written; newHoliday and prevHoliday serve only
	 * as the header's current and previous objects.
	 */
	public ReturnCode submitHoliday(TransactionType trxType, Holiday holiday, Holiday newHoliday, Holiday prevHoliday) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// The approver name is filled with the submitter's own username.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.HOLIDAY.getCode());
		userHeader.setPreviousObject(prevHoliday);
		userHeader.setCurrentObject(newHoliday);

		// Audit fields are stamped before validation, so a rejected submit has still had them set.
		setLastUpdatedBy(holiday);
		setLastUpdatedDate(holiday); 
		setLastApprovedBy(holiday);
		setLastApprovedDate(holiday);

		
		// Defaults that already pass, so a transaction type outside the three handled ones runs no
		// checks and goes straight to the gateway.
		ReturnCode dataVersion = ReturnCode.VALID_DATA_VERSION;
		ReturnCode duplicateRecord =  ReturnCode.DATA_NOT_EXISTS;
		ReturnCode availableIntegrity = ReturnCode.VALID_REFERENTIAL_INTEGRITY;
		ReturnCode pendingRecord = ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL; 

		// Create checks run in order: date already stored, date held by a pending create, then
		// references. The first failing code is returned and later checks are skipped.
		if (trxType.equals(TransactionType.CREATE_HOLIDAY)){
			setCreatedBy(holiday);
			setCreatedDate(holiday);
			
			duplicateRecord = checkDuplicateRecord(holiday);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
				return duplicateRecord;
			}
						
			pendingRecord = checkDuplicatePendingRecord(holiday);
			if(!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
				return pendingRecord;
			}
			availableIntegrity = checkReferentialIntegrity(holiday);
			if(!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)){
				return availableIntegrity;
			}
		} else if (trxType.equals(TransactionType.UPDATE_HOLIDAY)) {
			// Update checks run in order: stale version, any pending transaction on this id, then
			// references.
			dataVersion = checkDataVersion(holiday);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
				return dataVersion;
			}
			pendingRecord = checkPendingRecord(holiday);
			if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){
				return pendingRecord;
			}
			availableIntegrity = checkReferentialIntegrity(holiday);
			if(!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)){
				return availableIntegrity;
			}			

		} else if (trxType.equals(TransactionType.DELETE_HOLIDAY)) {
			// Delete runs the version and pending checks but no reference check.
			dataVersion = checkDataVersion(holiday);
			if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)){
				return dataVersion;
			}

			pendingRecord = checkPendingRecord(holiday);
			if(!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)){

				return pendingRecord;
			}			
		}

		try{
			AvantradeGateway gateWay = (AvantradeGateway)ContextHelper.getApplicationContext().getBean("avantradeGateway"); 
			// The gateway's answer picks the path: AVM_NO_WORKFLOW writes now, another non-error
			// answer writes a lock, and an error is returned unchanged.
			ReturnCode result = gateWay.submitData(trxType, holiday, userHeader);
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)){
				// The version date is set before the direct write, so the stored row carries the
				// new version that later checkDataVersion calls compare against.
				setLastVersionDate(holiday);
				if (trxType.equals(TransactionType.CREATE_HOLIDAY)){
					result = insertHoliday(holiday);
				}else if (trxType.equals(TransactionType.UPDATE_HOLIDAY)){
					result = updateHoliday(holiday);					
				}else if (trxType.equals(TransactionType.DELETE_HOLIDAY)){
					result = deleteHoliday(holiday);
				}

			}else if (!result.isError()){
				// lock holiday
				if (trxType.equals(TransactionType.CREATE_HOLIDAY)){
					// With a workflow in place the data waits for approval; the lock row marks it
					// as pending so later submits on the same id or date are refused.
					result = lockPendingInsertHoliday(holiday);
				}else if (trxType.equals(TransactionType.UPDATE_HOLIDAY)){
					result = lockPendingUpdateHoliday(holiday);
				}else if (trxType.equals(TransactionType.DELETE_HOLIDAY)){
					result = lockPendingDeleteHoliday(holiday);
				}
			}
			
			// The code returned is the one from the write or lock step when one ran; a type
			// outside the three keeps the gateway's code.
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public ReturnCode authorizeHoliday(AVMApplicationData avmData) throws DraritorException{
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		// The approver identity comes from the principal, so whoever calls this is the checker
		// recorded on the transaction.
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.HOLIDAY.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			// The payload stored with the AVM transaction is what gets written, not anything
			// passed in by the caller.
			Holiday applicationData = (Holiday) Serialization.deserializedObject(avmData.getSerializedData());
			// Loaded for every type, but used only as the previous object of an update.
			Holiday oldHoliday = loadHolidayDetail(applicationData.getHolidayId());
			ReturnCode availableIntegrity ; 
			// Creates have no previous object; references are rechecked at approval time because
			// they may have been removed since the submit.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_HOLIDAY){
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
				availableIntegrity = checkReferentialIntegrity(applicationData);
				if(!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)){
					return availableIntegrity;
				}
			}else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_HOLIDAY ){
				userHeader.setPreviousObject(oldHoliday);
				userHeader.setCurrentObject(applicationData);
				availableIntegrity = checkReferentialIntegrity(applicationData);
				if(!availableIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)){
					return availableIntegrity;
				}
			}else {
				// Any type other than create or update is treated as a delete: the stored payload
				// becomes the previous object, and no reference check runs.
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
			}

			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			// Sent with APPROVE_TRX and the header built for the transaction type.
			returnCode = avmGateway.approveTransaction((TransactionType.fromInt(avmData.getTrxType())), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Writes happen only on AVM_TRANSACTION_COMPLETED; any other code, error or not, is
			// returned as is and the pending lock stays in place.
			if (! returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
				// Approval stamps and the version date are set on the payload before the write, so
				// they are stored with it.
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_HOLIDAY){
					// A create is inserted first; the handler move that follows has its return
					// code discarded.
					returnCode = insertHoliday(applicationData);
					// LISTENER HANDLER
					moveTransactionToNextWorkingDate(applicationData);
				} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_HOLIDAY){
					// The update write uses the version date just set, which becomes the stored
					// version for later checks.
					returnCode = updateHoliday(applicationData);
				}else{
					returnCode = deleteHoliday(applicationData);
				}
				// Runs after every completed write. A failed write's code is what this method
				// returns; otherwise the unlock's code is.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingHoliday(applicationData));
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	
	/**
	 * The holiday sent to the gateway is the caller's argument, not the stored payload, and no
	 * pending lock is removed here, unlike cancelHoliday and authorizeHoliday.
	 */
	public ReturnCode rejectHoliday(AVMApplicationData avmData, String rejectionNote, Holiday holiday) throws DraritorException{
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.HOLIDAY.getCode());

		try {
			AVMGateway avmGateway = (AVMGateway)ContextHelper.getApplicationContext().getBean("avmGateway");
			// The rejection note travels in the header remarks; the gateway's code is returned
			// unchanged.
			returnCode = avmGateway.rejectTransaction((TransactionType.fromInt(avmData.getTrxType())), AVMActionType.REJECT_TRX, userHeader, holiday);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);	
		}
		return returnCode;
	}

	/**
	 * This method is used to count transactions within holiday day,
	 * summed over all handlers
	 *
	 * @param holidayDate
	 * @param listProductType
	 */
	public int checkTransaction(Date holidayDate, List<ProductType> listProductType) throws DraritorException {
		// Sums every handler's count, with no try around the loop, so a handler exception reaches
		// the caller unwrapped. For example, two handlers returning 3 and 2 give 5; with no
		// handlers the result is 0.
		int result = 0;
		for (IHolidayHandler handler : this.holidayHandlers) {
			result += handler.countTransaction(holidayDate, listProductType);
		}
		return result;
	}


	/**
	 * This method is used to moved transaction to next working date
	 * 
	 * handled by several handlers
	 *
	 * @param holiday
	 */
	public ReturnCode moveTransactionToNextWorkingDate(Holiday holiday) throws DraritorException {

		// Stays null only if a handler throws, since both branches below assign it.
		ReturnCode returnCode = null;
		int result = 0;
		
		for (IHolidayHandler handler : this.holidayHandlers) {
			// Handler results are added together; only whether the total is above zero matters.
			result += handler.moveTransactionToNextWorkingDay(holiday);
		}

		// A total of zero, including the case with no handlers registered, maps to
		// DATA_FAILED_INSERT; for example, 4 and 0 give 4 and report success.
		if (result > 0){
			returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME, holiday.getHolidayDescription());
		}else{
			returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, MODULE_NAME, holiday.getHolidayDescription());
		}

		return returnCode;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes to it show up in the
	 * loops; a null here would make both handler loops throw NullPointerException.
	 */
	public void setHolidayHandlers(List<IHolidayHandler> holidayHandlers) {
		this.holidayHandlers = holidayHandlers;
	}
}
