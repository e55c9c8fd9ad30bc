/*
 * Enum of lookup categories, each constant pairing a short code with a readable description that
 * callers read through the getters.
 */
package draritor.avantrade.sinvest.model.constant;

public enum SinvestMappingCategories {	
	
	GENDER("SGEN","Gender Lookup"),
	RELIGION("SREL","Religion Lookup"),
	MARITAL_STATUS("SMAR","Marital Lookup"),
	EDUCATION("SEDU","Education Lookup"),
	OCCUPATION("SOCU","Occupation Lookup"),
	ANNUAL_INCOME("SINC","Annual Income Lookup"),
	RISK_PROFILE("SRIS","Risk Profile Lookup"),
	INVESTMENT_PURPOSE("SPUR","Investment Purpose Lookup"),
	SOURCE_OF_FUND("SSOF","Source of Fund Lookup"),
	TRX_TYPE("STYP","Trx Type Lookup"),
	COMPANY_TYPE("SCTP","Company Type Lookup"),
	COMPANY_CATEGORY("SCCT","Company Category Lookup"),
	ASSET_INFORMATION("SASI","Asset Information Lookup"),
	PROFIT_INFORMATION("SPFI","Profit Information Lookup");
	
	/**
	 * Both fields are package-visible and mutable, and each enum constant is one shared instance,
	 * so a setter call or a same-package write changes the value every user of that constant sees.
	 */
	String code;
	String description;
	
	SinvestMappingCategories(String code, String description){
		this.code=code;
		this.description=description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
