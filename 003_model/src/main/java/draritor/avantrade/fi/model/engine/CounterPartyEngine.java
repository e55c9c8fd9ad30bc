/*
 * Maintains counter party records: it runs lookup checks through the DAO, reserves records
 * awaiting approval as ReservedCode rows, writes records directly, and drives submit, approve,
 * reject, cancel and resubmit through two gateways. submitCounterParty validates by transaction
 * type and then hands the record to AvantradeGateway. On AVM_NO_WORKFLOW it writes the record at
 * once; on any other non-error result it stores a pending lock. authorizeCounterParty later
 * deserializes the queued record and approves it through AVMGateway, and only a completed
 * transaction writes the record and removes the lock. Every method fetches the DAO into the shared
 * instance field, and each wraps unexpected exceptions as an ERROR_MANAGER DraritorException.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.CounterPartyDAO;
import draritor.avantrade.fi.model.domain.CounterParty;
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

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CounterPartyEngine extends CommonEngine {

	/**
	 * Not injected: every method reassigns it from the application context before use, so it is
	 * instance state that each call overwrites.
	 */
	private CounterPartyDAO dao;
	private static final Logger logger = LogManager.getLogger(CounterPartyEngine.class);
	/**
	 * Passed as the first message argument of every mapped ReturnCode built here.
	 */
	private static final String MODULE_NAME = "Counter Party";
	/**
	 * Used only as the third message argument of DATA_STILL_REFERENCED in checkAvailableIntegrity.
	 */
	private static final String DEPENDS_ON_LIST = "Transaction";

	/**
	 * Optimistic version check: compares the last version date carried by the caller's copy with
	 * the one the DAO reads for the same id. Example: a copy loaded with 10:00 while the stored
	 * row says 10:05 gives compareTo != 0 and so INVALID_DATA_VERSION.
	 */
	public ReturnCode checkDataVersion(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("check data version");

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			Date dbVersionDate = pCounterParty.getLastVersionDate();
			logger.info("counterPartyId version date=" + pCounterParty.getCounterPartyId());
			Date currVersionDate = dao.getCounterPartyVersionDate(pCounterParty.getCounterPartyId());
			logger.info("db : " + dbVersionDate);
			logger.info("current : " + currVersionDate);
			// A null on either side, such as a row the DAO no longer finds, is treated as a stale
			// version and never as valid.
			if (dbVersionDate != null && currVersionDate != null) {
				if (dbVersionDate.compareTo(currVersionDate) == 0)
					rc = ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION,
							new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
				else
					rc = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION,
							new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });

			} else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			return rc;
		} catch (DraritorException e) {
			// DraritorException is rethrown as is so it keeps its own code. Anything else is logged
			// and wrapped as ERROR_MANAGER.
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Counts only reservations of type CREATE_COUNTER_PARTY for this code, so a pending update or
	 * delete holding the same code does not block a new create.
	 */
	public ReturnCode checkDuplicatePendingRecord(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("check duplicate pending record");

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			long record = dao.countDuplicatePendingRecord(pCounterParty.getCounterPartyCode(),
					TransactionType.CREATE_COUNTER_PARTY);
			// Any count above zero, including one from another user's pending create, reports the
			// code as already used.
			if (record > 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });

			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Checks committed rows by code only; submitCounterParty pairs it with
	 * checkDuplicatePendingRecord so that both stored and reserved codes are covered.
	 */
	public ReturnCode checkDuplicateRecord(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("check duplicate record");

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			long record = dao.countCounterPartyByCode(pCounterParty.getCounterPartyCode());
			if (record > 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * A zero reference count returns the plain DATA_NOT_REFERENCED constant without a mapped
	 * message, and both callers compare against exactly that constant.
	 */
	public ReturnCode checkAvailableIntegrity(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("check available integrity");

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			long record = dao.countCounterPartyAvailableIntegrity(pCounterParty.getCounterPartyId());
			if (record == 0)
				rc = ReturnCode.DATA_NOT_REFERENCED;
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName(), DEPENDS_ON_LIST });
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Starts from the "already pending" result and overwrites it only when the count is zero, so
	 * every non-zero count, of any transaction type, blocks the caller.
	 */
	public ReturnCode checkPendingRecord(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
		try {
			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			// Pending rows are matched on the id's string form, the same value the lock methods
			// store as dataId.
			if (dao.countPendingRecord(pCounterParty.getCounterPartyId().toString()) == 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			else
				logger.debug("there is pending record");
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Stores a reservation whose dataId and uniqueCode are what checkPendingRecord and
	 * checkDuplicatePendingRecord count later. It needs an authenticated principal for createdBy,
	 * and a zero insert count maps to DATA_FAILED_LOCK.
	 */
	public ReturnCode lockPendingInsertCounterParty(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("lock pending counter party");

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			ReservedCode rs = new ReservedCode();
			rs.setTrxType(TransactionType.CREATE_COUNTER_PARTY.getCode());
			// This random transaction id is generated on its own and is not the one placed in the
			// MessageHeader sent to the gateway.
			rs.setTrxId(UUID.randomUUID());
			rs.setDataId(pCounterParty.getCounterPartyId().toString());
			rs.setUniqueCode(pCounterParty.getCounterPartyCode());
			rs.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			rs.setCreatedDate(new Date());

			int record = dao.addPendingRecord(rs);
			if (record > 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });

			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Same reservation as the insert lock but typed UPDATE_COUNTER_PARTY. checkPendingRecord
	 * counts it, while checkDuplicatePendingRecord, which only counts create reservations, does
	 * not.
	 */
	public ReturnCode lockPendingUpdateCounterParty(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("lock pending counter party");

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			ReservedCode rs = new ReservedCode();
			rs.setTrxType(TransactionType.UPDATE_COUNTER_PARTY.getCode());
			rs.setTrxId(UUID.randomUUID());
			rs.setDataId(pCounterParty.getCounterPartyId().toString());
			rs.setUniqueCode(pCounterParty.getCounterPartyCode());
			rs.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			rs.setCreatedDate(new Date());

			int record = dao.addPendingRecord(rs);
			if (record > 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Same reservation typed DELETE_COUNTER_PARTY, which blocks further updates or deletes of this
	 * id through checkPendingRecord until it is unlocked.
	 */
	public ReturnCode lockPendingDeleteCounterParty(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("lock pending counter party");

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			ReservedCode rs = new ReservedCode();
			rs.setTrxType(TransactionType.DELETE_COUNTER_PARTY.getCode());
			rs.setTrxId(UUID.randomUUID());
			rs.setDataId(pCounterParty.getCounterPartyId().toString());
			rs.setUniqueCode(pCounterParty.getCounterPartyCode());
			rs.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			rs.setCreatedDate(new Date());

			int record = dao.addPendingRecord(rs);
			if (record > 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Removes pending rows by the id's string form; a zero delete count, for example when no lock
	 * exists, maps to DATA_FAILED_UNLOCK.
	 */
	public ReturnCode unlockPendingCounterParty(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("unlock pending counter party");

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			int record = dao.deletePendingRecordById(pCounterParty.getCounterPartyId().toString());
			if (record > 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Filter and paging values go to the DAO unchanged; whatever it does with null filters or a
	 * zero limit decides the result.
	 */
	public List<CounterParty> searchCounterParty(String pCounterPartyCode, String pCounterPartyName, int pOffset,
			int pLimit) throws DraritorException {
		List<CounterParty> listCounterParty = null;
		try {
			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");

			listCounterParty = dao.listCounterParty(pCounterPartyCode, pCounterPartyName, pOffset, pLimit);
			return listCounterParty;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Direct write with no checks; callers run the version and pending checks first, and an
	 * affected row count of zero maps to DATA_FAILED_UPDATE.
	 */
	public ReturnCode updateCounterParty(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("update counter party : " + pCounterParty);

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");
			int record = dao.updateCounterParty(pCounterParty);
			if (record > 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	public CounterParty loadCounterPartyDetail(UUID pCounterPartyId) throws DraritorException {
		CounterParty counterParty = null;
		try {
			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");
			counterParty = dao.getCounterParty(pCounterPartyId);
			return counterParty;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Direct insert with no duplicate checks of its own; the result comes only from the affected
	 * row count.
	 */
	public ReturnCode insertCounterParty(CounterParty pCounterParty) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("insert counter party : " + pCounterParty);

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");
			int record = dao.addCounterParty(pCounterParty);
			if (record > 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT,
						new Object[] { MODULE_NAME, pCounterParty.getCounterPartyName() });
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Takes the whole object, not just an id, and uses its name for the result message.
	 */
	public ReturnCode deleteCounterParty(CounterParty pCounterPartyId) throws DraritorException {
		ReturnCode rc = null;
		try {
			logger.info("delete counter party : " + pCounterPartyId);

			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");
			int record = dao.deleteCounterParty(pCounterPartyId);
			if (record > 0)
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE,
						new Object[] { MODULE_NAME, pCounterPartyId.getCounterPartyName() });
			else
				rc = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE,
						new Object[] { MODULE_NAME, pCounterPartyId.getCounterPartyName() });
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Unlike the other methods, this one also logs a DraritorException before rethrowing it.
	 */
	public long countCounterParty(String pCounterPartyCode, String pCounterPartyName) throws DraritorException {
		long counterParty = 0;
		try {
			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");
			counterParty = dao.countCounterParty(pCounterPartyCode, pCounterPartyName);
			return counterParty;
		} catch (DraritorException e) {
			logger.error(e.getMessage(), e);
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Same DAO count as checkDuplicateRecord, returned as a raw number instead of a ReturnCode.
	 */
	public long countCounterPartyByCode(String pCounterPartyCode) throws DraritorException {
		long counterParty = 0;
		try {
			dao = (CounterPartyDAO) ContextHelper.getApplicationContext().getBean("CounterPartyDAO");
			counterParty = dao.countCounterPartyByCode(pCounterPartyCode);
			return counterParty;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Only pCounterParty gets audit stamps, checks, gateway submission and the write or lock.
	 * pNewCounterParty and pPrevCounterParty only fill the header's current and previous
	 * snapshots.
	 */
	public ReturnCode submitCounterParty(TransactionType pTrxType, CounterParty pCounterParty,
			CounterParty pNewCounterParty, CounterParty pPrevCounterParty) throws DraritorException {
		MessageHeader uo = new MessageHeader();
		uo.setTrxId(UUID.randomUUID());
		uo.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		uo.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// The submitting user is also recorded as the approver name in this header.
		uo.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		uo.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		uo.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		uo.setModuleId(Module.COUNTER_PARTY.getCode());
		uo.setPreviousObject(pPrevCounterParty);
		uo.setCurrentObject(pNewCounterParty);

		// Audit stamps are applied before any check, so a record rejected by a check still leaves
		// the method carrying the new stamps.
		setLastUpdatedBy(pCounterParty);
		setLastUpdatedDate(pCounterParty);
		setLastApprovedBy(pCounterParty);
		setLastApprovedDate(pCounterParty);

		// pTrxType must be non-null: this call sits outside the try, so a null would fail here
		// without being wrapped as ERROR_MANAGER.
		if (pTrxType.equals(TransactionType.CREATE_COUNTER_PARTY)) {
			setCreatedBy(pCounterParty);
			setCreatedDate(pCounterParty);

			// For a create, the code must be free both among stored rows and among pending create
			// reservations, and the first failing result goes back to the caller unchanged.
			ReturnCode rc = checkDuplicateRecord(pCounterParty);
			if (!rc.equals(ReturnCode.DATA_NOT_EXISTS))
				return rc;

			rc = checkDuplicatePendingRecord(pCounterParty);

			if (!rc.equals(ReturnCode.CODE_AVAILABLE))
				return rc;
		} else if (pTrxType.equals(TransactionType.UPDATE_COUNTER_PARTY)) {
			// For an update, the caller's copy must match the stored version and no pending row
			// may exist for this id, which stops two edits from queueing at once.
			ReturnCode rc = checkDataVersion(pCounterParty);
			if (!rc.equals(ReturnCode.VALID_DATA_VERSION))
				return rc;

			rc = checkPendingRecord(pCounterParty);
			if (!rc.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
				return rc;
		} else if (pTrxType.equals(TransactionType.DELETE_COUNTER_PARTY)) {
			ReturnCode rc = checkDataVersion(pCounterParty);
			if (!rc.equals(ReturnCode.VALID_DATA_VERSION))
				return rc;

			rc = checkPendingRecord(pCounterParty);
			if (!rc.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
				return rc;

			// A delete additionally requires that nothing still references the record. Any other
			// transaction type skips every check.
			rc = checkAvailableIntegrity(pCounterParty);
			if (!rc.equals(ReturnCode.DATA_NOT_REFERENCED))
				return rc;
		}

		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext()
					.getBean("avantradeGateway");
			ReturnCode rc = gateWay.submitData(pTrxType, pCounterParty, uo);

			// No approval workflow applies, so the version stamp is set and the write happens now
			// with no lock; the returned code becomes the write result.
			if (rc.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(pCounterParty);
				if (pTrxType.equals(TransactionType.CREATE_COUNTER_PARTY))
					rc = insertCounterParty(pCounterParty);
				else if (pTrxType.equals(TransactionType.UPDATE_COUNTER_PARTY))
					rc = updateCounterParty(pCounterParty);
				else if (pTrxType.equals(TransactionType.DELETE_COUNTER_PARTY))
					rc = deleteCounterParty(pCounterParty);
			} else if (!rc.isError()) {
				// A workflow was started: the matching lock reserves the record until authorize or
				// cancel releases it. An error result from the gateway is returned unchanged with
				// no lock.
				if (pTrxType.equals(TransactionType.CREATE_COUNTER_PARTY))
					rc = lockPendingInsertCounterParty(pCounterParty);
				else if (pTrxType.equals(TransactionType.UPDATE_COUNTER_PARTY))
					rc = lockPendingUpdateCounterParty(pCounterParty);
				else if (pTrxType.equals(TransactionType.DELETE_COUNTER_PARTY))
					rc = lockPendingDeleteCounterParty(pCounterParty);
			}
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Forwards the rejection with the approver id and remarks. Unlike cancelCounterParty, this
	 * method releases no pending lock itself.
	 */
	public ReturnCode rejectCounterParty(AVMApplicationData avmData, String remarks, CounterParty counterParty)
			throws DraritorException {
		ReturnCode rc = null;
		MessageHeader uo = new MessageHeader();
		uo.setTrxId(avmData.getAvmTrxId());
		uo.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		uo.setRemarks(remarks);
		uo.setModuleId(Module.COUNTER_PARTY.getCode());
		uo.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			rc = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX,
					uo, counterParty);
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * Approval path. The queued record is deserialized from the AVM data, and the transaction type
	 * chooses which snapshots go into the header.
	 */
	public ReturnCode authorizeCounterParty(AVMApplicationData avmData) throws DraritorException {
		ReturnCode rc = null;

		MessageHeader uo = new MessageHeader();
		uo.setTrxId(avmData.getAvmTrxId());
		uo.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		uo.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		uo.setModuleId(Module.COUNTER_PARTY.getCode());
		uo.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			CounterParty cParty = (CounterParty) Serialization.deserializedObject(avmData.getSerializedData());

			// Loaded for every transaction type, but only the update branch uses it, as the
			// previous snapshot.
			CounterParty oldCounterParty = loadCounterPartyDetail(cParty.getCounterPartyId());
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_COUNTER_PARTY) {
				uo.setPreviousObject(null);
				uo.setCurrentObject(cParty);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_COUNTER_PARTY) {
				uo.setPreviousObject(oldCounterParty);
				uo.setCurrentObject(cParty);
			} else {
				// Every type other than create or update lands here and is treated as a delete.
				// References are checked again because some may have been added since submission.
				uo.setPreviousObject(cParty);
				uo.setCurrentObject(null);
				rc = checkAvailableIntegrity(cParty);
				if (!rc.equals(ReturnCode.DATA_NOT_REFERENCED))
					return rc;
			}

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			rc = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX,
					uo, cParty);
			if (!rc.isError()) {
				// Any other non-error code returns the gateway result and leaves the record
				// unwritten and the lock in place.
				if (rc.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					// Stamps are applied to the deserialized copy just before it is written, so
					// the stored row carries the approver and a new version.
					setLastApprovedBy(cParty);
					setLastApprovedDate(cParty);
					setLastVersionDate(cParty);

					if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_COUNTER_PARTY)
						rc = insertCounterParty(cParty);
					else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_COUNTER_PARTY)
						rc = updateCounterParty(cParty);
					else
						rc = deleteCounterParty(cParty);

					// The pending lock is released after the write, and rc then ends as the unlock
					// result after a successful write. A failed write result is returned as is.
					ReturnCode unlockCode = unlockPendingCounterParty(cParty);
					if (rc.equals(ReturnCode.DATA_SUCCESSFULLY_INSERT) || rc.equals(ReturnCode.DATA_SUCCESSFULLY_UPDATE)
							|| rc.equals(ReturnCode.DATA_SUCCESSFULLY_DELETE))
						rc = unlockCode;
				}
			}
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * The submitter cancels with empty remarks. The lock is released only when the gateway reports
	 * no error.
	 */
	public ReturnCode cancelCounterParty(AVMApplicationData avmData) throws DraritorException {
		ReturnCode rc = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.COUNTER_PARTY.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			Object deserializedData = Serialization.deserializedObject(avmData.getSerializedData());
			rc = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX,
					messageHeader, deserializedData);
			if (!rc.isError())
				unlockPendingCounterParty((CounterParty) deserializedData);
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}

	/**
	 * The queued copy is deserialized before the try block, so a failure there is neither logged
	 * nor wrapped by this method.
	 */
	public ReturnCode resubmitCounterParty(AVMApplicationData avmData, CounterParty pCounterParty)
			throws DraritorException {
		CounterParty oldCounterParty = (CounterParty) Serialization.deserializedObject(avmData.getSerializedData());

		ReturnCode rc = null;
		MessageHeader uo = new MessageHeader();
		uo.setTrxId(avmData.getAvmTrxId());
		uo.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		uo.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		uo.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		uo.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		uo.setModuleId(Module.COUNTER_PARTY.getCode());
		uo.setPreviousObject(oldCounterParty);
		uo.setCurrentObject(pCounterParty);

		setLastUpdatedBy(pCounterParty);
		setLastUpdatedDate(pCounterParty);
		setLastApprovedBy(pCounterParty);
		setLastApprovedDate(pCounterParty);

		// Duplicate checks run only when a create's code has changed. Example: queued code A
		// resubmitted as B checks B against stored rows and pending creates, while resubmitting A
		// again skips them because A is already reserved.
		if (!oldCounterParty.getCounterPartyCode().equals(pCounterParty.getCounterPartyCode())) {
			if (avmData.getTrxType() == TransactionType.CREATE_COUNTER_PARTY.getCode()) {
				setCreatedBy(pCounterParty);
				setCreatedDate(pCounterParty);

				rc = checkDuplicateRecord(pCounterParty);
				if (!rc.equals(ReturnCode.DATA_NOT_EXISTS))
					return rc;

				rc = checkDuplicatePendingRecord(pCounterParty);
				if (!rc.equals(ReturnCode.CODE_AVAILABLE))
					return rc;
			}
		}

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			rc = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, uo, pCounterParty);
			if (!rc.isError()) {
				// After a successful resubmit with a changed create code, the reservation moves:
				// the old copy's lock is removed and a new one is stored for the new code. Both
				// results are ignored.
				if (!oldCounterParty.getCounterPartyCode().equals(pCounterParty.getCounterPartyCode())) {
					if (avmData.getTrxType() == TransactionType.CREATE_COUNTER_PARTY.getCode()) {
						unlockPendingCounterParty(oldCounterParty);
						lockPendingInsertCounterParty(pCounterParty);
					}
				}
			}
			return rc;
		} catch (DraritorException e) {
			throw e;
		} catch (Exception e_) {
			logger.error(e_.getMessage(), e_);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e_);
		}
	}
}
