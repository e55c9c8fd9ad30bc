/*
 * Declares the MyBatis statements for interest benchmarks and their links to products. These cover
 * insert, update and delete, a paged selection with a matching count, and lookups by code, version
 * date and product reference.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmark;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface InterestBenchmarkMapper {

    int insertInterestBenchmark(InterestBenchmark interestBenchmark);

    int updateInterestBenchmark(InterestBenchmark interestBenchmark);

    int deleteInterestBenchmark(InterestBenchmark interestBenchmark);

    InterestBenchmark selectInterestBenchmarkById(Object[] param);
    
    /**
     * Paged through RowBounds. countInterestBenchmark takes the same kind of param array, so a
     * total can be computed for the same filter.
     */
    List<InterestBenchmark> selectInterestBenchmark(Object[] param, RowBounds rowBounds);

    long countInterestBenchmark(Object[] param);
    
    long countInterestBenchmarkByCode(String benchmarkCode);

    Date getInterestBenchmarkVersionDate(Object[] param);

    long countInterestBenchmarkIntegrityInProduct(Object[] param);

    List<InterestBenchmark> loadInterestBenchmarkForListBox(Object[] param);

    ProductBenchmark getProductBenchmark(Object[] param);

    List<Product> getProductFIByBenchmarkId(Object[] param);
    
    long countProductFIByBenchmarkId(Object[] param);
}
