/*
 * Serializable holder for one answer: a UUID key, a name and text, a BigDecimal score, a Short
 * status and a Long sequence number, all read and written directly with no checks.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;

public class Answer implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID answerId;
	private String answerName;
	private String answerText;
	/**
	 * BigDecimal keeps the score exact; its equals also compares scale, so 1.0 and 1.00 are not
	 * equal even though compareTo returns 0.
	 */
	private BigDecimal score;
	private Short status;
	private Long seq;

	public UUID getAnswerId() {
		return answerId;
	}

	public void setAnswerId(UUID answerId) {
		this.answerId = answerId;
	}

	public String getAnswerName() {
		return answerName;
	}

	public void setAnswerName(String answerName) {
		this.answerName = answerName;
	}

	public String getAnswerText() {
		return answerText;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public BigDecimal getScore() {
		return score;
	}

	public void setScore(BigDecimal score) {
		this.score = score;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public Long getSeq() {
		return seq;
	}

	public void setSeq(Long seq) {
		this.seq = seq;
	}
}
