/*
 * Identifies lookup entries by a pair of strings, a header naming the group and a code within it,
 * both fixed per constant and read through two getters. Entries sharing a header form one group,
 * such as the eight TIME_CATEGORY ones.
 */
package draritor.avantrade.foundation.model.constant;

public enum LookupDetails {
	/*Lookup Constant - TIME_CATEGORY*/
	TIME_CATEGORY_YEAR_BASIS("TIME_CATEGORY","YEAR_BASIS"),
	TIME_CATEGORY_MAX_NAV_DATE("TIME_CATEGORY","MAX_NAV_DATE"),
	TIME_CATEGORY_MANAGEMENT_FEE_DATE_RANGE("TIME_CATEGORY","MANAGEMENT_FEE_DATE_RANGE"),
	TIME_CATEGORY_MANAGEMENT_FEE_MONTH_RANGE("TIME_CATEGORY", "MANAGEMENT_FEE_MONTH_RANGE"),
	TIME_CATEGORY_MANAGEMENT_FEE_MAX_PREV_YEARS("TIME_CATEGORY","MANAGEMENT_FEE_MAX_PREV_YEARS"),
	TIME_CATEGORY_MIN_OS_HOLIDAY_DATE("TIME_CATEGORY","MIN_OS_HOLIDAY_DATE"),
	TIME_CATEGORY_MAX_OS_HOLIDAY_DATE("TIME_CATEGORY","MAX_OS_HOLIDAY_DATE"),
	TIME_CATEGORY_MAX_OS_UNIT_BALANCE_DATE("TIME_CATEGORY","MAX_OS_UNIT_BALANCE_DATE"),
	
	 /*Lookup Constant - JOURNAL*/
	ESCROW_ACCT_NO_IDR(LookupCategory.JOURNAL.name(), "ESCROW_ACCT_NO_IDR"),
	ESCROW_ACCT_NO_USD(LookupCategory.JOURNAL.name(), "ESCROW_ACCT_NO_USD"),
	
	 /*Lookup Constant - ACCOUNT_CODE*/
	CC_FEE(LookupCategory.ACCOUNT_CODE.name(), "CC_FEE");
	
	private final String header;
	private final String code;
	
	private LookupDetails(String header, String code) {
		this.header = header;
		this.code = code;
	}
	
	public String getHeader() {
		return this.header;
	}
	
	public String getCode() {
		return this.code;
	}

	
}
