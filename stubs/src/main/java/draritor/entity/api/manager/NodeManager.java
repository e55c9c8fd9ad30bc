/*
 * Stands in for the maker's framework interface draritor.entity.api.manager.NodeManager: the tree
 * of entity nodes (branches and users), their parents and group memberships.
 * Implemented (without a database) by ibatis.NodeManagerIbatis.
 */
package draritor.entity.api.manager;

import java.util.List;
import java.util.UUID;

import draritor.entity.model.domain.Node;
import draritor.entity.model.domain.NodeGroup;
import draritor.entity.model.domain.NodeGroupMemberKey;

public interface NodeManager {

	Node getNode(UUID nodeId) throws Exception;

	/** The second argument is null at every caller; what else it may carry is not known from them. */
	int insertNode(Node node, Object extra) throws Exception;

	int updateNode(Node node) throws Exception;

	int deleteNode(UUID nodeId) throws Exception;

	List<Node> getAllParentNodes(UUID nodeId) throws Exception;

	List<Node> getBranchList(UUID branchId) throws Exception;

	List<Node> getBranchByDomainId(UUID branchId, UUID domainId) throws Exception;

	List<Node> getBranchUsers(UUID branchId) throws Exception;

	List<Node> getBranchUsersByGroup(UUID branchId, UUID groupId) throws Exception;

	List<NodeGroup> getUserGroup(UUID nodeId) throws Exception;

	int addUserToGroup(NodeGroupMemberKey key) throws Exception;

	int removeUserFromAllGroup(UUID nodeId) throws Exception;
}
