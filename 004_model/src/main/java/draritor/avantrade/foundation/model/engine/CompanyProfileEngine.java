/*
 * Runs the company profile change flow: a submitter's edit is validated, sent to an approval
 * workflow, and either written at once or held as a pending record until an approver authorizes
 * it, or it is rejected, cancelled or resubmitted. Validation methods ask CompanyProfileDAO for a
 * version date or a count and turn the answer into a ReturnCode message that names the module and
 * the profile's display name. submitCompanyProfile runs the version and pending checks before the
 * gateway call, and authorizeCompanyProfile writes the approved data and then removes the pending
 * lock. Every method looks up its DAO or gateway from the application context at call time.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.CompanyProfileDAO;
import draritor.avantrade.foundation.model.domain.CompanyProfile;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CompanyProfileEngine extends CommonEngine {
	/**
	 * Shared by all methods, but each method reassigns it from the application context before use,
	 * so no method relies on a value left by an earlier call.
	 */
	private CompanyProfileDAO companyProfileDAO;
	private static final Logger log = LogManager.getLogger(CompanyProfileDAO.class);
	private static final String DAO_ID = "CompanyProfileDAO";
	
	/**
	 * Module label passed to every mapReturnCodeMessage call, together with the profile's display
	 * name.
	 */
	private static final String MODULE_NAME = "Company Profile";
	
	
	/**
	 * Checks that the profile the user edited still matches what is stored: the version date
	 * carried by the passed profile must equal the one the DAO returns. For example, two equal
	 * instants give compareTo 0 and VALID_DATA_VERSION. A difference of even one millisecond gives
	 * INVALID_DATA_VERSION.
	 */
	public ReturnCode checkDataVersion(CompanyProfile companyProfile) throws DraritorException {
		ReturnCode code = null;
		try {

			log.info("check data version : " + companyProfile);
			companyProfileDAO = (CompanyProfileDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			Date dbVersionDate = companyProfile.getLastVersionDate();
			Date currentVersionDate = companyProfileDAO.getCompanyProfileVersionDate();
			log.info("dbversiondate: " + dbVersionDate);
			log.info("currentVersionDate: " + currentVersionDate);

			// Null on either side is handled first, so compareTo is never called on null, and a
			// missing date counts as an invalid version.
			if (dbVersionDate == null || currentVersionDate == null) {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, companyProfile.getDisplayName());
			} else {
				code = dbVersionDate.compareTo(currentVersionDate) == 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION, MODULE_NAME, companyProfile.getDisplayName()) : ReturnCode
						.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, companyProfile.getDisplayName());
			}
			return code;

		} catch (DraritorException ex) {
			// DraritorException is rethrown unchanged so its own code reaches the caller; the same
			// pattern repeats in every method below.
			throw ex;
		} catch (Exception ex) {
			// Any other failure is logged and wrapped under the ERROR_MANAGER code.
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts pending records for this company id limited to the UPDATE_COMPANY_PROFILE type. Any
	 * count above zero maps to CODE_ALREADY_USED_IN_PENDING, and zero maps to CODE_AVAILABLE.
	 */
	public ReturnCode checkDuplicatePendingRecord(CompanyProfile companyProfile) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("check duplicate pending record : " + companyProfile);
			companyProfileDAO = (CompanyProfileDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			long result;

			// The company id is passed as a string, the same form that
			// lockPendingUpdateCompanyProfile stores with setDataId.
			result = companyProfileDAO.countDuplicatePendingRecord(companyProfile.getCompanyId().toString(), TransactionType.UPDATE_COMPANY_PROFILE);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME, companyProfile.getDisplayName()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.CODE_AVAILABLE, MODULE_NAME, companyProfile.getDisplayName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Asks the DAO for a reference count for the profile and maps that count to a referential
	 * integrity ReturnCode.
	 */
	public ReturnCode checkReferensialIntegrity(CompanyProfile companyProfile) throws DraritorException {
		ReturnCode returnCode = null;

		try {

			log.info("check referential integrity");
			companyProfileDAO = (CompanyProfileDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			long result;
			result = companyProfileDAO.countCompanyProfileRefIntegrity(companyProfile);

			returnCode = result >= 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_REFERENTIAL_INTEGRITY, MODULE_NAME, companyProfile.getDisplayName()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.INVALID_REFERENTIAL_INTEGRITY, MODULE_NAME, companyProfile.getDisplayName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Unlike checkDuplicatePendingRecord, this passes only the company id and no transaction type.
	 * submitCompanyProfile refuses to proceed unless the result is
	 * DATA_NOT_EXISTS_IN_PENDING_APPROVAL.
	 */
	public ReturnCode checkPendingRecord(CompanyProfile companyProfile) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("check pending record : " + companyProfile);
			companyProfileDAO = (CompanyProfileDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			long result;

			result = companyProfileDAO.countPendingRecord(companyProfile.getCompanyId().toString());
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, companyProfile.getDisplayName()) : ReturnCode
					.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, companyProfile.getDisplayName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes a ReservedCode row that marks the profile as pending approval. The check methods find
	 * it by company id, and unlockPendingCompanyProfile or deletePendingCompanyProfile remove it
	 * by that same id.
	 */
	public ReturnCode lockPendingUpdateCompanyProfile(CompanyProfile companyProfile) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("lock pending companyProfile : " + companyProfile);
			companyProfileDAO = (CompanyProfileDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_COMPANY_PROFILE.getCode());
			// A fresh random transaction id is generated here, separate from the one placed in the
			// message header by submitCompanyProfile.
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(companyProfile.getCompanyId().toString());
			reservedCode.setUniqueCode(companyProfile.getDisplayName());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			// A row count above zero is treated as a successful lock; zero maps to
			// DATA_FAILED_LOCK.
			int result = companyProfileDAO.addPendingRecord(reservedCode);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME, companyProfile.getDisplayName()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, companyProfile.getDisplayName());
			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Deletes pending records by company id. At least one deleted row gives
	 * DATA_SUCCESSFULLY_UNLOCK; zero gives DATA_FAILED_UNLOCK.
	 */
	public ReturnCode unlockPendingCompanyProfile(CompanyProfile companyProfile) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("unlock pending companyProfile : " + companyProfile);
			companyProfileDAO = (CompanyProfileDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			int result = companyProfileDAO.deletePendingRecordById(companyProfile.getCompanyId().toString());

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, companyProfile.getDisplayName()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, companyProfile.getDisplayName());
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Does the same delete as unlockPendingCompanyProfile but returns nothing, so zero deleted
	 * rows is only logged and is not reported as a failure.
	 */
	public void deletePendingCompanyProfile(CompanyProfile companyProfile) throws DraritorException {
		/*
		 * 1. unlock pending data
		 */
		try {
			log.info("unlock pending companyProfile : " + companyProfile);
			companyProfileDAO = (CompanyProfileDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			int result = companyProfileDAO.deletePendingRecordById(companyProfile.getCompanyId().toString());

			if (result == 0) {
				log.info("nothing to delete");
			} else {
				log.info("success delete to delete");
			}
			
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Writes the profile through the DAO. A positive row count maps to a success message;
	 * otherwise the plain DATA_FAILED_UPDATE constant is returned.
	 */
	public ReturnCode updateCompanyProfile(CompanyProfile companyProfile) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("update companyProfile : " + companyProfile);
			companyProfileDAO = (CompanyProfileDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);

			int result = companyProfileDAO.updateCompanyProfile(companyProfile);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME, companyProfile.getDisplayName()) : ReturnCode.DATA_FAILED_UPDATE;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Reads the stored profile; authorizeCompanyProfile uses it as the previous object in the
	 * approval header.
	 */
	public CompanyProfile getCompanyProfile() throws DraritorException {
		
		CompanyProfile companyProfile = null;
		
		try {
			companyProfileDAO = (CompanyProfileDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			companyProfile = companyProfileDAO.getCompanyProfile();
			
			return companyProfile;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Entry point for a change. companyProfile is the object that is checked, submitted and saved,
	 * while prevCompanyProfile and newCompanyProfile only go into the header as the before and
	 * after images.
	 */
	public ReturnCode submitCompanyProfile(TransactionType trxType, CompanyProfile companyProfile, CompanyProfile newCompanyProfile, CompanyProfile prevCompanyProfile) throws DraritorException {

		// The header is built from the authenticated principal outside the try block, so a failure
		// here reaches the caller unwrapped.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());// trx id
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.COMPANY_PROFILE.getCode());
		userHeader.setPreviousObject(prevCompanyProfile);
		userHeader.setCurrentObject(newCompanyProfile);
		
		// These inherited setters are called on companyProfile before the checks, so they run even
		// when a check returns early.
		setLastUpdatedBy(companyProfile);
		setLastUpdatedDate(companyProfile);
		setLastApprovedBy(companyProfile);
		setLastApprovedDate(companyProfile);
		
		// Order matters: a version mismatch is reported before any pending conflict. The gateway
		// is called only when both checks pass, and any other code is returned to the caller
		// unchanged.
		ReturnCode dataVersion = checkDataVersion(companyProfile);
		if(!dataVersion.equals(ReturnCode.VALID_DATA_VERSION))
			return dataVersion;
		
		ReturnCode pendingRecord = checkPendingRecord(companyProfile);
		if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
			return pendingRecord;

		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, companyProfile, userHeader);

			// AVM_NO_WORKFLOW leads to a new version date and an immediate write. Any other
			// non-error result locks the profile as pending. An error result is returned
			// unchanged, with no write and no lock.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(companyProfile); // set lastVersionDate
				result = updateCompanyProfile(companyProfile);
			} else if (!result.isError()) {
				result = lockPendingUpdateCompanyProfile(companyProfile);
			}

			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Approves a pending change. The serialized submission is restored and sent with the currently
	 * stored profile as the previous object.
	 */
	public ReturnCode authorizeCompanyProfile(AVMApplicationData avmData) throws DraritorException {
		
		ReturnCode returnCode = null;
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.COMPANY_PROFILE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			CompanyProfile applicationData = (CompanyProfile) Serialization.deserializedObject(avmData.getSerializedData());
			CompanyProfile oldCompanyProfile = this.getCompanyProfile();
			userHeader.setPreviousObject(oldCompanyProfile);
			userHeader.setCurrentObject(applicationData);
			

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

			// Only AVM_TRANSACTION_COMPLETED leads to a write. Any other non-error result is
			// returned without touching the stored profile or the pending record.
			if (!returnCode.isError()) {
				if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					setLastApprovedBy(applicationData);
					setLastApprovedDate(applicationData);
					setLastVersionDate(applicationData);
					returnCode = updateCompanyProfile(applicationData);
					// The unlock call is an argument, so it runs even when the update failed.
					// failedWriteOrUnlock receives both results, and its result becomes the
					// returned code.
					returnCode = failedWriteOrUnlock(returnCode, unlockPendingCompanyProfile(applicationData));
				}
			}
			return returnCode;

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Sends the caller-supplied profile rather than the deserialized submission. Here it writes no
	 * profile data and removes no pending record.
	 */
	public ReturnCode rejectCompanyProfile(AVMApplicationData avmData, String rejectionNote, CompanyProfile companyProfile) throws DraritorException {
		
		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.COMPANY_PROFILE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, companyProfile);
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Sends the deserialized submission to the workflow with a cancel action. No pending record is
	 * deleted here.
	 */
	public ReturnCode cancelCompanyProfile(AVMApplicationData avmData) throws DraritorException {

		ReturnCode returnCode = null;

		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.COMPANY_PROFILE.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");

			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader,
					Serialization.deserializedObject(avmData.getSerializedData()));

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * The stored submission is deserialized before the try block, so a failure there is not
	 * wrapped in DraritorException. It becomes the previous object in the header, and
	 * newCompanyProfile becomes the current object and the data sent for resubmission.
	 */
	public ReturnCode resubmitCompanyProfile(AVMApplicationData avmData, CompanyProfile newCompanyProfile) throws DraritorException {
		
		CompanyProfile currentCompanyProfile = (CompanyProfile)Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.COMPANY_PROFILE.getCode());
		userHeader.setPreviousObject(currentCompanyProfile);
		userHeader.setCurrentObject(newCompanyProfile);

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newCompanyProfile);

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
