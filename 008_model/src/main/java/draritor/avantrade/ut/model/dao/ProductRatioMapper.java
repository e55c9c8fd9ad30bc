/*
 * Declares the query operations that ProductRatioDAO calls, one DAO method per operation.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.ProductRatio;

import java.util.Date;
import java.util.List;

public interface ProductRatioMapper {
	public List<ProductRatio> selectProductRatio();
	public List<ProductRatio> selectProductRatioByDate(Date ratioDate);
	public List<ProductRatio> selectProductRatioDate();
	public int insertProductRatio(ProductRatio productRatio);
	public int updateProductRatio(ProductRatio productRatio);
	public long selectCountProductRatioByDate(Date ratioDate);
	/**
	 * This operation takes one Object array rather than named parameters, so its query must read
	 * the product id and date by position.
	 */
	public long selectCountProductRatioByProductDate(Object[] params);
}
