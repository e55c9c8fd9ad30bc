/*
 * Holds one setup as plain properties. NotificationEngine submits setups in groups: it writes the
 * mapping of the first setup, then for each setup deletes the stored row by messageId and inserts
 * it again. For an announcement group, it creates one new id, puts it in the first setup's
 * announcementId, and puts it in the messageId of every setup. The first setup's announcementId is
 * also what the announcement mapping insert is written under. The setups that follow keep a null
 * announcementId. The two media flags are BooleanStatus codes held as short values.
 */
package draritor.avantrade.notification.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * The setup of one notification type for one recipient group: timing, text, status and media.
 * messageId is the notification type (mapping) id, or the shared announcement id for an
 * announcement; announcementId is set on the first setup of an announcement group.
 */
public class NotificationSetup implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The key for the delete and insert that replace this setup, so two setups in one group with
	 * the same id replace the same stored rows.
	 */
	private UUID messageId;

	private String messageDescription;

	/**
	 * Null on every setup of a group except the first setup of an announcement.
	 */
	private UUID announcementId;

	private UUID recipientId;

	private String recipientName;

	private int alertBefore;

	private int alertAfter;

	private String title;

	private String message;

	private int isActive;

	/**
	 * -1 lets the setup go out on the workspace and 0 does not, the BooleanStatus codes.
	 */
	private short allowWorkspace;

	/**
	 * Same codes as allowWorkspace, for mail.
	 */
	private short allowEmail;

	private String lastUpdatedBy;

	private Date lastUpdatedDate;

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}

	public String getMessageDescription() {
		return messageDescription;
	}

	public void setMessageDescription(String messageDescription) {
		this.messageDescription = messageDescription;
	}

	public UUID getAnnouncementId() {
		return announcementId;
	}

	public void setAnnouncementId(UUID announcementId) {
		this.announcementId = announcementId;
	}

	public UUID getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(UUID recipientId) {
		this.recipientId = recipientId;
	}

	public String getRecipientName() {
		return recipientName;
	}

	public void setRecipientName(String recipientName) {
		this.recipientName = recipientName;
	}

	public int getAlertBefore() {
		return alertBefore;
	}

	public void setAlertBefore(int alertBefore) {
		this.alertBefore = alertBefore;
	}

	public int getAlertAfter() {
		return alertAfter;
	}

	public void setAlertAfter(int alertAfter) {
		this.alertAfter = alertAfter;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}

	public short getAllowWorkspace() {
		return allowWorkspace;
	}

	public void setAllowWorkspace(short allowWorkspace) {
		this.allowWorkspace = allowWorkspace;
	}

	public short getAllowEmail() {
		return allowEmail;
	}

	public void setAllowEmail(short allowEmail) {
		this.allowEmail = allowEmail;
	}

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
}
