/*
 * Contract for expanding one NotificationMessage into a list of mail messages.
 */
package draritor.avantrade.notification.domain;

import java.util.List;

public interface IMailNotification {

	List<NotificationMessage> buildMailMessage(NotificationMessage message);
}
