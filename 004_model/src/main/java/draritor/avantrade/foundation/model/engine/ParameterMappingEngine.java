/*
 * Handles reads of parameter mappings and the cycle of submitting and approving changes to them.
 * The read methods pass their arguments straight to the DAO. submitParameterMapping stamps the
 * audit fields, checks the change against stored and pending data, and then sends it to
 * AvantradeGateway. Later workflow actions arrive as AVMApplicationData and go through AVMGateway
 * in authorizeLookup, rejectLookup, cancelLookup and resubmitLookup. The private helpers
 * checkDataVersion, store, lockPending and unlockPending share the DAO. They tie the reserved-code
 * lock to the mapping code, and in this class only a completed approval or an accepted cancel
 * removes that lock.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ParameterMappingDAO;
import draritor.avantrade.foundation.model.domain.ParameterCategories;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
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
 * Engine for parameter mappings (a source value of a category mapped to a destination value),
 * bean "FoundationParameterMappingEngine". Changes go through the approval workflow like the other
 * master data: a submitted change locks its mapping code in the reserved codes until it is
 * approved, rejected and resubmitted, or cancelled. Every method fetches the ParameterMappingDAO
 * bean afresh. A DraritorException passes through unchanged; any other exception is logged and
 * wrapped with the ERROR_MANAGER code.
 */
public class ParameterMappingEngine extends CommonEngine {

	private static final Logger logger = LogManager.getLogger(ParameterMappingEngine.class);
	/**
	 * Bean name looked up in the application context on every DAO access; the engine keeps no DAO
	 * field.
	 */
	private static final String DAO_ID = "ParameterMappingDAO";
	/**
	 * Passed into every mapped return message so the message names this module together with the
	 * mapping code.
	 */
	private static final String MODULE_NAME = "Parameter Mapping";

	/**
	 * Looked up again on each call rather than cached, so the engine itself holds no state between
	 * calls.
	 */
	private ParameterMappingDAO getDao() {
		return (ParameterMappingDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
	}

	public List<ParameterCategories> getMappingTypes() throws DraritorException {
		try {
			return getDao().getMappingTypes();
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public List<ParameterCategories> getSelectCategory(String mappingType) throws DraritorException {
		try {
			return getDao().getSelectCategory(mappingType);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Offset and limit are passed through untouched, so paging is done by the DAO;
	 * selectCountParameterMappingForPage takes the same two filters and can give the total for
	 * those pages.
	 */
	public List<ParameterMapping> searchParameterMappings(String mappingType, String categoryId, int offset, int limit)
			throws DraritorException {
		try {
			return getDao().searchParameterMappings(mappingType, categoryId, offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public long selectCountParameterMappingForPage(String mappingType, String categoryId) throws DraritorException {
		try {
			return getDao().selectCountParameterMappingForPage(mappingType, categoryId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ParameterMapping getParameterMappingByMappingCode(String mappingCode) throws DraritorException {
		try {
			return getDao().getParameterMappingByMappingCode(mappingCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ParameterCategories getParameterCategoriesByMappingCode(String mappingCode) throws DraritorException {
		try {
			return getDao().getParameterCategoriesByMappingCode(mappingCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ParameterCategories getParameterCategoriesByCategoryId(String categoryId) throws DraritorException {
		try {
			return getDao().getParameterCategoriesByCategoryId(categoryId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The destination value mapped under the code, or null.
	 */
	public String getDestinationValueByMappingCode(String mappingCode) throws DraritorException {
		try {
			return getDao().getDestinationValueByMappingCode(mappingCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * A new mapping code must not be stored nor pending yet; a changed mapping must carry the
	 * stored version date and must not be pending already. Then the change goes to the workflow:
	 * with no workflow it is stored at once, otherwise a non-error submission locks the code.
	 */
	public ReturnCode submitParameterMapping(TransactionType trxType, ParameterMapping parameterMapping,
			ParameterMapping newParameterMapping, ParameterMapping previousParameterMapping) throws DraritorException {

		// The header is built before the try, so an exception raised while reading the principal
		// reaches the caller without the ERROR_MANAGER wrapping.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// At submission the approver name is filled with the submitter's username; authorizeLookup
		// sets it again from the approving user.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.PARAMETER_MAPPING.getCode());
		// The header carries the caller's before and after objects for the workflow, while
		// parameterMapping is the object that is validated, submitted and possibly stored.
		userHeader.setPreviousObject(previousParameterMapping);
		userHeader.setCurrentObject(newParameterMapping);

		// Created stamps are set only for a creation, while the update and approval stamps are set
		// for every type. All of them are applied before validation, so the caller's object is
		// changed even when a check below returns an error code.
		if (trxType == TransactionType.CREATE_PARAMETER_MAPPING) {
			setCreatedBy(parameterMapping);
			setCreatedDate(parameterMapping);
		}
		setLastUpdatedBy(parameterMapping);
		setLastUpdatedDate(parameterMapping);
		setLastApprovedBy(parameterMapping);
		setLastApprovedDate(parameterMapping);

		try {
			ParameterMappingDAO dao = getDao();
			String code = parameterMapping.getMappingCode();
			// A creation is checked against stored mappings first and then against pending
			// creations, so a code that is both stored and pending reports DATA_ALREADY_EXISTS.
			if (trxType == TransactionType.CREATE_PARAMETER_MAPPING) {
				if (dao.countParameterMappingByCode(code) > 0) {
					return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME, code);
				}
				if (dao.countDuplicatePendingRecord(code, trxType) > 0) {
					return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, code);
				}
			} else {
				// Every type other than creation goes here: a stale or missing version date is
				// reported before the pending check is made.
				ReturnCode dataVersion = checkDataVersion(parameterMapping);
				if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
					return dataVersion;
				}
				// Any pending reservation of this code blocks the change, whatever type of
				// transaction holds it.
				if (dao.countPendingRecord(code) > 0) {
					return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, MODULE_NAME, code);
				}
			}

			AvantradeGateway gateway = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateway.submitData(trxType, parameterMapping, userHeader);
			// With no approval step the version date is stamped and the mapping is stored at once;
			// no lock is taken, and the caller receives the insert or update code.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(parameterMapping);
				result = store(trxType, parameterMapping);
			} else if (!result.isError()) {
				result = lockPending(trxType, parameterMapping);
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
	 * Applies one approval step. Only when the workflow reports the transaction completed is the
	 * mapping stored (inserted for a creation, updated otherwise) and its code unlocked.
	 */
	public ReturnCode authorizeLookup(AVMApplicationData avmData) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		// The transaction id comes from the workflow record, which links this approval step to the
		// submitted transaction.
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.PARAMETER_MAPPING.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			// The workflow keeps the submitted or resubmitted mapping in serialized form; a failed
			// deserialization or cast ends up wrapped as ERROR_MANAGER.
			ParameterMapping applicationData = (ParameterMapping) Serialization.deserializedObject(avmData.getSerializedData());
			TransactionType trxType = TransactionType.fromInt(avmData.getTrxType());
			// The previous object is the mapping as it is stored at approval time, not at
			// submission time.
			userHeader.setPreviousObject(getDao().getParameterMappingByMappingCode(applicationData.getMappingCode()));
			userHeader.setCurrentObject(applicationData);

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			ReturnCode returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Any other non-error code, such as an intermediate approval step, is returned without
			// touching the stored mapping or the lock.
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				// Renewing the version date means a client that still holds the old date gets
				// INVALID_DATA_VERSION on its next change.
				setLastVersionDate(applicationData);
				returnCode = store(trxType, applicationData);
				// Unlocking runs after the store, and its return code is dropped, so the caller
				// sees the store code. If store throws, the unlock is skipped and the code stays
				// reserved.
				unlockPending(applicationData);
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
	 * Forwards the rejection to the workflow; the stored mapping and the lock stay as they are.
	 */
	public ReturnCode rejectLookup(AVMApplicationData avmData, String rejectionNote, ParameterMapping parameterMapping)
			throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.PARAMETER_MAPPING.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The object sent with the rejection is the caller's parameterMapping; the serialized
			// data in avmData is not read here.
			return avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX,
					userHeader, parameterMapping);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Cancels the pending transaction and, when the workflow accepts, releases the lock. The
	 * caller gets the cancel code.
	 */
	public ReturnCode cancelLookup(AVMApplicationData avmData) throws DraritorException {
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.PARAMETER_MAPPING.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The deserialized object is sent to the workflow as is and is cast to
			// ParameterMapping only after a non-error cancel.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			ReturnCode returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if (!returnCode.isError()) {
				// The unlock result is dropped; the caller receives the workflow's cancel code
				// even when no reserved code was deleted.
				unlockPending((ParameterMapping) serializedData);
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
	 * Sends a revised version of a rejected change; the lock stays in place.
	 */
	public ReturnCode resubmitLookup(AVMApplicationData avmData, ParameterMapping newParameterMapping) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.PARAMETER_MAPPING.getCode());
		// Only update and approval stamps are set. No version or pending check is made, because
		// the code is already reserved from the first submission.
		setLastUpdatedBy(newParameterMapping);
		setLastUpdatedDate(newParameterMapping);
		setLastApprovedBy(newParameterMapping);
		setLastApprovedDate(newParameterMapping);
		try {
			// The previous object is the pending version held by the workflow, not the stored
			// mapping.
			userHeader.setPreviousObject(Serialization.deserializedObject(avmData.getSerializedData()));
			userHeader.setCurrentObject(newParameterMapping);
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			return avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX,
					userHeader, newParameterMapping);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * VALID_DATA_VERSION when the caller's version date equals the stored one (to the
	 * millisecond); INVALID_DATA_VERSION otherwise, also when either is missing.
	 */
	private ReturnCode checkDataVersion(ParameterMapping parameterMapping) throws DraritorException {
		Date callerVersion = parameterMapping.getLastVersionDate();
		Date storedVersion = getDao().getParameterMappingVersionDate(parameterMapping.getMappingCode());
		// Dates are compared to the millisecond, so two dates one millisecond apart count as a
		// mismatch, and a null on either side also counts as a mismatch.
		if (callerVersion != null && storedVersion != null && callerVersion.compareTo(storedVersion) == 0) {
			return ReturnCode.VALID_DATA_VERSION;
		}
		return ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, MODULE_NAME, parameterMapping.getMappingCode());
	}

	/**
	 * Inserts for a creation and updates for every other type. A zero row count gives a failed
	 * code instead of an exception.
	 */
	private ReturnCode store(TransactionType trxType, ParameterMapping parameterMapping) throws DraritorException {
		String code = parameterMapping.getMappingCode();
		if (trxType == TransactionType.CREATE_PARAMETER_MAPPING) {
			int result = getDao().insertParameterMappingApprove(parameterMapping);
			return result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME, code)
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, MODULE_NAME, code);
		}
		int result = getDao().updateParameterMappingApproved(parameterMapping);
		return result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME, code)
				: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME, code);
	}

	/**
	 * Reserves the mapping code (as unique code and data id) while the change awaits approval.
	 */
	private ReturnCode lockPending(TransactionType trxType, ParameterMapping parameterMapping) throws DraritorException {
		String code = parameterMapping.getMappingCode();
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxType(trxType.getCode());
		// The lock gets its own random transaction id, separate from the header's; release goes by
		// the code alone, so this id is not needed to remove the lock.
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setUniqueCode(code);
		// The code is also stored as data id, which is the key that deletePendingRecordById uses
		// in unlockPending.
		reservedCode.setDataId(code);
		// Takes the last-updated user that submitParameterMapping stamped just before, so the lock
		// records the submitter.
		reservedCode.setCreatedBy(parameterMapping.getLastUpdatedBy());
		reservedCode.setCreatedDate(new Date());
		int result = getDao().addPendingRecord(reservedCode);
		ReturnCode success = trxType == TransactionType.CREATE_PARAMETER_MAPPING ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT
				: ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE;
		return result > 0 ? ReturnCode.mapReturnCodeMessage(success, MODULE_NAME, code)
				: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, code);
	}

	private ReturnCode unlockPending(ParameterMapping parameterMapping) throws DraritorException {
		String code = parameterMapping.getMappingCode();
		// Deletes by mapping code; zero deleted rows gives DATA_FAILED_UNLOCK, which both callers
		// ignore.
		int result = getDao().deletePendingRecordById(code);
		return result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, code)
				: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, code);
	}
}
