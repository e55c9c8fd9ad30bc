/*
 * Pairs each address kind with a short code and a display label, and turns a code back into its
 * kind.
 */
package draritor.avantrade.foundation.model.constant;

public enum AddressType {
	LEGAL_ADDRESS((short) 0, "Legal Address"),
	HOME_ADDRESS((short) 1, "Home Address"),
	MAILING_ADDRESS((short) 2, "Mailing Address");

    private short code;
    private String value;

    private AddressType(short code, String value) {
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
     * Only 0 and 1 are tested; 2 and any unknown code, such as 7, both fall through to
     * MAILING_ADDRESS.
     */
    public static AddressType getAddressType(short code) {
    	if(AddressType.LEGAL_ADDRESS.getCode()==code)
    		return AddressType.LEGAL_ADDRESS;
    	else if(AddressType.HOME_ADDRESS.getCode()==code)
    		return AddressType.HOME_ADDRESS;
    	else
    		return AddressType.MAILING_ADDRESS;
    }
}
