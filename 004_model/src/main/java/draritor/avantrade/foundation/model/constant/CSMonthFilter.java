/*
 * Offers three month offsets, 0, -1 and -2, each with a display label, and maps an offset back to
 * its constant.
 */
package draritor.avantrade.foundation.model.constant;

public enum CSMonthFilter {
	LAST_MONTH(0, "Current"),
	LAST_2_MONTH(-1, "Month - 1"),
	LAST_3_MONTH(-2,"Month - 2");

    private int code;
    private String value;

    private CSMonthFilter(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }
    
    public String getValue() {
        return value;
    }

    /**
     * Any code other than 0 or -1, say -5, falls through to LAST_3_MONTH.
     */
    public static CSMonthFilter getCSMonthFilter(short code) {
    	if(CSMonthFilter.LAST_MONTH.getCode()==code)
    		return CSMonthFilter.LAST_MONTH;
    	else if(CSMonthFilter.LAST_2_MONTH.getCode()==code)
    		return CSMonthFilter.LAST_2_MONTH;
    	else
    		return CSMonthFilter.LAST_3_MONTH;
    }
}
