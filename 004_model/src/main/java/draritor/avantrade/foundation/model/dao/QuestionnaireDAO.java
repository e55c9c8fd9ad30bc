/*
 * Persists questionnaires and their nested questions, answers, scores and score compositions
 * through MyBatis mappers taken from the session that CommonDAO supplies. Each public method gets
 * the mappers it needs and runs one or more mapped statements. On any exception it logs it and
 * rethrows it as a DataAccessException carrying the database-access return code, and it closes the
 * session in a finally block. Adding walks the object tree parent first, so each child row is
 * written with its parent's id. Updating loads the stored tree by id and diffs it against the
 * incoming one level by level, deleting, updating or inserting rows as it goes.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.ScoreComposition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QuestionnaireDAO extends CommonDAO {
	private final static Logger log = LogManager.getLogger(QuestionnaireDAO.class);

	/**
	 * Inserts the questionnaire row, then each question with its answers, then each score with its
	 * compositions, and returns the sum of the row counts from every insert. Example: one
	 * questionnaire, two questions with three answers each, and one score with two compositions
	 * gives 1 + 2 + 6 + 1 + 2 = 12 when each insert reports one row.
	 */
	public int addQuestionnaire(Questionnaire questionnaire) throws DataAccessException {
		int result = 0;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);
			QuestionMapper questionMapper = getSession().getMapper(QuestionMapper.class);
			AnswerMapper answerMapper = getSession().getMapper(AnswerMapper.class);
			ScoreMapper scoreMapper = getSession().getMapper(ScoreMapper.class);
			ScoreCompositionMapper scoreCompositionMapper = getSession().getMapper(ScoreCompositionMapper.class);

			// The questionnaire is written before its children because every question and score
			// insert takes questionnaire.getQuestionnaireId() as its parent key.
			result = questionnaireMapper.addQuestionnaire(questionnaire);

			List<Question> questionList = questionnaire.getQuestions();

			for (Question question : questionList) {
				log.info("****** INSERT QUESTION ******");
				// Questions and scores are passed as an Object[] of the child and its parent id.
				// The answer loop below links answers through question.getQuestionId(), so that
				// value must be available on the question by this point.
				result += questionMapper.addQuestion(new Object[] { question, questionnaire.getQuestionnaireId() });

				List<Answer> answerList = question.getAnswers();

				for (Answer answer : answerList) {
					log.info("****** INSERT ANSWER ******");
					result += answerMapper.addAnswer(new Object[] { answer, question.getQuestionId() });
				}
			}

			List<Score> scoreList = questionnaire.getScores();

			for (Score score : scoreList) {
				log.info("****** INSERT SCORE ******");
				result += scoreMapper.addScore(new Object[] { score, questionnaire.getQuestionnaireId() });

				List<ScoreComposition> scoreCompositionList = score.getScoreCompositions();

				for (ScoreComposition scoreComposition : scoreCompositionList) {
					log.info("****** INSERT SCORE COMPOSITION ******");
					// A composition is passed with its lookup detail id and the owning score's id.
					// updateQuestionnaire uses the same pair to match and delete compositions.
					result += scoreCompositionMapper
							.addScoreComposition(new Object[] { scoreComposition, scoreComposition.getLookupDtlId(),
									score.getScoreId() });
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Loads the stored questionnaire, updates its own row, then reconciles questions with their
	 * answers and scores with their compositions against the stored copy, adding up the row counts
	 * of every statement. Example: with stored questions A and B and incoming B and C, A's answers
	 * and then A are deleted. B is updated and its answers are diffed. C and its answers are
	 * inserted.
	 */
	public int updateQuestionnaire(Questionnaire questionnaire) throws DataAccessException {
		int result = 0;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);
			QuestionMapper questionMapper = getSession().getMapper(QuestionMapper.class);
			AnswerMapper answerMapper = getSession().getMapper(AnswerMapper.class);
			ScoreMapper scoreMapper = getSession().getMapper(ScoreMapper.class);
			ScoreCompositionMapper scoreCompositionMapper = getSession().getMapper(ScoreCompositionMapper.class);

			// The stored tree is read before any write, so the comparisons below see the old
			// children rather than rows this method has already changed.
			Questionnaire questionnareDb = questionnaireMapper
					.selectQuestionnaireById(new Object[] { questionnaire.getQuestionnaireId() });

			result = questionnaireMapper.updateQuestionnaire(questionnaire);

			List<Question> questions = questionnaire.getQuestions();
			// An empty list stands in when the stored questionnaire has no questions, so every
			// incoming question then falls through to the insert branch.
			List<Question> questionsDb = new ArrayList<Question>();
			if (questionnareDb.getQuestions() != null) {
				questionsDb = questionnareDb.getQuestions();
			}
			// cari question yang sudah di hapus
			for (Question questionDb : questionsDb) {
				// flag becomes 1 when the stored question id appears among the incoming ones. The
				// inner loop has no break, so a repeated id just sets it again.
				int flag = 0;
				for (Question question : questions) {
					if (questionDb.getQuestionId().equals(question.getQuestionId())) {
						flag = 1;
					}
				}
				if (flag == 0) {
					// A removed question's stored answers are deleted before the question itself,
					// the reverse of the insert order.
					List<Answer> answersDb = questionDb.getAnswers();
					for (Answer answerDb : answersDb) {
						log.debug("****** DELETE ANSWER ******");
						result += answerMapper.deleteAnswer(new Object[] { answerDb.getAnswerId() });
					}
					log.debug("****** DELETE QUESTION ******");
					result += questionMapper.deleteQuestion(new Object[] { questionDb.getQuestionId() });
				}
			}

			// cari question yang update dan insert
			for (Question question : questions) {
				int flag = 0;
				// Matching is by question id. An incoming question whose id is not among the
				// stored ones is treated as new.
				List<Answer> answers = question.getAnswers();

				for (Question questionDb : questionsDb) {
					if (question.getQuestionId().equals(questionDb.getQuestionId())) {
						log.debug("****** UPDATE QUESTION ******");
						result += questionMapper.updateQuestionById(question);

						// Answers of a matched question are reconciled, by answer id, only against
						// the stored answers of that same question.
						List<Answer> answersDb = questionDb.getAnswers();
						// cari answer yang sudah di hapus
						for (Answer answerDb : answersDb) {
							int flagInv = 0;
							for (Answer answer : answers) {
								if (answerDb.getAnswerId().equals(answer.getAnswerId())) {
									flagInv = 1;
								}
							}
							if (flagInv == 0) {
								log.debug("****** DELETE ANSWER ******");
								result += answerMapper.deleteAnswer(new Object[] { answerDb.getAnswerId() });
							}
						}
						// cari answer yang update dan insert
						for (Answer answer : answers) {
							int flagInv = 0;
							for (Answer answerDb : answersDb) {
								// The break stops at the first stored answer with the same id, so
								// each incoming answer is updated at most once.
								if (answer.getAnswerId().equals(answerDb.getAnswerId())) {
									log.debug("****** UPDATE ANSWER ******");
									result += answerMapper.updateAnswer(answer);
									flagInv = 1;
									break;
								}
							}
							// No stored answer carries this id, so the answer is inserted under
							// the matched question's id.
							if (flagInv == 0) {
								log.debug("****** INSERT ANSWER ******");
								result += answerMapper
										.addAnswer(new Object[] { answer, question.getQuestionId() });
							}
						}
						// Marks the question as handled so the insert branch below is skipped. The
						// break ends the scan of stored questions.
						flag = 1;
						break;
					}
				}
				// A question not found in the stored list is inserted with all its answers, the
				// same way addQuestionnaire does it.
				if (flag == 0) {
					log.info("****** INSERT QUESTION ******");
					result += questionMapper
							.addQuestion(new Object[] { question, questionnaire.getQuestionnaireId() });
					List<Answer> answerList = question.getAnswers();
					for (Answer answer : answerList) {
						log.info("****** INSERT ANSWER ******");
						result += answerMapper.addAnswer(new Object[] { answer, question.getQuestionId() });
					}
				}
			}

			List<Score> scores = questionnaire.getScores();
			// Same empty-list fallback as for questions: with no stored scores, every incoming
			// score is inserted.
			List<Score> scoresDb = new ArrayList<Score>();
			if (questionnareDb.getScores() != null) {
				scoresDb = questionnareDb.getScores();
			}
			// cari score yang sudah di hapus
			for (Score scoreDb : scoresDb) {
				int flag = 0;
				for (Score score : scores) {
					if (scoreDb.getScoreId().equals(score.getScoreId())) {
						flag = 1;
					}
				}
				if (flag == 0) {
					// Compositions are addressed by their lookup detail id together with the
					// stored score's id. Each one is deleted before the score itself.
					List<ScoreComposition> scoreCompositionsDb = scoreDb.getScoreCompositions();
					for (ScoreComposition scoreCompositionDb : scoreCompositionsDb) {
						log.debug("****** DELETE SCORE COMPOSITION ******");
						result += scoreCompositionMapper.deleteScoreComposition(new Object[] {
								scoreCompositionDb.getLookupDtlId(), scoreDb.getScoreId() });
					}
					result += scoreMapper.deleteScore(new Object[] { scoreDb.getScoreId() });
				}
			}
			// cari score yang update dan insert
			for (Score score : scores) {
				int flag = 0;
				List<ScoreComposition> scoreCompositions = score.getScoreCompositions();

				for (Score scoreDb : scoresDb) {
					// Scores are matched by score id, and their compositions by lookup detail id
					// within that score.
					if (score.getScoreId().equals(scoreDb.getScoreId())) {
						log.debug("****** UPDATE SCORE ******");
						result += scoreMapper.updateScoreById(score);
						// cari score composition yang sudah di hapus
						List<ScoreComposition> scoreCompositionsDb = scoreDb.getScoreCompositions();
						for (ScoreComposition scoreCompositionDb : scoreCompositionsDb) {
							int flagInv = 0;
							for (ScoreComposition scoreComposition : scoreCompositions) {
								if (scoreCompositionDb.getLookupDtlId()
										.equals(scoreComposition.getLookupDtlId())) {
									flagInv = 1;
								}
							}
							if (flagInv == 0) {
								log.debug("****** DELETE SCORE COMPOSITION ******");
								result += scoreCompositionMapper.deleteScoreComposition(new Object[] {
										scoreCompositionDb.getLookupDtlId(), scoreDb.getScoreId() });
							}
						}
						// cari score composition yang update dan insert
						for (ScoreComposition scoreComposition : scoreCompositions) {
							int flagInv = 0;
							for (ScoreComposition scoreCompositionDb : scoreCompositionsDb) {
								if (scoreComposition.getLookupDtlId().equals(
										scoreCompositionDb.getLookupDtlId())) {
									log.debug("****** UPDATE SCORE COMPOSITION ******");
									// An existing composition is updated with the same Object[]
									// shape used for inserts: the composition, its lookup detail
									// id and the score id.
									result += scoreCompositionMapper.updateScoreComposition(new Object[] {
											scoreComposition, scoreComposition.getLookupDtlId(),
											score.getScoreId() });
									flagInv = 1;
									break;
								}
							}
							if (flagInv == 0) {
								log.debug("****** INSERT SCORE COMPOSITION ******");
								result += scoreCompositionMapper.addScoreComposition(new Object[] {
										scoreComposition, scoreComposition.getLookupDtlId(),
										score.getScoreId() });
							}
						}
						flag = 1;
						break;
					}
				}
				// An unmatched score is inserted with every one of its compositions, mirroring
				// addQuestionnaire.
				if (flag == 0) {
					log.info("****** INSERT SCORE ******");
					result += scoreMapper.addScore(new Object[] { score, questionnaire.getQuestionnaireId() });
					for (ScoreComposition scoreComposition : scoreCompositions) {
						log.info("****** INSERT SCORE COMPOSITION ******");
						result += scoreCompositionMapper.addScoreComposition(new Object[] { scoreComposition,
								scoreComposition.getLookupDtlId(), score.getScoreId() });
					}
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Passes the whole questionnaire to a single mapped statement and returns its row count. No
	 * child rows are touched by this method.
	 */
	public int deleteQuestionnaire(Questionnaire questionnaire) throws DataAccessException {
		int result = 0;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);
			result = questionnaireMapper.deleteQuestionnaire(questionnaire);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Assembles a full questionnaire in three queries: the header first, then questions with
	 * answers and scores with compositions by the same id. When the header query returns null,
	 * both child queries are skipped and null is returned.
	 */
	public Questionnaire getQuestionnaire(UUID questionnaireId) throws DataAccessException {
		Questionnaire questionnaire = null;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);
			questionnaire = questionnaireMapper
					.selectQuestionnaireWithoutQuestionAndScore(new Object[] { questionnaireId });
			if (questionnaire != null) {
				questionnaire.setQuestions(questionnaireMapper
						.listQuestionnaireByQuestionAndAnswer(new Object[] { questionnaireId }));
				questionnaire.setScores(questionnaireMapper
						.listQuestionnaireByScoreAndComposition(new Object[] { questionnaireId }));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return questionnaire;
	}

	/**
	 * RowBounds makes MyBatis skip the first offset rows and return at most limit of the rest. For
	 * example, offset 20 and limit 10 yields rows 21 to 30.
	 */
	public List<Questionnaire> listQuestionnaire(int offset, int limit) throws DataAccessException {
		List<Questionnaire> lstQuestionnaire = null;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);
			lstQuestionnaire = questionnaireMapper.selectQuestionnaire(new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return lstQuestionnaire;
	}

	public long countQuestionnaire() throws DataAccessException {
		long result = 0;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);
			// The count comes straight from the mapper. Any failure surfaces as
			// DataAccessException rather than a zero result.
			result = questionnaireMapper.countQuestionnare();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * The category and the effective-from date are passed positionally, in that order, to the
	 * mapped count.
	 */
	public long countQuestionnaireByCode(Short questionnaireCategory, Date effDateFrom) throws DataAccessException {
		long result = 0;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);
			result = questionnaireMapper
					.countQuestionnaireByCode(new Object[] { questionnaireCategory, effDateFrom });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns null when the mapped statement yields no date for the id.
	 */
	public Date getQuestionnaireVersionDate(UUID questionnaireId) throws DataAccessException {
		Date date = null;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);
			date = questionnaireMapper.getQuestionnaireVersionDate(new Object[] { questionnaireId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return date;
	}

	public long countQuestionnaireRefIntegrity(UUID questionnaireId) throws DataAccessException {
		long result = 0;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);
			result = questionnaireMapper.countQuestionnaireRefIntegrity(new Object[] { questionnaireId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * The choice of questionnaire for the given date is left wholly to the mapped statement. Null
	 * comes back when it finds none.
	 */
	public Questionnaire getAssessmentQuestionnaire(Date effectiveDate) throws DataAccessException {
		Questionnaire questionnaire = null;
		try {
			QuestionnaireMapper questionnaireMapper = getSession().getMapper(QuestionnaireMapper.class);

			questionnaire = questionnaireMapper.getAssessmentQuestionnaire(new Object[] { effectiveDate });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return questionnaire;
	}

	/**
	 * Returns true when the answer has no references, treating a null or non-positive count as
	 * none. Example: a count of 0 or null gives true, and a count of 3 gives false.
	 */
	public boolean validateDeleteAnswer(UUID answerId) throws DataAccessException {
		boolean returnData = false;
		try {
			AnswerMapper answerMapper = getSession().getMapper(AnswerMapper.class);
			Long result = null;
			result = answerMapper.countAnswerRef(new Object[] { answerId });
			if (result == null || result <= 0) {
				returnData = true;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return returnData;
	}

	/**
	 * Applies the same rule as validateDeleteAnswer to a question id.
	 */
	public boolean validateDeleteQuestion(UUID questionId) throws DataAccessException {
		boolean returnData = false;
		try {
			QuestionMapper questionMapper = getSession().getMapper(QuestionMapper.class);
			Long result = null;
			result = questionMapper.countQuestionRef(new Object[] { questionId });
			if (result == null || result <= 0) {
				returnData = true;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return returnData;
	}

	/**
	 * The id list is wrapped in a map under the key deletedQuestionIds, the name the mapped
	 * statement reads it by. The map is the only element of the Object[].
	 */
	public long countQuestionOnTrxAnswer(List<UUID> deletedQuestionIds) throws DataAccessException {
		long result = 0L;
		try {
			QuestionMapper questionMapper = getSession().getMapper(QuestionMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("deletedQuestionIds", deletedQuestionIds);
			result = questionMapper.countQuestionRefByList(new Object[] { paramMap });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Uses the same map wrapping as countQuestionOnTrxAnswer, under the key deletedAnswerIds.
	 */
	public long countAnswerOnTrxAnswer(List<UUID> deletedAnswerIds) throws DataAccessException {
		long result = 0L;
		try {
			AnswerMapper answerMapper = getSession().getMapper(AnswerMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("deletedAnswerIds", deletedAnswerIds);
			result = answerMapper.countAnswerRefByList(new Object[] { paramMap });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Unlike the other validate methods, this one returns the raw reference count rather than a
	 * boolean. A value of 0 means the score is not referenced.
	 */
	public long validateDeleteScore(UUID scoreId) throws DataAccessException {
		long result = 0L;
		try {
			ScoreMapper scoreMapper = getSession().getMapper(ScoreMapper.class);
			result = scoreMapper.countScoreRef(new Object[] { scoreId });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Wraps the ids under the key deletedScoreIds and returns the mapper's count of references to
	 * any of them.
	 */
	public long countScoreOnCustomers(List<UUID> deletedScoreIds) throws DataAccessException {
		long result = 0L;
		try {
			ScoreMapper scoreMapper = getSession().getMapper(ScoreMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("deletedScoreIds", deletedScoreIds);
			result = scoreMapper.countScoreRefByList(new Object[] { paramMap });
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return result;
	}
}
