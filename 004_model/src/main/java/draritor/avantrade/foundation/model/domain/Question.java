/*
 * Holds one question of a questionnaire: its UUID, name, text, status, a decimal weight, a
 * sequence number and its list of answers. Nothing here sorts questions by seq or checks the
 * weight.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

public class Question implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Answer> answers;
	private UUID questionId;
	private String questionName;
	private String questionText;
	private Short status;
	/**
	 * BigDecimal keeps the weight exact, so 0.1 plus 0.2 gives exactly 0.3, which double
	 * arithmetic does not.
	 */
	private BigDecimal weighted;
	/**
	 * A boxed Long, so a question without a sequence holds null. Any comparison by seq must handle
	 * null.
	 */
	private Long seq;

	public List<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	public UUID getQuestionId() {
		return questionId;
	}

	public void setQuestionId(UUID questionId) {
		this.questionId = questionId;
	}

	public String getQuestionName() {
		return questionName;
	}

	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}

	public String getQuestionText() {
		return questionText;
	}

	public void setQuestionText(String questionText) {
		this.questionText = questionText;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public BigDecimal getWeighted() {
		return weighted;
	}

	public void setWeighted(BigDecimal weighted) {
		this.weighted = weighted;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}
}
