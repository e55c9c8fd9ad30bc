// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Level rules are strings of single-quoted tokens, e.g. 'amount''>''1000''AND''currency''==''USD'.
 */
public class AVMRuleEvaluationManager {

	/**
	 * Returns the tokens between single quotes, in order: "'==''USD'" gives [==, USD]. Null or "" gives
	 * an empty list; an unterminated last token is taken up to the end.
	 */
	public static List<String> unwrapSingleQouteMark(String text) {
		List<String> tokens = new ArrayList<String>();
		if (text == null) {
			return tokens;
		}
		int start = text.indexOf('\'');
		while (start >= 0) {
			int end = text.indexOf('\'', start + 1);
			if (end < 0) {
				tokens.add(text.substring(start + 1));
				break;
			}
			tokens.add(text.substring(start + 1, end));
			start = text.indexOf('\'', end + 1);
		}
		return tokens;
	}
}
