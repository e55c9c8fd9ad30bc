/*
 * Supplies date, time and number formatting patterns and formatters. The date, time and date-time
 * patterns come from the system-parameter cache. They fall back to foundation resources when the
 * cached value is absent or is not a valid SimpleDateFormat pattern. Number helpers build
 * DecimalFormat patterns and map a product rounding code to a rounding mode. Two shared,
 * lock-guarded formatters turn a Date into text.
 */
package draritor.avantrade.common.util;

import draritor.infinity.util.CacheHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FormatterUtil {
	private static final Logger logger = LogManager.getLogger(FormatterUtil.class);
	/**
	 * These three are cache keys looked up under CacheHelper.SYS_PARAM, not patterns themselves.
	 */
	public static String DATE_FORMAT = "DATE_FORMAT";
	public static String TIME_FORMAT = "TIME_FORMAT";
	public static String DATE_TIME_FORMAT = "DATE_TIME_FORMAT";
	public static final String BIRT_DATE_FORMAT = "yyyy-MM-dd";
	private static final SimpleDateFormat DATE_FORMATTER;
	private static final SimpleDateFormat BIRT_DATE_FORMATTER;
	static {
		DATE_FORMATTER = new SimpleDateFormat(getDateFormat());
		BIRT_DATE_FORMATTER = new SimpleDateFormat(BIRT_DATE_FORMAT);
	}
	public static int DECIMAL_FORMAT_GROUPING_SIZE = 3;
	public static int DEFAULT_SCALE = 2;
	public static RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_EVEN;

	/**
	 * Only tests whether the pattern compiles: SimpleDateFormat throws IllegalArgumentException
	 * for a bad pattern, which is logged and reported as false.
	 */
	private static boolean checkFormat(final String format) {
		try {
			new SimpleDateFormat(format);
			return true;
		} catch (final IllegalArgumentException ie) {
			logger.error(ie.getMessage(), ie);
			return false;
		}
	}

	public static String getDateFormat() {
		final String dateFormat = (String) CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, DATE_FORMAT);
		String format = dateFormat != null ? dateFormat : ResourceHelper.getFoundationResource("date.format");
		// A cached pattern that fails to compile is replaced by the resource default, which is
		// returned without a second check.
		format = checkFormat(format) ? format : ResourceHelper.getFoundationResource("date.format");
		logger.info("format : " + format);
		return format;		
	}
	
	public static String getTimeFormat() {
		final String dateFormat = (String) CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, TIME_FORMAT);
		String format = dateFormat != null ? dateFormat : ResourceHelper.getFoundationResource("time.format");
		format = checkFormat(format) ? format : ResourceHelper.getFoundationResource("time.format");
		logger.info("format : " + format);
		return format;
	}
		
	public static String getDateTimeFormat() {
		final String dateFormat = (String) CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, DATE_TIME_FORMAT);
		String format = dateFormat != null ? dateFormat : ResourceHelper.getFoundationResource("date.format.detailtominute");
		format = checkFormat(format) ? format : ResourceHelper.getFoundationResource("date.format.detailtominute");
		logger.info("format : " + format);
		return format;		
	}

	/**
	 * Example: 2 gives "#,##0.00", while null, 0 or a negative count gives "#,##0" with no decimal
	 * point.
	 */
	public static String getDecimalFormat(final Short decimalNumber) {
		final StringBuilder format = new StringBuilder("#,##0");
		if (decimalNumber != null && decimalNumber > 0) {
			format.append(".");
			for (int i = 0; i < decimalNumber; i++) {
				format.append("0");
			}
		}
		return format.toString();
	}

	/**
	 * For the product rounding code, 1 rounds away from zero, -1 rounds toward zero, and any other
	 * value, such as 0, rounds half up.
	 */
	public static RoundingMode getRoundingMode(final short prodRounding) {
		if (prodRounding == 1) {
			return RoundingMode.UP;
		} else if (prodRounding == -1) {
			return RoundingMode.DOWN;
		} else {
			return RoundingMode.HALF_UP;
		}
	}

	/**
	 * Same mapping as getRoundingMode, given as BigDecimal's int constants.
	 */
	public static int getIntRoundingMode(final short prodRounding) {
		if (prodRounding == 1) {
			return BigDecimal.ROUND_UP;
		} else if (prodRounding == -1) {
			return BigDecimal.ROUND_DOWN;
		} else {
			return BigDecimal.ROUND_HALF_UP;
		}
	}

	public static DecimalFormat decimalFormatFrom() {
		return decimalFormatFrom(DEFAULT_SCALE, DEFAULT_ROUNDING_MODE);
	}

	public static DecimalFormat decimalFormatFrom(final int scale, final RoundingMode roundingMode) {
		final DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setRoundingMode(roundingMode);
		decimalFormat.setGroupingSize(DECIMAL_FORMAT_GROUPING_SIZE);
		decimalFormat.setDecimalSeparatorAlwaysShown(false);
		decimalFormat.setGroupingUsed(true);
		// Setting both bounds fixes the digit count: with scale 2, 5 prints as 5.00 and 1234.567
		// as 1,234.57 where the locale groups with commas.
		decimalFormat.setMaximumFractionDigits(scale);
		decimalFormat.setMinimumFractionDigits(scale);
		return decimalFormat;
	}

	public static String stringFrom(final Date date) {
		if (date != null) {
			// SimpleDateFormat holds mutable state, so callers share the instance under its lock;
			// a null date yields an empty string.
			synchronized (DATE_FORMATTER) {
				return DATE_FORMATTER.format(date);
			}
		} else {
			return "";
		}
	}

	public static String birtDateFrom(final Date date) {
		if (date != null) {
			synchronized (BIRT_DATE_FORMATTER) {
				return BIRT_DATE_FORMATTER.format(date);
			}
		} else {
			return "";
		}
	}
}
