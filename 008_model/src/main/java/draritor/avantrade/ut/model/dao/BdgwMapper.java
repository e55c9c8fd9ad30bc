/*
 * Declares a mapper interface that has no query methods.
 */
package draritor.avantrade.ut.model.dao;

public interface BdgwMapper {
}
