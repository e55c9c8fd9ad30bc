/*
 * Serves reference and master data such as currencies, geography, lookup codes, branches, banks,
 * sales staff, products, settlement accounts and system parameters by passing each request
 * straight to a ReferenceLookupDAO bean. The DAO is fetched again from the application context on
 * every call, so the class keeps no state of its own apart from its logger. Only the system
 * parameter lookup checks a cache before it reaches the DAO. Paged branch searches come as list
 * and count pairs. Each pair must get the same filters so that a page of rows and its total
 * describe the same set. All failures reach callers as DraritorException, though methods differ in
 * whether they log and whether they rewrap a DraritorException.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SecurityType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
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
import draritor.avantrade.foundation.model.domain.User;
import draritor.entity.model.domain.Node;
import draritor.infinity.util.CacheHelper;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Facade over ReferenceLookupDAO. Most methods keep one error contract: a DraritorException from the
 * DAO propagates unchanged, while any other exception is logged and wrapped in a new
 * DraritorException carrying ReturnCode.ERROR_MANAGER, with the original as its cause. The methods
 * noted below depart from this. Results, including null or empty ones, are returned exactly as the
 * DAO gives them.
 */
public class ReferenceLookupEngine {
    
    /**
     * A single static logger is shared by every method. It receives the error entries written
     * before wrapping and the info entries written by the load methods.
     */
    private static final Logger log = LogManager.getLogger(ReferenceLookupEngine.class);
    /**
     * The DAO is fetched by bean name from the application context on every call rather than held
     * in a field. Every caller runs this inside its try block, so a missing bean, or a bean that
     * is not a ReferenceLookupDAO, turns into a DraritorException with ERROR_MANAGER rather than a
     * raw context exception. The name must match the bean registered in the context.
     */
    private ReferenceLookupDAO getReferenceLookupDAO() {
        // The cast is the only type check on the bean. Because nothing is cached in a field, a
        // bean replaced in the context is picked up on the next call without restarting this
        // engine.
        return (ReferenceLookupDAO) ContextHelper.getApplicationContext().getBean("ReferenceLookupDAO");
    }
    
    /**
     * Returns the full currency list exactly as the DAO supplies it. An empty list is passed back
     * as it is and is not turned into an error.
     */
    public List<Currency> getCurrencies() throws DraritorException {
        try {
            return getReferenceLookupDAO().getCurrencies();

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            // The error is logged here, once, before wrapping. A caller that logs the wrapper
            // again will record the same stack trace twice.
            log.error(ex.getMessage(), ex);
            // getCode() supplies the numeric ERROR_MANAGER code, and ex is attached as the cause,
            // so the original failure can still be read from the new exception.
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * The engine method name differs from the DAO method it calls, getCurrencyLookupByCode. Search
     * for the DAO name when tracing this path into the data layer.
     */
    public Currency getCurrencyByCode(String currencyCode) throws DraritorException {
    try {
        return getReferenceLookupDAO().getCurrencyLookupByCode(currencyCode);

    } catch (DraritorException ex) {
        throw ex;
    } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
}

    /**
     * The numeric code is a String and is passed on untouched. Any leading zeros the caller
     * supplies reach the DAO as given, since no padding or trimming happens here.
     */
    public Currency getCurrencyByNumericCode(String numericCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getCurrencyByNumericCode(numericCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Unfiltered country list. Together with getStates(countryCode) and getCities(stateCode), it
     * lets a caller fill dependent selectors level by level.
     */
    public List<Country> getCountries() throws DraritorException {
        try {
            return getReferenceLookupDAO().getCountries();

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
        /**
         * Calls getCountryLookupByCode on the DAO. A null or unknown code is not checked here, and
         * whatever the DAO returns for it comes back unchanged.
         */
        public Country getCountryByCode(String countryCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getCountryLookupByCode(countryCode);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
            
    /**
     * The country code is the only filter, and it is forwarded without validation. Passing null
     * leaves the outcome entirely to the DAO query.
     */
    public List<State> getStates(String countryCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getStates(countryCode);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Returns a full State object, unlike getStateByCity below, which returns only a String.
     */
    public State getStateByCode(String stateCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getStateLookupByCode(stateCode);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * The DAO hands back a String rather than a State, and this method returns that String
     * unchanged. No State object is built here.
     */
    public String getStateByCity(String cityCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getStateLookupByCityCode(cityCode);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Returns a plain String from the DAO, like getStateByCity. The branch code is forwarded
     * unchecked.
     */
    public String getCityCodeByBranchCode(String branchCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getCityCodeByBranchCode(branchCode);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Cities filtered by one state code. For every city without a filter, use getListCities, which
     * calls a different DAO query.
     */
    public List<City> getCities(String stateCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getCities(stateCode);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Takes no argument and calls selectListCityLookup, so the list is not narrowed by state.
     */
    public List<City> getListCities() throws DraritorException {
        try {
            return getReferenceLookupDAO().selectListCityLookup();

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Single city by code, through getCityLookupByCode. The result is returned as is, including a
     * null from the DAO.
     */
    public City getCityByCode(String cityCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getCityLookupByCode(cityCode);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * The LookupCategory enum value itself is passed to the DAO, not a code taken from it. Compare
     * getProductTypesBySecurityType, which converts its enum with getCode() first.
     */
    public List<LookupDetail> getLookupByCategory(LookupCategory category) throws DraritorException {
        try {
            return getReferenceLookupDAO().getLookupByCategory(category);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Same category filter as getLookupByCategory but a separate DAO query. Callers that need rows
     * sorted by code should use this one, because the sort is not applied in this class.
     */
    public List<LookupDetail> getLookupByCategoryOrderByCode(LookupCategory category) throws DraritorException {
        try {
            return getReferenceLookupDAO().getLookupByCategoryOrderByCode(category);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Adds a second argument, code, to the category filter. Both values are handed to the DAO
     * without checks.
     */
    public List<LookupDetail> getLookupByCategoryForAccountGLCC(LookupCategory category, String code) throws DraritorException {
        try {
            return getReferenceLookupDAO().getLookupByCategoryForAccountGLCC(category, code);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Narrows the lookup by category and code together, returning one LookupDetail instead of a
     * list.
     */
    public LookupDetail getLookupByCategoryAndCode(LookupCategory category, String lookupCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getLookupByCategoryAndCode(category, lookupCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Lookup entry by its UUID key. A null id is forwarded to the DAO unchanged.
     */
    public LookupDetail getLookupById(UUID lookupId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getLookupById(lookupId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * sysParamId.getId() serves both as the cache key and as the id set on the object built from a
     * cache hit. A null sysParamId therefore throws NullPointerException inside the try, and that
     * is logged and wrapped as ERROR_MANAGER.
     */
    public SysParam getSysParamById(SysParamId sysParamId) throws DraritorException {
        try {
            // Use the cached value when present, otherwise load from the DAO
            String result = (String) CacheHelper.getObjectInCache(CacheHelper.SYS_PARAM, sysParamId.getId());
            // The cached entry is cast to String. An entry of any other type raises
            // ClassCastException, which the generic catch wraps. A null result, including a key
            // that was never cached, counts as a miss.
            if (result != null) {
                // A hit builds a fresh SysParam holding only the id and paramValue. Its other
                // fields keep their defaults, so a hit and a DAO miss for the same id can return
                // objects that differ outside those two fields.
                SysParam sysParam = new SysParam();
                sysParam.setSysParamId(sysParamId.getId());
                sysParam.setParamValue(result);
                return sysParam;
            }
            // On a miss the DAO result is returned without being stored in the cache by this
            // method, so each miss for the same id goes to the DAO again.
            return getReferenceLookupDAO().getSysParamById(sysParamId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Reads straight from the DAO and never consults the cache. Values here can therefore come
     * from a different source than getSysParamById uses for the same parameter.
     */
    public List<SysParam> getSysParams() throws DraritorException {
        try {
            return getReferenceLookupDAO().getSysParams();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Full promo code list. The single record by UUID comes from getPromoCodeById further down.
     */
    public List<PromoCode> getPromoCodes() throws DraritorException {
        try {
            return getReferenceLookupDAO().getPromoCodes();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * All product types, with no security type filter applied.
     */
    public List<ProductType> getProductTypes() throws DraritorException {
        try {
            return getReferenceLookupDAO().getProductTypes();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    public List<ProductType> getProductTypesBySecurityType(SecurityType securityType) throws DraritorException {
        try {
            // The enum is turned into its code before the DAO call. A null securityType fails here
            // with NullPointerException, inside the try, and is logged and wrapped as
            // ERROR_MANAGER without ever reaching the DAO.
            return getReferenceLookupDAO().getProductTypesBySecurityType(securityType.getCode());
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Unfiltered branch list. The paged and filtered variants are the listBranch,
     * searchBranchPopup and selectBranchByNode methods.
     */
    public List<Branch> getBranches() throws DraritorException {
        try {
            return getReferenceLookupDAO().getBranches();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Branches linked to one user id. The UUID is forwarded as is.
     */
    public List<Branch> getBranchesByIdUser(UUID idUser) throws DraritorException {
        try {
            return getReferenceLookupDAO().getBranchesByIdUser(idUser);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * All groups. Single groups come from getGroupById or getGroupByCode.
     */
    public List<Group> getGroups() throws DraritorException {
        try {
            return getReferenceLookupDAO().getGroups();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Calls the DAO's getListSales. getListUserAsSales below also returns Sales objects but runs a
     * different DAO query.
     */
    public List<Sales> getListSales() throws DraritorException {
      try{
          return getReferenceLookupDAO().getListSales();
      }catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Returns Sales objects from a separate DAO query, getListUserAsSales, so its rows need not
     * match getListSales.
     */
    public List<Sales> getListUserAsSales() throws DraritorException {
      try{
          return getReferenceLookupDAO().getListUserAsSales();
      }catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    
    public List<User> getListUser() throws DraritorException {
        return null;
    }
    
    /**
     * Sales record by UUID. getSalesByCode is the lookup by business code.
     */
    public Sales getSalesById(UUID salesId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getSalesById(salesId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * The sales code is forwarded unchanged. A null result from the DAO is returned, not turned
     * into an exception.
     */
    public Sales getSalesByCode(String salesCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getSalesByCode(salesCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Looks up an entry by code alone, with no category. Compare getLookupByCategoryAndCode, which
     * narrows by both.
     */
    public LookupDetail getLookupByCode(String lookupCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getLookupByCode(lookupCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Branch by UUID. getBranchByCode below is the lookup by code.
     */
    public Branch getBranchById(UUID branchId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getBranchById(branchId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * The branch code goes to the DAO without trimming or case changes.
     */
    public Branch getBranchByCode(String branchCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getBranchByCode(branchCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * This is one of three Bank list methods, with getBanks and getPrimaryBank. Each calls its own
     * DAO query, so their contents can differ.
     */
    public List<Bank> getListBank() throws DraritorException {
        try {
            return getReferenceLookupDAO().getListBank();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Single bank by UUID, forwarded unchanged.
     */
    public Bank getBankById(UUID bankId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getBankById(bankId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Branches filtered by the owning bank id. The result list comes straight from the DAO.
     */
    public List<Branch> getBranchesByBankId(UUID bankId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getBranchesByBankId(bankId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * All custodians. getCustodian(custodyId) further down fetches one of them.
     */
    public List<Custodian> getCustodians() throws DraritorException {
        try {
            return getReferenceLookupDAO().getCustodians();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Unlike most id lookups here, the header id is a String rather than a UUID. It is passed to
     * the DAO's getLookupHeader as is.
     */
    public LookupHeader loadLookupHeaderById(String lookupHeaderId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getLookupHeader(lookupHeaderId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Failures other than DraritorException are wrapped without being logged, so the stack trace
     * reaches the log only if a caller logs the wrapper. The cause is kept. offset and limit are
     * forwarded unchecked. The total for these rows comes from countBranchByCodeName, which must
     * get the same branchCode and branchName so page counts match the rows listed.
     */
    public List<Branch> listBranchByCodeName(String branchCode, String branchName, int offset, int limit) throws DraritorException {
        try {
            return getReferenceLookupDAO().listBranchByCodeName(branchCode, branchName, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Uses the DAO's listBranchByCodeName overload that also takes branchClass. The matching total
     * is countBranchLookup, not countBranchByCodeName. As above, failures other than
     * DraritorException are wrapped without logging.
     */
    public List<Branch> listBranchLookup(String branchCode, String branchName, UUID branchClass, int offset, int limit) throws DraritorException {
        try {
            return getReferenceLookupDAO().listBranchByCodeName(branchCode, branchName, branchClass, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Count companion to listBranchByCodeName, taking the same filters without offset and limit.
     * Failures other than DraritorException are wrapped without logging.
     */
    public long countBranchByCodeName(String branchCode, String branchName) throws DraritorException {
        try {
            return getReferenceLookupDAO().countBranchByCodeName(branchCode, branchName);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Count companion to listBranchLookup, taking the same three filters without offset and limit.
     * Failures other than DraritorException are wrapped without logging.
     */
    public long countBranchLookup(String branchCode, String branchName, UUID branchClass) throws DraritorException {
        try {
            return getReferenceLookupDAO().countBranchLookup(branchCode, branchName, branchClass);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Only the risk category is passed. No date comes from this method, so any date the selection
     * uses is decided inside the DAO query.
     */
    public List<Score> getScoreByRiskCategoryAndEffectiveDate(short riskCategory) throws DraritorException {
        try {
            return getReferenceLookupDAO().selectScoreByRiskCategoryAndEffectiveDate(riskCategory);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Calls the DAO's getProductType. A null productTypeId is forwarded unchecked.
     */
    public ProductType getProductTypeById(UUID productTypeId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getProductType(productTypeId);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Calls the DAO's getPromoCode with the UUID unchanged.
     */
    public PromoCode getPromoCodeById(UUID promoCodeId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getPromoCode(promoCodeId);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Custodian by its UUID. The parameter name custodyId is passed straight to the DAO.
     */
    public Custodian getCustodian(UUID custodyId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getCustodian(custodyId);

        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Paged branch search filtered by region. Unlike listBranchByCodeName and listBranchLookup, it
     * logs before wrapping. countBranchPopup is its total and must get the same branchCode,
     * branchName and region. offset and limit are forwarded unchecked.
     */
    public List<Branch> searchBranchPopup(String branchCode, String branchName, UUID region, int offset, int limit) throws DraritorException {
        try {
            return getReferenceLookupDAO().searchBranchPopup(branchCode, branchName, region, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Count companion to searchBranchPopup, taking its three filters without offset and limit.
     */
    public long countBranchPopup(String branchCode, String branchName, UUID region) throws DraritorException {
        try {
            return getReferenceLookupDAO().countBranchPopup(branchCode, branchName, region);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Group by UUID. Failures follow the class-wide contract, logging before wrapping.
     */
    public Group getGroupById(UUID groupId) throws DraritorException {
        try{
           return getReferenceLookupDAO().getGroupById(groupId);   
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Group by code. The code is forwarded without checks.
     */
    public Group getGroupByCode(String groupCode) throws DraritorException {
        try{
           return getReferenceLookupDAO().getGroupByCode(groupCode);   
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Only Exception is caught here and in the two settlement account selects below. A
     * DraritorException from the DAO is therefore logged and wrapped again, so the caller sees
     * ERROR_MANAGER with the DAO's exception as the cause, not the DAO's own code.
     */
    public List<SettlementAccount> listStlAccountByCurrency(UUID customerId, String currency) throws DraritorException {
    try {
        return getReferenceLookupDAO().listStlAccountByCurrency(customerId, currency);
    } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
    }
    
    public SettlementAccount selectStlAccountBySubsTrx(UUID customerId, String currency, String stlAccountNo) throws DraritorException {
    try {
        return getReferenceLookupDAO().selectStlAccountBySubsTrx(customerId, currency, stlAccountNo);
    } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
    }
    
    public SettlementAccount selectStlAccountByAccountAndCurrency(UUID customerId, String currency, String stlAccountNo) throws DraritorException {
    try {
        return getReferenceLookupDAO().selectStlAccountByAccountAndCurrency(customerId, currency, stlAccountNo);
    } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
    }
    
    /**
     * This convenience form has no try of its own. It delegates with params set to null, so its
     * error handling comes entirely from the six-argument overload.
     */
    public List<Branch> selectBranchByNode(String branchCode, String branchName, List<Node> nodes, int offset, int limit) throws DraritorException {
        return selectBranchByNode(branchCode, branchName, 
            nodes, null, offset, limit);
    }
    
    /**
     * params may be null. It is forwarded with nodes, offset and limit unchanged. Failures other
     * than DraritorException are wrapped without logging.
     */
    public List<Branch> selectBranchByNode(String branchCode, String branchName, List<Node> nodes, 
        Map<String, Object> params, int offset, int limit) throws DraritorException {
        try {
            // The engine's selectBranchByNode maps onto the DAO's listBranchByNode. nodes is
            // passed as the same list reference, and a null or empty list is not checked here.
            return getReferenceLookupDAO().listBranchByNode(branchCode, branchName, nodes, params, offset, limit);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Convenience form with params null. It gets its error handling from the four-argument
     * overload.
     */
    public long countBranchByNode(String branchCode, String branchName, List<Node> nodes) throws DraritorException {
        return countBranchByNode(branchCode, branchName, nodes, null);
    }
    
    /**
     * params may be null and is forwarded unchanged. Failures other than DraritorException are
     * wrapped without logging.
     */
    public long countBranchByNode(String branchCode, String branchName, List<Node> nodes, 
        Map<String, Object> params) throws DraritorException {
        try {
            // Total for selectBranchByNode. It must get the same branchCode, branchName, nodes and
            // params so that page counts match the listed rows.
            return getReferenceLookupDAO().countBranchByNode(branchCode, branchName, nodes, params);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Score by UUID. The list form keyed by risk category is
     * getScoreByRiskCategoryAndEffectiveDate.
     */
    public Score getScoreById(UUID scoreId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getScoreById(scoreId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Calls the DAO's getInvestmentAccountById. loadInvestmentAccount further down calls a
     * different DAO method, getInvestmentAccount, and passes a DAO DraritorException through
     * differently.
     */
    public InvestmentAccount getInvestmentAccountById(UUID invAccountId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getInvestmentAccountById(invAccountId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    /**
     * Single settlement account by its own id. Two overloads further down take customer and
     * investment account ids and return lists of SettlementAccountExt.
     */
    public SettlementAccount getSettlementAccountById(UUID stlAccountId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getSettlementAccountById(stlAccountId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
   
    /**
     * The engine name differs from the DAO method it calls, getCustomer. The id is forwarded
     * unchanged.
     */
    public Customer getCustomerById(UUID customerId) throws DraritorException {
    try {
        return getReferenceLookupDAO().getCustomer(customerId);
    } catch (DraritorException ex) {
        throw ex;
    } catch (Exception ex) {
        log.error(ex.getMessage(), ex);
        throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    }
    }
    
    /**
     * Catches only Exception, like the settlement and settlement account loaders that follow. A
     * DraritorException raised by the DAO is logged and wrapped again with ERROR_MANAGER instead of
     * passing through with its own code.
     */
    public InvestmentAccount loadInvestmentAccount(UUID invAccountId) throws DraritorException {
        try {
            // The info entry is written before the DAO call, so it appears even when the lookup
            // then fails.
            log.info("load Investment Account");
            return this.getReferenceLookupDAO().getInvestmentAccount(invAccountId);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
           
    public Settlement loadSettlement(UUID trxId) throws DraritorException {
        try {
            log.info("load Investment Account");
            return this.getReferenceLookupDAO().getSettlement(trxId);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * trxType is a short and is forwarded with trxId unchanged. Any meaning of its values lives in
     * the DAO.
     */
    public Settlement loadSettlementByTrxType(UUID trxId, short trxType) throws DraritorException {
        try {
            log.info("load Investment Account");
            return this.getReferenceLookupDAO().getSettlementByTrxType(trxId, trxType);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * An info entry is logged on every call before the DAO lookup by transaction id.
     */
    public SettlementAccount getSettlementAccountLookupByTrxId(UUID trxId) throws DraritorException {
        try {
            log.info("get SettlementAccount By trx Id");
            return this.getReferenceLookupDAO().getSettlementAccountLookupByTrxId(trxId);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Looks up by account number string rather than by id. The info entry is written before the
     * DAO call.
     */
    public SettlementAccount getSettlementAccountLookupByStlAccountNo(String accountNo) throws DraritorException {
        try {
            log.info("get SettlementAccount By trx Id");
            return this.getReferenceLookupDAO().getSettlementAccountLookupByStlAccountNo(accountNo);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Calls the DAO's getUTProducts. Note the different capitalisation when searching the data
     * layer.
     */
    public List<Product> getUtProducts() throws DraritorException {
        try {
            return getReferenceLookupDAO().getUTProducts();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Single product by UUID, through getUTProductByProductId.
     */
    public Product getUtProductByProductId(UUID productId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getUTProductByProductId(productId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * All selling agents, returned as the DAO gives them.
     */
    public List<SellingAgent> getSellingAgents() throws DraritorException {
        try {
            return getReferenceLookupDAO().getSellingAgents();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Returns a list, not a single Bank, even though the name is singular.
     */
    public List<Bank> getPrimaryBank() throws DraritorException {
        try {
            return getReferenceLookupDAO().getPrimaryBank();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Returns raw rows as maps rather than domain objects. The map keys are whatever the DAO query
     * produces, so callers depend on that query's column names.
     */
    public List<Map<String, Object>> getDummyCustomer(short customerType) throws DraritorException {
        try {
            return getReferenceLookupDAO().getDummyCustomer(customerType);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

    /**
     * Separate DAO query from getListBank and getPrimaryBank, also returning Bank objects.
     */
    public List<Bank> getBanks() throws DraritorException {
        try {
            return getReferenceLookupDAO().getBanks();
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Returns a whole CustomerRiskProfileHistory object keyed by customer id, not just a date.
     */
    public CustomerRiskProfileHistory getRiskProfileIssuedDateById(UUID customerId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getRiskProfileIssuedDateById(customerId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    
    /**
     * This overload, with two UUIDs, returns a list of SettlementAccountExt from the DAO's
     * getSettlementAccount. The one-argument getSettlementAccountById above returns a single
     * SettlementAccount from a different DAO method.
     */
    public List<SettlementAccountExt> getSettlementAccountById(UUID customerId, UUID invAccountId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getSettlementAccount(customerId, invAccountId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Adds a currency code to the customer and investment account filters. The value is passed to
     * the DAO without checks.
     */
    public List<SettlementAccountExt> getSettlementAccountById(UUID customerId, UUID invAccountId, String currencyCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getSettlementAccount(customerId, invAccountId, currencyCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Calls selectSalesByBranch. selectSalesByBranchId below takes the same UUID but calls a
     * different DAO query, so the two results can differ.
     */
    public List<Sales> selectSalesByBranch(UUID branchId) throws DraritorException {
        try {
            return getReferenceLookupDAO().selectSalesByBranch(branchId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Same argument type as selectSalesByBranch, but this runs the DAO's selectSalesByBranchId
     * query.
     */
    public List<Sales> selectSalesByBranchId(UUID branchId) throws DraritorException {
        try {
            return getReferenceLookupDAO().selectSalesByBranchId(branchId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Branches filtered by city code, which is forwarded unchanged.
     */
    public List<Branch> getBranchesByCityCode(String cityCode) throws DraritorException {
        try {
            return getReferenceLookupDAO().getBranchesByCityCode(cityCode);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    public List<InvestmentManager> getInvestmentManagers() throws DraritorException {
      List<InvestmentManager> lstInvMgr = null;
      try{
         // The DAO list is returned directly.
         return getReferenceLookupDAO().getInvestmentManagers();
      } catch (DraritorException ex) {
          throw ex;
      } catch (Exception ex) {
          log.error(ex.getMessage(), ex);
          throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
      }
    }
    
    /**
     * The manager id is a byte array rather than a UUID. The same array reference is handed to the
     * DAO, with no copy made here.
     */
    public InvestmentManager getInvManagerById(byte[] invManagerId) throws DraritorException {
        try {
            return getReferenceLookupDAO().getInvManagerById(invManagerId);
        } catch (DraritorException ex) {
            throw ex;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
}
