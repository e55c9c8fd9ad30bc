/*
 * Tells joint from single holders by short code and gives a Yes or No joint flag for display.
 */
package draritor.avantrade.foundation.model.constant;

public enum HolderType {
	
	JointAccount ((short) -1, "Yes"), 
	Single ((short) 0, "No");
	
    private short code;
	private String jointStatus;
    
    private HolderType(short code, String jointStatus) {
        this.code = code;
        this.jointStatus = jointStatus;
    }
    
    public short getCode() {
        return code;
    }
    
	public String getJointStatus() {
		return jointStatus;
	}

    /**
     * Only -1 maps to JointAccount; 0 and every other code fall back to Single.
     */
    public static HolderType getHolderType(short code) {

		if(HolderType.JointAccount.getCode()==code)
			return HolderType.JointAccount;
		
		return HolderType.Single;
	}
}
