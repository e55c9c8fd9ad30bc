/*
 * One processing state, Unproceed with code 0; it is the only status this enum defines.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Processing state of a dividend or disbursement.
 */
public enum DividendStatus {
	Unproceed((short) 0);

	private short code;

	DividendStatus(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}
}
