/*
 * Declares the statements the setting generator DAO calls, one method per statement. Methods
 * taking Object[] bind their arguments by position, and the int-returning writes report affected
 * row counts that the DAO adds up.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.SettingGenerator;
import draritor.avantrade.foundation.model.domain.SettingGeneratorProduct;

import java.util.List;

public interface SettingGeneratorMapper {
	List<Product> getUTProducts();

	Product getUTProduct(Object[] params);
	
	SettingGenerator selectSettingGeneratorProductByProductId(Object[] params);
	
	List<Product> listUTProduct(Object[] params);

	List<SettingGenerator> getUTSettingGenerator(Object[] params);

	SettingGenerator selectSettingGeneratorById(Object[] params);
	
	List<SettingGeneratorProduct> selectSettingGeneratorProductBySettingGeneratorId(Object[] params);

	int insertSettingGenerator(SettingGenerator oa);
	
	int insertSettingGeneratorProduct(SettingGeneratorProduct sgp);

	int updateSettingGenerator(SettingGenerator oa);

	/**
	 * Takes one product entry, whereas deleteSettingGeneratorProduct takes the whole setting
	 * generator; the DAO uses this one to drop single stale entries during an update.
	 */
	int deleteSettingGeneratorProductByProductId(SettingGeneratorProduct sgp);

	int deleteSettingGenerator(SettingGenerator oa);

	int deleteSettingGeneratorProduct(SettingGenerator oa);

}
