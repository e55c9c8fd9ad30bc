/*
 * Carries one notification into the gateway. Its fields are set only by the constructor and have
 * no setters, but the set and the map are kept exactly as passed in. A caller who changes them
 * later therefore changes the payload.
 */
package draritor.avantrade.notification.integration;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * Payload of the notification gateway: the notification type, its recipients and the parameters of
 * the message template (including the expiry date and reference id put in by NotificationEngine).
 */
public class NotificationWrapperMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String notificationType;

	/**
	 * The element type is left open as Object.
	 */
	private Set<Object> recipients;

	private Map<String, Object> messageTemplateParameter;

	public NotificationWrapperMessage(String notificationType, Set<Object> recipients,
			Map<String, Object> messageTemplateParameter) {
		this.notificationType = notificationType;
		this.recipients = recipients;
		this.messageTemplateParameter = messageTemplateParameter;
	}

	public String getNotificationType() {
		return notificationType;
	}

	public Set<Object> getRecipients() {
		return recipients;
	}

	public Map<String, Object> getMessageTemplateParameter() {
		return messageTemplateParameter;
	}
}
