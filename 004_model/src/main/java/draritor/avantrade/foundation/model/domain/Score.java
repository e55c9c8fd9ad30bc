/*
 * Defines a scoring band: a UUID, code, name and description, a minimum and maximum score, short
 * risk level and rule codes, a status and its list of score compositions. The class only holds
 * these values. It never checks that minScore is not above maxScore, and it never decides whether
 * a total falls in the band.
 */
package draritor.avantrade.foundation.model.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

public class Score implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * This class does not say whether a bound is inclusive. For example, a total of 10 lies in a 0
	 * to 10 band only if the caller tests maxScore.compareTo(total) >= 0.
	 */
	private BigDecimal maxScore;
	private BigDecimal minScore;
	/**
	 * Short codes that stay null until set.
	 */
	private Short riskLevel;
	private Short riskRule;
	private String scoreCode;
	private List<ScoreComposition> scoreCompositions;
	private UUID scoreId;
	private String scoreName;
	private Short status;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public BigDecimal getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(BigDecimal maxScore) {
		this.maxScore = maxScore;
	}

	public BigDecimal getMinScore() {
		return minScore;
	}

	public void setMinScore(BigDecimal minScore) {
		this.minScore = minScore;
	}

	public Short getRiskLevel() {
		return riskLevel;
	}

	public void setRiskLevel(Short riskLevel) {
		this.riskLevel = riskLevel;
	}

	public Short getRiskRule() {
		return riskRule;
	}

	public void setRiskRule(Short riskRule) {
		this.riskRule = riskRule;
	}

	public String getScoreCode() {
		return scoreCode;
	}

	public void setScoreCode(String scoreCode) {
		this.scoreCode = scoreCode;
	}

	public List<ScoreComposition> getScoreCompositions() {
		return scoreCompositions;
	}

	public void setScoreCompositions(List<ScoreComposition> scoreCompositions) {
		this.scoreCompositions = scoreCompositions;
	}

	public UUID getScoreId() {
		return scoreId;
	}

	public void setScoreId(UUID scoreId) {
		this.scoreId = scoreId;
	}

	public String getScoreName() {
		return scoreName;
	}

	public void setScoreName(String scoreName) {
		this.scoreName = scoreName;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}
}
