package draritor.avantrade.foundation.model.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * String helpers of the model layer: null-safe text, fixed-width padding for the interface files
 * and SQL LIKE patterns.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True when the text is null, empty or only blanks.
	 */
	public static boolean isNullStr(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * The text itself, or "" for null.
	 */
	public static String nullStr(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Wraps the text in SQL LIKE wildcards: "abc" gives "%abc%"; null gives "%".
	 */
	public static String wrappedByWildCard(String str) {
		return str == null ? "%" : "%" + str + "%";
	}

	/**
	 * Left-pads the text with zeros up to length characters, e.g. padZeros("36", 3) gives "036". A
	 * null text counts as ""; a text already that long is returned as it is.
	 */
	public static String padZeros(String str, int length) {
		return pad(str, length, '0', true);
	}

	/**
	 * Left-pads the text with blanks up to length characters.
	 */
	public static String padSpace(String str, int length) {
		return pad(str, length, ' ', true);
	}

	/**
	 * Right-pads the text with blanks up to length characters.
	 */
	public static String padSpaceBack(String str, int length) {
		return pad(str, length, ' ', false);
	}

	/**
	 * The currency code, a blank and the amount with grouping and two decimals, e.g.
	 * "IDR 1,500,000.00". A null amount counts as zero; a null currency is left out.
	 */
	public static String formatAmountWithCurrency(BigDecimal amount, String currency) {
		DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
		String text = format.format(amount == null ? BigDecimal.ZERO : amount);
		return isNullStr(currency) ? text : currency.trim() + " " + text;
	}

	private static String pad(String str, int length, char padChar, boolean left) {
		String text = nullStr(str);
		if (text.length() >= length) {
			return text;
		}
		StringBuilder padding = new StringBuilder();
		for (int i = text.length(); i < length; i++) {
			padding.append(padChar);
		}
		return left ? padding + text : text + padding;
	}
}
