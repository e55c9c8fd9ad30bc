/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.GroupManagerIbatis:
 * the GroupManager over the table NODE_GROUP (statements in draritor/entity/model/dao/NodeMapper.xml,
 * session id "avantradeds"): the user groups of a context (branch). A group is active unless its
 * GROUP_STATUS is 0; deleting a group removes its members first. Names are matched with LIKE (the
 * callers add the wild cards), without regard to case.
 */
package draritor.entity.api.manager.ibatis;

import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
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
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectGroups", params("contextId", contextId, "activeOnly", Boolean.TRUE));
		}
	}

	@Override
	public List<NodeGroup> getAllGroupList(UUID contextId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectGroups", params("contextId", contextId, "activeOnly", null));
		}
	}

	@Override
	public int insertGroup(NodeGroup group) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.insert(NS + "insertGroup", group);
			session.commit();
			return count;
		}
	}

	@Override
	public int updateGroup(NodeGroup group) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.update(NS + "updateGroup", group);
			session.commit();
			return count;
		}
	}

	@Override
	public int deleteGroup(UUID groupId) throws Exception {
		try (SqlSession session = openSession()) {
			session.delete(NS + "deleteGroupMembers", groupId);
			int count = session.delete(NS + "deleteGroup", groupId);
			session.commit();
			return count;
		}
	}

	@Override
	public List<NodeGroup> getGroupListByName(String groupName, UUID contextId, int offset, int limit) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectGroupsByName", params("groupName", groupName, "contextId", contextId),
					new RowBounds(offset, limit));
		}
	}

	@Override
	public int countGroupListByName(String groupName, UUID contextId) throws Exception {
		try (SqlSession session = openSession()) {
			Integer count = session.selectOne(NS + "countGroupsByName", params("groupName", groupName, "contextId", contextId));
			return count == null ? 0 : count;
		}
	}

}
