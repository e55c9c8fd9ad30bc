/*
 * Holds one subscription upload: its UUID, its detail lines, a line count and the creation and
 * approval stamps. subscriptionCount is set on its own and never derived from subscriptions, so
 * three lines with no setSubscriptionCount call still report 0.
 */
package draritor.avantrade.ut.model.domain;

import draritor.avantrade.foundation.model.domain.FileUpload;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * An uploaded subscription file and its detail lines. File name, id and uploader come from
 * FileUpload.
 */
public class UploadSubscriptionFile extends FileUpload {
	private static final long serialVersionUID = 1L;

	private UUID uploadSubscriptionFileId;
	/**
	 * Kept as the caller's list, not a copy, so edits made to it after the set also show through
	 * getSubscriptions.
	 */
	private List<UploadSubscriptionFileDetail> subscriptions;
	private int subscriptionCount;
	private Date createdDate;
	private String lastApprovedBy;
	/**
	 * Null until set; together with lastApprovedBy it is the only approval record here, with none
	 * of the update stamps that UploadCustomerPersonal has.
	 */
	private Date lastApprovedDate;

	public UUID getUploadSubscriptionFileId() {
		return uploadSubscriptionFileId;
	}

	public void setUploadSubscriptionFileId(UUID uploadSubscriptionFileId) {
		this.uploadSubscriptionFileId = uploadSubscriptionFileId;
	}

	public List<UploadSubscriptionFileDetail> getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(List<UploadSubscriptionFileDetail> subscriptions) {
		this.subscriptions = subscriptions;
	}

	public int getSubscriptionCount() {
		return subscriptionCount;
	}

	public void setSubscriptionCount(int subscriptionCount) {
		this.subscriptionCount = subscriptionCount;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getLastApprovedBy() {
		return lastApprovedBy;
	}

	public void setLastApprovedBy(String lastApprovedBy) {
		this.lastApprovedBy = lastApprovedBy;
	}

	public Date getLastApprovedDate() {
		return lastApprovedDate;
	}

	public void setLastApprovedDate(Date lastApprovedDate) {
		this.lastApprovedDate = lastApprovedDate;
	}
}
