/*
 * Holds one mail as four plain properties with no checks; unset fields stay null. The class is
 * Serializable, so DeepCopy can copy it, but only when every value in the message map is
 * serializable too.
 */
package draritor.avantrade.notification.domain;

import java.io.Serializable;
import java.util.Map;

/**
 * One mail to send: subject, recipient address and either a plain message (merged into the default
 * template) or a map of template values (custom template).
 */
public class MailMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subject;

	private String to;

	private String message;

	/**
	 * Values are typed Object, so nothing here ensures they serialize.
	 */
	private Map<String, Object> messageMap;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getMessageMap() {
		return messageMap;
	}

	public void setMessageMap(Map<String, Object> messageMap) {
		this.messageMap = messageMap;
	}
}
