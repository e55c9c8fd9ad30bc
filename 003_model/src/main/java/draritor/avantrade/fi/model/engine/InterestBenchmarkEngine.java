/*
 * Manages interest benchmark records through a submit-and-approve flow. Submit and resubmit run
 * validation checks, then hand the record to a gateway. If no workflow applies, the record is
 * written at once; otherwise a pending lock row is stored. Authorize, reject and cancel pass a
 * workflow transaction back to the AVM gateway, and a completed approval writes the stored
 * snapshot and removes its lock. Most methods first fetch the DAO bean into the shared dao field,
 * but checkPendingRecord reads that field without fetching it, so another method must have run
 * first. Failures other than DraritorException are logged and wrapped with the ERROR_MANAGER code.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.InterestBenchmarkDAO;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.DateUtil;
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
 * Audit stamping helpers such as setLastUpdatedBy, setCreatedDate and setLastVersionDate are
 * inherited from CommonEngine and change the passed object in place.
 */
public class InterestBenchmarkEngine extends CommonEngine {

	/**
	 * This is one field shared by all methods of an instance and reassigned on nearly every call.
	 * checkPendingRecord relies on it already holding the bean, which it does in
	 * submitInterestBenchmark because checkDataVersion runs first.
	 */
	private InterestBenchmarkDAO dao;
	private static final Logger logger = LogManager.getLogger(InterestBenchmarkEngine.class);

	/**
	 * MODULE_NAME is the first message argument of every mapped return code. DEPENDS_ON_LIST is
	 * the third argument only of DATA_STILL_REFERENCED, naming the module that may still refer to
	 * a benchmark.
	 */
	private static final String MODULE_NAME = "Benchmark Reference";
	private static final String DEPENDS_ON_LIST = "Product";

	/**
	 * This is an optimistic concurrency check. Despite its name, dbVersionDate is the version date
	 * carried by the caller's object, and currentVersionDate is the one the DAO reads now for the
	 * same benchmark id. The two must match to the millisecond.
	 */
	public ReturnCode checkDataVersion(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode code = null;
		try {
			logger.info("check data version");
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			Date dbVersionDate = interestBenchmark.getLastVersionDate();
			Date currentVersionDate = dao.getInterestBenchmarkVersionDate(interestBenchmark.getBenchmarkId());

			logger.info("db : " + dbVersionDate);
			logger.info("current : " + currentVersionDate);

			// A missing date on either side counts as a stale version, so a record without a
			// version date can never pass an update or delete. Example: the caller holds
			// 10:00:00.000 and the store holds 10:05:00.000, so compareTo is non-zero and
			// INVALID_DATA_VERSION is returned.
			if (dbVersionDate == null || currentVersionDate == null) {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });
			} else {
				code = (dbVersionDate.compareTo(currentVersionDate)) == 0 ? ReturnCode.VALID_DATA_VERSION : ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });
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
	 * Counts pending reserved codes that share this benchmark code, passing the CREATE transaction
	 * type to the DAO. Any count above zero means another pending create already holds the code.
	 * Both outcomes are returned as mapped codes rather than thrown.
	 */
	public ReturnCode checkDuplicatePendingRecord(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("check duplicate pending record");
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			long result = dao.countDuplicatePendingRecord(interestBenchmark.getBenchmarkCode(), TransactionType.CREATE_INTEREST_BENCHMARK);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() }) : ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Any positive count of referencing data blocks a delete with DATA_STILL_REFERENCED. The clear
	 * case returns the plain DATA_NOT_REFERENCED constant, with no message arguments.
	 */
	public ReturnCode checkAvailableIntegrity(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("check available integrity");
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			long result = dao.countInterestBenchmarkAvailableIntegrity(interestBenchmark.getBenchmarkId());

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName(), DEPENDS_ON_LIST }) : ReturnCode.DATA_NOT_REFERENCED;

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The result starts as "already pending" and is replaced only when the DAO counts exactly zero
	 * pending rows for this benchmark id. The transaction type plays no part, so a pending create,
	 * update or delete lock all block. No bean lookup happens here.
	 */
	public ReturnCode checkPendingRecord(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });

		try {
			// The id is converted to a string because pending rows store it as text, as the lock
			// methods do with setDataId. A null id ends in a wrapped ERROR_MANAGER exception.
			if (dao.countPendingRecord(interestBenchmark.getBenchmarkId().toString()) == 0) {
				pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });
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
	 * Counts stored benchmark records with the same code, which is separate from the pending-row
	 * check above. Callers run both checks to keep a code unique.
	 */
	public ReturnCode checkDuplicateRecord(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("check duplicate record");
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			long result = dao.countInterestBenchmarkByCode(interestBenchmark.getBenchmarkCode());

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() }) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Builds a pending lock row with a fresh transaction id, the CREATE type, the benchmark code
	 * as unique code, the id as data id, and the current user and time as creator. The code and id
	 * are the keys the pending checks above pass to the DAO. A zero row count gives
	 * DATA_FAILED_LOCK rather than an exception.
	 */
	public ReturnCode lockPendingInsertInterestBenchmark(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("lock pending interestBenchmark");
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_INTEREST_BENCHMARK.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(interestBenchmark.getBenchmarkCode());
			reservedCode.setDataId(interestBenchmark.getBenchmarkId().toString());

			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = dao.addPendingRecord(reservedCode);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() }) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * Same row as the insert lock, but typed UPDATE and reporting DATA_SUCCESSFULLY_LOCK_UPDATE.
	 * Because checkPendingRecord ignores the type, this row blocks further updates and deletes
	 * until it is removed.
	 */
	public ReturnCode lockPendingUpdateInterestBenchmark(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("lock pending interestBenchmark");
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_INTEREST_BENCHMARK.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(interestBenchmark.getBenchmarkCode());
			reservedCode.setDataId(interestBenchmark.getBenchmarkId().toString());

			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = dao.addPendingRecord(reservedCode);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() }) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * Same row again, typed DELETE, and reporting DATA_SUCCESSFULLY_LOCK_DELETE on success.
	 */
	public ReturnCode lockPendingDeleteInterestBenchmark(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("lock pending interestBenchmark");
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");

			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.DELETE_INTEREST_BENCHMARK.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(interestBenchmark.getBenchmarkCode());
			reservedCode.setDataId(interestBenchmark.getBenchmarkId().toString());

			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());

			int result = dao.addPendingRecord(reservedCode);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() }) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * Deletes pending rows by benchmark id, whatever their type. If nothing was deleted, for
	 * example because no lock was held, the result is DATA_FAILED_UNLOCK and no exception is
	 * thrown.
	 */
	public ReturnCode unlockPendingInterestBenchmark(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;

		try {
			logger.info("unlock pending interestBenchmark");
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			int result = dao.deletePendingRecordById(interestBenchmark.getBenchmarkId().toString());

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() }) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

	}

	/**
	 * The DAO row count decides the message. Zero rows gives DATA_FAILED_UPDATE, which callers
	 * treat as a normal code, not an error. The whole object is logged at info level through its
	 * toString.
	 */
	public ReturnCode updateInterestBenchmark(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("update interestBenchmark : " + interestBenchmark);
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			int result = 0;
			result = dao.updateInterestBenchmark(interestBenchmark);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() }) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * It writes no version date itself; callers stamp it with setLastVersionDate before calling.
	 * Zero rows gives DATA_FAILED_INSERT.
	 */
	public ReturnCode insertInterestBenchmark(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("insert interestBenchmark : " + interestBenchmark);
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			int result = 0;
			result = dao.addInterestBenchmark(interestBenchmark);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() }) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The whole object goes to the DAO; zero rows affected gives DATA_FAILED_DELETE.
	 */
	public ReturnCode deleteInterestBenchmark(InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("delete interestBenchmark : " + interestBenchmark);
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			int result = 0;
			result = dao.deleteInterestBenchmark(interestBenchmark);

			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() }) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, new Object[] { MODULE_NAME, interestBenchmark.getBenchmarkName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Filters and paging values pass straight to the DAO; countInterestBenchmark gives the
	 * matching total for the same two filters.
	 */
	public List<InterestBenchmark> loadInterestBenchmarkList(String interestBenchmarkCode, String interestBenchmarkName, int offset, int limit) throws DraritorException {
		List<InterestBenchmark> result = null;
		try {
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			result = dao.listInterestBenchmark(interestBenchmarkCode, interestBenchmarkName, offset, limit);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Returns whatever the DAO yields for the id, which callers such as authorizeInterestBenchmark
	 * also request for create transactions, where no stored record may exist yet.
	 */
	public InterestBenchmark loadInterestBenchmarkDetail(UUID interestBenchmarkId) throws DraritorException {
		InterestBenchmark interestBenchmark = null;
		try {
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			interestBenchmark = dao.getInterestBenchmark(interestBenchmarkId);
			return interestBenchmark;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * interestBenchmark is the object that is checked, stamped and sent. newInterestBenchmark and
	 * prevInterestBenchmark only fill the header's current and previous objects. Audit fields are
	 * stamped before any check, so the caller's object is changed even when a check stops the
	 * submit.
	 */
	public ReturnCode submitInterestBenchmark(TransactionType trxType, InterestBenchmark interestBenchmark, InterestBenchmark newInterestBenchmark, InterestBenchmark prevInterestBenchmark) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.INTEREST_BENCHMARK.getCode());
		userHeader.setPreviousObject(prevInterestBenchmark);
		userHeader.setCurrentObject(newInterestBenchmark);

		setLastUpdatedBy(interestBenchmark);
		setLastUpdatedDate(interestBenchmark);
		setLastApprovedBy(interestBenchmark);
		setLastApprovedDate(interestBenchmark);

		// trxType must not be null. A type other than the three benchmark types skips every check
		// and goes straight to the gateway.
		if (trxType.equals(TransactionType.CREATE_INTEREST_BENCHMARK)) {
			setCreatedBy(interestBenchmark);
			setCreatedDate(interestBenchmark);

			ReturnCode duplicateRecord = checkDuplicateRecord(interestBenchmark);
			// The create checks run in order and return at the first failure. First, a stored
			// record with the same code stops the submit; then another pending create with the
			// same code does.
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}

			ReturnCode pendingRecord = checkDuplicatePendingRecord(interestBenchmark);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}

		} else if (trxType.equals(TransactionType.UPDATE_INTEREST_BENCHMARK)) {
			// Update first rejects a stale version, then rejects when any pending lock exists for
			// this id. Without the version check, an edit built from an older copy could overwrite
			// newer data.
			ReturnCode dataVersion = checkDataVersion(interestBenchmark);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}

			ReturnCode pendingRecord = checkPendingRecord(interestBenchmark);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.DELETE_INTEREST_BENCHMARK)) {
			// Delete runs the same two checks as update, then also refuses while other data still
			// refers to the benchmark.
			ReturnCode dataVersion = checkDataVersion(interestBenchmark);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}

			ReturnCode pendingRecord = checkPendingRecord(interestBenchmark);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}

			ReturnCode availableIntegrity = checkAvailableIntegrity(interestBenchmark);
			if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
				return availableIntegrity;
			}
		}

		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, interestBenchmark, userHeader);
			// AVM_NO_WORKFLOW means no approval step applies, so the record gets a new version
			// date and is written at once. The write's own code becomes the result.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(interestBenchmark);
				if (trxType.equals(TransactionType.CREATE_INTEREST_BENCHMARK)) {
					result = insertInterestBenchmark(interestBenchmark);
				} else if (trxType.equals(TransactionType.UPDATE_INTEREST_BENCHMARK)) {
					result = updateInterestBenchmark(interestBenchmark);
				} else if (trxType.equals(TransactionType.DELETE_INTEREST_BENCHMARK)) {
					result = deleteInterestBenchmark(interestBenchmark);
				}
			} else {
				// When a workflow did accept the data, a pending lock is stored, and the lock's
				// code replaces the gateway's. Until that lock is removed, checkPendingRecord and
				// checkDuplicatePendingRecord block competing submits. An error code from the
				// gateway is returned as is, with no lock.
				if (!result.isError()) {

					if (trxType.equals(TransactionType.CREATE_INTEREST_BENCHMARK)) {
						result = lockPendingInsertInterestBenchmark(interestBenchmark);
					} else if (trxType.equals(TransactionType.UPDATE_INTEREST_BENCHMARK)) {
						result = lockPendingUpdateInterestBenchmark(interestBenchmark);
					} else if (trxType.equals(TransactionType.DELETE_INTEREST_BENCHMARK)) {
						result = lockPendingDeleteInterestBenchmark(interestBenchmark);
					}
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
	 * The header reuses the workflow transaction id and the current user as approver. The record
	 * approved is the snapshot serialized at submit time, not any caller-supplied object.
	 */
	public ReturnCode authorizeInterestBenchmark(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.INTEREST_BENCHMARK.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			InterestBenchmark applicationData = (InterestBenchmark) Serialization.deserializedObject(avmData.getSerializedData());
			// The stored record is loaded for every type but only used as the previous object of
			// an update.
			InterestBenchmark oldInterestBenchmark = loadInterestBenchmarkDetail(applicationData.getBenchmarkId());

			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_INTEREST_BENCHMARK) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_INTEREST_BENCHMARK) {
				userHeader.setPreviousObject(oldInterestBenchmark);
				userHeader.setCurrentObject(applicationData);
			} else {
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);

				ReturnCode availableIntegrity = checkAvailableIntegrity(applicationData);
				if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
					return availableIntegrity;
				}
			}

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// Only AVM_TRANSACTION_COMPLETED leads to a write. Other non-error codes and error
			// codes are returned without touching stored data or the lock.
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

			if (!returnCode.isError()) {
				if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					// Approver, approval date and a new version date are stamped on the snapshot
					// before the write. This way the next update must start from the record as
					// written here.
					setLastApprovedBy(applicationData);
					setLastApprovedDate(applicationData);
					setLastVersionDate(applicationData);

					if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_INTEREST_BENCHMARK) {
						returnCode = insertInterestBenchmark(applicationData);
					} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_INTEREST_BENCHMARK) {
						returnCode = updateInterestBenchmark(applicationData);
					} else {
						returnCode = deleteInterestBenchmark(applicationData);
					}
					// The unlock runs after any write. After a successful write, the returned code is
					// the unlock result. A failed write (a DATA_FAILED_* code, which is not an
					// error) is returned as is.
					ReturnCode unlockCode = unlockPendingInterestBenchmark(applicationData);
					if (returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_INSERT)
							|| returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_UPDATE)
							|| returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_DELETE)) {
						returnCode = unlockCode;
					}
				}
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
	 * Only the gateway call happens here. The passed interestBenchmark, not the deserialized
	 * snapshot, goes to the gateway, and no DAO write or unlock is done. The header's remarks are
	 * set to the rejection note twice with the same value.
	 */
	public ReturnCode rejectInterestBenchmark(AVMApplicationData avmData, String rejectionNote, InterestBenchmark interestBenchmark) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.INTEREST_BENCHMARK.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setRemarks(rejectionNote);

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, interestBenchmark);

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The snapshot is deserialized only to pass it to the gateway and to find which lock to
	 * remove. The remarks are an empty string.
	 */
	public ReturnCode cancelInterestBenchmark(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();

		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.INTEREST_BENCHMARK.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);

			// When the gateway reports no error, the lock is removed. The unlock's own code is
			// discarded, so the gateway's code is returned even if nothing was unlocked. The cast
			// requires the snapshot to be an InterestBenchmark; anything else ends in a wrapped
			// ERROR_MANAGER exception.
			if (!returnCode.isError()) {
				unlockPendingInterestBenchmark((InterestBenchmark) serializedData);
			}

			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	public ReturnCode resubmitInterestBenchmark(AVMApplicationData avmData, InterestBenchmark newInterestBenchmark) throws DraritorException {
		// This deserialization runs before the try block, so its exceptions are not logged or
		// wrapped by this method's catch blocks.
		InterestBenchmark currentInterestBenchmark = (InterestBenchmark) Serialization.deserializedObject(avmData.getSerializedData());

		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.INTEREST_BENCHMARK.getCode());
		userHeader.setPreviousObject(currentInterestBenchmark);
		userHeader.setCurrentObject(newInterestBenchmark);

		// Audit fields are stamped on the new version of the record before any check, so a
		// rejected resubmit still changes the caller's object.
		setLastUpdatedBy(newInterestBenchmark);
		setLastUpdatedDate(newInterestBenchmark);
		setLastApprovedBy(newInterestBenchmark);
		setLastApprovedDate(newInterestBenchmark);
		// Code checks run only when the code changed and the original transaction was a create,
		// because only a create reserves its code. Example: a pending create with code A
		// resubmitted as code B must find B neither stored nor held by another pending create.
		if (!currentInterestBenchmark.getBenchmarkCode().equals(newInterestBenchmark.getBenchmarkCode())) {
			if (avmData.getTrxType() == TransactionType.CREATE_INTEREST_BENCHMARK.getCode()) {

				setCreatedBy(newInterestBenchmark);
				setCreatedDate(newInterestBenchmark);

				ReturnCode duplicateRecord = checkDuplicateRecord(newInterestBenchmark);
				if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
					return duplicateRecord;
				}

				ReturnCode pendingRecord = checkDuplicatePendingRecord(newInterestBenchmark);
				if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
					return pendingRecord;
				}
			}
		}

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newInterestBenchmark);

			// After a successful resubmit of a create whose code changed, the old lock is removed
			// and a new one is written under the new code, so later duplicate checks see the new
			// code. The results of both lock calls are ignored, and the gateway's code is
			// returned.
			if (!returnCode.isError()) {
				if (!currentInterestBenchmark.getBenchmarkCode().equals(newInterestBenchmark.getBenchmarkCode())) {
					if (avmData.getTrxType() == TransactionType.CREATE_INTEREST_BENCHMARK.getCode()) {

						unlockPendingInterestBenchmark(currentInterestBenchmark);
						lockPendingInsertInterestBenchmark(newInterestBenchmark);
					}
				}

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
	 * Gives the total that matches the filters used for paging with loadInterestBenchmarkList.
	 * Unlike the other methods, a DraritorException is logged here before it is rethrown.
	 */
	public long countInterestBenchmark(String intBenchRefCode, String intBenchRefName) throws DraritorException {
		long insPar = 0;
		try {
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			insPar = dao.countInterestBenchmark(intBenchRefCode, intBenchRefName);
			return insPar;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * The name filter goes to the DAO unchanged. The result is the full list, without paging.
	 */
	public List<InterestBenchmark> loadInterestBenchmarkForListBox(String interestBenchmarkName) throws DraritorException {
		List<InterestBenchmark> result = null;
		try {
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			result = dao.loadInterestBenchmarkForListBox(interestBenchmarkName);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Passes today's date as produced by DateUtil.getDateOnly, together with the paging values.
	 * The DAO's product query therefore depends on the current date.
	 */
	public List<Product> getFIProductByBenchmarkId(UUID benchmarkId, int offset, int limit) throws DraritorException {
		List<Product> product = null;
		try {
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			product = dao.getProduct(benchmarkId, DateUtil.getDateOnly(new Date()), offset, limit);
			return product;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counts products by benchmark id alone, with no date argument, unlike
	 * getFIProductByBenchmarkId.
	 */
	public long countFIProductByBenchmarkId(UUID benchmarkId) throws DraritorException {
		long result = 0;
		try {
			dao = (InterestBenchmarkDAO) ContextHelper.getApplicationContext().getBean("InterestBenchmarkDAO");
			result = dao.countProductByBenchmarkId(benchmarkId);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
