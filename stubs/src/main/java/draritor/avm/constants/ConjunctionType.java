// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.constants;

/**
 * Joins two statements of a level rule. A rule stores the conjunction as a quoted token, e.g. 'AND'.
 */
public enum ConjunctionType {

	AND(1, "AND"),
	OR(2, "OR");

	private final int code;
	private final String conjunction;

	private ConjunctionType(int code, String conjunction) {
		this.code = code;
		this.conjunction = conjunction;
	}

	public int getCode() {
		return code;
	}

	public String getConjunction() {
		return conjunction;
	}

	public static ConjunctionType getConjunctionTypeFromString(String token) {
		for (ConjunctionType type : values()) {
			if (type.conjunction.equalsIgnoreCase(token == null ? null : token.trim())) {
				return type;
			}
		}
		throw new IllegalArgumentException("unknown conjunction " + token);
	}
}
