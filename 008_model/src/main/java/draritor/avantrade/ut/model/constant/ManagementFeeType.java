/*
 * Lists management fee types with a short code and a message-key label, filling a static map from
 * code to constant when the enum loads.
 */
package draritor.avantrade.ut.model.constant;

import java.util.HashMap;
import java.util.Map;

public enum ManagementFeeType {
    MANAGEMENT_FEE((short) 1, "lbl.ut.managementfee.feetype.management"),
    SWITCHING_FEE((short) 2, "lbl.ut.managementfee.feetype.switching"),
    UPFRONT_FEE((short) 3, "lbl.ut.managementfee.feetype.upfront");

    private short code;
    private String label;
    private static final Map<Short,Object> feeTypeMap = new HashMap<>();
    static {
        for (ManagementFeeType feeType : values()) {
            feeTypeMap.put(feeType.code, feeType);
        }
    }

    ManagementFeeType(short code, String label) {
        this.code = code;
        this.label = label;
    }

    public short getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
    
    /**
     * Overloads the built-in valueOf(String); the short is boxed for the lookup, so
     * valueOf((short) 2) gives SWITCHING_FEE and 4 gives null.
     */
    public static ManagementFeeType valueOf(short optionValue) {
        return (ManagementFeeType) feeTypeMap.get(optionValue);
    }

}
