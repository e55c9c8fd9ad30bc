/*
 * Manages exchange rate records through a submit-and-approve flow. A submission is checked, then
 * sent to an approval gateway; the record is either written to the database at once when the
 * gateway reports no workflow, or held as a pending reservation until it is authorized, rejected,
 * cancelled or resubmitted. Reservations are rows built from currency joined with exchange rate
 * date, plus the exchange rate id: the check methods count them, the lock methods add them and the
 * unlock method removes them. Each method looks up its DAO or gateway bean by name on every call.
 * A DraritorException is rethrown as is; any other exception is logged and wrapped with the
 * ERROR_MANAGER code.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ExchangeRateDAO;
import draritor.avantrade.foundation.model.domain.ExchangeRate;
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
 * Declares no instance fields of its own, only static constants. Per-request data comes from the
 * arguments and from the authenticated principal read through SecurityContextHelper.
 */
public class ExchangeRateEngine extends CommonEngine {

	private static final Logger logger = LogManager.getLogger(ExchangeRateDAO.class);
	/**
	 * Label placed into the mapped messages by the version and pending checks; the other methods
	 * pass the same text as a literal.
	 */
	private static final String MODULE_NAME = "Exchange Rate";
	
	/**
	 * Check is data already updated by other users
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDataVersion(ExchangeRate exchangeRate) throws DraritorException {
		// Returns VALID_DATA_VERSION only when the caller's copy still carries the exact stamp
		// stored for that id; anything else maps to INVALID_DATA_VERSION.
		ReturnCode code = null;
		try {
			logger.info("check data version");

			// The DAO is fetched from the application context by bean name on each call rather
			// than held in a field.
			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");
			// Version stamp the caller's copy brought with it when it was loaded; the stored value
			// is read on the next line for comparison.
			Date dbVersionDate = exchangeRate.getLastVersionDate();
			
			logger.info("idexchange : "+exchangeRate.getExchangeRateId());
			Date currentVersionDate = dao.getExchangeRateVersionDate(exchangeRate.getExchangeRateId());

			logger.info("db : "+dbVersionDate);
			logger.info("current : "+currentVersionDate);
			// A missing stamp on either side counts as a conflict, not a match. Example: a copy
			// loaded with stamp 10:00:00 while another user's change has stored 10:05:00 gives
			// compareTo != 0, so the else branch also returns INVALID_DATA_VERSION.
			if (dbVersionDate == null || currentVersionDate == null) {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
						exchangeRate.getCurrency());
			} else if (dbVersionDate.compareTo(currentVersionDate) == 0) {
				code = ReturnCode.VALID_DATA_VERSION;
			} else {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
						exchangeRate.getCurrency());
			}

			return code;
		} catch (DraritorException ex) {
			throw ex;

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Check if there is pending record in database
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkPendingRecord(ExchangeRate exchangeRate) throws DraritorException {
		// Starts from the "already pending" code and switches only when the count is zero, so any
		// nonzero count, including more than one reservation, reports a pending record.
		ReturnCode pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				MODULE_NAME, exchangeRate.getCurrency());

		// This lookup sits outside the try, so a failure here escapes without being logged or
		// wrapped.
		ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

		try {
			// Counts by the exchange rate id string, the same value the lock methods store as the
			// reservation's data id.
			if (dao.countPendingRecord(exchangeRate.getExchangeRateId().toString()) == 0) {
				pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
						MODULE_NAME, exchangeRate.getCurrency());
			} else {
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
	 * Check if there is same code already in database
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicateRecord(ExchangeRate exchangeRate) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate record");

			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			// Counts stored rows with the same currency and exchange rate date. Example: a rate
			// already saved for that currency on that date gives result 1, so DATA_ALREADY_EXISTS
			// is returned and submitExchangeRate stops there.
			long result = dao.countExchangeRateByCode(exchangeRate.getCurrency(),exchangeRate.getExchangeRateDate());
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, "Exchange Rate", exchangeRate.getCurrency())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, "Exchange Rate", exchangeRate.getCurrency());

			return returnCode;
		} catch (Exception ex) {
			// This method has a single catch, so a DraritorException thrown by the DAO is also
			// logged and rewrapped with ERROR_MANAGER.
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Check if there is same code already in pending record database
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicatePendingRecord(ExchangeRate exchangeRate) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate pending record");

			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			// The pending key is the string form of currency followed by date, limited to create
			// reservations. It must be built the same way as the unique code in the lock methods,
			// or a pending create would go unseen.
			long result = dao.countDuplicatePendingRecord(exchangeRate.getCurrency()+exchangeRate.getExchangeRateDate(),
					TransactionType.CREATE_EXCHANGE_RATE);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, "Exchange Rate",
							exchangeRate.getCurrency())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, "Exchange Rate",
							exchangeRate.getCurrency());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Lock unapproved exchange rate data when trying to insert new exchange rate
	 * data to database
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode lockPendingInsertExchangeRate(ExchangeRate exchangeRate) throws DraritorException {

		// Adds a create reservation so that later create submissions for the same currency and
		// date are refused while this one awaits approval.
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending exchange rate");

			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			// The reservation's transaction id is a fresh random UUID, separate from the one
			// placed in the message header by submitExchangeRate.
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_EXCHANGE_RATE.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			// Same currency-plus-date key that checkDuplicatePendingRecord searches for.
			reservedCode.setUniqueCode(exchangeRate.getCurrency()+exchangeRate.getExchangeRateDate());
			// The data id ties the reservation to the record; unlockPendingExchangeRate deletes by
			// this value and checkPendingRecord counts by it.
			reservedCode.setDataId(exchangeRate.getExchangeRateId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			// A positive row count means the reservation was stored; zero maps to DATA_FAILED_LOCK
			// instead of throwing.
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, "Exchange Rate",
							exchangeRate.getCurrency())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, "Exchange Rate",
							exchangeRate.getCurrency());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Lock unapproved exchange rate data when trying to update selected exchange
	 * rate data
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */

	public ReturnCode lockPendingUpdateExchangeRate(ExchangeRate exchangeRate) throws DraritorException {
		// Same reservation as the insert lock, differing only in transaction type and success
		// code.
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending exchange rate");

			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			ReservedCode reservedCode = new ReservedCode();
			// Marks the reservation as an update; checkDuplicatePendingRecord filters on the
			// create type, so this row never blocks a new create with the same key.
			reservedCode.setTrxType(TransactionType.UPDATE_EXCHANGE_RATE.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(exchangeRate.getCurrency()+exchangeRate.getExchangeRateDate());
			reservedCode.setDataId(exchangeRate.getExchangeRateId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, "Exchange Rate",
							exchangeRate.getCurrency())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, "Exchange Rate",
							exchangeRate.getCurrency());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Lock unapproved exchange rate data when trying to delete selected exchange
	 * rate data
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode lockPendingDeleteExchangeRate(ExchangeRate exchangeRate) throws DraritorException {

		// Same reservation again, tagged as a delete and reporting DATA_SUCCESSFULLY_LOCK_DELETE.
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending exchange rate");

			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.DELETE_EXCHANGE_RATE.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(exchangeRate.getCurrency()+exchangeRate.getExchangeRateDate());
			reservedCode.setDataId(exchangeRate.getExchangeRateId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, "Exchange Rate",
							exchangeRate.getCurrency())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, "Exchange Rate",
							exchangeRate.getCurrency());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Unlock selected pending exchange rate data
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode unlockPendingExchangeRate(ExchangeRate exchangeRate) throws DraritorException {
		// Releases reservations for the record, whatever transaction type they were made under,
		// because the delete is keyed only by the exchange rate id.
		ReturnCode returnCode = null;
		try {
			logger.info("unlock pending exchange rate");

			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			// Zero deleted rows gives DATA_FAILED_UNLOCK rather than an exception; callers in this
			// class other than authorizeExchangeRate ignore this code.
			int result = dao.deletePendingRecordById(exchangeRate.getExchangeRateId().toString());
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, "Exchange Rate",
							exchangeRate.getCurrency())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, "Exchange Rate",
							exchangeRate.getCurrency());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Update selected exchange rate data
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode updateExchangeRate(ExchangeRate exchangeRate) throws DraritorException {
		// Writes the caller's object over the stored row; the version check, if any, has to be
		// done beforehand by the caller.
		ReturnCode returnCode = null;
		try {
			logger.info("update exchange rate : " + exchangeRate);

			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			// Zero affected rows, for example when no row has this id, maps to DATA_FAILED_UPDATE
			// rather than throwing.
			int result = dao.updateExchangeRate(exchangeRate);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, "Exchange Rate",
							exchangeRate.getCurrency())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, "Exchange Rate",
							exchangeRate.getCurrency());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Insert new exchange rate data
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode insertNewExchangeRate(ExchangeRate exchangeRate) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("insert exchange rate : " + exchangeRate);

			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			// Starts at zero so that a DAO result of 0 maps to DATA_FAILED_INSERT.
			int result = 0;
			result = dao.addExchangeRate(exchangeRate);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, "Exchange Rate",
							exchangeRate.getCurrency())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, "Exchange Rate",
							exchangeRate.getCurrency());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Delete selected exhange rate data
	 * 
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode deleteExchangeRate(ExchangeRate exchangeRate) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("delete exchange rate : " + exchangeRate);

			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			int result = 0;
			// A positive count maps to DATA_SUCCESSFULLY_DELETE; zero rows maps to
			// DATA_FAILED_DELETE.
			result = dao.deleteExchangeRate(exchangeRate);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, "Exchange Rate",
							exchangeRate.getCurrency())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, "Exchange Rate",
							exchangeRate.getCurrency());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Load exchange rate data from database by exhange rate id
	 * 
	 * @param exchangeRateId
	 * @return ExchangeRate
	 * @throws DraritorException
	 */
	public ExchangeRate loadExchangeRateDetail(UUID exchangeRateId) throws DraritorException {
		// authorizeExchangeRate uses this to fetch the stored version it sends as the previous
		// object for updates.
		ExchangeRate exchangeRate = null;
		try {
			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");
			// Passes the DAO result through unchanged; there is no null check here.
			exchangeRate = dao.getExchangeRate(exchangeRateId);

			return exchangeRate;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Search exchange rate data from database by exchange rate date
	 * 
	 * @param month
	 * @param year
	 * @param offset from index
	 * @param limit row
	 * @return List<ExchangeRate>
	 * @throws DraritorException
	 */
	public List<ExchangeRate> searchExchangeRate(int month, int year, int offset, int limit) throws DraritorException {
		// Paged read for one month of one year; offset and limit go to the DAO as given. Example:
		// a third page of 20 rows would pass offset 40 and limit 20.
		List<ExchangeRate> result = null;
		try {
			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");
			result = dao.listExchangeRate(month, year, offset, limit);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Count exchange rate data from database by exchange rate date
	 * 
	 * @param month
	 * @param year
	 * @return Long
	 * @throws DraritorException
	 */
	public long countExchangeRate(int month, int year) throws DraritorException {
		long result = 0L;
		try {
			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");

			// Total for the same month and year filter, used with searchExchangeRate to size the
			// pages.
			result = dao.countExchangeRate(month, year);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Prepare data to be sent to AVM by specifying transaction type and checking
	 * 
	 * @param trxType
	 * @param exchangeRate
	 * @param newExchangeRate 
	 * @param prevExchangeRate 
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode submitExchangeRate(TransactionType trxType, ExchangeRate exchangeRate, ExchangeRate newExchangeRate, ExchangeRate prevExchangeRate)
			throws DraritorException {
		// The header describes who submitted and what changed; every principal field is read from
		// the authenticated user at call time.
		MessageHeader userHeader = new MessageHeader();
		// Fresh transaction id for this submission; later actions reuse the workflow's own id
		// taken from AVMApplicationData.
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// At submit time the approver name is filled with the submitter's own username.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.EXCHANGE_RATE.getCode());
		// The header carries the caller's previous and new versions, while exchangeRate is the
		// object that is checked, sent to the gateway and written.
		userHeader.setPreviousObject(prevExchangeRate);
		userHeader.setCurrentObject(newExchangeRate);
		// Audit fields are stamped before the checks, so they travel with the object to the
		// gateway and to any direct write.
		setLastUpdatedBy(exchangeRate);
		setLastUpdatedDate(exchangeRate);
		setLastApprovedBy(exchangeRate);
		setLastApprovedDate(exchangeRate);

		// Each branch returns early with the first failing check's code, before anything is sent
		// or locked. A transaction type outside these three skips all checks.
		if (trxType.equals(TransactionType.CREATE_EXCHANGE_RATE)) {
			setCreatedBy(exchangeRate);
			setCreatedDate(exchangeRate);

			// A create must not collide with a stored row that has the same currency and date.
			ReturnCode duplicateRecord = checkDuplicateRecord(exchangeRate);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}

			// A create also must not collide with another create that is still awaiting approval
			// under the same key.
			ReturnCode pendingRecord = checkDuplicatePendingRecord(exchangeRate);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}

		} else if (trxType.equals(TransactionType.UPDATE_EXCHANGE_RATE)) {

			// The version check runs before the pending check, so a stale copy is refused even
			// when no reservation exists.
			ReturnCode dataVersion = checkDataVersion(exchangeRate);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}

			// Any open reservation on this id, of any type, blocks the update.
			ReturnCode pendingRecord = checkPendingRecord(exchangeRate);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}

		} else if (trxType.equals(TransactionType.DELETE_EXCHANGE_RATE)) {

			// Same two checks as for an update, in the same order.
			ReturnCode dataVersion = checkDataVersion(exchangeRate);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}

			ReturnCode pendingRecord = checkPendingRecord(exchangeRate);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
		}

		try {

			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			// The gateway decides whether an approval workflow applies; its code drives which of
			// the branches below runs.
			ReturnCode result = gateWay.submitData(trxType, exchangeRate, userHeader);

			// No workflow means no approval is needed: the version stamp is set and the change is
			// written at once, with no reservation. Example: a create answered with
			// AVM_NO_WORKFLOW ends in insertNewExchangeRate and returns DATA_SUCCESSFULLY_INSERT.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(exchangeRate);
				if (trxType.equals(TransactionType.CREATE_EXCHANGE_RATE)) {
					result = insertNewExchangeRate(exchangeRate);
				} else if (trxType.equals(TransactionType.UPDATE_EXCHANGE_RATE)) {
					result = updateExchangeRate(exchangeRate);
				} else if (trxType.equals(TransactionType.DELETE_EXCHANGE_RATE)) {
					result = deleteExchangeRate(exchangeRate);
				}
			} else if (!result.isError()) {
				if (trxType.equals(TransactionType.CREATE_EXCHANGE_RATE)) {
					result = lockPendingInsertExchangeRate(exchangeRate);
				} else if (trxType.equals(TransactionType.UPDATE_EXCHANGE_RATE)) {
					result = lockPendingUpdateExchangeRate(exchangeRate);
				} else if (trxType.equals(TransactionType.DELETE_EXCHANGE_RATE)) {
					result = lockPendingDeleteExchangeRate(exchangeRate);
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
	 * Send authorization flag to AVM to authorize selected exchange rate data
	 * 
	 * @param applicationData
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode authorizeExchangeRate(AVMApplicationData applicationData) throws DraritorException {
		// Approves a pending transaction; the database changes only when the gateway reports that
		// the transaction completed.
		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		// Reuses the workflow's transaction id so the gateway can match the pending transaction.
		userHeader.setTrxId(applicationData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.EXCHANGE_RATE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			// The record as it was submitted, restored from the workflow's serialized data; the
			// cast requires that data to be an ExchangeRate.
			ExchangeRate applicationBusinessRecord = (ExchangeRate) draritor.util.Serialization
					.deserializedObject(applicationData.getSerializedData());
			// Loaded for every type, but only the update branch below uses it, as the previous
			// object.
			ExchangeRate oldExchangeRate = this.loadExchangeRateDetail(applicationBusinessRecord.getExchangeRateId());

			// The header's previous and current objects depend on the type; the final else covers
			// delete and any other type code.
			if (TransactionType.fromInt(applicationData.getTrxType()) == TransactionType.CREATE_EXCHANGE_RATE) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationBusinessRecord);
			} else if (TransactionType.fromInt(applicationData.getTrxType()) == TransactionType.UPDATE_EXCHANGE_RATE) {
				userHeader.setPreviousObject(oldExchangeRate);
				userHeader.setCurrentObject(applicationBusinessRecord);
			} else {
				userHeader.setPreviousObject(applicationBusinessRecord);
				userHeader.setCurrentObject(null);
			}

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The deserialized record, not the stored one, is what gets approved and later
			// written.
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(applicationData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationBusinessRecord);

			// Any other code, error or not, is returned without touching the database or the
			// reservation.
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				// Approval and version stamps go onto the deserialized record before it is
				// written.
				setLastApprovedBy(applicationBusinessRecord);
				setLastApprovedDate(applicationBusinessRecord);
				setLastVersionDate(applicationBusinessRecord);

				// Any type other than create or update falls through to a delete of the record.
				if (TransactionType.fromInt(applicationData.getTrxType()) == TransactionType.CREATE_EXCHANGE_RATE) {
					returnCode = insertNewExchangeRate(applicationBusinessRecord);
				} else if (TransactionType.fromInt(applicationData.getTrxType()) == TransactionType.UPDATE_EXCHANGE_RATE) {
					returnCode = updateExchangeRate(applicationBusinessRecord);
				} else {
					returnCode = deleteExchangeRate(applicationBusinessRecord);
				}
				// The reservation is released whatever the insert, update or delete returned. A
				// failed write's code is what this method returns; otherwise the unlock result is.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingExchangeRate(applicationBusinessRecord));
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
	 * Send rejection flag to AVM to reject selected exchange rate data
	 * 
	 * @param applicationData
	 * @param rejectionNote
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode rejectExchangeRate(AVMApplicationData applicationData, String rejectionNote,
			ExchangeRate exchangeRate) throws DraritorException {
		ReturnCode returnCode = null;

		// The rejection note travels as the header's remarks; no approver name is set on this
		// path.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(applicationData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.EXCHANGE_RATE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// Forwards the caller's exchangeRate rather than the workflow's serialized data, and
			// changes neither the database nor the reservation here.
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(applicationData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, exchangeRate);

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Send cancellation flag to AVM to cancel selected exchange rate data
	 * 
	 * @param applicationData
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode cancelExchangeRate(AVMApplicationData applicationData) throws DraritorException {
		ReturnCode returnCode = null;

		// A cancel is made as the submitter, so the submitter id is filled in and the remarks are
		// an empty string.
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(applicationData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.EXCHANGE_RATE.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// Deserialized payload sent to the gateway, then reused below to find the reservation
			// to release.
			Object serializedData = draritor.util.Serialization.deserializedObject(applicationData.getSerializedData());

			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(applicationData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);

			// The reservation is released only when the gateway accepts the cancel; the unlock's
			// own code is discarded and the gateway's is returned.
			if (!returnCode.isError()) {
				// This cast assumes the workflow payload is an ExchangeRate.
				unlockPendingExchangeRate((ExchangeRate) serializedData);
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
	 * Prepare data to be resubmitted to AVM from the end of user
	 * 
	 * @param applicationData
	 * @param exchangeRate
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode resubmitExchangeRate(AVMApplicationData applicationData, ExchangeRate exchangeRate)
			throws DraritorException {
		// Restores the version now held by the workflow. This runs outside the try, so a failure
		// here escapes without being logged or wrapped.
		ExchangeRate currentExchangeRate = (ExchangeRate) draritor.util.Serialization
				.deserializedObject(applicationData.getSerializedData());
		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(applicationData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.EXCHANGE_RATE.getCode());
		// Previous is what the workflow holds and current is the user's edited version.
		userHeader.setPreviousObject(currentExchangeRate);
		userHeader.setCurrentObject(exchangeRate);
		setLastUpdatedBy(exchangeRate);
		setLastUpdatedDate(exchangeRate);
		setLastApprovedBy(exchangeRate);
		setLastApprovedDate(exchangeRate);

		// Key checks run only for a create whose currency-plus-date key changed. Example: a
		// pending create moved from date A to date B has key B checked against stored rows and
		// pending creates, while a change to the rate value alone keeps the key and skips the
		// checks. Update and delete resubmissions skip them always.
		if (!(currentExchangeRate.getCurrency()+currentExchangeRate.getExchangeRateDate()).equals(exchangeRate.getCurrency()+exchangeRate.getExchangeRateDate())
				&& applicationData.getTrxType() == TransactionType.CREATE_EXCHANGE_RATE.getCode()) {
			
			setCreatedBy(exchangeRate);
			setCreatedDate(exchangeRate);

			ReturnCode duplicateRecord = checkDuplicateRecord(exchangeRate);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}
			
			ReturnCode pendingRecord = checkDuplicatePendingRecord(exchangeRate);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}
		}

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The workflow's existing transaction type is reused, so the resubmission cannot
			// change create into update or delete.
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(applicationData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, exchangeRate);

			// When the gateway accepts a create whose key changed, the reservation moves to the
			// new key; the gateway's code is returned and the lock and unlock codes are discarded.
			if (!returnCode.isError()
					&& !(currentExchangeRate.getCurrency()+currentExchangeRate.getExchangeRateDate()).equals(exchangeRate.getCurrency()+exchangeRate.getExchangeRateDate())
					&& applicationData.getTrxType() == TransactionType.CREATE_EXCHANGE_RATE.getCode()) {
				
				// The old reservation is removed before the new one is added, and both are keyed
				// by the record's id string.
				unlockPendingExchangeRate(currentExchangeRate);
				lockPendingInsertExchangeRate(exchangeRate);
				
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
	 * Load exchange rate data from database by currency code
	 * 
	 * @param currencyCode
	 * @return ExchangeRate
	 * @throws DraritorException
	 */
	public ExchangeRate loadExchangeRateDetail(String currencyCode) throws DraritorException {
		// Overload of the id lookup that reads by currency code through the DAO's String variant
		// and returns its result unchanged.
		ExchangeRate exchangeRate = null;
		try {
			ExchangeRateDAO dao = (ExchangeRateDAO) ContextHelper.getApplicationContext().getBean("ExchangeRateDAO");
			exchangeRate = dao.getExchangeRate(currencyCode);

			return exchangeRate;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
