/*
 * Declares the reference-data queries that MyBatis implements at runtime, one bound statement per
 * method, covering currencies, geography, lookups, system parameters, branches, banks, sales,
 * settlement accounts and related records. Every method returns data (a record, a list, a string
 * or a count) and none returns an update count. Most parameters are positional Object arrays or
 * Maps, so callers must supply elements in the order, or keys under the names, that the bound
 * statement reads. Paged lookups pair a RowBounds query with a count method taking the same
 * criteria.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfileHistory;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.InvestmentManager;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.LookupHeader;
import draritor.avantrade.foundation.model.domain.Product;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.PromoCode;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SettlementAccountExt;
import draritor.avantrade.foundation.model.domain.State;
import draritor.avantrade.foundation.model.domain.SysParam;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

/**
 * Methods returning a single object make MyBatis return null when no row matches and throw when
 * more than one row comes back, so the bound statement must select at most one row.
 */
public interface ReferenceLookupMapper {
    public List<Currency> selectCurrencyLookup();

    public List<Product> selectUTProduct();

    public Product selectUTProductByProductId(Object[] obj);

    public Currency selectCurrencyLookupByCode(String currencyCode);

    public Currency selectCurrencyLookupByNumericCode(String code);

    public List<Country> selectCountryLookup();

    public Country selectCountryLookupByCode(String countryCode);

    public List<State> selectStateLookup(String countryCode);

    public State selectStateLookupByCode(String stateCode);

    /**
     * Returns only the state code, not the State record, so a caller needing the full state must
     * follow up with selectStateLookupByCode.
     */
    public String selectStateCodeLookupByCityCode(String cityCode);

    public List<City> selectCityLookup(String stateCode);

    public List<City> selectListCityLookup();

    public City selectCityLookupByCode(String cityCode);

    /**
     * The enum is the only parameter, so the bound statement receives it directly rather than
     * through a named map key.
     */
    public List<LookupDetail> selectLookupByCategory(LookupCategory category);

    /**
     * Keys in this map are read by name, so a misspelled key yields a null parameter instead of an
     * error.
     */
    public LookupDetail selectLookupByCategoryAndCode(Map<String, Object> map);

    public LookupDetail selectLookupById(Object[] obj);

    public SysParam selectSysParamLookupById(Object[] obj);

    public List<SysParam> selectSysParamLookup();

    public List<PromoCode> selectPromoCodeLookup();

    public PromoCode selectPromoCodeById(Object[] obj);

    public List<ProductType> selectProductTypeLookup();

    public List<ProductType> selectProductTypeBySecurityType(int typeId);

    public ProductType selectProductTypeById(Object[] obj);

    public List<Branch> selectBranchLookup();

    public List<Branch> selectBranchByIdUser(Object[] obj);

    public List<Group> selectGroupLookup();

    public List<Sales> getListSales();

    public List<Sales> getListUserAsSales();

    public Sales getSalesById(Object[] obj);

    public Sales getSalesByCode(Object[] obj);

    public LookupDetail selectLookupByCode(String refCode);

    public Branch selectBranchLookupById(Object[] obj);

    public Branch selectBranchLookupByCode(Object[] obj);

    public List<Bank> getListBank();

    public Bank selectBankById(Object[] obj);

    public List<Branch> selectBranchByBank(Object[] obj);

    public List<Custodian> selectCustodianLookup();

    public Custodian selectCustodianById(Object[] obj);

    public LookupHeader selectLookupHeaderById(String headerId);

    public List<Score> selectScoreByRiskCategoryAndEffectiveDate(Object[] obj);

    /**
     * RowBounds pages in memory over the result, for example offset 20 and limit 10 return rows 21
     * to 30; pass the same array to selectCountBranchPopup so the page and the total agree.
     */
    public List<Branch> selectBranchPopup(Object[] obj, RowBounds rowLimit);

    public long selectCountBranchPopup(Object[] obj);

    public Group getGroupById(Object[] obj);

    public Group getGroupByCode(String groupCode);

    public List<SettlementAccount> listStlAccountByCurrency(Object[] obj);

    /**
     * The map filters branches by node, and the RowBounds picks the page; countBranchLookupByNode
     * must get an equal map for the page count to match.
     */
    public List<Branch> selectBranchLookupByNode(Map<String, Object> map, RowBounds rowLimit);

    public long countBranchLookupByNode(Map<String, Object> map);

    public Score getScoreById(Object[]  obj);

    public InvestmentAccount getInvestmentAccountById(Object[] obj);

    public SettlementAccount getSettlementAccountById(Object[] obj);

    public CustomerRiskProfileHistory getCustomerIssuedDateById(Object[] obj);

    public SettlementAccount selectStlAccountBySubsTrx(Object[] obj);

    public SettlementAccount selectStlAccountByAccountAndCurrency(Object[] obj);

    public List<SettlementAccountExt> selectSettlementAccByInvAccId(Object[] obj);

    public List<SettlementAccountExt> selectCustomerSettlementAccountsByInvestmentAccountAndCurrencyCode(Object[] obj);

    public Settlement getSettlement(Object[] obj);

    public Settlement getSettlementByTrxType(Object[] obj);

    public SettlementAccount getSettlementAccountLookupByTrxId(Object[] obj);

    public SettlementAccount getSettlementAccountLookupByStlAccountNo(Object[] obj);

    public List<SellingAgent> selectSellingAgent();
    
    public List<Bank> getPrimaryBank();
    
    /**
     * Each row comes back as a map from column label to value, so key names follow the bound
     * statement's aliases.
     */
    public List<Map<String, Object>> getDummyCustomer(Object[] obj);
    
    public List<Bank> selectBankLookup();
    
    /**
     * Paired with countAllBranch; the same map must drive both so total and page use one filter.
     */
    public List<Branch> selectAllBranch(Map<String, Object> map, RowBounds rowLimit);
    
    public long countAllBranch(Map<String, Object> map);
    
    /**
     * Same category argument as selectLookupByCategory; only the method name distinguishes the
     * ordering.
     */
    public List<LookupDetail> selectLookupByCategoryOrderByCode(LookupCategory category);
    
    public List<LookupDetail> selectLookupByCategoryForAccountGLCC(Object[] obj);

    public List<Sales> selectSalesByBranch(Object[] obj);

    public List<Sales> selectSalesByBranchId(Object[] obj);
    
    public List<InvestmentManager> selectInvestmentManagerLookup();
    
    /**
     * Takes several ids in one array and returns all matches as a list, so a missing id simply
     * yields fewer elements.
     */
    public List<SysParam> selectSysParamLookupByIds(Object[] obj);
    
    public String selectCityCodeByBranchCode(String branchCode);

    public List<Branch> selectBranchByCityCode(String cityCode);

    public InvestmentManager selectInvManagerLookupById(Object[] obj);
}
