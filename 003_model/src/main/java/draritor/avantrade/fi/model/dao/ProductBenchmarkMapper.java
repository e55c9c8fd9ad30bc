/*
 * Declares the MyBatis statements that ProductBenchmarkDAO calls; most take positional Object
 * arrays, so each caller's element order must match the statement bound to that method name.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmark;

import java.util.Date;
import java.util.List;

public interface ProductBenchmarkMapper {
    
    int insertProductBenchmark(ProductBenchmark productBenchmark);
    
    int deleteProductBenchmark(ProductBenchmark productBenchmark);
    
    /**
     * ProductBenchmarkDAO passes the benchmark id first and today's date as a dd/MM/yyyy string
     * second.
     */
    List<Product> getProductFIByBenchmarkId(Object[] param);
    
    List<ProductBenchmark> selectProductBenchmarkById(Object[] param);
        
    Date getProductBenchmarkVersionDate(Object[] param);
    
    public int countProductBenchmarkByCode(Object[] param);
    
    ProductBenchmark selectProductBenchmarkByPK(Object[] param);
    
    ProductBenchmark getProductBenchmark(Object[] param);
    
    long countProductBenchmark(Object[] param);
    
    String selectInterestBenchmarkById(Object[] param);
    
    int updateProductCoupon(ProductBenchmark productBenchmark);
}
