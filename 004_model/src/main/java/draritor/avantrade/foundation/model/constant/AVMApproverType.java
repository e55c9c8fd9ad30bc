/*
 * Maps two approver kinds, group and user, to int codes and back.
 */
package draritor.avantrade.foundation.model.constant;

public enum AVMApproverType {
	GROUP(1),
	USER(2);
	
	private int code;
	
	private AVMApproverType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * Checks every constant and keeps the one whose code matches; an unknown code such as 3 yields
	 * null.
	 */
	public static AVMApproverType getAVMApproverType(int code) {
		AVMApproverType type = null;
		for(AVMApproverType approverType : AVMApproverType.values()) {
			if(approverType.getCode()==code)
				type = approverType;
		}
		
		return type;
	}
}
