/*
 * Gives each batch kind a short code, 0 to 4 in declaration order, read through getCode.
 */
package draritor.avantrade.foundation.model.constant;

public enum BatchType {
	ORDER_MANAGEMENT((short) 0),
	ORDER_MANAGEMENT_CANCELLATION((short) 1),
	SETTLEMENT((short) 2),
	BATCH_ORDER((short) 3),
	BATCH_ORDER_CANCELLATION((short) 4);

	private short code;

	BatchType(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}

}
