/*
 * Holds one history row as plain properties. MailEngine writes one row per send attempt, with
 * media "email", and cuts a failure reason to 3000 characters. For a custom-template mail, it puts
 * the transaction number in message.
 */
package draritor.avantrade.notification.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the notification history: one send attempt on one medium. A null failReason marks a
 * successful send.
 */
public class NotificationHistory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A NotificationMedia code, such as "email".
	 */
	private String media;

	private String subject;

	private String recipient;

	/**
	 * For a custom-template mail, this holds the transaction number rather than the text.
	 */
	private String message;

	private Date sendDate;

	/**
	 * When MailEngine writes it, a 3001-character server message is stored as 3000 characters.
	 */
	private String failReason;

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}
}
