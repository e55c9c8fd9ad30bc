/*
 * Manages business parameter lookup details. It reads headers and details through a LookupDAO
 * bean, and creates or updates details either directly or through an approval workflow reached via
 * AvantradeGateway and AVMGateway. A submit first runs duplicate, pending and version checks, then
 * hands the detail to the gateway. When the gateway reports no workflow the detail is written at
 * once; otherwise a pending reservation keyed by header id plus lookup code is stored. Later
 * approve, cancel and resubmit calls act on the serialized detail held by the workflow, writing it
 * on final approval and removing or moving the reservation. Every method that calls the DAO first
 * fetches the bean from the application context into the shared dao field, and outcomes are
 * reported as ReturnCode values built from the module label and the lookup code.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.LookupDAO;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.LookupHeader;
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
 * 
 * @Class LookupEngine
 *          Description This Class is the Engine for Foundation BP menu handling
 * 
 */

public class LookupEngine extends CommonEngine {

	/**
	 * Reassigned from the application context at the start of every method that uses it, so no
	 * method depends on an earlier call having set it.
	 */
	private LookupDAO dao;
	static final Logger logger = LogManager.getLogger(LookupEngine.class);
	/**
	 * Bean name passed to the application context to fetch the LookupDAO.
	 */
	private static final String DAO_ID = "LookupDAO";
	/**
	 * Module label given to ReturnCode.mapReturnCodeMessage together with the lookup code to build
	 * each outcome message.
	 */
	private static final String MODULE_NAME = "Business Parameter";
	


	/**
	 * Compares the version date the caller holds with the one stored for the same detail id, so an
	 * update made from stale data is refused. Example: the caller holds T1 and the row still has
	 * T1, giving VALID_DATA_VERSION; if another update moved the row to T2, the dates differ and
	 * INVALID_DATA_VERSION is returned. A missing date on either side is also treated as invalid.
	 */
	public ReturnCode checkDataVersion(LookupDetail lookupDetail) throws DraritorException {
		ReturnCode code = null;
		try {
			Date currentVersionDate = lookupDetail.getLastVersionDate();
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			Date dbVersionDate = dao.getLookupDetailVersionDate(lookupDetail.getLookupDtlId());

			if (dbVersionDate == null || currentVersionDate == null) {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
						lookupDetail.getLookupCode());
			} else {
				// compareTo tests for the exact same instant, so any difference, earlier or later,
				// counts as a stale version.
				code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? ReturnCode.VALID_DATA_VERSION
						: ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
								lookupDetail.getLookupCode());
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
	 * Writes the detail through the DAO and maps the affected row count to a success or failure
	 * code; zero rows gives DATA_FAILED_UPDATE rather than an exception.
	 */
	public ReturnCode updateLookup(LookupDetail lookupDetail) throws Exception {
		// This bean lookup sits outside the try block, so a failure here propagates without being
		// logged or wrapped.
		dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
		ReturnCode returnCode = null;
		try {
			logger.info("update Lookup : " + lookupDetail);
			int result = dao.updateLookupDetail(lookupDetail);
			
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME,
					lookupDetail.getLookupCode()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE,
					MODULE_NAME, lookupDetail.getLookupCode());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Returns one page of details for a category; offset and limit are handed to the DAO
	 * unchanged, and whatever list the DAO returns is passed back as is.
	 */
	public List<LookupDetail> loadLookupList(String category, int offset, int limit) throws DraritorException {
		List<LookupDetail> result = null;
		try {
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.listLookupDetail(category, offset, limit);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	public List<LookupHeader> loadLookupHeaderList() throws DraritorException {
		List<LookupHeader> result = null;
		try {
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.listLookupHeaderList();
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public LookupHeader loadLookupHeaderById(String lookupHeaderId) throws DraritorException {
		LookupHeader result = null;
		try {
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.loadLookupHeaderByLookupId(lookupHeaderId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Fetches a single detail by its id; authorizeLookup uses it to get the stored state before
	 * approval.
	 */
	public LookupDetail loadLookupdetail(UUID lookupDetailId) throws DraritorException {

		LookupDetail lookupDetail = null;

		try {

			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			lookupDetail = dao.getLookupDetail(lookupDetailId);
			return lookupDetail;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Reports DATA_ALREADY_EXISTS when the count of stored details with this code under the same
	 * header is above zero, otherwise DATA_NOT_EXISTS; submitLookup and resubmitLookup stop at any
	 * code other than DATA_NOT_EXISTS.
	 */
	public ReturnCode checkDuplicateRecord(LookupDetail lookupDetail) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate record");

			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			// check duplicate record by code within the lookup header

			long result = dao.countLookupDetailByCode(lookupDetail.getLookupCode(), 
					 lookupDetail.getLookupHdrId());

			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME,
					lookupDetail.getLookupCode()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS,
					MODULE_NAME, lookupDetail.getLookupCode());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts reservations of type CREATE_BUSINESS_PARAMETER with the same unique code, so a code
	 * already claimed by a pending create is reported as CODE_ALREADY_USED_IN_PENDING.
	 */
	public ReturnCode checkDuplicatePendingRecord(LookupDetail lookupDetail) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate pending record");

			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			// check duplicate record for status pending approval
			
			long result = dao.countDuplicatePendingRecord(lookupDetail.getLookupHdrId() + lookupDetail.getLookupCode(),
					TransactionType.CREATE_BUSINESS_PARAMETER);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
					MODULE_NAME, lookupDetail.getLookupCode()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.CODE_AVAILABLE, MODULE_NAME, lookupDetail.getLookupCode());
			return returnCode;
		} catch (DraritorException ex) {
			// Unlike the other methods, a DraritorException is also logged here before being
			// rethrown.
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Inserts the detail; a row count above zero maps to DATA_SUCCESSFULLY_INSERT, zero to
	 * DATA_FAILED_INSERT.
	 */
	public ReturnCode insertLookup(LookupDetail lookupDetail) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("insert Lookup : " + lookupDetail);
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = dao.addLookupDetail(lookupDetail);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME,
					lookupDetail.getLookupCode()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT,
					MODULE_NAME, lookupDetail.getLookupCode());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Unlike the duplicate check, this matches reservations by the detail id as a string, not by
	 * the header-plus-code unique code.
	 */
	public ReturnCode checkPendingRecord(LookupDetail lookupDetail) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check pending record");
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			long result = dao.countPendingRecord(lookupDetail.getLookupDtlId().toString());

			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, lookupDetail.getLookupCode())
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME,
							lookupDetail.getLookupCode());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Stores a reservation marking this detail as awaiting a create, recording the current user,
	 * the detail's created date, the detail id, a fresh random transaction id and the
	 * header-plus-code unique code.
	 */
	public ReturnCode lockPendingCreateLookup(LookupDetail lookupDetail) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending Lookup");
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(lookupDetail.getCreatedDate());
			reservedCode.setDataId(lookupDetail.getLookupDtlId().toString());
			// A new random id is made for each reservation; it is separate from the transaction id
			// generated in submitLookup.
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setTrxType(TransactionType.CREATE_BUSINESS_PARAMETER.getCode());
			reservedCode.setUniqueCode(lookupDetail.getLookupHdrId() + lookupDetail.getLookupCode());

			int result = dao.addPendingRecord(reservedCode);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
					MODULE_NAME, lookupDetail.getLookupCode()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, lookupDetail.getLookupCode());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Same reservation as lockPendingCreateLookup, but tagged UPDATE_BUSINESS_PARAMETER and
	 * answered with DATA_SUCCESSFULLY_LOCK_UPDATE.
	 */
	public ReturnCode lockPendingUpdateLookup(LookupDetail lookupDetail) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending Lookup");
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(lookupDetail.getCreatedDate());
			reservedCode.setDataId(lookupDetail.getLookupDtlId().toString());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setTrxType(TransactionType.UPDATE_BUSINESS_PARAMETER.getCode());
			reservedCode.setUniqueCode(lookupDetail.getLookupHdrId() + lookupDetail.getLookupCode());

			int result = dao.addPendingRecord(reservedCode);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
					MODULE_NAME, lookupDetail.getLookupCode()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, lookupDetail.getLookupCode());
			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Deletes reservations stored under the detail id; zero rows deleted gives DATA_FAILED_UNLOCK.
	 */
	public ReturnCode unlockPendingLookup(LookupDetail lookupDetail) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("unlock pending lookup");
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = dao.deletePendingRecordById(lookupDetail.getLookupDtlId().toString());
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,MODULE_NAME,
					 lookupDetail.getLookupCode()) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK,
					MODULE_NAME, lookupDetail.getLookupCode());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * The DAO count is a long narrowed to int, so a count above Integer.MAX_VALUE would wrap; e.g.
	 * 2147483648 becomes -2147483648.
	 */
	public int countLookupByCategory(String category) throws DraritorException {
		int result = 0;
		try {
			dao = (LookupDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = (int) dao.countLookupDetail(category);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Entry point for creating or updating a detail. The lookup argument is validated and
	 * submitted, while newLookup and prevLookup only fill the header's current and previous
	 * objects for the workflow. Checks run only for CREATE_BUSINESS_PARAMETER and
	 * UPDATE_BUSINESS_PARAMETER; any other type goes straight to the gateway, and its result is
	 * returned without a write or a lock.
	 */
	public ReturnCode submitLookup(TransactionType trxType, LookupDetail lookup, 
			LookupDetail newLookup, LookupDetail prevLookup) throws DraritorException {
		// The header carries a fresh transaction id and the signed-in user's identity, session and
		// context, and names the same user as submitter and approver.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.BUSINESS_PARAMETER.getCode());
		userHeader.setPreviousObject(prevLookup);

		userHeader.setCurrentObject(newLookup);

		// Audit fields are stamped before the checks and the gateway call, so the submitted detail
		// already carries them.
		setLastUpdatedBy(lookup);
		setLastUpdatedDate(lookup);
		setLastApprovedBy(lookup);
		setLastApprovedDate(lookup);

		ReturnCode duplicateRecord;
		ReturnCode pendingRecord;
		ReturnCode dataVersion;
		// check duplication
		if (trxType.equals(TransactionType.CREATE_BUSINESS_PARAMETER)) {
			setCreatedBy(lookup);
			setCreatedDate(lookup);
			// Create order: a code already stored in the table is rejected first, then a code
			// already held by a pending create.
			duplicateRecord = checkDuplicateRecord(lookup);
			
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}

			pendingRecord = checkDuplicatePendingRecord(lookup);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.UPDATE_BUSINESS_PARAMETER)) {
			// Update order: a stale version is rejected first, then a detail that already has a
			// reservation under its id, so it is not submitted again.
			dataVersion = checkDataVersion(lookup);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}

			pendingRecord = checkPendingRecord(lookup);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
		}

		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean(
					"avantradeGateway");
			// The gateway's code selects one of the paths below.
			ReturnCode result = gateWay.submitData(trxType, lookup, userHeader);
			// With no workflow the change takes effect at once: a new version date is set, the
			// detail is inserted or updated, and that write's code becomes the result.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(lookup);
				if (trxType.equals(TransactionType.CREATE_BUSINESS_PARAMETER))
					result = insertLookup(lookup);
				else if (trxType.equals(TransactionType.UPDATE_BUSINESS_PARAMETER))
					result = updateLookup(lookup);
			}
			// insert pending record
			else if (!result.isError()) {
				// Any other non-error code leads to a reservation being stored, which the pending
				// checks above find on later submits; an error code is returned as is, with
				// nothing written or locked.
				if (trxType.equals(TransactionType.CREATE_BUSINESS_PARAMETER))
					result = lockPendingCreateLookup(lookup);
				else if (trxType.equals(TransactionType.UPDATE_BUSINESS_PARAMETER))
					result = lockPendingUpdateLookup(lookup);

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
	 * Approves a workflow transaction for a business parameter; the detail stored is the one
	 * deserialized from the workflow data, not a value passed by the caller.
	 */
	public ReturnCode authorizeLookup(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.BUSINESS_PARAMETER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			LookupDetail applicationData = (LookupDetail) Serialization.deserializedObject(avmData
					.getSerializedData());

			// The stored detail is loaded before approval so that an update's header can carry it
			// as the previous object.
			LookupDetail oldLookup = loadLookupdetail(applicationData.getLookupDtlId());

			// Types other than create and update leave both header objects unset.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_BUSINESS_PARAMETER) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_BUSINESS_PARAMETER) {
				userHeader.setPreviousObject(oldLookup);
				userHeader.setCurrentObject(applicationData);
			}

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// deleted pending record
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				// Approval stamps and a new version date are set just before the write, so later
				// updates must present this version date to pass checkDataVersion.
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_BUSINESS_PARAMETER)
					// add business parameter to database
					returnCode = insertLookup(applicationData);
				else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_BUSINESS_PARAMETER)
					// update business parameter to database
					returnCode = updateLookup(applicationData);

				// A failed write's code is what this method returns; otherwise the unlock result is. The pending reservation is removed only after the final approval
				// completes.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingLookup(applicationData));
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
	 * Rejects the transaction with the caller's note as remarks; the detail sent to the gateway is
	 * the caller's lookupDetail, and no DAO call is made here.
	 */
	public ReturnCode rejectLookup(AVMApplicationData avmData, String rejectionNote, LookupDetail lookupDetail) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.BUSINESS_PARAMETER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, lookupDetail);
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Cancels the transaction using the workflow's own serialized detail, then removes that
	 * detail's reservation if the gateway reported no error.
	 */
	public ReturnCode cancelLookup(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.BUSINESS_PARAMETER.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			
			// delete pending record
			if (!returnCode.isError()) {
				// The unlock outcome is not checked; the caller receives the gateway's code. The
				// cast throws if the workflow data is not a LookupDetail, which ends as an
				// ERROR_MANAGER DraritorException.
				unlockPendingLookup(((LookupDetail)serializedData));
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
	 * Resubmits an edited detail into an existing transaction: currentLookup is the detail the
	 * workflow holds, and newLookup is the caller's edit.
	 */
	public ReturnCode resubmitLookup(AVMApplicationData avmData, LookupDetail newLookup) throws DraritorException {
		// Deserialization runs before the try block, so its failures are not logged or wrapped
		// here.
		LookupDetail currentLookup = (LookupDetail) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.BUSINESS_PARAMETER.getCode());
		userHeader.setPreviousObject(currentLookup);
		userHeader.setCurrentObject(newLookup);

		setLastUpdatedBy(newLookup);
		setLastUpdatedDate(newLookup);
		setLastApprovedBy(newLookup);
		setLastApprovedDate(newLookup);
		
		ReturnCode duplicateRecord;
		ReturnCode pendingRecord;
		// Duplicate checks run only for a create whose lookup code changed; for example, current
		// code RATE and new code FEE trigger both checks, while RATE to RATE skips them.
		if (!currentLookup.getLookupCode().equals(newLookup.getLookupCode()) && 
				avmData.getTrxType()==TransactionType.CREATE_BUSINESS_PARAMETER.getCode()) {
			setCreatedBy(newLookup);
			setCreatedDate(newLookup);
			duplicateRecord = checkDuplicateRecord(newLookup);
			
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}

			pendingRecord = checkDuplicatePendingRecord(newLookup);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}
		}
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newLookup);

			// After a successful resubmit of a changed create code, the reservation moves: the old
			// one is deleted by detail id, then a new one is stored with newLookup's unique code.
			// If both details share one id, reversing this order would delete the new reservation
			// as well.
			if (!returnCode.isError() && !currentLookup.getLookupCode().equals(newLookup.getLookupCode()) && 
					avmData.getTrxType()==TransactionType.CREATE_BUSINESS_PARAMETER.getCode()) {
				unlockPendingLookup(currentLookup);
				// Return codes of both reservation calls are ignored; the resubmit code is what
				// the caller receives.
				lockPendingCreateLookup(newLookup);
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
