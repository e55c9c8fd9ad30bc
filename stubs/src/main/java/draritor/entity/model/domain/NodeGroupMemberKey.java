/*
 * Stands in for the maker's framework class draritor.entity.model.domain.NodeGroupMemberKey: the key of one
 * node's membership of one group.
 */
package draritor.entity.model.domain;

import java.util.UUID;

public class NodeGroupMemberKey implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID nodeId;
	private UUID groupId;

	public UUID getNodeId() {
		return nodeId;
	}

	public void setNodeId(UUID nodeId) {
		this.nodeId = nodeId;
	}

	public UUID getGroupId() {
		return groupId;
	}

	public void setGroupId(UUID groupId) {
		this.groupId = groupId;
	}

}
