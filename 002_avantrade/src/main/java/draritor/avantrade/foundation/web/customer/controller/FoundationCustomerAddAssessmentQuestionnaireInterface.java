/*
 * Single-method callback that receives an argument map together with a Score after an assessment
 * questionnaire is added.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.avantrade.foundation.model.domain.Score;

import java.util.Map;

public interface FoundationCustomerAddAssessmentQuestionnaireInterface {
	public void doAfterAddAssessmentQuestionnaire(
			Map<String, Object> args,Score score);
}
