/*
 * Names the retry phases of a redemption settlement posting-file batch, each with a phase code, a
 * shorter file code and a description, ending in a terminal phase.
 */
package draritor.avantrade.foundation.model.constant;

public enum PostingFilePhase {

    REDM_PF_P1_PRODUCT_POOL_TO_ESCROW("REDM_PF_P1", "P1", "Redemption settlement batch for P1 Retry"),
    REDM_PF_P2_ESCROW_TO_CUSTOMER("REDM_PF_P2", "P2", "Redemption settlement batch for P2 Retry"),
    REDM_PF_P3_ESCROW_TO_BRANCH_GL("REDM_PF_P3", "P3", "Redemption settlement batch for P3 Retry"),
    /**
     * This end phase has a null file code, so anything built from getFileCode must allow for null
     * when it reaches this phase.
     */
    REDM_PF_END_PHASE("REDM_PF_ED", null, "Redemption settlement batch done"),
    ;

    private String code;
    private String fileCode;
    private String value;

    PostingFilePhase(String code, String fileCode, String value) {
        this.code = code;
        this.fileCode = fileCode;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    /**
     * Each enum constant is a single shared instance, so these setters change the code, file code
     * or value that every caller in the JVM sees.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getFileCode() {
        return fileCode;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
