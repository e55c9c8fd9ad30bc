package draritor.avantrade.foundation.model.constant;

/**
 * Months of the year; the code is the month number (1 to 12).
 */
public enum Month {

	/**
	 * The code is one more than ordinal(). java.util.Calendar.MONTH starts at 0, so subtract 1
	 * when setting a Calendar from getCode().
	 */
	January(1),
	February(2),
	March(3),
	April(4),
	May(5),
	June(6),
	July(7),
	August(8),
	September(9),
	October(10),
	November(11),
	December(12);

	private final int code;

	Month(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
