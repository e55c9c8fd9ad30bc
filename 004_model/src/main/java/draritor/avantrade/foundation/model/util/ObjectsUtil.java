/*
 * A single null-tolerant equality check in which blank text is treated as absent.
 */
package draritor.avantrade.foundation.model.util;

/**
 * Comparison helpers for edit screens that tell whether a value was changed.
 */
public final class ObjectsUtil {

	private ObjectsUtil() {
	}

	/**
	 * True when both values are equal, where null and an empty (or blank) text count as the same
	 * empty value.
	 */
	public static boolean equalsIgnoreEmpty(Object first, Object second) {
		// Only texts that are wholly blank become null. Non-blank texts compare untrimmed, so "a"
		// and "a " differ, while null and " " are equal.
		Object a = isEmpty(first) ? null : first;
		Object b = isEmpty(second) ? null : second;
		if (a == null || b == null) {
			return a == b;
		}
		return a.equals(b);
	}

	private static boolean isEmpty(Object value) {
		return value == null || (value instanceof String && ((String) value).trim().length() == 0);
	}
}
