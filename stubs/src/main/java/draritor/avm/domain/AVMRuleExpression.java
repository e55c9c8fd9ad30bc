// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A level rule as a list of statements.
 */
public class AVMRuleExpression implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AVMRuleStatement> avmRuleStatementList = new ArrayList<AVMRuleStatement>();

	public List<AVMRuleStatement> getAvmRuleStatementList() {
		return avmRuleStatementList;
	}
}
