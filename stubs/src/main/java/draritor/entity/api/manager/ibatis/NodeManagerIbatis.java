/*
 * Stands in for the maker's framework class draritor.entity.api.manager.ibatis.NodeManagerIbatis: the MyBatis implementation of
 * NodeManager. Every method needs the maker's entity tables and mappers, which are not here,
 * so each throws UnsupportedOperationException.
 */
package draritor.entity.api.manager.ibatis;

import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.NodeGroupMemberKey;
import java.util.List;
import java.util.UUID;
import draritor.entity.api.manager.NodeManager;

public class NodeManagerIbatis implements NodeManager {

	@Override
	public Node getNode(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.getNode needs the maker's entity tables and mappers");
	}

	@Override
	public int insertNode(Node node, Object extra) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.insertNode needs the maker's entity tables and mappers");
	}

	@Override
	public int updateNode(Node node) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.updateNode needs the maker's entity tables and mappers");
	}

	@Override
	public int deleteNode(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.deleteNode needs the maker's entity tables and mappers");
	}

	@Override
	public List<Node> getAllParentNodes(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.getAllParentNodes needs the maker's entity tables and mappers");
	}

	@Override
	public List<Node> getBranchList(UUID branchId) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.getBranchList needs the maker's entity tables and mappers");
	}

	@Override
	public List<Node> getBranchByDomainId(UUID branchId, UUID domainId) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.getBranchByDomainId needs the maker's entity tables and mappers");
	}

	@Override
	public List<Node> getBranchUsers(UUID branchId) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.getBranchUsers needs the maker's entity tables and mappers");
	}

	@Override
	public List<Node> getBranchUsersByGroup(UUID branchId, UUID groupId) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.getBranchUsersByGroup needs the maker's entity tables and mappers");
	}

	@Override
	public List<NodeGroup> getUserGroup(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.getUserGroup needs the maker's entity tables and mappers");
	}

	@Override
	public int addUserToGroup(NodeGroupMemberKey key) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.addUserToGroup needs the maker's entity tables and mappers");
	}

	@Override
	public int removeUserFromAllGroup(UUID nodeId) throws Exception {
		throw new UnsupportedOperationException("NodeManagerIbatis.removeUserFromAllGroup needs the maker's entity tables and mappers");
	}

}
