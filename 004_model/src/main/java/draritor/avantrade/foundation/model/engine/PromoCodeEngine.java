/*
 * Runs the maker-checker flow for promo codes. submitPromoCode checks the record, then asks
 * AvantradeGateway whether a workflow applies. With no workflow it writes straight through
 * PromoCodeDAO; otherwise it adds a pending reservation row that blocks competing submits.
 * authorizePromoCode deserializes the snapshot stored with the AVM transaction, approves it
 * through AVMGateway, and only on completion writes the change and removes the reservation.
 * cancelPromoCode removes the reservation after a successful cancel, and resubmitPromoCode moves
 * it when a pending create changes its code. Every DAO call first looks up the PromoCodeDAO bean
 * by name and stores it in the shared field.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.constant.TransactionTypePromoCode;
import draritor.avantrade.foundation.model.dao.PromoCodeDAO;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.PromoCodeFeeTier;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Engine for the promo code maker-checker flow. It submits, approves, rejects, cancels and
 * resubmits promo code changes through the AVM workflow. It guards each change with duplicate,
 * version, pending-lock and reference checks, and applies approved changes through PromoCodeDAO.
 * Every failure other than a DraritorException is logged and rethrown as a DraritorException carrying
 * ERROR_MANAGER.
 */
public class PromoCodeEngine extends CommonEngine {
	/**
	 * Reassigned from the application context before each use, so no method relies on an earlier
	 * method having set it.
	 */
	private PromoCodeDAO promoCodeDAO;
	
	/**
	 * Module label passed to every mapReturnCodeMessage call, so messages name this module.
	 */
	private static final String MODULE_NAME = "PromoCode";
	/**
	 * Named in the DATA_STILL_REFERENCED message as the module whose records still point at the
	 * promo code.
	 */
	private static final String DEPENDS_ON_LIST = "Transaction";
	/**
	 * Bean names looked up through ContextHelper at call time instead of being injected.
	 */
	private static final String AVM_GATEWAY = "avmGateway";
	private static final String AVANTRADE_GATEWAY = "avantradeGateway";
	private static final String PROMO_CODE_DAO = "PromoCodeDAO";
	/**
	 * Pattern that turns dateFrom into the unique code of update and delete reservations:
	 * two-digit day, two-digit month, four-digit year, separated by slashes.
	 */
	private static final String DATE_FORMAT_PROPERTIES = "dd/MM/yyyy";

	private static final Logger log = LogManager.getLogger(PromoCodeEngine.class);

	/**
	 * Only promoCode is checked, stamped and sent to the gateway. newPromoCode and prevPromoCode
	 * serve only as the header's current and previous objects for the workflow. The result is the
	 * first failing check code, the gateway's own code, or the code from the direct write or the
	 * lock.
	 */
	public ReturnCode submitPromoCode(TransactionType trxType, PromoCode promoCode,
			PromoCode newPromoCode, PromoCode prevPromoCode) throws DraritorException {
		ReturnCode returnCode = null;

		// compose the message header
		MessageHeader userHeader = new MessageHeader();
		// A fresh random id starts a new AVM transaction. The approve, reject and cancel methods
		// instead reuse the id stored in avmData.
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername());
		// The approver name starts as the submitter's own username.
		userHeader.setApproverName(SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal()
				.getContextId());
		userHeader.setSessionId(SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.PROMO_CODE.getCode());
		userHeader.setPreviousObject(prevPromoCode);
		userHeader.setCurrentObject(newPromoCode);
		

		// Audit fields are stamped on the caller's object before any check runs, so the object is
		// changed even when a check returns early.
		setLastUpdatedBy(promoCode);
		setLastUpdatedDate(promoCode);
		setLastApprovedBy(promoCode);
		setLastApprovedDate(promoCode);

		ReturnCode pendingRecord;
		ReturnCode duplicateRecord;
		// Each known type has its own pre-checks. Any other trxType skips them and goes straight
		// to the gateway.
		if (trxType.equals(TransactionType.CREATE_PROMO_CODE)) {
			setCreatedBy(promoCode);
			setCreatedDate(promoCode);
			
			// A create needs two things: no stored record with the same code or name, and no
			// pending create reservation with the same code. The stored table is checked first,
			// and the pending check runs only when that passes.
			duplicateRecord = checkDuplicateRecord(promoCode);
			if (duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				pendingRecord = checkDuplicatePendingRecord(promoCode);
				if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
					return pendingRecord;
				}
			} else {
				return duplicateRecord;	
			}
		} else if (trxType.equals(TransactionType.UPDATE_PROMO_CODE)) {
			// An update needs the caller's lastVersionDate to equal the stored one, so it was
			// built from the latest data. It also needs no reservation row for this id.
			ReturnCode dataVersion = checkDataVersion(promoCode);
			if (dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				pendingRecord = checkPendingRecord(promoCode);
				if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
					return pendingRecord;
				}
			} else {
				return dataVersion;
			}

		} else if (trxType.equals(TransactionType.DELETE_PROMO_CODE)) {
			// A delete runs the same version and pending checks as an update. The check for
			// references from transactions runs only at approval, in authorizePromoCode.
			ReturnCode dataVersion = checkDataVersion(promoCode);
			if (dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				pendingRecord = checkPendingRecord(promoCode);
				if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
					return pendingRecord;
				}
			} else {
				return dataVersion;
			}
		}
		
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper
					.getApplicationContext().getBean(AVANTRADE_GATEWAY);
			// The gateway's code picks the path below: AVM_NO_WORKFLOW means write now, any other
			// non-error code means the change awaits approval.
			returnCode = gateWay.submitData(trxType, promoCode, userHeader);
			
			// With no approval step the change is written at once. The version date is stamped
			// first, so the stored version equals this write and the next update's
			// checkDataVersion compares against it.
			if (returnCode.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(promoCode);

				if (trxType.equals(TransactionType.CREATE_PROMO_CODE)) {
					returnCode = insertPromoCode(promoCode);
				} else if (trxType.equals(TransactionType.UPDATE_PROMO_CODE)) {
					returnCode = updatePromoCode(promoCode);
				} else if (trxType.equals(TransactionType.DELETE_PROMO_CODE)) {
					returnCode = deletePromoCode(promoCode);
				}

			} else if (!returnCode.isError()) {
				if (trxType.equals(TransactionType.CREATE_PROMO_CODE)) {
					returnCode = lockPendingInsertPromoCode(promoCode);
				} else if (trxType.equals(TransactionType.UPDATE_PROMO_CODE)) {
					returnCode = lockPendingUpdatePromoCode(promoCode);
				} else if (trxType.equals(TransactionType.DELETE_PROMO_CODE)) {
					returnCode = lockPendingDeletePromoCode(promoCode);
				}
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
	 * Writes the serialized snapshot saved with the AVM transaction, not data supplied by the
	 * caller. Any path that returns before the write leaves the reservation row in place.
	 */
	public ReturnCode authorizePromoCode(AVMApplicationData avmData)
			throws DraritorException {
		ReturnCode returnCode = null;

		// compose the message header
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.PROMO_CODE.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		
		try {
			PromoCode applicationData = (PromoCode) Serialization
					.deserializedObject(avmData.getSerializedData());

			// load the old data
			PromoCode oldPromoCode = loadPromoCodeDetailById(applicationData.getPromoCodeId());

			// Header pairs by type: create is null then snapshot, update is stored row then
			// snapshot, and delete or any other type is snapshot then null.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_PROMO_CODE) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_PROMO_CODE) {
				userHeader.setPreviousObject(oldPromoCode);
				userHeader.setCurrentObject(applicationData);
			} else {
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);

				// A delete still referenced by transactions returns before the AVM approve call,
				// so the AVM transaction stays pending and the reservation stays.
				ReturnCode availableIntegrity = checkAvailableIntegrity(applicationData);
 				if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
					return availableIntegrity;
				}

			}

			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean(AVM_GATEWAY);
			returnCode = avmGateway.approveTransaction(
					TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);

			// Only AVM_TRANSACTION_COMPLETED leads to a database write. Any other non-error code
			// is returned unchanged, with no write and the lock kept.
			if (!returnCode.isError()
					&& returnCode
							.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {

				// Approval fields and the version date are stamped on the snapshot before writing.
				// Later version checks then compare against this approval's date.
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);

				if (avmData.getTrxType() == TransactionType.CREATE_PROMO_CODE
						.getCode()) {
					returnCode = insertPromoCode(applicationData);

				} else if (avmData.getTrxType() == TransactionType.UPDATE_PROMO_CODE
						.getCode()) {
					returnCode = updatePromoCode(applicationData);
				} else if (avmData.getTrxType() == TransactionType.DELETE_PROMO_CODE
						.getCode()) {
					returnCode = deletePromoCode(applicationData);
				}

				// The lock is released after the write. Its result replaces the insert, update or
				// delete result as the returned code unless that write failed.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingPromoCode(applicationData));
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
	 * Calls only the AVM gateway, with the caller's promoCode as the data. No PromoCodeDAO call is
	 * made here, so the reservation rows stay as they were.
	 */
	public ReturnCode rejectPromoCode(AVMApplicationData avmData,
			String rejectionNote, PromoCode promoCode) throws DraritorException {
		ReturnCode returnCode = null;

		// compose the message header
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.PROMO_CODE.getCode());
		userHeader.setSessionId(SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean(AVM_GATEWAY);

			returnCode = avmGateway.rejectTransaction(
					TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, promoCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * The AVM transaction is cancelled first. The reservation for the snapshot's id is removed
	 * only if that cancel returned no error.
	 */
	public ReturnCode cancelPromoCode(AVMApplicationData avmData)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.PROMO_CODE.getCode());
		messageHeader.setSessionId(SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId());
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean(AVM_GATEWAY);

			// The deserialized object goes to the gateway unchanged and is cast to PromoCode only
			// for the unlock. A failed cast is wrapped as ERROR_MANAGER.
			Object serializedData = Serialization
					.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(
					TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);

			if (!returnCode.isError()) {
				// The unlock's return code is discarded, so the caller sees the gateway's cancel
				// code even when no reservation row was removed.
				unlockPendingPromoCode((PromoCode) serializedData);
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
	 * Resubmits a pending transaction with edited data. The deserialization on the first line runs
	 * outside the try block, so its failures are not wrapped in DraritorException.
	 */
	public ReturnCode resubmitPromoCode(AVMApplicationData avmData,
			PromoCode newPromoCode) throws DraritorException {
		PromoCode currentPromoCode = (PromoCode) Serialization
				.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal()
				.getContextId());
		userHeader.setSessionId(SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.PROMO_CODE.getCode());
		userHeader.setPreviousObject(currentPromoCode);
		userHeader.setCurrentObject(newPromoCode);

		setLastUpdatedBy(newPromoCode);
		setLastUpdatedDate(newPromoCode);
		setLastApprovedBy(newPromoCode);
		setLastApprovedDate(newPromoCode);
		
		ReturnCode pendingRecord;
		ReturnCode duplicateRecord;
		// Duplicate checks run again only when a pending create changes its code text. Updates,
		// deletes and unchanged codes skip them. The pending check looks up the new code, so this
		// transaction's own reservation, which still holds the old code, cannot block it.
		if (!currentPromoCode.getPromoCode().equals(newPromoCode.getPromoCode())) {
			if (avmData.getTrxType() == TransactionType.CREATE_PROMO_CODE.getCode()) {
				setCreatedBy(newPromoCode);
				setCreatedDate(newPromoCode);
				duplicateRecord = checkDuplicateRecord(newPromoCode);
				if (duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
					pendingRecord = checkDuplicatePendingRecord(newPromoCode);
					if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
						return pendingRecord;
					}
				} else {
					return duplicateRecord;	
				}

			}
		}
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean(AVM_GATEWAY);
			returnCode = avmGateway.resubmitTransaction(
					TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newPromoCode);

			// After a successful resubmit of a create with a new code, the reservation is replaced
			// so that pending-duplicate checks see the new code. Unlock runs before lock: the
			// unlock deletes by the old snapshot's id, so if both objects share an id, locking
			// first would delete the new row too. Both results are ignored, and the gateway's code
			// is returned.
			if (!returnCode.isError()) {
				if (!currentPromoCode.getPromoCode().equals(
						newPromoCode.getPromoCode())) {
					if (avmData.getTrxType() == TransactionType.CREATE_PROMO_CODE
							.getCode()) {
						unlockPendingPromoCode(currentPromoCode);
						lockPendingInsertPromoCode(newPromoCode);
					}
				}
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
	 * Sums two counts, one by promo code and one by name, each passed with the record's own id.
	 * For example, 0 matches by code and 1 by name gives 1, which means DATA_ALREADY_EXISTS. Only
	 * a sum of 0 gives DATA_NOT_EXISTS.
	 */
	public ReturnCode checkDuplicateRecord(PromoCode promoCode)
			throws DraritorException {
		ReturnCode returnCode = null;
		int result = 0;
		int result2 = 0;

		try {
			log.info("check duplicate record : " + promoCode);
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			result = (int) promoCodeDAO.countPromoCodeByPromoCode(promoCode.getPromoCode(), promoCode.getPromoCodeId());
			result2 = (int) promoCodeDAO.countPromoCodeByPromoCodeName(promoCode.getPromoCodeName(), promoCode.getPromoCodeId());
			returnCode = ((result+result2) > 0) ? ReturnCode
					.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS,
							MODULE_NAME, promoCode.getPromoCodeName())
					: ReturnCode.mapReturnCodeMessage(
							ReturnCode.DATA_NOT_EXISTS, MODULE_NAME,
							promoCode.getPromoCodeName());

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}


	/**
	 * Counts pending rows for this promo code with CREATE_PROMO_CODE as the type. Any count above
	 * 0 gives CODE_ALREADY_USED_IN_PENDING, and 0 gives CODE_AVAILABLE.
	 */
	public ReturnCode checkDuplicatePendingRecord(PromoCode promoCode)
			throws DraritorException {
		ReturnCode returnCode = null;
		long result = 0;
		try {
			log.info("check duplicate pending record : " + promoCode);
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			result = promoCodeDAO.countDuplicatePendingRecord(
					promoCode.getPromoCode(),
					TransactionType.CREATE_PROMO_CODE);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME,
					promoCode.getPromoCodeName()) : ReturnCode
					.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE,
							MODULE_NAME, promoCode.getPromoCodeName());

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Optimistic version check. dbVersionDate is the date carried by the caller's object, and
	 * currentVersionDate is read from the database by id.
	 */
	public ReturnCode checkDataVersion(PromoCode promoCode)
			throws DraritorException {
		ReturnCode code = null;
		try {
			log.info("check data version : " + promoCode);
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			Date dbVersionDate = promoCode.getLastVersionDate();
			Date currentVersionDate = promoCodeDAO
					.getPromoCodeVersionDate(promoCode.getPromoCodeId());

			log.info("dbversiondate: " + dbVersionDate);
			log.info("currentVersionDate: " + currentVersionDate);

			// Both dates must be present and equal to the millisecond. For example, 1000 against
			// 1000 passes, while 1000 against 1001, or any null, gives INVALID_DATA_VERSION. A
			// pass returns the bare VALID_DATA_VERSION constant that submitPromoCode compares
			// against.
			if (dbVersionDate != null && currentVersionDate != null) {
				code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? ReturnCode.VALID_DATA_VERSION
						: ReturnCode.mapReturnCodeMessage(
								ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
								promoCode.getPromoCodeName());
			} else {
				code = ReturnCode.mapReturnCodeMessage(
						ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
						promoCode.getPromoCodeName());
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return code;
	}

	/**
	 * Counts reservation rows using only the id string, so any lock placed by the lock methods for
	 * this id makes the result DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL.
	 */
	public ReturnCode checkPendingRecord(PromoCode promoCode)
			throws DraritorException {
		ReturnCode returnCode = null;
		long result = 0;

		try {
			log.info("check pending record : " + promoCode);
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			result = promoCodeDAO.countPendingRecord(promoCode
					.getPromoCodeId().toString());
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
					MODULE_NAME, promoCode.getPromoCodeName()) : ReturnCode
					.mapReturnCodeMessage(
							ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
							MODULE_NAME, promoCode.getPromoCodeName());

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * A positive row count from addPromoCode maps to success. A count of 0 gives
	 * DATA_FAILED_INSERT as a return code rather than an exception.
	 */
	public ReturnCode insertPromoCode(PromoCode promoCode) throws Exception {
		ReturnCode returnCode = null;
		int result = 0;
		try {
			log.info("insert promo code : " + promoCode);
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
			.getBean(PROMO_CODE_DAO);
			result = promoCodeDAO.addPromoCode(promoCode);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME,
					promoCode.getPromoCodeName()) : ReturnCode
					.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT,
							MODULE_NAME, promoCode.getPromoCodeName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Same mapping as insertPromoCode: a positive count from updatePromoCode is success, and 0
	 * gives DATA_FAILED_UPDATE.
	 */
	public ReturnCode updatePromoCode(PromoCode promoCode) throws Exception {
		ReturnCode returnCode = null;
		int result = 0;
		try {
			log.info("update promo code : " + promoCode);
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			result = promoCodeDAO.updatePromoCode(promoCode);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME,
					promoCode.getPromoCodeName()) : ReturnCode
					.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE,
							MODULE_NAME, promoCode.getPromoCodeName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * A count of 0 from the DAO delete gives DATA_FAILED_DELETE. Callers receive it as a return
	 * code, not an exception.
	 */
	public ReturnCode deletePromoCode(PromoCode promoCode)
			throws DraritorException {
		ReturnCode returnCode = null;
		int result = 0;
		try {
			log.info("delete promo code : " + promoCode);
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			result = promoCodeDAO.deletePromoCode(promoCode);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME,
					promoCode.getPromoCodeName()) : ReturnCode
					.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE,
							MODULE_NAME, promoCode.getPromoCodeName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Reserves the promo code id while a create awaits approval. The reservation gets its own
	 * random trxId, separate from the header's transaction id. Its unique code is the promo code,
	 * which checkDuplicatePendingRecord counts.
	 */
	public ReturnCode lockPendingInsertPromoCode(PromoCode promoCode)
			throws Exception {
		ReturnCode returnCode = null;
		int result = 0;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_PROMO_CODE.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(promoCode.getPromoCodeId().toString());
			reservedCode.setUniqueCode(promoCode.getPromoCode());
			reservedCode.setCreatedBy(SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			result = promoCodeDAO.addPendingRecord(reservedCode);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME,
					promoCode.getPromoCodeName()) : ReturnCode
					.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
							MODULE_NAME, promoCode.getPromoCodeName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Adds an update reservation for this id. A new SimpleDateFormat is built on each call, so no
	 * formatter instance is shared between callers.
	 */
	public ReturnCode lockPendingUpdatePromoCode(PromoCode promoCode)
			throws Exception {
		ReturnCode returnCode = null;
		int result = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_PROMO_CODE.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(promoCode.getPromoCodeId().toString());
			// The unique code is dateFrom in the day/month/year pattern. A null dateFrom makes
			// format throw, and that surfaces as ERROR_MANAGER.
			reservedCode.setUniqueCode(sdf.format(promoCode.getDateFrom()));
			reservedCode.setCreatedBy(SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			result = promoCodeDAO.addPendingRecord(reservedCode);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME,
					promoCode.getPromoCodeName()) : ReturnCode
					.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
							MODULE_NAME, promoCode.getPromoCodeName());

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Same as the update lock, but the row carries the delete type and success maps to
	 * DATA_SUCCESSFULLY_LOCK_DELETE.
	 */
	public ReturnCode lockPendingDeletePromoCode(PromoCode promoCode)
			throws Exception {
		ReturnCode returnCode = null;
		int result = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.DELETE_PROMO_CODE.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(promoCode.getPromoCodeId().toString());
			reservedCode.setUniqueCode(sdf.format(promoCode.getDateFrom()));
			reservedCode.setCreatedBy(SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			result = promoCodeDAO.addPendingRecord(reservedCode);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME,
					promoCode.getPromoCodeName()) : ReturnCode
					.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
							MODULE_NAME, promoCode.getPromoCodeName());

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Deletes reservation rows using only the id string, whatever lock type created them. Finding
	 * no row gives DATA_FAILED_UNLOCK rather than an error. This is the one method here that logs
	 * a DraritorException before rethrowing it.
	 */
	public ReturnCode unlockPendingPromoCode(PromoCode promoCode)
			throws DraritorException {
		ReturnCode returnCode = null;
		int result = 0;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			result = promoCodeDAO.deletePendingRecordById(promoCode
					.getPromoCodeId().toString());
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME,
					promoCode.getPromoCodeName()) : ReturnCode
					.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK,
							MODULE_NAME, promoCode.getPromoCodeName());

		} catch (DraritorException ex) {
			log.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Counts transactions that point at this promo code id. Only 0 returns the bare
	 * DATA_NOT_REFERENCED constant. Any other count gives DATA_STILL_REFERENCED, naming the code
	 * and the Transaction module.
	 */
	public ReturnCode checkAvailableIntegrity(PromoCode promoCode)
			throws DraritorException {
		ReturnCode returnCode = null;
		long result = 0;
		try {
			log.info("check available integrity");
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			result = promoCodeDAO.countPromoCodeIntegrityInTransaction(promoCode.getPromoCodeId());
			returnCode = (result == 0) ? ReturnCode.DATA_NOT_REFERENCED
					: ReturnCode.mapReturnCodeMessage(
							ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME,
							promoCode.getPromoCodeName(), DEPENDS_ON_LIST);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}


	/**
	 * Returns whatever selectPromoCodeById yields for the id. authorizePromoCode uses it to fetch
	 * the stored row before an update.
	 */
	public PromoCode loadPromoCodeDetailById(UUID promoCodeId)
			throws DraritorException {
		PromoCode promoCode = null;

		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			promoCode = promoCodeDAO.selectPromoCodeById(promoCodeId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return promoCode;
	}


	/**
	 * Passes the filters and paging window straight to the DAO search.
	 */
	public List<PromoCode> searchPromoCode(String promoCode, String promoName,
			String activeStatus, Date todayDate, int offset, int limit) throws DraritorException {
		List<PromoCode> list = null;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			list = promoCodeDAO.searchPromoCode(promoCode, promoName, activeStatus, todayDate, offset, limit);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return list;
	}

	/**
	 * Finds promo codes that apply to a transaction, but queries only when there is something to
	 * match.
	 */
	public List<PromoCode> searchPromoCodeTrx(Short trxType, Date todayDate,
			UUID productId, UUID customerId, UUID invAccountId,
			BigDecimal trxAmount, Integer periodDays)
			throws DraritorException {
		log.debug("searchPromoCodeTrx params: ");
		log.debug("trxType: " + trxType);
		log.debug("todayDate: " + todayDate);
		log.debug("productId: " + productId);
		log.debug("customerId: " + customerId);
		log.debug("invAccountId: " + invAccountId);
		log.debug("trxAmount: " + trxAmount);
		log.debug("periodDays: " + periodDays);

		List<PromoCode> list = new ArrayList<PromoCode>();

		// The query runs when the amount is above zero, or for RED and SWC types at any amount.
		// Otherwise the empty list is returned, not null. For example, amount 0 with RED queries,
		// and amount 0 with any other type returns empty. compareTo ignores scale, so 0.00 counts
		// as zero. A null trxAmount throws here, outside the try, so that exception is not
		// wrapped.
		if ( trxAmount.compareTo(new BigDecimal(0)) > 0
                || trxType.equals(TransactionTypePromoCode.RED.getCode())
                || trxType.equals(TransactionTypePromoCode.SWC.getCode())
				) {
			try {
				promoCodeDAO = (PromoCodeDAO) ContextHelper
						.getApplicationContext().getBean(PROMO_CODE_DAO);
				list = promoCodeDAO.searchPromoCodeTrx(trxType, todayDate,
						productId, customerId, invAccountId, trxAmount, periodDays);
				log.debug("list: ");
				log.debug(list);
			} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
		}
		
		return list;
	}	
	
	/**
	 * Returns the products linked to the promo code, as read by the DAO.
	 */
	public List<Product> getProductByPromoCodeId(UUID promoCodeId) throws DraritorException {
		List<Product> list = null;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			list = promoCodeDAO.getProductByPromoCodeId(promoCodeId);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return list;
	}
	
	/**
	 * Returns the fee tiers linked to the promo code, read through selectFeeTierByPromoCodeId.
	 */
	public List<PromoCodeFeeTier> getFeeTierByPromoCodeId(UUID promoCodeId) throws DraritorException {
		List<PromoCodeFeeTier> list = null;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext()
					.getBean(PROMO_CODE_DAO);
			list = promoCodeDAO.selectFeeTierByPromoCodeId(promoCodeId);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return list;
	}
	
	/**
	 * Total count for the search filters, used alongside searchPromoCode for paging. The offset
	 * and limit are passed on unchanged.
	 */
	public long selectCountPromoCodeForPage(String promoCode, String promoName, String activeStatus, Date todayDate, int offset, int limit) throws DraritorException {
		long result = 0;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext().getBean(PROMO_CODE_DAO);
			result = promoCodeDAO.selectCountPromoCodeForPage(promoCode, promoName, activeStatus, todayDate, offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	/**
	 * Product lookup by name, passed straight through to the DAO.
	 */
	public List<Product> getProducts(String productName) throws DraritorException {
		List<Product> lstProduct = null;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext().getBean(PROMO_CODE_DAO);
			lstProduct = promoCodeDAO.getProducts(productName);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return lstProduct;
	}
	
	/**
	 * Single product by id, as the DAO returns it.
	 */
	public Product getProductById(UUID productId) throws DraritorException {
		Product product = null;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext().getBean(PROMO_CODE_DAO);
			product = promoCodeDAO.getProductById(productId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return product;
	}

	/**
	 * Investment manager by id, read through PromoCodeDAO.
	 */
	public InvestmentManager getInvestmentManagerById(UUID invManagerId) throws DraritorException {
		InvestmentManager invMgr = null;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper.getApplicationContext().getBean(PROMO_CODE_DAO);
			invMgr = promoCodeDAO.getInvestmentManagerById(invManagerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return invMgr;
	}

	/**
	 * Paged product list filtered by name, with offset and limit passed to the DAO unchanged.
	 */
	public List<Product> listProduct(String productName, int offset, int limit)
			throws DraritorException {
		List<Product> result = null;
		try {
			promoCodeDAO = (PromoCodeDAO) ContextHelper
					.getApplicationContext().getBean(PROMO_CODE_DAO);
			result = promoCodeDAO.listProduct(productName, offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
}
