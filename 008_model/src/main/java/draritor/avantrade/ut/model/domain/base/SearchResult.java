/*
 * Both fields are final and set only in the constructor; totalSize can exceed data.size(), as with
 * a page of 10 rows out of 53 matches.
 */
package draritor.avantrade.ut.model.domain.base;

import java.io.Serializable;
import java.util.List;

/**
 * One page of search results with the total number of matching rows.
 */
public class SearchResult<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<T> data;
	private final long totalSize;

	public SearchResult(List<T> data, long totalSize) {
		this.data = data;
		this.totalSize = totalSize;
	}

	public List<T> getData() {
		return data;
	}

	public long getTotalSize() {
		return totalSize;
	}
}
