/*
 * Persists products together with their child records (coupons, fee structures with fee tiers,
 * branch quotas, customer segments, booking windows and an inventory movement) and runs the
 * lookups and counts around them, all through the ProductMapper MyBatis mapper. Each public method
 * gets a mapper from a CommonDAO session, issues its statements and closes the session in finally.
 * Adding inserts the product row first and then each child collection keyed by the product id.
 * Updating replaces child collections by deleting and reinserting them. Search criteria travel as
 * positional Object arrays whose order must match the mapper's statements, with paging done
 * through RowBounds; failures are rethrown as DataAccessException with the ERROR_DATABASE_ACCESS
 * code.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.FeeStructure;
import draritor.avantrade.fi.model.domain.FeeTier;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.ProductBenchmarkRate;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductDAO extends CommonDAO{
    private static final Logger log = LogManager.getLogger(ProductDAO.class);
    
    /**
     * Returns the total rows written across the product and all its children. For example, a
     * product with two coupons, one fee structure holding three tiers, one branch quota, no
     * segments and one booking window, plus the inventory movement, gives 1 + 2 + 1 + 3 + 1 + 0 +
     * 1 + 1 = 10 when each insert reports one row.
     */
    public int addProduct(Product product) throws DataAccessException{
        int result = 0;
        // Only fee tiers are null-checked in this method; a null coupon, fee-structure,
        // branch-quota, segment or booking-window list throws inside the try and surfaces as
        // DataAccessException.
        try{
            final ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            // The product row goes in first, and every later insert reads product.getProductId()
            // after this call, so children get whatever id the product holds at that point.
            result+= mapper.insertProduct(product);
            //Insert Coupon
            for (final Coupon coupon : product.getCoupons()){
                result+= mapper.insertCoupon(new Object[]{coupon, product.getProductId()});
            }
            //Insert Fee Structure
            for (final FeeStructure feeStructure : product.getFeeStructures()){
                // Each fee structure is inserted before its tiers, and each tier carries the
                // structure's own id plus the product id.
                result+= mapper.insertFeeStructure(new Object[]{feeStructure, product.getProductId()});
                //Insert Fee Tier
                if (feeStructure.getFeeTiers() != null) {
                    for (final FeeTier feeTier : feeStructure.getFeeTiers())
                        result += mapper.insertFeeTier(new Object[]{feeTier, feeStructure.getFeeStructureId(), product.getProductId()});
                }
            }
            //Insert Quota Branch
            for (final BranchQuota branchQuota : product.getBranchQuotas()){
                result+= mapper.insertBranchQuota(new Object[]{branchQuota, product.getProductId()});
            }
            //Insert Customer Segment
            for (final LookupDetail lookupDetail : product.getCustomerSegments()){
                // Only the lookup detail id of each segment is stored, not the rest of the
                // LookupDetail.
                result+= mapper.insertCustomerSegment(new Object[]{lookupDetail.getLookupDtlId(), product.getProductId()});
            }
            //Insert Booking Window
            for (final BookingWindow bookingWindow : product.getBookingWindows()){
                result+= mapper.insertBookingWindow(new Object[]{bookingWindow, product.getProductId()});
            }
            
            //Insert Inventory Movement
            result+= mapper.insertInventoryMovement(product.getInventoryMovement());
            
        } catch (Exception ex){
            log.error(ex.getMessage(),ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Updates the product row and replaces child collections with the lists on the object. The
     * inventory movement is only appended, and only when non-null, whereas addProduct inserts it
     * unconditionally. The total counts deleted rows as well as inserted ones: updating the
     * product, deleting two old coupons and inserting three new ones adds 1 + 2 + 3 = 6 before the
     * other collections.
     */
    public int updateProduct(Product product) throws DataAccessException{
        final ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        int result = 0;
        try {
            result+= mapper.updateProduct(product);
            //Delete & Insert Coupons
            result+= mapper.deleteCouponByProductId(new Object[]{product.getProductId()});
            // Coupons are deleted even when the new list is null or empty, which leaves the
            // product with no coupons.
            if (product.getCoupons() != null && product.getCoupons().size() > 0 ) {
                for (final Coupon coupon : product.getCoupons()){
                    result+= mapper.insertCoupon(new Object[]{coupon, product.getProductId()});
                }
            }
            
            //Delete & Insert Fee structure & Fee Tier
            if (product.getFeeStructures() != null) {
                // Tiers are deleted first, one incoming structure id at a time, and only then the
                // structures. Tiers of stored structures whose ids are not in the new list are not
                // matched by these deletes. When the fee structure list is null, the whole block
                // is skipped and existing structures and tiers stay as they are.
                for (final FeeStructure feeStructure : product.getFeeStructures()) 
                    result += mapper.deleteFeeTierByFeeStructureId(new Object[]{feeStructure.getFeeStructureId(), product.getProductId()});
                result += mapper.deleteFeeStructureByProductId(new Object[]{product.getProductId()});
                // Reinsertion keeps the parent-then-tier order of addProduct, so each tier is
                // written with its structure's id.
                for (final FeeStructure feeStructure : product.getFeeStructures()){
                    result += mapper.insertFeeStructure(new Object[]{feeStructure, product.getProductId()});
                    if (feeStructure.getFeeTiers() != null) {
                        for (FeeTier feeTier : feeStructure.getFeeTiers())
                            result += mapper.insertFeeTier(new Object[]{feeTier, feeStructure.getFeeStructureId(), product.getProductId()});
                    }
                }
            }
            
            //Delete & Insert Branch Quota
            result+= mapper.deleteBranchQuotaByProductId(new Object[]{product.getProductId()});
            // Branch quotas, customer segments and booking windows follow the coupon pattern:
            // delete all rows by product id, then reinsert only when the new list is non-empty.
            if (product.getBranchQuotas() != null && product.getBranchQuotas().size() > 0 ) {
                for (final BranchQuota branchQuota : product.getBranchQuotas()){
                    result+= mapper.insertBranchQuota(new Object[]{branchQuota, product.getProductId()});
                }
            }
            
            //Delete & Insert Customer Segment
            result+= mapper.deleteCustSegmentByProductId(new Object[]{product.getProductId()});
            if (product.getCustomerSegments() != null && product.getCustomerSegments().size() > 0 ) {
                for (final LookupDetail lookupDetail : product.getCustomerSegments()){
                    result+= mapper.insertCustomerSegment(new Object[]{lookupDetail.getLookupDtlId(), product.getProductId()});
                }
            }
            
            //Delete & Insert Booking Window
            result += mapper.deleteBookingWindowByProductId(new Object[]{product.getProductId()});
            if (product.getBookingWindows() != null && product.getBookingWindows().size() > 0 ){
                for (BookingWindow bookingWindow : product.getBookingWindows())
                    result += mapper.insertBookingWindow(new Object[]{bookingWindow, product.getProductId()});
            }
            
            //Insert Inventory Movement
            if (product.getInventoryMovement() != null)
                result+= mapper.insertInventoryMovement(product.getInventoryMovement());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Removes the product through a single deleteProduct statement and deletes no child collection
     * here; the row count is logged at debug level before it is returned.
     */
    public int deleteProduct(Product product) throws DataAccessException{
        int result = 0;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
            result = mapper.deleteProduct(product);
            log.debug("int delete Product : "+result);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Looks up one product by id; the result is null when no row matches.
     */
    public Product getProduct(UUID productId) throws DataAccessException{
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        Product product = null;
        try {
            product = mapper.getProductById(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return product;
    }
    
    /**
     * Returns one page of matching products; RowBounds skips offset rows and then returns at most
     * limit, so offset 20 and limit 10 yields rows 21 to 30.
     */
    public List<Product> listProduct(String productCode,
                                      String productName,
                                      java.util.UUID productType,
                                      BooleanStatus status,
                                      String bondIssuerName,
                                      int offset,
                                      int limit) throws DataAccessException {
        final ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        List<Product> products = null;
        try {
            // A null status is sent as a null code instead of failing on dereference.
            Short activeStatus = null;
            if (status != null) {
                activeStatus = status.getCode();
            }
            // Positions must match the listProduct statement: code, name, type id, status code,
            // issuer name.
            products = mapper.listProduct(new Object[]{StringUtil.wrappedByWildCard(productCode),
                                                        StringUtil.wrappedByWildCard(productName),
                                                        productType,
                                                        activeStatus,
                                                        StringUtil.wrappedByWildCard(bondIssuerName)},
                                                        new RowBounds(offset, limit));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return products;
    }
    
    public long countProduct(String productCode,
                              String productName,
                              java.util.UUID productType,
                              BooleanStatus status,
                              String bondIssuerName) throws DataAccessException{
        long result = 0;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
            // Unlike listProduct, status is dereferenced without a null check, so a null status
            // throws inside the try and is reported as DataAccessException.
            result = mapper.countProduct(new Object[]{StringUtil.wrappedByWildCard(productCode),
                                                        StringUtil.wrappedByWildCard(productName),
                                                        productType,
                                                        status.getCode(),
                                                        StringUtil.wrappedByWildCard(bondIssuerName)});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Counts by bond issuer id instead of issuer name through countProduct2. The id is passed
     * unwrapped and the status as a raw short, so a null status cannot fail here. Positions are
     * code, name, type id, issuer id, status, which is a different order from the other overload.
     */
    public long countProduct(String productCode, String productName, UUID productType, UUID bondIssuerID, short status) throws DataAccessException{
        long result = 0;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
            result = mapper.countProduct2(new Object[]{StringUtil.wrappedByWildCard(productCode),
                                                        StringUtil.wrappedByWildCard(productName),
                                                        productType, bondIssuerID, status});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Matches the product code as given, without the wildcard wrapping used by the search methods.
     */
    public long countProductByCode(String productCode) throws DataAccessException{
        long result = 0;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
            result = mapper.countProductByCode(new Object[]{productCode});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Returns the product's version date as the mapper gives it, or null when no row matches.
     */
    public Date getProductVersionDate(UUID productId) throws DataAccessException{
        Date date = null;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
            date = mapper.getProductVersionDate(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return date;
    }
    /**
     * Checks the provided Product references integrity by executing 'count'
     * queries to the database.<br>
     * <br>
     * Check the reference integrity for the following:
     * <ul>
     *  <li>Bond Issuer</li>
     *  <li>Custodian</li>
     *  <li>Branch</li>
     *  <li>Affiliate Branch</li>
     *  <li>Benchmark Reference</li>
     * </ul>
     * 
     * @param product Product to be checked
     * @return 0 if any reference is missing, otherwise 1
     * @throws DataAccessException
     */
    public long countProductRefIntegrity(Product product)throws DataAccessException{
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        long result = 0;
        try {
            //Check Bond Issuer
            result = mapper.countBondIssuer(new Object[]{product.getBondIssuerId()});
            // Checks stop at the first zero count and return 0 at once, and the finally block
            // still closes the session. For example, a bond issuer count of 1 and a custodian
            // count of 0 returns 0 without querying any branch.
            if (result == 0)
                return result;
            //Check Custodian
            result = mapper.countCustodian(new Object[]{product.getCustodyId()});
            if (result == 0)
                return result;
            // Every quota's branch is checked, and its affiliate branch only when set; an empty
            // quota list skips both checks, while a null list throws and surfaces as
            // DataAccessException.
            for (BranchQuota branchQuota : product.getBranchQuotas()){
               //Check Branch
               result = mapper.countBranch(new Object[]{branchQuota.getBranchId()});
               if (result == 0)
                   return result;
               //Check Affiliate Branch
               if (branchQuota.getAffiliateBranchId() != null) {
                   result = mapper.countAffiliateBranch(new Object[]{branchQuota.getAffiliateBranchId()});
                   if (result == 0)
                       return result;
               }
            }
            //Check Benchmark
            if (product.getBenchmarkId() != null) {
                // A product with no benchmark id passes this check without a query.
                result = mapper.countBenchmark(new Object[]{product.getBenchmarkId()});
                if (result == 0)
                    return result;
            }
            
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        // Reaching here means every check found a row, so 1 is returned rather than any of the
        // counts.
        return 1;
    }
    
    /**
     * Returns the transaction count when positive, otherwise the IPO count when positive,
     * otherwise 0. The value comes from the first check that finds rows and is never a sum, so 4
     * transactions and 2 IPOs give 4, and 0 transactions and 3 IPOs give 3.
     */
    public long countAvailableReference(Product product)throws DataAccessException{
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        long result = 0;
        try {
            result = mapper.countTransaction(new Object[]{product.getProductId()});
            if (result > 0)
                return result;
            result =  mapper.countIPO(new Object[]{product.getProductId()});
            if (result > 0)
                return result;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return 0;
    }
    
    /**
     * Paged search by bond issuer id through selectProduct, with positions code, name, type id,
     * issuer id, status code. activeStatus is dereferenced without a check, so a null status
     * throws and is reported as DataAccessException.
     */
    public List<Product> listProduct(String productCode,
                                      String productName,
                                      UUID productTypeId,
                                      UUID bondIssuerId,
                                      BooleanStatus activeStatus,
                                      int offset,
                                      int limit) throws DataAccessException{
        List<Product> list = null;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
            list = mapper.selectProduct(new Object[]{StringUtil.wrappedByWildCard(productCode),
                                                        StringUtil.wrappedByWildCard(productName),
                                                        productTypeId,
                                                        bondIssuerId,
                                                        activeStatus.getCode()},
                                        new RowBounds(offset, limit));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return list;
    }
    
    /**
     * Lists interest benchmarks with no criteria and no paging.
     */
    public List<InterestBenchmark> searchInterestBenchmark() throws DataAccessException{
        List<InterestBenchmark> list = null;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
            list = mapper.selectInterestBenchmark();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return list;
    }
    
    /**
     * Pages through benchmark rates for one benchmark id, with the same offset and limit behaviour
     * as listProduct; countProductBenchmarkByRef takes the same one-element id array.
     */
    public List<ProductBenchmarkRate> searchProductBenchmarkByRef(UUID benchmarkId, int offset, int limit)throws DataAccessException{
        List<ProductBenchmarkRate> list = null;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
            list = mapper.selectProductBenchmarkRateByRef(new Object[]{benchmarkId}, new RowBounds(offset, limit));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return list;
    }
    public int countProductBenchmarkByRef(UUID benchmarkId)throws DataAccessException{
        int result = 0;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
             result = mapper.countProductBenchmarkRateByRef(new Object[]{benchmarkId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
    
    /**
     * Counts uses of a fee structure in transactions; the one-element parameter array is built
     * before the try.
     */
    public int countFeeInTransaction(UUID feeStructureId) throws DataAccessException{
        int result = 0;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        Object[] param = new Object[]{feeStructureId};
        try {
            result = mapper.countFeeInTransaction(param);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
}
