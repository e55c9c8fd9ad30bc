/*
 * Two sort keys, each with a code and a display label. There is no lookup, so callers compare
 * getCode().
 */
package draritor.avantrade.foundation.model.constant;

/**
 * Sort orders offered on the lead customer search.
 */
public enum LeadSortBy {

	NAME("NAME", "Name"),
	DATE("DATE", "Date");

	private final String code;
	private final String label;

	LeadSortBy(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}
