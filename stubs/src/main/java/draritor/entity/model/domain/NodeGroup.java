/*
 * Stands in for the maker's framework class draritor.entity.model.domain.NodeGroup: a group of nodes (a user
 * group) inside a context node.
 */
package draritor.entity.model.domain;

import java.util.UUID;

public class NodeGroup implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID groupId;
	private String groupName;
	private String groupDescription;
	private UUID contextId;

	public UUID getGroupId() {
		return groupId;
	}

	public void setGroupId(UUID groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDescription() {
		return groupDescription;
	}

	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}

	public UUID getContextId() {
		return contextId;
	}

	public void setContextId(UUID contextId) {
		this.contextId = contextId;
	}

}
