/*
 * Contract for expanding one NotificationMessage into a list of workspace messages.
 */
package draritor.avantrade.notification.domain;

import java.util.List;

public interface IWorkspaceNotification {

	List<NotificationMessage> buildMessage(NotificationMessage message);
}
