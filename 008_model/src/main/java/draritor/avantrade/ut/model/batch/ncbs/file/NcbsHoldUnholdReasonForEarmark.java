/*
 * Lists reasons for an earmark as int codes 5 to 10 with upper-case labels; fromValue maps a code
 * back to its constant.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsHoldUnholdReasonForEarmark {
    PERMINTAAN_NASABAH(5, "PERMINTAAN NASABAH"),
    PERMINTAAN_INTERNAL(6, "PERMINTAAN INTERNAL"),
    PERMINTAAN_EKSTERNAL(7, "PERMINTAAN EKSTERNAL"),
    BLACKLIST_BI(8, "BLACKLIST BI"),
    REKENING_PENIPUAN(9, "REKENING PENIPUAN"),
    FRAUD_ATAU_INDIKASI_FRAUD(10, "FRAUD ATAU INDIKASI FRAUD");

    /**
     * Codes start at 5 and run consecutively; no constant uses 1 to 4.
     */
    private final int value;
    private final String label;

    NcbsHoldUnholdReasonForEarmark(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Static lookup by ==, so 8 returns BLACKLIST_BI and 4 throws IllegalArgumentException.
     */
    public static NcbsHoldUnholdReasonForEarmark fromValue(int value) {
        for (NcbsHoldUnholdReasonForEarmark type : NcbsHoldUnholdReasonForEarmark.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unexpected value: " + value);

    }
}
