/*
 * MyBatis mapper interface that QuestionnaireDAO obtains through getSession().getMapper; no SQL is
 * declared on its methods. Methods taking Object[] receive positional parameters, built by the
 * DAO.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface QuestionnaireMapper {
	int addQuestionnaire(Questionnaire questionnaire);

	Questionnaire selectQuestionnaireById(Object[] parameters);

	Questionnaire selectQuestionnaireWithoutQuestionAndScore(Object[] parameters);

	List<Question> listQuestionnaireByQuestionAndAnswer(Object[] parameters);

	List<Score> listQuestionnaireByScoreAndComposition(Object[] parameters);

	int updateQuestionnaire(Questionnaire questionnaire);

	int deleteQuestionnaire(Questionnaire questionnaire);

	/**
	 * RowBounds lets MyBatis skip and cap rows of the result. No other filter is passed.
	 */
	List<Questionnaire> selectQuestionnaire(RowBounds rowBounds);

	long countQuestionnare();

	long countQuestionnaireByCode(Object[] parameters);

	Date getQuestionnaireVersionDate(Object[] parameters);

	long countQuestionnaireRefIntegrity(Object[] parameters);

	Questionnaire getAssessmentQuestionnaire(Object[] objects);
}
