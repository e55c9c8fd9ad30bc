/*
 * Maps each service type constant to a fixed string code given in its constructor and read back
 * through getValue; setValue replaces that code on the shared enum constant for every later
 * reader.
 */
package draritor.avantrade.foundation.model.integration.constant;

public enum BdiServiceType {
	
	HOLD_FUND("HOLD"),
	UNHOLD_FUND("UNHOLD"),
	ACCOUNT_FLAGGING("ACCTFLAG"),
	RTGS("XFOFFS"),
	SWIFT("XFINTS"),
	CIF_SUM("CIFSUM"),
	CIF_INQUIRY("CIFINQ"),
	JOURNAL_CASA("CASA"),
	JOURNAL_CASA_GL("CASAGL"),
	JOURNAL_PPN("PPNJOURNAL");
	
	private String value;
	
	private BdiServiceType(String value){
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	
}
