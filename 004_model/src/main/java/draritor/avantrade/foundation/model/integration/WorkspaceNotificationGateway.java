package draritor.avantrade.foundation.model.integration;

import draritor.avantrade.foundation.model.constant.ControlType;
import draritor.avantrade.notification.domain.NotificationSetupGroup;

import org.springframework.integration.annotation.Header;
import org.springframework.integration.annotation.Payload;

/**
 * Sends a NotificationSetupGroup as the payload, with the control type under CONTROL_TYPE and the
 * audit context under MESSAGE_HEADER. The int reply comes back from the flow.
 */
public interface WorkspaceNotificationGateway {
	public static final String CTRL_TYPE = "CONTROL_TYPE";
	/**
	 * Submit notification.
	 *
	 * @param controlType the control type
	 * @param notificationSetupGroup the notification setup group
	 * @param auditContext the audit context
	 * @return the int
	 */
	public int submitNotification(@Header(CTRL_TYPE) ControlType.Control controlType, @Payload NotificationSetupGroup notificationSetupGroup, 
	        		@Header("MESSAGE_HEADER") MessageHeader auditContext);
}
