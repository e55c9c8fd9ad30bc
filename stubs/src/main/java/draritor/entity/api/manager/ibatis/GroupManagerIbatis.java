/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.GroupManagerIbatis:
 * the GroupManager over the table NODE_GROUP (statements in draritor/entity/model/dao/NodeMapper.xml,
 * session id "avantradeds"). Reading one group, listing a context's groups, adding and deleting a
 * group work; the other methods have no statement yet and throw UnsupportedOperationException.
 */
package draritor.entity.api.manager.ibatis;

import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;

import static draritor.entity.api.manager.ibatis.EntitySessions.openSession;
import static draritor.entity.api.manager.ibatis.EntitySessions.params;

import draritor.entity.api.manager.GroupManager;
import draritor.entity.model.domain.NodeGroup;

public class GroupManagerIbatis implements GroupManager {

	private static final String NS = "draritor.entity.model.dao.NodeMapper.";

	@Override
	public NodeGroup getGroup(UUID groupId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectOne(NS + "selectGroup", groupId);
		}
	}

	@Override
	public NodeGroup getGroup(String groupName, UUID contextId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectOne(NS + "selectGroupByName", params("groupName", groupName, "contextId", contextId));
		}
	}

	@Override
	public List<NodeGroup> getActiveGroupList(UUID contextId) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.getActiveGroupList needs its statement over the entity tables, not written yet");
	}

	@Override
	public List<NodeGroup> getAllGroupList(UUID contextId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectGroupsOfContext", contextId);
		}
	}

	@Override
	public int insertGroup(NodeGroup group) throws Exception {
		try (SqlSession session = openSession()) {
			return session.insert(NS + "insertGroup", group);
		}
	}

	@Override
	public int updateGroup(NodeGroup group) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.updateGroup needs its statement over the entity tables, not written yet");
	}

	@Override
	public int deleteGroup(UUID groupId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.delete(NS + "deleteGroup", groupId);
		}
	}

	@Override
	public List<NodeGroup> getGroupListByName(String groupName, UUID contextId, int offset, int limit) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.getGroupListByName needs its statement over the entity tables, not written yet");
	}

	@Override
	public int countGroupListByName(String groupName, UUID contextId) throws Exception {
		throw new UnsupportedOperationException("GroupManagerIbatis.countGroupListByName needs its statement over the entity tables, not written yet");
	}

}
