/*
 * Lists posting file states with a boxed short code and a label, resolving codes through a static
 * map.
 */
package draritor.avantrade.ut.model.constant;

import java.util.HashMap;
import java.util.Map;

public enum ManagementFeePostingFileStatus {
    APPROVED((short) -1, "APPROVED"), PENDING((short) 0, "PENDING"), REJECTED((short) 1, "REJECTED"), 
    CANCELLED((short) 2, "CANCELLED"), SUCCESS((short) 3, "SUCCESS"), FAILED((short) 4,"FAILED"), NO_PROCESS((short) 5, "");

    private Short code;
    private String label;
    private static final Map<Short,Object> postingFileStatusMap = new HashMap<>();
    static {
        for (ManagementFeePostingFileStatus postingFileStatus : values()) {
            postingFileStatusMap.put(postingFileStatus.code, postingFileStatus);
        }
    }

    
    ManagementFeePostingFileStatus(Short code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * Overloads the built-in valueOf(String): the short is boxed and matched by value, so
     * valueOf((short) 3) gives SUCCESS and an unknown code gives null.
     */
    public static ManagementFeePostingFileStatus valueOf(short optionValue) {
        return (ManagementFeePostingFileStatus) postingFileStatusMap.get(optionValue);
    }

    public Short getCode() {
        return code;
    }

    public void setCode(Short code) {
        this.code = code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
