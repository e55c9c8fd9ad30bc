/*
 * Names the subscription posting file phases, each valued by its own constant name.
 */
package draritor.avantrade.ut.model.constant;

public enum PostingFilePhase {
    SUBS_PF_UH("SUBS_PF_UH"),
    SUBS_PF_P1("SUBS_PF_P1"),
    SUBS_PF_P2("SUBS_PF_P2"),
    SUBS_PF_P2_ESCPRD("SUBS_PF_P2_ESCPRD"),
    SUBS_PF_P2_ESCBCH("SUBS_PF_P2_ESCBCH"),
    SUBS_PF_FN("SUBS_PF_FN");

    private String value;

    PostingFilePhase(String value) {
        this.value = value;
    }

    public String getValue() { return value; }

    public String getStringValue() {
        return getValue();
    }

    /**
     * Scans values for a constant whose value equals this one's; since every value here is
     * distinct, that is the constant it is called on.
     */
    public PostingFilePhase fromValue() {
        for (PostingFilePhase type : PostingFilePhase.values()) {
            if (type.getValue().equals(this.value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unexpected value: " + this.value);
    }
}
