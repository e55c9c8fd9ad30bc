/*
 * Runs the approval workflow for PPN journal postings and sends each approved posting as a JSON
 * transfer request to the Casa-GL journal API through NCBSAPIRequestEngine. Submitting stores the
 * group and its headers and sends each header to the Avantrade gateway for approval. Authorizing
 * posts each header to NCBS; a response code starting with "200" marks the header successful and
 * approves it through the AVM gateway, and anything else cancels it. Reject, cancel and resubmit
 * forward the action to the AVM gateway, and setMessageHeader fills the header for each action.
 * sendPPNDataToNCBS replays stored NCBS tasks and records their outcome, and the query methods
 * load headers together with their details. Each collaborator is looked up by bean name from
 * ContextHelper's application context on every call, and the two lazily set fields are the only
 * state kept between calls.
 */
package draritor.avantrade.ut.model.engine;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.StringUtil;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.integration.NCBSAPIRequestEngine;
import draritor.avantrade.foundation.model.integration.constant.BdiServiceType;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.ManagementFeePostingFileStatus;
import draritor.avantrade.ut.model.constant.NcbsTaskStatus;
import draritor.avantrade.ut.model.constant.NcbsTaskType;
import draritor.avantrade.ut.model.constant.PPNTrxType;
import draritor.avantrade.ut.model.dao.ManagementFeePostingFileDAO;
import draritor.avantrade.ut.model.dao.PpnJournalPostingDao;
import draritor.avantrade.ut.model.dao.TransactionDAO;
import draritor.avantrade.ut.model.domain.NcbsTask;
import draritor.avantrade.ut.model.domain.PPNJournalRequest;
import draritor.avantrade.ut.model.domain.PpnJournalPostingDetail;
import draritor.avantrade.ut.model.domain.PpnJournalPostingGroup;
import draritor.avantrade.ut.model.domain.PpnJournalPostingHeader;
import draritor.avantrade.ut.model.domain.ResponseReversalJournal;
import draritor.avantrade.ut.model.util.TransactionNoGenerator;
import draritor.avm.constants.AVMActionType;
import draritor.security.userdetails.DraritorCommonUser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.zkoss.json.JSONObject;

public class PpnJournalEngine extends CommonEngine {
	private static final Logger log = LogManager.getLogger(PpnJournalEngine.class);
	/**
	 * Every gateway call in this class (submit, approve, reject, cancel, resubmit) tags its
	 * message with this one transaction type.
	 */
	private static final TransactionType trxType = TransactionType.CREATE_PPN_JOURNAL;
	
	/**
	 * Keys of the top-level xferInfo map that generateNcbsRequestBody serialises, together with
	 * the keys of its nested from-account and to-account maps.
	 */
	private static final String EFFECTIVE_DATE = "effectiveDt";
	private static final String OVERRIDE_cODE = "overrideCode";
	private static final String TRN_ID = "trnId";
	private static final String SVC_BRANCH = "svcBranch";
	private static final String ACC_ID_F = "acctIdF";
	private static final String ACC_TYPE_F = "acctTypeF";
	private static final String ACC_CUR_F = "acctCurF";
	private static final String COST_CENTER_F = "costCenterF";
	private static final String ACC_ID_T = "acctIdT";
	private static final String ACC_TYPE_T = "acctTypeT";
	private static final String ACC_CUR_T = "acctCurT";
	private static final String COST_CENTER_T = "costCenterT";
	private static final String ACC_ID_FROM = "acctIdFrom";
	private static final String ACC_ID_TO = "acctIdTo";
	private static final String FROM = "from";

	/**
	 * Keys of the debit-side map placed under FROM in xferXfOn; the amount values are strings
	 * built by formatTrnAmount, formatRate and formatTrnAmountLce.
	 */
	private static final String TRN_AMOUNT_F = "trnAmtF";
	private static final String TRN_RATE_F = "trnRateF";
	private static final String TRN_AMOUNT_LCEF = "trnAmtLCEF";
	private static final String MEMO_1_F = "memo1F";

	private static final String TO = "to";
	
	/**
	 * Keys of the credit-side map placed under TO in xferXfOn; they are filled from the same tax
	 * amount as the debit side.
	 */
	private static final String TRN_AMOUNT_T = "trnAmtT";
	private static final String TRN_RATE_T = "trnRateT";
	private static final String TRN_AMOUNT_LCET = "trnAmtLCET";
	private static final String MEMO_1_T = "memo1T";
	
	/**
	 * Key of the fee map in xferXfOn and the keys inside it; both fee values are scaled by 10^7 in
	 * formatFee.
	 */
	private static final String FEE = "fee";
	private static final String FEE_AMOUNT = "feeAmt";
	private static final String FEE_RATE = "feeRate";
	
    /**
     * Shared by every call, so each use formats with its own clone. SimpleDateFormat keeps mutable
     * state and is not thread-safe, so formatting on the shared instance could mix up concurrent
     * calls.
     */
    private static final SimpleDateFormat EFFECTIVE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    
	/**
	 * Action selectors for setMessageHeader. They are compared with equals, and any other string
	 * falls into that method's final branch.
	 */
	private static final String SUBMIT = "submit";
	private static final String AUTHORIZE = "authorize";
	private static final String REJECTED = "rejected";
	private static final String RESUBMIT = "resubmit";
	private static final String CANCEL = "cancel";
	/**
	 * Both fields start null and are set only by initializeDependenciesIfNeeded, once per engine
	 * instance.
	 */
	private ReferenceLookupDAO refLookupDAO;
	private TransactionNoGenerator refFileNoGen;
	
	
	/**
	 * Builds the AVM/Avantrade message header for one action. The String parameter trxType hides
	 * the static TransactionType field of the same name, so inside this method it is the action
	 * selector. Only SUBMIT creates a new random trxId; every other action reuses
	 * curr.getAvmTrxId(), which links it to the transaction that was first submitted. SUBMIT and
	 * RESUBMIT fill the submitter, AUTHORIZE and REJECTED fill the approver, and the final branch
	 * fills both. CANCEL is the only branch that sets neither the node id nor the previous object.
	 * Every branch also sets the session and module id.
	 */
	private MessageHeader setMessageHeader(DraritorCommonUser user, PpnJournalPostingHeader curr, PpnJournalPostingHeader prev, String transNote, String trxType) {
		MessageHeader messageHeader = new MessageHeader();
		
		if (trxType.equals(SUBMIT)) {
			messageHeader.setTrxId(UUID.randomUUID());
			messageHeader.setSubmitterId(user.getUserId());
			messageHeader.setSubmitterName(user.getUsername());
			messageHeader.setNodeId(user.getContextId());
			messageHeader.setCurrentObject(curr);
			messageHeader.setPreviousObject(prev);
		}
		else if (trxType.equals(RESUBMIT)) {
			messageHeader.setTrxId(curr.getAvmTrxId());
			messageHeader.setSubmitterId(user.getUserId());
			messageHeader.setSubmitterName(user.getUsername());
			messageHeader.setCurrentObject(curr);
			if (transNote != null) {messageHeader.setRemarks(transNote); }
			messageHeader.setNodeId(user.getContextId());
		}
		else if (trxType.equals(CANCEL)) {
			messageHeader.setTrxId(curr.getAvmTrxId());
			messageHeader.setSubmitterId(user.getUserId());
			messageHeader.setSubmitterName(user.getUsername());
			messageHeader.setCurrentObject(curr);
			if (transNote != null) {messageHeader.setRemarks(transNote); }
		}
		else if (trxType.equals(AUTHORIZE)) {
			messageHeader.setTrxId(curr.getAvmTrxId());
			messageHeader.setApproverId(user.getUserId());
			messageHeader.setApproverName(user.getUsername());
			messageHeader.setCurrentObject(curr);
			if (transNote != null) {messageHeader.setRemarks(transNote); }
		}
		else if (trxType.equals(REJECTED)) {
			messageHeader.setTrxId(curr.getAvmTrxId());
			messageHeader.setApproverId(user.getUserId());
			messageHeader.setApproverName(user.getUsername());
			messageHeader.setCurrentObject(curr);
			if (transNote != null) {messageHeader.setRemarks(transNote); }
		}
		else {
			messageHeader.setTrxId(curr.getAvmTrxId());
			messageHeader.setSubmitterId(user.getUserId());
			messageHeader.setSubmitterName(user.getUsername());
			messageHeader.setApproverId(user.getUserId());
			messageHeader.setApproverName(user.getUsername());
			messageHeader.setCurrentObject(curr);
			messageHeader.setPreviousObject(prev);
			if (transNote != null) {messageHeader.setRemarks(transNote); }
		}
		
		messageHeader.setSessionId(user.getSessionId());
		messageHeader.setModuleId(Module.PPN_Journal.getCode());
		return messageHeader;
	}

	/**
	 * Stores the group before any header is sent. A group with a null id gets a generated one at
	 * that point.
	 */
	public ReturnCode submitPPNJournalTransaction(PpnJournalPostingGroup group) throws DraritorException {
		try {
			AvantradeGateway avt = ContextHelper.getApplicationContext().getBean("avantradeGateway", AvantradeGateway.class);
			ReturnCode result = null;
			DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
			
			// The header list is read before the group insert and is then walked in order. The
			// first gateway error throws, which stops the loop, and headers already sent stay
			// submitted. Every failure, including a gateway error, reaches the caller as a
			// DraritorException carrying ERROR_MANAGER.
			List<PpnJournalPostingHeader> headers = group.getPpnJournalPostingHeaders();
			
			insertPPNJournalTransactionGroup(group);
			
			for (PpnJournalPostingHeader header : headers) {
				result = avt.submitData(trxType, header, setMessageHeader(user, header, null, null, SUBMIT));
				
				if (result.isError()) {
					log.error("Submit data failed. header.getRefNo: {}, ReturnCode: {}", header.getRefNo(), result.getCode());
					throw new Exception("Submit data failed. ReturnCode: " + result.getCode());
				}			
				
				// Only a header with no posting status is marked SUBMITTED and stored with its
				// details. A header that already has a status is sent to the gateway but is not
				// inserted again.
				if (header.getPostingStatus() == null) {
					header.setPostingStatus(PpnJournalPostingHeader.PpnJournalPostingStatus.SUBMITTED.getCode());					
					insertPPNJournalTransactionRecord(header);
				}
			}
			
			return ReturnCode.DATA_SUCCESSFULLY_SEND_TO_APPROVAL;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * Posts each header to NCBS first and approves it in AVM only afterwards, so a header is
	 * approved only after its posting succeeded. The method returns the ReturnCode of the last
	 * header processed, and returns null when the list is empty.
	 */
	public ReturnCode authorizePPNJournalTransaction(List<PpnJournalPostingHeader> headers, PpnJournalPostingGroup group) throws DraritorException {
		AVMGateway avm = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
		
		try {
			DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
			Date lastApprovedDate = DateUtil.getTodaysDate();			
			ReturnCode result = null;
			
			for (PpnJournalPostingHeader header : headers) {
				String response = sendPPNJournalToNCBS(header, group);
				// a null response means the Casa-GL call failed; it is cancelled below
				if (response != null && response.substring(0,3).equalsIgnoreCase("200")) {
					header.setPostingStatus(PpnJournalPostingHeader.PpnJournalPostingStatus.POSTING_RESPONSE_SUCCESS.getCode());
					header.setLastApprovedBy(user.getUsername());
					header.setLastApprovedDate(lastApprovedDate);
					header.setLastUpdatedBy(user.getUsername());
					header.setLastUpdatedDate(lastApprovedDate);
					updatePPNJournalPostingHeader(header);
					// Each approval call receives the whole headers list, not only the current
					// header.
					result = avm.approveTransaction(trxType, AVMActionType.APPROVE_TRX, setMessageHeader(user, header, null, null, AUTHORIZE), headers);
					if (result.isError()) {
						log.error("Approve data failed. header.getRefNo: {}, ReturnCode: {}", header.getRefNo(), result.getCode());
						throw new Exception("Approve data failed. ReturnCode: " + result.getCode());
					} 
				} else {					
					// cancelPPNJournalTransaction overwrites this status with CANCELLED before it
					// saves the header, so the stored status of a header whose posting failed ends
					// as CANCELLED once the AVM cancel succeeds.
					header.setPostingStatus(PpnJournalPostingHeader.PpnJournalPostingStatus.POSTING_RESPONSE_FAILED.getCode());
					List<PpnJournalPostingHeader> headerList = new ArrayList<>();
					headerList.add(header);
					String rejectionNote = "Get Error Response From Casa-GL API";
					result = cancelPPNJournalTransaction(headerList, rejectionNote);
				}
			}
			return result;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * The user and gateway are looked up outside the try, so a failure there reaches the caller
	 * unwrapped. Each header is sent as both the current and the previous object. Unlike cancel,
	 * this method does not change or save the local posting status.
	 */
	public ReturnCode rejectedPPNJournalTransaction(List<PpnJournalPostingHeader> headers, String rejectionNote) throws DraritorException {
		DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
		AVMGateway avm = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
		
		try {
			ReturnCode result = null;
			
			for (PpnJournalPostingHeader header : headers) {
				result = avm.rejectTransaction(trxType, AVMActionType.REJECT_TRX, setMessageHeader(user, header, header, rejectionNote, REJECTED), header);
				if (result.isError()) {
					log.error("Reject data failed. header.getRefNo: {}, ReturnCode: {}", header.getRefNo(), result.getCode());
					throw new Exception("Reject data failed. ReturnCode: " + result.getCode());	
				}
			}
			return ReturnCode.TRANSACTION_SUCCESSFULLY_REJECTED;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
		
	/**
	 * Cancels each header in AVM, then marks it CANCELLED with the note as remarks and saves it. A
	 * header is saved only after its own AVM cancel succeeded. The first error stops the loop, so
	 * earlier headers stay cancelled and later ones are left as they were.
	 */
	public ReturnCode cancelPPNJournalTransaction(List<PpnJournalPostingHeader> headers, String rejectionNote) throws DraritorException {
		DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
		AVMGateway avm = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
		
		try {
			ReturnCode result = null;
			
			for (PpnJournalPostingHeader header : headers) {				
				result = avm.cancelTransaction(trxType, AVMActionType.CANCEL_TRX, setMessageHeader(user, header, null, rejectionNote, CANCEL), header);
				if (result.isError()) {
					log.error("Cancel data failed. header.getRefNo: {}, ReturnCode: {}", header.getRefNo(), result.getCode());
					throw new Exception("Cancel data failed. ReturnCode: " + result.getCode());
				}
				header.setPostingStatus(PpnJournalPostingHeader.PpnJournalPostingStatus.CANCELLED.getCode());
				header.setRemarks(rejectionNote);
				updatePPNJournalPostingHeader(header);
			}
			return ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * Uses each header's own remarks as the resubmission note, so callers set the remarks before
	 * calling. No local posting status is changed here.
	 */
	public ReturnCode resubmitPPNJournalTransaction(List<PpnJournalPostingHeader> headers) throws DraritorException{
		DraritorCommonUser user = SecurityContextHelper.getAuthenticatedPrincipal();
		AVMGateway avm = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
		
		try {
			ReturnCode result = null;
			
			for (PpnJournalPostingHeader header : headers) {
				result = avm.resubmitTransaction(trxType, AVMActionType.RESUBMIT_TRX, setMessageHeader(user, header ,null, header.getRemarks(), RESUBMIT), header);
				if (result.isError()) {
					log.error("Resubmit data failed. header.getRefNo: {}, ReturnCode: {}", header.getRefNo(), result.getCode());
					throw new Exception("Resubmit data failed. ReturnCode: " + result.getCode());
				}
			}
			return ReturnCode.TRANSACTION_SUCCESSFULLY_RESUBMIT;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * Deletes the pending record whose id is the header id in string form. Any positive delete
	 * count counts as unlocked, and zero rows gives DATA_FAILED_UNLOCK.
	 */
	public ReturnCode unlockPendingPPNJournalTransaction(PpnJournalPostingHeader record) throws DraritorException {
		TransactionDAO dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
		
		try {
			int result = dao.deletePendingRecordById(record.getPpnJournalPostingHeaderId().toString());
			return (result > 0) ? ReturnCode.DATA_SUCCESSFULLY_UNLOCK : ReturnCode.DATA_FAILED_UNLOCK;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
	}
	
	/**
	 * Replays every queued NCBS task with the JSON request stored for it. Nothing in this loop is
	 * caught, so a task whose stored JSON does not parse, or whose send fails, stops all the tasks
	 * after it. The outcome is written as a new task row, and isUpdate=true stamps it with the
	 * last-updated-by value "SCHEDULER".
	 */
	public void sendPPNDataToNCBS() throws DraritorException, IOException {
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam targetUrl = referenceLookupEngine.getSysParamById(SysParamId.DBCRON_URL);
		
		List<NcbsTask> data = getNcbsSchedulerTask();
		NCBSAPIRequestEngine requestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
		SysParam serviceCode = referenceLookupEngine.getSysParamById(SysParamId.BDI_SERVICE_CODE_DBCRON_HEADER);
		
		for (NcbsTask task : data) {
			ResponseEntity<JSONObject> responseEntity = null;
			JSONObject req = null;
			
			ObjectMapper mapper = new ObjectMapper();
			req = mapper.readValue(task.getReqJson(), JSONObject.class);
			
			responseEntity = requestEngine.sendRequest(BdiServiceType.JOURNAL_CASA_GL, serviceCode.getParamValue(),
					targetUrl.getParamValue(), HttpMethod.POST, req);
			
			ResponseReversalJournal response  = new ObjectMapper().convertValue(responseEntity.getBody(), ResponseReversalJournal.class);
			
			// Only a response code whose first three characters are "200" counts as success; any
			// other code records FAILED. A task that carries a management fee posting file id also
			// moves that file to the matching status.
			if (response.getResponseCode().substring(0, 3).equalsIgnoreCase("200")) {
				insertNcbsTask(setNcbsTask(task.getTaskId(), task.getReqJson(), NcbsTaskStatus.SUCCESS.getDescription(), true));
				if (task.getPostingFileId() != null) {
					updatePostingFileStatus(ManagementFeePostingFileStatus.SUCCESS.getCode(), task.getPostingFileId());
				}
			} else {
				insertNcbsTask(setNcbsTask(task.getTaskId(), task.getReqJson(), NcbsTaskStatus.FAILED.getDescription(), true));
				if (task.getPostingFileId() != null) {
					updatePostingFileStatus(ManagementFeePostingFileStatus.FAILED.getCode(), task.getPostingFileId());
				}
			}
		}
	}
	
	public PpnJournalPostingGroup getPpnJournalPostingGroupById(UUID groupId) throws DataAccessException {
		final PpnJournalPostingDao dao = (PpnJournalPostingDao) ContextHelper.getApplicationContext().getBean("utPpnJournalPostingDao");
		
		return dao.selectPpnJournalPostingGroupById(groupId);
	}
	
	/**
	 * Loads the headers in the date range, then loads the details of each header with that
	 * header's ppnDate as both the start and the end date, so each header gets only the details of
	 * its own day. trxType is unboxed, so a null trxType throws NullPointerException.
	 */
	public List<PpnJournalPostingHeader> getPPNJournalTransaction(Date begin, Date end, Short trxType, String ccy) throws DataAccessException {
		final PpnJournalPostingDao dao = (PpnJournalPostingDao) ContextHelper.getApplicationContext().getBean("utPpnJournalPostingDao"); 
		
		List<PpnJournalPostingHeader> list = dao.searchTrxForPpnJournalPostingHeader(trxType.intValue(),ccy,begin,end,null,null, null);
		Iterator<PpnJournalPostingHeader> listIterator = list.iterator();
		while(listIterator.hasNext()) {
			PpnJournalPostingHeader data = listIterator.next();
			List<PpnJournalPostingDetail> details = dao.searchTrxForPpnJournalPostingDetail(trxType.intValue(),ccy,data.getPpnDate(),data.getPpnDate(),null,null, null);
			data.setPpnJournalPostingDetails(details);
		}
		
		return list;
	}
	
	/**
	 * Same as getPPNJournalTransaction, with productId also passed to both the header search and
	 * the detail search, so the details are limited to the same product.
	 */
	public List<PpnJournalPostingHeader> getPPNJournalSwitchingTransaction(Date begin, Date end, UUID productId, Short trxType, String ccy) throws DataAccessException {
		final PpnJournalPostingDao dao = (PpnJournalPostingDao) ContextHelper.getApplicationContext().getBean("utPpnJournalPostingDao"); 
		
		List<PpnJournalPostingHeader> list = dao.searchTrxForPpnJournalPostingHeader(trxType.intValue(),ccy,begin,end,productId,null,null);
		
		Iterator<PpnJournalPostingHeader> listIterator = list.iterator();
		while(listIterator.hasNext()) {
			PpnJournalPostingHeader data = listIterator.next();
			List<PpnJournalPostingDetail> details = dao.searchTrxForPpnJournalPostingDetail(trxType.intValue(),ccy,data.getPpnDate(),data.getPpnDate(),productId,null,null);
			data.setPpnJournalPostingDetails(details);
		}
		
		return list;
	}
	
	/**
	 * Currency is fixed to "IDR" for both the header and the detail search; otherwise this works
	 * like getPPNJournalTransaction, using the management-fee searches.
	 */
	public List<PpnJournalPostingHeader> getPPNJournalManagementFeeTransaction(Date begin, Date end, Short trxType) throws DataAccessException {
		final PpnJournalPostingDao dao = (PpnJournalPostingDao) ContextHelper.getApplicationContext().getBean("utPpnJournalPostingDao"); 
		
		List<PpnJournalPostingHeader> list = dao.searchMgtFeeForPpnJournalPostingHeader(trxType.intValue(),"IDR",begin,end,null,null);
		Iterator<PpnJournalPostingHeader> listIterator = list.iterator();
		while(listIterator.hasNext()) {
			PpnJournalPostingHeader data = listIterator.next();
			List<PpnJournalPostingDetail> details = dao.searchMgtFeeForPpnJournalPostingDetail(trxType.intValue(),"IDR",data.getPpnDate(),data.getPpnDate(),null,null);
			data.setPpnJournalPostingDetails(details);
		}
		
		return list;
	}
	
	private void insertPPNJournalTransactionGroup(PpnJournalPostingGroup data) throws DataAccessException {
		final PpnJournalPostingDao dao = (PpnJournalPostingDao) ContextHelper.getApplicationContext().getBean("utPpnJournalPostingDao");
		
		UUID groupId = data.getPpnJournalPostingGroupId();
		if (groupId == null) {
			groupId = PpnJournalPostingGroup.generateId();
			data.setPpnJournalPostingGroupId(groupId);
		}		
		
		dao.insertPpnJournalPostingGroup(data);
	}
	
	/**
	 * Assigns a header id when it is missing and then inserts the header. Each detail reuses the
	 * id of a stored detail with the same header id and trxId, so inserting the same header again
	 * reuses the detail ids instead of creating new ones. Detail audit fields take the header's
	 * createdBy and the current time. A null detail list stores only the header.
	 */
	private void insertPPNJournalTransactionRecord(PpnJournalPostingHeader data) throws DataAccessException {
		PpnJournalPostingDao dao = (PpnJournalPostingDao) ContextHelper.getApplicationContext().getBean("utPpnJournalPostingDao");
		
		log.info("insert or update header {}",data);
		UUID headerId = data.getPpnJournalPostingHeaderId();
		if (headerId == null) {
			headerId = PpnJournalPostingHeader.generateId();
			data.setPpnJournalPostingHeaderId(headerId);
		}		

		dao.insertPpnJournalPostingHeader(data);
		List<PpnJournalPostingDetail> details = data.getPpnJournalPostingDetails();
		if (details != null) {
			
			Iterator<PpnJournalPostingDetail> detailsIterator = details.iterator();
			while(detailsIterator.hasNext()) {
				
				PpnJournalPostingDetail detail = detailsIterator.next();
				PpnJournalPostingDetail detailExist = dao.selectPpnJournalPostingDetailByHeaderAndTrxId(headerId, detail.getTrxId());
				UUID detailId = UUID.randomUUID();
				if (detailExist != null) {
					detailId = detailExist.getPpnJournalPostingDetailId();
				}
				
				detail.setPpnJournalPostingDetailId(detailId);
				detail.setPpnJournalPostingHeaderId(data.getPpnJournalPostingHeaderId());
				detail.setCreatedBy(data.getCreatedBy());
				detail.setCreatedDate(new Date());
				detail.setLastUpdatedBy(data.getCreatedBy());
				detail.setLastUpdatedDate(new Date());
				dao.insertPpnJournalPostingDetail(detail);
				
			}
		}
	}
	
	private void updatePPNJournalPostingHeader(PpnJournalPostingHeader data) throws DataAccessException {
		PpnJournalPostingDao dao = (PpnJournalPostingDao) ContextHelper.getApplicationContext().getBean("utPpnJournalPostingDao");
		
		dao.updatePpnJournalPostingheader(data);
	}
	
	/**
	 * Returns the tasks that sendPPNDataToNCBS replays; which tasks are queued is decided by the
	 * DAO query.
	 */
	public List<NcbsTask> getNcbsSchedulerTask() throws DataAccessException {
		TransactionDAO dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
		
		return dao.getNcbsSchedulerTask();
	}

	public List<NcbsTask> getFailedManagementFeeNcbsSchedulerTask() throws DataAccessException {
		TransactionDAO dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
		
		return dao.getManagementFeeNcbsSchedulerTask();
	}
	
	/**
	 * Builds a CASA_GL task row. For a scheduler update (isUpdate=true) only the last-updated
	 * fields are set, with "SCHEDULER" as the updater. Otherwise the inherited CommonEngine
	 * helpers fill all four audit fields.
	 */
	public NcbsTask setNcbsTask(UUID taskId, String request, String status, boolean isUpdate) {
		NcbsTask data = new NcbsTask();
		data.setTaskId(taskId);
		data.setReqType(NcbsTaskType.CASA_GL.getDescription());
		data.setReqJson(request);
		data.setTaskStatus(status);
		
		if (isUpdate) {
			data.setLastUpdatedBy("SCHEDULER");
			setLastUpdatedDate(data);
		}
		else {
			setCreatedBy(data);
			setCreatedDate(data);
			setLastUpdatedBy(data);
			setLastUpdatedDate(data);
		}
		return data;
	}
	
	public void insertNcbsTask(NcbsTask record) throws DataAccessException {
		TransactionDAO dao = (TransactionDAO) ContextHelper.getApplicationContext().getBean("UTTransactionDAO");
		
		dao.insertNcbsTask(record);
	}
	
	public void updatePostingFileStatus(short postingFileStatus, UUID postingFileId) throws DataAccessException {
		ManagementFeePostingFileDAO dao = (ManagementFeePostingFileDAO) ContextHelper.getApplicationContext().getBean("managementFeePostingFileDAO");
		
		dao.updatePostingFileJournalStatus(postingFileStatus, postingFileId);
	}
	
	/**
	 * Overload that creates a random trace code, which then tags every log line of the build.
	 */
	public String generateNcbsRequestBody(PpnJournalPostingHeader record, PpnJournalPostingGroup group) {
		String traceCode = UUID.randomUUID().toString();
		return generateNcbsRequestBody(record, group, traceCode);
	}
	
	/**
	 * Returns the pretty-printed JSON of a PPNJournalRequest with two maps: xferInfo (effective
	 * date, override code, transaction id, branch and both account blocks) and xferXfOn (the from,
	 * to and fee amounts). Any exception, for example a null tax amount in the formatters, is only
	 * logged, and the method then returns an empty string. sendPPNJournalToNCBS then fails to
	 * parse that string and returns a null code, which leads authorize to cancel the header.
	 */
	public String generateNcbsRequestBody(PpnJournalPostingHeader record, PpnJournalPostingGroup group, String traceCode) {
		log.info("[{}] PpnJournalEngine.generateNcbsRequestBody()", traceCode);
		log.info("[{}] record: {}", traceCode, record);

		String result = "";
		try {
			// The application context must be available; when it is null this throws, and the
			// method returns the empty string.
			this.initializeDependenciesIfNeeded();
			
			Map<String, Object> xferInfo = new HashMap<>();
			Map<String, Object> acctIdFrom = new HashMap<>();
			Map<String, Object> acctIdTo = new HashMap<>();
			
            // The effective date sent is the time of the request, not the ppnDate or the group's
            // date range.
            Date avtDate = new Date();
            Date dateFrom = group.getDateFrom();
    		Date dateTo = group.getDateTo();
    		Date ppnDate = record.getPpnDate();
            
            /////////////////// PARAM FROM RECORD ///////////////////
            String trxNo = (record.getRefNo() == null) ? "" : record.getRefNo().replace("-", "");

            String escrowAccountNumber = (record.getAccountNumberFrom() == null) ? "" : record.getAccountNumberFrom();
            String escrowAccountTypeCode = (record.getAccountTypeFrom() == null) ? "" : record.getAccountTypeFrom();
            String escrowCostCenter = (record.getCostCenterFrom() == null) ? "" : record.getCostCenterFrom();
            String serviceBranchCode = (record.getServiceBranchCode() == null) ? "" : record.getServiceBranchCode();
            String currencyFrom = (record.getCurrencyFrom() == null) ? "" : record.getCurrencyFrom();
            String currencyTo = (record.getCurrencyTo() == null) ? "" : record.getCurrencyTo();
            
            String glAccountNumber = (record.getAccountNumberTo() == null) ? "" : record.getAccountNumberTo();
            String glAccountTypeCode = (record.getAccountTypeTo() == null) ? "" : record.getAccountTypeTo();
            String glCostCenter = (record.getCostCenterTo() == null) ? "" : record.getCostCenterTo();
            
            String overrideCode = (record.getOverrideCode() == null) ? "" : record.getOverrideCode();
            ///////////////////////////////////////////////////////////
            
            xferInfo.put(EFFECTIVE_DATE, ((DateFormat) EFFECTIVE_DATE_FORMAT.clone()).format(avtDate));
            xferInfo.put(OVERRIDE_cODE, overrideCode);
            xferInfo.put(TRN_ID, trxNo);
            xferInfo.put(SVC_BRANCH, serviceBranchCode);
            
            acctIdFrom.put(ACC_ID_F, escrowAccountNumber);
            acctIdFrom.put(ACC_TYPE_F, escrowAccountTypeCode);
            acctIdFrom.put(ACC_CUR_F, currencyFrom);
            acctIdFrom.put(COST_CENTER_F, escrowCostCenter);
            
            acctIdTo.put(ACC_ID_T, glAccountNumber);
            acctIdTo.put(ACC_TYPE_T, glAccountTypeCode);
            acctIdTo.put(ACC_CUR_T, currencyTo);
            acctIdTo.put(COST_CENTER_T, glCostCenter);

            xferInfo.put(ACC_ID_FROM , acctIdFrom);
            xferInfo.put(ACC_ID_TO , acctIdTo);
            

            Map<String, Object> xferXfOn = new HashMap<>();
            Map<String, Object> from = new HashMap<>();
            Map<String, Object> to = new HashMap<>();
            Map<String, Object> fee = new HashMap<>();
            
            /// DESCRIPTION ////
            String description = null;
            // Picks the memo text by PPN type. Subscription, RSP and redemption use the group's
            // from/to range; management, upfront and switching fees use the record's ppnDate. Any
            // other type leaves the description null, so both memo fields are sent as null. The
            // type is unboxed to int, so a null type throws here.
            int ppnType = record.getPpnType();
            if(ppnType == PPNTrxType.SUBSCRIPTION.getCode() || ppnType == PPNTrxType.RSP.getCode() || ppnType == PPNTrxType.REDEMPTION.getCode()) {
            	description = constructTrxPpnDescriptionWording(record, dateFrom, dateTo);
	        } else if(ppnType == PPNTrxType.MANAGEMENT_FEE.getCode() || ppnType == PPNTrxType.UPFRONT_FEE.getCode()) {
            	description = constructMgtFeeOrUpfrontFeePpnDescriptionWording(record, ppnDate);
	        } else if(ppnType == PPNTrxType.SWITCHING_FEE.getCode()) {
	        	description = constructSwitchingFeePpnDescriptionWording(record, ppnDate);
	        } 
            
            String desc1 = null;
            String desc2 = null;
            // Splits the description over the two 40-character memo fields. A description longer
            // than 40 characters goes into desc1 (its first 40 characters) and desc2 (the next at
            // most 40), and anything past 80 characters is dropped. A description of 40 characters
            // or fewer is copied into both fields. For example, "MF sub PPN ddMMyy to ddMMyy" has
            // 27 characters, so both memos carry the whole text.
            if(null != description && !description.isEmpty()) {
            	if(description.length() > 40) {
            		desc1 = description.substring(0, 40);
            		String secondPart = description.substring(40);

	            	if(secondPart.length() > 40) {
	            		desc2 = secondPart.substring(0, 40);
	            	} else {
	            		desc2 = secondPart.substring(0, secondPart.length());
	            	}
	            	
            	} else {
            		desc1 = description;
            		desc2 = description;
            	}
        	}
            ///////////////////////

            from.put(TRN_AMOUNT_F, formatTrnAmount(record.getTaxAmount()));
            from.put(TRN_RATE_F, formatRate(record.getRateFrom()));
            from.put(TRN_AMOUNT_LCEF, formatTrnAmountLce(record.getTaxAmount()));
            from.put(MEMO_1_F, desc1);

            to.put(TRN_AMOUNT_T, formatTrnAmount(record.getTaxAmount()));
            to.put(TRN_RATE_T, formatRate(record.getRateTo()));
            to.put(TRN_AMOUNT_LCET, formatTrnAmountLce(record.getTaxAmount()));
            to.put(MEMO_1_T, desc2);
            
            // The fee amount and the fee rate are both encoded with seven implied decimals, and
            // are padded to 15 and 13 characters.
            fee.put(FEE_AMOUNT, formatFeeAmt(record.getFeeAmount(), 15));
            fee.put(FEE_RATE, formatFeeRate(record.getFeeRate(), 13));

            xferXfOn.put(FROM, from);
            xferXfOn.put(TO, to);
            xferXfOn.put(FEE, fee);
            
            PPNJournalRequest body = new PPNJournalRequest();
            body.setXferInfo(xferInfo);
            body.setXferXfOn(xferXfOn);
            
            ObjectWriter mapper = new ObjectMapper().writer().withDefaultPrettyPrinter();
            result = mapper.writeValueAsString(body);
		} catch (Exception ex) {
			log.error("[{}] {}", traceCode, ex.getMessage(), ex);
		}

		return result;
	}
	
	/**
	 * Produces "MF <type> PPN <from> to <to>" with the dates in ddMMyy form. Subscription, RSP and
	 * redemption map to "sub", "rsp" and "red", and any other type uses its numeric code as text.
	 */
	private static String constructTrxPpnDescriptionWording(PpnJournalPostingHeader record, Date dateFrom, Date dateTo) {
		// MF sub PPN ddMMyy to ddMMyy
		// MF rsp PPN ddMMyy to ddMMyy
		// MF red PPN ddMMyy to ddMMyy
		String trxTypeWording = "";
		if(record.getPpnType() == PPNTrxType.SUBSCRIPTION.getCode()) {
			trxTypeWording = "sub";
		} else if(record.getPpnType() == PPNTrxType.RSP.getCode()) {
			trxTypeWording = "rsp";
		} else if(record.getPpnType() == PPNTrxType.REDEMPTION.getCode()) {
			trxTypeWording = "red";
		} else {
			trxTypeWording = record.getPpnType().toString();
		}
		
		DateFormat df = new SimpleDateFormat("ddMMyy");
		String dateFromWording = df.format(dateFrom);
		String dateToWording = df.format(dateTo);
		String descriptionWording = "MF ".concat(trxTypeWording).concat(" PPN ").concat(dateFromWording).concat(" to ").concat(dateToWording);
		return descriptionWording;
	}
	
	/**
	 * Produces "MF MI PPN " followed by the short month name of the given date. The record
	 * parameter is not read. The month text follows the default locale of SimpleDateFormat.
	 */
	private static String constructMgtFeeOrUpfrontFeePpnDescriptionWording(PpnJournalPostingHeader record, Date dateForPeriod) {
		// MF MI PPN MMM
		
		DateFormat df = new SimpleDateFormat("MMM");
		String dateForPeriodWording = df.format(dateForPeriod);
		String descriptionWording = "";
		
		descriptionWording = "MF MI PPN ".concat(dateForPeriodWording);
		
		return descriptionWording;
	}
	
	/**
	 * Produces "MF PPN " followed by the short month name of the given date, in the default
	 * locale.
	 */
	private static String constructSwitchingFeePpnDescriptionWording(PpnJournalPostingHeader record, Date dateForPeriod) {
		// MF PPN MMM
		DateFormat df = new SimpleDateFormat("MMM");
		String dateForPeriodWording = df.format(dateForPeriod);
		return "MF PPN ".concat(dateForPeriodWording);
	}


	/**
	 * Rounds to two decimals HALF_UP, then shifts by 100 to get an integer count of minor units.
	 * For example, 1234.565 becomes 1234.57 and then "123457". The final setScale with UNNECESSARY
	 * cannot throw, because the value has no fractional part left. A null amount throws
	 * NullPointerException.
	 */
	public static String formatTrnAmount(BigDecimal amount) {
        BigDecimal scaled = amount.setScale(2, RoundingMode.HALF_UP);
        BigDecimal multiplied = scaled.multiply(BigDecimal.valueOf(100L));
        return multiplied.setScale(0, RoundingMode.UNNECESSARY).toPlainString();
	}

    /**
     * Rounds to seven decimals HALF_UP and multiplies by 10^7, then passes the integer digits to
     * StringUtil.padZeros with length 13. For example, 1.5 becomes 15000000 before padding.
     */
    public static String formatRate(BigDecimal amount) {
        BigDecimal scaled = amount.setScale(7, RoundingMode.HALF_UP);
        BigDecimal multiplied = scaled.multiply(BigDecimal.valueOf(10000000L));
        BigDecimal multipliedNoScale = multiplied.setScale(0, RoundingMode.UNNECESSARY);
        return StringUtil.padZeros(multipliedNoScale.toPlainString(), 13);
    }

    /**
     * Uses the same digits as formatTrnAmount, passed to padZeros with length 15.
     */
    public static String formatTrnAmountLce(BigDecimal amount) {
        String trnAmount = formatTrnAmount(amount);
        return StringUtil.padZeros(trnAmount, 15);
    }

    public static String formatFeeAmt(BigDecimal amount, int length) {
    	return formatFee(amount, length);
    }

    public static String formatFeeRate(BigDecimal amount, int length) {
    	return formatFee(amount, length);
    }
    
    /**
     * Used for both the fee amount and the fee rate with the same seven-decimal shift; only the
     * padded length passed in differs. For example, a fee of 2500 gives "25000000000" before
     * padding.
     */
    private static String formatFee(BigDecimal amount, int length) {
        BigDecimal scaled = amount.setScale(7, RoundingMode.HALF_UP);
        BigDecimal multiplied = scaled.multiply(BigDecimal.valueOf(10000000L));
        BigDecimal multipliedNoScale = multiplied.setScale(0, RoundingMode.UNNECESSARY);
        return StringUtil.padZeros(multipliedNoScale.toPlainString(), length);
    }
	
	/**
	 * Sends one header to the Casa-GL journal endpoint whose URL and service code come from system
	 * parameters, and returns the raw response code. A successful call is stored as a new NCBS
	 * task keyed by the header id. A non-200 response is returned without storing any task. Every
	 * exception is caught and logged. The return value is null when the failure happened before
	 * the response was read, and otherwise is the code already read.
	 */
	private String sendPPNJournalToNCBS(PpnJournalPostingHeader header, PpnJournalPostingGroup group) {
		NCBSAPIRequestEngine requestEngine = (NCBSAPIRequestEngine) ContextHelper.getApplicationContext().getBean("NCBSAPIRequestEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine"); 
		
		String responseCode = null;
		String responseMessage = null;
		
		try {
			SysParam targetUrl = referenceLookupEngine.getSysParamById(SysParamId.DBCRON_URL);
			SysParam serviceCode = referenceLookupEngine.getSysParamById(SysParamId.BDI_SERVICE_CODE_DBCRON_HEADER);
			
			String request = generateNcbsRequestBody(header, group);
			ObjectMapper mapper = new ObjectMapper();
			// The generated body is parsed back into a JSONObject, because that is the type the
			// request engine sends. An empty body from a failed build throws here.
			JSONObject req = mapper.readValue(request, JSONObject.class);
			ResponseEntity<JSONObject> responseEntity =  requestEngine.sendRequest(BdiServiceType.JOURNAL_CASA_GL, serviceCode.getParamValue(),
					targetUrl.getParamValue(), HttpMethod.POST, req);
			
			ResponseReversalJournal response  = new ObjectMapper().convertValue(responseEntity.getBody(), ResponseReversalJournal.class);
			responseCode = response.getResponseCode();
			responseMessage = response.getResponseMessage();
			
			if (responseCode.substring(0, 3).equalsIgnoreCase("200")) {
				insertNcbsTask(setNcbsTask(header.getPpnJournalPostingHeaderId(), request, NcbsTaskStatus.SUCCESS.getDescription(), false));
			}
		} catch (Exception e) {
			log.error("Get Error Response From Casa-GL API: [{}] - {}",responseCode,responseMessage);
			e.printStackTrace();
		}
		return responseCode;
	}
	
	/**
	 * Fills the two lazy fields from the Spring context the first time they are needed. A later
	 * call leaves them as they are, since each one is fetched only while it is null. A missing
	 * application context is reported as an exception rather than failing later on a null bean
	 * lookup.
	 */
	private void initializeDependenciesIfNeeded() throws Exception {
		ApplicationContext applicationContext = ContextHelper.getApplicationContext();
		if (applicationContext == null) {
			throw new Exception("ContextHelper.getApplicationContext() returns null.");
		} else {
	        
			if (this.refLookupDAO == null) {
	            this.refLookupDAO = (ReferenceLookupDAO) applicationContext.getBean("ReferenceLookupDAO");
	        }
			
			if (this.refFileNoGen == null) {
				this.refFileNoGen = (TransactionNoGenerator) applicationContext.getBean("UTTransactionNoGenerator");
			}
		}
	}
}
