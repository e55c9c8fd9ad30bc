/*
 * Checks, locks and writes sales records, and moves them through a submit, approve, reject, cancel
 * and resubmit workflow. Each check asks SalesAdditionalDataDAO for a count and maps it to a
 * ReturnCode. submitSales and authorizeSales compare each check's result with its expected pass
 * code and return early on any other. submitSales hands the record to AvantradeGateway: on
 * AVM_NO_WORKFLOW it writes the record straight to the sales table, and on any other non-error
 * result it adds a ReservedCode pending row keyed by the sales id. authorizeSales writes the
 * approved record and deletes that pending row, cancelSales deletes it, and resubmitSales moves it
 * to a new code. Methods that build headers or pending rows read the caller from
 * SecurityContextHelper, so they need an authenticated principal.
 */
package draritor.avantrade.sinvest.model.engine;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.SalesCertification;
import draritor.avantrade.foundation.model.domain.SalesSupervisor;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.sinvest.model.dao.SalesAdditionalDataDAO;
import draritor.avantrade.sinvest.model.domain.SalesAdditionalData;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This engine holds the validation, pending-lock, direct-write and approval-workflow steps for
 * sales records. Every DAO or gateway failure that is not already a DraritorException is logged and
 * rethrown as a DraritorException with ERROR_MANAGER.
 */
public class SalesAdditionalDataEngine extends CommonEngine {

	private static final Logger log = LogManager.getLogger(SalesAdditionalDataEngine.class);
	
	/**
	 * MODULE_NAME is the first message argument of every ReturnCode this engine builds through
	 * mapReturnCodeMessage.
	 */
	private static final String MODULE_NAME = "Sales";
	/**
	 * Used only by checkAvailableParents, as the second message argument in place of the sales
	 * name when a supervisor id is not found.
	 */
	private static final String DEPENDS_TO_LIST = "Sales Supervisor";
	/**
	 * Used only by checkAvailableIntegrity, as the third message argument when the record is still
	 * referenced.
	 */
	private static final String DEPENDS_ON_LIST = "Customer and Transaction";
	
	/**
	 * All three collaborators are injected through the setters below and stay null until then.
	 * gateway is used only by submitSales. avmGateway is used by the authorize, reject, cancel and
	 * resubmit steps.
	 */
	private SalesAdditionalDataDAO salesAdditionalDataDAO;
	private AVMGateway avmGateway;
	private AvantradeGateway gateway;
	
	public SalesAdditionalDataEngine() {
	}
	public void setAvmGateway(AVMGateway avmGateway){
		this.avmGateway = avmGateway;
	}
	public void setGateway(AvantradeGateway gateway) {
		this.gateway = gateway;
	}
	
	public void setSalesAdditionalDataDAO(
			SalesAdditionalDataDAO salesAdditionalDataDAO) {
		this.salesAdditionalDataDAO = salesAdditionalDataDAO;
	}
	/**
	 * validate the new sales, 
	 * @param sales
	 * @return ReturnCode
	 * @throws DraritorException 
	 */
	public ReturnCode checkDuplicateRecord(SalesAdditionalData sales) throws DraritorException {
		// Counts stored rows with the same sales code. Any count above zero, for example 2, maps
		// to DATA_ALREADY_EXISTS, and 0 maps to DATA_NOT_EXISTS, which submitSales treats as the
		// pass value. The match is by code, but the message names the record by its sales name.
		ReturnCode returnCode = null;
		try {
			log.info("check duplicate record");
			long result = salesAdditionalDataDAO.countSalesByCode(sales.getSalesCode());
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, new Object[]{MODULE_NAME,sales.getSalesName()}) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, new Object[]{MODULE_NAME,sales.getSalesName()});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	/**
	 * check duplicate record in pending task 
	 * @param sales
	 * @return ReturnCode
	 * @throws DraritorException 
	 */
	public ReturnCode checkDuplicatePendingRecord(
			SalesAdditionalData sales) throws DraritorException {
		ReturnCode returnCode = null;
		long result = 0;
		try {
			log.info("check duplicate pending record");
			// Only pending rows of type CREATE_SALES with this code are counted, so a pending
			// update or delete using the same code does not block a new record.
			result = salesAdditionalDataDAO.countDuplicatePendingRecord(sales.getSalesCode(), TransactionType.CREATE_SALES);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, new Object[]{MODULE_NAME,sales.getSalesName()}) : ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, new Object[]{MODULE_NAME,sales.getSalesName()});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	/**
	 * save new sales record to pending task
	 * @param sales
	 * @return ReturnCode
	 * @throws DraritorException 
	 */
	public ReturnCode lockPendingSalesInsert(SalesAdditionalData sales) throws DraritorException {
		// The lock row stores the sales id as a string in dataId and the code in uniqueCode.
		// checkPendingRecord and unlockPendingSales later match on dataId, and
		// checkDuplicatePendingRecord matches on uniqueCode plus the CREATE_SALES type.
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxType(TransactionType.CREATE_SALES.getCode());
		// A null sales id throws here, before the try, so it is not wrapped as a DraritorException.
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(sales.getSalesId().toString());
		reservedCode.setUniqueCode(sales.getSalesCode());
		reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		reservedCode.setCreatedDate(new Date());
		int result;
		try {
			result = salesAdditionalDataDAO.addPendingRecord(reservedCode);
			log.info("lockPendingSalesInsert");
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		// A DAO result of zero rows is not an error: it returns DATA_FAILED_LOCK rather than
		// throwing, and the caller gets that code back.
		if (result > 0) {			
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, new Object[]{MODULE_NAME,sales.getSalesName()});
			
		}			
		return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[]{MODULE_NAME,sales.getSalesName()});
	}
	/**
	 * save modified sales record to pending task
	 * @param sales
	 * @return ReturnCode
	 * @throws DraritorException 
	 */
	public ReturnCode lockPendingSalesUpdate(SalesAdditionalData sales) throws DraritorException {
		// Same row layout as the insert lock but with type UPDATE_SALES. The sales id is again
		// dereferenced outside the try, so a null id escapes unwrapped.
		ReservedCode reservedCode = new ReservedCode();
		reservedCode.setTrxId(UUID.randomUUID());
		reservedCode.setDataId(sales.getSalesId().toString());
		reservedCode.setUniqueCode(sales.getSalesCode());
		reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		reservedCode.setCreatedDate(new Date());
		reservedCode.setTrxType(TransactionType.UPDATE_SALES.getCode());
		int result;
		try {
			result = salesAdditionalDataDAO.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		if (result > 0) {
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, new Object[]{MODULE_NAME,sales.getSalesName()});
	
		}
		return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[]{MODULE_NAME,sales.getSalesName()});
	}
	/**
	 * save deleted sales record to pending task
	 * @param sales
	 * @return
	 * @throws DraritorException 
	 */
	public ReturnCode lockPendingSalesDelete(
			SalesAdditionalData sales) throws DraritorException {
		int result;
		try {
			log.debug("delete Sales : " +sales);
			// Unlike the insert and update locks, the ReservedCode is built inside the try. Here a
			// null sales id or a missing principal is logged and rethrown as ERROR_MANAGER.
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setDataId(sales.getSalesId().toString());
			reservedCode.setUniqueCode(sales.getSalesCode());
			reservedCode.setTrxType(TransactionType.DELETE_SALES.getCode());
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			result = salesAdditionalDataDAO.addPendingRecord(reservedCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		if (result > 0) {
			return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, new Object[]{MODULE_NAME,sales.getSalesName()});
			
		}
		return ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, new Object[]{MODULE_NAME,sales.getSalesName()});
	}
	/**
	 * insert row record to table sales
	 * @param sales
	 * @return
	 * @throws DraritorException 
	 */
	public ReturnCode insertSales(SalesAdditionalData sales) throws DraritorException {
		// addSales returns an affected-row count. A positive count maps to
		// DATA_SUCCESSFULLY_INSERT, and 0 maps to DATA_FAILED_INSERT without throwing.
		ReturnCode returnCode = null;
		try {
			log.debug("insertSales : " +sales);
			int result = salesAdditionalDataDAO.addSales(sales);
			if (result > 0) {
				
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, new Object[]{MODULE_NAME,sales.getSalesName()});
			} else {
				returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_INSERT, new Object[]{MODULE_NAME,sales.getSalesName()});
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
	 * validate data version of sales record against the stored one
	 * @param sales
	 * @return
	 * @throws DraritorException 
	 */
	public ReturnCode checkDataVersion(SalesAdditionalData sales) throws DraritorException {
		ReturnCode code = null;
		try {
			log.info("check data version");
			// dbVersionDate is the last version date carried on the record passed in.
			// currentVersionDate is the one read from the store by sales id.
			Date dbVersionDate = sales.getLastVersionDate();
			Date currentVersionDate = salesAdditionalDataDAO.getSalesVersionDate(sales.getSalesId());
			log.info("db : " + dbVersionDate);
			log.info("current : " + currentVersionDate);
			// If either date is null, the bare INVALID_DATA_VERSION constant is returned without
			// module or name message arguments.
			if (dbVersionDate != null && currentVersionDate != null) {
				// Date.compareTo compares milliseconds, so a record stamped 10:00:00.000 against a
				// stored 10:00:00.001 is invalid. An update or delete built from a copy loaded
				// before the last write is therefore refused.
				code = (dbVersionDate.compareTo(currentVersionDate) == 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_DATA_VERSION, new Object[]{MODULE_NAME,sales.getSalesName()}) : ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_DATA_VERSION, new Object[]{MODULE_NAME,sales.getSalesName()});
			} else {
				code = ReturnCode.INVALID_DATA_VERSION;
			}
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.info("check data version return: " +code);
		return code;
	}
	/**
	 * check whether the sales record is still used as supervisor before delete
	 * @param sales
	 * @return ReturnCode 
	 * @throws DraritorException 
	 */
	public ReturnCode checkReferensialIntegrity(SalesAdditionalData sales) throws DraritorException {
		ReturnCode returnCode=null;
		try {
			log.info("check referential integrity");
			// Here zero means pass: no rows reported by countSalesAsSupervisor maps to
			// VALID_REFERENTIAL_INTEGRITY, and any positive count maps to
			// INVALID_REFERENTIAL_INTEGRITY. This is the opposite of the duplicate checks, where a
			// positive count is the failing case.
			long result = salesAdditionalDataDAO.countSalesAsSupervisor(sales.getSalesId());
			log.info("sales id: " + sales.getSalesId());
			returnCode = (result == 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_REFERENTIAL_INTEGRITY, new Object[]{MODULE_NAME,sales.getSalesName()}) : ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, new Object[]{MODULE_NAME,sales.getSalesName()});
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
	 * validate all supervisor sales ids on attached sales supervisors
	 * @param sales
	 * @return
	 * @throws DraritorException 
	 */
	public ReturnCode checkAvailableParents(SalesAdditionalData sales) throws DraritorException {
		// Starts as the pass code, so a null or empty supervisor list returns
		// VALID_REFERENTIAL_INTEGRITY without any DAO call.
		ReturnCode returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.VALID_REFERENTIAL_INTEGRITY, new Object[]{MODULE_NAME,sales.getSalesName()});
		try {
			log.info("check available parents");
			List<SalesSupervisor> salesSupervisors = sales
					.getSalesSupervisors();
			
			if (salesSupervisors != null) {
				for (int i = 0; i < salesSupervisors.size(); i++) {
					// Each supervisor's supervisorSalesId is counted in list order, and the first
					// zero count returns at once. For counts 1, 0, 3, the loop stops at the second
					// entry and the third id is never queried.
					long result = salesAdditionalDataDAO
							.countSalesRefIntegrity(salesSupervisors.get(i)
									.getSupervisorSalesId());
					if (result == 0) {
						returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.INVALID_REFERENTIAL_INTEGRITY, new Object[]{MODULE_NAME,DEPENDS_TO_LIST});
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
	 * delete record from sales table
	 * @param sales
	 * @return ReturnCode
	 * @throws DraritorException 
	 */
	public ReturnCode deleteSales(SalesAdditionalData sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("delete sales");			
			// The whole object is handed to the DAO, so whatever key the DAO deletes by must be
			// populated. A positive count maps to DATA_SUCCESSFULLY_DELETE, and 0 maps to
			// DATA_FAILED_DELETE.
			long result = salesAdditionalDataDAO.deleteSales(sales);
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_DELETE, new Object[]{MODULE_NAME,sales.getSalesName()}) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_DELETE, new Object[]{MODULE_NAME,sales.getSalesName()});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	/**
	 * update record to sales table
	 * @param sales
	 * @return ReturnCode
	 * @throws DraritorException 
	 */
	public ReturnCode updateSales(SalesAdditionalData sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("update sales");
			// A positive affected-row count maps to DATA_SUCCESSFULLY_UPDATE, and 0 maps to
			// DATA_FAILED_UPDATE. No version check is made here; submitSales runs checkDataVersion
			// before reaching this.
			long result = salesAdditionalDataDAO.updateSales(sales);
			log.info("update sales after");
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, new Object[]{MODULE_NAME,sales.getSalesName()}) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UPDATE, new Object[]{MODULE_NAME,sales.getSalesName()});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	/**
	 * check pending record in record pending task
	 * @param sales
	 * @return
	 * @throws DraritorException 
	 */
	public ReturnCode checkPendingRecord(SalesAdditionalData sales)throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("check pending record");
			// Matches pending rows by the sales id string written as dataId by the lock methods,
			// of any transaction type. A record with a pending create, update or delete therefore
			// blocks a new update or delete.
			long result = salesAdditionalDataDAO.countPendingRecord(sales.getSalesId().toString());
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, new Object[]{MODULE_NAME,sales.getSalesName()}) : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, new Object[]{MODULE_NAME,sales.getSalesName()});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		log.info("check pending record return: " +returnCode);
		return returnCode;
	}
	/**
	 * search record from sales table by sales code,name and branch id
	 * @param salesCode
	 * @param salesName
	 * @param branchId
	 * @param offset
	 * @param limit
	 * @return
	 * @throws DraritorException 
	 */
	public List<SalesAdditionalData> searchSales(String salesCode,
			String salesName, UUID branchId, int offset, int limit) throws DraritorException{
		// Passes the filters and the offset and limit window straight to the DAO.
		// countSalesForPaging takes the same three filters and gives the total for the pager.
		List<SalesAdditionalData> listSales = null;
		try {
			listSales = salesAdditionalDataDAO.listSales(salesCode, salesName,
					branchId, offset, limit);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return listSales;
	}
	/**
	 * get row sales table by sales id
	 * @param salesId
	 * @return
	 * @throws DraritorException 
	 */
	public SalesAdditionalData getSalesById(UUID salesId) throws DraritorException {
		SalesAdditionalData sales = null;
		try {
			sales = salesAdditionalDataDAO.getSales(salesId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return sales;
	}
	/**
	 * get row sales table by sales code
	 * @param salesCode
	 * @return
	 * @throws DraritorException 
	 */
	public SalesAdditionalData getSalesByCode(String salesCode) throws DraritorException {
		SalesAdditionalData sales = null;
		try {
			sales = salesAdditionalDataDAO.getSalesByCode(salesCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return sales;
	}
	/**
	 * get all fields of sales record and associated table
	 * @param salesId
	 * @return
	 * @throws DraritorException 
	 */
	public SalesAdditionalData getSalesObjectById(UUID salesId) throws DraritorException {
		SalesAdditionalData sales = null;
		try {
			sales =salesAdditionalDataDAO.getSalesObject(salesId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return sales;
	}
	/**
	 * get list of certifications of a sales
	 * @param salesId
	 * @return
	 * @throws DraritorException 
	 */
	public List<SalesCertification> getSalesCertificationById(UUID salesId) throws DraritorException {
		List<SalesCertification> listCertifications = null;
		try {
			listCertifications = salesAdditionalDataDAO.listSalesCertificationById(salesId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return listCertifications;
	}
	/**
	 * get number of rows sales table join branch
	 * @param salesCode
	 * @param salesName
	 * @param branchId
	 * @return int
	 * @throws DraritorException 
	 */
	public int countSalesForPaging(String salesCode,
			String salesName, UUID branchId) throws DraritorException {
		int result = 0;
		try {
			// Same filters as searchSales but without offset and limit, so the count covers every
			// matching row.
			result =salesAdditionalDataDAO.countSalesForPaging(salesCode, salesName, branchId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	/**
	 * get total rows sales table by sales code
	 * @param salesCode
	 * @return
	 * @throws DraritorException 
	 */
	public int countSalesByCodeForPaging(String salesCode) throws DraritorException {
		int result = 0;
		try {
			// The DAO method name is spelled countSalesByCodeForPagging and must be kept as is to
			// compile.
			result = salesAdditionalDataDAO.countSalesByCodeForPagging(salesCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	/**
	 * get total rows sales table by sales name
	 * @param salesName
	 * @return
	 * @throws DraritorException 
	 */
	public int countSalesBySalesNameForPaging(String salesName) throws DraritorException {
		int result = 0;
		try {
			result = salesAdditionalDataDAO.countSalesBySalesNameForPagging(salesName);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	/**
	 * get total rows sales table by branch id
	 * @param branchId
	 * @return
	 * @throws DraritorException 
	 */
	public int countSalesByBranchForPaging(UUID branchId) throws DraritorException {
		int result = 0;
		try {
			result = salesAdditionalDataDAO.countSalesByBranchForPaging(branchId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return result;
	}
	/**
	 * get sales supervisor row by sequence number
	 * @param seq
	 * @param salesId
	 * @return
	 * @throws DraritorException 
	 */
	public SalesSupervisor getSupervisorBySeq(long seq, UUID salesId) throws DraritorException {
		SalesSupervisor spv = null;
		try {
			// Looks up one supervisor entry of the given sales record by its sequence number. The
			// result may be whatever the DAO returns when no entry matches.
			spv = salesAdditionalDataDAO.getSupervisorBySeq(seq,salesId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return spv;
	}
	/**
	 * unlock pending task
	 * @param sales
	 * @return ReturnCode
	 * @throws DraritorException 
	 */
	public ReturnCode unlockPendingSales(SalesAdditionalData sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("unlock pending sales");
			// Deletes pending rows by the sales id string. The result is a count, so one call can
			// clear several rows. The return codes are bare constants with no message arguments.
			int result = salesAdditionalDataDAO.deletePendingRecordById(sales.getSalesId().toString());
			returnCode = (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	/**
	 * submit sales data to avantrade gateway
	 * 
	 */
	public ReturnCode submitSales(TransactionType trxType, SalesAdditionalData sales, SalesAdditionalData newSales, SalesAdditionalData prevSales) throws DraritorException {
		// The header gets a fresh random transaction id, and the submitter is also set as approver
		// name. previousObject and currentObject come from prevSales and newSales, while the
		// checks and the gateway use sales.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.SALES.getCode());
		userHeader.setPreviousObject(prevSales);
		userHeader.setCurrentObject(newSales);
		
		// The audit stamps are applied to sales before any check. The record sent to the gateway,
		// or written directly, therefore carries them even when a later step fails.
		setLastUpdatedBy(sales);
		setLastUpdatedDate(sales);
		setLastApprovedBy(sales);
		setLastApprovedDate(sales);
		// For a create, created-by and created-date are stamped. Then the stored-duplicate check
		// runs before the pending-duplicate check, and the first failing code is returned before
		// the gateway is called.
		if (trxType.equals(TransactionType.CREATE_SALES)) {
			setCreatedBy(sales);
			setCreatedDate(sales);
			ReturnCode duplicateRecord = checkDuplicateRecord(sales);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) return duplicateRecord;
			ReturnCode pendingRecord = checkDuplicatePendingRecord(sales);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)) return pendingRecord;
		} else if (trxType.equals(TransactionType.UPDATE_SALES)) {
			// For an update, the version check runs first, then the pending check. A stale copy is
			// refused before the pending table is queried.
			ReturnCode dataVersion = checkDataVersion(sales);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) return dataVersion;
			ReturnCode pendingRecord = checkPendingRecord(sales);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) return pendingRecord;
		} else if (trxType.equals(TransactionType.DELETE_SALES)) {
			// For a delete, four checks run in order: version, pending, supervisor reference,
			// other references. If the version is valid but a pending row exists,
			// DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL is returned and neither integrity count is
			// run.
			ReturnCode dataVersion = checkDataVersion(sales);
			if (!dataVersion.equals(ReturnCode.VALID_DATA_VERSION)) return dataVersion;
			ReturnCode pendingRecord = checkPendingRecord(sales);
			if (!pendingRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) return pendingRecord;
			ReturnCode referentialIntegrity = checkReferensialIntegrity(sales);
			if (!referentialIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)) return referentialIntegrity;
			ReturnCode availableIntegrity = checkAvailableIntegrity(sales);
			if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED)) return availableIntegrity;
		}
		// A trxType outside the three sales types skips every check and, below, neither writes nor
		// locks, so the gateway's code is returned unchanged.
		try {
			ReturnCode result = gateway.submitData(trxType, sales, userHeader);
			// AVM_NO_WORKFLOW means no approval step applies. The version date is stamped and the
			// record is written at once, and a delete acts on prevSales rather than sales.
			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
				setLastVersionDate(sales);
				if (trxType.equals(TransactionType.CREATE_SALES)) result = insertSales(sales);
				else if (trxType.equals(TransactionType.UPDATE_SALES)) result = updateSales(sales);
				else if (trxType.equals(TransactionType.DELETE_SALES)) result = deleteSales(prevSales);
			} else if (!result.isError()) {
				if (trxType.equals(TransactionType.CREATE_SALES)) result = lockPendingSalesInsert(sales);
				else if (trxType.equals(TransactionType.UPDATE_SALES)) result = lockPendingSalesUpdate(sales);
				else if (trxType.equals(TransactionType.DELETE_SALES)) result = lockPendingSalesDelete(sales);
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
	 * authorize the transaction, 
	 * 
	 */
	public ReturnCode authorizeSales(AVMApplicationData avmData) throws DraritorException{
		// The header reuses the AVM transaction id, so the approval refers to the transaction
		// created at submission.
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.SALES.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			// The record under approval is the serialized snapshot taken at submission, not the
			// current row. oldSales is read for every type but is used only as the previous object
			// for an update.
			SalesAdditionalData applicationData = (SalesAdditionalData)Serialization.deserializedObject(avmData.getSerializedData());
			SalesAdditionalData oldSales = getSalesById(applicationData.getSalesId());
			if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_SALES){
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
				// Supervisor ids are checked again at approval time, so a supervisor removed while
				// the request was pending makes the approval fail with
				// INVALID_REFERENTIAL_INTEGRITY.
				ReturnCode availableParent = checkAvailableParents(applicationData);
				if (!availableParent.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY))return availableParent;
			} else if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_SALES){
				userHeader.setPreviousObject(oldSales);
				userHeader.setCurrentObject(applicationData);
				ReturnCode availableParent = checkAvailableParents(applicationData);
				if (!availableParent.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY))return availableParent;
			} else{
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
				ReturnCode referentialIntegrity = checkReferensialIntegrity(applicationData);
				if (!referentialIntegrity.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY))return referentialIntegrity;
				ReturnCode availableIntegrity = checkAvailableIntegrity(applicationData);
				if (!availableIntegrity.equals(ReturnCode.DATA_NOT_REFERENCED))return availableIntegrity;
			}
			returnCode=avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// Only AVM_TRANSACTION_COMPLETED leads to a write. Any other code, error or not, is
			// returned unchanged, and the pending row stays in place.
			if(!returnCode.isError() &&	returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_SALES){
					returnCode = insertSales(applicationData);
				}else if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_SALES){
					returnCode = updateSales(applicationData);
				}else{
					returnCode = deleteSales(applicationData);
				}
				// unlockPendingSales is evaluated as an argument before failedWriteOrUnlock runs.
				// The pending row is therefore deleted whether the insert, update or delete
				// succeeded or failed.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingSales(applicationData));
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
	 * rejects the transaction,
	 * 
	 */
	public ReturnCode rejectSales(AVMApplicationData avmData, String rejectionNote, SalesAdditionalData sales) throws DraritorException{
		// The object sent with the rejection is the caller's sales argument, not the deserialized
		// snapshot. No pending row is deleted here.
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.SALES.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, sales);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	/**
	 * cancels the transaction
	 * 
	 */
	public ReturnCode cancelSales(AVMApplicationData avmData) throws DraritorException{
		ReturnCode returnCode=null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.SALES.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try {
			// The snapshot is passed to the gateway as a plain Object and cast to
			// SalesAdditionalData only for the unlock.
			Object serializedData = Serialization.deserializedObject(avmData	.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, serializedData);
			// The pending row is deleted only after a non-error cancel. The unlock's own code is
			// discarded, and the gateway's code is returned.
			if (!returnCode.isError()) unlockPendingSales((SalesAdditionalData)serializedData);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
	/**
	 * resubmit the transaction,
	 * 
	 */
	public ReturnCode resubmitSales(AVMApplicationData avmData, SalesAdditionalData newSales) throws DraritorException{
		// Deserialization happens before the try, so a failure here is not wrapped as a
		// DraritorException.
		SalesAdditionalData currentSales = (SalesAdditionalData) Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode=null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.SALES.getCode());
		userHeader.setPreviousObject(currentSales);
		userHeader.setCurrentObject(newSales);

		setLastUpdatedBy(newSales);
		setLastUpdatedDate(newSales);
		setLastApprovedBy(newSales);
		setLastApprovedDate(newSales);
		// The duplicate check and the created-by stamp apply only when a pending create changes
		// its sales code. For an update, delete or unchanged code, nothing is checked before the
		// gateway call.
		if (!currentSales.getSalesCode().equals(newSales.getSalesCode()) && avmData.getTrxType() == TransactionType.CREATE_SALES.getCode()) {
			setCreatedBy(newSales);
			setCreatedDate(newSales);
			ReturnCode duplicateRecord = checkDuplicateRecord(newSales);
			if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)) return duplicateRecord;
		}
		try {
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newSales);
			// After a successful resubmit of a create whose code changed, for example from A to B,
			// the pending row found by the snapshot's sales id is deleted and a new CREATE_SALES
			// row for B is added. Both return codes are ignored.
			if (!returnCode.isError() && !currentSales.getSalesCode().equals(newSales.getSalesCode()) && avmData.getTrxType() == TransactionType.CREATE_SALES.getCode()) {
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
	 * validate references from DEPENDS_ON_LIST before delete record
	 * @param sales
	 * @return
	 * @throws DraritorException 
	 */
	public ReturnCode checkAvailableIntegrity(SalesAdditionalData sales) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			log.info("check available integrity");
			// Zero references returns the bare DATA_NOT_REFERENCED constant, which submitSales and
			// authorizeSales compare against. Any positive count maps to DATA_STILL_REFERENCED
			// with module, sales name and DEPENDS_ON_LIST as arguments.
			long result = salesAdditionalDataDAO.countSalesAvailableIntegrity(sales.getSalesId());
			returnCode = (result == 0) ? ReturnCode.DATA_NOT_REFERENCED : ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_STILL_REFERENCED, new Object[]{MODULE_NAME,sales.getSalesName(),DEPENDS_ON_LIST});
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return returnCode;
	}
}
