/*
 * An empty interface that declares no methods for callers to use.
 */
package draritor.avantrade.foundation.model.dao;

public interface AccountMapper {
}
