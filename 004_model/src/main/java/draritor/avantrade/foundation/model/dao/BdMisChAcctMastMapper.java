/*
 * Mapper used by BdMisChAcctMastDAO; deleteBdMisChAcctMast receives an account number and customer
 * code pair.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.BdMisChAcctMast;

import java.util.List;

public interface BdMisChAcctMastMapper {

	public List<BdMisChAcctMast> getBdMisChAcctMastFromMIS();
	public List<BdMisChAcctMast> getBdMisChAcctMastByCif(Long cif);
	public int deleteBdMisChAcctMast(Object[] params);
}
