/*
 * Lists kinds of process, each with an int code from 0 to 4; this enum has no lookup from a code
 * back to a constant.
 */
package draritor.avantrade.foundation.model.constant;

public enum ProcessName {
    CREATE(0),
    EDIT(1),
    CREATE_EDIT(2),
    EDIT_EDIT(3),
    RESUBMIT(4);

    private int code;

    ProcessName(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
