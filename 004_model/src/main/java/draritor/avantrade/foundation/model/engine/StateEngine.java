/*
 * Runs checks, lookups and writes for State records through StateDAO, and moves State changes
 * through an approval workflow reached through two gateways. submitState stamps audit fields on
 * the State, checks its data version and whether a pending record exists, then submits it through
 * AvantradeGateway. If no workflow applies, it writes the record at once; otherwise it reserves
 * the state code with a pending record. authorizeState, rejectState, cancelState and resubmitState
 * act on an existing workflow transaction through AVMGateway. Approval writes the approved data
 * and deletes the reservation, and cancellation also deletes it.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.StateDAO;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.State;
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
 * Each operation fetches the StateDAO bean from the application context on every call and keeps it
 * in a shared field; checks return a ReturnCode, while unexpected exceptions are logged and
 * wrapped as ERROR_MANAGER and DraritorException passes through unchanged.
 */
public class StateEngine extends CommonEngine {

	/**
	 * Every public method reassigns this field before using it, so its value between calls means
	 * nothing. As an instance field, it is shared by all callers of the same engine instance.
	 */
	private StateDAO dao;
	private static final Logger logger = LogManager.getLogger(StateDAO.class);

	/**
	 * Module label passed to every mapReturnCodeMessage call, so messages name this module
	 * together with the state name.
	 */
	private static final String MODULE_NAME = "State";

	/**
	 * Compares the version date carried by the caller's State with the date stored for the same
	 * state code. For example, if the caller's copy holds 10:00 and the stored date is 10:05, the
	 * dates differ and INVALID_DATA_VERSION comes back, so the caller must reload before
	 * submitting.
	 */
	public ReturnCode checkDataVersion(State state) throws DraritorException {
		ReturnCode code = null;
		try {
			logger.info("check data version");
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");

			Date dbVersionDate = state.getLastVersionDate();

			Date currentVersionDate = dao.getStateVersionDate(state.getStateCode());
			logger.info("db : " + dbVersionDate);
			logger.info("current : " + currentVersionDate);

			// A null on either side counts as a mismatch and never reaches compareTo, which would
			// throw on a null argument.
			if (dbVersionDate == null || currentVersionDate == null) {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
						state.getStateName());
			} else {
				// Date.compareTo compares millisecond values, so dates that differ by a single
				// millisecond are reported as a version mismatch.
				code = (dbVersionDate.compareTo(currentVersionDate) == 0)
						? ReturnCode.VALID_DATA_VERSION
						: ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
								state.getStateName());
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
	 * Only a count of exactly 1 is valid. A count of 0, or of 2 or more, gives
	 * INVALID_REFERENTIAL_INTEGRITY. These are plain constants with no module or name message
	 * mapped in.
	 */
	public ReturnCode checkReferensialIntegrity(State state) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check referential integrity");
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");
			long result = dao.countStateRefIntegrity(state.getStateCode());

			returnCode = (result == 1) ? ReturnCode.VALID_REFERENTIAL_INTEGRITY
					: ReturnCode.INVALID_REFERENTIAL_INTEGRITY;

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode checkPendingRecord(State state) throws DraritorException {
		// The result starts as "already pending" and switches only when the count is zero, so any
		// nonzero count reports a pending record. This call sits outside the try, so anything it
		// throws propagates without logging or ERROR_MANAGER wrapping.
		ReturnCode pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				MODULE_NAME, state.getStateName());
		try {
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");
			if (dao.countPendingRecord(state.getStateCode()) == 0) {
				pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
						MODULE_NAME, state.getStateName());
			} else {
				logger.debug("there is pending record");
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return pendingRecord;
	}

	/**
	 * Any count above zero means the code is taken, so a count of 2 is treated the same as a count
	 * of 1.
	 */
	public ReturnCode checkDuplicateRecord(State state) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate record");
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");
			long result = dao.countStateByCode(state.getStateCode());

			returnCode = (result > 0)
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME, state.getStateName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, MODULE_NAME, state.getStateName());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode checkDuplicatePendingRecord(State state) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate pending record");
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");
			// Only pending records of type CREATE_STATE are counted, so a code held by a pending
			// update does not make it unavailable here.
			long result = dao.countDuplicatePendingRecord(state.getStateCode(), TransactionType.CREATE_STATE);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
					MODULE_NAME, state.getStateName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, MODULE_NAME, state.getStateName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Reserves the state code by inserting a pending record of type UPDATE_STATE.
	 * unlockPendingState later deletes records by that same state code.
	 */
	public ReturnCode lockPendingUpdateState(State state) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending state");
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_STATE.getCode());
			// The record gets its own random id, which is separate from the transaction id that
			// submitState puts in the workflow header.
			reservedCode.setTrxId(UUID.randomUUID());
			// Both the unique code and the data id are the state code, which is the key that
			// unlockPendingState later deletes by.
			reservedCode.setUniqueCode(state.getStateCode());
			reservedCode.setDataId(state.getStateCode());
			// Requires an authenticated principal, because the creator is taken from the security
			// context.
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = dao.addPendingRecord(reservedCode);

			// The insert's row count decides the outcome. Zero rows gives DATA_FAILED_LOCK as a
			// returned code, not an exception.
			returnCode = (result > 0)
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME,
							state.getStateName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, state.getStateName());

			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Deletes pending records by state code. When nothing matches, zero rows are deleted and
	 * DATA_FAILED_UNLOCK is returned rather than thrown.
	 */
	public ReturnCode unlockPendingState(State state) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("unlock pending state");
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");

			int result = dao.deletePendingRecordById(state.getStateCode());

			returnCode = (result > 0)
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME,
							state.getStateName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, state.getStateName());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes the State exactly as given, so callers stamp the audit and version fields first, as
	 * submitState and authorizeState do. Zero affected rows gives DATA_FAILED_UPDATE.
	 */
	public ReturnCode updateState(State state) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");
			int result = 0;
			result = dao.updateState(state);
			returnCode = (result > 0)
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME,
							state.getStateName())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, state.getStateName());

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Passes offset and limit to the DAO unchanged. No bounds are checked here.
	 */
	public List<State> loadStateList(String countryCode, int offset, int limit) throws DraritorException {
		List<State> result = null;
		try {
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");

			result = dao.listState(countryCode, offset, limit);

		} catch (DraritorException ex) {
			// Only this method logs a DraritorException before rethrowing it. The other methods
			// rethrow without logging.
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return result;
	}

	/**
	 * Returns whatever the DAO returns for the code. authorizeState uses this to load the stored
	 * record as the previous object.
	 */
	public State loadStatedetail(String stateCode) throws DraritorException {
		State state = null;
		try {
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");

			state = dao.getState(stateCode);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return state;
	}

	public List<State> selectStateByName(String stateName, int offset, int limit) throws DraritorException {
		List<State> state = null;
		try {
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");

			state = dao.selectStateByName(stateName, offset, limit);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return state;
	}

	/**
	 * Counts every State with no filter, unlike the two count methods below.
	 */
	public long selectCountState() throws DraritorException {
		long state = 0;
		try {
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");

			state = dao.countState();

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return state;
	}

	public long selectCountStateByCode(String stateCode) throws DraritorException {
		long state = 0;
		try {
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");

			state = dao.countStateByCode(stateCode);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return state;
	}

	/**
	 * Counts by name rather than by code. The name string is passed through unchanged.
	 */
	public long selectCountStateByName(String stateName) throws DraritorException {
		long state = 0;
		try {
			dao = (StateDAO) ContextHelper.getApplicationContext().getBean("StateDAO");

			state = dao.countStateByStateName(stateName);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return state;
	}

	/*
	 * HANDLER
	 */
	public ReturnCode submitState(TransactionType trxType, State state, State newState, State previousState)
			throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		// A fresh transaction id for the new workflow submission. The other workflow methods reuse
		// the id from the AVM data instead.
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// At submission time, the approver name is the submitter's own username.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());

		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.STATE.getCode());

		// The header carries previousState and newState, while the separate state argument is the
		// object that is checked, submitted and written.
		userHeader.setPreviousObject(previousState);
		userHeader.setCurrentObject(newState);

		// The audit stamps go onto the caller's object before any check, so the object is changed
		// even when a check below stops the submission.
		setLastUpdatedBy(state);
		setLastUpdatedDate(state);
		setLastApprovedBy(state);
		setLastApprovedDate(state);

		// The version check runs before the pending check. Either failure is returned as a code,
		// not an exception, so the gateway is never called.
		ReturnCode dataVersion = checkDataVersion(state);

		if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
			return dataVersion;
		}

		ReturnCode pendingRecord = checkPendingRecord(state);

		if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
			return pendingRecord;
		}

		try {

			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext()
					.getBean("avantradeGateway");

			// There are three outcomes. AVM_NO_WORKFLOW means the new version date is stamped and
			// the record is written directly. Any other non-error code locks the code with a
			// pending record. An error code is returned unchanged, with nothing written or locked.
			ReturnCode result = gateWay.submitData(trxType, state, userHeader);
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(state);
				result = updateState(state);
			} else if (!result.isError()) {
				// The lock's code replaces the gateway's code, so a submission that entered the
				// workflow returns DATA_SUCCESSFULLY_LOCK_UPDATE or DATA_FAILED_LOCK.
				result = lockPendingUpdateState(state);
			}
			return result;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode authorizeState(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		// Reuses the workflow transaction id from the AVM data, so approval acts on the existing
		// transaction.
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.STATE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		// Deserialization runs outside the try, so its failures are neither logged nor wrapped as
		// ERROR_MANAGER. The cast assumes the serialized payload is a State.
		State applicationData = (State) Serialization.deserializedObject(avmData.getSerializedData());

		try {
			// Loads the stored record before anything is written, so the header carries the old
			// row next to the data being approved.
			State oldState = loadStatedetail(applicationData.getStateCode());
			userHeader.setPreviousObject(oldState);
			userHeader.setCurrentObject(applicationData);

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Only AVM_TRANSACTION_COMPLETED leads to the write. Any other non-error code is
			// returned as is, and the record and its reservation stay untouched.
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {

				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				// The unlock on the next line runs whatever the update returned, so the
				// reservation is deleted even after a failed write.
				returnCode = updateState(applicationData);

				// A failed update's code is what this method returns; otherwise the unlock's code is.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingState(applicationData));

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
	 * The gateway receives the caller's state argument, not the deserialized AVM data. This method
	 * neither writes the record nor calls unlockPendingState.
	 */
	public ReturnCode rejectState(AVMApplicationData avmData, String rejectionNote, State state) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.STATE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, state);

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	public ReturnCode cancelState(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.STATE.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// Unlike authorizeState, this method deserializes inside the try, so a failure here is
			// wrapped as ERROR_MANAGER.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());

			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);

			// The unlock's result is discarded, so the caller sees the gateway's code even when no
			// pending record was deleted.
			if (!returnCode.isError()) {
				// If the payload is not a State, the cast throws ClassCastException, which is
				// caught below and wrapped as ERROR_MANAGER.
				unlockPendingState((State) serializedData);
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode resubmitState(AVMApplicationData avmData, State newState) throws DraritorException {
		// The stored workflow payload becomes the previous object and newState becomes the current
		// one. This deserialization sits outside the try, so its failures are not wrapped.
		State currentState = (State) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.STATE.getCode());
		userHeader.setPreviousObject(currentState);
		userHeader.setCurrentObject(newState);
		// Unlike submitState, resubmission stamps newState but runs no version or pending check
		// and takes no new lock.
		setLastUpdatedBy(newState);
		setLastUpdatedDate(newState);
		setLastApprovedBy(newState);
		setLastApprovedDate(newState);
		try {

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			// The gateway's code is returned unchanged, and nothing is written locally on
			// resubmission.
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newState);
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
