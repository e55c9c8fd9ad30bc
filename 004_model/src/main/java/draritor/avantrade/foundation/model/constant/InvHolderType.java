/*
 * Uses the same holder codes, -1 and 0, but labels them Joint and Single, with getters under
 * Inv-prefixed names.
 */
package draritor.avantrade.foundation.model.constant;

public enum InvHolderType {
	
	JointAccount ((short) -1, "Joint"), 
	Single ((short) 0, "Single");
	
    private short code;
	private String jointStatus;
    
    private InvHolderType(short code, String jointStatus) {
        this.code = code;
        this.jointStatus = jointStatus;
    }
    
    public short getInvCode() {
        return code;
    }
    
	public String getInvJointStatus() {
		return jointStatus;
	}

    /**
     * Only -1 returns JointAccount; any other code, say 2, returns Single.
     */
    public static InvHolderType getInvHolderType(short code) {

		if(InvHolderType.JointAccount.getInvCode()==code)
			return InvHolderType.JointAccount;
			
		return InvHolderType.Single;
	}
}
