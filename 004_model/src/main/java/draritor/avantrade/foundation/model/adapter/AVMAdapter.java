/*
 * Connects header-map messages to the approval (AVM) engine and turns engine results into
 * ReturnCode values. Each port reads ids and remarks from the MessageHeader stored under
 * "MESSAGE_HEADER", plus keys such as TRX_TYPE, AVM_ID or ACTION_TYPE, and fetches its Spring
 * beans on every call. getApplicableAVM returns an AVM id; setUpAVMTransaction reads one from
 * AVM_ID and registers the transaction. The approve, reject, cancel, resubmit, status and pull
 * ports then act on that transaction id. The listing methods build workspace summaries and
 * outgoing reports, sort them with comparators, and several of them log failures and return null
 * or partial results instead of throwing.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.DraritorException;
import draritor.audit.Traversable;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.WorkspaceTask;
import draritor.avantrade.foundation.model.engine.ApprovalModelEngine;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.AVMReturnCode;
import draritor.avm.constants.TransactionStatusType;
import draritor.avm.domain.AVMApplicationData;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMOutgoingReport;
import draritor.avm.manager.AVMTransactionManager;
import draritor.avm.util.AVMOutgoingReportComparator;
import draritor.entity.api.manager.CredentialManager;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.Credential;
import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.Privilege;
import draritor.util.Serialization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.zkoss.zk.ui.Sessions;

/**
 * Holds no instance fields, so serializing an adapter carries no collaborators. Every engine,
 * manager and helper is looked up from the application context inside the method that uses it.
 */
public class AVMAdapter implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so it is not part of the serialized state.
	 */
	private static final Logger logger = LogManager.getLogger(AVMAdapter.class);
	
	/**
	 * Reads the TRX_TYPE enum, converts it to its int code, and pairs it with the node id from the
	 * message header to ask the entity helper for the applicable AVM. The result is returned as
	 * the helper gives it. A missing or wrongly typed header raises a runtime exception inside the
	 * try, so it is logged and surfaces as ERROR_MANAGER.
	 */
	public UUID getApplicableAVM(Map<String, Object> headers, Object order) throws DraritorException {
		UUID avmId = null;
		try {	
			TransactionType trxTypeEnum = (TransactionType) headers.get("TRX_TYPE");
			// A null TRX_TYPE entry fails here with a NullPointerException, which the generic
			// catch below wraps.
			int trxType = trxTypeEnum.getCode();
			UUID nodeId = ((MessageHeader) headers.get("MESSAGE_HEADER")).getNodeId();
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			logger.info("applicable AVM : " + trxType + " " + nodeId);	
			avmId = avmEntityHelper.getApplicableAVM(trxType, nodeId);
		} catch (DraritorException e) {
			// A DraritorException is rewrapped as ERROR_MANAGER without logging. Other exceptions are
			// logged first.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
							e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
							e);
		}		
		// Only reached when the helper call completed, since both catch branches throw.
		return avmId;
	}	
	
	/**
	 * AVM port for AVM setup process.
	 */
	public ReturnCode setUpAVMTransaction(Map<String, Object> headers, Object order) throws DraritorException {
		// This default is never replaced on the normal path, because each catch reassigns it and
		// then throws. A method that returns has therefore always produced
		// DATA_SUCCESSFULLY_SEND_TO_APPROVAL.
		ReturnCode returnCode = ReturnCode.DATA_SUCCESSFULLY_SEND_TO_APPROVAL;	
		// These header reads sit outside the try. A missing TRX_TYPE or MESSAGE_HEADER therefore
		// escapes as a raw runtime exception rather than as DATA_FAIL_SEND_TO_APPROVAL.
		TransactionType trxTypeEnum = (TransactionType) headers.get("TRX_TYPE");
		int trxType = trxTypeEnum.getCode();	
		UUID avmId = (UUID) headers.get("AVM_ID");
		UUID trxId = ((MessageHeader) headers.get("MESSAGE_HEADER")).getTrxId();
		UUID submitterId = ((MessageHeader) headers.get("MESSAGE_HEADER")).getSubmitterId();		
		UUID nodeId = ((MessageHeader) headers.get("MESSAGE_HEADER")).getNodeId();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		try {
			// The transaction is mapped to its branch before the engine sets it up, so a setup
			// failure happens after the mapping call has already run. getOutgoingReportList later
			// reads this mapping back through getBranchId.
			avmEntityHelper.mapAVMTransactionAndBranch(trxId, nodeId);			
			avmEngine.setUpNewAVMTransaction(trxId, avmId, submitterId, order, trxType);			
		} catch (DraritorException e) {
			// Engine codes are translated: MISSING_APPROVERS becomes AVM_APPROVER_MISSING,
			// INSUFFICIENT_APPROVERS becomes AVM_APPROVER_INSUFFICIENT, and any other
			// DraritorException code becomes DATA_FAIL_SEND_TO_APPROVAL. The original exception is
			// kept as the cause.
			if(e.getCode() == AVMReturnCode.MISSING_APPROVERS.getCode()) {
				returnCode = ReturnCode.AVM_APPROVER_MISSING;
			} else if (e.getCode() == AVMReturnCode.INSUFFICIENT_APPROVERS.getCode()) {
				returnCode = ReturnCode.AVM_APPROVER_INSUFFICIENT;
			} else {
				returnCode = ReturnCode.DATA_FAIL_SEND_TO_APPROVAL;
			}
			throw new DraritorException(returnCode.getCode(), e);
		} catch (Exception ex) {
			// Any non-Draritor failure, for example a ClassCastException from the engine, ends up
			// with the generic send failure code.
			returnCode = ReturnCode.DATA_FAIL_SEND_TO_APPROVAL;
			throw new DraritorException(returnCode.getCode(), ex);
		}
		logger.info("return dari avm setup " + returnCode);
		return returnCode;
	}
	
	/**
	 * AVM port for give response to transaction process.
	 */
	public ReturnCode giveResponseToTransaction(Map<String, Object> headers, Object messageText) throws DraritorException {
		// Generic response port: the action comes from the ACTION_TYPE header instead of being
		// fixed as in approveTransaction or rejectTransaction. There is no try block, so engine
		// exceptions and header errors propagate unchanged.
		MessageHeader messageHeader = (MessageHeader) headers.get("MESSAGE_HEADER");
		UUID trxId = messageHeader.getTrxId();
		UUID approverId = messageHeader.getApproverId();
		String remarks = messageHeader.getRemarks();
		AVMActionType actionType = (AVMActionType) headers.get("ACTION_TYPE");
		logger.info("start to approve");
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		AVMReturnCode returnCode = avmEngine.giveReponseToTransaction(trxId, approverId, remarks, actionType);
		// Three-way translation: completed and rejected map to their own codes, and every other
		// engine code, including unknown ones, is reported as still in progress.
		if(returnCode.equals(AVMReturnCode.TRANSACTION_IS_COMPLETED)) {
			return ReturnCode.AVM_TRANSACTION_COMPLETED;
		} else if (returnCode.equals(AVMReturnCode.TRANSACTION_IS_REJECTED)) {
			return ReturnCode.AVM_TRANSACTION_REJECTED;
		} else {
			return ReturnCode.AVM_TRANSACTION_IN_PROGRESS;
		}
	}
	
	/**
	 * The engine reports an int status, which is compared against TransactionStatusType codes to
	 * pick a matching ReturnCode. Exceptions propagate unwrapped.
	 */
	public ReturnCode checkAVMApprovalIntegrity(Map<String, Object> headers, Object messageText) throws Exception {
		MessageHeader messageHeader = (MessageHeader) headers.get("MESSAGE_HEADER");
		UUID trxId = messageHeader.getTrxId();
		UUID approverId = messageHeader.getApproverId();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		int status = avmEngine.checkAVMApprovalIntegrity(trxId, approverId);
		logger.info("status : " + status);
		if(status == TransactionStatusType.TRANSACTION_IS_NOT_AVAILABLE.getCode()) {  
			return ReturnCode.AVM_TRANSACTION_IS_NOT_AVAILABLE;
		} else if (status == TransactionStatusType.TRANSACTION_IS_NOT_IN_PROGRESS.getCode()) {
			return ReturnCode.AVM_TRANSACTION_IS_NOT_IN_PROGRESS;
		} else if (status == TransactionStatusType.INCOMPATIBLE_LEVEL_SEQUENCE.getCode()) {
			return ReturnCode.AVM_INCOMPATIBLE_LEVEL_SEQUENCE;
		} else if (status == TransactionStatusType.APPROVER_HAS_ALREADY_TAKEN_ACTION.getCode()) {
			return ReturnCode.AVM_APPROVER_HAS_ALREADY_TAKEN_ACTION;
		}  else {
			return ReturnCode.AVM_TRANSACTION_VALID;
		}
		
	}
	
	/**
	 * AVM port for approve transaction process.
	 */
	public ReturnCode approveTransaction(Map<String, Object> headers, Object message) throws DraritorException {
		// Fixes the action to APPROVE_TRX. A TRANSACTION_IS_COMPLETED result maps to
		// AVM_TRANSACTION_COMPLETED, and every other engine result maps to
		// AVM_TRANSACTION_IN_PROGRESS.
		ReturnCode returnCode = null;
		try {
			// The header is read inside the try, so a missing MESSAGE_HEADER surfaces as
			// ERROR_MANAGER rather than a raw NullPointerException.
			MessageHeader messageHeader = (MessageHeader) headers.get("MESSAGE_HEADER");
			UUID trxId = messageHeader.getTrxId();
			UUID approverId = messageHeader.getApproverId();
			String remarks = messageHeader.getRemarks();
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			AVMReturnCode avmReturnCode = avmEngine.giveReponseToTransaction(trxId, approverId, remarks, AVMActionType.APPROVE_TRX);
			if(avmReturnCode.equals(AVMReturnCode.TRANSACTION_IS_COMPLETED)) {
				returnCode = ReturnCode.AVM_TRANSACTION_COMPLETED;
			} else {
				returnCode = ReturnCode.AVM_TRANSACTION_IN_PROGRESS;
			}			
			return returnCode;
		} catch (DraritorException e) {
			// Engine exception codes map as in setUpAVMTransaction, except that the fallback is
			// AVM_APPROVAL_PROCESS_FAILED. Non-Draritor exceptions become ERROR_MANAGER.
			if(e.getCode() == AVMReturnCode.MISSING_APPROVERS.getCode()) {
				returnCode = ReturnCode.AVM_APPROVER_MISSING;
			} else if (e.getCode() == AVMReturnCode.INSUFFICIENT_APPROVERS.getCode()) {
				returnCode = ReturnCode.AVM_APPROVER_INSUFFICIENT;
			} else {
				returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
			}
			throw new DraritorException(returnCode.getCode(), e);
		} catch (Exception ex) {
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Collapses the engine's int status to two outcomes: only the COMPLETED code gives
	 * AVM_TRANSACTION_COMPLETED, and every other status, including unknown ones, reads as in
	 * progress.
	 */
	public ReturnCode checkAVMTransactionStatus(Map<String, Object> headers, Object message) throws Exception {
		MessageHeader messageHeader = (MessageHeader) headers.get("MESSAGE_HEADER");
		UUID trxId = messageHeader.getTrxId();
		AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
		int lastStatusOfAVMTransaction = avmEngine.checkAVMTransactionStatus(trxId);
		if (lastStatusOfAVMTransaction == TransactionStatusType.COMPLETED.getCode()) {
			return ReturnCode.AVM_TRANSACTION_COMPLETED;
		} else {
			return ReturnCode.AVM_TRANSACTION_IN_PROGRESS;
		}
	}
	
	/**
	 * AVM port for reject transaction process.
	 */
	public ReturnCode rejectTransaction(Map<String, Object> headers, Object message) throws DraritorException {
		// Fixes the action to REJECT_TRX. An engine result other than TRANSACTION_IS_REJECTED is
		// returned as AVM_APPROVAL_PROCESS_FAILED without throwing.
		ReturnCode returnCode = null;
		try {
			MessageHeader messageHeader = (MessageHeader) headers.get("MESSAGE_HEADER");
			UUID trxId = messageHeader.getTrxId();
			UUID approverId = messageHeader.getApproverId();
			String remarks = messageHeader.getRemarks();
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			AVMReturnCode avmReturnCode = avmEngine.giveReponseToTransaction(trxId, approverId, remarks, AVMActionType.REJECT_TRX);
			if(avmReturnCode.equals(AVMReturnCode.TRANSACTION_IS_REJECTED)) {
				returnCode = ReturnCode.AVM_TRANSACTION_REJECTED;
			} else {
				returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
			}			
			return returnCode;
		} catch (Exception e) {
			throw new DraritorException(ReturnCode.AVM_APPROVAL_PROCESS_FAILED.getCode(), e);
		}
	}
	
	/**
	 * AVM port for cancellation transaction process.
	 */
	public ReturnCode cancelTransaction(Map<String, Object> headers, Object message) throws DraritorException {
		// The engine call returns nothing that is checked here, so AVM_TRANSACTION_CANCELED means
		// only that no exception was raised.
		ReturnCode returnCode = null;
		try {
			MessageHeader messageHeader = (MessageHeader) headers.get("MESSAGE_HEADER");
			UUID trxId = messageHeader.getTrxId();
			UUID submitterId = messageHeader.getSubmitterId();
			String remarks = messageHeader.getRemarks();
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			avmEngine.cancelTransaction(trxId, submitterId, remarks);			
			returnCode = ReturnCode.AVM_TRANSACTION_CANCELED;
			return returnCode;
		} catch (DraritorException e) {
			// A DraritorException from the engine is rewrapped as ERROR_MANAGER without logging,
			// so its original code survives only as the cause.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
					e);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),
					e);
		}
	}
	
	/**
	 * AVM port for resubmission transaction process.
	 */
	public ReturnCode resubmitTransaction(Map<String, Object> headers, Object order) throws DraritorException {
		// Passes the order payload back to the engine for the existing transaction id. Failures
		// use the same code translation as setUpAVMTransaction, including the
		// DATA_FAIL_SEND_TO_APPROVAL fallback.
		ReturnCode returnCode = null;
		try {
			MessageHeader messageHeader = (MessageHeader) headers.get("MESSAGE_HEADER");
			UUID trxId = messageHeader.getTrxId();
			UUID submitterId = messageHeader.getSubmitterId();			
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			avmEngine.resubmitTransaction(trxId, submitterId, order);
			returnCode = ReturnCode.AVM_TRANSACTION_RESUBMITTED;
			return returnCode;
		} catch (DraritorException e) {
			if(e.getCode() == AVMReturnCode.MISSING_APPROVERS.getCode()) {
				returnCode = ReturnCode.AVM_APPROVER_MISSING;
			} else if (e.getCode() == AVMReturnCode.INSUFFICIENT_APPROVERS.getCode()) {
				returnCode = ReturnCode.AVM_APPROVER_INSUFFICIENT;
			} else {
				returnCode = ReturnCode.DATA_FAIL_SEND_TO_APPROVAL;
			}
			throw new DraritorException(returnCode.getCode(), e);
		} catch (Exception ex) {
			returnCode = ReturnCode.DATA_FAIL_SEND_TO_APPROVAL;
			throw new DraritorException(returnCode.getCode(), ex);
		}
	}
	
	/**
	 * Success is judged only by whether the transaction manager returns a non-null object for the
	 * transaction id. The pulled object itself is not returned to the caller.
	 */
	public ReturnCode pullApplicationData(Map<String, Object> headers) throws Exception {				
		
		MessageHeader messageHeader = (MessageHeader) headers.get("MESSAGE_HEADER");
		UUID trxId = messageHeader.getTrxId();
		// Both beans are fetched before the logging block, so a lookup failure here aborts the
		// pull.
		AVMTransactionManager trxManager = (AVMTransactionManager)  ContextHelper.getApplicationContext().getBean("avmTransactionManager");
		ReferenceLookupEngine lookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		//log
		try {
			// Debug logging runs only when LOG_FLAG equals "Y". Only a DraritorException from this
			// block is absorbed, so any other exception propagates before the data is pulled.
			SysParam sysParam = lookupEngine.getSysParamById(SysParamId.LOG_FLAG);
			if (sysParam.getParamValue().equals("Y")) {
				logger.debug("ISSUE update: username =" + SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				logger.debug("ISSUE update: trxId =" + trxId);
				logger.debug("ISSUE update: headers =" + headers.values().toString());
				
				logger.debug("ISSUE update: getSubmitterName =" + messageHeader.getSubmitterName());
				logger.debug("ISSUE update: getSubmitterId =" + messageHeader.getSubmitterId());
				logger.debug("ISSUE update: getApproverName =" + messageHeader.getApproverName());
				logger.debug("ISSUE update: getApproverId =" + messageHeader.getApproverId());
			}
		}catch (DraritorException e){ //jika LOG_FLAG Tidak ditemukan
			logger.error(e.getMessage());
		}
		// The pull runs whether or not the logging block above succeeded, unless that block threw
		// something other than a DraritorException.
		Object obj = trxManager.pullApplicationData(trxId);
		logger.info("pulling data successfully");
		if(obj != null) {
			return ReturnCode.AVM_TRANSACTION_COMPLETED;
		} else {
			return ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
		}		
	}
	
	/**
	 * The whole body runs inside a catch-all that logs and returns. If the LOG_FLAG lookup fails,
	 * the method returns null. If the sort fails after the list is fetched, the unsorted list is
	 * returned.
	 */
	public List<WorkspaceTask> getSummarizedPendingApproval(UUID userId, ModuleGroup moduleGroup) {
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		ReferenceLookupEngine lookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		List<WorkspaceTask> workspaceTaskList = null;
		
		try {
			SysParam sysParam = lookupEngine.getSysParamById(SysParamId.LOG_FLAG);
			if (sysParam.getParamValue().equals("Y")) {
				logger.debug("ISSUE select: username =" + SecurityContextHelper.getAuthenticatedPrincipal().getUsername());			
				logger.debug("ISSUE select: userId =" + userId);			
				logger.debug("ISSUE select: moduleGroup =" + moduleGroup);			
				
			}
			
			// The helper's list is sorted in place, so the helper must return a mutable list.
			// Otherwise the sort throws and the catch returns it unsorted.
			workspaceTaskList = avmEntityHelper.getSummarizedPendingApproval(userId, moduleGroup);
			WorkspaceTaskComparator comparator = (WorkspaceTaskComparator)  ContextHelper.getApplicationContext().getBean("WorkspaceTaskComparator");
			if (workspaceTaskList != null && workspaceTaskList.size() > 0) {
				Collections.sort(workspaceTaskList, comparator);
			}
		}catch (Exception e){
			logger.error(e.getMessage(), e);
		}
		return workspaceTaskList;
	}
	
	/**
	 * Unlike the pending-approval method, there is no try block: helper and bean lookup failures
	 * propagate to the caller. A null from the helper is returned as null.
	 */
	public List<WorkspaceTask> getSummarizedPendingTransactions(UUID submitterId, ModuleGroup moduleGroup) {
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		
		List<WorkspaceTask> workspaceTaskList = avmEntityHelper.getSummarizedPendingTransactions(submitterId, moduleGroup);
		WorkspaceTaskComparator comparator = (WorkspaceTaskComparator)  ContextHelper.getApplicationContext().getBean("WorkspaceTaskComparator");
		if (workspaceTaskList != null && workspaceTaskList.size() > 0) {
			Collections.sort(workspaceTaskList, comparator);
		}
		return workspaceTaskList;
	}
	
	public List<WorkspaceTask> getSummarizedRejectedTransactions(UUID submitterId, ModuleGroup moduleGroup) {
		// Copying into a fresh list means the result is never null and sorting never touches the
		// helper's own list. For the same reason, the null check before sorting always passes.
		List<WorkspaceTask> workspaceTaskList = new ArrayList<WorkspaceTask>();
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		
		List<WorkspaceTask> rejectedTransactions = avmEntityHelper.getSummarizedRejectedTransactions(submitterId, moduleGroup);
		if (rejectedTransactions != null) {
			workspaceTaskList.addAll(rejectedTransactions);
		}
		WorkspaceTaskComparator comparator = (WorkspaceTaskComparator)  ContextHelper.getApplicationContext().getBean("WorkspaceTaskComparator");
		if (workspaceTaskList != null && workspaceTaskList.size() > 0) {
			Collections.sort(workspaceTaskList, comparator);
		}
		return workspaceTaskList;
	}
	
	/**
	 * Gathers outgoing reports for each transaction type of the module, sorts them, then enriches
	 * each one with its branch, first privilege, approver names and submission code. Any exception
	 * stops the loop, is logged, and the list built so far is returned, possibly empty.
	 */
	public List<ApprovalModelOutgoingReport> getOutgoingReportList(UUID submitterId, int moduleId) {
		List<ApprovalModelOutgoingReport> outgoingReportList = new ArrayList<ApprovalModelOutgoingReport>();
		List<AVMOutgoingReport> reportList = new ArrayList<AVMOutgoingReport>();
		try {		
			AVMEntityHelper helper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			List<Integer> trxTypeList = helper.getTrxTypeListPerModule(moduleId);
			BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
			ApprovalModelEngine approvalModelEngine = (ApprovalModelEngine) ContextHelper.getApplicationContext().getBean("approvalModelEngine");
			GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
			// CredentialManager comes from the web application context of the current ZK session,
			// unlike the other beans. The method therefore depends on a current ZK session; a
			// failure here is caught below and yields an empty list.
			CredentialManager credentialManager = (CredentialManager) WebApplicationContextUtils
					.getWebApplicationContext((ServletContext) Sessions.getCurrent().getWebApp().getNativeContext()).getBean("CredentialManager");
			AVMTransactionManager manager = (AVMTransactionManager) ContextHelper.getApplicationContext().getBean("avmTransactionManager");
			// Unboxes each Integer type. A null entry in the helper's list would throw and end the
			// method with an empty result.
			for(int trxType : trxTypeList) {
				reportList.addAll(manager.getAVMOutgoingReport(submitterId, trxType));
			}			
			// Sorting happens before enrichment, so the output order follows
			// AVMOutgoingReportComparator on the raw reports.
			Collections.sort(reportList, new AVMOutgoingReportComparator());
			
			for(AVMOutgoingReport report : reportList) {
				ApprovalModelOutgoingReport outgoingReport = new ApprovalModelOutgoingReport();				
				// The branch comes from the transaction-to-branch mapping stored during setup. A
				// transaction without one leaves branch lookup to fail or return null, and either
				// ends the loop through the catch.
				UUID branchId = helper.getBranchId(report.getAvmTrxId());
				Branch branch = branchEngine.loadBranchDetail(branchId);				
				
				// Wraps the single transaction type in a list so the list-based helper can be
				// reused. Only the first privilege returned is copied into the report.
				List<Integer> trxTypeList2 = new ArrayList<Integer>();
				trxTypeList2.add(report.getTrxType());				
				List<Privilege> functionList = helper.getFunctionListFromTxTypeList(trxTypeList2);
				
				outgoingReport.setAvmOutgoingReport(report);
				outgoingReport.setApproverBranchId(branchId);
				outgoingReport.setApproverBranchName(branch.getBranchName());
				if(functionList != null && !functionList.isEmpty()) {
					Privilege function = functionList.get(0);
					outgoingReport.setPrivilegeId(function.getPermissionId());
					outgoingReport.setPrivilegeName(function.getPermissionName());					
				}
				
				List<AVMApprover> avmApproverList = report.getApproverList();
				List<AVMApproverBranch> avmApproverBranchList = new ArrayList<AVMApproverBranch>();
				// Each approver id is resolved first as a group and, only if no group exists, as a
				// credential. The name falls back to an empty string when neither source gives
				// one.
				for(AVMApprover avmApprover : avmApproverList) {					
					AVMApproverBranch avmApproverBranch = new AVMApproverBranch();		
					NodeGroup nodeGroup = groupManager.getGroup(avmApprover.getApproverId());					
					if(nodeGroup != null) {
						if(nodeGroup.getGroupName() != null){
							avmApproverBranch.setApproverName(nodeGroup.getGroupName());
						} else {
							avmApproverBranch.setApproverName("");
						}					
					} else {
						Credential credential = credentialManager.getCredential(avmApprover.getApproverId());	
						if(credential != null && credential.getCredentialName() != null){
							avmApproverBranch.setApproverName(credential.getCredentialName());
						} else {
							avmApproverBranch.setApproverName("");
						}
					}
					
					avmApproverBranchList.add(avmApproverBranch);
				}
				outgoingReport.setAvmApproverBranchList(avmApproverBranchList);
				
				// Rebuilds the submitted payload from its stored bytes. Only Traversable payloads
				// get a submission code looked up by their id; all others keep the empty string.
				final Object object = Serialization.deserializedObject(report.getSerializedData());
				String submissionCode = "";
				if (object instanceof Traversable) {
					final Object objectId = ((Traversable) object).getId();
					// A Traversable whose id is null throws here, which abandons the remaining
					// reports.
					submissionCode = approvalModelEngine.getSubmissionCode(objectId.toString());
				}
				outgoingReport.setSubmissionId(submissionCode);
				
				outgoingReportList.add(outgoingReport);
				
				logger.info(outgoingReport.toString());
			}		
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return outgoingReportList;	
	}
	
	/**
	 * Returns null when type lookup or the manager call fails. The two bean lookups sit outside
	 * the try, so their failures propagate instead.
	 */
	public Map<String, List<AVMApplicationData>> getAllPendingTransactions(int moduleGroupId) {
		Map<String, List<AVMApplicationData>> pendingTransactionsMap = null;
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		AVMTransactionManager avmTransactionManager = (AVMTransactionManager) ContextHelper.getApplicationContext().getBean("avmTransactionManager");
		try {
			List<Integer> trxTypeList = avmEntityHelper.getTrxTypeListPerModuleGroup(moduleGroupId);
			pendingTransactionsMap = avmTransactionManager.getPendingTransactions(trxTypeList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return pendingTransactionsMap;
	}
	
	/**
	 * The module list is returned as the helper gives it, or null after a logged failure.
	 */
	public List<HashMap<String, Object>> getListModule() {
		List<HashMap<String, Object>> modules = null;
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		try {
			modules = avmEntityHelper.getListModule();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return modules;
	}
	
	/**
	 * Constant result for the path where no approval workflow applies.
	 */
	public ReturnCode noWorkflow() {
		return ReturnCode.AVM_NO_WORKFLOW;
	}
}
