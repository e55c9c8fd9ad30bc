/*
 * Serializable holder of four UUIDs: its own customerAnswerId plus a customerId, a questionId and
 * an answerId. It also holds a Short status, a Short delete status, and created, approved, updated
 * and version stamps. The links are ids only, so an Answer's score or text has to be looked up
 * separately, and nothing here checks that the answer id and question id belong together.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class CustomerRiskProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID answerId;
	/**
	 * lastUpdatedDate and lastVersionDate are separate Date fields with no link between them, and
	 * each keeps whatever its own setter last stored.
	 */
	private Date lastUpdatedDate;
	private String createdBy;
	private Date createdDate;
	/**
	 * customerAnswerId and answerId are distinct UUID fields, and setting one never fills in the
	 * other.
	 */
	private UUID customerAnswerId;
	private UUID customerId;
	/**
	 * status and deleteStatus are separate nullable Shorts; setting one never changes the other,
	 * and null is accepted for both.
	 */
	private Short deleteStatus;
	private String lastApprovedBy;
	private Date lastApprovedDate;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private UUID questionId;
	private Short status;

	public UUID getAnswerId() {
		return answerId;
	}

	public void setAnswerId(UUID answerId) {
		this.answerId = answerId;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public UUID getCustomerAnswerId() {
		return customerAnswerId;
	}

	public void setCustomerAnswerId(UUID customerAnswerId) {
		this.customerAnswerId = customerAnswerId;
	}

	public UUID getCustomerId() {
		return customerId;
	}

	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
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

	public String getLastUpdatedBy() {
		return lastUpdatedBy;
	}

	public void setLastUpdatedBy(String lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}

	public Date getLastVersionDate() {
		return lastVersionDate;
	}

	public void setLastVersionDate(Date lastVersionDate) {
		this.lastVersionDate = lastVersionDate;
	}

	public UUID getQuestionId() {
		return questionId;
	}

	public void setQuestionId(UUID questionId) {
		this.questionId = questionId;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}
}
