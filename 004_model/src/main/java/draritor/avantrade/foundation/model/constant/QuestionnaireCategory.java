/*
 * Groups questionnaires by purpose, each with a short code from 0 to 3 and a display label, with a
 * reverse lookup from code to constant.
 */
package draritor.avantrade.foundation.model.constant;

public enum QuestionnaireCategory {
    FINANCIAL_OBJECTIVE((short) 0, "Financial Objective"),
    RISK_PROFILE((short) 1, "Risk Profile"),
    WILL_AND_TRUST((short) 2, "Will & Trust"),
    SUITABILITY_ASSESMENT((short)3, "Suitability Assesment");
    private short code;
    private String value;

    QuestionnaireCategory(short code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public short getCode() {
        return code;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches; any
     * code outside 0 to 3, such as 4, returns null.
     */
    public static QuestionnaireCategory getQuestionnaireCategory(short code) {
        for (QuestionnaireCategory questionnaireCategory : QuestionnaireCategory.values()) {
            if (questionnaireCategory.getCode() == code) {
                return questionnaireCategory;
            }
        }
        return null;
    }
}
