/*
 * Business layer for questionnaires: it wraps a QuestionnaireDAO with return-code checks and
 * drives an approval workflow through two gateways. Submit runs pre-checks for the transaction
 * type and hands the data to AvantradeGateway. When AVM reports no workflow it writes the
 * questionnaire at once; otherwise it reserves it as a pending record. Authorize, reject, cancel
 * and resubmit act on AVM transactions whose payload is a serialized Questionnaire. Pending
 * reservations are ReservedCode rows keyed by questionnaire id and by a code made from category
 * plus start date; the lock methods add them and unlockPendingQuestionnaire removes them. Most
 * methods turn unexpected exceptions into a DraritorException carrying ERROR_MANAGER.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.QuestionnaireDAO;
import draritor.avantrade.foundation.model.domain.Questionnaire;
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

public class QuestionnaireEngine extends CommonEngine {

	/**
	 * Every method that uses this field first assigns it from the application context, so no
	 * method relies on a value left by an earlier call.
	 */
	private QuestionnaireDAO dao;
	private static final Logger logger = LogManager.getLogger(QuestionnaireEngine.class);
	/**
	 * Bean name looked up in the Spring application context for every DAO access in this class.
	 */
	private static final String DAO_ID = "QuestionnaireDAO";

	/**
	 * Returns the DAO's result for the date unchanged; no null check or fallback is applied here.
	 */
	public Questionnaire getAssessmentQuestionnaireByEffectiveDate(Date effectiveDate) throws DraritorException {
		Questionnaire questionnaire = null;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			questionnaire = dao.getAssessmentQuestionnaire(effectiveDate);
			return questionnaire;
		} catch (DraritorException ex) {
			// A DraritorException from the DAO keeps its own code. Any other exception is logged and
			// wrapped as ERROR_MANAGER.
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Optimistic version check used by submitQuestionnaire before an update or delete: the
	 * caller's last version date must equal the one stored for the same id.
	 */
	public ReturnCode checkDataVersion(Questionnaire questionnaire) throws DraritorException {
		ReturnCode code = null;
		try {
			Date currentVersionDate = questionnaire.getLastVersionDate();
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			Date dbVersionDate = dao.getQuestionnaireVersionDate(questionnaire.getQuestionnaireId());
			// If either date is missing the data counts as current, so a record with no stored
			// version date never blocks an update or delete.
			if (dbVersionDate == null || currentVersionDate == null) {
				code = ReturnCode.VALID_DATA_VERSION;
			} else {
				// Dates compare to the millisecond: the same instant on both sides gives
				// VALID_DATA_VERSION, while a stored date even one millisecond later gives
				// INVALID_DATA_VERSION.
				code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? ReturnCode.VALID_DATA_VERSION : ReturnCode.INVALID_DATA_VERSION;
			}
			return code;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Writes the questionnaire directly. It is called from submitQuestionnaire when AVM has no
	 * workflow, and from authorizeQuestionnaire after approval.
	 */
	public ReturnCode updateQuestionnaire(Questionnaire questionnaire) throws Exception {
		// This bean lookup sits outside the try, so an exception from it reaches the caller
		// unwrapped, which the throws Exception clause allows.
		dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
		ReturnCode returnCode = null;
		try {
			logger.info("update questionnaire : " + questionnaire);
			// Trace: result 1 gives DATA_SUCCESSFULLY_UPDATE; 2000007 is also above zero and gives
			// INVALID_REFERENTIAL_INTEGRITY; 0 or a negative value gives DATA_FAILED_UPDATE.
			int result = dao.updateQuestionnaire(questionnaire);
			// 2000007 is the DAO's result for a referential integrity violation
			returnCode = result > 0 ? (result == 2000007) ? ReturnCode.INVALID_REFERENTIAL_INTEGRITY : ReturnCode.DATA_SUCCESSFULLY_UPDATE
					: ReturnCode.DATA_FAILED_UPDATE;
			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * authorizeQuestionnaire uses this to fetch the stored copy that goes into the AVM header as
	 * the previous object.
	 */
	public Questionnaire loadQuestionnaire(UUID questionnaireId) throws DraritorException {
		Questionnaire questionnaire = null;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			questionnaire = dao.getQuestionnaire(questionnaireId);
			return questionnaire;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Any positive DAO result counts as a successful insert; zero or less gives
	 * DATA_FAILED_INSERT.
	 */
	public ReturnCode insertQuestionnaire(Questionnaire questionnaire) throws Exception {
		ReturnCode returnCode = null;
		try {
			logger.info("insert questionnaire : " + questionnaire);
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = dao.addQuestionnaire(questionnaire);
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_INSERT : ReturnCode.DATA_FAILED_INSERT;
			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public int countQuestionnaire() throws DraritorException {
		int result = 0;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			// The DAO count is narrowed with an int cast, so a count above 2147483647 would wrap.
			result = (int) dao.countQuestionnaire();
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The overlap check keys only on category and effective start date, so any existing
	 * questionnaire with the same pair counts, whatever its id.
	 */
	public ReturnCode checkOverlapingRecord(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = (int) dao.countQuestionnaireByCode(questionnaire.getQuestionnaireCategory(), questionnaire.getEffectiveDateFrom());
			// submitQuestionnaire and resubmitQuestionnaire go on only when this returns
			// DATA_NOT_EXISTS; one matching row is enough to stop them.
			returnCode = result > 0 ? ReturnCode.OVERLAPING_DATA_DATE : ReturnCode.DATA_NOT_EXISTS;
			return returnCode;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns the raw reference count; checkReferensialIntegrity calls the same DAO method but
	 * maps the count to a ReturnCode.
	 */
	public int checkQuestionnaireRefIntegrity(UUID questionnaireId) throws DraritorException {
		int result = 0;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = (int) dao.countQuestionnaireRefIntegrity(questionnaireId);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Offset and limit are passed to the DAO unchanged, with no range checks here.
	 */
	public List<Questionnaire> listQuestionnaires(int offset, int limit) throws DraritorException {
		List<Questionnaire> questionnaires = null;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			questionnaires = dao.listQuestionnaire(offset, limit);
			return questionnaires;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode checkDuplicatePendingRecord(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate pending record : " + questionnaire);
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			// The count is filtered by the id string and the CREATE_QUESTIONNAIRE type, matching
			// the trxType and dataId written by lockPendingInsertQuestionnaire.
			long result = dao.countDuplicatePendingRecord(questionnaire.getQuestionnaireId().toString(), TransactionType.CREATE_QUESTIONNAIRE);
			returnCode = result > 0 ? ReturnCode.CODE_ALREADY_USED_IN_PENDING : ReturnCode.CODE_AVAILABLE;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode checkPendingRecord(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check pending record : " + questionnaire);
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			// No transaction type is passed here, so any pending reservation for this id blocks an
			// update or delete, whatever kind of transaction made it.
			long result = dao.countPendingRecord(questionnaire.getQuestionnaireId().toString());
			returnCode = result > 0 ? ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL : ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Reserves a pending create so that checkDuplicatePendingRecord and checkPendingRecord see it
	 * until unlockPendingQuestionnaire deletes the row.
	 */
	public ReturnCode lockPendingInsertQuestionnaire(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending questionnaire : " + questionnaire);
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_QUESTIONNAIRE.getCode());
			// A fresh random transaction id, separate from the AVM transaction id in the message
			// header.
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(questionnaire.getQuestionnaireId().toString());
			// The unique code is the category's string form followed by the start date's string
			// form; resubmitQuestionnaire builds the same concatenation to detect a change, so
			// both places must build it alike.
			reservedCode.setUniqueCode(questionnaire.getQuestionnaireCategory().toString() + questionnaire.getEffectiveDateFrom());
			// The reservation records the authenticated principal's username and the current time.
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT : ReturnCode.DATA_FAILED_LOCK;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Same reservation as for a create, but typed UPDATE_QUESTIONNAIRE and reporting
	 * DATA_SUCCESSFULLY_LOCK_UPDATE on success.
	 */
	public ReturnCode lockPendingUpdateQuestionnaire(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending questionnaire : " + questionnaire);
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_QUESTIONNAIRE.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(questionnaire.getQuestionnaireId().toString());
			reservedCode.setUniqueCode(questionnaire.getQuestionnaireCategory().toString() + questionnaire.getEffectiveDateFrom());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE : ReturnCode.DATA_FAILED_LOCK;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Same reservation as for a create, but typed DELETE_QUESTIONNAIRE and reporting
	 * DATA_SUCCESSFULLY_LOCK_DELETE on success.
	 */
	public ReturnCode lockPendingDeleteQuestionnaire(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending questionnaire : " + questionnaire);
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.DELETE_QUESTIONNAIRE.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(questionnaire.getQuestionnaireId().toString());
			reservedCode.setUniqueCode(questionnaire.getQuestionnaireCategory().toString() + questionnaire.getEffectiveDateFrom());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE : ReturnCode.DATA_FAILED_LOCK;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The other methods here do not call this; it passes the questionnaire id string as both DAO
	 * arguments and reports DATA_SUCCESSFULLY_LOCK_INSERT when any row changes.
	 */
	public ReturnCode updateQuestionnaireLock(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("update lock pending questionnaire : " + questionnaire);
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = dao.updatePendingRecord(questionnaire.getQuestionnaireId().toString(), questionnaire.getQuestionnaireId().toString());
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT : ReturnCode.DATA_FAILED_LOCK;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Removes the pending rows whose data id is this questionnaire's id; if no row is deleted it
	 * reports DATA_FAILED_UNLOCK instead of throwing.
	 */
	public ReturnCode unlockPendingQuestionnaire(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("unlock pending custodian : " + questionnaire);
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = dao.deletePendingRecordById(questionnaire.getQuestionnaireId().toString());
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Any positive DAO result counts as deleted; zero or less gives DATA_FAILED_DELETE.
	 */
	public ReturnCode deleteQuestionnaire(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("delete questionnaire : " + questionnaire);
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = dao.deleteQuestionnaire(questionnaire);
			returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_DELETE : ReturnCode.DATA_FAILED_DELETE;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The questionnaire argument is stamped, checked and submitted. newQuestionnaire and
	 * previousQuestionnaire only go into the message header as the current and previous objects.
	 */
	public ReturnCode submitQuestionnaire(TransactionType trxType, Questionnaire questionnaire, Questionnaire newQuestionnaire, Questionnaire previousQuestionnaire)
			throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		// The approver name is also set to the submitter's own username at submit time.
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.RISK_PROFILE.getCode());
		userHeader.setPreviousObject(previousQuestionnaire);
		userHeader.setCurrentObject(newQuestionnaire);

		// These inherited helpers run before any check, so the questionnaire passed in has already
		// been through them even when a check returns early.
		setLastUpdatedBy(questionnaire);
		setLastUpdatedDate(questionnaire);
		setLastApprovedBy(questionnaire);
		setLastApprovedDate(questionnaire);

		// Checks run in a fixed order and the first failing code is returned at once, with no
		// gateway call and no lock. Any transaction type other than these three skips all checks.
		if (trxType.equals(TransactionType.CREATE_QUESTIONNAIRE)) {
			setCreatedBy(questionnaire);
			setCreatedDate(questionnaire);
			ReturnCode duplicateRecord = checkOverlapingRecord(questionnaire);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}
			ReturnCode pendingRecord = checkDuplicatePendingRecord(questionnaire);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.UPDATE_QUESTIONNAIRE)) {
			// Update checks the version first and then looks for an existing pending reservation
			// on the same id.
			ReturnCode dataVersion = checkDataVersion(questionnaire);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
			ReturnCode pendingRecord = checkPendingRecord(questionnaire);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.DELETE_QUESTIONNAIRE)) {
			ReturnCode dataVersion = checkDataVersion(questionnaire);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
			ReturnCode pendingRecord = checkPendingRecord(questionnaire);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
			// A delete reaches the gateway only when nothing references the questionnaire; any
			// reference count above zero returns DATA_STILL_REFERENCED.
			ReturnCode availableIntegrity = checkReferensialIntegrity(questionnaire);
			if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
				return availableIntegrity;
			}
		}

		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, questionnaire, userHeader);
			// AVM_NO_WORKFLOW means no approval step applies, so the change is written now instead
			// of being reserved.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// The version date is set before the write so that the stored row carries it for
				// later checkDataVersion calls.
				setLastVersionDate(questionnaire);
				if (trxType.equals(TransactionType.CREATE_QUESTIONNAIRE)) {
					result = insertQuestionnaire(questionnaire);
				} else if (trxType.equals(TransactionType.UPDATE_QUESTIONNAIRE)) {
					result = updateQuestionnaire(questionnaire);
				} else if (trxType.equals(TransactionType.DELETE_QUESTIONNAIRE)) {
					result = deleteQuestionnaire(questionnaire);
				}
			} else if (!result.isError()) {
				if (trxType.equals(TransactionType.CREATE_QUESTIONNAIRE)) {
					result = lockPendingInsertQuestionnaire(questionnaire);
				} else if (trxType.equals(TransactionType.UPDATE_QUESTIONNAIRE)) {
					result = lockPendingUpdateQuestionnaire(questionnaire);
				} else if (trxType.equals(TransactionType.DELETE_QUESTIONNAIRE)) {
					result = lockPendingDeleteQuestionnaire(questionnaire);
				}
			}
			// For a transaction type outside the three handled here, the gateway's own code is
			// returned.
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Approves an AVM transaction and, once AVM reports it completed, applies the serialized
	 * questionnaire to the database and releases its reservation.
	 */
	public ReturnCode authorizeQuestionnaire(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.RISK_PROFILE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		// Deserialization runs before the try, so a failure here is not logged or wrapped as
		// ERROR_MANAGER by this method.
		Questionnaire applicationData = (Questionnaire) Serialization.deserializedObject(avmData.getSerializedData());
		try {
			// The stored copy is loaded by the payload's id and sent as the previous object; for a
			// create, the DAO is asked for an id that has not been inserted yet.
			Questionnaire oldQuestionnaire = loadQuestionnaire(applicationData.getQuestionnaireId());
			userHeader.setPreviousObject(oldQuestionnaire);
			userHeader.setCurrentObject(applicationData);
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Only AVM_TRANSACTION_COMPLETED triggers the write; other non-error codes, such as an
			// approval that still needs further steps, are returned as they are.
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				// Any transaction type other than create or update falls to the delete branch.
				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_QUESTIONNAIRE) {
					returnCode = insertQuestionnaire(applicationData);
				} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_QUESTIONNAIRE) {
					returnCode = updateQuestionnaire(applicationData);
				} else {
					returnCode = deleteQuestionnaire(applicationData);
				}
				// A failed insert, update or delete's code is what this method returns; otherwise
				// the unlock result is.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingQuestionnaire(applicationData));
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
	 * Only the AVM rejection is sent: avmData supplies the transaction id and type, and the
	 * questionnaire argument is the payload. This method does not call unlockPendingQuestionnaire.
	 */
	public ReturnCode rejectQuestionnaire(AVMApplicationData avmData, String rejectionNote, Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.RISK_PROFILE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, questionnaire);
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Cancels the AVM transaction and, unless AVM returns an error, releases the pending
	 * reservation.
	 */
	public ReturnCode cancelQuestionnaire(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.RISK_PROFILE.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The payload goes to AVM as a plain Object and is cast to Questionnaire only for the
			// unlock.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			if (!returnCode.isError()) {
				// The unlock result is discarded, so a cancel reports AVM's code even if no
				// reservation row was deleted.
				unlockPendingQuestionnaire((Questionnaire) serializedData);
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
	 * Resubmits an AVM transaction with edited data. The previously submitted questionnaire comes
	 * from the transaction payload and goes into the header as the previous object.
	 */
	public ReturnCode resubmitQuestionnaire(AVMApplicationData avmData, Questionnaire newQuestionnaire) throws DraritorException {
		// Deserialization and the principal lookups run before the try, so their failures are not
		// wrapped as ERROR_MANAGER by this method.
		Questionnaire currentQuestionnaire = (Questionnaire) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.RISK_PROFILE.getCode());
		userHeader.setPreviousObject(currentQuestionnaire);
		userHeader.setCurrentObject(newQuestionnaire);

		// The same stamping as in submitQuestionnaire, applied to the new data that will be sent.
		setLastUpdatedBy(newQuestionnaire);
		setLastUpdatedDate(newQuestionnaire);
		setLastApprovedBy(newQuestionnaire);
		setLastApprovedDate(newQuestionnaire);

		// The overlap check runs when a create is resubmitted with a different questionnaire id or
		// a different category and start date. The pending check keys on the id, so it runs only
		// when the id changes. UUIDs are compared through their string forms.
		boolean idChanged = !currentQuestionnaire.getQuestionnaireId().toString().equals(newQuestionnaire.getQuestionnaireId().toString());
		// Example: same id, same category, start date moved by a day gives idChanged false and
		// uniqueCodeChanged true, so the overlap check runs but the pending-duplicate check is
		// skipped.
		boolean uniqueCodeChanged = !(currentQuestionnaire.getQuestionnaireCategory().toString() + currentQuestionnaire.getEffectiveDateFrom())
				.equals(newQuestionnaire.getQuestionnaireCategory().toString() + newQuestionnaire.getEffectiveDateFrom());
		// The transaction type is compared as the integer code stored in avmData, not through
		// TransactionType.fromInt.
		if ((idChanged || uniqueCodeChanged)
				&& avmData.getTrxType() == TransactionType.CREATE_QUESTIONNAIRE.getCode()) {
			setCreatedBy(newQuestionnaire);
			setCreatedDate(newQuestionnaire);
			ReturnCode duplicateRecord = checkOverlapingRecord(newQuestionnaire);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}
			if (idChanged) {
				ReturnCode pendingRecord = checkDuplicatePendingRecord(newQuestionnaire);
				if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
					return pendingRecord;
				}
			}
		}
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// For updates, deletes or an unchanged create, the new data is resubmitted with no
			// checks in this method.
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newQuestionnaire);
			// After a successful resubmit with a changed id or unique code, the reservation moves
			// from the old data to the new one. Both results are ignored, so a failed relock is not
			// reported.
			if (!returnCode.isError() && (idChanged || uniqueCodeChanged)
					&& avmData.getTrxType() == TransactionType.CREATE_QUESTIONNAIRE.getCode()) {
				unlockPendingQuestionnaire(currentQuestionnaire);
				lockPendingInsertQuestionnaire(newQuestionnaire);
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
	 * A reference count of zero gives DATA_NOT_REFERENCED and any positive count gives
	 * DATA_STILL_REFERENCED; submitQuestionnaire allows a delete only in the first case.
	 */
	public ReturnCode checkReferensialIntegrity(Questionnaire questionnaire) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check referential integrity");
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			long result = dao.countQuestionnaireRefIntegrity(questionnaire.getQuestionnaireId());
			returnCode = result == 0 ? ReturnCode.DATA_NOT_REFERENCED : ReturnCode.DATA_STILL_REFERENCED;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns the DAO's boolean unchanged; its meaning is fixed by
	 * QuestionnaireDAO.validateDeleteAnswer.
	 */
	public boolean validateDeleteAnswer(UUID answerId) throws DraritorException {
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			boolean result = dao.validateDeleteAnswer(answerId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns the DAO's boolean unchanged; its meaning is fixed by
	 * QuestionnaireDAO.validateDeleteQuestion.
	 */
	public boolean validateDeleteQuestion(UUID questionId) throws DraritorException {
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			boolean result = dao.validateDeleteQuestion(questionId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Passes the whole id list to the DAO in one call and returns its count; no empty-list or null
	 * handling happens here.
	 */
	public long countDeleteQuestionByList(List<UUID> deletedQuestionIds) throws DraritorException {
		// The starting value of 1 is always overwritten before the return, because a failure
		// throws instead of returning.
		long result = 1;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.countQuestionOnTrxAnswer(deletedQuestionIds);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Passes the whole answer id list to the DAO in one call and returns its count unchanged.
	 */
	public long countDeleteAnswerByList(List<UUID> deletedAnswerIds) throws DraritorException {
		long result = 1;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.countAnswerOnTrxAnswer(deletedAnswerIds);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns the DAO's long for the score id unchanged; the starting value of 1 is never
	 * returned.
	 */
	public long validateDeleteScore(UUID scoreId) throws DraritorException {
		long result = 1;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.validateDeleteScore(scoreId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Passes the whole score id list to the DAO in one call and returns its count; a
	 * DraritorException from it is also logged and wrapped as ERROR_MANAGER.
	 */
	public long countDeteleScoreByList(List<UUID> deletedScoreIds) throws DraritorException {
		long result = 1;
		try {
			dao = (QuestionnaireDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = dao.countScoreOnCustomers(deletedScoreIds);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

}
