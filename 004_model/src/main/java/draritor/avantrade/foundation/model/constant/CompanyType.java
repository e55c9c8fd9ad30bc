/*
 * Pairs each company kind with a short text code and a display label, both final and set once per
 * constant.
 */
package draritor.avantrade.foundation.model.constant;

public enum CompanyType {
	FINANCIAL_INSTITUTION("FIN", "Financial Institution"),
	MUTUAL_FUND("MUT", "Mutual Fund"),
	PENSION_FUND("PEN", "Pension Fund"),
	INSURANCE("INS", "Insurance"),
	FOUNDATION("FND", "Foundation"),
	PRIVATE_CORPORATION("PRIV", "Private Corporation"),
	GOVERNMENT_CORPORATION("GOV", "Government Corporation"),
	CORPORATE("CORP", "Corporate"),
	SECURITIES("EFEK", "Securities"),
	OTHER("OTH", "Other");
	
	/**
	 * Codes are three or four letters long, such as FIN or PRIV.
	 */
	private final String code;
	private final String value;
	
	private CompanyType(String code, String value) {
		this.code = code;
		this.value = value;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public String getValue() {
		return this.value;
	}

}
