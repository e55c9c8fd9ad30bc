/*
 * Pairs short risk-score codes with labels, and getScoreRiskLevel finds a rule from its code.
 */
package draritor.avantrade.foundation.model.constant;

public enum ScoreRiskRule {
    RULE_1((short) -1, "Can't Perform Transactions"),
    RULE_2((short) 0, "Can Perform Transactions Product Level 1 & 2"),
    RULE_3((short) 3, "1"),
    RULE_4((short) 4, "2"),
    RULE_5((short) 5, "3"),
    OTHER_RULE((short) 1, "3");
    private short code;
    private String label;

    ScoreRiskRule(short code, String value) {
        this.code = code;
        this.label = value;
    }

    public String getLabel() {
        return label;
    }

    public short getCode() {
        return code;
    }

    /**
     * Matches on the code and not on declaration order, so code 1 gives OTHER_RULE even though it
     * is declared last; code 2, or any code not listed, returns null.
     */
    public static ScoreRiskRule getScoreRiskLevel(short code) {
        for (ScoreRiskRule scoreRiskLevel : ScoreRiskRule.values()) {
            if (scoreRiskLevel.getCode() == code) {
                return scoreRiskLevel;
            }
        }
        return null;
    }
}
