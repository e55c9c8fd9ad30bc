/*
 * Gives the numeric record types for hold and unhold lines: 0 for header, 1 for detail and 9 for
 * footer.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsHoldUnholdRecordType {
    HEADER((short) 0),
    DETAIL((short) 1),
    FOOTER((short) 9);

    private final short value;

    NcbsHoldUnholdRecordType(short value) {
        this.value = value;
    }

    public short getValue() {
        return value;
    }

    /**
     * The string form is unpadded, so HEADER yields "0", not "00".
     */
    public String getStringValue() { return String.valueOf(getValue()); }

    /**
     * Instance lookup; any short other than 0, 1 or 9 throws IllegalArgumentException.
     */
    public NcbsHoldUnholdRecordType fromValue(short value) {
        for (NcbsHoldUnholdRecordType type : NcbsHoldUnholdRecordType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unexpected value: " + value);

    }
}
