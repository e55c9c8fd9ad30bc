/*
 * Loads today's assessment questionnaire once when composed, builds one row per question with a
 * radio group of its answers, and keeps those groups in order for OK to read back. Each radio
 * carries its Answer and each group its Question as component attributes, so the page needs no
 * other mapping. If loading fails or no questionnaire is found, loaded stays null and OK does
 * nothing. OK checks that every question is answered and that a score range matches before it
 * writes any argument or calls back, so a failed OK leaves the caller's objects untouched.
 */
package draritor.avantrade.foundation.web.customer.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Vlayout;
import org.zkoss.zul.Window;

/**
 * The risk assessment popup of the customer pages ("Assess", Search.addAssessmentQuestionnaire,
 * zul.commonAddAssessmentQuestionnaire). It shows the questions of the assessment questionnaire in force
 * today, each with its answers, the customer's earlier answers ("customerRiskProfileList") chosen. OK
 * works as the pages' automatic assessment does: the total is the sum of each chosen answer's score
 * times its question's weight, and the first score of the questionnaire whose range holds the total is
 * copied into the "object" Score; the questionnaire's id goes into the "questionnaire" argument, the
 * answers into "customerRiskProfileList" and their texts into "answer", and the caller is called back.
 */
public class FoundationAddAssessmentQuestionnaireComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;
	private static final Logger log = LogManager.getLogger(FoundationAddAssessmentQuestionnaireComposer.class);
	private Window winCommonAddAssessmentQuestionnaire;
	private Rows rowsQuestion;
	private Label lblQuestionnaireName;
	private Label errAssessment;
	/**
	 * The questionnaire shown when the popup opened; null after a failed load, which turns OK into
	 * a no-op.
	 */
	private Questionnaire loaded;
	/**
	 * One group per question in display order, filled by doAfterCompose and read by OK.
	 */
	private final List<Radiogroup> radiogroups = new ArrayList<Radiogroup>();

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper.getApplicationContext()
				.getBean("questionnaireEngine");
		try {
			// The time of day is stripped before the lookup.
			loaded = questionnaireEngine.getAssessmentQuestionnaireByEffectiveDate(DateUtil.getDateOnly(new Date()));
		} catch (DraritorException e) {
			log.error(e.getMessage(), e);
			showError(MessageHelper.getMessage(e.getCode()));
			return;
		}
		if (loaded == null) {
			showError("No risk assessment questionnaire is in force today.");
			return;
		}
		lblQuestionnaireName.setValue(loaded.getQuestionnaireName());
		// Ids of the answers given earlier; each list element must be a CustomerRiskProfile or the
		// cast fails, and a missing or non-list argument preselects nothing.
		List<UUID> earlier = new ArrayList<UUID>();
		Object previous = this.arg.get("customerRiskProfileList");
		if (previous instanceof List) {
			for (Object o : (List<?>) previous) {
				earlier.add(((CustomerRiskProfile) o).getAnswerId());
			}
		}
		for (Question question : loaded.getQuestions()) {
			Row row = new Row();
			row.appendChild(new Label(question.getQuestionText()));
			Radiogroup radiogroup = new Radiogroup();
			Vlayout answers = new Vlayout();
			radiogroup.appendChild(answers);
			for (Answer answer : question.getAnswers()) {
				Radio radio = new Radio(answer.getAnswerText());
				radio.setAttribute("answer", answer);
				answers.appendChild(radio);
				// An earlier answer is preselected only when its id matches one of this
				// questionnaire's answers.
				if (earlier.contains(answer.getAnswerId())) {
					radio.setChecked(true);
				}
			}
			radiogroup.setAttribute("question", question);
			radiogroups.add(radiogroup);
			row.appendChild(radiogroup);
			row.setParent(rowsQuestion);
		}
	}

	private void showError(String message) {
		errAssessment.setValue(message);
		errAssessment.setVisible(true);
	}

	public void onClick$btnAssessmentOk(Event e) {
		if (loaded == null) {
			return;
		}
		BigDecimal totalScore = BigDecimal.ZERO;
		List<CustomerRiskProfile> customerRiskProfileList = new ArrayList<CustomerRiskProfile>();
		List<Answer> answerList = new ArrayList<Answer>();
		for (Radiogroup radiogroup : radiogroups) {
			Question question = (Question) radiogroup.getAttribute("question");
			// One unanswered question stops OK at once; nothing is written and the results
			// gathered so far are dropped.
			if (radiogroup.getSelectedItem() == null) {
				showError("Answer every question.");
				return;
			}
			Answer answer = (Answer) radiogroup.getSelectedItem().getAttribute("answer");
			// Example: chosen scores 3 and 5 with weights 0.4 and 0.6 give 1.2 plus 3.0, a total
			// of 4.2.
			totalScore = totalScore.add(answer.getScore().multiply(question.getWeighted()));
			CustomerRiskProfile customerAnswer = new CustomerRiskProfile();
			// Each OK makes new ids, even for answers that are unchanged from the earlier ones.
			customerAnswer.setCustomerAnswerId(UUID.randomUUID());
			customerAnswer.setQuestionId(question.getQuestionId());
			customerAnswer.setAnswerId(answer.getAnswerId());
			customerAnswer.setStatus(Status.Active.getCode());
			customerAnswer.setDeleteStatus(Status.Inactive.getCode());
			customerRiskProfileList.add(customerAnswer);
			// Only the answer text is copied into a new Answer for the "answer" list.
			Answer tempAnswer = new Answer();
			tempAnswer.setAnswerText(answer.getAnswerText());
			answerList.add(tempAnswer);
		}
		// Reached only when the questionnaire has no questions, since any unanswered one has
		// already returned above.
		if (customerRiskProfileList.isEmpty()) {
			showError("The questionnaire has no questions.");
			return;
		}
		Score found = null;
		for (Score score : loaded.getScores()) {
			// Both bounds are inclusive: a result above -1 means at least the minimum and below 1
			// means at most the maximum; with ranges 0 to 5 and 5 to 10, a total of 5 takes
			// whichever comes first in getScores.
			if (totalScore.compareTo(score.getMinScore()) > -1 && totalScore.compareTo(score.getMaxScore()) < 1) {
				found = score;
				break;
			}
		}
		if (found == null) {
			showError("No risk profile of the questionnaire holds the score " + totalScore.toPlainString() + ".");
			return;
		}
		// The caller's Score is filled field by field rather than replaced, so the caller's
		// reference stays valid; the argument must be present.
		Score score = (Score) this.arg.get("object");
		score.setScoreId(found.getScoreId());
		score.setScoreCode(found.getScoreCode());
		score.setScoreName(found.getScoreName());
		score.setDescription(found.getDescription());
		score.setMinScore(found.getMinScore());
		score.setMaxScore(found.getMaxScore());
		score.setRiskLevel(found.getRiskLevel());
		// Optional; when it is given, only its id is set.
		Questionnaire questionnaire = (Questionnaire) this.arg.get("questionnaire");
		if (questionnaire != null) {
			questionnaire.setQuestionnaireId(loaded.getQuestionnaireId());
		}
		this.arg.put("customerRiskProfileList", customerRiskProfileList);
		this.arg.put("answer", answerList);
		Object caller = this.arg.get("caller");
		// The first interface also gets the whole argument map; a caller that implements neither
		// gets no callback, but the popup still closes.
		if (caller instanceof FoundationCustomerAddAssessmentQuestionnaireInterface) {
			((FoundationCustomerAddAssessmentQuestionnaireInterface) caller).doAfterAddAssessmentQuestionnaire(this.arg, score);
		} else if (caller instanceof FoundationAddCustomerAssessmentCallerInterface) {
			((FoundationAddCustomerAssessmentCallerInterface) caller).doAfterAddAssessmentQuestionnaire(score);
		}
		winCommonAddAssessmentQuestionnaire.onClose();
	}

	public void onClick$btnAssessmentCancel(Event e) {
		// Closes without touching any argument.
		winCommonAddAssessmentQuestionnaire.onClose();
	}
}
