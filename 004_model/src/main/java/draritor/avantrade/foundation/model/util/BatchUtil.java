/*
 * A single static helper cuts a list into fixed-size chunks that can be used as separate parameter
 * lists.
 */
package draritor.avantrade.foundation.model.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Splits long parameter lists into chunks, for IN lists that the database limits in length.
 */
public final class BatchUtil {

	private BatchUtil() {
	}

	/**
	 * Consecutive sublists of at most size elements, in order. A null or empty list gives an empty
	 * list of chunks.
	 */
	public static <T> List<List<T>> partition(List<T> list, int size) {
		if (size <= 0) {
			throw new IllegalArgumentException("size must be positive: " + size);
		}
		if (list == null || list.isEmpty()) {
			return Collections.emptyList();
		}
		List<List<T>> chunks = new ArrayList<List<T>>();
		for (int from = 0; from < list.size(); from += size) {
			// subList is only a view, so each chunk is copied into its own list. Five elements
			// with size 2 give [0,1], [2,3] and [4].
			chunks.add(new ArrayList<T>(list.subList(from, Math.min(from + size, list.size()))));
		}
		return chunks;
	}
}
