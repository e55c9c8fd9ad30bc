/*
 * Runs create, update and delete of fixed-income issuers either through an approval workflow or as
 * a direct write, and handles the later approve, reject, cancel and resubmit actions on those
 * requests. submitBondIssuer runs the check methods in a set order for each transaction type and
 * hands the issuer to the trading gateway. It then writes the issuer through the DAO when the
 * gateway reports no workflow, or otherwise records a pending reservation of the issuer's code and
 * id. authorizeBondIssuer, cancelBondIssuer and resubmitBondIssuer work on the serialized request
 * held by the workflow and write or release the reservation to match the outcome, while
 * rejectBondIssuer only forwards the rejection. Each DAO-using method first fetches the DAO bean
 * from the application context into one shared field, and outcomes are reported as ReturnCode
 * values whose first message argument is the module name.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.BondIssuerDAO;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.BondIssuerSearchResult;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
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

/**
 * Inherits from CommonEngine the audit setters used by the submit, authorize and resubmit paths,
 * and declares no instance state besides the DAO field.
 */
public class BondIssuerEngine extends CommonEngine {
	/**
	 * Reassigned from the application context at the start of each DAO-using method rather than
	 * injected once. Because it is an instance field, concurrent calls on one engine write the
	 * same reference.
	 */
	private BondIssuerDAO bondIssuerDao;
	private static final Logger log = LogManager.getLogger(BondIssuerEngine.class);
	/**
	 * Bean name used for every DAO lookup in this class.
	 */
	private static final String DAO_ID = "BondIssuerDAO";
	/**
	 * Fills the first placeholder of each mapped ReturnCode message built here.
	 */
	private static final String MODULE_NAME = "Fixed Income Issuer";
	/**
	 * Third message argument for the referential-integrity codes; it names what can still refer to
	 * an issuer.
	 */
	private static final String DEPENDS_ON_LIST = "Product";

	public BondIssuerEngine() {
		super();
	}

	/**
	 * Returns DATA_ALREADY_EXISTS if any stored issuer has this code, else DATA_NOT_EXISTS.
	 * Callers treat anything other than DATA_NOT_EXISTS as a block. Here and below, a
	 * DraritorException is rethrown as is so its code survives, and any other exception is wrapped as
	 * ERROR_MANAGER.
	 */
	public ReturnCode checkDuplicateRecord(BondIssuer bondIssuer) throws DraritorException {
		ReturnCode returnCode = null;
		long result = 0;
		try {
			log.info("check duplicate record");
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			// Counts committed issuers by code only. submitBondIssuer calls this only for creates,
			// and resubmitBondIssuer only for creates whose code changed.
			result = bondIssuerDao.countBondIssuerByCode(bondIssuer.getBondIssuerCode());
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS,
					new Object[] { MODULE_NAME, "with code " + bondIssuer.getBondIssuerCode() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS,
							new Object[] { MODULE_NAME, "with code " + bondIssuer.getBondIssuerCode() });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Counts reservations that hold this code under the create transaction type only, so a code
	 * reserved by a pending update or delete does not block here. It returns
	 * CODE_ALREADY_USED_IN_PENDING when such a reservation exists, else CODE_AVAILABLE, which the
	 * create paths compare against.
	 */
	public ReturnCode checkDuplicatePendingRecord(BondIssuer bondIssuer) throws DraritorException {
		ReturnCode returnCode = null;
		long result = 0;
		try {
			log.info("check duplicate pending record");
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = bondIssuerDao.countDuplicatePendingRecord(bondIssuer.getBondIssuerCode(),
					TransactionType.CREATE_BOND_ISSUER);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
							new Object[] { MODULE_NAME, "with code " + bondIssuer.getBondIssuerCode() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE,
							new Object[] { MODULE_NAME, "with code " + bondIssuer.getBondIssuerCode() });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Records a reservation of the issuer's id and code for a create awaiting approval, so
	 * checkDuplicatePendingRecord blocks the same code and checkPendingRecord blocks the same id.
	 * Each reservation gets its own random transaction id, separate from the workflow header's.
	 * Only the DAO call sits inside the try, so failures while building the reservation propagate
	 * unwrapped.
	 */
	public ReturnCode lockPendingBondIssuerInsert(BondIssuer bondIssuer) throws DraritorException {
		log.info("lock pending insert bond issuer");
		int result;
		bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxType(TransactionType.CREATE_BOND_ISSUER.getCode());
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(bondIssuer.getBondIssuerId().toString());
		reservedCode.setUniqueCode(bondIssuer.getBondIssuerCode());
		reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		reservedCode.setCreatedDate(new Date());
		try {
			result = bondIssuerDao.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		// A positive row count means the reservation was stored; zero gives DATA_FAILED_INSERT
		// instead of an exception.
		if (result > 0)
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
					new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
		return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT,
				new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
	}

	/**
	 * Builds the same reservation as the insert lock, but typed UPDATE_BOND_ISSUER and built
	 * inside the try. It holds the issuer id so checkPendingRecord blocks further updates or
	 * deletes of this issuer until authorizeBondIssuer or cancelBondIssuer removes it.
	 */
	public ReturnCode lockPendingBondIssuerUpdate(BondIssuer bondIssuer) throws DraritorException {
		log.info("lock pending bond update");
		int result;
		try {
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(bondIssuer.getBondIssuerId().toString());
			reservedCode.setUniqueCode(bondIssuer.getBondIssuerCode());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			reservedCode.setTrxType(TransactionType.UPDATE_BOND_ISSUER.getCode());
			result = bondIssuerDao.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		if (result > 0)
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
					new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
		return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE,
				new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
	}

	/**
	 * Reserves the issuer for a pending delete under DELETE_BOND_ISSUER. Unlike the other two
	 * locks, a zero row count here maps to DATA_FAILED_LOCK.
	 */
	public ReturnCode lockPendingBondIssuerDelete(BondIssuer bondIssuer) throws DraritorException {
		log.info("lock pending bond delete");
		int result;
		try {
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(bondIssuer.getBondIssuerId().toString());
			reservedCode.setUniqueCode(bondIssuer.getBondIssuerCode());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			reservedCode.setTrxType(TransactionType.DELETE_BOND_ISSUER.getCode());
			result = bondIssuerDao.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}

		if (result > 0)
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE,
					new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
		return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
				new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
	}

	/**
	 * Removes reservations by the issuer id string alone, with no code or transaction type passed.
	 * This releases whichever lock was taken for that id. It is called after an approved write,
	 * after a successful cancel, and before re-locking a create whose code changed on resubmit.
	 */
	public ReturnCode unlockPendingBondIssuer(BondIssuer bondIssuer) throws DraritorException {
		ReturnCode returnCode = null;
		int result;
		try {
			log.info("unlock pending bondIssuer");
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = bondIssuerDao.deletePendingRecordById(bondIssuer.getBondIssuerId().toString());
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Writes the issuer row directly. It is reached from submitBondIssuer when no workflow applies
	 * and from authorizeBondIssuer once approval completes. A zero row count yields
	 * DATA_FAILED_INSERT rather than an exception.
	 */
	public ReturnCode insertBondIssuer(BondIssuer bondIssuer) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.debug("insertBondIssuer : " + bondIssuer);
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			int result = bondIssuerDao.addBondIssuer(bondIssuer);
			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT,
						new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT,
						new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Optimistic concurrency check: the version date carried on the passed issuer, read by the
	 * caller earlier, must equal the date stored for its id now. Example: the issuer was read with
	 * version T1 and the stored date has since changed to T2, so compareTo is not 0 and
	 * INVALID_DATA_VERSION stops the update or delete.
	 */
	public ReturnCode checkDataVersion(BondIssuer bondIssuer) throws DraritorException {
		ReturnCode code = null;
		try {
			log.info("check data version");
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			// Holds the date from the passed object, not the stored one; the stored date is read
			// on the next line.
			Date dbVersionDate = bondIssuer.getLastVersionDate();
			Date currentVersionDate = bondIssuerDao.getBondIssuerVersionDate(bondIssuer.getBondIssuerId());
			log.info("db : " + dbVersionDate);
			log.info("current : " + currentVersionDate);
			// If either date is missing, the result is the bare INVALID_DATA_VERSION constant
			// without mapped message arguments, and callers still treat it as a block.
			if (dbVersionDate != null && currentVersionDate != null) {
				code = dbVersionDate.compareTo(currentVersionDate) == 0
						? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION,
								new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() })
						: ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION,
								new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
			} else {
				code = ReturnCode.INVALID_DATA_VERSION;
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return code;
	}

	/**
	 * Counts records that still refer to this issuer id. Any positive count returns
	 * DATA_STILL_REFERENCED, which blocks a delete both at submit time and again at approval.
	 */
	public ReturnCode checkAvailableIntegrity(BondIssuer bondIssuer) throws DraritorException {
		ReturnCode returnCode = null;
		long result = 0;
		try {
			log.info("check referential integrity");
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = bondIssuerDao.countBondIssuerAvailableIntegrity(bondIssuer.getBondIssuerId());
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName(), DEPENDS_ON_LIST })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_REFERENCED,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName(), DEPENDS_ON_LIST });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		log.debug("return referential integrity" + returnCode);
		return returnCode;
	}

	/**
	 * Deletes by the passed object, leaving it to the DAO which fields identify the row. Zero
	 * affected rows maps to DATA_FAILED_DELETE.
	 */
	public ReturnCode deleteBondIssuer(BondIssuer bondIssuer) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("delete bond issuer : " + bondIssuer);
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			long result = bondIssuerDao.deleteBondIssuer(bondIssuer);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Writes the passed issuer over the stored one. Zero affected rows maps to DATA_FAILED_UPDATE
	 * rather than an exception.
	 */
	public ReturnCode updateBondIssuer(BondIssuer bondIssuer) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("update bondIssuer : " + bondIssuer);
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			long result = bondIssuerDao.updateBondIssuer(bondIssuer);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Counts reservations by issuer id only; no transaction type is passed to the DAO. Updates and
	 * deletes proceed only on DATA_NOT_EXISTS_IN_PENDING_APPROVAL.
	 */
	public ReturnCode checkPendingRecord(BondIssuer bondIssuer) throws DraritorException {
		ReturnCode returnCode = null;
		long result = 0;
		try {
			log.info("check pending record");
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			result = bondIssuerDao.countPendingRecord(bondIssuer.getBondIssuerId().toString());
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
							new Object[] { MODULE_NAME, bondIssuer.getBondIssuerName() });
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		log.info("check pending record return: " + returnCode);
		return returnCode;
	}

	/**
	 * Passes the name filter and the offset and limit paging values to the DAO unchanged, so
	 * matching and paging rules live in the DAO.
	 */
	public List<BondIssuerSearchResult> searchBondIssuer(String bondIssuerName, int offset, int limit)
			throws DraritorException {
		List<BondIssuerSearchResult> listBondIssuer = null;
		try {
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			listBondIssuer = bondIssuerDao.listBondIssuer(bondIssuerName, offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return listBondIssuer;
	}

	/**
	 * Returns the DAO's result as is; authorizeBondIssuer uses it as the previous object for
	 * updates.
	 */
	public BondIssuer getBondIssuerById(UUID bondIssuerId) throws DraritorException {
		BondIssuer bondIssuer = null;
		try {
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			bondIssuer = bondIssuerDao.getBondIssuer(bondIssuerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return bondIssuer;
	}

	/**
	 * Unlike the other methods, this one logs and swallows a DataAccessException, so a failed
	 * count reads as 0. The DAO lookup sits outside the try, so other exceptions propagate
	 * unwrapped. The long count is narrowed to int by a cast.
	 */
	public int countBondIssuerByName(String bondIssuerName) throws DraritorException {
		int result = 0;
		bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
		try {
			result = (int) bondIssuerDao.countBondIssuer(bondIssuerName);
		} catch (DataAccessException e) {
			log.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Only bondIssuer is checked, stamped, sent to the gateway and written. newBondIssuer and
	 * prevBondIssuer go only into the header, as the current and previous objects for the
	 * workflow. The principal's username fills both the submitter and approver names.
	 */
	public ReturnCode submitBondIssuer(TransactionType trxType, BondIssuer bondIssuer, BondIssuer newBondIssuer,
			BondIssuer prevBondIssuer) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.BOND_ISSUER.getCode());
		userHeader.setPreviousObject(prevBondIssuer);
		userHeader.setCurrentObject(newBondIssuer);
		// The inherited audit setters run on bondIssuer before any check, so a submit that is
		// later blocked still leaves the object modified. The creation setters run only for
		// creates.
		setLastUpdatedBy(bondIssuer);
		setLastUpdatedDate(bondIssuer);
		setLastApprovedBy(bondIssuer);
		setLastApprovedDate(bondIssuer);
		// Each type runs its checks in order and returns the first blocking code. Create checks
		// the committed duplicate code, then the pending duplicate code. Update checks the
		// version, then a pending reservation on the id. Delete checks the version, then a pending
		// reservation, then references. Any other transaction type skips all checks.
		if (trxType.equals(TransactionType.CREATE_BOND_ISSUER)) {
			setCreatedBy(bondIssuer);
			setCreatedDate(bondIssuer);
			ReturnCode duplicateRecord = checkDuplicateRecord(bondIssuer);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS))
				return duplicateRecord;
			ReturnCode pendingRecord = checkDuplicatePendingRecord(bondIssuer);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE))
				return pendingRecord;
		} else if (trxType.equals(TransactionType.UPDATE_BOND_ISSUER)) {
			ReturnCode dataVersion = checkDataVersion(bondIssuer);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION))
				return dataVersion;
			ReturnCode pendingRecord = checkPendingRecord(bondIssuer);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
				return pendingRecord;
		} else if (trxType.equals(TransactionType.DELETE_BOND_ISSUER)) {
			// check version && state
			ReturnCode dataVersion = checkDataVersion(bondIssuer);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION))
				return dataVersion;
			ReturnCode pendingRecord = checkPendingRecord(bondIssuer);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL))
				return pendingRecord;
			// check integrity
			ReturnCode availableIntegrity = checkAvailableIntegrity(bondIssuer);
			if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED))
				return availableIntegrity;
		}
		try {
			// The trading gateway bean is looked up by name on each call, like the DAO.
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext()
					.getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, bondIssuer, userHeader);
			// AVM_NO_WORKFLOW means no approval applies, so the version date is set and the change
			// is written at once. Any other non-error code means the request entered the workflow,
			// and only a reservation is stored. An error code from the gateway is returned
			// untouched, with nothing written or locked.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(bondIssuer);
				if (trxType.equals(TransactionType.CREATE_BOND_ISSUER)) {
					result = insertBondIssuer(bondIssuer);
				} else if (trxType.equals(TransactionType.UPDATE_BOND_ISSUER)) {
					result = updateBondIssuer(bondIssuer);
				} else if (trxType.equals(TransactionType.DELETE_BOND_ISSUER)) {
					result = deleteBondIssuer(bondIssuer);
				}
			} else if (!result.isError()) {
				if (trxType.equals(TransactionType.CREATE_BOND_ISSUER)) {
					result = lockPendingBondIssuerInsert(bondIssuer);
				} else if (trxType.equals(TransactionType.UPDATE_BOND_ISSUER)) {
					result = lockPendingBondIssuerUpdate(bondIssuer);
				} else if (trxType.equals(TransactionType.DELETE_BOND_ISSUER)) {
					result = lockPendingBondIssuerDelete(bondIssuer);
				}
			}
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
	}

	/**
	 * Approves one workflow step for the serialized request in avmData. Only an
	 * AVM_TRANSACTION_COMPLETED result applies the change to the database; other non-error codes
	 * are returned with nothing written.
	 */
	public ReturnCode authorizeBondIssuer(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.BOND_ISSUER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			// The request's own copy is what gets written. The stored row is fetched by the same
			// id only to serve as the previous object for updates.
			BondIssuer applicationData = (BondIssuer) Serialization.deserializedObject(avmData.getSerializedData());
			BondIssuer oldBondIssuer = getBondIssuerById(applicationData.getBondIssuerId());
			// The transaction type number from avmData picks the header objects. Any type other
			// than create or update is handled as a delete, and references are checked again here
			// because they can appear between submission and approval.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_BOND_ISSUER) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_BOND_ISSUER) {
				userHeader.setPreviousObject(oldBondIssuer);
				userHeader.setCurrentObject(applicationData);
			} else {
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
				ReturnCode availableIntegrity = checkAvailableIntegrity(applicationData);
				if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED))
					return availableIntegrity;
			}
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext()
					.getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);
			if (!returnCode.isError()) {
				// The audit and version setters run on the request copy only when approval
				// completes, just before the write.
				if (returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					setLastApprovedBy(applicationData);
					setLastApprovedDate(applicationData);
					setLastVersionDate(applicationData);
					if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_BOND_ISSUER) {
						returnCode = insertBondIssuer(applicationData);
					} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_BOND_ISSUER) {
						returnCode = updateBondIssuer(applicationData);
					} else {
						returnCode = deleteBondIssuer(applicationData);
					}
					// Releases the pending reservation once the change has been written. A failed
					// write's code is returned instead of the unlock result.
					ReturnCode unlockCode = unlockPendingBondIssuer(applicationData);
					if (returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_INSERT)
							|| returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_UPDATE)
							|| returnCode.equals(ReturnCode.DATA_SUCCESSFULLY_DELETE))
						returnCode = unlockCode;
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Forwards the rejection with the note as remarks and the passed bondIssuer as payload, not
	 * the serialized request. No reservation is released here, no approver name is set in the
	 * header, and the gateway's code is returned.
	 */
	public ReturnCode rejectBondIssuer(AVMApplicationData avmData, String rejectionNote, BondIssuer bondIssuer)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.BOND_ISSUER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext()
					.getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, bondIssuer);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Cancels the workflow request, using the deserialized request as payload.
	 */
	public ReturnCode cancelBondIssuer(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.BOND_ISSUER.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext()
					.getBean("avmGateway");
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			// On a non-error result the reservation for the request's issuer id is released. The
			// unlock's code is discarded, and the gateway's code is returned.
			if (!returnCode.isError()) {
				unlockPendingBondIssuer((BondIssuer) serializedData);
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Replaces the pending request's payload with newBondIssuer, and the deserialized current
	 * request becomes the previous object. Deserialization runs before the try, so its failures
	 * are not wrapped here.
	 */
	public ReturnCode resubmitBondIssuer(AVMApplicationData avmData, BondIssuer newBondIssuer) throws DraritorException {
		BondIssuer currentBondIssuer = (BondIssuer) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.BOND_ISSUER.getCode());
		userHeader.setPreviousObject(currentBondIssuer);
		userHeader.setCurrentObject(newBondIssuer);
		setLastUpdatedBy(newBondIssuer);
		setLastUpdatedDate(newBondIssuer);
		setLastApprovedBy(newBondIssuer);
		setLastApprovedDate(newBondIssuer);
		// Only a create whose code changed runs the duplicate checks again; otherwise the existing
		// reservation already covers the request. Example: a create pending with code A1 is
		// resubmitted as B2, so B2 is checked against committed issuers and create reservations
		// before the gateway call.
		if (!currentBondIssuer.getBondIssuerCode().equals(newBondIssuer.getBondIssuerCode())
				&& avmData.getTrxType() == TransactionType.CREATE_BOND_ISSUER.getCode()) {
			setCreatedBy(newBondIssuer);
			setCreatedDate(newBondIssuer);
			ReturnCode duplicateRecord = checkDuplicateRecord(newBondIssuer);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS))
				return duplicateRecord;
			ReturnCode pendingRecord = checkDuplicatePendingRecord(newBondIssuer);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE))
				return pendingRecord;
		}
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext()
					.getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newBondIssuer);
			// After a successful resubmit of such a create, the old reservation is removed by id
			// and a new one is stored with the new code. Both results are ignored, so the
			// gateway's code is returned. The unlock must come first because it deletes by id, and
			// it would otherwise also remove the new reservation when the id is unchanged.
			if (!returnCode.isError()) {
				if (!currentBondIssuer.getBondIssuerCode().equals(newBondIssuer.getBondIssuerCode())
						&& avmData.getTrxType() == TransactionType.CREATE_BOND_ISSUER.getCode()) {
					unlockPendingBondIssuer(currentBondIssuer);
					lockPendingBondIssuerInsert(newBondIssuer);
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return returnCode;
	}

	/**
	 * Takes no filter or paging arguments, unlike searchBondIssuer, and returns the list as the
	 * DAO built it.
	 */
	public List<BondIssuerSearchResult> getAllBondIssuer() throws DraritorException {
		List<BondIssuerSearchResult> listBondIssuer = null;
		try {
			bondIssuerDao = (BondIssuerDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			listBondIssuer = bondIssuerDao.getAllBondIssuer();
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw (new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex));
		}
		return listBondIssuer;
	}
}
