/*
 * Declares the MyBatis mapper that ProductTypeDAO gets from its session, with each method bound by
 * name to a mapped statement. Writes return affected row counts, and reads return rows, a single
 * object or a count. Most methods take their parameters as an Object[] whose element order the DAO
 * sets for each call, so each statement's parameter positions must follow that order.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.ProductTypeCertification;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface ProductTypeMapper {

	// insert
	public int insertProductType(ProductType productType);
	/**
	 * Array holds the certification first, then the product type id.
	 */
	public int insertProductTypeCertification(Object[] bindVariables);

	// update
	public int updateProductType(ProductType productType);

	// delete
	public int deleteProductTypeCertification(Object[] bindVariables);
	public int deleteProductType(ProductType productType);

	// select
	public ProductType selectProductTypeById(Object[] bindVariables);
	/**
	 * Bind values are the code pattern, the name pattern and the security type, in that order.
	 * RowBounds carries the offset and limit.
	 */
	public List<ProductType> selectProductTypeWithSecurityType(Object[] bindVariables, RowBounds rowBounds);
	public List<ProductType> selectProductType(Object[] bindVariables, RowBounds rowBounds);

	public long selectCountProductType(Object[] bindVariables);
	public long selectCountByProductTypeCode(String productTypeCode);

	// custom select
	public Date selectLastVersionDateById(Object[] bindVariables);
	public long countProductTypeRefIntegrity(Object[] bindVariables);
	public List<ProductTypeCertification>getCertificationByProductTypeId(Object[] bindVariables);

	// row counts
	public long getRowCountAll();
	public long getRowCountWithSecurityType(Object[] bindVariables);
	public long getRowCountWithoutSecurityType(Object[] bindVariables);

	// check product type integrity
	public long countProductTypeIntegrityInUTProduct(Object[] bindVariables);
	public long countProductTypeIntegrityInBancaProduct(Object[] bindVariables);
	public long countProductTypeIntegrityInFIProduct(Object[] bindVariables);

	// holiday
	public List<Holiday> listHolidays();
	/**
	 * Array holds the holiday id first, then the product type id. addProductType calls this once
	 * per holiday.
	 */
	public int insertHolidayProduct(Object[] bindVariables);
	public int deleteProductTypeFromHoliday(Object[] bindVariables);

}
