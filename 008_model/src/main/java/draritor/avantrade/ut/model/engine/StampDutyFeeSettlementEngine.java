/*
 * Looks up, submits, approves, rejects and cancels stamp duty fee settlements, and resolves which
 * settlement account a transaction uses. Each public method fetches the DAO bean by name from the
 * application context, stores it in the shared dao field, and then delegates to it. Submission
 * goes through AvantradeGateway and then saves the row through insertSettlementStampDutyFee.
 * Approval and rejection go through AVMGateway and then write the new status through
 * updateTransactionApprove. Most failures are logged and rethrown as DraritorException with the
 * ERROR_MANAGER code, but some methods let a DraritorException from the DAO pass through
 * unchanged.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.StampDutyFeeSettlementStatus;
import draritor.avantrade.ut.model.dao.StampDutyFeeSettlementDao;
import draritor.avantrade.ut.model.domain.OrderStampDutyFee;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avm.constants.AVMActionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Engine methods take their collaborators from the application context at call time, not through
 * injection, so the two fields below only hold the most recent lookup.
 */
public class StampDutyFeeSettlementEngine extends CommonEngine {

	private static final Logger logger	= Logger.getLogger(StampDutyFeeSettlementEngine.class);
	/**
	 * Every method that reads this field assigns it first from the "stampDutyFeeSettlementDao"
	 * bean, so its value between calls does not matter to this class.
	 */
	private StampDutyFeeSettlementDao dao;
	/**
	 * Assigned only inside updateTransactionApprove.
	 */
	private ReferenceLookupEngine referenceLookupEngine;
	
	/**
	 * Catches every exception, including DraritorException, so callers always see the
	 * ERROR_MANAGER code for a DAO failure.
	 */
	public List<StampDutyFeeList> getAllStampDutyFeeList(Date trxDate) throws DraritorException {
		List<StampDutyFeeList> sdflist = new ArrayList<StampDutyFeeList>();
		try {
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			sdflist = dao.getAllStampDutyFeeList(trxDate);
			return sdflist;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Resolves the settlement account for a subscription or redemption. The map holds both
	 * "stlAccountNo" and "stlAccountId" when a row is found, and is empty otherwise.
	 */
	public Map<String, Object> selectSettlementAccountForSubsRedemp(String sid, String issuerProductCode, String trxDate, String trxAmount, String trxType, String ifuaNo) throws DraritorException {
		List<StampDutyFeeUpload> sdflist = new ArrayList<StampDutyFeeUpload>();
		String stlAccountNo = "";
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			sdflist = dao.selectSettlementAccountForSubsRedemp(sid, issuerProductCode, trxDate, trxAmount, trxType, ifuaNo);
			// Only when the subscription/redemption query returns no rows is the switching query
			// tried.
			if (sdflist.size() > 0) {
				for (Iterator iterator = sdflist.iterator(); iterator.hasNext();) {
					StampDutyFeeUpload sdfupload = (StampDutyFeeUpload) iterator.next();
					map.put("stlAccountNo", sdfupload.getStlAccountNo());
					map.put("stlAccountId", sdfupload.getStlAccountId());
					stlAccountNo = sdfupload.getStlAccountNo();
					// only the first match is used
					break;
				}
			} else {
				//if subs redemp still null
				sdflist = new ArrayList<StampDutyFeeUpload>();
				// Uses the same six arguments as the first query, so a switching-only match still
				// resolves here.
				sdflist = dao.selectSettlementAccountForSwitching(sid, issuerProductCode, trxDate, trxAmount, trxType, ifuaNo);
				if (sdflist.size() > 0) {
					for (Iterator iterator = sdflist.iterator(); iterator.hasNext();) {
						StampDutyFeeUpload sdfupload = (StampDutyFeeUpload) iterator.next();
						map.put("stlAccountNo", sdfupload.getStlAccountNo());
						map.put("stlAccountId", sdfupload.getStlAccountId());
						stlAccountNo = sdfupload.getStlAccountNo();
						// only the first match is used
						break;
					}
				} else {
					//no settlement account found: return an empty map
					map = new HashMap<String, Object>();
				}
			}
			// stlAccountNo exists only for this log line; the map is what callers get.
			logger.debug("================= stl account no subs redemp :" + stlAccountNo);
			return map;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Unlike the subs/redemption lookup, an empty result still yields both keys, each set to an
	 * empty string. Callers can therefore read the keys without a presence check.
	 */
	public Map<String, Object> selectSettlementAccountForSwitching(String sid, String issuerProductCode, String trxDate, String trxAmount, String trxType, String ifuaNo) throws DraritorException {
		List<StampDutyFeeUpload> sdflist = new ArrayList<StampDutyFeeUpload>();
		String stlAccountNo = "";
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			sdflist = dao.selectSettlementAccountForSwitching(sid, issuerProductCode, trxDate, trxAmount, trxType, ifuaNo);
			if (sdflist.size() > 0) {
				for (Iterator iterator = sdflist.iterator(); iterator.hasNext();) {
					StampDutyFeeUpload sdfupload = (StampDutyFeeUpload) iterator.next();
					map.put("stlAccountNo", sdfupload.getStlAccountNo());
					map.put("stlAccountId", sdfupload.getStlAccountId());
					stlAccountNo = sdfupload.getStlAccountNo();
					// only the first match is used
					break;
				}
			} else {
				// The map is already empty at this point; it is replaced and then filled with
				// empty-string placeholders.
				map = new HashMap<String, Object>();
				map.put("stlAccountNo", "");
				map.put("stlAccountId", "");
			}
			logger.debug("================= stl account no switching :" + stlAccountNo);
			return map;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * For each settlement, the method stamps the audit fields, builds a header from the logged-in
	 * principal, and submits through the gateway. On a non-error result it stamps a reference and
	 * saves the settlement. The return value comes from the last settlement processed, and is null
	 * when the order has no settlements.
	 */
	public ReturnCode submitStampDutyFee(TransactionType trxType, OrderStampDutyFee order) throws DraritorException {
		ReturnCode result = null;
		try {
			AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway"); 
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			// A new formatter is built on each call, so this formatter is never shared between
			// threads.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			//insert to sdf settlement
			for(StampDutyFeeSettlement sdfSettle : order.getTransactionsStampDutyFee()) {
				setCreatedBy(sdfSettle);
				setCreatedDate(sdfSettle);
				setLastApprovedBy(sdfSettle);
				setLastApprovedDate(sdfSettle);
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(sdfSettle.getSdfBatchId());
				// Submitter and approver name are both the current user's username; the approver
				// id is left for the AVM approval step.
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_SETTLEMENT_STAMP_DUTY_FEE.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(sdfSettle);
				// Each loop pass overwrites result, so an error code from an early settlement is
				// replaced by the outcome of a later one.
				result = gateWay.submitData(trxType, sdfSettle, userHeader);
				logger.debug("========== hasil result " + result);
				// A gateway error skips saving this settlement; only non-error results reach the
				// database.
				if (!result.isError()) {
					// One sequence value is drawn for each successful submission and is then
					// written to every settlement in the order, not just the current one.
					long sequence = dao.selectSequenceForSequences();
					for(StampDutyFeeSettlement sdfSettlement : order.getTransactionsStampDutyFee()) {
						sdfSettlement.setSdfSettlementStatus(StampDutyFeeSettlementStatus.Submitted.getCode());
						// The reference is "SD-", then today's date as yyyyMMdd, then the sequence
						// with no padding. For example, sequence 42 gives "SD-" + eight digits +
						// "42".
						sdfSettlement.setReferences("SD-" + sdf.format(new Date()) + sequence);
					}
					
					// The method's result becomes the DAO-derived code, which replaces the gateway
					// code.
					result = insertSettlementStampDutyFee(sdfSettle);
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
	 * Saves a submitted settlement. If a row with the same sdfId already exists, it is updated
	 * instead of inserted, so a settlement sent again after rejection keeps one row.
	 */
	public ReturnCode insertSettlementStampDutyFee(StampDutyFeeSettlement sdfSettle) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			//check stampDutyFee uploaded already have or no
			StampDutyFeeSettlement sdfCheck = dao.selectStampDutyFeeBySdfId(sdfSettle.getSdfId());
			int result;
			if (sdfCheck != null)
				result = dao.updateSettlementAfterReject(sdfSettle);
			else
				result = dao.insertSettlementStampDutyFee(sdfSettle);
				
			// Any positive affected-row count counts as success; zero rows gives the fail code.
			returnCode = (result > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.TRANSACTION_FAIL_SEND_TO_APPROVAL;
			// The chosen code is passed through mapReturnCodeMessage before it is returned.
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode);
			return returnCode;		
			
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex2) {
			logger.error(ex2.getMessage(), ex2);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex2);
		}
	}
	
	/**
	 * Returns whatever the DAO returns for this user and type code. The initial null is only the
	 * value if the DAO itself returns null.
	 */
	public List<StampDutyFeeList> getTrxDateApproval(UUID userId, int trxType) throws DraritorException {
		List<StampDutyFeeList> result = null;

		try {
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			result = dao.getTrxDateApproval(userId, trxType);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return result;
	}
	
	/**
	 * The default instance built here is always replaced by the DAO result or lost to the thrown
	 * exception.
	 */
	public StampDutyFeeUpload selectStampDutyFeeDetailApproval(UUID sdfId) throws DraritorException {
		StampDutyFeeUpload result = new StampDutyFeeUpload();
		try {
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			result = dao.selectStampDutyFeeDetailApproval(sdfId);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Sends each settlement to AVM as an approval. Only when AVM reports AVM_TRANSACTION_COMPLETED
	 * is the row marked Approved and updated. Any other non-error code leaves the row unchanged
	 * and is what the loop keeps.
	 */
	public ReturnCode authorizeTransaction(TransactionType trxType, OrderStampDutyFee order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			for(StampDutyFeeSettlement sdfSettle : order.getTransactionsStampDutyFee()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(sdfSettle.getSdfBatchId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_SETTLEMENT_STAMP_DUTY_FEE.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(sdfSettle);
				// The settlement's note is sent to AVM as the approval remarks.
				userHeader.setRemarks(sdfSettle.getNote());
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, sdfSettle);
				// Requires the specific completed code, not just "no error". This is stricter than
				// the reject path.
				if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)){
					setLastApprovedBy(sdfSettle);
					setLastApprovedDate(sdfSettle);
					sdfSettle.setSdfSettlementStatus(StampDutyFeeSettlementStatus.Approved.getCode());			
					returnCode = updateTransactionApprove(sdfSettle);
				}
			}
			// As in submission, the code from the last settlement processed is returned, or null
			// for an empty order.
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex2) {
			logger.error(ex2.getMessage(), ex2);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex2);
		}
	}
	
	/**
	 * Same as authorizeTransaction, but with the REJECT_TRX action. Any non-error AVM response
	 * marks the row Rejected, with no check for a specific completion code.
	 */
	public ReturnCode rejectTransaction(TransactionType trxType, OrderStampDutyFee order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			for(StampDutyFeeSettlement sdfSettle : order.getTransactionsStampDutyFee()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(sdfSettle.getSdfBatchId());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_SETTLEMENT_STAMP_DUTY_FEE.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(sdfSettle);
				userHeader.setRemarks(sdfSettle.getNote());
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, sdfSettle);
				if (!returnCode.isError()){
					setLastApprovedBy(sdfSettle);
					setLastApprovedDate(sdfSettle);
					sdfSettle.setSdfSettlementStatus(StampDutyFeeSettlementStatus.Rejected.getCode());
					returnCode = updateTransactionApprove(sdfSettle);
				}
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex2) {
			logger.error(ex2.getMessage(), ex2);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex2);
		}
	}
	
	/**
	 * Persists the status and last-approved fields already set on sdfSettle. It is used for both
	 * approve and reject, so both get the same SETTLEMENT_* success/failure pair.
	 */
	public ReturnCode updateTransactionApprove(StampDutyFeeSettlement sdfSettle) throws DraritorException {
		ReturnCode returnCode = ReturnCode.DATA_FAILED_UPDATE;
		// These bean lookups sit outside the try, so a failure here propagates without being
		// wrapped in a DraritorException.
		dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		referenceLookupEngine.getSysParamById(SysParamId.UT_SETTLEMENT_BEHAVIOUR);
		
		int result;
		// Only the DAO update is inside the try; a DraritorException from it is rethrown
		// unchanged, while other exceptions are wrapped.
		try {
			result = dao.updateStampDutyFeeSettlementApproval(sdfSettle);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		// A positive row count means the update took effect; zero means no matching row was
		// changed.
		returnCode = (result > 0) ? ReturnCode.SETTLEMENT_SUCCESSFULLY_APPROVED : ReturnCode.SETTLEMENT_FAILED_APPROVED;
		return returnCode;
	}
	
	/**
	 * Same pattern as getTrxDateApproval, but calls the outgoing query.
	 */
	public List<StampDutyFeeList> getTrxDateApprovalOutgoing(UUID userId, int trxType) throws DraritorException {
		List<StampDutyFeeList> result = null;

		try {
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			result = dao.getTrxDateApprovalOutgoing(userId, trxType);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}

		return result;
	}
	
	/**
	 * Does not add its own not-found handling; whatever the DAO returns, including null, is passed
	 * back.
	 */
	public StampDutyFeeSettlement selectStampDutyFeeBySdfId(UUID sdfId) throws DraritorException {
		StampDutyFeeSettlement sdfSettlement = null;
		try {
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			sdfSettlement = dao.selectStampDutyFeeBySdfId(sdfId);
			return sdfSettlement;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Matches the row by its reference string, not by sdfId.
	 */
	public ReturnCode updateStampDutyFeeSettlementRemarks(String sdfReference, String remarks) throws DraritorException {
		ReturnCode returnCode = ReturnCode.DATA_FAILED_UPDATE;
		dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
		int result = 0;
		
		try {
			// Logs both arguments before the call, so the remarks text appears in debug logs.
			logger.debug("dao.updateStampDutyFeeSettlementRemarks(" + sdfReference + ", " + remarks + ")");
			result = dao.updateStampDutyFeeSettlementRemarks(sdfReference, remarks);
			logger.debug("dao result: " + result);
		} catch (DraritorException exception){
			logger.error(exception.getMessage(), exception);
			throw exception;
		} catch (Exception exception){
			logger.error(exception.getMessage(), exception);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), exception);
		}
		
		// With zero rows updated, the DATA_FAILED_UPDATE default is returned and no exception is
		// thrown.
		if (result > 0)
			returnCode = ReturnCode.DATA_SUCCESSFULLY_UPDATE;
		
		return returnCode;
	}
	
	/**
	 * Collects the sdfId of every upload and cancels them in one DAO call.
	 */
	public ReturnCode cancelStampDutyFeeSettlement(List<StampDutyFeeUpload> listSdfUpload) throws DraritorException {
		ReturnCode result = null;
		List<UUID> listSdfId = new ArrayList<UUID>();
	    try { 
	      dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
	      for(StampDutyFeeUpload sdfUpload: listSdfUpload) {
	    	  listSdfId.add(sdfUpload.getSdfId());
	      }
	      int updateResult = 0;
	      // An empty input list skips the DAO call, so updateResult stays 0 and the failed-cancel
	      // code is returned.
	      if (listSdfId.size() > 0)
	    	  updateResult = dao.cancelStampDutyFeeSettlement(listSdfId); 
	      
	      // One or more cancelled rows counts as success, even if fewer rows were changed than ids
	      // were passed.
	      result = (updateResult > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;
	      return result;
	    } catch (Exception ex) {
	      logger.error(ex.getMessage(), ex);
	      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	    } 
	}
	
	/**
	 * Overwrites whatever status the caller set with Approved before the update, so this path
	 * always stores the Approved status.
	 */
	public ReturnCode updateSettlementAfterReject(StampDutyFeeSettlement sdfSettle) throws DraritorException {
		ReturnCode result = null;
	    try { 
	      dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
	      sdfSettle.setSdfSettlementStatus(StampDutyFeeSettlementStatus.Approved.getCode());
	      int updateResult = dao.updateSettlementAfterReject(sdfSettle);
	      
	      // Uses the TRANSACTION_* approval codes, not the SETTLEMENT_* codes returned by
	      // updateTransactionApprove.
	      result = (updateResult > 0) ? ReturnCode.TRANSACTION_SUCCESSFULLY_APPROVED : ReturnCode.TRANSACTION_FAILED_APPROVED;
	      return result;
	    } catch (Exception ex) {
	      logger.error(ex.getMessage(), ex);
	      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	    } 
	}
	
	/**
	 * Looks up the settlement account by sid alone. The USD-validate query is preferred, and the
	 * latest-active query is the fallback. When both are empty, the map has no keys at all, unlike
	 * selectSettlementAccountForSwitching.
	 */
	public Map<String, Object> selectSettlementAccountForSwitchingUSDValidate(String sid) throws DraritorException {
		List<StampDutyFeeUpload> sdflist 		= new ArrayList<StampDutyFeeUpload>();
		List<StampDutyFeeUpload> sdflistLatestActive = new ArrayList<StampDutyFeeUpload>();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			dao = (StampDutyFeeSettlementDao) ContextHelper.getApplicationContext().getBean("stampDutyFeeSettlementDao");
			sdflist = dao.selectSettlementAccountForSwitchingUSDValidate(sid);
			// Both queries run on every call, even when the first already returned a row.
			sdflistLatestActive = dao.selectSettlementAccountForLatestActive(sid);
			String stlAccountNo = "";
			if (sdflist.size() > 0) {
					for (Iterator iterator = sdflist.iterator(); iterator.hasNext();) {
						StampDutyFeeUpload sdfupload = (StampDutyFeeUpload) iterator.next();
						map.put("stlAccountNo", sdfupload.getStlAccountNo());
						map.put("stlAccountId", sdfupload.getStlAccountId());
						stlAccountNo = sdfupload.getStlAccountNo();
						// only the first match is used
						break;
					}
			}else if(sdflistLatestActive.size() > 0){		
					for (Iterator iterator = sdflistLatestActive.iterator(); iterator.hasNext();) {
						StampDutyFeeUpload sdfuploadLatestActive = (StampDutyFeeUpload) iterator.next();
						map.put("stlAccountNo", sdfuploadLatestActive.getStlAccountNo());
						map.put("stlAccountId", sdfuploadLatestActive.getStlAccountId());
						stlAccountNo = sdfuploadLatestActive.getStlAccountNo();
						// only the first match is used
						break;
					}
				}
			// An empty stlAccountNo in this log means neither query matched and the returned map
			// is empty.
			logger.debug("================= stl account no switching USD validate :" + stlAccountNo);
			return map;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

}
