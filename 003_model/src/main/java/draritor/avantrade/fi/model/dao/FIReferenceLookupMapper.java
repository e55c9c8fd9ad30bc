/*
 * Declares reference lookups used around products, customers, counterparties, issuers, benchmarks,
 * prices, fees, quotas, transactions and settlements. Four methods take no arguments and return
 * whole lists, and the rest take one positional Object[] and return one domain object, a
 * BigDecimal or Date scalar, or a list.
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
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Settlement;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface FIReferenceLookupMapper {

	Product selectProductLookupById(Object[] objects);

	Customer selectCustomerLookupById(Object[] objects);

	/**
	 * One of the four methods with no parameters, returning every counterparty rather than
	 * filtering.
	 */
	List<CounterParty> selectCounterPartyLookup();

	CounterParty selectCounterPartyById(Object[] objects);

	BondIssuer selectBondIssuerById(Object[] objects);

	List<BondIssuer> selectBondIssuerLookup();

	InterestBenchmark selectInterestBenchmarkById(Object[] objects);

	/**
	 * One of three quota lookups, with selectQuotaBranch and selectDefaultQuotaBranch, that differ
	 * only by name and return a BigDecimal amount.
	 */
	BigDecimal selectProductQuotaByBranchId(Object[] objects);

	Product selectProductLookupByCode(Object[] productCode);

	List<Product> listAllProduct();
	
	List<Product> listIPOProduct();

	BigDecimal selectProductMinimumBuyingRule(Object[] objects);

	BigDecimal selectProductInventory(Object[] productId);
	
	BigDecimal selectProductMaximumBuyingRule(Object[] productId);
	
	BigDecimal selectProductIncrementAmountRule(Object[] productId);
	
	BigDecimal selectQuotaBranch(Object[] objects);
	
	BigDecimal selectDefaultQuotaBranch(Object[] objects);
	
	FeeTierExt selectFeeRate(Object[] objects);
	
	Date selectProductLastCouponDate(Object[] objects);
	
	Date selectProductNextCouponDate(Object[] objects);
	
	Price selectPriceByProductDate(Object[] objects);

	BigDecimal selectCouponRateByProductIdAndDate(Object[] objects);
	
	Date selectProductOfferingEndPeriod(Object[] productId);

	BigDecimal selectCouponFeeByProductId(Object[] objects);
	
	/**
	 * Returns a primitive long instead of a boxed value, so callers can never receive null from
	 * this method.
	 */
	long selectSellTypeByProductId(Object[] productId);

	Transaction selectTransactionBuyById(Object[] objects);

	Transaction selectTransactionSellById(Object[] objects);

	IPOOrder selectTransactionIPOById(Object[] objects);

	List<Customer> listCIFByBranch(Object[] objects);

	/**
	 * The plain transaction form, paired with getTransactionAndIPOByTrxId further down, which
	 * shares the same parameter shape.
	 */
	Transaction getTransactionByTrxId(Object[] objects);

	Settlement getSettlementByFITrxNo(Object[] objects);

	/**
	 * The totals here are split by side (buy, sell, IPO) and by extra filters (customer, branch),
	 * all returning BigDecimal.
	 */
	BigDecimal selectTotalFaceValueBuyByProductId(Object[] objects);
	
	BigDecimal selectTotalFaceValueIPOByProductId(Object[] objects);
	
	BigDecimal selectTotalFaceValueIPOByProductIdAndCustomerId(Object[] objects);

	BigDecimal selectTotalFaceValueSellByProductId(Object[] objects);

	BigDecimal selectTotalFaceValueBuyByProductIdAndBranchId(Object[] objects);

	Transaction getTransactionAndIPOByTrxId(Object[] objects);

	/**
	 * IPO counterpart of getSettlementByFITrxNo, with the same single-array parameter shape.
	 */
	Settlement getIPOSettlementByFITrxNo(Object[] objects);


}
