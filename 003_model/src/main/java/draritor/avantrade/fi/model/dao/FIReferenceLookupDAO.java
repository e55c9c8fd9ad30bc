/*
 * Reads fixed-income reference and transaction data through mapper interfaces obtained from the
 * session that DAOHelper supplies. Each public method takes the session from getSession, gets a
 * mapper, passes its arguments as a positional Object array to one or more mapper queries, and
 * calls closeSession in a finally block. Methods do not depend on one another's state, so callers
 * can invoke them in any order. An exception thrown inside a method's try block is logged and
 * rethrown as DataAccessException with the database-access return code and the original as cause.
 * Most methods return the mapper's result unchanged, including null. getUsedQuota turns a null sum
 * into zero, and getUsedInventory turns three null sums into zero and combines them into one
 * figure.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.FeeTierExt;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupMapper;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Settlement;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inherits session handling from DAOHelper. Apart from the static logger, this class declares no
 * state of its own, so every method relies only on what getSession and closeSession share through
 * the parent class.
 */
public class FIReferenceLookupDAO extends DAOHelper {

    /**
     * Shared by every method: each failure is logged here with its stack trace before it is
     * wrapped, and a few methods also log the product id at info level before querying.
     */
    private static final Logger log = LogManager.getLogger(FIReferenceLookupDAO.class);

    /**
     * Looks up one product by id with selectProductLookupById and returns the mapper's result as
     * is, null included. getProductLookupById further down runs the same query the same way.
     */
    public Product getProductById(UUID productId) throws DataAccessException {
        Product product = null;
        try {
            // The session and mapper are fetched inside the try, so a failure while getting either
            // one is also logged, wrapped and followed by closeSession.
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            product = mapper.selectProductLookupById(new Object[]{productId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Every method uses this same wrapping: the return code marks a database-access
            // failure, and the caught exception is kept as the cause for callers that need the
            // detail.
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            // Runs on both the success and the failure path, before the value is returned or the
            // wrapped exception leaves the method.
            closeSession();
        }
        return product;
    }

    /**
     * Same pattern as getProductById, but keyed by the product's code string rather than its UUID,
     * through selectProductLookupByCode.
     */
    public Product getProductByCode(String productCode) throws DataAccessException {
        Product product = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            product = mapper.selectProductLookupByCode(new Object[]{productCode});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * Returns the customer that selectCustomerLookupById gives for the id, or whatever null the
     * mapper yields, without further checks.
     */
    public Customer getCustomerById(UUID customerId) throws DataAccessException {
        Customer customer = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            customer = mapper.selectCustomerLookupById(new Object[]{customerId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return customer;
    }

    /**
     * Takes no arguments, so the mapper query is called without an Object array; the list is
     * returned exactly as the mapper builds it.
     */
    public List<CounterParty> getLookupCounterParty() throws DataAccessException {
        List<CounterParty> counterParties = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            counterParties = mapper.selectCounterPartyLookup();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return counterParties;
    }

    /**
     * Single counter party by id, using the same try, wrap and close sequence as the product
     * lookups.
     */
    public CounterParty getCounterPartyById(UUID counterPartyId) throws DataAccessException {
        CounterParty counterParty = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            counterParty = mapper.selectCounterPartyById(new Object[]{counterPartyId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return counterParty;
    }

    /**
     * Returns the bond issuer for the id; apart from its name, it follows the same pattern as the
     * get methods.
     */
    public BondIssuer selectBondIssuerById(UUID bondIssuerId) throws DataAccessException {
        BondIssuer bondIssuer = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            bondIssuer = mapper.selectBondIssuerById(new Object[]{bondIssuerId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return bondIssuer;
    }

    /**
     * Lists all bond issuers through selectBondIssuerLookup and returns the mapper's list
     * unchanged.
     */
    public List<BondIssuer> getLookupBondIssuer() throws DataAccessException {
        List<BondIssuer> list = null;
        // The mapper is obtained before the try here, so only the query call itself falls under
        // the catch-and-wrap and the finally that closes the session; the same order appears in
        // the next five methods.
        FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
        try {
            list = mapper.selectBondIssuerLookup();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return list;
    }

    /**
     * Fetches one interest benchmark by id; the mapper is taken outside the try, as in
     * getLookupBondIssuer.
     */
    public InterestBenchmark getInterestBenchmarkById(UUID interestBenchmarkId) throws DataAccessException {
        InterestBenchmark interestBenchmark = null;
        FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
        try {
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
     * Passes product id then branch id, in that order, to selectProductQuotaByBranchId. A null
     * result is returned as null, unlike getUsedQuota, which turns it into zero.
     */
    public BigDecimal getProductQuotaByBranchId(UUID productId, UUID branchId) throws DataAccessException {
        BigDecimal quota = null;
        FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
        try {
            quota = mapper.selectProductQuotaByBranchId(new Object[]{productId, branchId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return quota;
    }

    /**
     * Lists every product the mapper's listAllProduct returns, with no argument and no filtering
     * here.
     */
    public List<Product> listProduct() throws DataAccessException {
        List<Product> products = null;
        FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
        try {
            products = mapper.listAllProduct();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return products;
    }

    /**
     * Lists customers for one branch; the branch id is the only positional argument.
     */
    public List<Customer> listCIF(UUID branchId) throws DataAccessException {
        List<Customer> customers = null;
        FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
        try {
            customers = mapper.listCIFByBranch(new Object[]{branchId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return customers;
    }

    /**
     * Returns the products that listIPOProduct selects; any filtering is done by the mapper query,
     * not by this code.
     */
    public List<Product> listProductIPO() throws DataAccessException {
        List<Product> products = null;
        FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
        try {
            products = mapper.listIPOProduct();
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return products;
    }

    /**
     * Uses the foundation ReferenceLookupMapper rather than the FI mapper, still through the same
     * session and the same close in finally.
     */
    public Branch getBranchById(UUID branchId) throws DataAccessException {
        Branch branch = null;
        try {
            ReferenceLookupMapper mapper = getSession().getMapper(ReferenceLookupMapper.class);
            branch = mapper.selectBranchLookupById(new Object[]{branchId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return branch;
    }

    /**
     * Returns the minimum-buying value from the mapper for the product, null included; the product
     * id is logged at info level before the session is touched.
     */
    public BigDecimal getProductMinimumBuyingRule(UUID productId) throws DataAccessException {
        BigDecimal minimumBuying = null;
        try {
            log.info("productid : " + productId);
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            minimumBuying = mapper.selectProductMinimumBuyingRule(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return minimumBuying;
    }

    /**
     * Returns the mapper's inventory figure for the product as is. Compare getUsedInventory, which
     * derives a figure from three sums instead of reading one value.
     */
    public BigDecimal getProductInventory(UUID productId) throws DataAccessException {
        BigDecimal inventory = null;
        try {
            log.info("productid : " + productId);
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            inventory = mapper.selectProductInventory(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return inventory;
    }

    /**
     * Passes product id then customer id, in that order. Only the product id is logged, and a null
     * total is returned without being turned into zero.
     */
    public BigDecimal getTotalFaceValueByProductAndCustomer(UUID productId, UUID customerId) throws DataAccessException {
        BigDecimal totalIPO = null;
        try {
            log.info("productid : " + productId);
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            totalIPO = mapper.selectTotalFaceValueIPOByProductIdAndCustomerId(new Object[]{productId, customerId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return totalIPO;
    }

    /**
     * Runs three sum queries on one mapper and one session, turns each null sum into zero, and
     * combines them after the session is closed.
     */
    public BigDecimal getUsedInventory(UUID productId) throws DataAccessException {
        BigDecimal totalBuy = null;
        BigDecimal totalSell = null;
        BigDecimal totalIPO = null;
        try {
            log.info("productid : " + productId);
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            totalBuy = mapper.selectTotalFaceValueBuyByProductId(new Object[]{productId});
            // Each null check matters because the arithmetic at the end calls add and subtract on
            // all three values, and a null there would throw after the catch block no longer
            // applies.
            if (totalBuy == null) {
                totalBuy = BigDecimal.ZERO;
            }
            // Queried between the two other sums; the order has no effect on the result, since all
            // three are read before any arithmetic.
            totalIPO = mapper.selectTotalFaceValueIPOByProductId(new Object[]{productId});
            if (totalIPO == null) {
                totalIPO = BigDecimal.ZERO;
            }
            totalSell = mapper.selectTotalFaceValueSellByProductId(new Object[]{productId});
            if (totalSell == null) {
                totalSell = BigDecimal.ZERO;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        // Result is totalSell minus (totalBuy plus totalIPO). Example: sell 1,000,000, buy
        // 200,000, IPO 300,000 gives 1,000,000 − 500,000 = 500,000. If all three are null, the
        // result is 0, and it goes negative when buy plus IPO exceeds sell.
        return totalSell.subtract(totalBuy.add(totalIPO));
    }

    /**
     * Sums one figure for the product and branch pair; the product id is logged first, and the
     * branch id is passed second.
     */
    public BigDecimal getUsedQuota(UUID productId, UUID branchId) throws DataAccessException {
        BigDecimal total = null;
        try {
            log.info("productid : " + productId);
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            total = mapper.selectTotalFaceValueBuyByProductIdAndBranchId(new Object[]{productId, branchId});
            // A null sum is returned as zero, so callers can compare the result with a quota
            // without checking for null.
            if (total == null) {
                total = BigDecimal.ZERO;
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return total;
    }

    /**
     * Returns the maximum-buying value as the mapper gives it, possibly null, with the same info
     * log of the product id as the minimum rule.
     */
    public BigDecimal getProductMaximumBuyingRule(UUID productId) throws DataAccessException {
        BigDecimal maximumBuying = null;
        try {
            log.info("productid : " + productId);
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            maximumBuying = mapper.selectProductMaximumBuyingRule(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return maximumBuying;
    }

    /**
     * Returns the increment amount for the product unchanged; the mapper query alone decides what
     * a missing rule yields.
     */
    public BigDecimal getProductIncrementAmountRule(UUID productId) throws DataAccessException {
        BigDecimal incrementAmount = null;
        try {
            log.info("productid : " + productId);
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            incrementAmount = mapper.selectProductIncrementAmountRule(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return incrementAmount;
    }

    /**
     * Passes product id then branch id to selectQuotaBranch, which is a different mapper query
     * from the one in getProductQuotaByBranchId.
     */
    public BigDecimal getBranchQuotaByProductIdAndBranchId(UUID productId, UUID branchId) throws DataAccessException {

        BigDecimal quota = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            quota = mapper.selectQuotaBranch(new Object[]{productId, branchId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        // Reached only when no exception was thrown, so the debug line records the inputs and the
        // quota actually returned, including a null.
        log.debug("getBranchQuotaByProductIdAndBranchId : " + productId + ", " + branchId + " --> " + quota);
        return quota;
    }

    /**
     * Despite its name, this takes only the product id and passes it alone to
     * selectDefaultQuotaBranch.
     */
    public BigDecimal getDefaultBranchQuotaByProductIdAndBranchId(UUID productId) throws DataAccessException {
        BigDecimal quota = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            quota = mapper.selectDefaultQuotaBranch(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        log.debug("getDefaultBranchQuotaByProductIdAndBranchId : " + productId + ", " + quota);
        return quota;
    }

    /**
     * Finds a fee tier for the product, amount, date and fee type; the mapper decides which tier
     * matches.
     */
    public FeeTierExt getProductFeeRate(UUID productId, BigDecimal amount, Date transactionDate, short feeType) throws DataAccessException {

        FeeTierExt feeTier = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            // The array order (product, transaction date, fee type, amount) differs from the
            // parameter order, and the mapper reads its arguments by position, so this order must
            // be kept.
            feeTier = mapper.selectFeeRate(new Object[]{productId, transactionDate, feeType, amount});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return feeTier;
    }

    /**
     * Passes the product id and settlement date to selectProductLastCouponDate and returns its
     * date unchanged.
     */
    public Date getProductLastCouponDate(UUID productId, Date settlementDate) throws DataAccessException {

        Date lastCouponDate = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            lastCouponDate = mapper.selectProductLastCouponDate(new Object[]{productId, settlementDate});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return lastCouponDate;
    }

    /**
     * Counterpart of getProductLastCouponDate with the same two arguments in the same order,
     * through selectProductNextCouponDate.
     */
    public Date getProductNextCouponDate(UUID productId, Date settlementDate) throws DataAccessException {

        Date nextCouponDate = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            nextCouponDate = mapper.selectProductNextCouponDate(new Object[]{productId, settlementDate});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return nextCouponDate;
    }

    /**
     * Looks up a price for the product on the given date; product id is first and date is second
     * in the argument array.
     */
    public Price getPriceByProductIdAndDate(UUID productId, Date priceDate) throws DataAccessException {
        Price price = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            price = mapper.selectPriceByProductDate(new Object[]{productId, priceDate});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return price;
    }

    /**
     * Returns the coupon rate for the product at the transaction date, passed in that order.
     */
    public BigDecimal getCouponRateByProductIdAndDate(UUID productId, Date trxDate) throws DataAccessException {
        BigDecimal rate = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            rate = mapper.selectCouponRateByProductIdAndDate(new Object[]{productId, trxDate});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return rate;
    }

    /**
     * Only the product id is passed; the returned date is whatever selectProductOfferingEndPeriod
     * gives, null included.
     */
    public Date getProductEndOfferingPeriod(UUID productId) throws DataAccessException {
        Date offeringEndPeriod = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            offeringEndPeriod = mapper.selectProductOfferingEndPeriod(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return offeringEndPeriod;
    }

    /**
     * Passes product id and transaction date to selectCouponFeeByProductId and returns the rate
     * without checking it.
     */
    public BigDecimal getProductCouponFee(UUID productId, Date transactionDate) throws DataAccessException {
        BigDecimal rate = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            rate = mapper.selectCouponFeeByProductId(new Object[]{productId,transactionDate});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return rate;
    }

    /**
     * Returns a primitive long. The initial 0 is overwritten on success and never returned on
     * failure, because the catch block always rethrows.
     */
    public long getSellTypeProduct(UUID productId) throws DataAccessException {
        long sellType = 0;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            // Assigned straight to a long. If the mapper hands back a boxed null, unboxing fails
            // inside the try and surfaces as DataAccessException.
            sellType = mapper.selectSellTypeByProductId(new Object[]{productId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return sellType;
    }

    /**
     * Reads one transaction by id through selectTransactionBuyById; the sell and IPO variants
     * below differ only in the mapper query and, for IPO, the return type.
     */
    public Transaction getTransactionBuyById(UUID trxId) throws DataAccessException {
        Transaction transaction = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            transaction = mapper.selectTransactionBuyById(new Object[]{trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return transaction;
    }

    /**
     * Same shape as getTransactionBuyById, but through selectTransactionSellById.
     */
    public Transaction getTransactionSellById(UUID trxId) throws DataAccessException {
        Transaction transaction = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            transaction = mapper.selectTransactionSellById(new Object[]{trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return transaction;
    }

    /**
     * Returns an IPOOrder rather than a Transaction, built by selectTransactionIPOById for the
     * given id.
     */
    public IPOOrder getTransactionIPOById(UUID trxId) throws DataAccessException {
        IPOOrder transaction = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            transaction = mapper.selectTransactionIPOById(new Object[]{trxId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return transaction;
    }

    /**
     * Runs the same selectProductLookupById query as getProductById, with identical argument
     * wrapping and error handling, so both return the same result for an id.
     */
    public Product getProductLookupById(UUID productId) throws DataAccessException {
        Product product = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            product = mapper.selectProductLookupById(new Object[]{productId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return product;
    }

    /**
     * Calls the mapper method of the same name with the id as its only positional argument.
     */
    public Transaction getTransactionByTrxId(UUID trxId) throws DataAccessException {
        Transaction transaction = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            transaction = mapper.getTransactionByTrxId(new Object[]{trxId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return transaction;
    }

    /**
     * Also takes only the transaction id; which rows this covers compared with
     * getTransactionByTrxId is decided by the mapper query.
     */
    public Transaction getTransactionAndIPOByTrxId(UUID trxId) throws DataAccessException {
        Transaction transaction = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            transaction = mapper.getTransactionAndIPOByTrxId(new Object[]{trxId});
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
        } finally {
            closeSession();
        }
        return transaction;
    }

    /**
     * Looks up a settlement by transaction number string rather than UUID, with the same wrap and
     * close sequence.
     */
    public Settlement getSettlementByFITrxNo(String trxNo) throws DataAccessException{
        Settlement settlement = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            settlement = mapper.getSettlementByFITrxNo(new Object[]{trxNo});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlement;
    }

    /**
     * Same as getSettlementByFITrxNo, but through the mapper's getIPOSettlementByFITrxNo query.
     */
    public Settlement getIPOSettlementByFITrxNo(String trxNo) throws DataAccessException{
        Settlement settlement = null;
        try {
            FIReferenceLookupMapper mapper = getSession().getMapper(FIReferenceLookupMapper.class);
            settlement = mapper.getIPOSettlementByFITrxNo(new Object[]{trxNo});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return settlement;
    }

}
