/*
 * Ways a settlement can be paid, each with a short code; Cash uses -1, and this enum has no lookup
 * from a code back to a constant.
 */
package draritor.avantrade.foundation.model.constant;

public enum SettlementMethod {
    SettlementAccount((short) 0), // 'SettlementAccount'
    Cash((short) -1), // 'Cash'
    BankTransfer((short) 1), // 'Bank Transfer'
    CreditCard((short) 2); // 'Credit Card'

    private short code;

    SettlementMethod(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
}
