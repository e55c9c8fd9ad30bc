/*
 * Links approval-matrix records (AVMs) to branch nodes, transaction types, privileges and
 * per-level approver domains, and builds the per-module task counts shown in a workspace. Most
 * methods open a MyBatis SqlSession, run one or more mapper or statement queries, and close the
 * session in a finally block. Write methods commit explicitly before closing. Node, group and
 * privilege lookups go through the three manager fields. Other DAOs and engines are fetched from
 * the application context on each call. Several methods chain on one another: privileges are
 * turned into transaction types, the types are checked for a mapping at a branch, and the mapped
 * types are turned back into privilege ids. Session-based failures are mostly rethrown as
 * DraritorException with ERROR_DATABASE_ACCESS, DAO-delegate failures with ERROR_MANAGER, and a
 * few methods log the failure and return null or a partial list instead.
 */
package draritor.avantrade.foundation.model.adapter;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.domain.WorkspaceTask;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.TransactionStatusType;
import draritor.avm.dao.mybatis.MyBatisAVMDAO;
import draritor.avm.domain.AVM;
import draritor.avm.domain.AVMSummarizedTransaction;
import draritor.avm.manager.AVMSetupManager;
import draritor.entity.api.manager.DomainManager;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.api.manager.PrivilegeManager;
import draritor.entity.api.manager.ibatis.GroupManagerIbatis;
import draritor.entity.api.manager.ibatis.NodeManagerIbatis;
import draritor.entity.api.manager.ibatis.PrivilegeManagerIbatis;
import draritor.entity.model.domain.Domain;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.Privilege;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The unqualified getSqlSession() calls throughout come from the superclass, since this class
 * declares none. BasicHelper.getSqlSession(name) is used instead where a specific named source
 * ("avm" or "avmEntity") is wanted.
 */
public class AVMEntityHelper extends AVMAdapterMyBatisDAOHelper {
	private static final Logger logger = LogManager.getLogger(AVMEntityHelper.class);
	/**
	 * Sentinel domain id for a level that has no stored domain of its own. getAVMLevelDomainList
	 * recognises it by equality and never passes it to the DomainManager.
	 */
	private static final UUID DEFAULT_DOMAIN = UUID.fromString("00000000-0000-0000-0000-000000000000");
	/**
	 * Shown as both the name and the description of any level whose domain id equals
	 * DEFAULT_DOMAIN.
	 */
	private static final String DEFAULT_DOMAIN_DESC = "Same branch with Submitter";

	/**
	 * The manager fields start as the Ibatis implementations. Every node, group and privilege
	 * lookup in this class reads these fields at call time, so a setter call changes the behaviour
	 * of all later calls on the same instance.
	 */
	private NodeManager nodeManager = new NodeManagerIbatis();
	private GroupManager groupManager = new GroupManagerIbatis();
	private PrivilegeManager privilegeManager = new PrivilegeManagerIbatis();


	public NodeManager getNodeManager() {
		return nodeManager;
	}

	/**
	 * Replaces the node manager used by getAVMTemplateList, getUsersAndGroupsByBranchId,
	 * getApplicableAVM and lookUpApprover.
	 */
	public void setNodeManager(NodeManager nodeManager) {
		this.nodeManager = nodeManager;
	}

	public GroupManager getGroupManager() {
		return groupManager;
	}

	public void setGroupManager(GroupManager groupManager) {
		this.groupManager = groupManager;
	}

	public PrivilegeManager getPrivilegeManager() {
		return privilegeManager;
	}

	public void setPrivilegeManager(PrivilegeManager privilegeManager) {
		this.privilegeManager = privilegeManager;
	}

	/**
	 * Returns the mapper's AVM list for the given ids. Any exception is logged and turned into a
	 * null return, so callers cannot tell a failure apart from a query that returned null.
	 */
	public List<AVM> listAVMMapping(List<UUID> branchIds) {
		List<AVM> result = null;
		SqlSession session = null;
		try {
			session = getSqlSession();
			AVMTransactionAndBranchMapper mapper = session.getMapper(AVMTransactionAndBranchMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxIds", branchIds);
			// The id list itself is passed to the mapper as its argument.
			result = mapper.listAVMMapping(branchIds);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Returning from the catch block still runs the finally block, so the session is
			// closed on this path too.
			return result;
		} finally {
			if (session != null)
				session.close();
		}
		return result;
	}

	/**
	 * Collects the AVMs mapped to every parent of the node and then to the node itself, in that
	 * order. An AVM mapped at several levels appears once per level. A DraritorException passes
	 * through unchanged; anything else becomes ERROR_MANAGER.
	 */
	public List<AVM> getAVMTemplateList(UUID nodeId) throws DraritorException {
		SqlSession session = null;
		List<AVM> avmTemplateList = new ArrayList<AVM>();
		try {
			List<Node> nodeList = null;
			// The list returned by getAllParentNodes is appended to, so it must be mutable. The
			// node itself is added after its parents, which is what puts its own AVMs last in the
			// result.
			nodeList = nodeManager.getAllParentNodes(nodeId);
			nodeList.add(nodeManager.getNode(nodeId));
			session = getSqlSession();
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);

			for (Node node : nodeList) {
				Map<String, Object> parameterMap = new HashMap<String, Object>();
				parameterMap.put("branchId", node.getNodeId());
				// Runs one mapping query per node in the chain. For example, for node C with
				// parents returned as [A, B], the queries run for A, then B, then C, and each
				// node's AVMs are appended in that order.
				List<Map<String, Object>> resultList = mapper.getAVMMappedToNode(parameterMap);

				if (resultList != null) {
					// The DAO is fetched from the context once for each node whose query returned
					// a list, not once per call.
					MyBatisAVMDAO avmDAO = (MyBatisAVMDAO) ContextHelper.getApplicationContext().getBean("avmDAO");
					List<UUID> avmIdList = new ArrayList<UUID>();
					for (Map<String, Object> resultMap : resultList) {
						UUID avmId = (UUID) resultMap.get("avmId");
						avmIdList.add(avmId);
					}
					// An empty result list for a node still reaches getAVMByIdList, with an empty
					// id list.
					avmTemplateList.addAll(avmDAO.getAVMByIdList(avmIdList));
				}
			}

		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return avmTemplateList;
	}

	public List<Node> getAllUsersAndGroupsByBranchId(UUID branchId) {
		return null;
	}

	public void mapAVMandTrxTypeAndBranch(UUID avmId,  List<Integer> trxTypeList, UUID branchId) throws DraritorException {
		List<AVMTransactionTypeNodeMapping> mappingList = new ArrayList<AVMTransactionTypeNodeMapping>();
		// Builds one mapping per transaction type, all sharing the same AVM and branch. For
		// example, types [3, 5] give two rows, (avm, 3, branch) and (avm, 5, branch).
		for (Integer trxType : trxTypeList) {
		AVMTransactionTypeNodeMapping mapping = new AVMTransactionTypeNodeMapping();
		mapping.setAvmId(avmId);
		mapping.setTrxType(trxType);
		mapping.setBranchId(branchId);
		mappingList.add(mapping);}
		MyBatisAVMTransactionTypeNodeMappingDAO mappingDAO = (MyBatisAVMTransactionTypeNodeMappingDAO) ContextHelper.getApplicationContext().getBean("AVMTransactionTypeNodeMappingDAO");
		// All rows go to the DAO in a single insert call. There is no try/catch here, so any
		// exception from the bean lookup or from the insert reaches the caller unchanged.
		mappingDAO.insertMultipleNewMapping(mappingList);

	}

	/**
	 * Any failure other than a DraritorException is rethrown as ERROR_MANAGER.
	 */
	public AVMTransactionTypeNodeMapping mapAVMAndTransactionRelationToBranch(UUID avmId, int trxType, UUID branchId) throws DraritorException {
		AVMTransactionTypeNodeMapping mapping = null;
		try {
		logger.info("here");
		MyBatisAVMTransactionTypeNodeMappingDAO mappingDAO = (MyBatisAVMTransactionTypeNodeMappingDAO) ContextHelper.getApplicationContext().getBean("AVMTransactionTypeNodeMappingDAO");
		logger.info("here again");
		mapping = new AVMTransactionTypeNodeMapping();
		mapping.setAvmId(avmId);
		mapping.setBranchId(branchId);
		mapping.setTrxType(trxType);
		// Persistence happens inside the DAO. The mapping object returned is the one built here,
		// and it is returned only if this call completes normally.
		mappingDAO.mapAVMAndTransactionTypeAndBranch(mapping);

		} catch (DraritorException e) {
			throw e;
		} catch (Exception e) {
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return mapping;
	}

	/**
	 * Gathers candidate approver ids for a branch. User node ids come first, then group ids, and
	 * there is no de-duplication. For example, users u1 and u2 plus group g1 give [u1, u2, g1]. A
	 * failure in either lookup is logged rather than rethrown.
	 */
	public List<UUID> getUsersAndGroupsByBranchId(UUID branchId) {

		List<Node> userList = null;
		try {
			userList = nodeManager.getBranchUsers(branchId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);

		}
		List<NodeGroup> groupList = null;
		try {
			groupList = groupManager.getAllGroupList(branchId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		List<UUID> approverCandidatesList = new ArrayList<UUID>();

		for (Node node : userList) {
			UUID approverId = node.getNodeId();
			approverCandidatesList.add(approverId);
		}

		for (NodeGroup group : groupList) {
			UUID approverId = group.getGroupId();
			approverCandidatesList.add(approverId);
		}

		return approverCandidatesList;
	}

	/**
	 * Finds the AVM mapped to a transaction type at a branch, falling back up the node hierarchy.
	 * The branch itself is tried first, then each parent in the order getAllParentNodes returns
	 * them, stopping at the first match. Returns null when no level has a mapping.
	 */
	public UUID getApplicableAVM(int trxType, UUID branchId) throws DraritorException {
		SqlSession session = null;
		UUID avmId = null;
		try {
			session = getSqlSession();
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("trxType", trxType);
			parameterMap.put("branchId", branchId);
			logger.info("trx type : " + trxType + " branchId : " + branchId);
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			// A null result means the branch itself has no mapping for this transaction type,
			// which triggers the parent walk below.
			Map<String, Object> resultMap = mapper.getApplicableAVM(parameterMap);
			if (resultMap == null) {
				List<Node> parentNodes = nodeManager.getAllParentNodes(branchId);
				boolean found = false;
				// The !found test ends the loop right after the first parent that yields a row.
				// For example, with parents [P1, P2] where only P2 has a mapping, P1 is queried,
				// then P2, and the loop stops.
				for (int i = 0; (!found) && i < parentNodes.size(); i++) {
					// branchId and the shared parameter map are overwritten on each step, so the
					// final log line names the branch where the search stopped: either the
					// matching one or the last parent tried.
					branchId = parentNodes.get(i).getNodeId();
					parameterMap.put("branchId", branchId);
					logger.info("trxType : " + trxType + " branchId : " + branchId);
					resultMap = mapper.getApplicableAVM(parameterMap);

					if (resultMap != null)
						found = true;
				}
			}
			// The AVM id is read from the "avmId" column of whichever row was found, whether at
			// the branch or at a parent.
			if (resultMap != null)
				avmId = (UUID) resultMap.get("avmId");
			logger.info("avmId : " + avmId + " branch : " + branchId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}

		return avmId;
	}

	/**
	 * Records which branch an AVM transaction belongs to. getBranchId reads this mapping back.
	 * Returns the mapper's insert result.
	 */
	public int mapAVMTransactionAndBranch(UUID trxId, UUID branchId) throws DraritorException {
		AVMTransactionAndBranchMapping avmTransactionAndBranchMapping = new AVMTransactionAndBranchMapping();
		avmTransactionAndBranchMapping.setAvmTrxId(trxId);
		avmTransactionAndBranchMapping.setBranchId(branchId);
		SqlSession session = null;
		int result = 0;
		try {
			session = getSqlSession();
			AVMTransactionAndBranchMapper mapper = session.getMapper(AVMTransactionAndBranchMapper.class);
			result = mapper.insertNewMapping(avmTransactionAndBranchMapping);
			// The commit must come before close, because closing a MyBatis session without a
			// commit discards uncommitted changes in a non-autocommit session.
			session.commit();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();

		}
		return result;
	}

	/**
	 * Expands an approver id into user ids. If the id names a group with users at the branch, the
	 * members' ids are returned. Otherwise the id is treated as a single node and only that node's
	 * id is returned. For example, group G with u1 and u2 at the branch gives [u1, u2], while a
	 * plain user U gives [U].
	 */
	public List<UUID> lookUpApprover(UUID approverId, int trxType, UUID branchId) {
		SqlSession session = BasicHelper.getSqlSession("avm");
		try {
		List<UUID> approverIdList = null;
		List<Node> nodeList = null;

		try {
			// A failure here is logged and leaves nodeList null, which sends control down the
			// single-node path below.
			nodeList = nodeManager.getBranchUsersByGroup(branchId, approverId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);

		}
		// Both null and empty count as "not a group with members at this branch".
		if ((nodeList == null) || nodeList.isEmpty()) {
			Node node = null;
			try {
				node = nodeManager.getNode(approverId);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			approverIdList = new ArrayList<UUID>();
			approverIdList.add(node.getNodeId());

		} else {
			approverIdList = new ArrayList<UUID>();
			for (Node node : nodeList) {

				approverIdList.add(node.getNodeId());

			}
		}
		return approverIdList;
		} finally {
			// The session opened at entry is closed here on every exit, including the early return
			// inside the try block.
			session.close();
		}
	}

	/**
	 * Reads back the branch stored for an AVM transaction by mapAVMTransactionAndBranch. Returns
	 * null when no row exists.
	 */
	public UUID getBranchId(UUID avmTrxId) throws DraritorException {
		UUID branchId = null;
		SqlSession session = null;
		try {
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("avmTrxId", avmTrxId);
			session = getSqlSession();
			AVMTransactionAndBranchMapper mapper = session.getMapper(AVMTransactionAndBranchMapper.class);
			Map<String, Object> resultMap = mapper.getBranchId(parameterMap);
			if (resultMap != null)
				branchId = (UUID) resultMap.get("branchId");

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return branchId;
	}

	/**
	 * Counts tasks awaiting this approver per module of the given group and returns one
	 * WorkspaceTask per module with a nonzero count. The engine first gives counts per transaction
	 * type. Each type is then mapped to its module, counts are summed per module, and only modules
	 * in the group are kept. Failures inside the try block are logged. The result is null if the
	 * failure happens before the list is created, and otherwise holds the tasks added so far.
	 */
	public List<WorkspaceTask> getSummarizedPendingApproval(UUID approverId, ModuleGroup moduleGroup) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("approverId", approverId);
		parameterMap.put("readyForApprovalState", AVMActionType.READY_TO_APPROVE.getCode());
		parameterMap.put("inProgressState", TransactionStatusType.IN_PROGRESS.getCode());
		parameterMap.put("moduleGroup", moduleGroup.getCode());
		AVMEngine avmEngine = (ContextHelper.getBean(AVMEngine.class));
		List<WorkspaceTask> workspaceTaskList = null;
		SqlSession session = null;
		// This lookup and the AVMEngine fetch above sit outside the try block, so their failures
		// reach the caller instead of being logged.
		ReferenceLookupEngine lookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		try {
			SysParam sysParam = lookupEngine.getSysParamById(SysParamId.LOG_FLAG);
			// Debug logging runs only when the LOG_FLAG parameter value is exactly "Y". The
			// comparison is case-sensitive.
			if (sysParam.getParamValue().equals("Y")) {
				logger.debug("ISSUE select: username ="
						+ SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				logger.debug("ISSUE select: approverId ="
						+ approverId);
				logger.debug("ISSUE select: moduleGroup ="
						+ moduleGroup.getCode());
			}
			List<AVMSummarizedTransaction> summarizedTransactions = avmEngine.getSummarizedPendingApproval(approverId);
			// Module and task queries use the "avmEntity" source, separate from the session
			// getSqlSession returns.
			session = BasicHelper.getSqlSession("avmEntity");
			int moduleGroupType = moduleGroup.getCode();
			List<Integer> moduleListPerGroup = session.selectList("TransactionAndModule.getModulesPerModuleGroup", Integer.valueOf(moduleGroupType));
			Map<String, Integer> summaryPerModule = new HashMap<String, Integer>();
			for (Integer moduleId : moduleListPerGroup) {
				// Every module of the group is seeded with zero. This both restricts later sums to
				// the group's modules and lets the count-greater-than-zero filter drop idle
				// modules.
				summaryPerModule.put(moduleId.toString(), Integer.valueOf(0));
			}
			for (AVMSummarizedTransaction summary : summarizedTransactions) {

				Integer moduleId = (Integer) session.selectOne("TransactionAndModule.getModuleFromTransactionType", Integer.valueOf(summary.getTrxType()));
				// Transaction types with no module, or with a module outside the group, are
				// skipped. For example, with group modules [10, 11] and summaries type 1 → module
				// 10 count 2, type 2 → module 10 count 3, type 3 → module 12 count 4, the map ends
				// as {10: 5, 11: 0}, and only module 10 yields a task, with count 5.
				if ((moduleId != null) && (summaryPerModule.containsKey(moduleId.toString())))
					summaryPerModule.put(moduleId.toString(), summaryPerModule.get(moduleId.toString()) + summary.getCount());
			}
			// The shared parameter map keeps the approver and state entries set at entry. Only
			// "taskType" here and "moduleId" inside the loop are added or overwritten.
			parameterMap.put("taskType", AVMActionType.READY_TO_APPROVE.getCode());
			workspaceTaskList = new ArrayList<WorkspaceTask>();
			// Keys are read from a HashMap, so the order of the returned tasks is not defined.
			Object[] keySet = summaryPerModule.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				int taskCount = summaryPerModule.get((String) keySet[i]).intValue();
				if (taskCount > 0) {
					parameterMap.put("moduleId", (String) keySet[i]);

					WorkspaceTask workspaceTask = (WorkspaceTask) session.selectOne("TransactionAndModule.getWorkspaceTask", parameterMap);
					// A module with a positive count but no task row from the query is left out of
					// the result.
					if (workspaceTask != null) {
						workspaceTask.setTaskCount(taskCount);
						workspaceTaskList.add(workspaceTask);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return workspaceTaskList;
	}

	/**
	 * Works the same way as getSummarizedPendingApproval, but for a submitter's in-progress
	 * transactions, filtered by the submit and resubmit actions. Here the engine lookup is inside
	 * the try block, so its failure is logged too, and the result is then null.
	 */
	public List<WorkspaceTask> getSummarizedPendingTransactions(UUID submitterId, ModuleGroup moduleGroup) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("submitterId", submitterId);
		parameterMap.put("submitAction", AVMActionType.SUBMIT_TRX.getCode()); // Always checks submit
		parameterMap.put("resubmitAction", AVMActionType.RESUBMIT_TRX.getCode()); // and resubmit 
		parameterMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
		parameterMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
		parameterMap.put("moduleGroup", moduleGroup.getCode());

		List<WorkspaceTask> workspaceTaskList = null;
		SqlSession session = null;
		try {
			AVMEngine avmEngine = (ContextHelper.getBean(AVMEngine.class));
			List<AVMSummarizedTransaction> summarizedTransactions = avmEngine.getSummarizedPendingTransactions(submitterId);
			session = BasicHelper.getSqlSession("avmEntity");
			int moduleGroupType = moduleGroup.getCode();
			List<Integer> moduleListPerGroup = session.selectList("TransactionAndModule.getModulesPerModuleGroup", Integer.valueOf(moduleGroupType));
			Map<String, Integer> summaryPerModule = new HashMap<String, Integer>();
			for (Integer moduleId : moduleListPerGroup) {
				summaryPerModule.put(moduleId.toString(), Integer.valueOf(0));
			}
			for (AVMSummarizedTransaction summary : summarizedTransactions) {
				Integer moduleId = (Integer) session.selectOne("TransactionAndModule.getModuleFromTransactionType", Integer.valueOf(summary.getTrxType()));
				if ((moduleId != null) && (summaryPerModule.containsKey(moduleId.toString())))
					summaryPerModule.put(moduleId.toString(), summaryPerModule.get(moduleId.toString()) + summary.getCount());
			}
			parameterMap.put("taskType", AVMActionType.SUBMIT_TRX.getCode());
			workspaceTaskList = new ArrayList<WorkspaceTask>();
			Object[] keySet = summaryPerModule.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				int taskCount = summaryPerModule.get((String) keySet[i]).intValue();
				if (taskCount > 0) {
					parameterMap.put("moduleId", (String) keySet[i]);
					WorkspaceTask workspaceTask = (WorkspaceTask) session.selectOne("TransactionAndModule.getWorkspaceTask", parameterMap);
					if (workspaceTask != null) {
						// The task's module id is set from the string map key parsed back to an
						// int. For example, the key "10" gives moduleId 10.
						workspaceTask.setModuleId(Integer.parseInt((String) keySet[i]));
						workspaceTask.setTaskCount(taskCount);
						workspaceTaskList.add(workspaceTask);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return workspaceTaskList;
	}

	/**
	 * Works the same way as getSummarizedPendingTransactions, but counts the submitter's
	 * transactions whose status is REJECTED and whose action is REJECT_TRX. The tasks are labelled
	 * with the REJECT_TRX task type.
	 */
	public List<WorkspaceTask> getSummarizedRejectedTransactions(UUID submitterId, ModuleGroup moduleGroup) {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put("submitterId", submitterId);
		parameterMap.put("submitAction", AVMActionType.SUBMIT_TRX.getCode()); // Checks all actions done on created or recreated transaction
		parameterMap.put("resubmitAction", AVMActionType.RESUBMIT_TRX.getCode());
		parameterMap.put("actionType", AVMActionType.REJECT_TRX.getCode());
		parameterMap.put("trxStatus", TransactionStatusType.REJECTED.getCode());
		parameterMap.put("moduleGroup", moduleGroup.getCode());
	
		List<WorkspaceTask> workspaceTaskList = null;
		SqlSession session = null;
		try {
			AVMEngine avmEngine = (ContextHelper.getBean(AVMEngine.class));
			List<AVMSummarizedTransaction> summarizedTransactions = avmEngine.getSummarizedRejectedTransactions(submitterId);
			session = BasicHelper.getSqlSession("avmEntity");
			int moduleGroupType = moduleGroup.getCode();
			List<Integer> moduleListPerGroup = session.selectList("TransactionAndModule.getModulesPerModuleGroup", Integer.valueOf(moduleGroupType));
			Map<String, Integer> summaryPerModule = new HashMap<String, Integer>();
			for (Integer moduleId : moduleListPerGroup) {
				summaryPerModule.put(moduleId.toString(), Integer.valueOf(0));
			}
			for (AVMSummarizedTransaction summary : summarizedTransactions) {
				Integer moduleId = (Integer) session.selectOne("TransactionAndModule.getModuleFromTransactionType", Integer.valueOf(summary.getTrxType()));
				if ((moduleId != null) && (summaryPerModule.containsKey(moduleId.toString())))
					summaryPerModule.put(moduleId.toString(), summaryPerModule.get(moduleId.toString()) + summary.getCount());
			}
			parameterMap.put("taskType", AVMActionType.REJECT_TRX.getCode());
			workspaceTaskList = new ArrayList<WorkspaceTask>();
			Object[] keySet = summaryPerModule.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				int taskCount = summaryPerModule.get((String) keySet[i]).intValue();
				if (taskCount > 0) {
					parameterMap.put("moduleId", (String) keySet[i]);
					WorkspaceTask workspaceTask = (WorkspaceTask) session.selectOne("TransactionAndModule.getWorkspaceTask", parameterMap);
					if (workspaceTask != null) {
						workspaceTask.setTaskCount(taskCount);
						workspaceTaskList.add(workspaceTask);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return workspaceTaskList;

	}

	/**
	 * Runs one query per privilege id and concatenates the transaction types it returns, keeping
	 * duplicates. For example, p1 → [4, 5] and p2 → [5] give [4, 5, 5]. An empty input still opens
	 * a session and returns an empty list.
	 */
	public List<Integer> getTrxTypeListFromFunctionList(List<UUID> privilegeList) throws DraritorException {
		Map<String, Object> parameterMap = new HashMap<String, Object>();
		SqlSession session = null;
		List<Integer> results = new ArrayList<Integer>();
		try {
			session = getSqlSession();
			AVMTransactionTypePrivilegeMapper mapper = session.getMapper(AVMTransactionTypePrivilegeMapper.class);

			for (UUID privilegeId : privilegeList) {
				// One map is reused across iterations, and only "privilegeId" changes between
				// queries.
				parameterMap.put("privilegeId", privilegeId);
				List<Integer> result = mapper.getTransactionType(parameterMap);
				if (result != null)
					results.addAll(result);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return results;
	}

	public List<Privilege> getRemainingFunctions(List<Privilege> privilegeList, UUID branchId) throws DraritorException {
		List<Privilege> unmappedFunctions = new ArrayList<Privilege>();
		// Starts from a copy of every input privilege and removes those with a transaction type
		// mapped at the branch, so the result holds the privileges still unmapped there.
		unmappedFunctions.addAll(privilegeList);
		SqlSession session = null;
		try {
			session = getSqlSession();
			List<UUID> privilegeIds = new ArrayList<UUID>();
			for (Privilege privilege : privilegeList)
				privilegeIds.add(privilege.getPermissionId());
			// This call and getMappedPrivilegeId each open their own session while this method's
			// session is still open.
			List<Integer> trxTypeList = getTrxTypeListFromFunctionList(privilegeIds);
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			List<Integer> mappedTrxTypeList = new ArrayList<Integer>();
			for (Integer trxType : trxTypeList) {
				AVMTransactionTypeNodeMapping mapping = new AVMTransactionTypeNodeMapping();
				mapping.setBranchId(branchId);
				mapping.setTrxType(trxType.intValue());
				logger.info("trxType:" + trxType + "branchId" + branchId);
				// A non-null result means the transaction type has a mapping at this branch.
				Integer result = mapper.getMappedTransactionType(mapping);
				if (result != null)
					mappedTrxTypeList.add(trxType);
			}
			// A privilege with several transaction types counts as mapped if any one of its types
			// is mapped. For example, P1 with types 4 and 6, where only 6 is mapped, is still
			// removed.
			List<UUID> mappedPrivilegeIds = getMappedPrivilegeId(mappedTrxTypeList);
			HashMap<String, Privilege> privilegeMap = new HashMap<String, Privilege>();
			for (int i = 0; i < privilegeList.size(); i++) {
				privilegeMap.put(privilegeList.get(i).getPermissionId().toString(), privilegeList.get(i));
			}
			for (int i = 0; i < mappedPrivilegeIds.size(); i++) {
				Privilege privilege = privilegeMap.get(mappedPrivilegeIds.get(i).toString());

				// List.remove drops one equal element per mapped id. For example, input [P1 (type
				// 4), P2 (type 7)] with only type 4 mapped leaves [P2].
				unmappedFunctions.remove(privilege);
			}
			for (int i = 0; i < privilegeList.size(); i++)
				logger.info(privilegeList.get(i).getPermissionName());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return unmappedFunctions;
	}

	public List<Map<String, AVM>> getMappedAVMAndFunctions(List<Privilege> privilegeList, UUID branchId) throws DraritorException {
		List<Privilege> unmappedFunctions = new ArrayList<Privilege>();
		List<Map<String, AVM>> mappedAVMAndFunctions = new ArrayList<Map<String, AVM>>();
		unmappedFunctions.addAll(privilegeList);
		SqlSession session = null;
		try {
			session = getSqlSession();
			List<UUID> privilegeIds = new ArrayList<UUID>();
			for (Privilege privilege : privilegeList)
				privilegeIds.add(privilege.getPermissionId());
			List<Integer> trxTypeList = getTrxTypeListFromFunctionList(privilegeIds);
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			List<Integer> mappedTrxTypeList = new ArrayList<Integer>();
			List<AVMTransactionTypeNodeMapping> mappedAVMFunctionList = new ArrayList<AVMTransactionTypeNodeMapping>();
			for (Integer trxType : trxTypeList) {
				AVMTransactionTypeNodeMapping mapping = new AVMTransactionTypeNodeMapping();
				mapping.setBranchId(branchId);
				mapping.setTrxType(trxType.intValue());
				logger.info("trxType:" + trxType + "branchId" + branchId);
				AVMTransactionTypeNodeMapping mappingResult = mapper.getMappedAVMAndTrxType(mapping);
				if (mappingResult != null) {
					mappedTrxTypeList.add(trxType);
					mappedAVMFunctionList.add(mappingResult);
				}
			}
			List<UUID> mappedPrivilegeIds = getMappedPrivilegeId(mappedTrxTypeList);
			HashMap<String, Privilege> privilegeMap = new HashMap<String, Privilege>();
			for (int i = 0; i < privilegeList.size(); i++) {
				privilegeMap.put(privilegeList.get(i).getPermissionId().toString(), privilegeList.get(i));
			}
			for (int i = 0; i < mappedPrivilegeIds.size(); i++) {
			}
			for (int i = 0; i < privilegeList.size(); i++)
				logger.info(privilegeList.get(i).getPermissionName());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return mappedAVMAndFunctions;
	}

	public List<Privilege> filterFunctionsAtSpecifiedBranch(List<Privilege> privilegeList, UUID branchId)
			throws DraritorException {
        List<Privilege> filteredPrivileges = new ArrayList<Privilege>();
		SqlSession session = null;
		try {
			session = getSqlSession();
			List<UUID> privilegeIds = new ArrayList<UUID>();
			for (Privilege privilege : privilegeList)
				privilegeIds.add(privilege.getPermissionId());
			List<Integer> trxTypeList = getTrxTypeListFromFunctionList(privilegeIds);
			AVMTransactionTypeNodeMapper mapper = session.getMapper(AVMTransactionTypeNodeMapper.class);
			List<Integer> mappedTrxTypeList = new ArrayList<Integer>();
			for (Integer trxType : trxTypeList) {
                AVMTransactionTypeNodeMapping mapping = new AVMTransactionTypeNodeMapping();
				mapping.setBranchId(branchId);
				mapping.setTrxType(trxType.intValue());
				Integer result = mapper.getMappedTransactionType(mapping);
				if (result != null)
					mappedTrxTypeList.add(trxType);
			}
			List<UUID> mappedPrivilegeIds = getMappedPrivilegeId(mappedTrxTypeList);
			HashMap<String, Privilege> privilegeMap = new HashMap<String, Privilege>();
			for (int i = 0; i < privilegeList.size(); i++) {
                privilegeMap.put(privilegeList.get(i).getPermissionId().toString(), privilegeList.get(i));
			}
			// The output follows the order of the mapped transaction types, one entry per type. A
			// privilege with two mapped types therefore appears twice. It complements
			// getRemainingFunctions, which returns the unmapped privileges.
			for (int i = 0; i < mappedPrivilegeIds.size(); i++) {
                Privilege privilege = privilegeMap.get(mappedPrivilegeIds.get(i).toString());
				filteredPrivileges.add(privilege);
			}
			for (int i = 0; i < privilegeList.size(); i++)
				logger.info(privilegeList.get(i).getPermissionName());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return filteredPrivileges;
	}

	/**
	 * Returns exactly one privilege id per transaction type, in input order and with duplicates
	 * kept, so position i of the output belongs to position i of the input.
	 */
	public List<UUID> getMappedPrivilegeId(List<Integer> trxTypeList) throws DraritorException {
		SqlSession session = null;
		List<UUID> privilegeIdList = new ArrayList<UUID>();
		try {
			session = getSqlSession();
			AVMTransactionTypePrivilegeMapper mapper = session.getMapper(AVMTransactionTypePrivilegeMapper.class);
			for (Integer trxType : trxTypeList) {
				// Each transaction type is resolved on its own through the "privilegeId" column of
				// its single row.
				Map<String, Object> resultMap = mapper.getPrivilege(trxType.intValue());
				UUID privilegeId = (UUID) resultMap.get("privilegeId");
				privilegeIdList.add(privilegeId);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return privilegeIdList;
	}

	/**
	 * Looks up the AVM and function mapping row for each transaction type at the branch, keeping
	 * each distinct row once.
	 */
	public List<Map<String, Object>> getAVMAndFunctionMapping(List<Integer> trxTypeList, UUID branchId)
			throws DraritorException {
		SqlSession session = null;
		List<Map<String, Object>> mappingResult = new ArrayList<Map<String, Object>>();
		try {
			session = getSqlSession();
			AVMTransactionTypePrivilegeMapper mapper = session.getMapper(AVMTransactionTypePrivilegeMapper.class);
			for (Integer trxType : trxTypeList) {
                Map<String, Object> parameterMap = new HashMap<String, Object>();
				parameterMap.put("trxType", trxType);
				parameterMap.put("branchId", branchId);
				Map<String, Object> resultMap = mapper.getMappedAVMAndFunction(parameterMap);
				// contains compares maps by their entries. Two transaction types that return
				// identical rows therefore add only one entry, in order of first appearance.
				if (!mappingResult.contains(resultMap))
					mappingResult.add(resultMap);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return mappingResult;
	}

	/**
	 * Writes one row per (transaction type, level) pair, where a domain's position in domainIdList
	 * is its level number, starting at 0. For example, types [4, 5] with domains [D0, D1, D2] give
	 * six rows.
	 */
	public void mapAVMLevelAndTrxTypeAndDomain(UUID avmId, List<Integer> trxTypeList, List<UUID> domainIdList)
			throws DraritorException {
		SqlSession session = null;
		try {
			session = getSqlSession();
			AVMLevelTransactionTypeDomainMapper mapper = session.getMapper(AVMLevelTransactionTypeDomainMapper.class);

			for (Iterator<Integer> iterator = trxTypeList.iterator(); iterator.hasNext();) {
				int trxType = iterator.next().intValue();
				for (int level = 0; level < domainIdList.size(); level++) {
					AVMLevelTransactionTypeDomain mapping = new AVMLevelTransactionTypeDomain(avmId, level, trxType,
							domainIdList.get(level));

					mapper.insertNewMapping(mapping);
				}
			}
			// A single commit follows all inserts, so a failure in any insert skips the commit and
			// jumps to the catch block.
			session.commit();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * Each level's row replaces the level's stored one, if any. All rows are written before the one
	 * commit, so the commit is reached only if every write succeeds.
	 */
	public void mapAVMLevelAndDomain(List<AVMLevelDomain> avmLevelDomainList) throws DraritorException {
		SqlSession session = null;
		try {
			session = getSqlSession();
			AVMLevelDomainMapper mapper = session.getMapper(AVMLevelDomainMapper.class);

			for (AVMLevelDomain avmLevelDomain : avmLevelDomainList) {
				// Because the delete runs before the insert, saving the same level again leaves
				// one row for it, not two.
				mapper.deleteMapping(avmLevelDomain);
				mapper.insertNewMapping(avmLevelDomain);
			}
			session.commit();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * Returns the domain stored for one level of an AVM, or null when the level has none. A stored
	 * DEFAULT_DOMAIN id is returned as it is, without the label substitution done in
	 * getAVMLevelDomainList.
	 */
	public UUID getDomainId(UUID avmId, int levelSequence) throws DraritorException {
		SqlSession session = null;
		UUID domainId = null;
		try {
			session = getSqlSession();
			AVMLevelDomainMapper mapper = session.getMapper(AVMLevelDomainMapper.class);
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("avmId", avmId);
			parameterMap.put("levelSequence", Integer.valueOf(levelSequence));
			Map<String, Object> resultMap = mapper.getDomainId(parameterMap);
			if (resultMap != null)
				domainId = (UUID) resultMap.get("domainId");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return domainId;
	}

	public AVMLevelTransactionTypeDomain getApproverDomain(UUID avmId, int levelSequence) throws DraritorException {
		SqlSession session = null;
		AVMLevelTransactionTypeDomain result = null;
		try {
			session = getSqlSession();

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return result;
	}

	/**
	 * Loads an AVM's level-domain rows and fills in the AVM id, domain name and domain description
	 * of each row. Failures are logged, not rethrown. The result is null if the query fails, and
	 * otherwise is the loaded list with rows enriched up to the failure.
	 */
	public List<AVMLevelDomain> getAVMLevelDomainList(UUID avmId) {
		SqlSession session = null;
		List<AVMLevelDomain> avmLevelDomainList = null;
		try {
			session = getSqlSession();
			AVMLevelDomainMapper mapper = session.getMapper(AVMLevelDomainMapper.class);
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("avmId", avmId);
			avmLevelDomainList = mapper.getAVMLevelDomains(parameterMap);
			DomainManager domainManager = (DomainManager) ContextHelper.getApplicationContext().getBean("DomainManager");
			for (AVMLevelDomain avmLevelDomain : avmLevelDomainList) {
				avmLevelDomain.setAvmId(avmId);
				// Only a real domain id is looked up in the DomainManager. The sentinel gets
				// DEFAULT_DOMAIN_DESC as both its name and its description.
				if (!avmLevelDomain.getDomainId().equals(DEFAULT_DOMAIN)) {
					Domain domain = domainManager.getDomain(avmLevelDomain.getDomainId());
					avmLevelDomain.setDomainName(domain.getDomainName());
					avmLevelDomain.setDomainDescription(domain.getDescription());
				} else {
					avmLevelDomain.setDomainName(DEFAULT_DOMAIN_DESC);
					avmLevelDomain.setDomainDescription(DEFAULT_DOMAIN_DESC);
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return avmLevelDomainList;
	}

	/**
	 * Delegates straight to the mapping DAO. Any exception passes through unwrapped.
	 */
	public void deleteMappedAVMAndTrxTypeListAndBranch(UUID avmId, List<Integer> trxTypeList, UUID branchId)
			throws DraritorException {
		MyBatisAVMTransactionTypeNodeMappingDAO mappingDAO = (MyBatisAVMTransactionTypeNodeMappingDAO) ContextHelper.getApplicationContext().getBean("AVMTransactionTypeNodeMappingDAO");
		mappingDAO.deleteMappedAVMAndTrxTypeListAndBranch(avmId, trxTypeList, branchId);

	}

	/**
	 * Loads the mapping rows for the given AVMs and adds display names to each. Every row costs
	 * one AVM lookup and one branch-detail lookup, so the number of calls grows with the number of
	 * rows.
	 */
	public List<AVMAndTrxTypeAndBranch> getMappedAVM(List<UUID> avmIdList) throws DraritorException {
		MyBatisAVMTransactionTypeNodeMappingDAO mappingDAO = (MyBatisAVMTransactionTypeNodeMappingDAO) ContextHelper.getApplicationContext().getBean("AVMTransactionTypeNodeMappingDAO");
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		AVMSetupManager avmSetupManager = (AVMSetupManager) BasicHelper.getApplicationContext().getBean("avmSetupManager");
		List<AVMTransactionTypeNodeMapping> mappings = mappingDAO.getMappedAVM(avmIdList);
		List<AVMAndTrxTypeAndBranch> mappingList = new ArrayList<AVMAndTrxTypeAndBranch>();
		for (AVMTransactionTypeNodeMapping mapping : mappings) {
			AVM avm = avmSetupManager.getAVMById(mapping.getAvmId());
			Branch branch = branchEngine.loadBranchDetail(mapping.getBranchId());
			AVMAndTrxTypeAndBranch avmTrxTypeBranchMapping = new AVMAndTrxTypeAndBranch();
			avmTrxTypeBranchMapping.setAvmId(mapping.getAvmId());
			avmTrxTypeBranchMapping.setAvmName(avm.getAvmName());
			avmTrxTypeBranchMapping.setBranchId(mapping.getBranchId());
			avmTrxTypeBranchMapping.setBranchName(branch.getBranchName());
			avmTrxTypeBranchMapping.setTrxType(mapping.getTrxType());
			mappingList.add(avmTrxTypeBranchMapping);
		}
		return mappingList;
	}

	public List<AVMAndTrxTypeAndBranch> searchMappedAVMAndFunction(List<UUID> avmIdList, int offset, int limit)
			throws DraritorException {
		MyBatisAVMTransactionTypeNodeMappingDAO mappingDAO = (MyBatisAVMTransactionTypeNodeMappingDAO) ContextHelper.getApplicationContext().getBean("AVMTransactionTypeNodeMappingDAO");
		BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");
		AVMSetupManager avmSetupManager = (AVMSetupManager) BasicHelper.getApplicationContext().getBean("avmSetupManager");
		// The offset and limit are passed to the DAO, so only that page is enriched.
		// countMappedAVM gives the total for the same id list.
		List<AVMTransactionTypeNodeMapping> mappings = mappingDAO.searchMappedAVM(avmIdList, offset, limit);
		List<AVMAndTrxTypeAndBranch> mappingList = new ArrayList<AVMAndTrxTypeAndBranch>();
		for (AVMTransactionTypeNodeMapping mapping : mappings) {
			AVM avm = avmSetupManager.getAVMById(mapping.getAvmId());
			Branch branch = branchEngine.loadBranchDetail(mapping.getBranchId());
			AVMAndTrxTypeAndBranch avmTrxTypeBranchMapping = new AVMAndTrxTypeAndBranch();
			avmTrxTypeBranchMapping.setAvmId(mapping.getAvmId());
			avmTrxTypeBranchMapping.setAvmName(avm.getAvmName());
			avmTrxTypeBranchMapping.setBranchId(mapping.getBranchId());
			avmTrxTypeBranchMapping.setBranchName(branch.getBranchName());
			avmTrxTypeBranchMapping.setTrxType(mapping.getTrxType());
			mappingList.add(avmTrxTypeBranchMapping);
		}
		return mappingList;
	}
	
	/**
	 * Total number of mapping rows for the id list, for use alongside searchMappedAVMAndFunction
	 * paging.
	 */
	public int countMappedAVM(List<UUID> avmIdList) throws DraritorException{
		MyBatisAVMTransactionTypeNodeMappingDAO mappingDAO = (MyBatisAVMTransactionTypeNodeMappingDAO) ContextHelper.getApplicationContext().getBean("AVMTransactionTypeNodeMappingDAO");
		return mappingDAO.countMappedAVM(avmIdList);
	}

	public List<Privilege> getFunctionListFromTxTypeList(List<Integer> trxTypeList) throws DraritorException {
		SqlSession session = null;
		List<Privilege> privileges = new ArrayList<Privilege>();
		// An empty list returns the empty result without opening a session.
		if (!trxTypeList.isEmpty()) {
		try {
			session = getSqlSession();
			AVMTransactionTypePrivilegeMapper mapper = session.getMapper(AVMTransactionTypePrivilegeMapper.class);
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("trxTypeList", trxTypeList);
			// All transaction types are resolved in one batched query. The privileges are then
			// loaded in one manager call, and only when at least one id came back.
			List<Map<String, Object>> privilegeIdMap = mapper.getPrivilegeIdList(parameterMap);
			List<UUID> privilegeIdList = new ArrayList<UUID>();
			for (Map<String, Object> map : privilegeIdMap) {
				UUID privilegeId = (UUID) map.get("privilegeId");
				privilegeIdList.add(privilegeId);
			}
			if ((privilegeIdList != null) && (!privilegeIdList.isEmpty()))
				privileges = privilegeManager.getPrivilegeList(privilegeIdList);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		} }
		return privileges;
	}

	/**
	 * Reads the transaction types mapped to the AVM at the branch, then turns them into
	 * privileges. An empty type list gives an empty privilege list.
	 */
	public List<Privilege> getFunctionListByAVMIdAndBranchId(UUID avmId, UUID branchId) throws DraritorException {
		MyBatisAVMTransactionTypeNodeMappingDAO mappingDAO = (MyBatisAVMTransactionTypeNodeMappingDAO) ContextHelper.getApplicationContext().getBean("AVMTransactionTypeNodeMappingDAO");
		List<Integer> trxTypeList = mappingDAO.getTrxTypeListByAVMAndBranch(avmId, branchId);
		List<Privilege> privileges = getFunctionListFromTxTypeList(trxTypeList);
		return privileges;
	}

	/**
	 * Returns the mapper's transaction types for a module. Failures are wrapped as
	 * ERROR_DATABASE_ACCESS.
	 */
	public List<Integer> getTrxTypeListPerModule(int moduleId) throws DraritorException {
		List<Integer> trxTypeList = null;
		SqlSession session = null;
		try {
			session = getSqlSession();
			TransactionAndModuleMapper mapper = session.getMapper(TransactionAndModuleMapper.class);
			trxTypeList = mapper.getTrxTypesPerModule(moduleId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return trxTypeList;
	}

	/**
	 * Keeps only the input privileges whose ids the applicable-privilege query returns. A null or
	 * empty input gives null, not an empty list.
	 */
	public List<Privilege> getApplicablePrivileges(List<Privilege> privileges) throws DraritorException {
		Map<String, Privilege> privilegesMap = new HashMap<String, Privilege>();
		List<Privilege> applicablePrivileges = null;
		SqlSession session = null;
		try {
			// Privileges are indexed by id string so that the query's UUID rows can be matched
			// back to the caller's own Privilege objects.
			if ((privileges != null) && (!privileges.isEmpty())) {
				applicablePrivileges = new ArrayList<Privilege>();
				for (Privilege privilege : privileges) {
					privilegesMap.put(privilege.getPermissionId().toString(), privilege);
				}
				session = getSqlSession();
				AVMTransactionTypePrivilegeMapper mapper = session.getMapper(AVMTransactionTypePrivilegeMapper.class);
				Map<String, Object> parameterMap = new HashMap<String, Object>();
				parameterMap.put("privileges", privileges);
				List<Map<String, Object>> applicablePrivilegeIdList = mapper.getApplicablePrivilegeId(parameterMap);
				for (Map<String, Object> item : applicablePrivilegeIdList) {
					UUID privilegeId = (UUID) item.get("privilegeId");
					// Each privilege is kept once, in order of the query rows. For example, input
					// [P1, P2, P3] with rows [P3, P1, P3] gives [P3, P1].
					if ((privilegesMap.containsKey(privilegeId.toString()))
							&& (!applicablePrivileges.contains(privilegesMap.get(privilegeId.toString()))))
						applicablePrivileges.add(privilegesMap.get(privilegeId.toString()));
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			if (session != null)
				session.close();
		}
		return applicablePrivileges;
	}

	/**
	 * Delegates to the transaction-type/module DAO. Any failure is logged and wrapped as
	 * ERROR_MANAGER.
	 */
	public List<Integer> getTrxTypeListPerModuleGroup(int moduleGroupId) throws DraritorException {
		List<Integer> trxTypeList = null;
		try {
			MyBatisAVMTrxTypeAndModuleDAO dao = (MyBatisAVMTrxTypeAndModuleDAO) BasicHelper.getApplicationContext().getBean("AVMTrxTypeAndModuleDAO");
			trxTypeList = dao.getTrxTypeListPerModuleGroup(moduleGroupId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return trxTypeList;
	}

	/**
	 * Returns the module list from the same DAO, with failures wrapped as ERROR_MANAGER.
	 */
	public List<HashMap<String, Object>> getListModule() throws DraritorException {
		List<HashMap<String, Object>> modules = null;
		try {
			MyBatisAVMTrxTypeAndModuleDAO dao = (MyBatisAVMTrxTypeAndModuleDAO) BasicHelper.getApplicationContext().getBean("AVMTrxTypeAndModuleDAO");
			modules = dao.getListModule();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return modules;
	}

	/**
	 * Same DAO query as the first step of getFunctionListByAVMIdAndBranchId, except that failures
	 * here are logged and wrapped as ERROR_MANAGER.
	 */
	public List<Integer> getMappedTrxTypeList(UUID avmId, UUID branchId) throws DraritorException {
		List<Integer> trxTypeList = null;
		try {
			MyBatisAVMTransactionTypeNodeMappingDAO dao = (MyBatisAVMTransactionTypeNodeMappingDAO) BasicHelper.getApplicationContext().getBean("AVMTransactionTypeNodeMappingDAO");
			trxTypeList = dao.getTrxTypeListByAVMAndBranch(avmId, branchId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		}
		return trxTypeList;
	}
}
