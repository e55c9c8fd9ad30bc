/*
 * Declares a MyBatis mapper for reference and transaction lookups. Each method is bound to a
 * mapped statement defined outside this interface. Most methods take their query arguments as one
 * positional Object[] rather than named parameters, so callers and statements must agree on the
 * order of the array elements.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.CashAccount;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionIcbs;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * Methods that return a single object or a wrapper type (Integer, Date, BigDecimal, String) give
 * null when the statement finds no row, and MyBatis throws if such a statement returns more than
 * one row.
 */
public interface UTReferenceLookupMapper {
	
	public List<InvestmentManager> selectInvestmentManagerLookup();
	public InvestmentManager selectInvestmentManagerLookupById(Object[] params);
	
	public List<Product> selectProductLookupByInvestmentManager(Object[] params);
	/**
	 * MyBatis uses RowBounds to skip offset rows and stop after limit rows while reading the
	 * result set, so a page is cut out of the full result.
	 */
	public List<Product> selectProductListLookupByInvestmentManager(Object[] params,RowBounds rowBounds);
	/**
	 * The return type is a primitive long, so MyBatis throws instead of returning null if the
	 * statement yields no value.
	 */
	public long countProductLookupByInvestmentManager(Object[] params);
	
	public Product selectProductLookupById(Object[] params);
	
	public Customer selectCustomerLookupById(Object[] params);
	
	public InvestmentManager getInvestmentManagerByProductId(Object[] params);
	
	public String getUTDoc(Object[] params);
	
	public Transaction getTransactionByTrxId(Object[] params);
	public Transaction getTransactionDetailByTrxId(Object[] params);
	
	public List<Transaction> getTransactionByTrxIds(Object[] params);
	public List<Transaction> getTransactionByTrxIdsIncoming(Object[] params);
	public List<Transaction> getTransactionByTrxIdsOutgoing(Object[] params);
	public Product getProductLookupById(Object[] params);
	public List<Transaction> getTransactionByTrxNos(Object[] params);
	
	public List<Product> selectProductLookup();
	public List<Product> selectProductLookupIncludeInactive();
	public InvestmentManager getInvestmentManagerByCode(Object[] params);
	
	public Settlement getSettlementByUTTrxNo(Object[] params);
	
	public SettlementAccount getSettlementAccountLookupbyTrxId(Object[] params);
	
	public String getSettlementAccountNobyTrxId(Object[] params);
	
	public CashAccount getCashAccountLookupbyTrxId(Object[] params);
	
	public Product getProductByCode(Object[] params);
	public Product getProductByIssuerCode(Object[] params);
	public List<SellingAgent> selectSellingAgentLookup();
	public BigDecimal getOutstandingUnitByProductAndDate(Object[] params);
	
	public List<Branch> listTrxBranchByDate(Object[] params);
	
	public List<Transaction> listSettledTransactionByBranch(Object[] params);
	
	/**
	 * Despite the list-style name, this returns one TransactionIcbs, so the single-row rule above
	 * applies to it.
	 */
	public TransactionIcbs listICBSTransactions(Object[] params);
	
	public Integer checkPostingFeeHistory(Object[] params);
	public Date getLastPostingFee(Object[] params);
	public Date getLastPostingFeeMi(Object[] params);
	
	public List<Branch> listBranchByClass(Object[] params);
	public String getAppliedFeeRate(Object[] params);
	
}
