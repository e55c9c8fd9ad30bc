/*
 * Serializable bean grouping NotificationSetup entries under one message id with an int
 * isAnnouncement flag. It only stores values; the list setter keeps the caller's list itself, so
 * changes to that list show through the getter.
 */
package draritor.avantrade.notification.domain;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class NotificationSetupGroup implements Serializable {

	private static final long serialVersionUID = 5362248374116271356L;

	private UUID messageId;
	private List<NotificationSetup> notificationSetups;
	/**
	 * Defaults to 0 when never set.
	 */
	private int isAnnouncement;

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

	public List<NotificationSetup> getNotificationSetups() {
		return notificationSetups;
	}

	public void setNotificationSetups(List<NotificationSetup> notificationSetups) {
		this.notificationSetups = notificationSetups;
	}

	public int getIsAnnouncement() {
		return isAnnouncement;
	}

	public void setIsAnnouncement(int isAnnouncement) {
		this.isAnnouncement = isAnnouncement;
	}

}
