/*
 * Splits institutions into Bank, coded 0, and NonBank, coded -1.
 */
package draritor.avantrade.foundation.model.constant;

public enum Classification {
	
	Bank((short) 0),
	NonBank((short) -1);
	
    private short code;

    private Classification(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }

    /**
     * Only 0 yields Bank; -1 and every other code, e.g. 5, yield NonBank.
     */
    public static Classification getClassification(short code) {
		if(Classification.Bank.getCode()==code)
			return Classification.Bank;
		else
			return Classification.NonBank;
	}
}
