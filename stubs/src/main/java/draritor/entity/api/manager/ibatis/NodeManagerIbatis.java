/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.NodeManagerIbatis:
 * the NodeManager over the tables NODE, NODE_GROUP and NODE_GROUP_MEMBER (statements in
 * draritor/entity/model/dao/NodeMapper.xml, session id "avantradeds"). Reading nodes, a node's
 * ancestors, a branch's branches, the users of a branch (all or those in a group) and a user's
 * groups, writing and removing a node and a user's group memberships work.
 */
package draritor.entity.api.manager.ibatis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;

import static draritor.entity.api.manager.ibatis.EntitySessions.openSession;
import static draritor.entity.api.manager.ibatis.EntitySessions.params;

import draritor.entity.api.manager.NodeManager;
import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.NodeGroupMemberKey;

public class NodeManagerIbatis implements NodeManager {

	private static final String NS = "draritor.entity.model.dao.NodeMapper.";

	@Override
	public Node getNode(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectOne(NS + "selectNode", nodeId);
		}
	}

	@Override
	public int insertNode(Node node, Object extra) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.insert(NS + "insertNode", node);
			session.commit();
			return count;
		}
	}

	@Override
	public int updateNode(Node node) throws Exception {
		// the node's name, description, status and parent, and its domain where one is given
		try (SqlSession session = openSession()) {
			int count = session.update(NS + "updateNode", node);
			session.commit();
			return count;
		}
	}

	@Override
	public int deleteNode(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.delete(NS + "deleteNode", nodeId);
			session.commit();
			return count;
		}
	}

	@Override
	public List<Node> getAllParentNodes(UUID nodeId) throws Exception {
		// the ancestors of the node, nearest first and the root last; the node itself is not included
		List<Node> parents = new ArrayList<Node>();
		Set<UUID> seen = new HashSet<UUID>();
		seen.add(nodeId);
		try (SqlSession session = openSession()) {
			Node node = session.selectOne(NS + "selectNode", nodeId);
			while (node != null && node.getParentNode() != null && seen.add(node.getParentNode())) {
				node = session.selectOne(NS + "selectNode", node.getParentNode());
				if (node != null) {
					parents.add(node);
				}
			}
		}
		return parents;
	}

	@Override
	public List<Node> getBranchList(UUID branchId) throws Exception {
		// the branch and every branch below it (a user node is no branch: it has no BRANCH row)
		List<Node> branches = new ArrayList<Node>();
		try (SqlSession session = openSession()) {
			Node branch = session.selectOne(NS + "selectBranchNode", branchId);
			if (branch != null) {
				branches.add(branch);
			}
			Set<UUID> seen = new HashSet<UUID>();
			for (int i = 0; i < branches.size(); i++) {
				if (seen.add(branches.get(i).getNodeId())) {
					branches.addAll(session.<Node>selectList(NS + "selectChildBranches", branches.get(i).getNodeId()));
				}
			}
		}
		return branches;
	}

	@Override
	public List<Node> getBranchByDomainId(UUID branchId, UUID domainId) throws Exception {
		// the branches of that domain among the branch and the branches under it
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectBranchTree", params("branchId", branchId, "domainId", domainId));
		}
	}

	@Override
	public List<Node> getBranchUsers(UUID branchId) throws Exception {
		// the user nodes (those holding a credential) right below the branch
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectBranchUsers", branchId);
		}
	}

	@Override
	public List<Node> getBranchUsersByGroup(UUID branchId, UUID groupId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectBranchUsersByGroup", params("branchId", branchId, "groupId", groupId));
		}
	}

	@Override
	public List<NodeGroup> getUserGroup(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			return session.selectList(NS + "selectUserGroups", nodeId);
		}
	}

	@Override
	public int addUserToGroup(NodeGroupMemberKey key) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.insert(NS + "insertGroupMember", key);
			session.commit();
			return count;
		}
	}

	@Override
	public int removeUserFromAllGroup(UUID nodeId) throws Exception {
		try (SqlSession session = openSession()) {
			int count = session.delete(NS + "deleteUserGroupMembers", nodeId);
			session.commit();
			return count;
		}
	}

}
