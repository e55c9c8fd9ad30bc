/*
 * Manages approval models through their approval life cycle. A submission first checks the
 * pending-record table, then either sends the model to a workflow gateway and records a pending
 * lock, or writes it at once when the gateway answers AVM_NO_WORKFLOW. Approval, resubmission and
 * cancellation arrive as AVMApplicationData whose serialized payload is turned back into an
 * ApprovalModel. A completed approval writes the insert or update and then releases the lock,
 * resubmission swaps the lock, and cancellation releases it. Locks are rows keyed by the AVM id as
 * a string, with the AVM name as their unique code, and the class holds no instance state.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.adapter.AVMEntityHelper;
import draritor.avantrade.foundation.model.adapter.AVMLevelDomain;
import draritor.avantrade.foundation.model.adapter.MyBatisAVMTransactionTypeNodeMappingDAO;
import draritor.avantrade.foundation.model.constant.AVMApproverType;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.ApprovalModelDAO;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.domain.ApprovalModel;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.ApprovalModelGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.constants.AVMActionType;
import draritor.avm.dao.mybatis.MyBatisAVMDAO;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMApplicationData;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMLevel;
import draritor.avm.manager.AVMSetupManager;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.util.Serialization;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service layer for approval models (AVMs). It checks for duplicates and pending locks, routes
 * create/update/delete through the approval gateways, applies approved changes and keeps the
 * pending-record lock table in step. Collaborators are looked up from the application context on
 * each call. Any non-Draritor exception is logged and rethrown as a DraritorException with the
 * ERROR_MANAGER code.
 */
public class ApprovalModelEngine extends CommonEngine {
	/**
	 * Module label passed to every ReturnCode.mapReturnCodeMessage call, alongside the AVM name,
	 * to build the returned message.
	 */
	private static final String MODULE_NAME = "Approval Model";
	/**
	 * Transaction type code that template creation and update map together with the AVM and its
	 * applicable root branch; checkAvailableFunctionsAtAnotherBranch strips it from a list before
	 * the cross-branch check.
	 */
	private static final int DUMMY_TRXTYPE = -1;
    private static final Logger logger = LogManager.getLogger(ApprovalModelEngine.class);
	
	public ApprovalModelEngine() {}
	
	/**
	 * Reports whether an AVM with the same name is already stored: a count above zero gives
	 * DATA_ALREADY_EXISTS and zero gives DATA_NOT_EXISTS. Both outcomes return normally; only a
	 * failing lookup throws.
	 */
	public ReturnCode checkDuplicateRecord(ApprovalModel approvalModel) throws DraritorException {
		ReturnCode returnCode = null;
		// The AVM must be set, because the name is read before the try and a missing AVM fails
		// here without the ERROR_MANAGER wrapping.
		String avmName = approvalModel.getAvm().getAvmName();
		
		try {
			logger.info("check duplicate record");
			MyBatisAVMDAO dao = (MyBatisAVMDAO) ContextHelper.getApplicationContext().getBean("AVMDAO");
			long result = dao.checkDuplicateRecords(avmName);
			
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS, 
					MODULE_NAME, avmName) :
				ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS, 
						MODULE_NAME, avmName);
			
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Looks for a lock on this AVM id in the pending-record table. The result starts as
	 * DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL and switches to DATA_NOT_EXISTS_IN_PENDING_APPROVAL
	 * only when the count is exactly zero, so any positive count, for example 2, reports a pending
	 * record. submitApprovalModel lets a submission go ahead only on the second code.
	 */
	public ReturnCode checkPendingRecord(ApprovalModel approvalModel) throws DraritorException {
		String approvalModelName = approvalModel.getAvm().getAvmName();
		// The lock is matched by the AVM id and not by the name, so a model whose name has changed
		// still finds its lock.
		String dataId = approvalModel.getAvm().getAvmId().toString();
		
		ReturnCode pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, 
				MODULE_NAME, approvalModelName);
		
		try {
			ApprovalModelDAO dao = (ApprovalModelDAO) ContextHelper.getApplicationContext().getBean("ApprovalModelDAO");
			
			if (dao.countPendingRecord(dataId) == 0) {
				pendingRecord = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL, 
						MODULE_NAME, approvalModelName);
			}
			else {
				logger.debug("there is pending record");
			}
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return pendingRecord;
	}
	
	/**
	 * Checks whether a waiting request already uses this AVM name. The DAO receives the name
	 * together with the CREATE_APPROVAL_MODEL type. A positive count gives
	 * CODE_ALREADY_USED_IN_PENDING and zero gives CODE_AVAILABLE.
	 */
	public ReturnCode checkDuplicatePendingRecord(ApprovalModel approvalModel) throws DraritorException {
		String avmName = approvalModel.getAvm().getAvmName();
		ReturnCode returnCode = null;
		
		try {
			logger.info("check duplicate pending record");
			ApprovalModelDAO dao = (ApprovalModelDAO) ContextHelper.getApplicationContext().getBean("ApprovalModelDAO");
			
			long result = dao.countDuplicatePendingRecord(avmName, TransactionType.CREATE_APPROVAL_MODEL);
			
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_ALREADY_USED_IN_PENDING, 
					MODULE_NAME, avmName) :
				ReturnCode.mapReturnCodeMessage(ReturnCode.CODE_AVAILABLE, MODULE_NAME, avmName);
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Writes a new AVM with its levels, level-domain links and approvers, then maps it to the
	 * dummy transaction type at the applicable root branch. Real transaction types are not mapped
	 * here; insertApprovalModel and updateApprovalModel do that from the model's list.
	 */
	public ReturnCode createApprovalModelTemplate(ApprovalModel approvalModel) throws DraritorException {
		String approvalModelName = approvalModel.getAvm().getAvmName();
		ReturnCode returnCode = null;
		
		try {
			logger.info("create approval model template: " + approvalModelName);
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager");
			NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
			
			//insert AVM, AVMLevel and AVMApprover
			avmSetupManager.createAVMTemplate(approvalModel.getAvm(), approvalModel.getAvmLevelList());
			avmEntityHelper.mapAVMLevelAndDomain(approvalModel.getAvmLevelDomainList());
			avmSetupManager.assignApprover(approvalModel.getAvmApproverList());
			
			//mapping AVM, applicable root branch and dummy transaction type
			List<Node> parentBranches = nodeManager.getAllParentNodes(approvalModel.getBranchId());
			UUID applicableRootBranchId = approvalModel.getBranchId();
			// The applicable root is the second-to-last entry of the parent list: with three nodes
			// at indexes 0 to 2 it is index 1. A null list, or one with zero or one node, keeps
			// the selected branch itself.
			if(parentBranches != null && parentBranches.size() > 1) {
				Node applicableRootNode = parentBranches.get(parentBranches.size()-2);
				applicableRootBranchId = applicableRootNode.getNodeId();
			}
			
			// A one-element list holding only DUMMY_TRXTYPE, so the helper ties the AVM to the
			// root branch without naming any real transaction type.
			List<Integer> defaultTrxTypeList = new ArrayList<Integer>();
			defaultTrxTypeList.add(DUMMY_TRXTYPE);			
			avmEntityHelper.mapAVMandTrxTypeAndBranch(approvalModel.getAvm().getAvmId(), defaultTrxTypeList, applicableRootBranchId);
			
			returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, 
					MODULE_NAME, approvalModelName);
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Applies an approved or workflow-free create. It inserts no AVM, level or approver rows. It
	 * clears the AVM's existing transaction-type mappings and maps the model's list again, in the
	 * plain AVM mapping and in the branch mapping alike.
	 */
	public ReturnCode insertApprovalModel(ApprovalModel approvalModel) throws DraritorException {
		String approvalModelName = approvalModel.getAvm().getAvmName();
		ReturnCode returnCode = null;
		
		try {
			logger.info("insert approval model : " + approvalModelName);
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager");
			AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
			
			//delete existing transaction type mapping of the AVM
			avmSetupManager.deleteMappedAVMAndTrxTypeList(approvalModel.getAvm().getAvmId(), null);
			
			//mapping trx type to AVM
			avmEntityHelper.deleteMappedAVMAndTrxTypeListAndBranch(approvalModel.getAvm().getAvmId(), approvalModel.getTrxTypeList(), 
				approvalModel.getBranchId());			
			// The branch mapping for these types is cleared at this branch just before it is
			// written, so the pair acts as a replace rather than an add.
			avmEntityHelper.mapAVMandTrxTypeAndBranch(approvalModel.getAvm().getAvmId(), approvalModel.getTrxTypeList(), 
				approvalModel.getBranchId());
			
			// The same list is also handed to AVMEngine. The setup manager's mapping for this AVM
			// was deleted earlier with a null type list.
			avmEngine.mapAVMAndTrxTypeList(approvalModel.getAvm().getAvmId(), approvalModel.getTrxTypeList());
			
			returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_INSERT, 
					MODULE_NAME, approvalModelName);
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Applies an approved or workflow-free update. It rewrites the AVM, its levels, level domains
	 * and approvers, replaces the transaction-type mappings, and maps the dummy type again at the
	 * applicable root branch. Unlike insertApprovalModel, it writes the plain AVM-type link
	 * through the setup manager rather than AVMEngine, and it refreshes the root-branch dummy
	 * mapping.
	 */
	public ReturnCode updateApprovalModel(ApprovalModel approvalModel) throws DraritorException {
		String approvalModelName = approvalModel.getAvm().getAvmName();
		ReturnCode returnCode = null;
		
		try {
			logger.info("update approval model : " + approvalModelName);
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
			AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager");
			NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
			
			UUID avmId = approvalModel.getAvm().getAvmId();
			UUID branchId = approvalModel.getBranchId();
			
			//update AVM, AVMLevel and AVMApprover
			avmSetupManager.updateAVM(approvalModel.getAvm());
			avmSetupManager.updateAVMLevels(approvalModel.getAvmLevelList());
			avmEntityHelper.mapAVMLevelAndDomain(approvalModel.getAvmLevelDomainList());
			avmSetupManager.updateAVMApprovers(approvalModel.getAvmApproverList());
			// The delete with a null type list runs before the new list is mapped on the next
			// line, so the mapping that follows is not among the rows it removes.
			avmSetupManager.deleteMappedAVMAndTrxTypeList(approvalModel.getAvm().getAvmId(), null);
			
			avmSetupManager.mapAVMAndTransactionTypeList(avmId, approvalModel.getTrxTypeList());
			
			//mapping trx type to AVM
			avmEntityHelper.deleteMappedAVMAndTrxTypeListAndBranch(avmId, approvalModel.getTrxTypeList(), 
				branchId);			
			avmEntityHelper.mapAVMandTrxTypeAndBranch(avmId, approvalModel.getTrxTypeList(), 
				branchId);
			
			//mapping AVM, applicable root branch and dummy transaction type
			List<Node> parentBranches = nodeManager.getAllParentNodes(branchId);
			UUID applicableRootBranchId = branchId;
			// Uses the same root choice as template creation: the second-to-last parent, or else
			// the given branch. For example, a list of two parents gives index 0.
			if(parentBranches != null && parentBranches.size() > 1) {
				Node applicableRootNode = parentBranches.get(parentBranches.size()-2);
				applicableRootBranchId = applicableRootNode.getNodeId();
			}
			
			List<Integer> defaultTrxTypeList = new ArrayList<Integer>();
			defaultTrxTypeList.add(DUMMY_TRXTYPE);
			avmEntityHelper.mapAVMandTrxTypeAndBranch(avmId, defaultTrxTypeList, 
				applicableRootBranchId);
			
			returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UPDATE, 
					MODULE_NAME, approvalModelName);
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Records a create lock for this AVM: a row of type CREATE_APPROVAL_MODEL with a fresh random
	 * trxId, the AVM name as unique code, the AVM id string as data id, and the current user and
	 * time. Any insert result above zero gives DATA_SUCCESSFULLY_LOCK_INSERT and zero gives
	 * DATA_FAILED_LOCK. No existing lock is checked here: submitApprovalModel checks before
	 * calling, and resubmitApprovalModel unlocks first.
	 */
	public ReturnCode lockPendingInsertApprovalModel(ApprovalModel approvalModel) throws DraritorException {
		String uniqueCode = approvalModel.getAvm().getAvmName();
		String dataId = approvalModel.getAvm().getAvmId().toString();
		ReturnCode returnCode = null;
		
		try {
			logger.info("lock pending approval model");
			ApprovalModelDAO dao = (ApprovalModelDAO) ContextHelper.getApplicationContext().getBean("ApprovalModelDAO");
			
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.CREATE_APPROVAL_MODEL.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(uniqueCode);
			reservedCode.setDataId(dataId);
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT, 
					MODULE_NAME, uniqueCode) :
				ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, uniqueCode);
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Same as the create lock, but typed UPDATE_APPROVAL_MODEL and answering
	 * DATA_SUCCESSFULLY_LOCK_UPDATE on success. The stored trxId is a new random UUID, not the
	 * workflow transaction id.
	 */
	public ReturnCode lockPendingUpdateApprovalModel(ApprovalModel approvalModel) throws DraritorException {
		String approvalModelName = approvalModel.getAvm().getAvmName();
		String dataId = approvalModel.getAvm().getAvmId().toString();
		ReturnCode returnCode = null;
		
		try {
			logger.info("lock pending approval model");
			ApprovalModelDAO dao = (ApprovalModelDAO) ContextHelper.getApplicationContext().getBean("ApprovalModelDAO");
			
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.UPDATE_APPROVAL_MODEL.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(approvalModelName);
			reservedCode.setDataId(dataId);
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, 
					MODULE_NAME, approvalModelName) :
				ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, approvalModelName);
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Delete variant of the lock: it is typed DELETE_APPROVAL_MODEL, answers
	 * DATA_SUCCESSFULLY_LOCK_DELETE on success and gives DATA_FAILED_LOCK when no row is inserted.
	 */
	public ReturnCode lockPendingDeleteApprovalModel(ApprovalModel approvalModel) throws DraritorException {
		String approvalModelName = approvalModel.getAvm().getAvmName();
		String dataId = approvalModel.getAvm().getAvmId().toString();
		ReturnCode returnCode = null;
		
		try {
			logger.info("lock pending approval model");
			ApprovalModelDAO dao = (ApprovalModelDAO) ContextHelper.getApplicationContext().getBean("ApprovalModelDAO");
			
			ReservedCode reservedCode = new ReservedCode();
			reservedCode.setTrxType(TransactionType.DELETE_APPROVAL_MODEL.getCode());
			reservedCode.setTrxId(UUID.randomUUID());
			reservedCode.setUniqueCode(approvalModelName);
			reservedCode.setDataId(dataId);
			reservedCode.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			reservedCode.setCreatedDate(new Date());
			
			int result = dao.addPendingRecord(reservedCode);
			returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, 
					MODULE_NAME, approvalModelName) :
				ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_LOCK, MODULE_NAME, approvalModelName);
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Removes the pending rows held under this AVM id. The result starts as
	 * DATA_SUCCESSFULLY_UNLOCK, so when no lock exists the call still reports success without
	 * touching the table. DATA_FAILED_UNLOCK comes only from a delete that affects zero rows after
	 * a positive count.
	 */
	public ReturnCode unlockPendingApprovalModel(ApprovalModel approvalModel) throws DraritorException {
		String approvalModelName = approvalModel.getAvm().getAvmName();
		String dataId = approvalModel.getAvm().getAvmId().toString();
		ReturnCode returnCode = ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, 
				MODULE_NAME, approvalModelName);
		
		try {
			logger.info("unlock pending approval model");
			ApprovalModelDAO dao = (ApprovalModelDAO) ContextHelper.getApplicationContext().getBean("ApprovalModelDAO");
			
			// Counting first keeps the delete from running, and from reporting failure, when there
			// is nothing to unlock.
			long pendingRecordCount = dao.countPendingRecord(dataId);
			if (pendingRecordCount > 0) {
				int result = dao.deletePendingRecordById(dataId);
				returnCode = result > 0 ? ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, MODULE_NAME, approvalModelName) :
					ReturnCode.mapReturnCodeMessage(ReturnCode.DATA_FAILED_UNLOCK, MODULE_NAME, approvalModelName);
			}
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Entry point for create, update and delete requests. approvalModel is the object that gets
	 * checked, sent and written; newApprovalModel and prevApprovalModel only fill the header's
	 * current and previous objects. With isTemplateCreation set, the request goes to the approval
	 * model gateway and that gateway's code is returned with no lock and no direct write.
	 * Otherwise the general gateway is used, and its answer decides between writing now, locking,
	 * or returning the error.
	 */
	public ReturnCode submitApprovalModel(TransactionType trxType, ApprovalModel approvalModel, 
			ApprovalModel newApprovalModel,	ApprovalModel prevApprovalModel, boolean isTemplateCreation) 
					throws DraritorException {
		// The header takes the submitter's id, name, context node and session from the
		// authenticated principal, plus a fresh random trxId for this submission.
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.APPROVAL_MODEL.getCode());
		userHeader.setPreviousObject(prevApprovalModel);
		userHeader.setCurrentObject(newApprovalModel);
		
		// This runs outside the try block, so its DraritorException reaches the caller directly. Any
		// code other than "not in pending" is returned before anything is submitted.
		ReturnCode duplicateRecord = checkPendingRecord(approvalModel);
		if (!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS_IN_PENDING_APPROVAL)) {
			return duplicateRecord;
		}
		
		try {
			if (!isTemplateCreation) {
				AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
				ReturnCode result = gateWay.submitData(trxType, approvalModel, userHeader);
				// On AVM_NO_WORKFLOW the change is applied at once: create goes to
				// insertApprovalModel and update to updateApprovalModel, and their codes replace
				// the gateway's. No lock is taken on this path.
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					if (trxType.equals(TransactionType.CREATE_APPROVAL_MODEL)) {
						result = insertApprovalModel(approvalModel);
					}
					else if (trxType.equals(TransactionType.UPDATE_APPROVAL_MODEL)) {
						result = updateApprovalModel(approvalModel);
					}
					else if (trxType.equals(TransactionType.DELETE_APPROVAL_MODEL)) {
						// no direct action for delete, the gateway result is returned as is
					}
				}
				else if (!result.isError()) {
					// Any other non-error answer leads to a lock of the matching type, and the
					// lock's code is returned. An error code from the gateway reaches the return
					// unchanged, and so does any answer for a transaction type outside these
					// three.
					if (trxType.equals(TransactionType.CREATE_APPROVAL_MODEL)) {
						result = lockPendingInsertApprovalModel(approvalModel);
					}
					else if (trxType.equals(TransactionType.UPDATE_APPROVAL_MODEL)) {
						result = lockPendingUpdateApprovalModel(approvalModel);
					}
					else if (trxType.equals(TransactionType.DELETE_APPROVAL_MODEL)) {
						result = lockPendingDeleteApprovalModel(approvalModel);
					}
				}
				return result;
			}
			else {
				ApprovalModelGateway gateWay = (ApprovalModelGateway) ContextHelper.getApplicationContext().getBean("approvalModelGateway");
				return gateWay.submitData(trxType, approvalModel, userHeader);
			}
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Approves a pending transaction as the current user. The serialized payload is rebuilt into
	 * an ApprovalModel and first checked against other branches; INVALID_REFERENTIAL_INTEGRITY
	 * stops the approval before the gateway is called. For the header, create has no previous
	 * object, update uses the stored model as previous, and any other type sends the payload as
	 * previous with no current. Data is written only when the gateway answers
	 * AVM_TRANSACTION_COMPLETED; any other code is returned as is and the lock is kept.
	 */
	public ReturnCode authorizeApprovalModel(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setModuleId(Module.APPROVAL_MODEL.getCode());
		
		
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		try {
			ApprovalModel applicationData = (ApprovalModel)Serialization
					.deserializedObject(avmData.getSerializedData());

			//check whether the transaction types of this approval model are already used at another branch
			ReturnCode functionCheck = checkAvailableFunctionsAtAnotherBranch(applicationData);
			if(!functionCheck.equals(ReturnCode.VALID_REFERENTIAL_INTEGRITY)) {
				return functionCheck;
			}
			
			// Loaded before any write, so that for an update the header's previous object holds
			// the stored state rather than the approved one. It is read for every transaction
			// type, although only update uses it.
			ApprovalModel oldApprovalModel = getApprovalModelById(applicationData.getAvm().getAvmId(), applicationData.getBranchId());
			
			if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_APPROVAL_MODEL) {
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(applicationData);
			} else if(TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_APPROVAL_MODEL) {
				userHeader.setPreviousObject(oldApprovalModel);
				userHeader.setCurrentObject(applicationData);
			} else {
				userHeader.setPreviousObject(applicationData);
				userHeader.setCurrentObject(null);
			}

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.approveTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.APPROVE_TRX, userHeader, applicationData);

			if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
				if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.CREATE_APPROVAL_MODEL) {
					returnCode = insertApprovalModel(applicationData);
				} else if (TransactionType.fromInt(avmData.getTrxType()) == TransactionType.UPDATE_APPROVAL_MODEL) {
					returnCode = updateApprovalModel(applicationData);
				}
				
				// A failed insert/update's code is what this method returns; otherwise the unlock
				// result is. Deletes change no data here and only release the lock. If insert or
				// update throws, the unlock is never reached and the lock remains.
				returnCode = failedWriteOrUnlock(returnCode, unlockPendingApprovalModel(applicationData));
			}
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Rejects a pending transaction by passing the rejection note as remarks and the caller's
	 * model to the gateway, then returns the gateway's code. The model is not rebuilt from avmData
	 * here, and no unlock happens, so the pending lock stays in place after a rejection.
	 */
	public ReturnCode rejectApprovalModel(AVMApplicationData avmData, String rejectionNote
			, ApprovalModel approvalModel) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(Module.APPROVAL_MODEL.getCode());
		
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setRemarks(rejectionNote);
		
		
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.REJECT_TRX, userHeader, approvalModel);
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Resubmits a transaction with a changed model. The model stored in avmData becomes the
	 * header's previous object, and newApprovalModel becomes both the current object and the
	 * payload sent. On success the old lock is released and a new lock of the same type is
	 * recorded for the new model, so a changed AVM name becomes the lock's unique code. The lock
	 * calls' results are not checked; the gateway's code is returned.
	 */
	public ReturnCode resubmitApprovalModel(AVMApplicationData avmData, ApprovalModel newApprovalModel) throws DraritorException {
		// Deserialization runs before the try, so anything it throws reaches the caller without
		// the ERROR_MANAGER wrapping.
		ApprovalModel currentApprovalModel = (ApprovalModel)Serialization.deserializedObject(avmData.getSerializedData());
		ReturnCode returnCode = null;
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(avmData.getAvmTrxId());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(Module.APPROVAL_MODEL.getCode());
		userHeader.setPreviousObject(currentApprovalModel);
		userHeader.setCurrentObject(newApprovalModel);
		
		
		try {	

			String previousCode = currentApprovalModel.getAvm().getAvmName();
			String newCode = newApprovalModel.getAvm().getAvmName();
			
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The lock is replaced only after the gateway call succeeds. If resubmitTransaction
			// throws or reports an error, the earlier pending lock stays in place.
			returnCode = avmGateway.resubmitTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.RESUBMIT_TRX, userHeader, newApprovalModel);
			if (!returnCode.isError()) {
				unlockPendingApprovalModel(currentApprovalModel);
				TransactionType trxType = TransactionType.fromInt(avmData.getTrxType());
				if (trxType == TransactionType.CREATE_APPROVAL_MODEL) {
					lockPendingInsertApprovalModel(newApprovalModel);
				}
				else if (trxType == TransactionType.UPDATE_APPROVAL_MODEL) {
					lockPendingUpdateApprovalModel(newApprovalModel);
				}
				else if (trxType == TransactionType.DELETE_APPROVAL_MODEL) {
					lockPendingDeleteApprovalModel(newApprovalModel);
				}
			}
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	/**
	 * Cancels a pending transaction as its submitter, with empty remarks. The payload is
	 * deserialized a second time for the unlock, and that copy is cast to ApprovalModel; only its
	 * AVM name and id are used there.
	 */
	public ReturnCode cancelApprovalModel(AVMApplicationData avmData) throws DraritorException {
		ReturnCode returnCode = null;
		MessageHeader messageHeader = new MessageHeader();
		messageHeader.setTrxId(avmData.getAvmTrxId());
		messageHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		messageHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		messageHeader.setRemarks("");
		messageHeader.setModuleId(Module.APPROVAL_MODEL.getCode());
		messageHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		
		
		try {
		
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			// The stored serialized data is passed back as is. The lock is released only after a
			// successful cancel; the caller sees the gateway's code.
			returnCode = avmGateway.cancelTransaction(TransactionType.fromInt(avmData.getTrxType()), AVMActionType.CANCEL_TRX, messageHeader, Serialization.deserializedObject(avmData.getSerializedData()));
			if (!returnCode.isError()) {
				unlockPendingApprovalModel((ApprovalModel) Serialization.deserializedObject(avmData.getSerializedData()));
			}
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}

	
	/**
	 * Builds an ApprovalModel from stored rows: the AVM, its levels, approvers and level domains,
	 * and the transaction types mapped at the given branch. Each approver's id is first looked up
	 * as a group and is treated as a user node only when no group matches. The bean lookups run
	 * before the try, so a failing lookup is not wrapped.
	 */
	public ApprovalModel getApprovalModelById(UUID avmId, UUID branchId) throws DraritorException {
		ApprovalModel approvalModel = new ApprovalModel();
		AVMSetupManager avmSetupManager = (AVMSetupManager) ContextHelper.getApplicationContext().getBean("avmSetupManager");
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper) ContextHelper.getApplicationContext().getBean("AVMEntityHelper");
		GroupManager groupManager = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
		NodeManager nodeManager = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
		
		AVM avm = null;
		List<AVMLevel> avmLevelList = null;
		List<AVMApprover> avmApproverList = null;
		List<AVMLevelDomain> avmLevelDomainList = null;
		List<Integer> mappedTrxTypeList = null;
		
		try {
			avm = avmSetupManager.getAVMById(avmId);
			avmLevelList = avmSetupManager.getAVMLevelList(avmId);
			avmApproverList = avmSetupManager.getAVMApprovers(avmId);
			// Each approver's name and type are set here from the group or node the id points to,
			// replacing whatever was loaded with the approver.
			for(AVMApprover avmApprover: avmApproverList) {
				NodeGroup group = groupManager.getGroup(avmApprover.getApproverId());
				if(group != null) {
					avmApprover.setApproverName(group.getGroupName());
					avmApprover.setApproverType((short)AVMApproverType.GROUP.getCode());
				} else {
					Node userNode = nodeManager.getNode(avmApprover.getApproverId());
					// The user name is the text after the last dot of the node name: a.b.c gives
					// c. A name with no dot gives lastIndexOf -1, so the start is 0 and the whole
					// name is used.
					int startIndex = userNode.getNodeName().lastIndexOf(".")+1;
					String userName = userNode.getNodeName().substring(startIndex);
					avmApprover.setApproverName(userName);
					avmApprover.setApproverType((short)AVMApproverType.USER.getCode());
				}
			}
			avmLevelDomainList = avmEntityHelper.getAVMLevelDomainList(avmId);
			// Only the transaction-type mappings for the given branch are read.
			mappedTrxTypeList = avmEntityHelper.getMappedTrxTypeList(avmId, branchId);
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		// The fields are set after the try, so a failure above throws before any of them is
		// assigned and no partly filled model is returned.
		approvalModel.setAvm(avm);
		approvalModel.setBranchId(branchId);
		approvalModel.setAvmLevelList(avmLevelList);
		approvalModel.setAvmLevelDomainList(avmLevelDomainList);
		approvalModel.setAvmApproverList(avmApproverList);
		approvalModel.setTrxTypeList(mappedTrxTypeList);
		
		return approvalModel;
	}

	/**
	 * Starts as VALID_REFERENTIAL_INTEGRITY and turns to INVALID_REFERENTIAL_INTEGRITY when the
	 * DAO's check for this AVM, branch and type list returns anything other than zero.
	 * authorizeApprovalModel stops the approval on the invalid code.
	 */
	public ReturnCode checkAvailableFunctionsAtAnotherBranch(ApprovalModel approvalModel) throws DraritorException {
		ReturnCode returnCode = ReturnCode.VALID_REFERENTIAL_INTEGRITY;
		
		try {
			MyBatisAVMTransactionTypeNodeMappingDAO dao = (MyBatisAVMTransactionTypeNodeMappingDAO) ContextHelper.getApplicationContext().getBean("AVMTransactionTypeNodeMappingDAO");
			
			UUID avmId = approvalModel.getAvm().getAvmId();
			UUID branchId = approvalModel.getBranchId();
			List<Integer> trxTypeList = approvalModel.getTrxTypeList();
			
			// This changes the caller's list in place. In authorizeApprovalModel the same
			// deserialized object then goes on to insert or update, so those calls see the list
			// without -1. Only the first -1 is removed. A null list throws here and comes back
			// wrapped as a DraritorException.
			trxTypeList.remove(Integer.valueOf(DUMMY_TRXTYPE));
			
			int result = 0;
			
			// A list that held only the dummy type, such as [-1], is empty after the removal, so
			// the query is skipped and the result stays valid.
			if (!trxTypeList.isEmpty()) {
				result = dao.checkAvailableTrxTypeAtAnotherBranch(avmId, branchId, trxTypeList);
			}
			
			// Any non-zero result, positive or negative, counts as a conflict.
			if (result != 0) {
				returnCode = ReturnCode.INVALID_REFERENTIAL_INTEGRITY;
			}
		}
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		
		return returnCode;
	}
	
	/**
	 * Gives the code under which a data id is waiting for approval. This is the unique code of its
	 * pending record, which the lock methods here set to the AVM name, or the data id itself when
	 * no record exists. It reads through CommonDAO rather than ApprovalModelDAO.
	 */
	public String getSubmissionCode(String dataId) throws DraritorException {
		String submissionCode = dataId;
		try {
			CommonDAO dao = (CommonDAO) ContextHelper.getApplicationContext().getBean("CommonDAO");
			ReservedCode reservedCode = dao.getPendingRecord(dataId);
			if (reservedCode != null) {
				submissionCode = reservedCode.getUniqueCode();
			}
		} 
		catch (DraritorException ex) {
			throw ex;
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return submissionCode;
	}

}
