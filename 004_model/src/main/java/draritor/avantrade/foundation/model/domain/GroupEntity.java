/*
 * Serializable pair of group ids that links an application group to an entity group, with plain
 * accessors and a toString for logging.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.UUID;

public class GroupEntity implements Serializable {

	/**
	 * This fixed value must stay the same, or instances serialized under it will fail to
	 * deserialize.
	 */
	private static final long	serialVersionUID	= -5208563373030356101L;

	private UUID				appGroupId;
	private UUID				entityGroupId;

	public UUID getAppGroupId() {
		return appGroupId;
	}

	public void setAppGroupId(UUID appGroupId) {
		this.appGroupId = appGroupId;
	}

	public UUID getEntityGroupId() {
		return entityGroupId;
	}

	public void setEntityGroupId(UUID entityGroupId) {
		this.entityGroupId = entityGroupId;
	}

	@Override
	public String toString() {
		return "GroupEntity [appGroupId=" + appGroupId + ", entityGroupId=" + entityGroupId + "]";
	}

}
