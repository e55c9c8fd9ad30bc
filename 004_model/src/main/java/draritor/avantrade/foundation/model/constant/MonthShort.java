/*
 * Month constants with a two-digit code and a short name. fromCode maps a code back, and getCode()
 * + "2024" gives a period such as "032024".
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Months with their two-digit code ("01" to "12") and short name. The code plus a four-digit
 * year gives the "MMyyyy" period form.
 */
public enum MonthShort {

	JAN("01", "Jan"),
	FEB("02", "Feb"),
	MAR("03", "Mar"),
	APR("04", "Apr"),
	MAY("05", "May"),
	JUN("06", "Jun"),
	JUL("07", "Jul"),
	AUG("08", "Aug"),
	SEP("09", "Sep"),
	OCT("10", "Oct"),
	NOV("11", "Nov"),
	DEC("12", "Dec");

	private final String code;
	private final String value;

	MonthShort(String code, String value) {
		this.code = code;
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Gives the constant with the given code, or null when none has it.
	 */
	public static MonthShort fromCode(String code) {
		for (MonthShort value : values()) {
			// Calling equals on the stored code means fromCode(null) returns null instead of
			// throwing. "3" without its leading zero matches nothing; only "03" gives MAR.
			if (value.code.equals(code)) {
				return value;
			}
		}
		return null;
	}
}
