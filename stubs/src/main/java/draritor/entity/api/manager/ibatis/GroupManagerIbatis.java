/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.GroupManagerIbatis: the MyBatis implementation of
 * GroupManager. Every method needs the maker's entity tables and mappers, which are not here,
 * so each throws UnsupportedOperationException.
 */
package draritor.entity.api.manager.ibatis;

import draritor.entity.model.domain.NodeGroup;
import java.util.List;
import java.util.UUID;
import draritor.entity.api.manager.GroupManager;

public class GroupManagerIbatis implements GroupManager {

	@Override
	public NodeGroup getGroup(UUID groupId) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.getGroup needs the maker's entity tables and mappers");
	}

	@Override
	public NodeGroup getGroup(String groupName, UUID contextId) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.getGroup needs the maker's entity tables and mappers");
	}

	@Override
	public List<NodeGroup> getActiveGroupList(UUID contextId) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.getActiveGroupList needs the maker's entity tables and mappers");
	}

	@Override
	public List<NodeGroup> getAllGroupList(UUID contextId) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.getAllGroupList needs the maker's entity tables and mappers");
	}

	@Override
	public int insertGroup(NodeGroup group) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.insertGroup needs the maker's entity tables and mappers");
	}

	@Override
	public int updateGroup(NodeGroup group) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.updateGroup needs the maker's entity tables and mappers");
	}

	@Override
	public int deleteGroup(UUID groupId) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.deleteGroup needs the maker's entity tables and mappers");
	}

	@Override
	public List<NodeGroup> getGroupListByName(String groupName, UUID contextId, int offset, int limit) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.getGroupListByName needs the maker's entity tables and mappers");
	}

	@Override
	public int countGroupListByName(String groupName, UUID contextId) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.countGroupListByName needs the maker's entity tables and mappers");
	}

}
