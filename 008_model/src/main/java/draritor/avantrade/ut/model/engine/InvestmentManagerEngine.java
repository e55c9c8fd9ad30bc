/*
 * Runs investment manager maintenance through a submit-and-approve flow. submitInvestmentManager
 * picks pre-checks by transaction type and hands the record to the Avantrade gateway. Then it
 * either writes the record to the DAO at once, when the gateway reports no workflow, or reserves
 * the record in a pending table. authorize, reject, cancel and resubmit act on an existing AVM
 * transaction described by AVMApplicationData; authorize does the stored write and then releases
 * the reservation. The reservations are the shared state: the lock methods add a row keyed by the
 * manager id as a string, unlock deletes by that id, and the two pending checks count these rows.
 * Check results are ReturnCode values that callers compare by equality to decide the next step.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.InvestmentManagerDAO;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvestmentManagerSearchResult;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Maintenance and approval flow for investment managers. Every method looks up the DAO or gateway
 * bean per call, rethrows DraritorException unchanged, and logs and wraps any other exception as
 * ERROR_MANAGER.
 */
public class InvestmentManagerEngine extends CommonEngine {

	private static final Logger logger = LogManager.getLogger(InvestmentManagerDAO.class);
	/**
	 * First argument of every ReturnCode message built here, so each message names the module.
	 */
	private static final String MODULE_NAME = "Investment Manager";
	/**
	 * Third message argument, used only in the referential-integrity messages to name the entity
	 * that may still point at an investment manager.
	 */
	private static final String DEPENDS_ON_LIST = "Product";

	/**
	 * Method untuk cek apakah data sudah berubah. Pengecekan dilakukan dengan cara
	 * membandingkan versi saat ini dengan versi yang lama.
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDataVersion(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode code = null;
		try {
			logger.info("check data version");
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// The version date carried by the caller's copy is compared with the one stored for
			// the same id; equal dates mean the row was not changed since the caller loaded it.
			Date dbVersionDate = investmentManager.getLastVersionDate();
			Date currentVersionDate = dao.getInvestmentManagerVersionDate(investmentManager.getInvManagerId());
			logger.info("db : " + dbVersionDate);
			logger.info("current : " + currentVersionDate);
			// A null on either side counts as a mismatch, so a record whose id is not found in the
			// database also yields INVALID_DATA_VERSION. Example: the caller's copy was loaded at
			// 10:00:00 and the stored date is now 10:05:00, so compareTo is nonzero and
			// INVALID_DATA_VERSION is returned.
			if (dbVersionDate != null && currentVersionDate != null) {
				// compareTo rather than equals keeps the test to the instant; the valid message
				// carries the manager code, the invalid one the full name.
				code = dbVersionDate.compareTo(currentVersionDate) == 0
						? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION,
								new Object[] { MODULE_NAME, investmentManager.getInvManagerCode() })
						: ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION,
								new Object[] { MODULE_NAME, investmentManager.getFullName() });
			} else {
				code = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION,
						new Object[] { MODULE_NAME, investmentManager.getFullName() });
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
	 * Method untuk cek duplikasi data pending pada insert
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicatePendingRecord(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate pending record");
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// Counts only reservations of the create type with the same code, so two create
			// requests for one code cannot both wait for approval at the same time.
			long result = dao.countDuplicatePendingRecord(investmentManager.getInvManagerCode(),
					TransactionType.CREATE_INVESTMENT_MANAGER);
			// Any positive count blocks; only a zero count yields CODE_AVAILABLE, which is the
			// value the submit and resubmit paths require before going on.
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING,
					new Object[] { MODULE_NAME, investmentManager.getFullName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, new Object[] { MODULE_NAME,
							investmentManager.getFullName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method untuk cek duplikasi data pada insert
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkDuplicateRecord(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check duplicate record");
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// Looks at stored managers by code; submit goes on only on DATA_NOT_EXISTS, so a count
			// of 1 or more stops a create before anything is sent to the gateway.
			long result = dao.countInvestmentManagerByCode(investmentManager.getInvManagerCode());
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS,
					new Object[] { MODULE_NAME, investmentManager.getFullName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, new Object[] { MODULE_NAME,
							investmentManager.getFullName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method untuk memvalidasi foreign key / dependency antar entitas
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkAvailableIntegrity(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("check referential integrity");
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// Counts other records that still refer to this manager id; the messages name
			// DEPENDS_ON_LIST as the referring entity. Both delete submission and delete approval
			// stop on anything but DATA_NOT_REFERENCED.
			long result = dao.countInvestmentManagerAvailableIntegrity(investmentManager.getInvManagerId());
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, new Object[] { MODULE_NAME,
							investmentManager.getFullName(), DEPENDS_ON_LIST })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_REFERENCED, new Object[] { MODULE_NAME,
							investmentManager.getFullName(), DEPENDS_ON_LIST });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method untuk memvalidasi data pending pada update dan delete
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode checkPendingRecord(final InvestmentManager investmentManager) throws DraritorException {
		// Starts from the blocking result and switches only on an exact zero count. This is built
		// before the try block, so a null manager fails with an unwrapped NullPointerException
		// here.
		ReturnCode pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
				new Object[] { MODULE_NAME, investmentManager.getFullName() });
		try {
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// The id is passed as a string, the same form the lock methods store as the
			// reservation's data id. This counts by id, so a create, update or delete reservation
			// on the same manager all block. A null id makes toString throw, and that is wrapped
			// as ERROR_MANAGER.
			if (dao.countPendingRecord(investmentManager.getInvManagerId().toString()) == 0) {
				pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
						new Object[] { MODULE_NAME, investmentManager.getFullName() });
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
	 * Method untuk lock / reserved code untuk insert
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode lockPendingInsertInvestmentManager(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending investment manager");
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// Builds one reservation row: transaction type, a fresh random transaction id, the
			// unique code, the manager id as a string, the current user and the current time.
			ReservedCode reservedCode = new ReservedCode();
			// The create type is what countDuplicatePendingRecord filters on, so this row is what
			// makes the code unavailable to a second create.
			reservedCode.setTrxType(TransactionType.CREATE_INVESTMENT_MANAGER.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(investmentManager.getInvManagerCode());
			reservedCode.setDataId(investmentManager.getInvManagerId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			// The DAO returns an affected-row count; 0 maps to DATA_FAILED_LOCK, which is returned
			// rather than thrown.
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, new Object[] { MODULE_NAME,
							investmentManager.getFullName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[] { MODULE_NAME,
							investmentManager.getFullName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method untuk lock id untuk update
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode lockPendingUpdateInvestmentManager(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending investment manager");
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			ReservedCode reservedCode = new ReservedCode();
			// Same row as the insert lock except for the update type. checkPendingRecord finds it
			// by data id, so a later update or delete of the same manager is blocked until it is
			// released.
			reservedCode.setTrxType(TransactionType.UPDATE_INVESTMENT_MANAGER.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(investmentManager.getInvManagerCode());
			reservedCode.setDataId(investmentManager.getInvManagerId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE,
							new Object[] { MODULE_NAME, investmentManager.getFullName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[] { MODULE_NAME,
							investmentManager.getFullName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method untuk lock id untuk delete
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode lockPendingDeleteInvestmentManager(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("lock pending investment manager");
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			ReservedCode reservedCode = new ReservedCode();
			// Delete-type reservation; the row is otherwise built exactly like the insert and
			// update locks.
			reservedCode.setTrxType(TransactionType.DELETE_INVESTMENT_MANAGER.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(investmentManager.getInvManagerCode());
			reservedCode.setDataId(investmentManager.getInvManagerId().toString());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE,
							new Object[] { MODULE_NAME, investmentManager.getFullName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[] { MODULE_NAME,
							investmentManager.getFullName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method untuk unlock / release id dari pending
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode unlockPendingInvestmentManager(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("unlock pending city");
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// Deletes reservations by manager id alone, so one call releases a lock of any
			// transaction type. Zero deleted rows gives DATA_FAILED_UNLOCK as a return value, not
			// an exception.
			int result = dao.deletePendingRecordById(investmentManager.getInvManagerId().toString());
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, new Object[] { MODULE_NAME,
							investmentManager.getFullName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, new Object[] { MODULE_NAME,
							investmentManager.getFullName() });
			return returnCode;
		} catch (DraritorException ex) {
			// Unlike most methods here, a DraritorException is logged before it is rethrown.
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method untuk menampilkan daftar investment manager
	 * 
	 * @param invMgrName specified investment manager name
	 * @param offset     index of search result list
	 * @param limit      size of search result list
	 * @return list of searched investment manager
	 * @throws DraritorException
	 */
	public List<InvestmentManagerSearchResult> searchInvestmentManager(final String invMgrName, final int offset,
			final int limit) throws DraritorException {
		List<InvestmentManagerSearchResult> result = null;
		try {
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// The name filter, offset and limit pass to the DAO unchanged, and its list is
			// returned as is.
			result = dao.listInvestmentManager(invMgrName, offset, limit);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method untuk menampilkan semua investment manager
	 * 
	 * @return list of all investment manager
	 * @throws DraritorException
	 */
	public List<InvestmentManagerSearchResult> loadAllInvestmentManager() throws DraritorException {
		List<InvestmentManagerSearchResult> result = null;
		try {
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// No filtering or paging here; the DAO list is returned as is.
			result = dao.loadAllInvestmentManager();
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Method untuk update investment manager
	 * 
	 * @param investmentManager updated investment manager
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode updateInvestmentManager(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("update investment manager : " + investmentManager);
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// A positive affected-row count means success; 0 rows, for example an id that no
			// longer exists, gives DATA_FAILED_UPDATE.
			int result = dao.updateInvestmentManager(investmentManager);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, new Object[] { MODULE_NAME,
							investmentManager.getFullName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, new Object[] { MODULE_NAME,
							investmentManager.getFullName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * method untuk menampilkan detail investment manager
	 * 
	 * @param invManagerId specified investment manager id
	 * @return investment manager
	 * @throws DraritorException
	 */
	public InvestmentManager loadInvestmentManagerdetail(final UUID invManagerId) throws DraritorException {
		InvestmentManager investmentManager = null;
		try {
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// Returns whatever the DAO yields for the id; authorizeInvestmentManager uses it as
			// the previous object of an update.
			investmentManager = dao.getInvestmentManager(invManagerId);
			return investmentManager;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * method untuk menyimpan fungsi investment manager
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode insertInvestmentManager(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("insert investment manager : " + investmentManager);
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// 1 or more inserted rows gives DATA_SUCCESSFULLY_INSERT; 0 gives DATA_FAILED_INSERT,
			// one of the three failure codes authorize checks for.
			int result = dao.addInvestmentManager(investmentManager);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, new Object[] { MODULE_NAME,
							investmentManager.getFullName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, new Object[] { MODULE_NAME,
							investmentManager.getFullName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * method untuk menghapus fungsi investment manager
	 * 
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode deleteInvestmentManager(final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			logger.info("delete investment manager : " + investmentManager);
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// The whole object is handed to the DAO; 0 affected rows maps to DATA_FAILED_DELETE.
			int result = dao.deleteInvestmentManager(investmentManager);
			returnCode = result > 0
					? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, new Object[] { MODULE_NAME,
							investmentManager.getFullName() })
					: ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, new Object[] { MODULE_NAME,
							investmentManager.getFullName() });
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * method untuk menampilkan jumlah fungsi investment manager
	 * 
	 * @return jumlah investment manager
	 * @throws DraritorException
	 */
	public long countInvestmentManager() throws DraritorException {
		long invMgr = 0;
		try {
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// Total count with no filter. A DraritorException is logged before it is rethrown.
			invMgr = dao.countInvestmentManager();
			return invMgr;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(), ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * method untuk menampilkan jumlah fungsi investment manager berdasarkan kode
	 * investment manager
	 * 
	 * @param invManagerCode specified investment manager code
	 * @return jumlah investment manager
	 * @throws DraritorException
	 */
	public long countInvestmentManagerByCode(final String invManagerCode) throws DraritorException {
		long invMgr = 0;
		try {
			InvestmentManagerDAO dao = (InvestmentManagerDAO) ContextHelper.getApplicationContext()
					.getBean("InvestmentManagerDAO");
			// Calls the DAO's paging count, not the countInvestmentManagerByCode query that
			// checkDuplicateRecord uses.
			invMgr = dao.countInvestmentManagerByCodeForPaging(invManagerCode);
			return invMgr;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * method untuk memasukan data investment manager untuk proses approval
	 * 
	 * @param trxType               specified transaction type
	 * @param investmentManager     specified object
	 * @param newInvestmentManager new investment manager
	 * @param prevInvestmentManager previous investment manager
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode submitInvestmentManager(final TransactionType trxType,
			final InvestmentManager investmentManager,
			InvestmentManager newInvestmentManager, InvestmentManager prevInvestmentManager)
			throws DraritorException {
		// The header names the submitter and carries the previous and new objects for the approval
		// record; each submission gets its own random transaction id.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.INVESTMENT_MANAGER.getCode());
		userHeader.setPreviousObject(prevInvestmentManager);
		userHeader.setCurrentObject(newInvestmentManager);
		// The inherited set* helpers run on investmentManager, not on newInvestmentManager, and
		// they run before any check. A submission stopped by a check still leaves the caller's
		// object modified.
		setLastUpdatedBy(investmentManager);
		setLastUpdatedDate(investmentManager);
		setLastApprovedBy(investmentManager);
		setLastApprovedDate(investmentManager);
		// Each branch returns the first result that is not the passing code, so later checks are
		// skipped. Example: a create whose code is already stored returns DATA_ALREADY_EXISTS and
		// the pending check never runs. All of these checks run outside the try block below.
		if (trxType.equals(TransactionType.CREATE_INVESTMENT_MANAGER)) {
			// Only a create sets the creation fields; update and delete keep the values already on
			// the object.
			setCreatedBy(investmentManager);
			setCreatedDate(investmentManager);
			ReturnCode duplicateRecord = checkDuplicateRecord(investmentManager);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}
			ReturnCode pendingRecord = checkDuplicatePendingRecord(investmentManager);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.UPDATE_INVESTMENT_MANAGER)) {
			// Update needs an unchanged version first, then no reservation on the same id. Both
			// are needed so two users cannot overwrite each other or queue two changes to one
			// record.
			ReturnCode dataVersion = checkDataVersion(investmentManager);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
			ReturnCode pendingRecord = checkPendingRecord(investmentManager);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
		} else if (trxType.equals(TransactionType.DELETE_INVESTMENT_MANAGER)) {
			// Delete adds the referential-integrity check after the version and pending checks, so
			// a referenced manager never reaches the gateway.
			ReturnCode dataVersion = checkDataVersion(investmentManager);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			}
			ReturnCode pendingRecord = checkPendingRecord(investmentManager);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
				return pendingRecord;
			}
			ReturnCode availableIntegrity = checkAvailableIntegrity(investmentManager);
			if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) {
				return availableIntegrity;
			}
		}
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext()
					.getBean("avantradeGateway");
			ReturnCode result = gateWay.submitData(trxType, investmentManager, userHeader);
			// AVM_NO_WORKFLOW means no approval is needed. The version date is refreshed before
			// the direct write, and the DAO result replaces the gateway code returned to the
			// caller.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(investmentManager);
				if (trxType.equals(TransactionType.CREATE_INVESTMENT_MANAGER)) {
					result = insertInvestmentManager(investmentManager);
				} else if (trxType.equals(TransactionType.UPDATE_INVESTMENT_MANAGER)) {
					result = updateInvestmentManager(investmentManager);
				} else if (trxType.equals(TransactionType.DELETE_INVESTMENT_MANAGER)) {
					result = deleteInvestmentManager(investmentManager);
				}
			} else if (!result.isError()) {
				if (trxType.equals(TransactionType.CREATE_INVESTMENT_MANAGER)) {
					result = lockPendingInsertInvestmentManager(investmentManager);
				} else if (trxType.equals(TransactionType.UPDATE_INVESTMENT_MANAGER)) {
					result = lockPendingUpdateInvestmentManager(investmentManager);
				} else if (trxType.equals(TransactionType.DELETE_INVESTMENT_MANAGER)) {
					result = lockPendingDeleteInvestmentManager(investmentManager);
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
	 * method untuk melakukan rejection pada data investment manager yang dibatalkan
	 * pada proses approval
	 * 
	 * @param avmData           specified AVMApplicationData
	 * @param rejectionNote     specified rejection notes
	 * @param investmentManager specified object
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode rejectInvestmentManager(final AVMApplicationData avmData, final String rejectionNote,
			final InvestmentManager investmentManager) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		// Reuses the AVM transaction id from avmData, so the gateway acts on the transaction
		// already open rather than a new one; the rejection note travels as the header remarks.
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.INVESTMENT_MANAGER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The transaction type is rebuilt from the integer stored with the AVM data rather
			// than taken from the caller.
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.REJECT_TRX, userHeader, investmentManager);
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * method untuk melakukan authorize pada data investment manager
	 * 
	 * @param avmData specified AVMApplicationData
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode authorizeInvestmentManager(final AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.INVESTMENT_MANAGER.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			// The record to approve is the copy serialized with the AVM transaction, not a value
			// from the caller.
			InvestmentManager applicationData = (InvestmentManager) Serialization
					.deserializedObject(avmData.getSerializedData());
			// Loaded for every type, but used only as the previous object of an update.
			InvestmentManager oldInvestmentManager = loadInvestmentManagerdetail(applicationData.getInvManagerId());
			// Any type other than create or update is treated as a delete. For a delete the
			// integrity check runs again, because new references may have appeared since
			// submission; a failing check returns before the gateway is called.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_INVESTMENT_MANAGER) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_INVESTMENT_MANAGER) {
				userHeader.setPreviousObject(oldInvestmentManager);
				userHeader.setCurrentObject(applicationData);
			} else {
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
				ReturnCode integrityCheck = checkAvailableIntegrity(applicationData);
				if (!integrityCheck.equals(ReturnCode.DATA_NOT_REFERENCED)) {
					return integrityCheck;
				}
			}
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Only AVM_TRANSACTION_COMPLETED leads to the write and the unlock. Any other
			// non-error code is returned unchanged and the reservation stays in place.
			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				// The version date is refreshed together with the approval fields, so
				// checkDataVersion will accept a copy loaded after this write.
				setLastVersionDate(applicationData);
				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_INVESTMENT_MANAGER) {
					returnCode = insertInvestmentManager(applicationData);
				} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_INVESTMENT_MANAGER) {
					returnCode = updateInvestmentManager(applicationData);
				} else {
					returnCode = deleteInvestmentManager(applicationData);
				}
				// The reservation is released after the write, whatever it returned. The code
				// returned to the caller is the unlock result, unless the write failed.
				ReturnCode unlockCode = unlockPendingInvestmentManager(applicationData);
				// A successful write followed by an unlock that removes no row therefore reaches
				// the caller as DATA_FAILED_UNLOCK, even though the record was written.
				if (!returnCode.equals(ReturnCode.DATA_FAILED_INSERT) && !returnCode.equals(ReturnCode.DATA_FAILED_UPDATE)
						&& !returnCode.equals(ReturnCode.DATA_FAILED_DELETE))
					returnCode = unlockCode;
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
	 * method untuk membatalkan proses investment manager
	 * 
	 * @param avmData specified AVMApplicationData
	 * @return Return Code
	 * @throws DraritorException
	 */
	public ReturnCode cancelInvestmentManager(final AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		// The header remarks are an empty string, and the current user is recorded as submitter
		// rather than approver.
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.INVESTMENT_MANAGER.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The payload goes to the gateway as a plain Object and is cast only for the unlock. A
			// payload of another class makes the cast throw, and that is wrapped as ERROR_MANAGER.
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			// The reservation is released only when the gateway accepts the cancel. The unlock's
			// own code is discarded, and the caller always gets the gateway result.
			if (!returnCode.isError()) {
				unlockPendingInvestmentManager((InvestmentManager) serializedData);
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
	 * method untuk melakukan resubmit data investment manager setelah dilakukan
	 * perubahan
	 * 
	 * @param avmData            specified AVMApplicationData
	 * @param newInvestmentManager new investment manager
	 * @return ReturnCode
	 * @throws DraritorException
	 */
	public ReturnCode resubmitInvestmentManager(final AVMApplicationData avmData,
			final InvestmentManager newInvestmentManager) throws DraritorException {
		// Deserialization and the pre-checks run before the try block, so exceptions from them are
		// not wrapped as ERROR_MANAGER.
		InvestmentManager currentInvestmentManager = (InvestmentManager) Serialization
				.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.INVESTMENT_MANAGER.getCode());
		// Previous is the version waiting in the transaction and current is the edited one, so the
		// approver sees both.
		userHeader.setPreviousObject(currentInvestmentManager);
		userHeader.setCurrentObject(newInvestmentManager);
		setLastUpdatedBy(newInvestmentManager);
		setLastUpdatedDate(newInvestmentManager);
		setLastApprovedBy(newInvestmentManager);
		setLastApprovedDate(newInvestmentManager);
		// Checks run only for a create whose code changed. An unchanged code is already reserved
		// by this same transaction, and checkDuplicatePendingRecord would count that reservation
		// and block the resubmit. Update and delete resubmits run no checks at all.
		if (!currentInvestmentManager.getInvManagerCode().equals(newInvestmentManager.getInvManagerCode())
				&& avmData.getTrxType() == TransactionType.CREATE_INVESTMENT_MANAGER.getCode()) {
			setCreatedBy(newInvestmentManager);
			setCreatedDate(newInvestmentManager);
			ReturnCode duplicateRecord = checkDuplicateRecord(newInvestmentManager);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}
			ReturnCode pendingRecord = checkDuplicatePendingRecord(newInvestmentManager);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
				return pendingRecord;
			}
		}
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()),
					AVMActionType.RESUBMIT_TRX, userHeader, newInvestmentManager);
			// After an accepted resubmit that changed a create's code, the reservation moves. The
			// old row is deleted by the previous object's id and a new one is made for the new
			// code. The results of both calls are ignored, and the gateway code is what the caller
			// receives.
			if (!returnCode.isError()
					&& !currentInvestmentManager.getInvManagerCode().equals(newInvestmentManager.getInvManagerCode())
					&& avmData.getTrxType() == TransactionType.CREATE_INVESTMENT_MANAGER.getCode()) {
				unlockPendingInvestmentManager(currentInvestmentManager);
				lockPendingInsertInvestmentManager(newInvestmentManager);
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
