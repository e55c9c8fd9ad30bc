package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.InventoryMovement;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmarkRate;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * MyBatis mapper for products and their child rows. Object[] parameters are positional, so each
 * caller must keep the element order the mapped statement reads.
 */
public interface ProductMapper {

    /**
     * Adds a new product to the database.
     *
     * @param product the product to be added
     * @return the number of row affected
     */
    int insertProduct(Product product);

    /**
     * Updates existing product in the database.
     *
     * @param product the product to be updated
     * @return the number of row affected
     */
    int updateProduct(Product product);

    /**
     * Inserts the provided Coupon to the database.
     *
     * @param param Coupon to be inserted and the belonged product id
     * @return the number of row affected
     */
    int insertCoupon(Object[] param);

    /**
     * Inserts the provided Fee Structure to the database.
     *
     * @param param Fee Structure to be inserted and the belonged product id
     * @return the number of row affected
     */
    int insertFeeStructure(Object[] param);
    
    /**
     * Inserts the provided Fee Tier to the database.
     *
     * @param param Fee Tier to be inserted the belonged fee structure id and product id
     * @return the number of row affected
     */
    int insertFeeTier(Object[] param);

    /**
     * Inserts the provided Branch Quota to the database.
     *
     * @param param Branch Quota to be inserted and the belonged product id
     * @return the number of row affected
     */
    int insertBranchQuota(Object[] param);

    /**
     * Inserts the provided Customer Segment to the database.
     *
     * @param param Customer Segment lookup detail id and the belonged product id
     * @return the number of row affected
     */
    int insertCustomerSegment(Object[] param);

    /**
     * Deletes the Coupons by product id from the database.
     *
     * @param param the belonged product id
     * @return the number of row affected
     */
    int deleteCouponByProductId(Object[] param);

    /**
     * Deletes the Fee Structures by product id from the database.
     *
     * @param param the belonged product id
     * @return the number of row affected
     */
    int deleteFeeStructureByProductId(Object[] param);
    
    /**
     * Deletes the Fee Tiers by fee structure id from the database.
     *
     * @param param the belonged fee structure id and product id
     * @return the number of row affected
     */
    int deleteFeeTierByFeeStructureId(Object[] param);

    /**
     * Deletes the Branch Quotas by product id from the database.
     *
     * @param param the belonged product id
     * @return the number of row affected
     */
    int deleteBranchQuotaByProductId(Object[] param);

    /**
     * Deletes the Customer Segments by product id from the database.
     *
     * @param param the belonged product id
     * @return the number of row affected
     */
    int deleteCustSegmentByProductId(Object[] param);

    /**
     * Deletes the provided product from the database.
     *
     * @param product the product to be deleted
     * @return the number of row affected
     */
    int deleteProduct(Product product);

    /**
     * Gets detail of a product from the database.
     * <ul>
     * <li>param[0] = productId</li>
     * </ul>
     *
     * @param param the requested product id
     * @return the Product object
     */
    Product getProductById(Object[] param);

    /**
     * Gets a list of products satisfying the criteria of the product code,
     * product name, product type, status and bond issuer name.
     * <ul>
     * <li>param[0] = product code</li>
     * <li>param[1] = product name</li>
     * <li>param[2] = product type id</li>
     * <li>param[3] = status</li>
     * <li>param[4] = issuer name</li>
     * </ul>
     *
     * @param param the product code, product name, product type, status,
     * and issuer name
     * @param rowBounds pagination data
     * @return the list of Product object
     */
    List<Product> listProduct(Object[] param, RowBounds rowBounds);

    /**
     * Parameters are product code, product name, product type id, bond issuer id and status code,
     * in that order. Paging comes from rowBounds.
     */
    List<Product> selectProduct(Object[] param, RowBounds rowBounds);
    
    /**
     * Counts products satisfying the criteria of the product code, product
     * name, product type, status and bond issuer name.
     * <ul>
     * <li>param[0] = productCode</li>
     * <li>param[1] = productName</li>
     * <li>param[2] = productTypeId</li>
     * <li>param[3] = status</li>
     * <li>param[4] = issuer name</li>
     * </ul>
     *
     * @param param the criteria
     * @return the number of row/product
     */
    long countProduct(Object[] param);
    
    /**
     * Parameters are product code, product name, product type id, bond issuer id and status as a
     * short, in that order.
     */
    long countProduct2(Object[] param);
    
    /**
     * Counts a product code in database.
     *
     * @param param the product code
     * @return the number of row/product
     */
    long countProductByCode(Object[] param);
    
    /**
     * Gets the last version of the provided product id.
     * @param param the product id
     * @return the version date
     */
    Date getProductVersionDate(Object[] param);
    /**
     * Counts bond issuer integrity in database.
     *
     * @param param the bond issuer id
     * @return the number of row/product
     */
    long countBondIssuer(Object[] param);
    
    /**
     * Takes the custodian id as the only element. A result of 0 makes countProductRefIntegrity
     * report a missing reference.
     */
    long countCustodian(Object[] param);
    
    /**
     * Takes a branch id from a branch quota. A result of 0 means the branch reference is missing.
     */
    long countBranch(Object[] param);
    
    /**
     * Takes an affiliate branch id. It is only called when that id is set.
     */
    long countAffiliateBranch(Object[] param);
    
    /**
     * Takes the product's benchmark id. It is only called when that id is set.
     */
    long countBenchmark(Object[] param);
    
    List<InterestBenchmark> selectInterestBenchmark();
    
    /**
     * param[0] is the benchmark id, and rowBounds carries offset and limit.
     */
    List<ProductBenchmarkRate> selectProductBenchmarkRateByRef(Object[] param, RowBounds rowBounds);
    
    int countProductBenchmarkRateByRef(Object[] param);
    /**
     * Inserts inventory movement to database.
     * 
     * @param inventoryMovement the inventory movement to be inserted
     * @return the number of row affected
     */
    int insertInventoryMovement(InventoryMovement inventoryMovement);
    
    int countProductBondIssuerByRef(Object[] param);
    
    /**
     * param[0] is the product id. Any positive count is returned directly by
     * countAvailableReference.
     */
    long countTransaction(Object[] param);
    /**
     * param[0] is the product id. It is consulted only when countTransaction returned 0.
     */
    long countIPO(Object[] param);
    
    /**
     * The parameters are the booking window and the owning product id.
     */
    int insertBookingWindow(Object[] param);
    
    /**
     * param[0] is the product id. All booking windows of that product are removed.
     */
    int deleteBookingWindowByProductId(Object[] param);
    
    long countBookingWindow(Object[] param);
    
    /**
     * param[0] is the fee structure id.
     */
    int countFeeInTransaction(Object[] param);
}
