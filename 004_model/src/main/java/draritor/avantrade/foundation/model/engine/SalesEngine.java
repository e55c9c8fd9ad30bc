/*
 * Validates, submits and finalizes changes to sales records, and passes search and paging queries
 * on to SalesDAO. submitSales runs the check methods that fit the transaction type and then hands
 * the data to AvantradeGateway. When no workflow applies, it writes the change at once; otherwise
 * it reserves a pending record keyed by the sales id string. authorizeSales, rejectSales,
 * cancelSales and resubmitSales carry the transaction on through AVMGateway, and authorizeSales
 * and cancelSales release that reservation through unlockPendingSales. All methods share the
 * salesDAO field, and every method that uses it looks it up again first, so none depends on an
 * earlier call having set it.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.SalesDAO;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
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
 * Engine for the Sales module. Each public method fetches SalesDAO from the application context by
 * DAO_ID and returns a ReturnCode or data. A DraritorException is rethrown unchanged. Any other
 * exception is logged and wrapped in a DraritorException carrying ReturnCode.ERROR_MANAGER, so
 * callers only ever see DraritorException from inside the try blocks.
 */
public class SalesEngine extends CommonEngine {

	/**
	 * Holds whichever SalesDAO bean was looked up last. Every method that reads it assigns it from
	 * the application context just before use, so its value between calls carries no meaning.
	 */
	private SalesDAO salesDAO;
	private static final Logger log = LogManager.getLogger(SalesEngine.class);

	/**
	 * Bean name given to getBean on every DAO lookup. It must match the name under which SalesDAO
	 * is registered in the application context, or each lookup fails and is wrapped as
	 * ERROR_MANAGER.
	 */
	private static final String DAO_ID = "SalesDAO";

	/**
	 * Passed as the module argument to every mapReturnCodeMessage call in this class, so all
	 * mapped messages name the same module.
	 */
	private static final String MODULE_NAME = "Sales";

	/**
	 * Extra message arguments. DEPENDS_TO_LIST is what checkAvailableParents reports when a listed
	 * supervisor no longer resolves. DEPENDS_ON_LIST is what checkAvailableIntegrity reports as
	 * still referring to a sales being deleted.
	 */
	private static final String DEPENDS_TO_LIST = "Sales Supervisor",
			DEPENDS_ON_LIST = "Customer and Transaction";

	/**
	 * Counts stored sales that have the same code; any count above zero means the code is taken.
	 * For example, a count of 1 maps DATA_ALREADY_EXISTS and a count of 0 maps DATA_NOT_EXISTS.
	 * DATA_NOT_EXISTS is the only result that lets submitSales and resubmitSales go on. The sales
	 * name fills the message.
	 */
	public ReturnCode checkDuplicateRecord(Sales sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("check duplicate record");

			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);

			long result = salesDAO.countSalesByCode(sales.getSalesCode());
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_ALREADY_EXISTS, MODULE_NAME,
					sales.getSalesName()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_NOT_EXISTS, MODULE_NAME,
					sales.getSalesName());
		} catch (DraritorException ex) {
			// Catching DraritorException first keeps codes raised deeper down intact. Without this
			// clause the general Exception handler below would rewrap them as ERROR_MANAGER and
			// lose the original code.
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Searches the pending reservations for the same sales code under CREATE_SALES, the type that
	 * lockPendingSalesInsert writes. This lets submitSales refuse a create whose code another
	 * unapproved create already holds. A count of 0 maps CODE_AVAILABLE, which submitSales needs
	 * in order to continue; any higher count maps CODE_ALREADY_USED_IN_PENDING.
	 */
	public ReturnCode checkDuplicatePendingRecord(Sales sales)
			throws DraritorException {
		ReturnCode returnCode = null;
		long result = 0;
		try {
			log.info("check duplicate pending record");

			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.countDuplicatePendingRecord(sales.getSalesCode(),
					TransactionType.CREATE_SALES);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.CODE_ALREADY_USED_IN_PENDING, MODULE_NAME,
					sales.getSalesName()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.CODE_AVAILABLE, MODULE_NAME,
					sales.getSalesName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Reserves the sales for an insert that awaits approval by storing a ReservedCode. Its dataId
	 * is the sales id as a string, the same key that checkPendingRecord and unlockPendingSales
	 * use. Its unique code is the sales code, which checkDuplicatePendingRecord searches with
	 * CREATE_SALES. The record is built outside the try, so exceptions raised while building it,
	 * such as from a null sales id, reach the caller without ERROR_MANAGER wrapping.
	 */
	public ReturnCode lockPendingSalesInsert(Sales sales)
			throws DraritorException {
		salesDAO = (SalesDAO) ContextHelper.getApplicationContext().getBean(
				DAO_ID);
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxType(TransactionType.CREATE_SALES.getCode());
		// Each reservation gets a fresh random transaction id, so two locks taken on the same
		// sales never share a trxId.
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(sales.getSalesId().toString());
		reservedCode.setUniqueCode(sales.getSalesCode());
		reservedCode.setCreatedBy((SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername()));
		reservedCode.setCreatedDate(new Date());

		int result;
		try {
			result = salesDAO.addPendingRecord(reservedCode);
			log.info("lockPendingSalesInsert");
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		// A positive row count means the reservation was stored. A count of zero maps
		// DATA_FAILED_LOCK instead of throwing, and the caller decides what to do with it.
		if (result > 0) {
			return ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, MODULE_NAME,
					sales.getSalesName());
		} else {
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
					MODULE_NAME, sales.getSalesName());
		}
	}
	
	/**
	 * Builds the same reservation as lockPendingSalesInsert, but typed UPDATE_SALES and mapped to
	 * DATA_SUCCESSFULLY_LOCK_UPDATE on success. The dataId is again the sales id string, so
	 * checkPendingRecord sees this sales as pending until it is unlocked. Building also happens
	 * outside the try here.
	 */
	public ReturnCode lockPendingSalesUpdate(Sales sales)
			throws DraritorException {
		salesDAO = (SalesDAO) ContextHelper.getApplicationContext().getBean(
				DAO_ID);
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(sales.getSalesId().toString());
		reservedCode.setUniqueCode(sales.getSalesCode());
		reservedCode.setCreatedBy((SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername()));
		reservedCode.setCreatedDate(new Date());
		reservedCode.setTrxType(TransactionType.UPDATE_SALES.getCode());

		int result;
		try {
			result = salesDAO.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		if (result > 0) {
			return ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, MODULE_NAME,
					sales.getSalesName());
		} else {
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
					MODULE_NAME, sales.getSalesName());
		}
	}
	
	/**
	 * Same as the other lock methods with DELETE_SALES. Building the reserved code is inside the
	 * try here, so a null salesId is wrapped into a DraritorException.
	 */
	public ReturnCode lockPendingSalesDelete(Sales sales)
			throws DraritorException {
		salesDAO = (SalesDAO) ContextHelper.getApplicationContext().getBean(
				DAO_ID);
		int result;
		try {
			log.debug("delete Sales : " + sales);
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(sales.getSalesId().toString());
			reservedCode.setUniqueCode(sales.getSalesCode());
			reservedCode.setTrxType(TransactionType.DELETE_SALES.getCode());
			reservedCode.setCreatedBy((SecurityContextHelper
					.getAuthenticatedPrincipal().getUsername()));
			reservedCode.setCreatedDate(new Date());
			result = salesDAO.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		if (result > 0) {
			return ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, MODULE_NAME,
					sales.getSalesName());
		} else {
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK,
					MODULE_NAME, sales.getSalesName());
		}
	}

	/**
	 * Writes the sales through addSales and turns the affected row count into a code: above zero
	 * gives DATA_SUCCESSFULLY_INSERT, zero or less gives DATA_FAILED_INSERT. It runs directly from
	 * submitSales when no workflow applies, and from authorizeSales once an approval completes.
	 */
	public ReturnCode insertSales(Sales sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.debug("insertSales : " + sales);

			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);

			int result = salesDAO.addSales(sales);

			if (result > 0) {
				returnCode = ReturnCode.mapReturnCodeMessage(
						ReturnCode.DATA_SUCCESSFULLY_INSERT, MODULE_NAME,
						sales.getSalesName());
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(
						ReturnCode.DATA_FAILED_INSERT, MODULE_NAME,
						sales.getSalesName());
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
	 * Checks whether the caller's copy of the sales is still current. The date carried on the
	 * sales argument is compared with the date the DAO returns for the same sales id. submitSales
	 * runs this check before any update or delete.
	 */
	public ReturnCode checkDataVersion(Sales sales) throws DraritorException {
		ReturnCode code = null;
		try {
			log.info("check data version");

			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);

			// Taken from the caller's sales object. The stored value is currentVersionDate, which
			// is read from the DAO just below.
			java.util.Date dbVersionDate = sales.getLastVersionDate();

			java.util.Date currentVersionDate = salesDAO
					.getSalesVersionDate(sales.getSalesId());

			log.info("db : " + dbVersionDate);
			log.info("current : " + currentVersionDate);

			// Date.compareTo compares millisecond instants, so the versions match only when both
			// dates name the same millisecond. For example, 10:00:00.000 against 10:00:00.001
			// gives INVALID_DATA_VERSION.
			if (dbVersionDate != null && currentVersionDate != null) {
				code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? ReturnCode
						.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION,
								MODULE_NAME, sales.getSalesName())
						: ReturnCode.mapReturnCodeMessage(
								ReturnCode.INVALID_DATA_VERSION, MODULE_NAME,
								sales.getSalesName());
			} else {
				// A missing date on either side counts as a stale version. This branch returns the
				// plain INVALID_DATA_VERSION constant, without the sales name mapped into its
				// message.
				code = ReturnCode.INVALID_DATA_VERSION;
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.info("check data version return: " + code);
		return code;
	}

	/**
	 * To check referential integrity for Sales item (whether it is still
	 * used as supervisor of other sales)
	 * 
	 * @param sales
	 *            (salesId selected)
	 * @return ReturnCode.VALID_REFERENTIAL_INTEGRITY if not referenced, return
	 *         ReturnCode.INVALID_REFERENTIAL_INTEGRITY if referenced
	 * @throws DraritorException
	 */
	public ReturnCode checkReferensialIntegrity(Sales sales)
			throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("check referential integrity");
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);

			// Counts the sales that name this sales id as their supervisor. A single such sales is
			// enough to stop a delete, both in submitSales and in authorizeSales.
			long result = salesDAO.countSalesAsSupervisor(sales.getSalesId());
			log.info("sales id: " + sales.getSalesId());
			returnCode = (result == 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.VALID_REFERENTIAL_INTEGRITY, MODULE_NAME,
					sales.getSalesName()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.INVALID_REFERENTIAL_INTEGRITY, MODULE_NAME,
					sales.getSalesName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("return referential integrity" + returnCode);
		return returnCode;
	}

	/**
	 * Verifies that every supervisor listed on the sales still resolves by counting each
	 * SalesSupervisor's supervisor sales id. The first count of zero returns
	 * INVALID_REFERENTIAL_INTEGRITY with DEPENDS_TO_LIST. The result starts as
	 * VALID_REFERENTIAL_INTEGRITY, so a null or empty list passes. For example, supervisors
	 * counting 2 and then 0 stop at the second entry, and any later entries are not checked.
	 */
	public ReturnCode checkAvailableParents(Sales sales) throws DraritorException {
		ReturnCode returnCode = ReturnCode.mapReturnCodeMessage(
				ReturnCode.VALID_REFERENTIAL_INTEGRITY, MODULE_NAME,
				sales.getSalesName());
		try {
			log.info("check available parents");
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);

			List<SalesSupervisor> salesSupervisors = sales
					.getSalesSupervisors();

			if (salesSupervisors != null) {
				for (int i = 0; i < salesSupervisors.size(); i++) {
					long result = salesDAO
							.countSalesRefIntegrity(salesSupervisors.get(i)
									.getSupervisorSalesId());

					if (result == 0) {
						returnCode = ReturnCode.mapReturnCodeMessage(
								ReturnCode.INVALID_REFERENTIAL_INTEGRITY,
								MODULE_NAME, DEPENDS_TO_LIST);
						return returnCode;
					}
				}
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("return code : " + returnCode);
		return returnCode;
	}

	/**
	 * Deletes through the DAO with the whole sales object. A positive count maps
	 * DATA_SUCCESSFULLY_DELETE and anything else maps DATA_FAILED_DELETE. submitSales passes
	 * prevSales here, while authorizeSales passes the deserialized application data.
	 */
	public ReturnCode deleteSales(Sales sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("delete sales");

			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);

			long result = salesDAO.deleteSales(sales);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_DELETE, MODULE_NAME,
					sales.getSalesName()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_FAILED_DELETE, MODULE_NAME,
					sales.getSalesName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Uses the same row-count mapping as deleteSales, giving DATA_SUCCESSFULLY_UPDATE for a
	 * positive count and DATA_FAILED_UPDATE otherwise.
	 */
	public ReturnCode updateSales(Sales sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("update sales");

			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);

			long result = salesDAO.updateSales(sales);
			log.info("update sales after");

			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_SUCCESSFULLY_UPDATE, MODULE_NAME,
					sales.getSalesName()) : ReturnCode.mapReturnCodeMessage(
					ReturnCode.DATA_FAILED_UPDATE, MODULE_NAME,
					sales.getSalesName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Passes the DAO only the sales id string, which is the dataId that all three lock methods
	 * write. A reservation left by a pending insert, update or delete is therefore found by the
	 * same key. A null sales id fails in toString and is wrapped as ERROR_MANAGER.
	 */
	public ReturnCode checkPendingRecord(Sales sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("check pending record");
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			long result = salesDAO.countPendingRecord(sales.getSalesId()
					.toString());
			returnCode = (result > 0) ? ReturnCode
					.mapReturnCodeMessage(
							ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL,
							MODULE_NAME, sales.getSalesName())
					: ReturnCode.mapReturnCodeMessage(
							ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL,
							MODULE_NAME, sales.getSalesName());
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.info("check pending record return: " + returnCode);
		return returnCode;
	}

	/**
	 * Paged search that hands its three filters, offset and limit straight to the DAO.
	 * countSalesForPaging takes the same three filters and supplies the total for that search.
	 */
	public List<Sales> searchSales(String salesCode, String salesName,
			UUID branchId, int offset, int limit) throws DraritorException {
		List<Sales> listSales = null;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);

			listSales = salesDAO.listSales(salesCode, salesName, branchId,
					offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return listSales;
	}

	/**
	 * authorizeSales uses this lookup to load the stored record, which becomes the previous object
	 * in an update's message header.
	 */
	public Sales getSalesById(UUID salesId) throws DraritorException {
		Sales sales = null;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			sales = salesDAO.getSales(salesId);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return sales;
	}
	
	public Sales getSalesObjectById(UUID salesId) throws DraritorException {
		Sales sales = null;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			sales = salesDAO.getSalesObject(salesId);

		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return sales;
	}

	public List<SalesCertification> getSalesCertificationById(UUID salesId)
			throws DraritorException {
		List<SalesCertification> listCertifications = null;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			listCertifications = salesDAO.listSalesCertificationById(salesId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return listCertifications;
	}

	/**
	 * Takes the same code, name and branch filters as searchSales, so its count can size the pages
	 * of that search.
	 */
	public int countSalesForPaging(String salesCode, String salesName,
			UUID branchId) throws DraritorException {
		int result = 0;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.countSalesForPaging(salesCode, salesName,
					branchId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * This method and the two after it are single-filter counterparts of countSalesForPaging. Each
	 * passes one filter to its own DAO count.
	 */
	public int countSalesByCodeForPaging(String salesCode) throws DraritorException {
		int result = 0;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.countSalesByCodeForPagging(salesCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	public int countSalesBySalesNameForPaging(String salesName) throws DraritorException {
		int result = 0;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.countSalesBySalesNameForPagging(salesName);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	
	public int countSalesByBranchForPaging(UUID branchId) throws DraritorException {
		int result = 0;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.countSalesByBranchForPaging(branchId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}

	/**
	 * Looks up one supervisor entry of the given sales, using its sequence number together with
	 * the sales id.
	 */
	public SalesSupervisor getSupervisorBySeq(long seq, UUID salesId)
			throws DraritorException {
		SalesSupervisor spv = null;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			spv = salesDAO.getSupervisorBySeq(seq, salesId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return spv;
	}

	/**
	 * Removes the pending record lock of the sales
	 * 
	 * @param sales
	 *            (salesId)
	 * @return ReturnCode.DATA_SUCCESSFULLY_UNLOCK if success return
	 *         ReturnCode.DATA_FAILED_UNLOCK if failed return
	 * @throws DraritorException
	 */
	public ReturnCode unlockPendingSales(Sales sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("unlock pending sales");
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);

			// Deletes reservations by the sales id string, which matches the dataId every lock
			// method writes; the transaction type is not passed. If zero rows are deleted, the
			// result is DATA_FAILED_UNLOCK.
			int result = salesDAO.deletePendingRecordById(sales.getSalesId()
					.toString());

			// Returns the bare constants, without the sales name mapped into the message, unlike
			// most results in this class.
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK
					: ReturnCode.DATA_FAILED_UNLOCK;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Entry point for creating, updating or deleting a sales. It builds a header that names the
	 * current principal as both submitter and approver, runs the checks for the transaction type,
	 * and then submits through AvantradeGateway. The checks and the follow-up write or lock run
	 * only for CREATE_SALES, UPDATE_SALES and DELETE_SALES. Any other type skips both and returns
	 * the gateway's code.
	 */
	public ReturnCode submitSales(TransactionType trxType, Sales sales,
			Sales newSales, Sales prevSales) throws DraritorException {
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId((SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId()));
		userHeader.setSubmitterName((SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername()));
		userHeader.setApproverName((SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername()));
		userHeader.setNodeId((SecurityContextHelper
				.getAuthenticatedPrincipal().getContextId()));
		userHeader.setSessionId((SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId()));
		userHeader.setModuleId(Module.SALES.getCode());
		// prevSales and newSales only fill the header. The checks and the gateway use sales, and
		// only the no-workflow delete writes prevSales.
		userHeader.setPreviousObject(prevSales);
		userHeader.setCurrentObject(newSales);

		// These inherited helpers run before any check, so they have already been applied to sales
		// even when a check stops the submit and returns early.
		setLastUpdatedBy(sales);
		setLastUpdatedDate(sales);
		setLastApprovedBy(sales);
		setLastApprovedDate(sales);

		// A create requires the code to be free both among stored sales and among pending creates,
		// and the first failing check's code is returned. For example, a code that is already
		// stored returns the DATA_ALREADY_EXISTS result without the pending reservations being
		// consulted.
		if (trxType.equals(TransactionType.CREATE_SALES)) {
			setCreatedBy(sales);
			setCreatedDate(sales);
			ReturnCode duplicateRecord = checkDuplicateRecord(sales);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			} else {
				ReturnCode pendingRecord = checkDuplicatePendingRecord(sales);
				if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) {
					return pendingRecord;
				}
			}
		} else if (trxType.equals(TransactionType.UPDATE_SALES)) {
			// An update needs an unchanged version and no reservation on its sales id. A stale
			// copy is reported before any pending lock is looked for.
			ReturnCode dataVersion = checkDataVersion(sales);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			} else {
				ReturnCode pendingRecord = checkPendingRecord(sales);
				if (!pendingRecord
						.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
					return pendingRecord;
				}
			}
		} else if (trxType.equals(TransactionType.DELETE_SALES)) {
			// A delete adds two checks to those of an update, run in order: no sales may use this
			// one as supervisor, and checkAvailableIntegrity must return DATA_NOT_REFERENCED.
			ReturnCode dataVersion = checkDataVersion(sales);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) {
				return dataVersion;
			} else {
					ReturnCode pendingRecord = checkPendingRecord(sales);
					if (!pendingRecord
							.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
						return pendingRecord;
					} else {
						ReturnCode referentialIntegrity = checkReferensialIntegrity(sales);
						if (!referentialIntegrity
								.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)) {
							return referentialIntegrity;
						} else {
							ReturnCode availableIntegrity = checkAvailableIntegrity(sales);
							if (!availableIntegrity
									.equals(ReturnCode.DATA_NOT_REFERENCED)) {
								return availableIntegrity;
							}
						}
					}
			}
		}

		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper
					.getApplicationContext().getBean("avantradeGateway");

			// The gateway result chooses the path. AVM_NO_WORKFLOW means the change is applied
			// here at once. Any other non-error result means the change awaits approval and gets a
			// pending lock. An error result is returned unchanged.
			ReturnCode result = gateWay.submitData(trxType, sales, userHeader);

			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				// Applied to sales before insertSales or updateSales receives it, so its effect is
				// part of the written row. The delete branch writes prevSales, which this call
				// does not touch.
				setLastVersionDate(sales);
				if (trxType.equals(TransactionType.CREATE_SALES)) {
					result = insertSales(sales);
				} else if (trxType.equals(TransactionType.UPDATE_SALES)) {
					result = updateSales(sales);
				} else if (trxType.equals(TransactionType.DELETE_SALES)) {
					// The immediate delete uses prevSales, whereas the pending delete lock below
					// is built from sales.
					result = deleteSales(prevSales);
				}
			} else if (!result.isError()) {
				if (trxType.equals(TransactionType.CREATE_SALES)) {
					// The lock's code replaces the gateway's result, so the caller sees the
					// outcome of the lock. For example, DATA_FAILED_LOCK is returned when no
					// reservation row was stored.
					result = lockPendingSalesInsert(sales);
				} else if (trxType.equals(TransactionType.UPDATE_SALES)) {
					result = lockPendingSalesUpdate(sales);
				} else if (trxType.equals(TransactionType.DELETE_SALES)) {
					result = lockPendingSalesDelete(sales);
				}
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
	 * Approves a pending transaction. The serialized sales is restored from the AVM data,
	 * rechecked according to its transaction type, and passed to AVMGateway. It is written and
	 * unlocked only when the gateway reports AVM_TRANSACTION_COMPLETED; any other result is
	 * returned without touching stored data.
	 */
	public ReturnCode authorizeSales(AVMApplicationData avmData)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId((SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId()));
		userHeader.setApproverName((SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername()));
		userHeader.setModuleId(Module.SALES.getCode());
		userHeader.setSessionId((SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId()));

		try {
			Sales applicationData = (Sales) Serialization
					.deserializedObject(avmData.getSerializedData());
			// Loaded for every transaction type, but used only as the previous object of an update
			// header.
			Sales oldSales = getSalesById(applicationData.getSalesId());
			// Creates and updates recheck at approval time that every listed supervisor still
			// resolves. Any type other than these two falls to the final branch and is handled as
			// a delete.
			if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_SALES) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
				ReturnCode availableParent = checkAvailableParents(applicationData);
				if (!availableParent
						.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)) {
					return availableParent;
				}
			} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_SALES) {
				userHeader.setPreviousObject(oldSales);
				userHeader.setCurrentObject(applicationData);
				ReturnCode availableParent = checkAvailableParents(applicationData);
				if (!availableParent
						.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)) {
					return availableParent;
				}
			} else {
				// Every type other than create and update is treated as a delete. The restored
				// data becomes the previous object, and the supervisor usage and remaining
				// references are checked again before approval.
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
				ReturnCode referentialIntegrity = checkReferensialIntegrity(applicationData);
				if (!referentialIntegrity
						.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)) {
					return referentialIntegrity;
				} else {
					ReturnCode availableIntegrity = checkAvailableIntegrity(applicationData);
					if (!availableIntegrity
							.equals(ReturnCode.DATA_NOT_REFERENCED)) {
						return availableIntegrity;
					}
				}
			}

			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway
					.approveTransaction(
							TransactionType.fromInt(avmData.getTrxType()),
							AVMActionType.APPROVE_TRX, userHeader,
							applicationData);
			if (!returnCode.isError()
					&& returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				// These inherited helpers are applied to the restored data before it is written,
				// so the stored row includes their effect for all three write paths.
				setLastVersionDate(applicationData);
				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_SALES) {
					returnCode = insertSales(applicationData);
				} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_SALES) {
					returnCode = updateSales(applicationData);
				} else {
					// Any type other than create or update reaches deleteSales with the restored
					// data.
					returnCode = deleteSales(applicationData);
				}
				// unlockPendingSales is evaluated as an argument, so it runs after the write
				// whenever the write did not throw, even if the write returned a failure code. The
				// inherited failedWriteOrUnlock then chooses the single code to return from the
				// two.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingSales(applicationData));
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
	 * Forwards the rejection and its note to AVMGateway under REJECT_TRX. The gateway receives the
	 * sales argument, not the serialized data, and only the gateway's code is returned.
	 */
	public ReturnCode rejectSales(AVMApplicationData avmData,
			String rejectionNote, Sales sales) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId((SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId()));
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.SALES.getCode());
		userHeader.setSessionId((SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId()));

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway
					.rejectTransaction(
							TransactionType.fromInt(avmData.getTrxType()),
							AVMActionType.REJECT_TRX, userHeader, sales);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return returnCode;
	}

	/**
	 * Cancels a pending transaction through AVMGateway with empty remarks, sending the data as
	 * restored from the AVM record. When the gateway reports no error, the restored object is cast
	 * to Sales and its reservation released. The unlock's code is discarded, so a failed unlock
	 * still returns the gateway's result. A restored object that is not a Sales fails the cast and
	 * is wrapped as ERROR_MANAGER.
	 */
	public ReturnCode cancelSales(AVMApplicationData avmData)
			throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId((SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId()));
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.SALES.getCode());
		messageHeader.setSessionId((SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId()));

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean("avmGateway");
			Object serializedData = Serialization
					.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType
					.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX,
					messageHeader, serializedData);
			if (!returnCode.isError()) {
				unlockPendingSales((Sales) serializedData);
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
	 * Sends an edited version of a pending transaction back to AVM. The stored version is restored
	 * first and outside the try, so a deserialization failure reaches the caller without
	 * ERROR_MANAGER wrapping. Only a create whose code has changed needs extra work: the new code
	 * is checked against stored sales, and after a successful resubmit the reservation moves to
	 * the new code.
	 */
	public ReturnCode resubmitSales(AVMApplicationData avmData, Sales newSales)
			throws DraritorException {
		Sales currentSales = (Sales) Serialization
				.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId((SecurityContextHelper
				.getAuthenticatedPrincipal().getUserId()));
		userHeader.setSubmitterName((SecurityContextHelper
				.getAuthenticatedPrincipal().getUsername()));
		userHeader.setNodeId((SecurityContextHelper
				.getAuthenticatedPrincipal().getContextId()));
		userHeader.setSessionId((SecurityContextHelper
				.getAuthenticatedPrincipal().getSessionId()));
		userHeader.setModuleId(Module.SALES.getCode());
		userHeader.setPreviousObject(currentSales);
		userHeader.setCurrentObject(newSales);

		setLastUpdatedBy(newSales);
		setLastUpdatedDate(newSales);
		setLastApprovedBy(newSales);
		setLastApprovedDate(newSales);

		// The check runs only when a pending create changes its code. For example, changing S01 to
		// S02 checks S02 against stored sales, while an unchanged code, an update or a delete
		// skips it.
		if (!currentSales.getSalesCode().equals(newSales.getSalesCode())
				&& avmData.getTrxType() == TransactionType.CREATE_SALES
						.getCode()) {
			setCreatedBy(newSales);
			setCreatedDate(newSales);
			ReturnCode duplicateRecord = checkDuplicateRecord(newSales);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) {
				return duplicateRecord;
			}
		}

		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper
					.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway
					.resubmitTransaction(
							TransactionType.fromInt(avmData.getTrxType()),
							AVMActionType.RESUBMIT_TRX, userHeader, newSales);
			if (!returnCode.isError()
					&& !currentSales.getSalesCode().equals(
							newSales.getSalesCode())
					&& avmData.getTrxType() == TransactionType.CREATE_SALES
							.getCode()) {
				// The unlock comes first. It removes reservations by sales id, so if it ran after
				// the new lock it would also match that lock whenever both sales share an id. The
				// codes of both calls are discarded.
				unlockPendingSales(currentSales);
				lockPendingSalesInsert(newSales);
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
	 * Counts the remaining references to the sales. A count of zero returns the bare
	 * DATA_NOT_REFERENCED constant, which the delete checks compare against. Any other count maps
	 * DATA_STILL_REFERENCED with the sales name and DEPENDS_ON_LIST.
	 */
	public ReturnCode checkAvailableIntegrity(Sales sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("check available integrity");
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			long result = salesDAO.countSalesAvailableIntegrity(sales
					.getSalesId());
			returnCode = (result == 0) ? ReturnCode.DATA_NOT_REFERENCED
					: ReturnCode.mapReturnCodeMessage(
							ReturnCode.DATA_STILL_REFERENCED, MODULE_NAME,
							sales.getSalesName(), DEPENDS_ON_LIST);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}

	/**
	 * Paged list query that passes code, name, offset and limit to its own DAO query, as do the
	 * two methods that follow. The result size is logged after the try.
	 */
	public List<Sales> selectListSalesTransaction(String salesCode,
			String salesName, int offset, int limit) throws DraritorException {
		List<Sales> result = null;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.selectListSalesTransaction(salesCode, salesName,
					offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("[listSalesByCodeName] return list size: " + result.size());
		return result;
	}
	
	public List<Sales> selectAllSalesForReferral(String salesCode,
			String salesName, int offset, int limit) throws DraritorException {
		List<Sales> result = null;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.selectAllSalesForReferral(salesCode, salesName,
					offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("[listSalesByCodeName] return list size: " + result.size());
		return result;
	}
	
	public List<Sales> selectListUserSalesTransaction(String salesCode,
			String salesName, int offset, int limit) throws DraritorException {
		List<Sales> result = null;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.selectListUserSalesTransaction(salesCode, salesName,
					offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("[listSalesByCodeName] return list size: " + result.size());
		return result;
	}

	/**
	 * Counts by code and name for the popup lists above; the two count methods after it take the
	 * same two filters.
	 */
	public long countSalesPopupTransaction(String salesCode, String salesName)
			throws DraritorException {
		long result = 0;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.countSalesPopupTransaction(salesCode, salesName);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("[countSalesByCodeName] result: " + result + " salesCode: "
				+ salesCode + " salesName: " + salesName);
		return result;
	}
	
	/**
	 * Unlike its two neighbours, this count calls the DAO's countSalesPopup.
	 */
	public long countAllSales(String salesCode, String salesName)
			throws DraritorException {
		long result = 0;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.countSalesPopup(salesCode, salesName);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("[countSalesByCodeName] result: " + result + " salesCode: "
				+ salesCode + " salesName: " + salesName);
		return result;
	}
	
	public long countUserSalesPopupTransaction(String salesCode, String salesName)
			throws DraritorException {
		long result = 0;
		try {
			salesDAO = (SalesDAO) ContextHelper.getApplicationContext()
					.getBean(DAO_ID);
			result = salesDAO.countUserSalesPopupTransaction(salesCode, salesName);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.debug("[countSalesByCodeName] result: " + result + " salesCode: "
				+ salesCode + " salesName: " + salesName);
		return result;
	}

}
