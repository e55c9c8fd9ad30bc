/*
 * Reads and stores prices and the products they belong to through PriceMapper, taking a MyBatis
 * session from CommonDAO on each call and closing it in finally. Listing and counting choose
 * between a per-product statement and an all-products one depending on whether the filter Price
 * has a productId. Because of this, a page from listPrice and the total from countListPrice come
 * from matching statement pairs. Failures are logged and rethrown as DataAccessException with
 * ERROR_DATABASE_ACCESS.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PriceDAO extends CommonDAO {

    private static final Logger log = LogManager.getLogger(PriceDAO.class);
    
    /**
     * Stores the price by running insertPrice; a failure surfaces as DataAccessException.
     */
    public int updatePrice(Price price) throws DataAccessException {
        int result = 0;

        try {
            PriceMapper mapper = getSession().getMapper(PriceMapper.class);
            mapper.insertPrice(price);
        }catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    public Price getPriceById(Price price) throws DataAccessException {
        Price priceData = null;

        try {
            PriceMapper mapper = getSession().getMapper(PriceMapper.class);
            priceData = mapper.selectPriceById(price);

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return priceData;
    }
    
    public List<Product> getListProducts(Product product) throws DataAccessException {
        List<Product> products = null;
        
        try {
            PriceMapper mapper = getSession().getMapper(PriceMapper.class);
            // A null product lists every product. Otherwise the list is filtered by the product's
            // code, which is passed on even when it is null.
            if(product != null) {
                products = mapper.listProduct(product.getProductCode());
            } else {
                products = mapper.listAllProduct();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return products;
    }

    /**
     * The id is wrapped in a one-element array as the statement parameter.
     */
    public Product getProductById(UUID productId) throws DataAccessException {
        Product productData = null;

        try {
            PriceMapper mapper = getSession().getMapper(PriceMapper.class);
            productData = mapper.selectProductById(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return productData;
    }

    public List<Price> listPrice(Price price, int offset, int limit) throws DataAccessException {
        List<Price> prices = null;
        // The price date is read before the try block, so a null filter throws
        // NullPointerException unwrapped rather than DataAccessException.
        Date date = price.getPriceDate();
        
        try {
            PriceMapper mapper = getSession().getMapper(PriceMapper.class);
            // With a productId the per-product statement runs, and without one the all-products
            // statement runs; both get the filter and its date. RowBounds skips offset rows and
            // keeps at most limit, so offset 20 and limit 10 return rows 21 to 30.
            if (price.getProductId() != null) {
                prices = mapper.listPrice(new Object[]{price, date}, new RowBounds(offset, limit));
            } else {
                prices = mapper.listAllPrice(new Object[]{price, date}, new RowBounds(offset, limit));
            }
            log.debug("DAO-limit: " + limit + " DAO-offset: " + offset);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return prices;
    }

    public long countListPrice(Price price) throws DataAccessException {
        long result = 0;
        Date date = price.getPriceDate();
        try {
            PriceMapper mapper = getSession().getMapper(PriceMapper.class);
            
            // Uses the same branch as listPrice, so the total matches the pages that method
            // returns.
            if(price.getProductId() != null) {
                result = mapper.selectCountListPrice(new Object[]{price, date});
            } else {
                result = mapper.selectCountListAllPrice(new Object[]{price, date});
            }
        }catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }
}
