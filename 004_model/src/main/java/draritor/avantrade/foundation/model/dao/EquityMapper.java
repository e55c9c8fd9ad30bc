/*
 * MyBatis mapper with a single insert that takes positional values and returns a row count.
 */
package draritor.avantrade.foundation.model.dao;

public interface EquityMapper {

	public int insertEquityData(Object[] params);
}
