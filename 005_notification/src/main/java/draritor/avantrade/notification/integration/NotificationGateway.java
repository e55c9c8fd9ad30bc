/*
 * Declares the single entry point; it returns void, so a caller gets no reply from the flow.
 */
package draritor.avantrade.notification.integration;

/**
 * Spring Integration gateway (bean "notificationGateway") that hands a workspace notification to
 * the notification flow.
 */
public interface NotificationGateway {

	void sendNotification(NotificationWrapperMessage message);
}
