/*
 * Gives each settlement status a short code from 0 to 2, read back through getCode.
 */
package draritor.avantrade.ut.model.constant;

public enum SettlementStatus {
	CASA_CASA_ESCROW((short) 0),
	CASA_CASA_POOLING_PROD((short) 1),
	CASA_CASA_GL((short) 2);

	private short code;
	
	private SettlementStatus(short code) {
		this.code = code;
	}
	
	public short getCode() {
		return code;
	}
}
