/*
 * Serializable bean for one notification: recipient, descriptions, active flag, class name, alert
 * offsets and date, title and body, link settings, workspace and email flags, and a message id. It
 * only stores values through getters and setters, and toString prints every field except
 * messageId.
 */
package draritor.avantrade.notification.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class NotificationMessage implements Serializable {

	/**
	 * Fixed so serialized instances stay readable while the class shape stays compatible; changing
	 * it breaks deserialization of earlier streams.
	 */
	private static final long serialVersionUID = -1625774146001713287L;

	private UUID recipientId;

	private String notificationDescription;

	private String fieldDescription;

	/**
	 * Numeric flags such as isActive, createLinkFlag, allowWorkspace and allowEmail default to 0
	 * when never set.
	 */
	private int isActive;

	private String className;

	/**
	 * alertBefore and alertAfter are plain ints with no range checks; negative values are stored
	 * as given.
	 */
	private int alertBefore;

	private int alertAfter;
	
	private String title;

	private String message;

	/**
	 * The setters store the given Date objects themselves, not copies, so later changes by the
	 * caller show through this bean.
	 */
	private Date alertFor;

	private Date lastUpdatedDate;

	private short createLinkFlag;

	private String urlTo;

	private String winTitle;

	private short allowWorkspace;

	private short allowEmail;
	
	private UUID messageId;
	
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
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
	
	public String getNotificationDescription() {
		return notificationDescription;
	}

	public void setNotificationDescription(String notificationDescription) {
		this.notificationDescription = notificationDescription;
	}

	public String getFieldDescription() {
		return fieldDescription;
	}

	public void setFieldDescription(String fieldDescription) {
		this.fieldDescription = fieldDescription;
	}

	public int getIsActive() {
		return isActive;
	}

	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}
	
	/**
	 * The UUID is stored as given; null is accepted.
	 */
	public UUID getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(UUID recipientId) {
		this.recipientId = recipientId;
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
	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}
	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public Date getAlertFor() {
		return alertFor;
	}

	public void setAlertFor(Date alertFor) {
		this.alertFor = alertFor;
	}

	public short getCreateLinkFlag() {
		return createLinkFlag;
	}

	public void setCreateLinkFlag(short createLinkFlag) {
		this.createLinkFlag = createLinkFlag;
	}

	public String getUrlTo() {
		return urlTo;
	}

	public void setUrlTo(String urlTo) {
		this.urlTo = urlTo;
	}

	public String getWinTitle() {
		return winTitle;
	}

	public void setWinTitle(String winTitle) {
		this.winTitle = winTitle;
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

	/**
	 * messageId is left out, so two messages differing only in id print the same text.
	 */
	@Override
	public String toString() {
		return "NotificationMessage [recipientId=" + recipientId
				+ ", notificationDescription=" + notificationDescription
				+ ", fieldDescription=" + fieldDescription + ", isActive="
				+ isActive + ", className=" + className + ", alertBefore="
				+ alertBefore + ", alertAfter=" + alertAfter + ", title="
				+ title + ", message=" + message + ", alertFor=" + alertFor
				+ ", lastUpdatedDate=" + lastUpdatedDate + ", createLinkFlag="
				+ createLinkFlag + ", urlTo=" + urlTo + ", winTitle="
				+ winTitle + ", allowWorkspace=" + allowWorkspace
				+ ", allowEmail=" + allowEmail + "]";
	}

	public UUID getMessageId() {
		return messageId;
	}

	public void setMessageId(UUID messageId) {
		this.messageId = messageId;
	}
	
	
}
