/*
 * Static helpers that turn null into "" and build padded or wildcarded text; pad does the work
 * behind padZeros.
 */
package draritor.avantrade.common.util;

/**
 * String helpers for null-safe text, padding and SQL LIKE patterns.
 */
public final class StringUtil {

	/**
	 * Direction argument of pad: pad on the left (e.g. month 3 becomes "03").
	 */
	private static final int PAD_LEFT = 0;

	private StringUtil() {
	}

	/**
	 * True when the text is null, empty or only blanks.
	 */
	public static boolean isNullStr(String str) {
		// trim strips every character up to U+0020, so tabs and line breaks also count as blanks;
		// the text itself is not changed.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * The text itself, or "" for null.
	 */
	public static String nullStr(String str) {
		return str == null ? "" : str;
	}

	/**
	 * The object's text, or "" for null.
	 */
	public static String nullObj(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * Pads the text with padChar up to length characters, on the left (direction 0) or on the right
	 * (any other direction). A null text counts as ""; a text already that long is returned as it is.
	 */
	public static String pad(String str, int length, char padChar, int direction) {
		String text = nullStr(str);
		if (text.length() >= length) {
			return text;
		}
		StringBuilder padding = new StringBuilder();
		// Appends one padChar per missing character. For example, pad("7", 3, ' ', 1) adds two
		// spaces and gives "7  ". A length of zero or less returns the text at once.
		for (int i = text.length(); i < length; i++) {
			padding.append(padChar);
		}
		return direction == PAD_LEFT ? padding + text : text + padding;
	}

	/**
	 * Left-pads the text with zeros up to length characters, e.g. padZeros("36", 3) gives "036".
	 */
	public static String padZeros(String str, int length) {
		return pad(str, length, '0', PAD_LEFT);
	}

	/**
	 * Wraps the text in SQL LIKE wildcards: "abc" gives "%abc%"; null gives "%".
	 */
	public static String wrappedByWildCard(String str) {
		// The text is not escaped, so any % or _ inside it still acts as a LIKE wildcard.
		return str == null ? "%" : "%" + str + "%";
	}
}
