/*
 * Static date helpers built on Calendar and SimpleDateFormat. All day and month arithmetic goes
 * through the private add. The comparisons use raw instants, except isAfterTime, which uses
 * timeOfDay, and diffDays, which uses getDateOnly. The previous working day comes from a DAO
 * fetched by bean name. The three "now" methods are interchangeable.
 */
package draritor.avantrade.foundation.model.util;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.dao.BusinessUtilDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the model layer. All calendar arithmetic uses the default time zone. Methods
 * given a null date return null (or false for the comparisons) unless said otherwise.
 */
public final class DateUtil {

	/**
	 * Format of toDefaultDateFormat.
	 */
	public static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";

	/**
	 * A fixed 24-hour day, so diffDays must correct for days with a daylight-saving change.
	 */
	private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

	private DateUtil() {
	}

	/**
	 * The current date and time.
	 */
	public static Date getTodayDate() {
		return new Date();
	}

	/**
	 * The current date and time.
	 */
	public static Date getTodaysDate() {
		return new Date();
	}

	/**
	 * The current date and time.
	 */
	public static Date getTime() {
		return new Date();
	}

	/**
	 * Today's date in the given SimpleDateFormat pattern, e.g. "yyyyMMdd".
	 */
	public static String getTodaysDateAsString(String pattern) {
		return toFormat(new Date(), pattern);
	}

	/**
	 * The same day at 00:00:00.000.
	 */
	public static Date getDateOnly(Date date) {
		if (date == null) {
			return null;
		}
		// Midnight is that of the default time zone, so the same instant can map to different days
		// in different zones.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * The date moved by the given number of days (negative moves back); the time of day is kept.
	 */
	public static Date addDays(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	/**
	 * The date moved by the given number of months; a day past the end of the target month becomes
	 * its last day (31 January plus one month gives 28 or 29 February).
	 */
	public static Date addMonth(Date date, int months) {
		return add(date, Calendar.MONTH, months);
	}

	/**
	 * The date the given number of days later.
	 */
	public static Date getNextDate(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	/**
	 * The date the given number of days earlier.
	 */
	public static Date getDateMinusDay(Date date, int days) {
		// The count is negated, so getDateMinusDay(d, 3) equals addDays(d, -3), and a negative
		// count moves the date forward.
		return add(date, Calendar.DAY_OF_MONTH, -days);
	}

	/**
	 * The business day before the date (not a weekend nor a registered holiday), as the database
	 * knows it (bean "BusinessUtilDAO"); null for a null date or when there is none.
	 */
	public static Date getPreviousWorkingDay(Date date) throws DataAccessException {
		if (date == null) {
			return null;
		}
		// The DAO is looked up by name on every call rather than held, so this needs the
		// application context to be available.
		BusinessUtilDAO dao = (BusinessUtilDAO) ContextHelper.getApplicationContext().getBean("BusinessUtilDAO");
		return dao.getPrevBusinessDay(date);
	}

	/**
	 * Whole days from the first date to the second (negative when the second is earlier), counted
	 * on the dates alone.
	 */
	public static long diffDays(Date from, Date to) {
		Calendar a = Calendar.getInstance();
		a.setTime(getDateOnly(from));
		Calendar b = Calendar.getInstance();
		b.setTime(getDateOnly(to));
		// Adding each date's zone and DST offsets turns its midnight into local wall-clock
		// milliseconds. Across a spring-forward change, two midnights that are 23 real hours apart
		// then count as a full 24 hours.
		long millisA = a.getTimeInMillis() + a.get(Calendar.ZONE_OFFSET) + a.get(Calendar.DST_OFFSET);
		long millisB = b.getTimeInMillis() + b.get(Calendar.ZONE_OFFSET) + b.get(Calendar.DST_OFFSET);
		// Rounding absorbs any remaining hour of drift, e.g. 71 hours becomes 2.96 days, which
		// rounds to 3.
		return Math.round((millisB - millisA) / (double) MILLIS_PER_DAY);
	}

	/**
	 * The day of the month as two digits ("01" to "31").
	 */
	public static String getDay(Date date) {
		return toFormat(date, "dd");
	}

	/**
	 * The month as two digits ("01" to "12"), so that year plus month sorts as a period.
	 */
	public static String getMonth(Date date) {
		return toFormat(date, "MM");
	}

	/**
	 * The year as four digits.
	 */
	public static String getYear(Date date) {
		return toFormat(date, "yyyy");
	}

	/**
	 * The number of days of the month the date lies in.
	 */
	public static int getNumberOfDaysInAMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The actual maximum follows the year: 29 for February in a leap year, 28 otherwise, and
		// 30 for April.
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * True when the second date is later than the first, e.g. isAfter(today, dateFrom) holds for a
	 * dateFrom in the future. False when either is null.
	 */
	public static boolean isAfter(Date first, Date second) {
		// The order is reversed from the reading of the name: true when second is later than
		// first.
		return first != null && second != null && second.after(first);
	}

	/**
	 * True when the time of day of the second value is later than that of the first; the dates
	 * themselves are ignored. False when either is null.
	 */
	public static boolean isAfterTime(Date first, Date second) {
		// timeOfDay gives milliseconds since local midnight. 01:02:03.004 gives 3,723,004, so only
		// the clock readings are compared.
		return first != null && second != null && timeOfDay(second) > timeOfDay(first);
	}

	/**
	 * True when both values are the same instant. False when either is null.
	 */
	public static boolean isEqual(Date first, Date second) {
		return first != null && second != null && first.getTime() == second.getTime();
	}

	/**
	 * True when the first date is the same instant as the second or later. False when either is
	 * null.
	 */
	public static boolean isEqualOrAfter(Date first, Date second) {
		// Unlike isAfter, this one asks whether the first argument is at or after the second.
		return first != null && second != null && !first.before(second);
	}

	/**
	 * Parses the text with the given SimpleDateFormat pattern (strictly). Null or blank text gives
	 * null; text that does not match throws IllegalArgumentException.
	 */
	public static Date toDate(String text, String pattern) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects a day 31 in a 30-day month instead of rolling it over into the
		// next month.
		format.setLenient(false);
		try {
			return format.parse(text.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Date '" + text + "' does not match " + pattern, e);
		}
	}

	/**
	 * The date in the given SimpleDateFormat pattern; "" for null.
	 */
	public static String toFormat(Date date, String pattern) {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe, so it
		// must not be shared in a static field.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The date as dd/MM/yyyy; "" for null.
	 */
	public static String toDefaultDateFormat(Date date) {
		return toFormat(date, DEFAULT_DATE_FORMAT);
	}

	private static Date add(Date date, int field, int amount) {
		if (date == null) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add carries overflow into the larger fields, so adding days past a month's end
		// moves into the following month or year.
		cal.add(field, amount);
		return cal.getTime();
	}

	private static long timeOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return ((cal.get(Calendar.HOUR_OF_DAY) * 60L + cal.get(Calendar.MINUTE)) * 60L + cal.get(Calendar.SECOND)) * 1000L
				+ cal.get(Calendar.MILLISECOND);
	}
}
