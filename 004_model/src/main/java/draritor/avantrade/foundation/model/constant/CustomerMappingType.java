/*
 * Marks a customer mapping as a lead, coded 0, or a customer, coded -1.
 */
package draritor.avantrade.foundation.model.constant;

public enum CustomerMappingType {
	LEAD_CUSTOMER((short) 0),
	CUSTOMER((short) -1);
	
    private short code;

    private CustomerMappingType(short code) {
        this.code = code;
    }

    public short getCode() {
        return code;
    }
}
