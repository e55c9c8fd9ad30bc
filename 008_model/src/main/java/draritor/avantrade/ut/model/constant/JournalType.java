/*
 * Lists journal kinds, each with a short code and display text, and maps codes back through
 * getType.
 */
package draritor.avantrade.ut.model.constant;

public enum JournalType {

    CASA_TO_GL((short) 1, "CASA to GL"),
    CASA_TO_CASA((short) 2, "CASA to CASA"),
    CASA_TO_CASA_NASABAH((short) 3, "CASA to CASA Nasabah"),
    ;

    private short code;
    private String value;

    JournalType(short code, String value) {
        this.code = code;
        this.value = value;
    }

    public short getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * An instance method: 1 gives CASA_TO_GL, 2 gives CASA_TO_CASA, and 3 or any other code, such
     * as 0, gives CASA_TO_CASA_NASABAH.
     */
    public JournalType getType(short code) {
        if (code == CASA_TO_GL.getCode()) {
            return CASA_TO_GL;
        } else if (code == CASA_TO_CASA.getCode()) {
            return CASA_TO_CASA;
        }
        return CASA_TO_CASA_NASABAH;
    }

}
