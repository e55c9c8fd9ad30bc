/*
 * Holds fixed codes with their display text: account kinds, debit and credit markers, posting
 * outcomes and file name suffixes.
 */
package draritor.avantrade.ut.model.constant;

public enum IcbsCode {

    SAVINGS("26", "SAV"),
    CURRENT("20", "CUR"),
    TIME("30", "Time"),
    GENERAL_LEDGER("40", "General Ledger"),
    DEBIT("D", "Debit"),
    KREDIT("K", "Kredit"),
    CREDIT_CARD("CC", "Credit Card"),
    POSTED("P", "Posted"),
    REJECTED("R", "Rejected"),
    PARTIAL("S", "Partial"),
    /**
     * The codes of these two start with a dot, so they can be appended directly to a file name.
     */
    FILE_SEND(".Send", "SEND"),
    FILE_RESPOND(".Respon", "RESPON"),
    ;

    private String code;
    private String value;

    IcbsCode(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

}
