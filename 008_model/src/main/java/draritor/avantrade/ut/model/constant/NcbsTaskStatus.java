/*
 * Names the states a task can be in, each carrying an upper-case text equal to its own constant
 * name.
 */
package draritor.avantrade.ut.model.constant;

public enum NcbsTaskStatus {
    NEW("NEW"),
    SUCCESS("SUCCESS"),
    FAILED("FAILED");

    private String description;

    NcbsTaskStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The same text as getDescription.
     */
    public String getValue() {
        return description;
    }
}
