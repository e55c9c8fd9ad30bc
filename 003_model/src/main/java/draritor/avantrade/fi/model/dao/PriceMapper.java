/*
 * Declares the MyBatis statements PriceDAO runs for prices and products. Each listing has a count
 * statement taking the same [price, date] array.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface PriceMapper {

    int insertPrice(Price newPrice);

    Price selectPriceById(Price price);
    
    List<Product> listProduct(String productCode);
    
    List<Product> listAllProduct();

    /**
     * RowBounds applies the caller's offset and limit to this listing.
     */
    List<Price> listPrice(Object[] condition, RowBounds rowBounds);

    List<Price> listAllPrice(Object[] condition, RowBounds rowBounds);

    Product selectProductById(Object[] param);

    long selectCountListPrice(Object[] condition);

    long selectCountListAllPrice(Object[] condition);
}
