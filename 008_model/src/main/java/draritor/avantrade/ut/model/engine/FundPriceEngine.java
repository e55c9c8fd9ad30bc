/*
 * Runs the create and update flow for NAV fund price groups and their approval steps.
 * submitFundPriceGroup sends a group through the Avantrade gateway: when the gateway answers
 * AVM_NO_WORKFLOW the prices are written at once, and for any other non-error answer pending lock
 * rows are recorded for a later approval. authorizeFundPriceGroup, rejectFundPriceGroup,
 * cancelFundPrice and resubmitFundPriceGroup act on that pending item through the AVM gateway,
 * writing or unlocking rows as they go. A group that is inserted then runs processNAV, which
 * cancels pending UT transactions priced on the NAV date for the group's products, runs the DAO's
 * NAV processing and rejects settlement for transactions listed for release. Most methods look up
 * FundPriceDAO from the application context on each call and store it in the shared fundPriceDAO
 * field, and most wrap unexpected exceptions as ERROR_MANAGER.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.AVMAdapter;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.dao.FundPriceDAO;
import draritor.avantrade.ut.model.dao.PostingFileDAO;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceGroup;
import draritor.avantrade.ut.model.domain.FundPriceProcess;
import draritor.avantrade.ut.model.domain.ProtectedAccountInformation;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Audit setters such as setCreatedBy, setLastApprovedDate and setLastVersionDate are called here
 * but not declared, so they come from CommonEngine.
 */
public class FundPriceEngine extends CommonEngine{
	
	private static final Logger logger = LogManager.getLogger(FundPriceEngine.class);
	
	/**
	 * Nothing injects this field. Each method that uses it first assigns the bean it looks up, so
	 * between calls it only holds the last bean fetched.
	 */
	private FundPriceDAO fundPriceDAO;
	/**
	 * Passed as the first message argument whenever a pending-duplicate code is mapped with
	 * mapReturnCodeMessage.
	 */
	private static final String MODULE_NAME = "NAV";
	
	/**
	 * Only fundPriceGroup is checked, stamped and written. newFundPriceGroup and
	 * prevFundPriceGroup are carried only in the header as the current and previous objects. A
	 * create is first checked for a duplicate pending group and an update for pending records, and
	 * any code other than CODE_AVAILABLE is returned before the gateway is called.
	 */
	public ReturnCode submitFundPriceGroup(TransactionType trxType, FundPriceGroup fundPriceGroup, FundPriceGroup newFundPriceGroup, FundPriceGroup prevFundPriceGroup) throws DraritorException{
		// The stamps are applied before the pending checks, so the group is changed even when the
		// method returns early. The approval fields are filled at submit time as well.
		setLastUpdatedBy(fundPriceGroup);
		setLastUpdatedDate(fundPriceGroup);
		setLastApprovedBy(fundPriceGroup);
		setLastApprovedDate(fundPriceGroup);
		
		if (trxType.equals(TransactionType.CREATE_NAV)){
			setCreatedBy(fundPriceGroup);
			setCreatedDate(fundPriceGroup);
			ReturnCode pendingRecord = checkDuplicatePendingFundPriceGroupRecord(fundPriceGroup);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
				return pendingRecord;
			}
		}
		if (trxType.equals(TransactionType.UPDATE_NAV)){
			ReturnCode pendingRecord = checkPendingRecord(fundPriceGroup);
			if (!pendingRecord.equals(ReturnCode.CODE_AVAILABLE)){
				return pendingRecord;
			}
		}
		
		// The submitter and the approver name both come from the logged-in principal. A fresh
		// random trxId identifies each submission.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.NAV.getCode());
		userHeader.setPreviousObject(prevFundPriceGroup);
		userHeader.setCurrentObject(newFundPriceGroup);
		
		try{
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
			
			ReturnCode result = gateWay.submitData(trxType, fundPriceGroup, userHeader);
			// AVM_NO_WORKFLOW means nothing waits for approval, so the version date is stamped and
			// the row write's code replaces the gateway's. For any trxType other than CREATE_NAV
			// or UPDATE_NAV, AVM_NO_WORKFLOW itself is returned.
			if(result.equals(ReturnCode.AVM_NO_WORKFLOW)){
				setLastVersionDate(fundPriceGroup);
				
				if(trxType.equals(TransactionType.CREATE_NAV)){
					result = insertFundPrice(fundPriceGroup);
					// processNAV runs even when insertFundPrice returned DATA_FAILED_INSERT. If
					// processNAV throws, the insert's code is lost and a DraritorException reaches
					// the caller instead.
					processNAV(fundPriceGroup);
				}else if (trxType.equals(TransactionType.UPDATE_NAV)){
					result = updateFundPrice(fundPriceGroup);
				}
			}else if (!result.isError()){
				if (trxType.equals(TransactionType.CREATE_NAV)){
					result = lockPendingFundPriceInsert(fundPriceGroup);
				}else if (trxType.equals(TransactionType.UPDATE_NAV)){
					result = lockPendingFundPriceUpdate(fundPriceGroup);
				}
			}
			return result;
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	
	
	/**
	 * The DAO lookup sits outside the try, so a failed bean lookup is not wrapped as
	 * ERROR_MANAGER.
	 */
	public ReturnCode checkDuplicatePendingFundPriceGroupRecord(FundPriceGroup group) throws DraritorException{
		fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
		ReturnCode returnCode = null;
		long result = 0;
		try{
			logger.info("CHECK DUPLICATE PENDING RECORD FUNDPRICEENGINE===>");
			// A count above zero means a matching group is already pending. Only Exception is
			// caught here, so a DraritorException from the DAO is wrapped again as ERROR_MANAGER.
			result = fundPriceDAO.checkPendingFundPriceGroupRecord(group);
			
			logger.debug("check duplicate nav, result: " + result);
			// Both codes are mapped with the arguments {MODULE_NAME, ""}. For example, a pending
			// count of 2 gives the mapped CODE_ALREADY_USED_IN_PENDING, and a count of 0 gives the
			// mapped CODE_AVAILABLE.
			returnCode = (result > 0) ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, new Object[] { MODULE_NAME, "" }) : ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, new Object[] { MODULE_NAME, ""});

			return returnCode;
			
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Only the first price in the group is checked. Its version date, as carried on the passed
	 * object, is compared with the one the DAO reads for the same fundPriceId. Equal dates to the
	 * millisecond give VALID_DATA_VERSION, and a null on either side gives INVALID_DATA_VERSION.
	 * An empty price list makes get(0) throw, and that is wrapped as ERROR_MANAGER.
	 */
	public ReturnCode checkDataVersion(FundPriceGroup fundPriceGroup) throws DraritorException {
		ReturnCode code = null;
		try {
			logger.info("CHECK DATA VERSION ENGINE===>");
			fundPriceDAO = (FundPriceDAO)ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			// Despite its name, dbVersionDate comes from the submitted object, and
			// currentVersionDate is the value read through the DAO.
			Date dbVersionDate = fundPriceGroup.getFundPrices().get(0).getLastVersionDate();
			Date currentVersionDate = fundPriceDAO.getFundPriceVersionDate(fundPriceGroup.getFundPrices().get(0).getFundPriceId());
			
			logger.info("db : "+dbVersionDate);
			logger.info("current : "+currentVersionDate);
			
			if(dbVersionDate!=null && currentVersionDate!=null)
				code = (dbVersionDate.compareTo(currentVersionDate)==0 ? ReturnCode.VALID_DATA_VERSION : ReturnCode.INVALID_DATA_VERSION);
			else
				code = ReturnCode.INVALID_DATA_VERSION;
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		
		logger.debug("return code : " + code.toString());
		return code;
	}
	
	/**
	 * Returns the plain enum codes rather than mapped ones. A count above zero, such as 1, gives
	 * DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, and 0 gives CODE_AVAILABLE. A DraritorException
	 * from the DAO passes through unwrapped.
	 */
	public ReturnCode checkPendingRecord(FundPriceGroup group) throws DraritorException{
		ReturnCode returnCode = null;
		try{
			logger.info("CHECK PENDING RECORD ENGINE===>");
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			
			long result = fundPriceDAO.countPendingFundPriceRecord(group);
			returnCode = (result > 0) ? ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL: ReturnCode.CODE_AVAILABLE;
		}catch(DraritorException ex){
			logger.error(ex.getMessage(),ex);
			throw ex;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		logger.debug("return code : " + returnCode.toString());
		return returnCode;
	}
	
	/**
	 * The lock succeeds only when the inserted pending row count equals the number of prices. For
	 * example, 3 prices and 3 rows give DATA_SUCCESSFULLY_LOCK_INSERT, while 3 prices and 2 rows
	 * give DATA_FAILED_LOCK. The bean lookup is outside the try.
	 */
	public ReturnCode lockPendingFundPriceInsert(FundPriceGroup group) throws DraritorException{
		fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
		ReturnCode returnCode=null;
		try{
			int result = fundPriceDAO.addPendingFundPriceRecordInsert(group);
			returnCode = (result == group.getFundPrices().size())? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT: ReturnCode.DATA_FAILED_LOCK;
			return returnCode;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(),ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Unlike the insert lock, any positive row count counts as success, and the success code is
	 * the same DATA_SUCCESSFULLY_LOCK_INSERT. A count of 0 gives DATA_FAILED_LOCK.
	 */
	public ReturnCode lockPendingFundPriceUpdate(FundPriceGroup group) throws DraritorException{
		fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
		ReturnCode returnCode=null;
		try{
			int result = fundPriceDAO.addPendingFundPriceRecordUpdate(group);
			returnCode = (result > 0)? ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT: ReturnCode.DATA_FAILED_LOCK;
			return returnCode;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(),ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Called for a direct create when no workflow applies and after a create is approved, in both
	 * cases before processNAV.
	 */
	public ReturnCode insertFundPrice(FundPriceGroup group) throws DraritorException{
		fundPriceDAO=(FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
		ReturnCode returnCode=null;
		try{
			logger.info("INSERT FundPrice ENGINE===>");
			int result = fundPriceDAO.insertFundPriceGroup(group);
			// The row count must equal the price count. With 4 prices, 4 rows give
			// DATA_SUCCESSFULLY_INSERT and 3 rows give DATA_FAILED_INSERT. Any exception, a
			// DraritorException included, is wrapped as ERROR_MANAGER.
			returnCode = (result == group.getFundPrices().size()) ? ReturnCode.DATA_SUCCESSFULLY_INSERT: ReturnCode.DATA_FAILED_INSERT;
			return returnCode;
		}catch (Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * The count the DAO returns is compared with the number of prices. Equal gives
	 * DATA_SUCCESSFULLY_UPDATE, and any other count gives DATA_FAILED_UPDATE.
	 */
	public ReturnCode updateFundPrice(FundPriceGroup group) throws DraritorException{
		fundPriceDAO=(FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
		ReturnCode returnCode=null;
		try{
			logger.info("INSERT FundPrice ENGINE===>");
			int result = fundPriceDAO.updateFundPriceGroup(group);
			returnCode = (result == group.getFundPrices().size()) ? ReturnCode.DATA_SUCCESSFULLY_UPDATE: ReturnCode.DATA_FAILED_UPDATE;
			return returnCode;
		}catch (Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * The pending group is rebuilt from the serialized AVM data, and an "old" group is built from
	 * the prices stored under the same priceGroupId plus the pending group's manager id, NAV date
	 * and group id. After approveTransaction returns a non-error code, the group is stamped,
	 * written (created or updated), and its lock rows are removed.
	 */
	public ReturnCode authorizeFundPriceGroup(AVMApplicationData avmData) throws DraritorException{
		ReturnCode returnCode = null;
    	
    	MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.NAV.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try{
			FundPriceGroup applicationData = (FundPriceGroup) Serialization.deserializedObject(avmData.getSerializedData());
			FundPriceGroup oldFundpriceGroup=new FundPriceGroup();
			// The stored prices are loaded for every transaction type, although the old group is
			// placed in the header only for UPDATE_NAV.
			List<FundPrice> listFundPrices=loadFundPriceDetail(applicationData.getPriceGroupId());
			oldFundpriceGroup.setFundPrices(listFundPrices);
			oldFundpriceGroup.setInvestmentManagerId(applicationData.getInvestmentManagerId());
			oldFundpriceGroup.setNAVDate(applicationData.getNAVDate());
			oldFundpriceGroup.setPriceGroupId(applicationData.getPriceGroupId());
			
			
			// CREATE_NAV sends no previous object, UPDATE_NAV sends the stored group as previous,
			// and any other type sends the pending group as previous with no current object.
			if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_NAV){
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			}else if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_NAV){
				userHeader.setPreviousObject(oldFundpriceGroup);
				userHeader.setCurrentObject(applicationData);
			}else{
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
			}
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);
			// The approval and version stamps are set before the write, so the row written carries
			// them.
			if (!returnCode.isError()){
				setLastApprovedBy(applicationData);
				setLastApprovedDate(applicationData);
				setLastVersionDate(applicationData);
				// Here the raw int trxType is compared with the enum codes, whereas the header
				// branches above use TransactionType.fromInt.
				if (avmData.getTrxType()==TransactionType.CREATE_NAV.getCode()){
					returnCode = insertFundPrice(applicationData);
					// Only an approved create triggers NAV processing. An approved update does
					// not.
					processNAV(applicationData);
				}else if (avmData.getTrxType()==TransactionType.UPDATE_NAV.getCode()){
					returnCode = updateFundPrice(applicationData);
				}
				// The code returned after approval is the unlock result, unless the insert failed.
				// The update's row count also holds the history row (FundPriceDAO), so its
				// DATA_FAILED_UPDATE tells no failed write and is still replaced.
				ReturnCode unlockCode = unlockPendingFundPrice(applicationData);
				if (!returnCode.equals(ReturnCode.DATA_FAILED_INSERT))
					returnCode = unlockCode;
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
/**
 * The payload given to rejectTransaction is the caller's fundPriceGroup, not the serialized AVM
 * data, and the rejection note travels as the header remarks. This method itself does not touch
 * the pending lock rows.
 */
public ReturnCode rejectFundPriceGroup(AVMApplicationData avmData, String rejectionNote, FundPriceGroup fundPriceGroup) throws DraritorException {
		
		ReturnCode returnCode = null;
		
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.NAV.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		try
		{			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, fundPriceGroup);
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}		
	}
	
	/**
	 * Supplies the currently stored prices of a group so that authorizeFundPriceGroup can show
	 * them as the previous state. The DAO's list is returned as is.
	 */
	private List<FundPrice> loadFundPriceDetail(UUID priceGroupId) throws DraritorException {
		List<FundPrice> listFundPrices = null;
		try {
			logger.debug("load product detail engine===>");
			fundPriceDAO=(FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			listFundPrices = fundPriceDAO.getFundPriceByGroupId(priceGroupId);
			
			return listFundPrices;
		} catch (DraritorException ex) {
			logger.error(ex.getMessage(),ex);
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Deletes the group's pending lock rows. Success requires the deleted count to equal the
	 * number of prices: for example, 4 prices and 4 deleted rows give DATA_SUCCESSFULLY_UNLOCK,
	 * and 4 prices and 0 rows give DATA_FAILED_UNLOCK. cancelFundPrice and resubmitFundPriceGroup
	 * ignore this code, and authorizeFundPriceGroup returns it.
	 */
	public ReturnCode unlockPendingFundPrice(FundPriceGroup group) throws DraritorException{
		ReturnCode returnCode = null;
		try{
			logger.info("unlock pending product : " + group);
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			int result = fundPriceDAO.deletePendingRecord(group);
			returnCode = (result == group.getFundPrices().size()) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK: ReturnCode.DATA_FAILED_UNLOCK;
			return returnCode;
		}catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Looks up the price for one product on one date. Any exception, a DraritorException included,
	 * is rewrapped as ERROR_MANAGER.
	 */
	public FundPrice getFundPriceByProductAndDate(UUID productId, Date priceDate) throws DraritorException{
		FundPrice result = null;
		
		try{
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			result = fundPriceDAO.getFundPriceByProductAndDate(productId, priceDate);
			
			return result;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Returns whatever the DAO treats as the product's latest price, with the same rewrapping of
	 * every exception.
	 */
	public FundPrice getLatestFundPriceByProduct(UUID productId) throws DraritorException{
		FundPrice result = null;
		
		try{
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			result = fundPriceDAO.getLatestFundPriceByProduct(productId);
			
			return result;
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * offset and limit are passed straight to the DAO for paging. The empty list created first is
	 * replaced by the DAO's result, so a null from the DAO would reach the caller.
	 */
	public List<FundPrice> listFundPriceByProductAndDateRange(UUID productId, Date dateFrom, Date dateTo, int offset, int limit) throws DraritorException{
		List<FundPrice> list = new ArrayList<FundPrice>();
		
		try{
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			list = fundPriceDAO.listFundPriceByProductAndDateRange(productId, dateFrom, dateTo, offset, limit);
			
			return list;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Gives the total for the same product and date filter as listFundPriceByProductAndDateRange,
	 * for use alongside its paging.
	 */
	public int countFundPriceByProductAndDateRange(UUID productId, Date dateFrom, Date dateTo) throws DraritorException{
		int count = 0;
		
		try{
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			count = fundPriceDAO.countFundPriceByProductAndDateRange(productId, dateFrom, dateTo);
			
			return count;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * A single-row lookup by fundPriceId that rewraps every exception as ERROR_MANAGER.
	 */
	public FundPrice getFundPriceById(UUID fundPriceId) throws DraritorException{
		FundPrice result = null;
		
		try{
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			result = fundPriceDAO.getFundPriceById(fundPriceId);
			
			return result;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Runs in a fixed order: list the transactions to release, cancel matching pending UT
	 * transactions, run the DAO's NAV processing, then reject settlement for the listed
	 * transactions. The two bean lookups sit outside the try. Inside it, every exception, a
	 * DraritorException included, is rewrapped as ERROR_MANAGER.
	 */
	public void processNAV(FundPriceGroup group) throws DraritorException{
		TransactionEngine transactionEngine = (TransactionEngine)ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		PostingFileDAO postingFileDao = (PostingFileDAO) ContextHelper.getApplicationContext().getBean("UTPostingFileDAO");

		try {
			
			List<UUID> productId=new ArrayList<UUID>();
			for(FundPrice fp:group.getFundPrices()){
				productId.add(fp.getProductId());
			}
			// This list is read before the cancellations and before the DAO's NAV processing, so
			// it reflects the state before either step.
			List<Transaction> transactions = postingFileDao.listTransactionWillBeReleased(group.getNAVDate(),productId); 			

			//get all Pending Transaction 
			AVMAdapter avmAdapter = new AVMAdapter();
			List<AVMApplicationData> pendingAVMTransactions = new ArrayList<AVMApplicationData>();
			List<AVMApplicationData> transactionsTobeCancelled = new ArrayList<AVMApplicationData>();
			// The map is keyed by the string form of each transaction type's code. Five create
			// types are collected from it, and types with no entry are skipped.
			Map<String, List<AVMApplicationData>> map = avmAdapter.getAllPendingTransactions(ModuleGroup.UT_TRANSACTION.getCode()); 
			if (map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode())) != null)
				pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode())));
			if (map.get(String.valueOf(TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode())) != null)
				pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode())));
			if (map.get(String.valueOf(TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode())) != null)
				pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode())));
			if (map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode())) != null) {
				pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode())));
			}
			if (map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode())) != null) {
				pendingAVMTransactions.addAll(map.get(String.valueOf(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode())));
			}
			
			if (pendingAVMTransactions != null && !pendingAVMTransactions.isEmpty()) {
				for (AVMApplicationData data : pendingAVMTransactions) {
					Object serializedData = Serialization.deserializedObject(data.getSerializedData());
					if (serializedData instanceof Transaction) {
						Transaction transaction = (Transaction)serializedData;
						// Date.compareTo matches only the exact same millisecond, so a price date
						// carrying a different time of day than the NAV date is not matched.
						if (transaction.getPriceDate() != null && transaction.getProductId() != null && transaction.getPriceDate().compareTo(group.getNAVDate()) == 0) {
							List<FundPrice> listFundPrice = group.getFundPrices();
							for (FundPrice fundPrice : listFundPrice) {
								// A UUID compareTo result of 0 means the product belongs to the
								// group. The break adds each transaction at most once, however
								// many prices share its product.
								if (transaction.getProductId().compareTo(fundPrice.getProductId()) == 0) {
									transactionsTobeCancelled.add(data);
									break;
								}
							}
						}
					} else if (serializedData instanceof Switching) {
						Switching switching = (Switching)serializedData;
						// Each switching leg is tested on its own with the same date and product
						// rule, so a switching whose two legs both match is added once per leg.
						Transaction outTransaction = switching.getSwitchingOut();
						Transaction inTransaction = switching.getSwitchingIn();
						//check Transaction Out
						if (outTransaction.getPriceDate() != null && outTransaction.getProductId() != null && outTransaction.getPriceDate().compareTo(group.getNAVDate()) == 0) {
							List<FundPrice> listFundPrice = group.getFundPrices();
							for (FundPrice fundPrice : listFundPrice) {
								if (outTransaction.getProductId().compareTo(fundPrice.getProductId()) == 0) {
									transactionsTobeCancelled.add(data);
									break;
								}
							}
						}
						//check Transaction In
						if (inTransaction.getPriceDate() != null && inTransaction.getProductId() != null && inTransaction.getPriceDate().compareTo(group.getNAVDate()) == 0) {
							List<FundPrice> listFundPrice = group.getFundPrices();
							for (FundPrice fundPrice : listFundPrice) {
								if (inTransaction.getProductId().compareTo(fundPrice.getProductId()) == 0) {
									transactionsTobeCancelled.add(data);
									break;
								}
							}
						}
					}
				}
			}
			logger.debug("=-=-=-=-=-=-=-= transactions to be cancelled = " + transactionsTobeCancelled.size());
			//cancel all pending transaction
			if (!transactionsTobeCancelled.isEmpty()) {
				for (AVMApplicationData data : transactionsTobeCancelled) {
					transactionEngine.cancelTransaction(data);
				}
			}
			
			fundPriceDAO=(FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			// The username comes from the security context here. excecuteFundPriceProcess passes a
			// caller-given name instead.
			fundPriceDAO.processNAV(group.getPriceGroupId(),SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			// Settlement rejection runs only when the release listing found at least one
			// transaction.
			if(transactions!=null && transactions.size()>0){
				ReturnCode returnCode = doGenerateReleaseBlocking(transactions);
				if (returnCode.isError()){
					// An error code from the settlement rejection becomes a bare ERROR_MANAGER
					// exception, which the outer catch then wraps once more.
					throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode());
				}
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * The serialized payload is cancelled through the AVM gateway and, if the result is not an
	 * error, cast to FundPriceGroup so that its lock rows can be removed. The unlock code is
	 * ignored and the gateway's code is returned. A payload of another type fails the cast after
	 * the cancel has already succeeded, and that failure surfaces as ERROR_MANAGER.
	 */
	public ReturnCode cancelFundPrice(AVMApplicationData avmData) throws DraritorException
	{
		ReturnCode returnCode = null;
    	MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.NAV.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try
		{			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader,serializedData);
			if (!returnCode.isError()){
				unlockPendingFundPrice((FundPriceGroup)serializedData);
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * The pending object is deserialized before the try, and it becomes the header's previous
	 * object while the new group is the current one. For CREATE_NAV only, a non-error resubmit
	 * removes the old group's lock rows and then locks the new group's, with both codes ignored.
	 * Resubmits of other types leave the lock rows as they are.
	 */
	public ReturnCode resubmitFundPriceGroup(FundPriceGroup fundPriceGroup, AVMApplicationData avmData) throws DraritorException
	{		
		FundPriceGroup currentFundPriceGroup = (FundPriceGroup)Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;	
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.NAV.getCode());
		userHeader.setPreviousObject(currentFundPriceGroup);
		userHeader.setCurrentObject(fundPriceGroup);
		
		try
		{			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, fundPriceGroup);
			if (!returnCode.isError())
			{
				if (avmData.getTrxType()==TransactionType.CREATE_NAV.getCode()){
					unlockPendingFundPrice(currentFundPriceGroup);
					lockPendingFundPriceInsert(fundPriceGroup);
				}
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}		
	}
	
	/**
	 * Returns the DAO's verdict for switching between these products on the price date without
	 * change.
	 */
	public boolean validateSwitching(List<UUID> productIds, Date priceDate) throws DraritorException{
		boolean result = false;
		
		try{
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			result = fundPriceDAO.validateSwitching(productIds, priceDate);
			
			return result;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Passes the caller's current time to the DAO's cutoff check and returns its boolean as is.
	 */
	public boolean validateCutoff(List<UUID> productIds, Date now) throws DraritorException{
		boolean result = false;
		
		try{
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			result = fundPriceDAO.validateCutoff(productIds, now);
			
			return result;
		}catch(Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * True when the DAO counts at least one pending asset transfer for the product and NAV date.
	 * For example, a count of 0 gives false and a count of 2 gives true.
	 */
	public boolean validatePendingAssetTransfer(UUID productId, Date navDate) throws DraritorException{
		boolean result = false;
		try{
			fundPriceDAO = (FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			int count = fundPriceDAO.checkPendingAssetTransfer(productId, navDate);
			if(count>0)
				result = true;
			
			return result;
			
		} catch (DraritorException ex){
			throw ex;
		} catch (Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Copies the transactions into a new list and passes it to PostingFileEngine.rejectSettlement
	 * under CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT. There is no try here, so its exceptions reach
	 * processNAV's catch.
	 */
	private ReturnCode doGenerateReleaseBlocking(List<Transaction> temp) throws DraritorException{		
		PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");		
		List<Transaction> transactions = new ArrayList<Transaction>();			
		for (Transaction transaction : temp) {
			transactions.add(transaction);			
		}		
		ReturnCode result = postingFileEngine.rejectSettlement(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT, transactions);	    	
		return result;				
	}
	
	/**
	 * Returns the DAO's count as it stands. Callers decide how to treat values above zero.
	 */
	public int checkDuplicateNAV(UUID productId,Date navDate) throws DraritorException{
		int result = 0;
		try {
			fundPriceDAO=(FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			result = fundPriceDAO.checkDuplicateNAV(productId, navDate);
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return result;
	}
	
	/**
	 * The DAO's Boolean is returned unchanged. A DraritorException passes through, and other
	 * exceptions are wrapped.
	 */
	public Boolean checkDividendAccount(FundPriceGroup group) throws DraritorException{
		try {
			fundPriceDAO=(FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			return fundPriceDAO.checkDividendAccount(group);
		}catch (DraritorException ex){
			throw ex;
		}catch (Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
	}
	
	/**
	 * Returns the DAO's list without changing it. A null from the DAO is not replaced here.
	 */
	public List<ProtectedAccountInformation> getDividendAccountWithDiffCurrency(FundPriceGroup group) throws DraritorException{
		List<ProtectedAccountInformation> result = null;
		try {
			fundPriceDAO=(FundPriceDAO) ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			result = fundPriceDAO.getDividendAccountWithDiffCurrency(group);
		}catch (DraritorException ex){
			throw ex;
		}catch (Exception ex){
			logger.error(ex.getMessage(),ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return result;
	}
	
	/**
	 * Any exception, a DraritorException included, is rewrapped as ERROR_MANAGER.
	 */
	public long countFundPriceByProductAndDate(UUID productId, Date previousWorkingDay) throws DraritorException {
		long count = 0;
		try {
			fundPriceDAO = (FundPriceDAO)ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			count = fundPriceDAO.countFundPriceByProductAndDate(productId, previousWorkingDay);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return count;
	}
	
	/**
	 * A local DAO variable is used here, so the shared field is left untouched. A null result is
	 * turned into an empty list so callers can iterate without a null check.
	 */
	public List<FundPriceProcess> getOutstandingFundPriceProcesses() throws DraritorException {
		List<FundPriceProcess> list = null;
		try {
			FundPriceDAO fundPriceDAO = (FundPriceDAO)ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			list = fundPriceDAO.getOutstandingFundPriceProcesses();
		} catch (Exception exception) {
			logger.error(exception.getMessage(), exception);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), exception);
		}
		
		if (list == null)
			list = new ArrayList<FundPriceProcess>();
		return list;
	}
	
	/**
	 * The result starts as DATA_FAILED_UPDATE and changes only when the DAO reports at least one
	 * row updated. For example, 0 rows keep DATA_FAILED_UPDATE and 1 row gives
	 * DATA_SUCCESSFULLY_UPDATE.
	 */
	public ReturnCode updateFundPriceProcessStatusAndRetryCount(FundPriceProcess fundPriceProcess, String newStatus, 
			int retryCount, String lastUpdatedBy, Date lastUpdatedDate, Date lastVersionDate) throws DraritorException {
		ReturnCode returnCode = ReturnCode.DATA_FAILED_UPDATE;
		try {
			FundPriceDAO fundPriceDAO = (FundPriceDAO)ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			int result = fundPriceDAO.updateFundPriceProcessStatusAndRetryCount(fundPriceProcess, newStatus, retryCount,lastUpdatedBy, lastUpdatedDate, lastVersionDate);
			if (result > 0)
				returnCode = ReturnCode.DATA_SUCCESSFULLY_UPDATE;
		} catch (DraritorException exception) {
			throw exception;
		} catch (Exception eexceptionx) {
			logger.error(eexceptionx.getMessage(), eexceptionx);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), eexceptionx);
		}
		return returnCode;
	}
	
	/**
	 * Runs only the DAO's NAV processing for the process's price group, under the given username.
	 * Unlike processNAV, it cancels no pending transactions and rejects no settlements.
	 */
	public void excecuteFundPriceProcess(FundPriceProcess fundPriceProcess, String username)throws DraritorException{
		try {
			FundPriceDAO fundPriceDAO = (FundPriceDAO)ContextHelper.getApplicationContext().getBean("FundPriceDAO");
			fundPriceDAO.processNAV(fundPriceProcess.getPriceGroupId(), username);
		} catch (DraritorException exception) {
			throw exception;
		} catch (Exception exception) {
			logger.error(exception.getMessage(), exception);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), exception);
		}
	}
}
