/*
 * Runs dividend records through an approval workflow and keeps a pending-record table in step with
 * it. submitDividend validates the dividend, then calls the gateway. If the gateway reports no
 * workflow, the dividend is written at once; otherwise a pending record is added. The key is
 * product id plus formatted NAV date for a create, or the dividend id for an update.
 * authorizeDividend, cancelDividend and resubmitDividend work on a serialized Dividend taken from
 * AVM data, and they delete or replace that pending record by dividend id. Every database method
 * first refetches the shared dao field from the application context.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.DividendDAO;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for the dividend maker-checker flow: submit, approve, reject, cancel and resubmit, plus
 * the pending-record locks that keep two submissions from targeting the same dividend. Every
 * method rethrows DraritorException unchanged and logs and wraps any other exception in
 * DraritorException with the ERROR_MANAGER code.
 */
public class DividendEngine extends CommonEngine {

	/**
	 * Reassigned from the "DividendDAO" bean at the start of every method that touches the
	 * database, so it holds whatever the most recent call fetched and is never read before such an
	 * assignment.
	 */
	private DividendDAO dao;
	private static final Logger logger = LogManager.getLogger(DividendEngine.class);

	/**
	 * Approve input Dividend
	 * @param avmData
	 * @return the ReturnCode of approval result
	 * @throws DraritorException
	 */
	public ReturnCode authorizeDividend(AVMApplicationData avmData) throws DraritorException {

		// The header is filled before the try block, so an exception from the principal lookup
		// reaches the caller without being wrapped into ERROR_MANAGER.
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();

		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.DIVIDEND.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			// If the serialized payload is not a Dividend, the cast throws ClassCastException,
			// which the generic catch wraps as ERROR_MANAGER.
			Dividend applicationData = (Dividend) Serialization.deserializedObject(avmData.getSerializedData());
			// Loaded for every transaction type, but only the update branch below uses the stored
			// record, as the header's previous object.
			Dividend oldDividend = loadDividendDetail(applicationData.getDividendId());
			
			// Create sends no previous object, and update sends the stored record as previous with
			// the submitted one as current. Any other type sends the submitted dividend as
			// previous with no current object.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_DIVIDEND) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_DIVIDEND) {
				userHeader.setPreviousObject(oldDividend);
				userHeader.setCurrentObject(applicationData);
			} 
			else {
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
			}

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

			// Only AVM_TRANSACTION_COMPLETED leads to a write and unlock. Any other code, error or
			// not, is returned exactly as the gateway gave it, and the database is left untouched.
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				
				// The approver and version stamps go on before the write, so the stored version
				// date is the one checkDataVersion later compares against.
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);

				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_DIVIDEND) {
					returnCode = insertDividendTransaction(applicationData);
				} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_DIVIDEND) {
					returnCode = updateDividendTransaction(applicationData);
				}

				// The unlock runs for every completed transaction type, including types that have
				// no write above, and its result is the code returned unless the write failed
				// (insert and update both give DATA_FAILED_INSERT).
				ReturnCode unlockCode = unlockPendingDividend(applicationData);
				// For example, a successful insert followed by an unlock that deletes one row
				// returns DATA_SUCCESSFULLY_UNLOCK. An insert that affects zero rows returns
				// DATA_FAILED_INSERT whatever the unlock reported.
				if (!returnCode.equals(ReturnCode.DATA_FAILED_INSERT))
					returnCode = unlockCode;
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
	 * Check if input Dividend date is the latest version
	 * @param dividend
	 * @return the ReturnCode of version checking (VALID_DATA_VERSION/INVALID_DATA_VERSION)
	 * @throws DraritorException
	 */
	public ReturnCode checkDataVersion(Dividend dividend) throws DraritorException {
		
		ReturnCode code = null;

		try {
			logger.info("check data version");
			
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");

			// Despite its name, this date comes from the caller's copy of the dividend; the value
			// read from the database is currentVersionDate.
			Date dbVersionDate = dividend.getLastVersionDate();

			logger.info("dividendID version date="+dividend.getDividendId());			
			Date currentVersionDate = dao.getDividendVersionDate(dividend.getDividendId());
			
			logger.info("db : "+dbVersionDate);
			logger.info("current : "+currentVersionDate);

			// A missing date on either side counts as stale, so a stored record with no version
			// date can never pass. Equality is exact to the millisecond, so 10:00:00.000 against
			// 10:00:00.001 gives INVALID_DATA_VERSION.
			if (dbVersionDate == null || currentVersionDate == null) {
				code = ReturnCode.INVALID_DATA_VERSION;
			} else if (dbVersionDate.compareTo(currentVersionDate) == 0) {
				code = ReturnCode.VALID_DATA_VERSION;
			} else {
				code = ReturnCode.INVALID_DATA_VERSION;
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
	 * Check if input dividend is a duplicate Dividend (pending)
	 * @param dividend
	 * @return the ReturnCode of result (CODE_ALREADY_USED_IN_PENDING/CODE_AVAILABLE)
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicatePendingDividend(Dividend dividend) throws DraritorException {
		
		ReturnCode returnCode = null;

		try {
			logger.info("check duplicate pending record");
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");

			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

			// The key is the product id string joined to the NAV date formatted with
			// FormatterUtil's date format, with no separator. It must be built exactly as in
			// lockPendingInsertDividend or pending creates go undetected. The count is limited to
			// CREATE_DIVIDEND, so update locks keyed by dividend id are not matched here.
			long result = dao.countDuplicatePendingRecord(dividend.getProductId().toString() + sdf.format(dividend.getNavDate()), TransactionType.CREATE_DIVIDEND);

			returnCode = (result > 0) ? ReturnCode.CODE_ALREADY_USED_IN_PENDING : ReturnCode.CODE_AVAILABLE;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;

	}

	/**
	 * Check for duplicate Dividend
	 * @param dividend
	 * @return the ReturnCode of result (DATA_ALREADY_EXISTS/DATA_NOT_EXISTS)
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicateDividend(Dividend dividend) throws DraritorException {
		
		ReturnCode returnCode = null;

		try {
			logger.info("check duplicate record");
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");

			// Counts committed dividends by product id and NAV date; any count above zero, even a
			// count of two, gives DATA_ALREADY_EXISTS.
			long result = dao.countDividendByCode(dividend.getProductId(),dividend.getNavDate());

			returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS : ReturnCode.DATA_NOT_EXISTS;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;

	}

	/**
	 * Check for pending Dividend
	 * @param dividend
	 * @return the ReturnCode of result (DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL/DATA_NOT_EXISTS_IN_PENDING_APPROVAL)
	 * @throws DraritorException
	 */
	public ReturnCode checkPendingDividend(Dividend dividend) throws DraritorException {
		
		// Starts from the "pending exists" code, so only a count of exactly zero switches it to
		// DATA_NOT_EXISTS_IN_PENDING_APPROVAL.
		ReturnCode pendingRecord = ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL;

		try {
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");
			// Passes the dividend id in string form, the same form both lock methods store as the
			// data id.
			long result = dao.countPendingRecord(dividend.getDividendId().toString());
			
			if (result == 0){
				pendingRecord = ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL;
			}
			else {
				logger.debug("there is pending record");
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
	 * Insert Dividend into database
	 * @param dividend
	 * @return the ReturnCode of result (DATA_SUCCESSFULLY_INSERT/DATA_FAILED_INSERT)
	 * @throws DraritorException
	 */
	public ReturnCode insertDividendTransaction(Dividend dividend) throws DraritorException {
		
		ReturnCode returnCode = null;

		try {
			logger.info("insert dividend : " + dividend);
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");

			int result = dao.addDividend(dividend);

			// The DAO's affected-row count decides the result: zero rows gives DATA_FAILED_INSERT
			// rather than an exception.
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;
	}

	/**
	 * Update Dividend in the database
	 * @param dividend
	 * @return the ReturnCode of result (DATA_SUCCESSFULLY_INSERT/DATA_FAILED_INSERT)
	 * @throws DraritorException
	 */
	public ReturnCode updateDividendTransaction(Dividend dividend) throws DraritorException {
		
		ReturnCode returnCode = null;

		try {
			logger.info("insert dividend : " + dividend);
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");
			int result = dao.updateDividend(dividend);

			// An update reports through the insert codes, and authorizeDividend relies on this
			// when it keeps DATA_FAILED_INSERT over the unlock result.
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;
	}

	/**
	 * Load single Dividend detail By Id
	 * @param dividendId Id of Dividend
	 * @return Dividend
	 * @throws DraritorException
	 */
	public Dividend loadDividendDetail(UUID dividendId) throws DraritorException {
		
		Dividend dividend = null;

		try {
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");

			dividend = dao.getDividend(dividendId);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return dividend;

	}

	/**
	 * Insert a new pending Dividend into database
	 * @param dividend
	 * @return ReturnCode of result (DATA_SUCCESSFULLY_LOCK_INSERT/DATA_FAILED_LOCK)
	 * @throws DraritorException
	 */
	public ReturnCode lockPendingInsertDividend(Dividend dividend) throws DraritorException {
		
		ReturnCode returnCode = null;

		try {
			logger.info("lock pending dividend");
			SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");

			ReservedCode reservedCode = new ReservedCode();

			reservedCode.setTrxType(TransactionType.CREATE_DIVIDEND.getCode());
			// The lock gets its own random transaction id, not the workflow transaction id carried
			// in the submission header.
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(dividend.getDividendId().toString());
			// A create lock is keyed per product and NAV date, so two different new dividends for
			// the same product and day collide in checkDuplicatePendingDividend.
			reservedCode.setUniqueCode(dividend.getProductId().toString() + sdf.format(dividend.getNavDate()));
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = dao.addPendingRecord(reservedCode);

			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT : ReturnCode.DATA_FAILED_LOCK;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;
	}

	/**
	 * Insert a pending update record for Dividend into database
	 * @param dividend
	 * @return ReturnCode of result (DATA_SUCCESSFULLY_LOCK_UPDATE/DATA_FAILED_LOCK)
	 * @throws DraritorException
	 */
	public ReturnCode lockPendingUpdateDividend(Dividend dividend) throws DraritorException {
		
		ReturnCode returnCode = null;

		try {
			logger.info("lock pending dividend");
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");

			ReservedCode reservedCode = new ReservedCode();

			reservedCode.setTrxType(TransactionType.UPDATE_DIVIDEND.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(dividend.getDividendId().toString());
			// An update lock is keyed by the dividend id itself, so it blocks only further updates
			// to that one record, through checkPendingDividend.
			reservedCode.setUniqueCode(dividend.getDividendId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = dao.addPendingRecord(reservedCode);

			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE : ReturnCode.DATA_FAILED_LOCK;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;
	}

	/**
	 * Unlock existing pending Dividend (delete from pending table)
	 * @param dividend
	 * @return ReturnCode of result (DATA_SUCCESSFULLY_UNLOCK/DATA_FAILED_UNLOCK)
	 * @throws DraritorException
	 */
	public ReturnCode unlockPendingDividend(Dividend dividend) throws DraritorException {
		
		ReturnCode returnCode = null;

		try {
			logger.info("unlock pending dividend");
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");

			// Deletes by the dividend id string. When no row matches, for example because no lock
			// was ever written, the result is DATA_FAILED_UNLOCK rather than an exception.
			int result = dao.deletePendingRecordById(dividend.getDividendId().toString());

			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;

		} catch (DraritorException ex) {
			// Unlike the other methods, this one also logs a DraritorException before rethrowing
			// it.
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;
	}

	/**
	 * Reject Dividend transaction
	 * @param avmData
	 * @param rejectionNote
	 * @param dividend
	 * @return return code of the result
	 * @throws DraritorException
	 */
	public ReturnCode rejectDividend(AVMApplicationData avmData, String rejectionNote, Dividend dividend) throws DraritorException {
		
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();

		// Rejection only calls the gateway and deletes no pending record, unlike approval and
		// cancellation, so the lock written at submission stays in place.
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.DIVIDEND.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The caller supplies the dividend object directly; nothing is deserialized from
			// avmData here.
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, dividend);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}
		return returnCode;
	}

	/**
	 * Search Dividend by product id and NAV date
	 * @param productId
	 * @param navDate
	 * @return the Dividend object
	 * @throws DraritorException
	 */
	public Dividend searchDividend(UUID productId, Date navDate) throws DraritorException {

		Dividend dividend = null;

		try {
			this.dao = (DividendDAO) ContextHelper.getApplicationContext().getBean("DividendDAO");

			dividend = dao.getDividendByDate(productId, navDate);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return dividend;

	}

	/**
	 * Submit Dividend for approval
	 * @param trxType
	 * @param dividend (object to be submitted)
	 * @param newDividend (current object for the message header)
	 * @param prevDividend (previous object for the message header)
	 * @return ReturnCode of result
	 * @throws DraritorException
	 */
	public ReturnCode submitDividend(TransactionType trxType, Dividend dividend, Dividend newDividend, Dividend prevDividend) throws DraritorException {

		MessageHeader userHeader = new MessageHeader();

		// Each submission starts a new workflow transaction with a fresh random id.
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.DIVIDEND.getCode());

		userHeader.setPreviousObject(prevDividend);
		userHeader.setCurrentObject(newDividend);

		// These stamps are applied to the caller's object before validation, so they remain on it
		// even when a check below stops the submission.
		setLastUpdatedBy(dividend);
		setLastUpdatedDate(dividend);
		setLastApprovedBy(dividend);
		setLastApprovedDate(dividend);
		
		
		// For a create, the committed-record check runs first and the pending-lock check second,
		// and the first failing code is returned before the gateway is called. For example, an
		// existing committed dividend for the same product and NAV date returns
		// DATA_ALREADY_EXISTS.
		if (trxType.equals(TransactionType.CREATE_DIVIDEND)) {

			setCreatedBy(dividend);
			setCreatedDate(dividend);
			ReturnCode duplicateRecord = checkDuplicateDividend(dividend);

			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			} else {
				ReturnCode pendingRecord = checkDuplicatePendingDividend(dividend);

				if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
					return pendingRecord;
				}
			}

		} else if (trxType.equals(TransactionType.UPDATE_DIVIDEND)) {
			// For an update, a stale version date returns INVALID_DATA_VERSION before the
			// pending-lock check. Any transaction type other than create or update skips
			// validation entirely.
			ReturnCode dataVersion = checkDataVersion(dividend);

			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			} else {
				ReturnCode pendingRecord = checkPendingDividend(dividend);
				if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
					return pendingRecord;
				}
			}
		}

		try {
			ReturnCode result;
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			result = gateWay.submitData(trxType, dividend, userHeader);

			// AVM_NO_WORKFLOW means no approval step applies, so the version date is stamped and
			// the record is written immediately. The write's code then replaces the gateway's
			// code.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(dividend);
				if (trxType.equals(TransactionType.CREATE_DIVIDEND)) {
					result = insertDividendTransaction(dividend);
				} else if (trxType.equals(TransactionType.UPDATE_DIVIDEND)) {
					result = updateDividendTransaction(dividend);
				}
			} else if (!result.isError()) {
				if (trxType.equals(TransactionType.CREATE_DIVIDEND)) {
					result = lockPendingInsertDividend(dividend);
				} else if (trxType.equals(TransactionType.UPDATE_DIVIDEND)) {
					result = lockPendingUpdateDividend(dividend);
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
	 * Cancel submission of selected Dividend
	 * @param avmData
	 * @return the ReturnCode of result
	 * @throws DraritorException
	 */
	public ReturnCode cancelDividend(AVMApplicationData avmData) throws DraritorException {

		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();

		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.DIVIDEND.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// This deserialized copy is used only for the unlock below; the gateway receives a
			// second, separately deserialized object.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader,
					Serialization.deserializedObject(avmData.getSerializedData()));
			// The unlock's result is ignored, so the caller sees the gateway's code even when no
			// pending row was deleted.
			if (!returnCode.isError()) {
				unlockPendingDividend((Dividend) serializedData);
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
	 * Resubmit Dividend
	 * @param avmData (holds the previously submitted Dividend)
	 * @param newDividend (object to be submitted)
	 * @return ReturnCode of result
	 * @throws DraritorException
	 */
	public ReturnCode resubmitDividend(AVMApplicationData avmData, Dividend newDividend) throws DraritorException {
		
		// This deserialization runs outside the try block, so any exception it throws propagates
		// without the ERROR_MANAGER wrapping.
		Dividend currentDividend = (Dividend) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();

		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.DIVIDEND.getCode());

		userHeader.setPreviousObject(currentDividend);
		userHeader.setCurrentObject(newDividend);
		
		setLastUpdatedBy(newDividend);
		setLastUpdatedDate(newDividend);
		setLastApprovedBy(newDividend);
		setLastApprovedDate(newDividend);

		// The duplicate checks run again only when a create resubmission carries a different
		// dividend id. Update resubmissions, and creates with the same id, skip validation and
		// keep their existing lock.
		if (!currentDividend.getDividendId().equals(newDividend.getDividendId()) && avmData.getTrxType() == TransactionType.CREATE_DIVIDEND.getCode()) {
			
			setCreatedBy(newDividend);
			setCreatedDate(newDividend);
			ReturnCode duplicateRecord = checkDuplicateDividend(newDividend);

			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			} else {
				ReturnCode pendingRecord = checkDuplicatePendingDividend(newDividend);

				if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
					return pendingRecord;
				}
			}

		}

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newDividend);

			// On success, the old dividend's lock is swapped for one on the new dividend. For
			// example, with old id A and new id B, the pending rows for A are deleted and a lock
			// keyed on B's product and NAV date is added. The unlock result is discarded, and the
			// lock result is returned.
			if (!returnCode.isError() && !currentDividend.getDividendId().equals(newDividend.getDividendId()) && avmData.getTrxType() == TransactionType.CREATE_DIVIDEND.getCode()) {
			
					unlockPendingDividend(currentDividend);
					returnCode = lockPendingInsertDividend(newDividend);
			}
			
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);

		}

		return returnCode;
	}

}
