/*
 * Lists earmark types for hold and unhold records, each pairing a short code from 1 to 18 with a
 * display label. fromValue turns a numeric code back into its constant.
 */
package draritor.avantrade.ut.model.batch.ncbs.file;

public enum NcbsHoldUnholdEarmarkType {

    COURT_ORDER((short) 1, "Court Order"),
    BANK_LIEN((short) 2, "Bank Lien"),
    LOAN_PAYMENT((short) 3, "Loan Payment"),
    INTER_BRANCH_WITHDRAWAL((short) 4, "Inter Branch Withdrawal"),
    LOST_PASSBOOK((short) 5, "Lost Passbook"),
    DECEASED((short) 6, "Deceased"),
    OTHERS((short) 7, "Others"),
    SIV_LIEN((short) 8, "SIV Lien"),
    VOUCHER_ENTRY_HOLD((short) 9, "Voucher Entry Hold"),
    SC_NSF((short) 10, "SC NSF"),
    SALARY_HOLD((short) 11, "Salary Hold"),
    FUTURE_DATED_CASH_HOLD((short) 12, "Future Dated Cash Hold"),
    SC_PERIODIC((short) 13, "SC Periodic"),
    CORPORATE_LC_BILL((short) 14, "Corporate LC/Bill"),
    AUTHORIZATION_HOLD((short) 15, "Authorization Hold"),
    RD_COLLATERAL_HOLD((short) 16, "RD Collateral Hold"),
    CHEQUE_PURCHASE_REJECT((short) 17, "Cheque Purchase Reject"),
    UTILITY_BILL((short) 18, "Utility Bill");

    /**
     * Codes are unique across all 18 constants, which fromValue relies on to return exactly one
     * match.
     */
    private final short value;
    private final String label;

    NcbsHoldUnholdEarmarkType(short value, String label) {
        this.value = value;
        this.label = label;
    }

    public short getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Compares primitives with ==, so fromValue((short) 3) returns LOAN_PAYMENT, while 0 or 19
     * throws IllegalArgumentException.
     */
    public static NcbsHoldUnholdEarmarkType fromValue(short value) {
        for (NcbsHoldUnholdEarmarkType type : NcbsHoldUnholdEarmarkType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        throw new IllegalArgumentException("Unexpected value: " + value);

    }

}
