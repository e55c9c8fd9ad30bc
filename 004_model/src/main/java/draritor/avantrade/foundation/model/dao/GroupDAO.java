/*
 * Keeps each application group in step with a set of per-branch entity groups and their
 * privileges, and answers lookups and counts about groups. The application group row and its
 * mapping rows go through GroupMapper. The entity groups, branch lists and privileges go through
 * the GroupManager, NodeManager and PrincipalManager beans fetched from the application context.
 * Add, update and delete work over the mapping rows that tie one application group id to many
 * entity group ids. Every public method logs any exception and rethrows it as a
 * DataAccessException carrying the database-access return code. Most methods close the session in
 * a finally block.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.GroupEntity;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.entity.api.manager.GroupManager;
import draritor.entity.api.manager.NodeManager;
import draritor.entity.api.manager.PrincipalManager;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.PrincipalPrivilege;
import draritor.util.DefaultCache;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupDAO extends CommonDAO {
	
	private static final Logger logger = LogManager.getLogger(GroupDAO.class);
	
	/**
	 * Returns whatever the mapper returns for all groups; any failure is logged and wrapped like
	 * the other methods.
	 */
	public List<Group> getAllGroup() throws DataAccessException{
		try{
			GroupMapper groupMapper = getSession().getMapper(GroupMapper.class);
			return groupMapper.getAllGroup();
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
	}
	
	/**
	 * Returns the sum of the counts from every insert and grant, so it is not a row count of one
	 * table. For example, one group insert plus two branches, each with one entity group, one
	 * mapping and three privileges, gives 1 + 2 × (1 + 1 + 3) = 11 if each call returns 1.
	 */
	public int addGroup(Group group) throws DataAccessException{
		SqlSession session = null;
		int result = 0;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
			NodeManager nodeMgr = (NodeManager) ContextHelper.getApplicationContext().getBean("NodeManager");
			GroupManager groupMgr = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
			PrincipalManager principalMgr = (PrincipalManager) ContextHelper.getApplicationContext().getBean("PrincipalManager");
			
			// Branches are read from the group's own context before that context is overwritten
			// inside the loop below.
			List<Node> subBranchList = nodeMgr.getBranchList(group.getContextId());
			
			// The application id is kept here because the loop reuses the same Group object and
			// replaces its id with each new entity group id.
			UUID appGroupId = group.getGroupId();
			
			// The application group row is inserted first, with its original id and context,
			// before the object is reused for the entity groups.
			result = groupMapper.insert(group);
			
			// create one entity group per sub branch, mapped back to the application group
			for(Node n : subBranchList) {
				// Each branch gets a fresh random id, so repeated calls never reuse an entity
				// group id.
				UUID entityGroupId = UUID.randomUUID();
				group.setGroupId(entityGroupId);
				group.setContextId(n.getNodeId());
				result = result + groupMgr.insertGroup(group);
				
				GroupEntity ge = new GroupEntity();
				ge.setAppGroupId(appGroupId);
				ge.setEntityGroupId(entityGroupId);
				result = result + groupMapper.insertMapping(ge);
				
				// The same privilege objects are re-pointed at each branch's entity group and node
				// before each grant, so after the loop they hold the last branch's values.
				for(PrincipalPrivilege p : group.getPrincipalPrivileges()) {
					p.setPrincipalId(entityGroupId);
					p.setContextId(n.getNodeId());
					result = result + principalMgr.grantPrivilegeToPrincipal(p);
				}
			}
			
			// Puts the application id back on the caller's object; the context id stays at the
			// last branch's node id when any branch exists.
			group.setGroupId(appGroupId);
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Inserts one application-to-entity mapping row on its own, without creating an entity group
	 * or privileges.
	 */
	public int insertGroupMapping(GroupEntity ge) throws DataAccessException{
		try{
			GroupMapper groupMapper = getSession().getMapper(GroupMapper.class);
			return groupMapper.insertMapping(ge);
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
	}
	
	/**
	 * Updates the application group row, then replaces the privileges of every mapped entity group
	 * and updates each one. The return value is the summed counts of all these calls.
	 */
	public int updateGroup(Group group) throws DataAccessException{
		SqlSession session = null;
		int result = 0;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
			GroupManager groupMgr = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
			PrincipalManager principalMgr = (PrincipalManager) ContextHelper.getApplicationContext().getBean("PrincipalManager");
			// Mappings are read using the application id before the loop replaces the object's id
			// with each entity group id.
			List<GroupEntity> groupMappingList = groupMapper.selectMappingByAppGroupId(new Object[]{group.getGroupId()});
			
			result = result + groupMapper.updateByGroupId(group);
			
			UUID appGroupId = group.getGroupId();
			
			// The cache is cleared once, before any privilege changes, whether or not the group
			// has any mappings.
			DefaultCache.getInstance("PrivilegeRelated").clear();
			
			// replace privileges and update each mapped entity group
			for(GroupEntity ge : groupMappingList) {
				group.setGroupId(ge.getEntityGroupId());
				// Old privileges are removed before the new ones are granted, so the entity group
				// ends up with exactly the caller's list.
				result = result + principalMgr.removePrincipalPrivilege(ge.getEntityGroupId());
				// Each entity group's stored context is read back, so the granted privileges keep
				// the node that group was created under.
				NodeGroup nodeGroup = groupMgr.getGroup(ge.getEntityGroupId());
				for(PrincipalPrivilege p : group.getPrincipalPrivileges()) {
					p.setPrincipalId(ge.getEntityGroupId());
					p.setContextId(nodeGroup.getContextId());
					result = result + principalMgr.grantPrivilegeToPrincipal(p);
				}
				
				// The shared Group object carries the entity group id at this point, so the
				// manager updates that entity group with the application group's other fields.
				result = result + groupMgr.updateGroup(group);
			}
			
			// Restores the application id on the caller's object after the loop has overwritten
			// it.
			group.setGroupId(appGroupId);
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Deletes in dependent order. Entity group privileges and entity groups go first, then the
	 * mapping rows, then the application group row. The return value is the sum of all counts.
	 */
	public int deleteGroup(UUID groupId) throws DataAccessException{
		SqlSession session = null;
		int result = 0;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
			GroupManager groupMgr = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
			PrincipalManager principalMgr = (PrincipalManager) ContextHelper.getApplicationContext().getBean("PrincipalManager");
			// The mapping list is read before anything is deleted, because it is the only source
			// of entity group ids here.
			List<GroupEntity> groupMappingList = groupMapper.selectMappingByAppGroupId(new Object[]{groupId});
			
			for(GroupEntity ge : groupMappingList) {
				result = result + principalMgr.removePrincipalPrivilege(ge.getEntityGroupId());
				result = result + groupMgr.deleteGroup(ge.getEntityGroupId());
			}
			
			// Mapping rows are removed only after their entity groups have been handled, and
			// before the application group row itself.
			result = result + groupMapper.deleteMappingByGroupId(new Object[]{groupId});
			result = result + groupMapper.deleteByGroupId(new Object[]{groupId});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	
	public Group getGroup(UUID groupId) throws DataAccessException{
		SqlSession session = null;
		Group result = null;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
						
			result = groupMapper.selectByGroupId(new Object[]{groupId});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Finds the application group that an entity group id is mapped to.
	 */
	public Group getMappedGroup(UUID entityGroupId) throws DataAccessException{
		SqlSession session = null;
		Group result = null;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
						
			result = groupMapper.selectByEntityGroupId(new Object[]{entityGroupId});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns null when the mapper finds no mapping for the application id; otherwise it returns
	 * the entity group id of the one row the mapper returns.
	 */
	public UUID getOneEntityGroupId(UUID appGroupId) throws DataAccessException{
		SqlSession session = null;
		UUID result = null;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
			GroupEntity tempResult = groupMapper.selectEntityGroupByAppGroupId(new Object[]{appGroupId});
			
			if(tempResult != null) {
				result = tempResult.getEntityGroupId();
			}
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Searches entity groups by name within a branch. The name is first passed through the
	 * wildcard wrapper, so the match is partial, and offset and limit page the result.
	 */
	public List<NodeGroup> listGroup(String groupName, UUID branchId, int offset, int limit) throws DataAccessException {
		List<NodeGroup> result = null;
		try{
			GroupManager groupMgr = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
			
			result = groupMgr.getGroupListByName(StringUtil.wrappedByWildCard(groupName), branchId, offset, limit);
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Applies the same wildcard wrapping and branch filter as listGroup, so this count matches the
	 * total that listGroup pages through.
	 */
	public long countGroup(String groupName, UUID branchId) throws DataAccessException{
		long result = 0;
		try {
			GroupManager groupMgr = (GroupManager) ContextHelper.getApplicationContext().getBean("GroupManager");
			
			result = groupMgr.countGroupListByName(StringUtil.wrappedByWildCard(groupName), branchId);
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	public long countGroupByCode(String groupCode) throws DataAccessException {
		SqlSession session = null;
		long result = 0;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
						
			result = groupMapper.countGroupByCode(groupCode);
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	public Date getGroupVersionDate(UUID groupId) throws DataAccessException{
		SqlSession session = null;
		Date result = null;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
						
			result = groupMapper.getGroupLastVersionDate(new Object[]{groupId});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns the mapper's reference count for the group id; callers can check it before calling
	 * deleteGroup.
	 */
	public long countGroupRefIntegrityForDelete(UUID groupId) throws DataAccessException{
		SqlSession session = null;
		long result = 0;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
			result = groupMapper.countGroupRefIntegrityForDelete(new Object[]{groupId});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	public int deleteMappingByEntityGroupId(UUID entityGroupId) throws DataAccessException{
		SqlSession session = null;
		int result = 0;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);
						
			result = groupMapper.deleteMappingByEntityGroupId(new Object[]{entityGroupId});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Counts groups by name, comparing without regard to case.
	 */
	public int countGroupByGroupNameInsensitive(String groupName) throws DataAccessException{
		SqlSession session = null;
		int result = 0;
		try {
			session = getSession();
			GroupMapper groupMapper = session.getMapper(GroupMapper.class);			
			result = groupMapper.countGroupByGroupNameInsensitive(new Object[]{groupName});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * The value is held in a variable named groupCode, but it is what the mapper's
	 * getGroupNameByLoginId returns.
	 */
	public String getGroupNameByLoginId(String loginId) throws DataAccessException {
		String groupCode = null;
		try{
			GroupMapper groupMapper = getSession().getMapper(GroupMapper.class);
			groupCode = groupMapper.getGroupNameByLoginId(loginId); 
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally{
			closeSession();
		}
		return groupCode;
	}
}
