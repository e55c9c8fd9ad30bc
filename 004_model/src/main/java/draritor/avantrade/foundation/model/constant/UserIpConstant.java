/*
 * Gives each availability or conflict status a fixed integer code, from 0 to 2.
 */
package draritor.avantrade.foundation.model.constant;

public enum UserIpConstant {
	AVAILABLE(0),
	USERNAME_CONFLICT(1),
	IP_CONFLICT(2);
	
	private int code;
	
	private UserIpConstant(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
