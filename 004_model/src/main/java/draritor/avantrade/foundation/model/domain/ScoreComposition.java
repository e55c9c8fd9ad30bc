/*
 * Extends LookupDetail with a BigDecimal composition value and the UUID of the score it belongs
 * to; toString wraps the parent's text.
 */
package draritor.avantrade.foundation.model.domain;

import java.math.BigDecimal;
import java.util.UUID;

public class ScoreComposition extends LookupDetail{
    private static final long serialVersionUID = 1L;

    /**
     * BigDecimal keeps the value exact with no floating-point rounding; null means it was never
     * set.
     */
    private BigDecimal compositionValue;
    
    private UUID scoreId;

	public BigDecimal getCompositionValue() {
		return compositionValue;
	}

	public void setCompositionValue(BigDecimal compositionValue) {
		this.compositionValue = compositionValue;
	}

	public UUID getScoreId() {
		return scoreId;
	}

	public void setScoreId(UUID scoreId) {
		this.scoreId = scoreId;
	}

	@Override
	public String toString() {
		return "ScoreComposition [lookupDetail= " + super.toString() + ", compositionValue=" + compositionValue + ", scoreId=" + scoreId + "]";
	}
}
