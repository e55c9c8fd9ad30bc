package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.Score;

/**
 * Callback through which the opener of the assessment questionnaire receives the resulting score.
 */
public interface FoundationAddCustomerAssessmentCallerInterface {
	void doAfterAddAssessmentQuestionnaire(Score score);
}
