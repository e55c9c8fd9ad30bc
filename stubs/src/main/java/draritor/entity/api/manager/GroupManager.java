/*
 * Stands in for the maker's framework interface draritor.entity.api.manager.GroupManager: the
 * user groups of a context node. Implemented (without a database) by ibatis.GroupManagerIbatis.
 */
package draritor.entity.api.manager;

import java.util.List;
import java.util.UUID;

import draritor.entity.model.domain.NodeGroup;

public interface GroupManager {

	NodeGroup getGroup(UUID groupId) throws Exception;

	NodeGroup getGroup(String groupName, UUID contextId) throws Exception;

	List<NodeGroup> getActiveGroupList(UUID contextId) throws Exception;

	List<NodeGroup> getAllGroupList(UUID contextId) throws Exception;

	int insertGroup(NodeGroup group) throws Exception;

	int updateGroup(NodeGroup group) throws Exception;

	int deleteGroup(UUID groupId) throws Exception;

	List<NodeGroup> getGroupListByName(String groupName, UUID contextId, int offset, int limit) throws Exception;

	int countGroupListByName(String groupName, UUID contextId) throws Exception;
}
