/*
 * Stands in for the maker's framework interface draritor.audit.Traversable: a domain object that
 * the audit and approval code can identify by its id.
 */
package draritor.audit;

public interface Traversable {

	Object getId();
}
