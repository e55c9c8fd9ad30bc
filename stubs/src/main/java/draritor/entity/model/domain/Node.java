/*
 * Stands in for the maker's framework class draritor.entity.model.domain.Node: a node of the entity tree
 * (a branch or a user), with its parent node and domain.
 */
package draritor.entity.model.domain;

import java.util.UUID;

public class Node implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private UUID nodeId;
	private String nodeName;
	private String nodeDescription;
	private short nodeStatus;
	private UUID parentNode;
	private UUID domainId;

	public UUID getNodeId() {
		return nodeId;
	}

	public void setNodeId(UUID nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeDescription() {
		return nodeDescription;
	}

	public void setNodeDescription(String nodeDescription) {
		this.nodeDescription = nodeDescription;
	}

	public short getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(short nodeStatus) {
		this.nodeStatus = nodeStatus;
	}

	public UUID getParentNode() {
		return parentNode;
	}

	public void setParentNode(UUID parentNode) {
		this.parentNode = parentNode;
	}

	public UUID getDomainId() {
		return domainId;
	}

	public void setDomainId(UUID domainId) {
		this.domainId = domainId;
	}

}
