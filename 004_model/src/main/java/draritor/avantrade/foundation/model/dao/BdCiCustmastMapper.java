/*
 * The Object array parameters receive one-element arrays holding a CIF from BdCiCustmastDao.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.BdCiCustmast;

import java.util.List;

public interface BdCiCustmastMapper {

	public int insertBdCiCustmast(BdCiCustmast bdCiCustmast);
	public List<BdCiCustmast> selectBdCiCustmastNew(Object[] cif);
	public List<BdCiCustmast> getBdCiCustmast();
	public List<BdCiCustmast> getBdCiCustmastNew();
	public List<BdCiCustmast> getBdCiCustmastNewExist();
	public int updateBdCiCustmastNew(BdCiCustmast bdCiCustmast);
	public int deleteBdCiCustmast(Object[] cif);
	public int deleteBdCiCustmastNew(Object[] cif);
}
