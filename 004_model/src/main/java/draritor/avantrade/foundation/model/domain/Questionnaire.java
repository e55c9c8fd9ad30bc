/*
 * Holds a questionnaire: its UUID, name, category, effective date range, questions, score bands
 * and audit fields. Questions and scores are lists kept by reference. The class never checks that
 * effectiveDateFrom precedes effectiveDateTo, or that score ranges do not overlap.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Questionnaire implements Serializable {

	private static final long serialVersionUID = 1L;

	private String createdBy;
	/**
	 * Either bound may be null. A check such as from.after(to) needs both bounds set, and this
	 * class does not make it.
	 */
	private Date effectiveDateFrom;
	private Date effectiveDateTo;
	private String lastUpdatedBy;
	private Date lastVersionDate;
	private Short questionnaireCategory;
	private UUID questionnaireId;
	private String questionnaireName;
	/**
	 * Each Question holds its own answers, so this field forms a two-level tree. Setting a new
	 * list replaces the old one as a whole.
	 */
	private List<Question> questions;
	/**
	 * Score entries carry minScore and maxScore bounds. Choosing the band for a total is not done
	 * in this class.
	 */
	private List<Score> scores;
	private Short deleteStatus;

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Date getEffectiveDateFrom() {
		return effectiveDateFrom;
	}

	public void setEffectiveDateFrom(Date effectiveDateFrom) {
		this.effectiveDateFrom = effectiveDateFrom;
	}

	public Date getEffectiveDateTo() {
		return effectiveDateTo;
	}

	public void setEffectiveDateTo(Date effectiveDateTo) {
		this.effectiveDateTo = effectiveDateTo;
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

	public Short getQuestionnaireCategory() {
		return questionnaireCategory;
	}

	public void setQuestionnaireCategory(Short questionnaireCategory) {
		this.questionnaireCategory = questionnaireCategory;
	}

	public UUID getQuestionnaireId() {
		return questionnaireId;
	}

	public void setQuestionnaireId(UUID questionnaireId) {
		this.questionnaireId = questionnaireId;
	}

	public String getQuestionnaireName() {
		return questionnaireName;
	}

	public void setQuestionnaireName(String questionnaireName) {
		this.questionnaireName = questionnaireName;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	public List<Score> getScores() {
		return scores;
	}

	public void setScores(List<Score> scores) {
		this.scores = scores;
	}

	public Short getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(Short deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
}
