/*
 * Contract for expanding one NotificationMessage, given an extra untyped argument, into messages.
 */
package draritor.avantrade.notification.domain;

import java.util.List;

public interface IOtherWorkspaceNotification {

	List<NotificationMessage> buildMessage(NotificationMessage message, Object object);
}
