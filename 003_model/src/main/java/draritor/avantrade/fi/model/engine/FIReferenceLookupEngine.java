/*
 * Gives callers one place to read reference and transaction data: products, customers,
 * counterparties, bond issuers, interest benchmarks, fee tiers, coupon dates and rates, prices,
 * stored buy, sell and IPO transactions, quotas and inventory. Each lookup method resolves the
 * FIReferenceLookupDAO bean by name through ContextHelper and makes a single DAO call with its
 * arguments. It returns the DAO result unchanged, including a null. getRemainingInventory and
 * getRemainingBranchQuota sit on top of these lookups, combining two of them into one amount and
 * turning any failure into a null result.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.dao.FIReferenceLookupDAO;
import draritor.avantrade.fi.model.domain.BondIssuer;
import draritor.avantrade.fi.model.domain.CounterParty;
import draritor.avantrade.fi.model.domain.FeeTierExt;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.InterestBenchmark;
import draritor.avantrade.fi.model.domain.Price;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Read-only facade over the FIReferenceLookupDAO bean. Every method fetches the DAO from the
 * application context on each call rather than keeping it in a field, so the class itself holds no
 * state between calls. Most methods pass a DraritorException through unchanged and log any other
 * exception, rethrowing it wrapped with the ERROR_MANAGER return code.
 */
public class FIReferenceLookupEngine {

	/**
	 * Shared by every method. Each wrapping catch writes the message and stack trace here before
	 * rethrowing, and the two remaining-amount methods write here instead of rethrowing.
	 */
	private static final Logger log = LogManager.getLogger(FIReferenceLookupEngine.class);
	
	/**
	 * A null from the DAO reaches the caller as null; only an exception signals a failed lookup.
	 */
	public Product getProductById(UUID productId) throws DraritorException {
		Product product = null;
		try {
			// The bean is looked up again on every call. An exception from this lookup or from the
			// cast is caught below and wrapped the same way as a DAO failure.
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			product = dao.getProductById(productId);
		} catch (DraritorException ex) {
			// This clause has to precede the generic Exception clause, or Java rejects the later
			// one as unreachable. It lets a DraritorException from the DAO keep its own return
			// code instead of becoming ERROR_MANAGER.
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// The original exception is kept as the cause, so its type and stack trace stay
			// reachable from the wrapper.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return product;
	}
	
	/**
	 * Same delegation as getProductById, keyed by product code instead of id.
	 */
	public Product getProductByCode(String productCode) throws DraritorException {
		Product product = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			product = dao.getProductByCode(productCode);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return product;
	}
	
	/**
	 * Resolves the customer through the same DAO bean as the product lookups.
	 */
	public Customer getCustomerById(UUID customerId) throws DraritorException {
		Customer customer = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			customer = dao.getCustomerById(customerId);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return customer;
	}
	
	/**
	 * This method has no separate DraritorException clause. A DraritorException from the DAO is
	 * therefore logged and rewrapped under ERROR_MANAGER, and its own code survives only in the
	 * cause.
	 */
	public List<CounterParty> listCounterParty()throws DraritorException{
		List<CounterParty> counterParties = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			counterParties = dao.getLookupCounterParty();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return counterParties;
	}
	
	/**
	 * Like listCounterParty, every exception here, including a DraritorException, is logged and
	 * wrapped under ERROR_MANAGER.
	 */
	public CounterParty getCounterPartyById(UUID counterPartyId)throws DraritorException{
		CounterParty counterParty = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			counterParty = dao.getCounterPartyById(counterPartyId);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return counterParty;
	}
	
	public BondIssuer getBondIssuerById(UUID bondIssuerId)throws DraritorException{
		BondIssuer bondIssuer = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			// The DAO method used here is selectBondIssuerById, not a get-prefixed one.
			bondIssuer = dao.selectBondIssuerById(bondIssuerId);
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return bondIssuer;
	}
	
	/**
	 * Returns the DAO's getLookupBondIssuer result; an empty or null list is passed on as is.
	 */
	public List<BondIssuer> listBondIssuer()throws DraritorException{
		List<BondIssuer> listBondIssuer = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			listBondIssuer = dao.getLookupBondIssuer();
		} catch(DraritorException ex){
			throw ex;
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return listBondIssuer;
	}
	
	public InterestBenchmark getInterestBenchmarkById(UUID interestBenchmarkId)throws DraritorException{
		InterestBenchmark interestBenchmark = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			// Delegates by id with the usual passthrough of DraritorException.
			interestBenchmark = dao.getInterestBenchmarkById(interestBenchmarkId);
		}catch(DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return interestBenchmark;
	}
	
	/**
	 * Supplies the starting amount for getRemainingBranchQuota, which subtracts the branch's used
	 * quota from it.
	 */
	public BigDecimal getProductQuotaByBranchId(UUID productId, UUID branchId)throws DraritorException{
		BigDecimal quota = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			quota = dao.getProductQuotaByBranchId(productId, branchId);
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return quota;
	}
	
	/**
	 * Returns the full list from the DAO's listProduct with no filtering here.
	 */
	public List<Product> listProduct() throws DraritorException{
		List<Product> products = null;
		try{
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			products = dao.listProduct();
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return products;
	}
	
	/**
	 * The branch id is the only filter and goes straight to the DAO's listCIF.
	 */
	public List<Customer> listCIF(UUID branchId)throws DraritorException{
		List<Customer> customers = null;
		try{
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			customers = dao.listCIF(branchId);
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return customers;
	}
	
	/**
	 * Unlike listProduct, this delegates to the DAO's listProductIPO.
	 */
	public List<Product> listProductIPO()throws DraritorException{
		List<Product> products = null;
		try{
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			products = dao.listProductIPO();
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
		return products;
	}
	
	/**
	 * All four arguments go straight to the DAO. Picking the tier for the amount, date and fee
	 * type is left entirely to it.
	 */
	public FeeTierExt getProductFeeRate(UUID productId, BigDecimal amount, Date transactionDate, short feeType) throws DraritorException {
		FeeTierExt feeTier = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			feeTier = dao.getProductFeeRate(productId, amount, transactionDate, feeType);
		}catch(DraritorException ex){
			throw ex;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
		return feeTier;
	}
	
	public Date getProductLastCouponDate(UUID productId, Date settlementDate) throws DraritorException {
		Date lastCouponDate = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			// settlementDate is passed unchanged, so any time part it carries reaches the DAO.
			lastCouponDate = dao.getProductLastCouponDate(productId, settlementDate);
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return lastCouponDate;
	}
	
	/**
	 * Mirrors getProductLastCouponDate with the same arguments, calling the DAO's next-coupon
	 * query instead.
	 */
	public Date getProductNextCouponDate(UUID productId, Date settlementDate) throws DraritorException {
		Date nextCouponDate = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			nextCouponDate = dao.getProductNextCouponDate(productId, settlementDate);
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return nextCouponDate;
	}
	
	public Price getPriceByProductIdAndDate(UUID productId, Date priceDate) throws DraritorException {
		Price price = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			// The date goes through DateUtil.getDateOnly before the DAO sees it, as in
			// getCouponByProductIdAndDate. The coupon-date and coupon-fee lookups pass their dates
			// unchanged.
			price = dao.getPriceByProductIdAndDate(productId, DateUtil.getDateOnly(priceDate));
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
		return price;
	}
	
	public BigDecimal getCouponByProductIdAndDate(UUID productId, Date trxDate) throws DraritorException {
		BigDecimal rate = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			// The public name differs from the DAO method called here,
			// getCouponRateByProductIdAndDate; the value returned is that rate.
			rate = dao.getCouponRateByProductIdAndDate(productId, DateUtil.getDateOnly(trxDate));
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
		return rate;
	}
	
	public BigDecimal getProductCouponFee(UUID productId, Date transactionDate) throws DraritorException {
		BigDecimal rate = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			// transactionDate is passed without DateUtil.getDateOnly, unlike the price and
			// coupon-rate lookups.
			rate = dao.getProductCouponFee(productId, transactionDate);
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
		return rate;
	}
	
	/**
	 * Buy and sell transactions use separate DAO methods, so a buy id given here goes only to the
	 * DAO's buy query.
	 */
	public Transaction getTransactionBuyById(UUID trxId) throws DraritorException {
		Transaction transaction = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			transaction = dao.getTransactionBuyById(trxId);
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
		return transaction;
	}
	
	/**
	 * Same shape as getTransactionBuyById, delegating to the DAO's sell query.
	 */
	public Transaction getTransactionSellById(UUID trxId) throws DraritorException {
		Transaction transaction = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			transaction = dao.getTransactionSellById(trxId);
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
		return transaction;
	}
	
	/**
	 * Returns an IPOOrder rather than a Transaction, although the local variable keeps the
	 * transaction name.
	 */
	public IPOOrder getTransactionIPOById(UUID trxId) throws DraritorException {
		IPOOrder transaction = null;
		try {
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			transaction = dao.getTransactionIPOById(trxId);
		} catch(DraritorException ex){
			throw ex;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),e);
		}
		return transaction;
	}
	
	/**
	 * The second operand that getRemainingInventory combines with the current inventory.
	 */
	public BigDecimal getUsedInventory(UUID productId)throws DraritorException{
		BigDecimal total = null;
		try{
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			total = dao.getUsedInventory(productId);
		}catch(DraritorException ex){
			throw ex;
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return total;
	}
	
	/**
	 * Subtracted from the branch quota in getRemainingBranchQuota; both calls must use the same
	 * product and branch ids.
	 */
	public BigDecimal getUsedQuota(UUID productId, UUID branchId)throws DraritorException{
		BigDecimal total = null;
		try{
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			total = dao.getUsedQuota(productId, branchId);
		}catch(DraritorException ex){
			throw ex;
		}catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return total;
	}
	
	/**
	 * The first operand of getRemainingInventory.
	 */
	public BigDecimal getProductInventory(UUID productId) throws DraritorException{
		BigDecimal currentInventory = null;
		try{
			FIReferenceLookupDAO dao = (FIReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("FIReferenceLookupDAO");
			currentInventory = dao.getProductInventory(productId);
		}catch(DraritorException ex){
			throw ex;
		}catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(),ex);
		}
		return currentInventory;
	}
	
	// Failures are logged and yield null instead of propagating.
	public BigDecimal getRemainingInventory(UUID productId)throws DraritorException{
		BigDecimal remainingInventory = null;
		try{
			// The lookups run in order, so if the first throws, the second is never called. A null
			// from either makes the add throw a NullPointerException, which the catch below also
			// turns into a null result.
			BigDecimal currentInventory = this.getProductInventory(productId);
			BigDecimal usedInventory = this.getUsedInventory(productId);
			remainingInventory = currentInventory.add(usedInventory);
		}catch (Exception e) {
			// The log entry is the only trace of the failure. A null return cannot be told apart
			// from a failed DAO call or a null operand.
			log.error(e.getMessage(), e);
		}
		return remainingInventory;
	}
	
	// Failures are logged and yield null instead of propagating.
	public BigDecimal getRemainingBranchQuota(UUID productId,UUID branchId)throws DraritorException{
		BigDecimal remainingQuota = null;
		try{
			// Both amounts come from the public lookups on this engine, so any error they raise,
			// including a wrapped DraritorException, ends up in the catch below rather than reaching
			// the caller.
			BigDecimal initialQuota = this.getProductQuotaByBranchId(productId, branchId);
			// If the quota lookup throws or returns null, the result stays null and this call
			// either does not run or its result is unused.
			BigDecimal usedQuota = this.getUsedQuota(productId, branchId);
			// Example: an initial quota of 1000 with 250 used gives 750. A used amount above the
			// quota gives a negative result, because nothing here clamps it at zero.
			remainingQuota = initialQuota.subtract(usedQuota);
		}catch (Exception e) {
			// Catching Exception here also swallows runtime errors such as the
			// NullPointerException from a null operand, not only wrapped lookup failures.
			log.error(e.getMessage(), e);
		}
		return remainingQuota;
	}
}
