package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.ClosingPrice;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * Specify SQL syntax for select, insert, and update ClosingPrice to the database
 * 
 */
public interface ClosingPriceMapper {

	/**
	 * Selects ClosingPrice from database by ClosingPriceId
	 * Parameter sequence:
	 * 		1. closingPriceId
	 * 
	 * @param params
	 * @return ClosingPrice
	 */
	public ClosingPrice selectClosingPriceById(Object[] params);

	/**
	 * Inserts ClosingPrice into database
	 * 
	 * @param ClosingPrice
	 * @return the number of rows affected
	 */
	public int insertClosingPrice(ClosingPrice ClosingPrice);

	/**
	 * Updates ClosingPrice into database
	 * 
	 * @param ClosingPrice
	 * @return the number of rows affected
	 */
	public int updateClosingPrice(ClosingPrice ClosingPrice);

	/**
	 * Selects ClosingPrice from database by PriceDate
	 * Parameter sequence:
	 * 		1. priceDate
	 * 
	 * @param params
	 * @param rowBounds
	 * @return List of ClosingPrice
	 */
	public List<ClosingPrice> listClosingPricesByPriceDate(Object[] params, RowBounds rowBounds);

	/**
	 * Count ClosingPrice from database by PriceDate
	 * Parameter sequence:
	 * 		1. priceDate
	 * 
	 * @param params
	 * @return the number of ClosingPrice on the date
	 */
	public long countClosingPriceByPriceDate(Object[] params);

}
