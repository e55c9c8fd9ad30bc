/*
 * Persists and queries unit trust products and their child records through a MyBatis ProductMapper
 * taken from the session that CommonDAO supplies. Methods get the session and mapper, pass
 * positional arguments (mostly packed into an Object[]), and close the session before returning,
 * in most methods from a finally block. Writing a whole product cascades to fee structures and
 * tiers, cash accounts, distribution branches, cut-offs, quotas and customer segments. An update
 * replaces each of those child sets by deleting it and reinserting it. Paged searches take offset
 * and limit as RowBounds, and several have a count method with matching filters. Most failures are
 * logged and rethrown as DataAccessException carrying the database-access return code, while the
 * quota lookup and quota-mapping methods log and return null or 0 instead.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.domain.CashAccount;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.DistributionBranch;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductQuota;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps only a static logger as its own state; sessions are opened through getSession and released
 * through closeSession, both inherited from CommonDAO.
 */
public class ProductDAO extends CommonDAO {

    private static final Logger log = LogManager.getLogger(ProductDAO.class);

    public ProductDAO() {
        super();
    }

    /**
     * Inserts the product row and then each child collection keyed by product.getProductId(),
     * summing the affected-row counts the mapper returns into result. Fee tier inserts are not
     * added to that total. Example with one reported row per insert: a product with 2 fee
     * structures, 1 cash account and 2 customer segments returns 1+2+1+2 = 6. Any exception in the
     * sequence is logged and rethrown as DataAccessException, and the finally block closes the
     * session either way.
     */
    public int addProduct(Product product) throws DataAccessException {

        int result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.insertProduct(product);

            if (product.getFeeStructures() != null) {
                for (FeeStructure feeStructure : product.getFeeStructures()) {
                    // Fee structure rows take the product id as the second positional argument,
                    // and each one is counted in result.
                    result += mapper.insertFeeStructure(new Object[]{feeStructure, product.getProductId()});

                    // Tiers are inserted with both the structure id and the product id, so
                    // getFeeStructureId must hold a value by the time this loop runs. getFeeTiers
                    // is iterated without a null check, so each structure needs a tier list, even
                    // an empty one.
                    for (FeeTier feeTier : feeStructure.getFeeTiers()) {
                        mapper.insertFeeTier(new Object[]{feeTier, feeStructure.getFeeStructureId(), product.getProductId()});
                    }
                }
            }

            List<CashAccount> cashAccounts = product.getCashAccounts();
            if (cashAccounts != null) {
                for (CashAccount cashAccount : cashAccounts) {
                    // Each cash account gets a fresh random UUID before the insert, replacing any
                    // id it already held, and the caller's objects keep the new ids after the
                    // call.
                    cashAccount.setCashAccountId(UUID.randomUUID());
                    result += mapper.insertCashAccount(new Object[]{cashAccount, product.getProductId()});
                }
            }

            if (product.getDistributionBranches() != null) {
                for (DistributionBranch distributionBranch : product.getDistributionBranches()) {
                    result += mapper.insertDistributionBranch(new Object[]{distributionBranch, product.getProductId()});
                }
            }

            if (product.getCutOffs() != null) {
                for (CutOff cutOff : product.getCutOffs()) {
                    result += mapper.insertCutOff(new Object[]{cutOff, product.getProductId()});
                }
            }

            if (product.getProductQuotas() != null) {
                for (ProductQuota productQuota : product.getProductQuotas()) {
                    // Quotas take the product's four audit fields here, so quota rows show the
                    // same creator, updater and timestamps as the product.
                    productQuota.setCreatedBy(product.getCreatedBy());
                    productQuota.setCreatedDate(product.getCreatedDate());
                    productQuota.setLastUpdatedBy(product.getLastUpdatedBy());
                    productQuota.setLastUpdatedDate(product.getLastUpdatedDate());
                    result += mapper.insertProductQuota(new Object[]{productQuota, product.getProductId()});
                }
            }

            // Customer segments are iterated without a null check, unlike the other collections. A
            // null list raises NullPointerException, which the catch below wraps as
            // DataAccessException.
            for (LookupDetail lookupDetail : product.getCustomerSegments()) {
                result += mapper.insertCustomerSegment(new Object[]{lookupDetail, product.getProductId()});
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            // The caught exception is kept as the cause, and the code comes from
            // ReturnCode.ERROR_DATABASE_ACCESS.
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Updates the product row and then replaces every child set: for each kind it deletes all rows
     * for the product id and reinserts what the product object now holds. Deleted and inserted row
     * counts are both summed into result. Example with one reported row per statement: update 1,
     * delete 3 tiers and 1 structure, then reinsert 1 structure with 2 tiers gives 1+3+1+1+2 = 8
     * before the other collections add to it.
     */
    public int updateProduct(Product product) throws DataAccessException {

        int result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);

            result = mapper.updateProduct(product);

            // Tiers are deleted before their structures, the reverse of the order in which they
            // are inserted below.
            result += mapper.deleteFeeTier(new Object[]{product.getProductId()});
            result += mapper.deleteFeeStructure(new Object[]{product.getProductId()});

            if (product.getFeeStructures() != null) {
                for (FeeStructure feeStructure : product.getFeeStructures()) {
                    result += mapper.insertFeeStructure(new Object[]{feeStructure, product.getProductId()});

                    for (FeeTier feeTier : feeStructure.getFeeTiers()) {
                        result += mapper.insertFeeTier(new Object[]{feeTier, feeStructure.getFeeStructureId(), product.getProductId()});
                    }
                }
            }

            result += mapper.deleteCashAccount(new Object[]{product.getProductId()});

            List<CashAccount> cashAccounts = product.getCashAccounts();
            if (cashAccounts != null) {
                for (CashAccount cashAccount : cashAccounts) {

                    // Existing cash accounts keep their id across the delete and reinsert. Only
                    // entries with no id get a new random UUID, whereas addProduct always assigns
                    // one.
                    if (cashAccount.getCashAccountId() == null) {
                        cashAccount.setCashAccountId(UUID.randomUUID());
                    }
                    result += mapper.insertCashAccount(new Object[]{cashAccount, product.getProductId()});
                }
            }

            // Each delete runs before its null check, so a null collection on the product still
            // clears that product's existing rows. This holds for fee structures, cash accounts,
            // branches, cut-offs and quotas.
            result += mapper.deleteDistributionBranch(new Object[]{product.getProductId()});

            if (product.getDistributionBranches() != null) {
                for (DistributionBranch distributionBranch : product.getDistributionBranches()) {
                    result += mapper.insertDistributionBranch(new Object[]{distributionBranch, product.getProductId()});
                }
            }

            result += mapper.deleteCutOff(new Object[]{product.getProductId()});

            if (product.getCutOffs() != null) {
                for (CutOff cutOff : product.getCutOffs()) {
                    result += mapper.insertCutOff(new Object[]{cutOff, product.getProductId()});
                }
            }

            result += mapper.deleteProductQuota(new Object[]{product.getProductId()});

            if (product.getProductQuotas() != null) {
                for (ProductQuota productQuota : product.getProductQuotas()) {
                    // A quota without a creator is handled as new and takes the product's last
                    // updater and last-updated date as its creation audit. Quotas that already
                    // carry a creator keep it through the reinsert.
                    if (productQuota.getCreatedBy() == null) {
                        productQuota.setCreatedBy(product.getLastUpdatedBy());
                        productQuota.setCreatedDate(product.getLastUpdatedDate());
                    }

                    // Every reinserted quota, new or existing, gets the product's current
                    // last-updated audit.
                    productQuota.setLastUpdatedBy(product.getLastUpdatedBy());
                    productQuota.setLastUpdatedDate(product.getLastUpdatedDate());
                    result += mapper.insertProductQuota(new Object[]{productQuota, product.getProductId()});
                }
            }
            // Customer segments follow the same delete-then-insert pattern, and as in addProduct
            // the list must be non-null.
            result += mapper.deleteCustomerSegment(new Object[]{product.getProductId()});

            for (LookupDetail lookupDetail : product.getCustomerSegments()) {
                result += mapper.insertCustomerSegment(new Object[]{lookupDetail, product.getProductId()});
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Calls only the mapper's product delete with the whole product object; this method deletes no
     * child rows itself.
     */
    public int deleteProduct(Product product) throws DataAccessException {

        int result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.deleteProduct(product);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Looks up one product by id and returns whatever the mapper returns, unchanged.
     */
    public Product getProduct(UUID productId) throws DataAccessException {

        Product product = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            product = mapper.selectProductById(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * Same flow as getProduct, but through the mapper's selectFpProductById statement.
     */
    public Product getFpProduct(UUID productId) throws DataAccessException {

        Product product = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            product = mapper.selectFpProductById(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * The code is passed as given, not through StringUtil.wrappedByWildCard as the search methods
     * do.
     */
    public Product getProductByCode(String productCode) throws DataAccessException {

        Product product = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            product = mapper.selectProductByCode(new Object[]{productCode});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * The parameter is named productCode but feeds the issuer-code lookup, so callers pass the
     * issuer's product code here.
     */
    public Product getProductByIssuerCode(String productCode) throws DataAccessException {

        Product product = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            product = mapper.selectProductByIssuerCode(new Object[]{productCode});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * Passes the code unwrapped, unlike searchProduct, so the count is taken for the code exactly
     * as given.
     */
    public long countProductByCode(String productCode) throws DataAccessException {

        long result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.selectCountProductByCode(new Object[]{productCode});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Issuer-code counterpart of countProductByCode, also passing the code unwrapped.
     */
    public long countProductByIssuerCode(String issuerProductCode) throws DataAccessException {

        long result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.countProductByIssuerCode(new Object[]{issuerProductCode});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Returns the date the mapper holds as the product's version date, or null if the mapper
     * returns none.
     */
    public Date getProductVersionDate(java.util.UUID productId) throws DataAccessException {
        Date versionDate = null;
        try {
            ProductMapper mapper = this.getSession().getMapper(ProductMapper.class);

            versionDate = mapper.selectVersionDate(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            this.closeSession();
        }
        return versionDate;
    }

    public long countProductRefIntegrity(UUID productId) {
        // TODO implement this method
        return 0;
    }
    
    /**
     * Pages through products that match the filters. Code and name pass through
     * StringUtil.wrappedByWildCard, while type id, manager id and status pass as given; the mapper
     * statement depends on this positional order. RowBounds(offset, limit) makes MyBatis skip
     * offset rows and return at most limit rows, so offset 20 with limit 10 yields the 21st
     * through 30th matches. selectCountProductForPage takes the same five filters to give the
     * total.
     */
    public List<Product> searchProduct(
            String productCode,
            String productName,
            UUID productTypeId,
            UUID invManegerId, String activeStatus,
            int offset,
            int limit) throws DataAccessException {

        List<Product> list = null;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.selectProduct(
                    new Object[]{
                        StringUtil.wrappedByWildCard(productCode),
                        StringUtil.wrappedByWildCard(productName),
                        productTypeId,
                        invManegerId,
                        activeStatus},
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
     * Passes product id and date to the mapper as two separate arguments rather than an Object[].
     * The return inside the try still runs the finally, so the session is closed before the
     * structure reaches the caller.
     */
    public FeeStructure selectActiveFeeStructure(
            java.util.UUID productId,
            java.util.Date currentDate) throws DataAccessException {
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            return mapper.selectActiveFeeStructure(productId, currentDate);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
    }
    
    /**
     * Loads every investment manager the mapper statement returns, with no filter and no paging.
     */
    public List<InvestmentManager> searchInvManager() throws DataAccessException {

        List<InvestmentManager> list = null;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.selectInvManager();

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
    }
    
    /**
     * In this branch popup search, code and name are wildcard-wrapped, region is passed as given,
     * and RowBounds applies offset and limit. countBranchPopup takes the same three filters for
     * the total.
     */
    public List<Branch> searchBranchPopup(
            String branchCode,
            String branchName,
            UUID region,
            int offset,
            int limit) throws DataAccessException {

        List<Branch> branchList = null;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            branchList = mapper.selectBranchPopup(
                    new Object[]{
                        StringUtil.wrappedByWildCard(branchCode),
                        StringUtil.wrappedByWildCard(branchName),
                        region
                    },
                    new RowBounds(offset, limit));
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return branchList;
    }
    
    /**
     * Counts branches using the same wrapped filters as searchBranchPopup; the mapper's Long is
     * unboxed to long on return.
     */
    public long countBranchPopup(
            String branchCode,
            String branchName,
            UUID region) throws DataAccessException {

        Long result = null;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.selectCountBranchPopup(new Object[]{
                StringUtil.wrappedByWildCard(branchCode),
                StringUtil.wrappedByWildCard(branchName),
                region
            });
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Returns the product's cut-offs filtered by the short type code, passed after the product id
     * in that order.
     */
    public List<CutOff> searchCutOffByProductIdAndCutOffType(
            UUID productId,
            short cutOffType) throws DataAccessException {

        List<CutOff> list = null;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.selectCutOffByProductIdAndCutOffType(new Object[]{productId, cutOffType});

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
    }

    /**
     * Returns the product's quotas filtered by the short quota level, passed after the product id.
     */
    public List<ProductQuota> searchProductQuotaByProductIdAndQuotaLevel(
            UUID productId,
            short quotaLevel) throws DataAccessException {

        List<ProductQuota> list = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.selectProductQuotaByProductIdAndQuotaLevel(new Object[]{productId, quotaLevel});

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
    }

    /**
     * Chooses the statement by branchId. With a branch, it looks up that branch's quota for the
     * transaction type; with null, it returns the product's national quota and ignores trxType.
     * Failures are only logged, so the caller gets null both when nothing is found and when the
     * query fails.
     */
    public ProductQuota searchProductQuotaByProductIdAndBranchId(UUID productId, UUID branchId, Short trxType) throws DataAccessException {

        ProductQuota quota = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            if (branchId != null) {
                quota = mapper.selectProductQuotaByProductIdAndBranchId(new Object[]{productId, branchId, trxType});
            } else {
                quota = mapper.selectNationQuota(new Object[]{productId});
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        } finally {
            closeSession();
        }

        return quota;
    }

    public ProductQuota searchProductQuotaById(UUID productQuotaId) throws DataAccessException {

        ProductQuota quota = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            // A null id returns null without querying. The session was already obtained above, and
            // the finally block still closes it.
            if (productQuotaId == null) {
                return null;
            }
            quota = mapper.selectProductQuotaById(new Object[]{productQuotaId});
        } catch (Exception ex) {
            // Errors are logged and null is returned; nothing is thrown.
            log.error(ex.getMessage(), ex);
        } finally {
            closeSession();
        }

        return quota;
    }

    /**
     * Records which quota a transaction used, together with the submitter. Returns the insert
     * count, or 0 when the insert failed, since errors are only logged.
     */
    public int setQuotaMapping(UUID trxId, UUID productQuotaId, String submitter) {
        int result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.insertQuotaMapping(new Object[]{trxId, productQuotaId, submitter});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Returns only the id of the mapped quota. A null result means either no mapping exists for
     * the transaction or the lookup failed and was logged.
     */
    public UUID getQuotaMapping(UUID trxId) {
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            ProductQuota productQuota = mapper.selectQuotaMapping(new Object[]{trxId});

            return productQuota != null ? productQuota.getProductQuotaId() : null;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        } finally {
            closeSession();
        }

        return null;
    }

    /**
     * Removes the transaction's quota mapping and returns the deleted count, or 0 after a logged
     * failure.
     */
    public int deleteQuotaMapping(UUID trxId) {
        int result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.deleteQuotaMapping(new Object[]{trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Passes the subscription amount and the redemption unit and amount for the quota to the
     * mapper's update. A failure is logged and rethrown as DataAccessException.
     */
    public int updateCurrentUsedQuota(UUID productQuotaId, BigDecimal subsAmount, BigDecimal redmUnit, BigDecimal redmAmount) throws DataAccessException {

        int result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.updateCurrentUsedQuota(new Object[]{productQuotaId, subsAmount, redmUnit, redmAmount});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Returns the product's national quota, creating and inserting one when the lookup finds none.
     * The session and mapper are obtained before any try block and reused for both the lookup and
     * the insert. A failed lookup is only logged and handled as not found, which leads to
     * inserting a new quota.
     */
    public ProductQuota getNationQuota(Product product) throws DataAccessException {

        ProductQuota nationQuota = null;

        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        try {
            nationQuota = mapper.selectNationQuota(new Object[]{product.getProductId()});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }

        // When a quota is found, the session is closed here, because the finally block below is
        // reached only on the create path.
        if (nationQuota != null) {
            closeSession();
            return nationQuota;
        }

        // A new national quota has level 0 and no branch. The subscription and redemption amount
        // limits both take product.getQuotaAmount(), the redemption unit limit takes
        // getQuotaUnit(), and usage starts at zero. For a quota amount of 1,000,000 and a quota
        // unit of 50,000, the row gets subs 1,000,000, redm amount 1,000,000, redm unit 50,000 and
        // all current values 0.
        nationQuota = new ProductQuota();
        nationQuota.setProductQuotaId(UUID.randomUUID());
        nationQuota.setQuotaLevel(Short.valueOf("0"));
        nationQuota.setBranchId(null);
        nationQuota.setSubsQuotaAmount(product.getQuotaAmount());
        nationQuota.setRedmQuotaUnit(product.getQuotaUnit());
        nationQuota.setRedmQuotaAmount(product.getQuotaAmount());
        nationQuota.setCurrSubsAmount(new BigDecimal(0));
        nationQuota.setCurrRedmUnit(new BigDecimal(0));
        nationQuota.setCurrRedmAmount(new BigDecimal(0));
        // Audit fields use the fixed user SYSTEM and the current time, since no caller identity is
        // passed in.
        nationQuota.setCreatedBy("SYSTEM");
        nationQuota.setCreatedDate(new Date());
        nationQuota.setLastUpdatedBy("SYSTEM");
        nationQuota.setLastUpdatedDate(new Date());

        try {
            mapper.insertProductQuota(new Object[]{nationQuota, product.getProductId()});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            log.error(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);

            // Unlike the lookup, an insert failure is rethrown, so a failed insert reaches the
            // caller as DataAccessException rather than as a returned quota.
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return nationQuota;
    }


    /**
     * Returns all tiers of one fee structure with no fee type filter;
     * searchFeeTierByFeeStructureIdAndType narrows the result by type.
     */
    public List<FeeTier> searchFeeTierByFeeStructureId(UUID feeStructureId) throws DataAccessException {

        List<FeeTier> list = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.selectFeeTierByFeeStructureId(new Object[]{feeStructureId});

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
    }

    /**
     * Passes the transaction amount, then the product id, and returns the subscription fee rate
     * from the mapper as is, null included.
     */
    public BigDecimal selectFeeRateForSubSpecialByProductId(BigDecimal transactionAmount, UUID productId) throws DataAccessException {

        BigDecimal feeRate = null;

        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            feeRate = mapper.selectFeeRateForSubSpecialByProductId(new Object[]{transactionAmount, productId});

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }


        return feeRate;
    }

    /**
     * Same argument order as the rate lookup above, but reads the subscription fee amount instead
     * of a rate.
     */
    public BigDecimal selectFeeAmountForSubSpecialByProductId(BigDecimal transactionAmount, UUID productId) throws DataAccessException {

        BigDecimal feeAmount = null;

        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            feeAmount = mapper.selectFeeAmountForSubSpecialByProductId(new Object[]{transactionAmount, productId});

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return feeAmount;
    }

    /**
     * Rejects a null amount or id with IllegalArgumentException. Because that throw happens inside
     * the try, the catch rewraps it, so callers see DataAccessException with the database-access
     * code rather than IllegalArgumentException.
     */
    public BigDecimal selectFeeRateForRedSpecialByProductId(BigDecimal amountValue, UUID productId) throws DataAccessException {

        BigDecimal feeRate = null;

        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);

            // Validasi input
            if (amountValue == null || productId == null) {
                log.error("amountValue or productId is null");
                throw new IllegalArgumentException("amountValue and productId must not be null");
            }

            productId.toString().replace("-", "").toUpperCase();

            // Building from the string form gives a new BigDecimal with the same value and scale
            // as amountValue.
            BigDecimal amountValueDecimal = new BigDecimal(amountValue.toString());

            // Unlike the sibling fee methods, this mapper call takes the amount and the id as two
            // separate arguments, not one Object[].
            feeRate = mapper.selectFeeRateForRedSpecialByProductId(amountValueDecimal, productId);

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return feeRate;
    }

    /**
     * Passes amount then product id in an Object[] and returns the mapper's rate unchanged.
     */
    public BigDecimal selectFeeRateForRedParPerByProductId(BigDecimal amountValue, UUID productId) throws DataAccessException {

        BigDecimal feeRate = null;

        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            feeRate = mapper.selectFeeRateForRedParPerByProductId(new Object[]{amountValue, productId});

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return feeRate;
    }

    /**
     * Same shape as the other rate lookups: amount first, product id second, result passed through
     * unchanged.
     */
    public BigDecimal selectFeeRateForAmountByProductId(BigDecimal amountValue, UUID productId) throws DataAccessException {

        BigDecimal feeRate = null;

        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            feeRate = mapper.selectFeeRateForAmountByProductId(new Object[]{amountValue, productId});

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return feeRate;
    }

    /**
     * Returns the redemption fee amount for the given amount and product, passed as an Object[] in
     * that order.
     */
    public BigDecimal selectFeeAmountForRedSpecialByProductId(BigDecimal amountValue, UUID productId) throws DataAccessException {

        BigDecimal feeAmount = null;

        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            feeAmount = mapper.selectFeeAmountForRedSpecialByProductId(new Object[]{amountValue, productId});

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return feeAmount;
    }

    /**
     * Gives the total for searchProduct's filters, wrapped the same way and passed in the same
     * order, so page counts line up with the pages it returns.
     */
    public long selectCountProductForPage(
            String productCode,
            String productName,
            UUID productTypeId,
            UUID invManegerId, String activeStatus) throws DataAccessException {

        Long result = null;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.selectCountProductForPage(new Object[]{
                StringUtil.wrappedByWildCard(productCode),
                StringUtil.wrappedByWildCard(productName),
                productTypeId,
                invManegerId,
                activeStatus
            });
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Returns tiers of one structure filtered by fee type, passed as a short after the structure
     * id.
     */
    public List<FeeTier> searchFeeTierByFeeStructureIdAndType(UUID feeStructureId, short feeType) throws DataAccessException {

        List<FeeTier> list = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.selectFeeTierByFeeStructureIdAndType(new Object[]{feeStructureId, feeType});

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
    }

    /**
     * Counts through the mapper's countTransactionForIntegrity for the product id. getSession and
     * getMapper run before the try, so a failure there is not wrapped in DataAccessException and
     * skips the closeSession in the finally block.
     */
    public long countProductAvailableIntegrity(UUID productId) throws DataAccessException {

        long result = 0;
        ProductMapper mapper = getSession().getMapper(ProductMapper.class);
        Object[] param = new Object[]{productId};
        try {
            result = mapper.countTransactionForIntegrity(param);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Returns the count that the mapper's countFeeInTransaction reports for the fee structure.
     * Session setup sits outside the try, as in countProductAvailableIntegrity.
     */
    public int countFeeInTransaction(UUID feeStructureId) throws DataAccessException {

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

    /**
     * Passes invStrategyId as the only positional argument to the mapper's
     * searchUTProductByFpRiskCategory statement, with no paging.
     */
    public List<Product> searchUTProductByFpRiskCategory(UUID invStrategyId) throws DataAccessException {

        List<Product> list = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.searchUTProductByFpRiskCategory(new Object[]{invStrategyId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return list;
    }

    /**
     * Counts by utmcId alone and does not take the product name filter that searchUTProductByUtmc
     * applies.
     */
    public long countUTProductByUtmc(UUID utmcId) throws DataAccessException {
        long result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.countUTProductByUtmc(new Object[]{utmcId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }

    /**
     * Pages with RowBounds; the product name is wildcard-wrapped and follows utmcId in the
     * argument array.
     */
    public List<Product> searchUTProductByUtmc(UUID utmcId, String productName, int offset, int limit) throws DataAccessException {

        List<Product> list = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.selectUTProductByUtmc(
                    new Object[]{
                        utmcId,
                        StringUtil.wrappedByWildCard(productName)
                    },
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
     * Pages products for a risk profile id; getRowCountSuitableProductList takes the same id to
     * give the total.
     */
    public List<Product> getSuitableProductList(
            UUID riskProfileId,
            int offset,
            int limit) throws DataAccessException {

        List<Product> list = null;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.getSuitableProductList(
                    new Object[]{
                        riskProfileId
                    },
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
     * Gives the total that pairs with getSuitableProductList, using the same single risk profile
     * argument.
     */
    public int getRowCountSuitableProductList(
            UUID riskProfileId) throws DataAccessException {

        int result = 0;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.getRowCountSuitableProductList(
                    new Object[]{riskProfileId
                    });
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Pages products for an asset class id; getRowCountProductListByAssetClassId gives the
     * matching total.
     */
    public List<Product> getProductListByAssetClassId(
            UUID assetId,
            int offset,
            int limit) throws DataAccessException {

        List<Product> list = null;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            list = mapper.getProductListByAssetClassId(
                    new Object[]{
                        assetId
                    },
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
     * Gives the total that pairs with getProductListByAssetClassId, using the same single id
     * argument.
     */
    public int getRowCountProductListByAssetClassId(
            UUID assetId) throws DataAccessException {

        int result = 0;
        try {

            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.getRowCountProductListByAssetClassId(
                    new Object[]{assetId
                    });
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Sends the whole product to the mapper's active-status update; child collections are not
     * touched.
     */
    public int updateActiveStatusProduct(Product product) throws DataAccessException {

        int result = 0;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);

            result = mapper.updateActiveStatusProduct(product);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return result;
    }

    /**
     * Searches by wildcard-wrapped code and name without RowBounds, so every match is returned in
     * one list.
     */
    public List<Product> getProductsByCodeAndName(String productCode, String productName) throws DataAccessException {
        List<Product> product = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            product = mapper.selectProductsByCodeAndName(new Object[] {
                    StringUtil.wrappedByWildCard(productCode),
                    StringUtil.wrappedByWildCard(productName)
            });

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * Returns a single tier for the product and fee type. feeType is a boxed Short passed as
     * given, so a null reaches the mapper unchanged.
     */
    public FeeTier selectFeeTierByProductId(UUID productId, Short feeType) throws DataAccessException {
        FeeTier result = null;
        try {
            ProductMapper mapper = getSession().getMapper(ProductMapper.class);
            result = mapper.selectFeeTierByProductId(new Object[] {
                    productId, feeType
            });
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return result;
    }
}
