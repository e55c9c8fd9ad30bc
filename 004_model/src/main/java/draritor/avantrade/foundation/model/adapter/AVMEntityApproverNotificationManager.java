package draritor.avantrade.foundation.model.adapter;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avm.domain.AVMApprover;
import draritor.avm.domain.AVMTransaction;
import draritor.avm.manager.AVMApprovalManager;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.api.manager.ibatis.GroupManagerIbatis;
import draritor.entity.api.manager.ibatis.NodeManagerIbatis;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resolves approver groups into user nodes on the transaction's branch, or on the ancestor branch
 * whose domain the current level is mapped to.
 */
public class AVMEntityApproverNotificationManager extends AVMApprovalManager implements Serializable {

	private static final long serialVersionUID = -2151130681806090489L;
	
	private static final Logger  logger = LogManager.getLogger(AVMEntityApproverNotificationManager.class);
	
	private static final UUID	DEFAULT_DOMAIN_ID = UUID.fromString("00000000-0000-0000-0000-000000000000");

	private NodeManager nodeManager = new NodeManagerIbatis();
	private GroupManager groupManager = new GroupManagerIbatis();

	public NodeManager getNodeManager() {
		return nodeManager;
	}

	public void setNodeManager(NodeManager nodeManager) {
		this.nodeManager = nodeManager;
	}


	public GroupManager getGroupManager() {
		return groupManager;
	}

	public void setGroupManager(GroupManager groupManager) {
		this.groupManager = groupManager;
	}
	
	/**
	 * Returns user node ids for rawApproverList. Each id is tried as a group first and then as a
	 * single node. If anything throws, the error is logged and the ids collected so far are
	 * returned.
	 */
	protected List<UUID> resolveAVMApproverList(List<UUID> rawApproverList, AVMTransaction avmTransaction) {
		List<UUID> approverIdList = new ArrayList<UUID>();
		try {
			/*
			 *  applicableApproverList adalah GROUPS,
			 *  harus dicari user-user yang memiliki kelompok tersebut
			 *  
			 *  - apabila level tersebut dimapping dengan domain spesifik
			 *    maka user yang akan diambil harus mengikuti hierarki domain pada
			 *    unit kerja dari transaksi
			 *  
			 */
			
			UUID avmId = avmTransaction.getAvmId();
			int levelSequence = avmTransaction.getLevelSequence();
			AVMTransactionAndBranchMappingDAO mappingDAO = new AVMTransactionAndBranchMappingDAO();
			// branchId can be reassigned inside the loop, and the new value carries over to later
			// approvers. Their parent lookup then starts from the branch already resolved.
			UUID branchId = mappingDAO.getBranchId(avmTransaction.getAvmTrxId());
			
			AVMEntityHelper avmEntityHelper = (AVMEntityHelper)ContextHelper.getApplicationContext().getBean(
					"AVMEntityHelper");
			
			/*
			 * domain ditentukan berdasarkan level
			 */
			UUID domainId = avmEntityHelper.getDomainId(avmId, levelSequence);
			
			for (UUID approverId: rawApproverList) {
				
				/*
				 * find the branch of the domain id
				 */
				if (! domainId.equals(DEFAULT_DOMAIN_ID)) {
					List<Node> parentNodes = new ArrayList<Node>();
					parentNodes.addAll(nodeManager.getAllParentNodes(branchId));
					/*
					 * 	+ there exist a case where the domain may be
					 *    attached to the root branch.
					 */
					if (parentNodes.size() > 1) {
						boolean found = false;
						// Takes the first parent, in returned order, whose domain matches. If none
						// matches, branchId keeps its value.
						for (int i = 0; ! found && i < parentNodes.size(); i++) {
							if (parentNodes.get(i).getDomainId().equals(domainId)) {
								branchId = parentNodes.get(i).getNodeId();
								found = true;
							}
						}
					}
				}
				
				logger.info("branch Id : " +  branchId +  " group Id : " + approverId);
				// The approver id is looked up as a group, then the group with the same name under
				// the resolved branch, and that branch's members of it are taken.
				NodeGroup nodeGroup = groupManager.getGroup(approverId);
				List<Node> nodeList = new ArrayList<Node>();
				if (nodeGroup != null) {
					/*
					 * harus mencari ke cabang pemrakarsa tersebut
					 */
					NodeGroup group = groupManager.getGroup(nodeGroup.getGroupName(),branchId);
					if (group != null)	{
						nodeList.addAll(nodeManager.getBranchUsersByGroup(branchId,group.getGroupId()));
					}
				}
				// This covers an id that is not a group, a group with no same-named group at the
				// branch, or a group with no members. In each case the id is tried as a single
				// user node.
				if (nodeList == null || nodeList.isEmpty())	{
					Node node = null;
					node = nodeManager.getNode(approverId);
					if (node != null)	{
						/*
						 * only a user placed directly on the resolved
						 * unit kerja is included in the approver list
						 */
						if (node.getParentNode().equals(branchId))	{
							approverIdList.add(node.getNodeId());
						}
					}
				} else {
					for (Node node: nodeList) {
						// Ids are not deduplicated, so a user reached through two groups is added
						// twice.
						approverIdList.add(node.getNodeId());
					}
				}
				logger.info("APPROVALIDLIST : " + approverIdList);
				for (UUID id: approverIdList)  {
					logger.info("approval id : " + id);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return approverIdList;
	}
	
	/**
	 * Counts the approvers set up for the transaction's current level, resolving the branch the
	 * same way as resolveAVMApproverList. A group adds its members at the resolved branch, and 0
	 * if no same-named group exists there. A non-group id adds 1 when that node is placed directly
	 * on the resolved branch. Errors
	 * before the loop propagate, while errors inside the loop are logged and the partial count is
	 * returned.
	 */
	private int countApprover(List<UUID> approverList, AVMTransaction avmTransaction) throws DraritorException {
		
		int count = 0;
		List<AVMApprover> approvers = this.getAvmSetupManager().getAVMApproversByLevel(avmTransaction.getAvmId(),
				avmTransaction.getLevelSequence());
		AVMTransactionAndBranchMappingDAO mappingDAO = new AVMTransactionAndBranchMappingDAO();
		UUID branchId = mappingDAO.getBranchId(avmTransaction.getAvmTrxId());
		
		AVMEntityHelper avmEntityHelper = (AVMEntityHelper)ContextHelper.getApplicationContext().getBean(
				"AVMEntityHelper");
		
		UUID domainId = avmEntityHelper.getDomainId(avmTransaction.getAvmId(), avmTransaction.getLevelSequence());
		
		try	{
			for(AVMApprover approver : approvers)	{
				UUID approverId = approver.getApproverId();
				NodeGroup group = groupManager.getGroup(approverId);
				if (! domainId.equals(DEFAULT_DOMAIN_ID)) {
					List<Node> parentNodes = new ArrayList<Node>();
					parentNodes.addAll(nodeManager.getAllParentNodes(branchId));
					if (parentNodes.size() > 1) {
						boolean found = false;
						for (int i = 0; ! found && i < parentNodes.size(); i++) {
							if (parentNodes.get(i).getDomainId().equals(domainId)) {
								branchId = parentNodes.get(i).getNodeId();
								found = true;
							}
						}
					}
				} 
				if (group != null)	{
					NodeGroup nodeGroup = groupManager.getGroup(group.getGroupName(),branchId);
					if (nodeGroup != null)	{
						count = count + nodeManager.getBranchUsersByGroup(branchId,nodeGroup.getGroupId()).size();
					}
				} else {
					Node node = nodeManager.getNode(approverId);
					if (null != node && node.getParentNode().equals(branchId)) {
						count++;
					}
				}
			}
			logger.debug("AVM approverCounts : " + count);
		} catch(Exception ex)	{
			logger.error(ex.getMessage(), ex);
		}
		
		return count;
	}

	@Override
	protected boolean isApproverCountInsufficient(List<UUID> approverList,
			AVMTransaction avmTransaction, int priority) throws DraritorException {
		// Example: 2 countable approvers with 3 approvals remaining gives true.
		return this.countApprover(approverList, avmTransaction) < avmTransaction.getRemainingApproval();
	}


	@Override
	protected boolean isApproverMissing(List<UUID> approverList, AVMTransaction avmTransaction, int priority) throws DraritorException {
		// True only when none of the level's approvers resolves to a user.
		return this.countApprover(approverList, avmTransaction) == 0;
	}

	
}
