/*
 * Declares the question writes and reference counts; every method takes a positional Object array
 * except the update, which takes a Question.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Question;

public interface QuestionMapper {
    int addQuestion(Object[] param);
    int deleteQuestion(Object[] param);
    int updateQuestionById(Question form);
    Long countQuestionRef(Object[] param);
    long countQuestionRefByList(Object [] param);
}
