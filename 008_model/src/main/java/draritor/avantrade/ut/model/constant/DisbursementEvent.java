/*
 * A single disbursement event constant with short code 0 and no label.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Event a disbursement record stands for.
 */
public enum DisbursementEvent {
	Disbursement((short) 0);

	private short code;

	DisbursementEvent(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}
}
