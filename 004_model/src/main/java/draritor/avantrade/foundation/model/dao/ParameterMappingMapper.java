/*
 * MyBatis mapper behind ParameterMappingDAO. Most statements receive their inputs as one Object
 * array whose element order the DAO fixes. Paged searches add RowBounds, and
 * countParameterMappingByCode alone takes a bare String.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.ParameterCategories;
import draritor.avantrade.foundation.model.domain.ParameterMapping;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface ParameterMappingMapper {

	List<ParameterCategories> getMappingTypes();

	List<ParameterCategories> getSelectCategory(Object[] object);

	/**
	 * MyBatis applies RowBounds to the result rows. The array holds the mapping type, then the
	 * category id.
	 */
	List<ParameterMapping> searchParameterMappings(Object[] object, RowBounds rowBounds);

	long selectCountParameterMappingForPage(Object[] object);

	ParameterMapping getParameterMappingByMappingCode(Object[] object);

	ParameterCategories getParameterCategoriesByMappingCode(Object[] object);

	int updateParameterMapping(ParameterMapping parameterMapping);

	long countParameterMappingByCode(String mappingCode);

	int insertParameterMapping(ParameterMapping parameterMapping);

	ParameterCategories getParameterCategoriesByCategoryId(Object[] object);

	Date selectVersionDate(Object[] object);

	String getDestinationValueByMappingCode(Object[] object);

	String getSourceValueByCategoryIdAndSourceValue(Object[] object);

	String getSourceValueByCategoryIdAndDestinationValue(Object[] object);
	
	String getMappingByCategoryIdAndSourceValue(Object[] object);

}
