/*
 * A model-layer facade: most methods delegate to the common StringUtil, with padding direction
 * chosen by the last argument to pad. Only the amount formatting is done here.
 */
package draritor.avantrade.foundation.model.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * String helpers of the model layer: null-safe text, fixed-width padding for the interface files
 * and SQL LIKE patterns. What it shares with the web layer's draritor.avantrade.common.util.StringUtil
 * is done there.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True when the text is null, empty or only blanks.
	 */
	public static boolean isNullStr(String str) {
		// Delegates to the common StringUtil, so a change to blank handling there changes this
		// too.
		return draritor.avantrade.common.util.StringUtil.isNullStr(str);
	}

	/**
	 * The text itself, or "" for null.
	 */
	public static String nullStr(String str) {
		return draritor.avantrade.common.util.StringUtil.nullStr(str);
	}

	/**
	 * Wraps the text in SQL LIKE wildcards: "abc" gives "%abc%"; null gives "%".
	 */
	public static String wrappedByWildCard(String str) {
		return draritor.avantrade.common.util.StringUtil.wrappedByWildCard(str);
	}

	/**
	 * Left-pads the text with zeros up to length characters, e.g. padZeros("36", 3) gives "036". A
	 * null text counts as ""; a text already that long is returned as it is.
	 */
	public static String padZeros(String str, int length) {
		return draritor.avantrade.common.util.StringUtil.padZeros(str, length);
	}

	/**
	 * Left-pads the text with blanks up to length characters.
	 */
	public static String padSpace(String str, int length) {
		// The last argument of pad picks the side: 0 pads on the left, and padSpaceBack uses 1 to
		// pad on the right.
		return draritor.avantrade.common.util.StringUtil.pad(str, length, ' ', 0);
	}

	/**
	 * Right-pads the text with blanks up to length characters.
	 */
	public static String padSpaceBack(String str, int length) {
		return draritor.avantrade.common.util.StringUtil.pad(str, length, ' ', 1);
	}

	/**
	 * The currency code, a blank and the amount with grouping and two decimals, e.g.
	 * "IDR 1,500,000.00". A null amount counts as zero; a null currency is left out.
	 */
	public static String formatAmountWithCurrency(BigDecimal amount, String currency) {
		// US symbols fix the grouping comma and decimal point whatever the default locale is.
		DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
		// DecimalFormat rounds half-even, so 2.345 gives "2.34" and 2.355 gives "2.36". A negative
		// amount keeps its minus sign, as in "-1,500.00".
		String text = format.format(amount == null ? BigDecimal.ZERO : amount);
		// A blank currency counts as missing and is left out. Otherwise it is trimmed, so " IDR"
		// still gives "IDR 1,500,000.00".
		return isNullStr(currency) ? text : currency.trim() + " " + text;
	}
}
