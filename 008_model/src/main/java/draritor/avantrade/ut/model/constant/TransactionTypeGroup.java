/*
 * Two transaction groups with short codes 1 and 2, no labels, and no lookup from a code back to
 * its constant.
 */
package draritor.avantrade.ut.model.constant;

/**
 * Group of a UT transaction: money in (subscription side) or money out (redemption side).
 * AdjustmentType uses the same codes for adjustments up and down.
 */
public enum TransactionTypeGroup {
	SUBSCRIPTION((short) 1),
	REDEMPTION((short) 2);

	private short code;

	TransactionTypeGroup(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}
}
