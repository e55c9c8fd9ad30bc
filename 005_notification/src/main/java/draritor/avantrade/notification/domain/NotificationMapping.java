/*
 * Holds one notification type as plain properties. Its announcement flag is kept as the raw code,
 * not as the enum.
 */
package draritor.avantrade.notification.domain;

import java.io.Serializable;
import java.util.UUID;

/**
 * A notification type: its id, description, the field its alert limits apply to, and whether it is
 * an announcement (BooleanStatus code).
 */
public class NotificationMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id that setups of this type carry as their messageId.
	 */
	private UUID mappingId;

	private String notificationDescription;

	private String fieldDescription;

	/**
	 * Holds a BooleanStatus code, -1 for Yes and 0 for No; BooleanStatus.fromInt turns it back
	 * into a constant, and gives null for any other value.
	 */
	private int isAnnouncement;

	public UUID getMappingId() {
		return mappingId;
	}

	public void setMappingId(UUID mappingId) {
		this.mappingId = mappingId;
	}

	public String getNotificationDescription() {
		return notificationDescription;
	}

	public void setNotificationDescription(String notificationDescription) {
		this.notificationDescription = notificationDescription;
	}

	public String getFieldDescription() {
		return fieldDescription;
	}

	public void setFieldDescription(String fieldDescription) {
		this.fieldDescription = fieldDescription;
	}

	public int getIsAnnouncement() {
		return isAnnouncement;
	}

	public void setIsAnnouncement(int isAnnouncement) {
		this.isAnnouncement = isAnnouncement;
	}
}
