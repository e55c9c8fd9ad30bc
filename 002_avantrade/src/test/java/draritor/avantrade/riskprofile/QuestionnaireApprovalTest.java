/*
 * Exercises QuestionnaireEngine's approval cycle on the seeded questionnaires. A submit returns a
 * lock code and leaves the change waiting; pending() and rejected() find the waiting or rejected
 * item by the questionnaire id inside its payload; rejectQuestionnaire, resubmitQuestionnaire and
 * authorizeQuestionnaire act on that item. After an approval the tests call maker() again before
 * reading back what was stored. newQuestionnaire builds a small questionnaire with random ids that
 * the create and overlap tests submit.
 */
package draritor.avantrade.riskprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.ScoreComposition;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.support.ApprovalTestSupport;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

/**
 * The risk profile questionnaire jobs with their approval, through QuestionnaireEngine as the
 * screens call it, on the shipped Spring context, schema and seed (H2 in memory): questionnaire 110
 * (risk profile) and 120 (suitability assessment), each with two questions and two scores.
 */
public class QuestionnaireApprovalTest extends ApprovalTestSupport {

	/**
	 * Ids of the seeded risk profile questionnaire, the seeded suitability questionnaire and a
	 * seeded lookup detail used as a score composition.
	 */
	private static final UUID RISK_PROFILE = UUID.fromString("72100000-0000-0000-0000-000000000110");
	private static final UUID SUITABILITY = UUID.fromString("72100000-0000-0000-0000-000000000120");
	private static final UUID EQUITY = UUID.fromString("72100000-0000-0000-0000-000000000103");

	private static QuestionnaireEngine engine() {
		// bean() from ApprovalTestSupport fetches the engine by name each time it is called.
		return bean("questionnaireEngine");
	}

	private static AVMApplicationData pending(TransactionType type, UUID id) throws Exception {
		return toApprove(type, payload -> id.equals(((Questionnaire) payload).getQuestionnaireId()));
	}

	/** A questionnaire as the add pages build it: one question with two answers, one score. */
	private static Questionnaire newQuestionnaire(String name, QuestionnaireCategory category) {
		Questionnaire questionnaire = new Questionnaire();
		// Random ids keep each run apart from the seed and from earlier runs.
		questionnaire.setQuestionnaireId(UUID.randomUUID());
		questionnaire.setDeleteStatus(BooleanStatus.No.getCode());
		questionnaire.setQuestionnaireName(name);
		questionnaire.setQuestionnaireCategory(category.getCode());
		// the date box gives the day (Oracle DATE, to the second, would round a time up to the next second)
		questionnaire.setEffectiveDateFrom(DateUtil.getDateOnly(new Date()));
		Question question = new Question();
		question.setQuestionId(UUID.randomUUID());
		question.setQuestionName("Q1");
		question.setQuestionText("Do you have a will?");
		question.setWeighted(BigDecimal.ONE);
		question.setSeq(1L);
		question.setAnswers(new ArrayList<Answer>());
		for (String text : new String[] { "No", "Yes" }) {
			Answer answer = new Answer();
			answer.setAnswerId(UUID.randomUUID());
			answer.setAnswerText(text);
			// The score and seq come from the list size before the add, so "No" gets 1 and "Yes"
			// gets 2.
			answer.setScore(BigDecimal.valueOf(question.getAnswers().size() + 1));
			answer.setSeq((long) question.getAnswers().size() + 1);
			question.getAnswers().add(answer);
		}
		List<Question> questions = new ArrayList<Question>();
		questions.add(question);
		questionnaire.setQuestions(questions);
		Score score = new Score();
		score.setScoreId(UUID.randomUUID());
		score.setScoreCode("LOW");
		score.setScoreName("Low");
		score.setMinScore(BigDecimal.ZERO);
		// A range of 0 to 10 covers both possible totals, since weight 1 times answer score 1 or 2
		// gives 1 or 2.
		score.setMaxScore(BigDecimal.TEN);
		ScoreComposition composition = new ScoreComposition();
		composition.setLookupDtlId(EQUITY);
		// A single composition of 100 on the EQUITY lookup.
		composition.setCompositionValue(BigDecimal.valueOf(100));
		score.setScoreCompositions(new ArrayList<ScoreComposition>());
		score.getScoreCompositions().add(composition);
		List<Score> scores = new ArrayList<Score>();
		scores.add(score);
		questionnaire.setScores(scores);
		return questionnaire;
	}

	@Test
	public void listAndLoadShowQuestionsAnswersAndScores() throws Exception {
		maker();
		boolean listed = false;
		// One page of 50 is large enough to include the seeded questionnaires.
		for (Questionnaire questionnaire : engine().listQuestionnaires(0, 50)) {
			// The |= keeps listed true once the seeded id has been seen.
			listed |= RISK_PROFILE.equals(questionnaire.getQuestionnaireId());
		}
		assertTrue(listed);
		Questionnaire loaded = engine().loadQuestionnaire(RISK_PROFILE);
		assertEquals(2, loaded.getQuestions().size());
		assertEquals(2, loaded.getQuestions().get(1).getAnswers().size());
		assertEquals("Conservative", loaded.getScores().get(0).getScoreName());
		// The composition comes back with its lookup value resolved to a label.
		assertEquals("Fixed Income", loaded.getScores().get(0).getScoreCompositions().get(0).getLookupValue());
	}

	@Test
	public void createRejectedResubmittedThenApproved() throws Exception {
		maker();
		Questionnaire questionnaire = newQuestionnaire("Will and Trust", QuestionnaireCategory.WILL_AND_TRUST);
		// For a create, the new questionnaire is passed as both the second and third argument and
		// there is no previous one.
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine().submitQuestionnaire(TransactionType.CREATE_QUESTIONNAIRE, questionnaire, questionnaire, null));
		assertNull("waits for approval", engine().loadQuestionnaire(questionnaire.getQuestionnaireId()));
		AVMApplicationData waiting = pending(TransactionType.CREATE_QUESTIONNAIRE, questionnaire.getQuestionnaireId());
		// isError() being false means the rejection was accepted.
		assertFalse(engine().rejectQuestionnaire(waiting, "Name it per year", questionnaire).isError());

		AVMApplicationData back = rejected(TransactionType.CREATE_QUESTIONNAIRE,
				payload -> questionnaire.getQuestionnaireId().equals(((Questionnaire) payload).getQuestionnaireId()));
		assertNotNull("the maker's rejected list shows it", back);
		// The maker edits the serialised payload of the rejected item and sends it back.
		Questionnaire again = (Questionnaire) Serialization.deserializedObject(back.getSerializedData());
		again.setQuestionnaireName("Will and Trust 2026");
		assertFalse(engine().resubmitQuestionnaire(back, again).isError());

		waiting = pending(TransactionType.CREATE_QUESTIONNAIRE, questionnaire.getQuestionnaireId());
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK, engine().authorizeQuestionnaire(waiting));
		maker();
		Questionnaire stored = engine().loadQuestionnaire(questionnaire.getQuestionnaireId());
		assertEquals("Will and Trust 2026", stored.getQuestionnaireName());
		assertEquals(2, stored.getQuestions().get(0).getAnswers().size());
		// compareTo ignores scale, unlike BigDecimal.equals, so a stored 100 with a different
		// scale still matches.
		assertEquals(0, BigDecimal.valueOf(100).compareTo(
				stored.getScores().get(0).getScoreCompositions().get(0).getCompositionValue()));

		// a second questionnaire of the category in force on the same day is refused
		Questionnaire overlapping = newQuestionnaire("Will and Trust bis", QuestionnaireCategory.WILL_AND_TRUST);
		// The approved questionnaire of the same category is in force from today, and so is the
		// new one, which gives OVERLAPING_DATA_DATE.
		assertEquals(ReturnCode.OVERLAPING_DATA_DATE, engine().submitQuestionnaire(
				TransactionType.CREATE_QUESTIONNAIRE, overlapping, overlapping, null));
	}

	@Test
	public void resubmittedCreateMovedOntoARunningQuestionnaireIsRefused() throws Exception {
		maker();
		Questionnaire questionnaire = newQuestionnaire("Objectives", QuestionnaireCategory.FINANCIAL_OBJECTIVE);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_INSERT,
				engine().submitQuestionnaire(TransactionType.CREATE_QUESTIONNAIRE, questionnaire, questionnaire, null));
		assertFalse(engine().rejectQuestionnaire(pending(TransactionType.CREATE_QUESTIONNAIRE, questionnaire.getQuestionnaireId()),
				"Wrong category", questionnaire).isError());
		AVMApplicationData back = rejected(TransactionType.CREATE_QUESTIONNAIRE,
				payload -> questionnaire.getQuestionnaireId().equals(((Questionnaire) payload).getQuestionnaireId()));
		Questionnaire again = (Questionnaire) Serialization.deserializedObject(back.getSerializedData());
		// the seeded risk profile questionnaire 110 is in force today
		again.setQuestionnaireCategory(QuestionnaireCategory.RISK_PROFILE.getCode());
		// The overlap check runs again on resubmit, against the category as it was changed.
		assertEquals(ReturnCode.OVERLAPING_DATA_DATE, engine().resubmitQuestionnaire(back, again));
	}

	@Test
	public void editApprovedReplacesChildrenThenDeleteApproved() throws Exception {
		maker();
		// The seeded questionnaire is changed in place: the first question's text is edited, its
		// second answer and the second question are removed, the second score is removed, and a
		// new score is added.
		Questionnaire questionnaire = engine().loadQuestionnaire(SUITABILITY);
		Question kept = questionnaire.getQuestions().get(0);
		kept.setQuestionText("Have you ever held a mutual fund?");
		kept.getAnswers().remove(1);
		questionnaire.getQuestions().remove(1);
		questionnaire.getScores().remove(1);
		Score added = newQuestionnaire("x", QuestionnaireCategory.RISK_PROFILE).getScores().get(0);
		questionnaire.getScores().add(added);
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_UPDATE, engine().submitQuestionnaire(
				TransactionType.UPDATE_QUESTIONNAIRE, questionnaire, questionnaire, engine().loadQuestionnaire(SUITABILITY)));
		assertEquals("one change at a time", ReturnCode.DATA_ALREADY_EXISTS_IN_PENDING_APPROVAL, engine().submitQuestionnaire(
				TransactionType.DELETE_QUESTIONNAIRE, questionnaire, questionnaire, null));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
				engine().authorizeQuestionnaire(pending(TransactionType.UPDATE_QUESTIONNAIRE, SUITABILITY)));

		maker();
		Questionnaire stored = engine().loadQuestionnaire(SUITABILITY);
		assertEquals(1, stored.getQuestions().size());
		assertEquals("Have you ever held a mutual fund?", stored.getQuestions().get(0).getQuestionText());
		assertEquals(1, stored.getQuestions().get(0).getAnswers().size());
		// The seeded first score remains next to the added one.
		assertEquals(2, stored.getScores().size());
		// Counting SCORE_COMPOSITION rows for the added score shows its composition was inserted
		// along with it.
		assertEquals(1, number("SELECT COUNT(*) FROM SCORE_COMPOSITION WHERE SCORE_ID = ?", added.getScoreId()));

		assertEquals(ReturnCode.DATA_SUCCESSFULLY_LOCK_DELETE, engine().submitQuestionnaire(
				TransactionType.DELETE_QUESTIONNAIRE, stored, stored, null));
		assertEquals(ReturnCode.DATA_SUCCESSFULLY_UNLOCK,
				engine().authorizeQuestionnaire(pending(TransactionType.DELETE_QUESTIONNAIRE, SUITABILITY)));
		maker();
		for (Questionnaire listed : engine().listQuestionnaires(0, 50)) {
			// The approved delete takes the questionnaire out of the list.
			assertFalse(SUITABILITY.equals(listed.getQuestionnaireId()));
		}
	}
}
