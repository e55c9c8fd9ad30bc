/*
 * Serializable record of a risk profile issued to a customer, linking the customer id, the
 * questionnaire id and the score id. getId exposes customerRiskId as the identity that the
 * Traversable contract reads.
 */
package draritor.avantrade.foundation.model.domain;

import draritor.audit.Traversable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class CustomerRiskProfileHistory implements Serializable, Traversable {

	private static final long		serialVersionUID	= 1L;

	private UUID customerRiskId;
    private UUID customerId;
    private UUID questionnaireId;
    private UUID scoreId;
    /**
     * The setter keeps the caller's Date reference, so later changes to that Date object also
     * change this record.
     */
    private Date issuedDate;

	public UUID getCustomerRiskId() {
		return customerRiskId;
	}

	public void setCustomerRiskId(UUID customerRiskId) {
		this.customerRiskId = customerRiskId;
	}

	public UUID getCustomerId() {
		return customerId;
	}

	public void setCustomerId(UUID customerId) {
		this.customerId = customerId;
	}

	public UUID getQuestionnaireId() {
		return questionnaireId;
	}

	public void setQuestionnaireId(UUID questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public UUID getScoreId() {
		return scoreId;
	}

	public void setScoreId(UUID scoreId) {
		this.scoreId = scoreId;
	}

	public Date getIssuedDate() {
		return issuedDate;
	}

	public void setIssuedDate(Date issuedDate) {
		this.issuedDate = issuedDate;
	}

	@Override
	public String toString() {
		// The label printed here is CustomerRiskProfile, not the class name, so searches through
		// log output must look for that text.
		return "CustomerRiskProfile [customerRiskId=" + customerRiskId + ", customerId=" + customerId + ", questionnaireId=" + questionnaireId + ", scoreId=" + scoreId + ", issuedDate=" + issuedDate + "]";
	}

	/**
	 * The identity is customerRiskId alone, so two records with equal ids count as the same entity
	 * even if their other fields differ.
	 */
	@Override
	public Object getId() {
		return this.customerRiskId;
	}

}
