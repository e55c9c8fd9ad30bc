/*
 * Mirrors branch records into an entity model of nodes, node groups, privileges and app-group
 * mappings, looking up its managers and DAOs in the application context on every public call.
 * Insert creates the node and copies each mapped group of the parent node onto it. Update, when
 * the parent changes, deletes the groups of the nodes returned for the branch, rebuilds them from
 * the new parent's groups, reattaches affected users, then updates the node. Delete removes
 * groups, privileges, mappings and the node only when the branch list has exactly one entry.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.dao.GroupDAO;
import draritor.avantrade.foundation.model.dao.UserDAO;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.GroupEntity;
import draritor.avantrade.foundation.model.domain.User;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.api.manager.PrincipalManager;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.PrincipalPrivilege;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BranchEntityManager {

	private static final Logger log = LogManager.getLogger(BranchEntityManager.class);
	private NodeManager nodeMgr = null;
	private GroupManager nodeGroupMgr = null;
	private GroupDAO groupDAO = null;
	private PrincipalManager principalMgr = null;
	/**
	 * Bean name used by both user helpers to fetch the UserDAO.
	 */
	private final static String DAO_ID = "userDAO";
	private final static String SYSTEM = "SYSTEM";
	/**
	 * Set once when the instance is built, so every user stamped by setEntityGroupUser gets this
	 * same instant rather than the time of the update.
	 */
	private Date now = new Date();
	
	/**
	 * Returns the sum of the counts from every insert and grant call. The branch name is used as
	 * both node name and description, and the affiliate branch becomes the parent node.
	 */
	public int insertBranchToEntity(Branch branch) throws Exception
	{
		
		Node node = new Node();
		node.setNodeId(branch.getBranchId());
		node.setNodeName(branch.getBranchName());
		node.setNodeStatus(BooleanStatus.Yes.getCode());
		node.setNodeDescription(branch.getBranchName());
		node.setDomainId(branch.getBranchClass());
		node.setParentNode(branch.getAffiliateBranchId());
		
		int result = 0;
		try {
			// Beans are fetched on each call and stored into the shared fields, overwriting
			// whatever a previous call left there.
			nodeMgr = (NodeManager)ContextHelper.getApplicationContext().getBean("NodeManager");
			nodeGroupMgr =(GroupManager)ContextHelper.getApplicationContext().getBean("GroupManager");
			principalMgr = (PrincipalManager)ContextHelper.getApplicationContext().getBean("PrincipalManager");
			groupDAO = (GroupDAO)ContextHelper.getApplicationContext().getBean("GroupDAO");
			
			result += nodeMgr.insertNode(node,null);
			
			// The parent's groups act as templates; a node with no parent groups gets only the
			// node insert, giving a result of that insert's count.
			List<NodeGroup> parentGroupList = nodeGroupMgr.getAllGroupList(node.getParentNode());
			if(parentGroupList!=null&&parentGroupList.size()>0)
			{
				for(NodeGroup ng:parentGroupList)
				{
					log.info("entity group: {}", ng);
					Group group = groupDAO.getMappedGroup(ng.getGroupId());
					// A parent group with no mapped app group is skipped entirely: no privileges,
					// group or mapping is created for it.
					if(group==null)
						continue;
					UUID appGroupId = groupDAO.getMappedGroup(ng.getGroupId()).getGroupId();
					log.info("app group: {}", appGroupId);

					// A fresh id per copied group keeps the child's group distinct from the
					// parent's.
					UUID groupId = UUID.randomUUID();
					List<PrincipalPrivilege> principalPrivileges = principalMgr.getPrincipalsPrivileges(ng.getGroupId());
					
					// Each fetched privilege object is retargeted to the new group and node before
					// granting, so a parent group with 3 privileges adds 3 grant counts.
					for (PrincipalPrivilege pp : principalPrivileges)
					{
						pp.setPrincipalId(groupId);
						pp.setContextId(node.getNodeId());
						result += principalMgr.grantPrivilegeToPrincipal(pp);
					}
					
					// The parent's NodeGroup object is mutated and reused as the child's record,
					// keeping its name.
					ng.setGroupId(groupId);
					ng.setContextId(node.getNodeId());
					
					GroupEntity ge = new GroupEntity();
					ge.setAppGroupId(appGroupId);
					ge.setEntityGroupId(groupId);
					
					result += nodeGroupMgr.insertGroup(ng);
					result += groupDAO.insertGroupMapping(ge);
										
					
				}
			}

		}catch(Exception e)
		{
			// Only the message is logged; work already done before the failure is not undone here.
			log.error(e.getMessage());
			throw e;
		}
		
		return result;
		
		
	}
	
	/**
	 * Requires the branch's affiliate id to be non-null and a node to exist for the branch, since
	 * both parent ids are compared with equals.
	 */
	public int updateBranchInEntity(Branch branch) throws Exception
	{
		nodeMgr = (NodeManager)ContextHelper.getApplicationContext().getBean("NodeManager");
		nodeGroupMgr =(GroupManager)ContextHelper.getApplicationContext().getBean("GroupManager");
		principalMgr = (PrincipalManager)ContextHelper.getApplicationContext().getBean("PrincipalManager");
		groupDAO = (GroupDAO)ContextHelper.getApplicationContext().getBean("GroupDAO");
		Node node = new Node();
		node.setNodeId(branch.getBranchId());
		node.setNodeName(branch.getBranchName());
		node.setNodeStatus(BooleanStatus.Yes.getCode());
		node.setNodeDescription(branch.getBranchName());
		node.setDomainId(branch.getBranchClass());
		node.setParentNode(branch.getAffiliateBranchId());
		
		// Read before updateNode so the stored parent can be compared with the new one.
		Node oldNode = nodeMgr.getNode(branch.getBranchId());
		
		
		int result = 0;

		// Both maps are keyed by user name; a user found under several groups keeps the last user
		// object and the last group name seen.
		final HashMap<String, User> userMap = new HashMap<String, User>();
		final HashMap<String, String> groupName = new HashMap<String, String>();
		List<User> user = null;
		try {
			
			if(!node.getParentNode().equals(oldNode.getParentNode()))
			{
				// parent branch has changed
				
				List<Node> branchList = nodeMgr.getBranchList(branch.getBranchId());
				
				
				if(branchList!=null)
				{

					for(Node brnch: branchList)
					{
						List<NodeGroup> nodeGroups = nodeGroupMgr.getAllGroupList(brnch.getNodeId());
						for(NodeGroup ng:nodeGroups)
						{
							
							// The helper clears each user's group ids in storage but returns the
							// users as loaded, still carrying their old ids.
							user = setUserBranchAffilliate(ng.getGroupId());
							if(user != null && !user.isEmpty()){
								for(User usr: user){
									userMap.put(usr.getUserName(), usr);
									groupName.put(usr.getUserName(), ng.getGroupName());
								}
							}
							// Privileges, then the app mapping, then the group itself are removed
							// for each group of each node in the list.
							result += principalMgr.removePrincipalPrivilege(ng.getGroupId(), ng.getContextId());
							result += groupDAO.deleteMappingByEntityGroupId(ng.getGroupId());
							result += nodeGroupMgr.deleteGroup(ng.getGroupId());
						}
					}
				}
				
				List<NodeGroup> parentGroupList = nodeGroupMgr.getAllGroupList(node.getParentNode());
				// Holds the same user objects as userMap; setEntityGroupUser removes users from
				// this list once matched, so each user is matched at most once, while userMap
				// keeps them all.
				List<User> listuser = new ArrayList<User>();
				if(!userMap.isEmpty()){
					listuser.addAll(userMap.values());
				}
				
				// Rebuilding needs both a non-empty parent group list and a branch list.
				if(parentGroupList!=null&&parentGroupList.size()>0&&branchList!=null)
				{
					for(Node brnch: branchList)
					{
						for(NodeGroup ng:parentGroupList)
						{
							log.info("entity group: {}", ng);
							// ng is mutated at the end of each pass, so for the second and later
							// nodes ng.getGroupId() returns the id assigned in the previous pass.
							final Group appGroup = groupDAO.getMappedGroup(ng.getGroupId());
							if(appGroup ==null)
								continue;
							
							UUID appGroupId = appGroup.getGroupId();
							log.info("app group: {}", appGroup);
		
							
							
							// Reuses the id of a group with the same name already on this node;
							// otherwise a new random id is used.
							UUID existingGroupId = getNodeGroupIdByGroupNameAndContextId(ng.getGroupName(), brnch.getNodeId(), nodeGroupMgr);
							UUID groupId = existingGroupId != null ? existingGroupId : UUID.randomUUID();
							List<PrincipalPrivilege> principalPrivileges = principalMgr.getPrincipalsPrivileges(ng.getGroupId());

							for (PrincipalPrivilege pp : principalPrivileges)
							{
								pp.setPrincipalId(groupId);
								pp.setContextId(brnch.getNodeId());
								result += principalMgr.grantPrivilegeToPrincipal(pp);
							}
							
							ng.setGroupId(groupId);
							ng.setContextId(brnch.getNodeId());
							
							final GroupEntity ge = new GroupEntity();
							ge.setAppGroupId(appGroupId);
							ge.setEntityGroupId(groupId);
							
							// A reused id means the group row exists, so it is updated instead of
							// inserted; the mapping is inserted in both cases.
							if (existingGroupId == null) {
								result += nodeGroupMgr.insertGroup(ng);
							} else {
								result += nodeGroupMgr.updateGroup(ng);
							}
							
							result += groupDAO.insertGroupMapping(ge);
							
							// Update User if exists
							if(!listuser.isEmpty() && listuser!=null)
							{
								// Stamps the new entity group id onto users whose context, app
								// group and recorded group name match this rebuilt group.
								setEntityGroupUser(listuser, groupName, ge, ng);
							}
							
						}
					}
				}
				
				
			}

			
			// Runs even when the parent is unchanged, in which case userMap is empty and no user
			// is touched.
			UserEntityManager userEntityManager = (UserEntityManager)ContextHelper.getApplicationContext().getBean("userEntityManager");
			
			if(!userMap.isEmpty())
			{
				for(User usr: userMap.values())
				{
					// The user objects here carry any entity group id set by setEntityGroupUser,
					// since the list and the map share them.
					userEntityManager.updateUserInEntity(usr);
				}
			}

			// The node row is updated last, after all group work has succeeded.
			result += nodeMgr.updateNode(node);
		}catch(Exception e)
		{
			log.error(e.getMessage());
			throw e;
		}
		
		return result;
		
		
	}
	
	/**
	 * Linear search returning the first group whose name equals groupName; null when the list is
	 * null, empty or has no match.
	 */
	private UUID getNodeGroupIdByGroupNameAndContextId(String groupName, UUID contextId, GroupManager nodeGroupMgr) throws Exception{
		List<NodeGroup> listNodeGroups = nodeGroupMgr.getAllGroupList(contextId);
		if(listNodeGroups!=null && !listNodeGroups.isEmpty()){
			for(NodeGroup nodeGroup : listNodeGroups){
				if(nodeGroup.getGroupName().equals(groupName)){
					return nodeGroup.getGroupId();
				}
			}
		}
		return null;
	}
	
	/**
	 * Users are matched on the rebuilt group's context, its app group id and the group name
	 * recorded for them; matched users get audit fields, are persisted and removed from lsUser.
	 */
	private void setEntityGroupUser(List<User> lsUser,HashMap<String, String> grp, GroupEntity ge, NodeGroup ng) throws Exception 
	{

		try
		{
			final UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
			String groupName = null;
			Iterator<User> it = lsUser.iterator();
			while (it.hasNext()) {
				User user = it.next();
				groupName = grp.get(user.getUserName());
				
				if(user.getContextId().equals(ng.getContextId()) &&
						user.getGroupId().equals(ge.getAppGroupId()) &&
						groupName.equals(ng.getGroupName())){
					user.setEntityGroupId(ge.getEntityGroupId());
					log.info("user group id:"+user.getGroupId());
					log.info("user entity group id:"+user.getEntityGroupId());
					user.setLastUpdatedBy(SYSTEM);
					user.setLastUpdatedDate(now);
					
					userDAO.updateUser(user);
					it.remove();
				}
				
			}
			
			// Reports how many users no group has matched so far.
			log.info("remain updated " + lsUser.size()+ " user.");
			
		}catch(Exception e)
		{
			log.error(e.getMessage());
			throw e;
		}
	}
	
	
	public int deleteBranchFromEntity(UUID branchId) throws Exception{
		int result = 0;
		try {
			nodeMgr = (NodeManager)ContextHelper.getApplicationContext().getBean("NodeManager");
			nodeGroupMgr =(GroupManager)ContextHelper.getApplicationContext().getBean("GroupManager");
			groupDAO = (GroupDAO)ContextHelper.getApplicationContext().getBean("GroupDAO");
			principalMgr = (PrincipalManager)ContextHelper.getApplicationContext().getBean("PrincipalManager");
			
			List<Node> branchList = nodeMgr.getBranchList(branchId);
			
			// Any other size, including zero, deletes nothing and returns 0.
			if(branchList.size()==1)
			{
				List<NodeGroup> nodeGroups = nodeGroupMgr.getAllGroupList(branchId);
				for(NodeGroup ng:nodeGroups)
				{
					// Privileges are removed with the branch id itself as context.
					result += principalMgr.removePrincipalPrivilege(ng.getGroupId(), branchId);
					result += groupDAO.deleteMappingByEntityGroupId(ng.getGroupId());
					result += nodeGroupMgr.deleteGroup(ng.getGroupId());
				}
				result += nodeMgr.deleteNode(branchId);
			}
			
			
						
		}catch(Exception e)
		{
			log.error(e.getMessage());
			throw e;
		}
		
		return result;
		
	}
	
	/**
	 * Loads the users tied to the entity group and, for each, writes a new User holding only the
	 * node id with null group ids; the returned list keeps the loaded values, or is null when the
	 * DAO returns null.
	 */
	private List<User> setUserBranchAffilliate(UUID entityGroupId) throws Exception
	{
		List<User> listUser = null;
		final UserDAO userDAO = (UserDAO) ContextHelper.getApplicationContext().getBean(DAO_ID);
		try {
			listUser = userDAO.getUserByBranch(entityGroupId);
			if(listUser!=null)
			{
				for(User user : listUser)
				{
					log.info("Set group and entity group to null");
					
					log.info("user group id:"+user.getGroupId());
					log.info("user entity group id:"+user.getEntityGroupId());
					
					User userEntity = new User();
					userEntity.setGroupId(null);
					userEntity.setEntityGroupId(null);
					userEntity.setNodeId(user.getNodeId());
					userDAO.updateUserEntityGroup(userEntity);
					
				}
			}
		}catch(Exception e)
		{
			log.error(e.getMessage());
			throw e;
		}
		
		return listUser;
		
	}
	

}
