/*
 * Reads and writes product-benchmark records through the ProductBenchmarkMapper MyBatis mapper.
 * Each public method takes a session from CommonDAO, gets the mapper from it, runs one or two
 * statements and closes the session in a finally block whether or not they succeed. Any exception
 * is logged with its stack trace and rethrown as DataAccessException carrying the
 * ERROR_DATABASE_ACCESS return code. Write methods return the summed row counts of their
 * statements. Read methods return the mapper's result, which is null when a single-row query
 * matches nothing.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmark;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductBenchmarkDAO extends CommonDAO{
    private static final Logger log = LogManager.getLogger(ProductBenchmarkDAO.class);
    
    /**
     * Replaces the benchmark by deleting and then inserting the same object, so the insert writes
     * the new values in place of any row the delete matched. The result adds both counts:
     * replacing one existing row gives 1 + 1 = 2, and a first save gives 0 + 1 = 1.
     */
    public int updateProductBenchmark(ProductBenchmark productBenchmark)throws DataAccessException{
        int result = 0;
        try {
            ProductBenchmarkMapper productBenchmarkMapper = getSession().getMapper(ProductBenchmarkMapper.class);
                result = productBenchmarkMapper.deleteProductBenchmark(productBenchmark);
                result = result + productBenchmarkMapper.insertProductBenchmark(productBenchmark);
        } catch (Exception ex) {
            // Every method logs the failure before wrapping it, so the original exception appears
            // in the log and also stays attached as the cause of the DataAccessException.
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Inserts the benchmark and then runs updateProductCoupon with the same object; the result
     * sums both counts, so one inserted row plus three updated coupon rows gives 4.
     */
    public int insertProductBenchmark(ProductBenchmark productBenchmark)throws DataAccessException{
        int result = 0;
        try {
            ProductBenchmarkMapper productBenchmarkMapper = getSession().getMapper(ProductBenchmarkMapper.class);
                result += productBenchmarkMapper.insertProductBenchmark(productBenchmark);
                result += productBenchmarkMapper.updateProductCoupon(productBenchmark);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Returns the products tied to a benchmark id, judged against today's date as formatted in the
     * JVM's default time zone; param[0] is the id and param[1] the date string.
     */
    public List<Product> getProduct(UUID productBenchmarkId) throws DataAccessException{
        List<Product> productBenchmark = null;
        try {
            ProductBenchmarkMapper productBenchmarkMapper = getSession().getMapper(ProductBenchmarkMapper.class);
                // The current date is passed as a dd/MM/yyyy string
                productBenchmark = productBenchmarkMapper.getProductFIByBenchmarkId(new Object[]{ productBenchmarkId,
                                                                                                  new SimpleDateFormat("dd/MM/yyyy").format(new Date())});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return productBenchmark;
    }
    
    /**
     * Looks up one row by a three-part key passed in the order benchmark id, product id, effective
     * date; the result is null when no row matches.
     */
    public ProductBenchmark getProductBenchmarkByPrimaryKey(UUID productBenchmarkId, UUID productId, java.util.Date effectiveDate) throws DataAccessException{
        ProductBenchmark productBenchmark = null;
        try {
            ProductBenchmarkMapper productBenchmarkMapper = getSession().getMapper(ProductBenchmarkMapper.class);
                productBenchmark = productBenchmarkMapper.selectProductBenchmarkByPK(new Object[]{productBenchmarkId, productId, effectiveDate});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return productBenchmark;
    }
    
    /**
     * Looks up by benchmark id alone; if the query matches several rows, MyBatis throws, and that
     * surfaces here as DataAccessException.
     */
    public ProductBenchmark getProductBenchmarkById(UUID productBenchmarkId) throws DataAccessException{
        ProductBenchmark productBenchmark = null;
        try {
            ProductBenchmarkMapper productBenchmarkMapper = getSession().getMapper(ProductBenchmarkMapper.class);
                productBenchmark = productBenchmarkMapper.getProductBenchmark(new Object[]{productBenchmarkId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        
        return productBenchmark;
    }
    
    public String getInterestBenchmark(UUID interestBenchmarkId)throws DataAccessException{
        String interestBenchmark = null;
        try {
            ProductBenchmarkMapper mapper = getSession().getMapper(ProductBenchmarkMapper.class);
            interestBenchmark = mapper.selectInterestBenchmarkById(new Object[]{interestBenchmarkId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return interestBenchmark;
    }
    
    /**
     * Counts rows for the same key triple, in the same order, as getProductBenchmarkByPrimaryKey.
     */
    public long countProductBenchmark(UUID benchmarkId, UUID productId, Date effectiveDate)throws DataAccessException{
        long result = 0;
        try {
            ProductBenchmarkMapper productBenchmarkMapper = getSession().getMapper(ProductBenchmarkMapper.class);
                result = productBenchmarkMapper.countProductBenchmark(new Object[]{benchmarkId, productId, effectiveDate});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    
}
