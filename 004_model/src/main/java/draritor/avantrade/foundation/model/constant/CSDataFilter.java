/*
 * Lists the fields a data filter can key on, each with an int code and a display label, and
 * resolves a code back to its field.
 */
package draritor.avantrade.foundation.model.constant;

public enum CSDataFilter {
	BRANCH_CODE(0, "Branch Code"),
	CIF(1, "CIF"),
	SEGMENT(2,"Segment"),
	CRM(3,"CRM Code");

    private int code;
    private String value;

    private CSDataFilter(int code, String value) {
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
     * The short argument widens to int for the comparisons; 0 to 2 match directly and any other
     * value, e.g. 9, returns CRM.
     */
    public static CSDataFilter getCSDataFilter(short code) {
    	if(CSDataFilter.BRANCH_CODE.getCode()==code)
    		return CSDataFilter.BRANCH_CODE;
    	else if(CSDataFilter.CIF.getCode()==code)
    		return CSDataFilter.CIF;
    	else if(CSDataFilter.SEGMENT.getCode()==code)
    		return CSDataFilter.SEGMENT;
    	else
    		return CSDataFilter.CRM;
    }
}
