// Stands in for the maker's approval engine (draritor.avm); written from the callers in this project.
package draritor.avm.domain;

import draritor.avm.constants.ConjunctionType;
import java.io.Serializable;

/**
 * One statement of a level rule: attribute, operator lookup and value, joined to the previous statement by a conjunction (null for the first).
 */
public class AVMRuleStatement implements Serializable {

	private static final long serialVersionUID = 1L;

	private ConjunctionType conjunctionType;
	private AVMRuleMapping avmRuleMapping;
	private AVMRuleLookupDetail avmRuleLookupDetail;
	private Object value;

	public ConjunctionType getConjunctionType() {
		return conjunctionType;
	}

	public AVMRuleMapping getAvmRuleMapping() {
		return avmRuleMapping;
	}

	public AVMRuleLookupDetail getAvmRuleLookupDetail() {
		return avmRuleLookupDetail;
	}

	public Object getValue() {
		return value;
	}
}
