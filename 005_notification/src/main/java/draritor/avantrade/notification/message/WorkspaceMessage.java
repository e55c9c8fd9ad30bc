/*
 * Carries one workspace message: type, text, creation and expiry dates, and the recipient set. One
 * object serves every insert of the message. Only singleRecipients changes between inserts, so
 * after the last insert it still names the last recipient written.
 */
package draritor.avantrade.notification.message;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

/**
 * A workspace notification message. It is written once per recipient: the DAO sets
 * singleRecipients to each of recipients in turn before the insert.
 */
public class WorkspaceMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String messageType;

	private String message;

	private Date createdDate;

	private Date expiredDate;

	/**
	 * The full set to write to, one row per element.
	 */
	private Set<Object> recipients;

	/**
	 * The one recipient of the insert being made; it is overwritten for each element of
	 * recipients.
	 */
	private UUID singleRecipients;

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getExpiredDate() {
		return expiredDate;
	}

	public void setExpiredDate(Date expiredDate) {
		this.expiredDate = expiredDate;
	}

	public Set<Object> getRecipients() {
		return recipients;
	}

	public void setRecipients(Set<Object> recipients) {
		this.recipients = recipients;
	}

	public UUID getSingleRecipients() {
		return singleRecipients;
	}

	public void setSingleRecipients(UUID singleRecipients) {
		this.singleRecipients = singleRecipients;
	}
}
