/*
 * Serves read-only reference and customer data (currencies, regions, lookups, system parameters,
 * branches, sales, banks, settlement accounts, products and customers) through MyBatis mappers.
 * Each public method gets a mapper from the current session, runs one or a few select statements,
 * and closes the session in a finally block, so every call stands alone and no query state is kept
 * between calls. Any exception is logged and rethrown as DataAccessException with the
 * ERROR_DATABASE_ACCESS return code; the three settlement-account lookups that declare no checked
 * exception log the failure and return null instead. Password-type system parameters are decoded
 * in memory after the session is closed, using Base64 and a repeating-key XOR. Branch searches
 * pass their text filters through StringUtil.wrappedByWildCard and page results with RowBounds.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Bank;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.City;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.domain.Custodian;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.CustomerAddress;
import draritor.avantrade.foundation.model.domain.CustomerBeneficiary;
import draritor.avantrade.foundation.model.domain.CustomerContact;
import draritor.avantrade.foundation.model.domain.CustomerDocument;
import draritor.avantrade.foundation.model.domain.CustomerId;
import draritor.avantrade.foundation.model.domain.CustomerInterest;
import draritor.avantrade.foundation.model.domain.CustomerRiskProfile;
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
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.entity.model.domain.Node;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Relies on DAOHelper for getSession and closeSession and declares no instance fields of its own,
 * so each call's only duty is to reach closeSession after its last query on the session.
 */
public class ReferenceLookupDAO extends DAOHelper
{
    /**
     * Static logger shared by every method; each catch block logs the exception message together
     * with the full stack trace before wrapping it.
     */
    private final static Logger log = LogManager.getLogger(ReferenceLookupDAO.class);

    /**
     * Looks up ReferenceLookupMapper on the current session each time it is called and never
     * caches it, so the mapper a method uses is bound to the same session that method's finally
     * block closes.
     */
    protected ReferenceLookupMapper getMapper()
    {
        return getSession().getMapper(ReferenceLookupMapper.class);
    }

    /**
     * Method ini untuk mendapatkan daftar currency/mata uang
     * @return
     * @throws DataAccessException
     */
    public List<Currency> getCurrencies() throws DataAccessException
    {
        // A list-returning MyBatis mapper method yields an empty list, not null, when no rows
        // match; because closeSession runs in finally, the session is closed before the wrapped
        // DataAccessException reaches the caller.
        try
        {
            return getMapper().selectCurrencyLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan satu data currency/mata uang berdasarkan Code-nya
     * @param   currencyCode
     * @return
     * @throws  DataAccessException
     */
    public Currency getCurrencyLookupByCode(String currencyCode) throws DataAccessException
    {
        // The code is bound as a bare String; as a single-row MyBatis select this returns null
        // when nothing matches, and if the statement returns more than one row the library error
        // is wrapped as DataAccessException.
        try
        {
            return getMapper().selectCurrencyLookupByCode(currencyCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan satu data currency/mata uang berdasarkan Numeric Code-nya
     * @param numericCode
     * @return
     * @throws DataAccessException
     */
    public Currency getCurrencyByNumericCode(String numericCode) throws DataAccessException
    {
        // Same single-row contract as the lookup by currency code, but keyed on the numeric code.
        // It is taken as a String, so a value with leading zeros reaches the query unchanged.
        try
        {
            return getMapper().selectCurrencyLookupByNumericCode(numericCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar negara
     * @return
     * @throws DataAccessException
     */
    public List<Country> getCountries() throws DataAccessException
    {
        // Parameterless list statement; the caller receives whatever ordering the mapped statement
        // defines, since no sorting is done here.
        try
        {
            return getMapper().selectCountryLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan satu data negara berdasarkan Code-nya
     * @param   countryCode
     * @return
     * @throws  DataAccessException
     */
    public Country getCountryLookupByCode(String countryCode) throws DataAccessException
    {
        // Single-row select keyed by the country code String: null when no country matches,
        // DataAccessException if more than one row comes back.
        try
        {
            return getMapper().selectCountryLookupByCode(countryCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar provinsi
     * @param   countryCode
     * @return
     * @throws  DataAccessException
     */
    public List<State> getStates(String countryCode) throws DataAccessException
    {
        // The country code is the only filter handed to the mapper; a code that matches no country
        // gives an empty list rather than an error.
        try
        {
            return getMapper().selectStateLookup(countryCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan satu data provinsi berdasarkan Code-nya
     * @param   stateCode
     * @return
     * @throws  DataAccessException
     */
    public State getStateLookupByCode(String stateCode) throws DataAccessException
    {
        // Single-row select on the state code alone, with no country code involved: null on no
        // match, DataAccessException on more than one row.
        try
        {
            return getMapper().selectStateLookupByCode(stateCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }
    
    /**
     * Method ini untuk mendapatkan state code berdasarkan city code
     * @param cityCode
     * @return
     * @throws DataAccessException
     */
    public String getStateLookupByCityCode(String cityCode) throws DataAccessException
    {
        // Returns only the state code as a String, not a State object; pair it with
        // getStateLookupByCode when the full record is needed, which costs a second session open
        // and close.
        try
        {
            return getMapper().selectStateCodeLookupByCityCode(cityCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar kota berdasarkan state code
     *
     * @param   stateCode
     * @return
     * @throws  DataAccessException
     */
    public List<City> getCities(String stateCode) throws DataAccessException
    {
        // Filters cities by state code; see selectListCityLookup for the unfiltered variant that
        // takes no argument.
        try
        {
            return getMapper().selectCityLookup(stateCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar kota
     *
     * @return
     * @throws DataAccessException
     */
    public List<City> selectListCityLookup() throws DataAccessException
    {
        // Same city data as getCities but without any state filter, through a separate mapped
        // statement.
        try
        {
            return getMapper().selectListCityLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan satu data kota berdasarkan Code-nya
     *
     * @param cityCode
     * @return
     * @throws DataAccessException
     */
    public City getCityLookupByCode(String cityCode) throws DataAccessException
    {
        // Single-row select keyed by city code: null on no match, DataAccessException if the
        // statement yields several rows.
        try
        {
            return getMapper().selectCityLookupByCode(cityCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }
    /**
     * Method ini untuk mendapatkan city code berdasarkan branch code
     * @param branchCode
     * @return
     * @throws DataAccessException
     */
    public String getCityCodeByBranchCode(String branchCode) throws DataAccessException
    {
        // Returns just the city code String for a branch code; a branch with no matching row gives
        // null.
        try
        {
            return getMapper().selectCityCodeByBranchCode(branchCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Passes the LookupCategory value itself, not a code string, as the single statement
     * parameter; getLookupByCategoryOrderByCode uses a different statement for a code-sorted list.
     */
    public List<LookupDetail> getLookupByCategory(LookupCategory category) throws DataAccessException
    {
        try
        {
            return getMapper().selectLookupByCategory(category);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    public LookupDetail getLookupByCategoryAndCode(LookupCategory category, String lookupCode) throws DataAccessException
    {
        try
        {
            // A map is used because the statement needs two named values; the keys "category" and
            // "code" are the names the mapped statement binds, so renaming either key here breaks
            // the query.
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("category", category);
            params.put("code", lookupCode);

            return getMapper().selectLookupByCategoryAndCode(params);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * The UUID is wrapped in a one-element Object[], the parameter style most id lookups in this
     * class use; element order must match what the mapped statement reads.
     */
    public LookupDetail getLookupById(UUID lookupId) throws DataAccessException
    {
        try
        {
            return getMapper().selectLookupById(new Object[] { lookupId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Mendapatkan nilai parameter sistem berdasarkan Id dari parameter sistem tersebut
     * @param   sysParamId
     * @return
     * @throws DataAccessException
     */
    public SysParam getSysParamById(SysParamId sysParamId) throws DataAccessException
    {
    	// Declared outside the try so the decryption step, which runs after the session is closed,
    	// can still reach the loaded row.
    	SysParam sysParam = null;
        try
        {
            // The SysParamId constant itself is the single array element passed to the statement,
            // not its getId() value.
            sysParam = getMapper().selectSysParamLookupById(new Object[] { sysParamId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
        	// Closing here, before decryption, is safe because the decoding below works only on
        	// the in-memory object and issues no further queries.
        	closeSession();
        }
        // Compares the row's id with getId() of each listed SysParamId using equals; only these
        // nine parameters hold encoded values and get decoded, every other parameter comes back
        // exactly as stored. getSysParams repeats the same nine-id list, so adding or removing a
        // password-type parameter means changing both places.
        if(sysParam.getSysParamId().equals(SysParamId.DB_REPORT_PASSWORD.getId()) ||
    			sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD.getId()) ||
    			sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD_UNHOLD.getId()) ||
    			sysParam.getSysParamId().equals(SysParamId.MIS_DB_PASSWORD.getId()) ||
    			sysParam.getSysParamId().equals(SysParamId.GENERATE_FILE_ZIP.getId()) ||
    			sysParam.getSysParamId().equals(SysParamId.DEFAULT_NEW_PASSWORD.getId()) ||
    			sysParam.getSysParamId().equals(SysParamId.MAIL_PASSWORD.getId()) ||
    			sysParam.getSysParamId().equals(SysParamId.ARCHIVED_ENCRYPT_PASSWORD.getId()) ||
    			sysParam.getSysParamId().equals(SysParamId.EXCHANGE_RATE_DB_PASSWORD.getId())){
	    	// Replaces the value on the returned object only; no update statement runs, so the
	    	// stored value stays encoded and the caller receives plain text.
	    	sysParam.setParamValue(decryptValue(sysParam.getParamValue()));
    	}
        return sysParam;
    }

    /**
     * Method ini untuk mendapatkan daftar nilai parameter sistem
     * @return
     * @throws DataAccessException
     */
    public List<SysParam> getSysParams() throws DataAccessException
    {
    	// Kept outside the try so the decoding loop below can run after the session has been
    	// closed.
    	List<SysParam> sysParams = null;
        try
        {
        	// Loads every system parameter in one statement; the list may mix password-type and
        	// plain parameters.
        	sysParams = getMapper().selectSysParamLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
        	// The session is released before decoding because the loop that follows is pure
        	// in-memory work on the loaded list.
        	closeSession();
        }

        // Walks the whole list, decoding entries in place, so the returned list holds the same
        // objects, now with plain-text values for the password-type ids.
        for(SysParam sysParam : sysParams){
        	// Same nine-id test as getSysParamById; both lists must stay identical or a parameter
        	// would come back encoded from one method and decoded from the other.
        	if(sysParam.getSysParamId().equals(SysParamId.DB_REPORT_PASSWORD.getId()) ||
        			sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD.getId()) ||
        			sysParam.getSysParamId().equals(SysParamId.ENCRYPT_PASSWORD_UNHOLD.getId()) ||
        			sysParam.getSysParamId().equals(SysParamId.MIS_DB_PASSWORD.getId()) ||
        			sysParam.getSysParamId().equals(SysParamId.GENERATE_FILE_ZIP.getId()) ||
        			sysParam.getSysParamId().equals(SysParamId.DEFAULT_NEW_PASSWORD.getId()) ||
        			sysParam.getSysParamId().equals(SysParamId.MAIL_PASSWORD.getId()) ||
        			sysParam.getSysParamId().equals(SysParamId.ARCHIVED_ENCRYPT_PASSWORD.getId()) ||
        			sysParam.getSysParamId().equals(SysParamId.EXCHANGE_RATE_DB_PASSWORD.getId())){
        		// Mutates the element inside the list; nothing is written back to the database.
        		sysParam.setParamValue(decryptValue(sysParam.getParamValue()));
	    	}
        }
        // The same list instance the mapper returned, with the matching entries already decoded.
        return sysParams;
    }


    /**
     * Method ini untuk mendapatkan daftar promo code
     * @return
     * @throws DataAccessException
     */
    public List<PromoCode> getPromoCodes() throws DataAccessException
    {
        // Unfiltered promo code list; getPromoCode fetches a single promo code by its UUID.
        try
        {
            return getMapper().selectPromoCodeLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }


    /**
     * Method ini untuk mendapatkan daftar product type
     * @return
     * @throws DataAccessException
     */
    public List<ProductType> getProductTypes() throws DataAccessException
    {
        // All product types with no filter; see getProductTypesBySecurityType for the filtered
        // form.
        try
        {
            return getMapper().selectProductTypeLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }


    /**
     * Method ini untuk mendapatkan daftar product type berdasarkan Security Type
     * @return
     * @throws DataAccessException
     */
    public List<ProductType> getProductTypesBySecurityType(int securityType) throws DataAccessException
    {
        // The int securityType is passed directly as the statement parameter, without an Object[]
        // wrapper; a value with no product types gives an empty list.
        try
        {
            return getMapper().selectProductTypeBySecurityType(securityType);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar branches
     * @return
     * @throws DataAccessException
     */
    public List<Branch> getBranches() throws DataAccessException
    {
        // All branches with no filter or paging; the popup searches below add filters and
        // RowBounds for large result sets.
        try
        {
            return getMapper().selectBranchLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }
    
    /**
     * Method ini untuk mendapatkan daftar branch berdasarkan id user
     * @param	idUser 
     * @return
     * @throws DataAccessException
     */
    public List<Branch> getBranchesByIdUser(UUID idUser) throws DataAccessException
    {
        // The user id goes in a one-element Object[]; a user linked to no branch gives an empty
        // list.
        try
        {
            return getMapper().selectBranchByIdUser(new Object[] {idUser});
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar group
     * @return
     * @throws DataAccessException
     */
    public List<Group> getGroups() throws DataAccessException
    {
        try
        {
            // Parameterless list statement; getGroupById and getGroupByCode return single groups.
            return getMapper().selectGroupLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar sales
     * @return
     * @throws DataAccessException
     */
    public List<Sales> getListSales() throws DataAccessException
    {
        try
        {
            // Mapper method name matches this method's name; no filtering or paging is applied
            // here.
            return getMapper().getListSales();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Mendapatkan daftar user yang bisa dianggap sebagai sales
     * @return
     * @throws DataAccessException
     */
    public List<Sales> getListUserAsSales() throws DataAccessException
    {
        try
        {
            // A separate statement from getListSales, returning user rows shaped as Sales objects.
            return getMapper().getListUserAsSales();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * @param salesId
     * @return
     * @throws DataAccessException
     */
    public Sales getSalesById(UUID salesId) throws DataAccessException
    {
        try
        {
            // Single-row select with the id in a one-element Object[]: null when absent,
            // DataAccessException when several rows match.
            return getMapper().getSalesById(new Object[] { salesId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * @param salesCode
     * @return
     * @throws DataAccessException
     */
    public Sales getSalesByCode(String salesCode) throws DataAccessException
    {
        try
        {
            // Same single-row contract as getSalesById but keyed by the sales code String, wrapped
            // in an Object[].
            return getMapper().getSalesByCode(new Object[] { salesCode });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Unlike getLookupByCategoryAndCode, only the code is supplied; as a single-row select it
     * fails with DataAccessException if the statement returns more than one row for that code.
     */
    public LookupDetail getLookupByCode(String lookupCode) throws DataAccessException
    {
        try
        {
            return getMapper().selectLookupByCode(lookupCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }


    /**
     * Single-row branch select by UUID in a one-element Object[]; null when the id does not exist.
     */
    public Branch getBranchById(UUID branchId) throws DataAccessException
    {
        try
        {
            return getMapper().selectBranchLookupById(new Object[] { branchId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }


    /**
     * Same as getBranchById but keyed by the branch code String, still wrapped in an Object[] for
     * the statement.
     */
    public Branch getBranchByCode(String branchCode) throws DataAccessException
    {
        try
        {
            return getMapper().selectBranchLookupByCode(new Object[] { branchCode });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar bank
     * @return
     * @throws DataAccessException
     */
    public List<Bank> getListBank() throws DataAccessException
    {
        try
        {
            // Uses the getListBank statement; getBanks below runs a different statement,
            // selectBankLookup, so the two lists can differ.
            return getMapper().getListBank();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Single-row bank select by UUID: null when absent, DataAccessException on multiple rows.
     */
    public Bank getBankById(UUID bankId) throws DataAccessException
    {
        try
        {
            return getMapper().selectBankById(new Object[] { bankId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Lists the branches belonging to one bank id; an unknown bank id yields an empty list.
     */
    public List<Branch> getBranchesByBankId(UUID bankId) throws DataAccessException
    {
        try
        {
            return getMapper().selectBranchByBank(new Object[] { bankId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }


    /**
     * get list of all custodian
     * @return
     * @throws DataAccessException
     */
    public List<Custodian> getCustodians() throws DataAccessException
    {
        try
        {
            // Parameterless custodian list; getCustodian returns a single custodian by id.
            return getMapper().selectCustodianLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * The header id is taken as a String rather than a UUID and passed bare to the statement.
     */
    public LookupHeader getLookupHeader(String lookupHeaderId) throws DataAccessException
    {
    	try
        {
            return getMapper().selectLookupHeaderById(lookupHeaderId);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini digunakan untuk mencari daftar branch berdasarkan branch code dan branch name untuk popup pencarian branch.
     * @param branchCode
     * @param branchName
     * @param offset
     * @param limit
     * @return
     * @throws DataAccessException
     */
    public List<Branch> listBranchByCodeName(String branchCode, String branchName, int offset, int limit) throws DataAccessException {
    	// Delegates with a null branch class, so the same BranchMapper statement serves both
    	// overloads; the statement has to tolerate a null third element.
    	return listBranchByCodeName(branchCode, branchName, null, offset, limit);

    }

    /**
     * Method ini digunakan untuk mencari daftar branch berdasarkan branch code, branch name, dan branch class untuk popup pencarian branch.
     * @param branchCode
     * @param branchName
     * @param branchClass
     * @param offset
     * @param limit
     * @return
     * @throws DataAccessException
     */
    public List<Branch> listBranchByCodeName(String branchCode, String branchName, UUID branchClass, int offset, int limit) throws DataAccessException {
    	// Held outside the try so the result can be returned after the finally block closes the
    	// session.
    	List<Branch> branchList = null;

        try
        {
            // Uses BranchMapper rather than ReferenceLookupMapper, but still on the same session
            // that closeSession releases.
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);

            // Array order is code, name, class, which the mapped statement depends on. RowBounds
            // skips offset rows and returns at most limit, so offset 20 and limit 10 yield the
            // 21st to 30th matching rows.
            branchList = mapper.selectListBranchPopup(new Object[] { StringUtil.wrappedByWildCard(branchCode),
                		StringUtil.wrappedByWildCard(branchName), branchClass }, new RowBounds(offset, limit));

        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
        // On a query failure this line is never reached because the catch rethrows; a successful
        // query with no matches returns an empty list.
        return branchList;

    }

    /**
     * Method ini digunakan untuk menghitung jumlah branch  untuk popup pencarian branch.
     * @param branchCode
     * @param branchName
     * @return
     * @throws DataAccessException
     */
    public long countBranchByCodeName(String branchCode, String branchName) throws DataAccessException {
    	// Delegates with a null branch type so both count forms share one statement; pair it with
    	// the four-argument listBranchByCodeName to build a paged popup.
    	return countBranchLookup(branchCode, branchName, null);

    }

    /**
     * Method ini digunakan untuk menghitung jumlah branch berdasarkan branch code, branch name, dan branch type untuk popup pencarian branch.
     * @param branchCode
     * @param branchName
     * @param branchType
     * @return
     * @throws DataAccessException
     */
    public long countBranchLookup(String branchCode, String branchName, UUID branchType) throws DataAccessException {
    	// Starts at 0, but any failure rethrows, so the caller never sees this default as a
    	// result.
    	long result = 0;

        try
        {
            BranchMapper mapper = getSession().getMapper(BranchMapper.class);

            // Filters are wrapped the same way as in listBranchByCodeName so the count matches the
            // listed rows; no RowBounds is used because a count returns one value.
            result = mapper.countBranchPopup(new Object[] { StringUtil.wrappedByWildCard(branchCode),
            		StringUtil.wrappedByWildCard(branchName), branchType });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
        // The total number of matching branches, used with the paged list to size the popup.
        return result;

    }

    /**
     * Effective date is always the current day; only the risk category comes from the caller.
     */
    public List<Score> selectScoreByRiskCategoryAndEffectiveDate(short riskCategory) throws DataAccessException {
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads. The
        // pattern gives two-digit day, two-digit month and four-digit year separated by slashes.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        try
        {
            // The short risk category and the formatted date String travel together in one
            // Object[], category first; the date is passed as text, not as a Date.
            return getMapper().selectScoreByRiskCategoryAndEffectiveDate( new Object[] { riskCategory, sdf.format(new Date()) });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Single-row product type select by UUID; null when the id is unknown.
     */
    public ProductType getProductType(UUID prodTypeId) throws DataAccessException {
        try
        {
            return getMapper().selectProductTypeById(new Object[] { prodTypeId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Single-row promo code select by UUID in a one-element Object[]; null when absent.
     */
    public PromoCode getPromoCode(UUID promoCodeId) throws DataAccessException {
        try
        {
            return getMapper().selectPromoCodeById(new Object[] { promoCodeId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Single-row custodian select by UUID; a failure is wrapped like the other lookups.
     */
    public Custodian getCustodian(UUID custodianId) throws DataAccessException {
        try
        {
            return getMapper().selectCustodianById(new Object[] { custodianId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Digunakan untuk popup pencarian branch.
     * @param branchCode
     * @param branchName
     * @param region
     * @param offset
     * @param limit
     * @return
     * @throws DataAccessException
     */
    public List<Branch> searchBranchPopup(String branchCode, String branchName, UUID region, int offset, int limit) throws DataAccessException {
        // Goes through ReferenceLookupMapper with a region filter, whereas listBranchByCodeName
        // uses BranchMapper with a branch class; the array order is code, name, region.
        try
        {
            return getMapper().selectBranchPopup(new Object[] { StringUtil.wrappedByWildCard(branchCode),
                    StringUtil.wrappedByWildCard(branchName), region }, new RowBounds(offset, limit));
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Digunakan untuk popup pencarian branch.
     * @param branchCode
     * @param branchName
     * @param region
     * @return
     * @throws DataAccessException
     */
    public long countBranchPopup(String branchCode, String branchName, UUID region) throws DataAccessException {
        // Counterpart of searchBranchPopup with identical filter wrapping and array order, so the
        // total agrees with the paged rows.
        try
        {
            return getMapper().selectCountBranchPopup(new Object[] { StringUtil.wrappedByWildCard(branchCode),
                            StringUtil.wrappedByWildCard(branchName), region });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Single-row group select with the UUID in a one-element Object[].
     */
    public Group getGroupById(UUID groupId) throws DataAccessException {
        try
        {
            return getMapper().getGroupById(new Object[] { groupId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Unlike getGroupById, the code String is passed bare without an Object[] wrapper.
     */
    public Group getGroupByCode(String groupCode) throws DataAccessException {
        try
        {
            return getMapper().getGroupByCode(groupCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Getter list of settlement account based on customer id and currency code
     * @param customerId
     * @param currency
     * @return
     */
    public List<SettlementAccount> listStlAccountByCurrency(UUID customerId, String currency) {
        // Starts as null and stays null when the query fails, because this method does not
        // rethrow.
        List<SettlementAccount> result = null;

        try
        {
            // Customer id first, currency code second in the array; the mapped statement reads
            // them in that order.
            result = getMapper().listStlAccountByCurrency(new Object[] { customerId, currency });
        }
        catch (Exception ex)
        {
            // Only logs: this method declares no DataAccessException, so a failed query returns
            // null to the caller, while no matching rows returns an empty list.
            log.error(ex.getMessage(), ex);
        }
        finally
        {
            closeSession();
        }

        // Callers must treat null as a failed query, distinct from an empty list.
        return result;
    }
    
    /**
     * Same error handling as listStlAccountByCurrency: failures are logged and null is returned.
     * The array order is customer id, currency, account number.
     */
    public SettlementAccount selectStlAccountBySubsTrx(UUID customerId, String currency, String stlAccountNo) {
        SettlementAccount result = null;

        try
        {
            // A single-row select, so more than one matching row raises an error that the catch
            // below logs and turns into a null result.
            result = getMapper().selectStlAccountBySubsTrx(new Object[] { customerId, currency, stlAccountNo });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
        }
        finally
        {
            closeSession();
        }

        return result;
    }
    
    /**
     * Same parameters and error handling as selectStlAccountBySubsTrx, but runs a different mapped
     * statement.
     */
    public SettlementAccount selectStlAccountByAccountAndCurrency(UUID customerId, String currency, String stlAccountNo) {
        SettlementAccount result = null;

        try
        {
            // Order customer id, currency, account number must match the statement; null is
            // returned both for no match and for any failure.
            result = getMapper().selectStlAccountByAccountAndCurrency(new Object[] { customerId, currency, stlAccountNo });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
        }
        finally
        {
            closeSession();
        }

        return result;
    }

    
    /**
     * Builds a named-parameter map so the statement can iterate over the node list and use any
     * extra keys the caller supplies; paging uses RowBounds as in the other popup searches.
     */
    public List<Branch> listBranchByNode(String branchCode, String branchName,
			List<Node> nodes, Map<String, Object> additionalParams, int offset, int limit) throws DataAccessException
	{
    	try
        {
            // Fixed keys are branchCode, branchName and nodes; the text filters are wrapped the
            // same way as in the array-based searches.
            Map<String, Object> params = new HashMap<String, Object>();
            
            params.put("branchCode", StringUtil.wrappedByWildCard(branchCode));
    		params.put("branchName", StringUtil.wrappedByWildCard(branchName));
    		params.put("nodes", nodes);
    		
    		// A null or empty map adds nothing, so the statement then sees only the three fixed
    		// keys.
    		if (additionalParams != null && !additionalParams.isEmpty())
    		{
	    		for (String key : additionalParams.keySet())
	    		{
	    			// Copied after the fixed keys, so an extra entry named branchCode, branchName
	    			// or nodes replaces the value set above.
	    			params.put(key, additionalParams.get(key));
	    		}
    		}
    		
            // RowBounds(offset, limit) pages the rows, for example offset 0 and limit 25 returns
            // the first 25 matches.
            return getMapper().selectBranchLookupByNode(params, new RowBounds(offset, limit));
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
	}
    
    /**
     * Builds the same parameter map as listBranchByNode, including the override order of the extra
     * keys, so counts and pages stay consistent.
     */
    public long countBranchByNode(String branchCode, String branchName,
			List<Node> nodes, Map<String, Object> additionalParams) throws DataAccessException
	{
    	try
        {
            Map<String, Object> params = new HashMap<String, Object>();
            
            params.put("branchCode", StringUtil.wrappedByWildCard(branchCode));
    		params.put("branchName", StringUtil.wrappedByWildCard(branchName));
    		params.put("nodes", nodes);
    		
    		if (additionalParams != null && !additionalParams.isEmpty())
    		{
	    		for (String key : additionalParams.keySet())
	    		{
	    			params.put(key, additionalParams.get(key));
	    		}
    		}
    		
            // No RowBounds, since the statement returns a single total for the popup's paging.
            return getMapper().countBranchLookupByNode(params);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
	}

	public Score getScoreById(UUID scoreId) throws DataAccessException {
		try {
			// Single-row score select by UUID; searching by risk category and date is handled by
			// selectScoreByRiskCategoryAndEffectiveDate.
			return getMapper().getScoreById(new Object[] { scoreId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	
	public InvestmentAccount getInvestmentAccountById(UUID invAccountId) throws DataAccessException {
		try {
			// Goes through ReferenceLookupMapper; getInvestmentAccount below reaches the same kind
			// of record through a named statement id instead.
			return getMapper().getInvestmentAccountById(new Object[] { invAccountId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	public SettlementAccount getSettlementAccountById(UUID stlAccountId) throws DataAccessException {
		try {
			// Single-row settlement account select by UUID; unlike the stl-account lookups above,
			// failures are rethrown here.
			return getMapper().getSettlementAccountById(new Object[] { stlAccountId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Untuk mendapatkan data customer, semua data kecuali data investment account.
	 * @param customerId
	 * @return Customer
	 * @throws DataAccessException
	 */
	public Customer getCustomer(UUID customerId) throws DataAccessException{
		// Declared outside the try so the assembled customer can be returned after the session
		// closes.
		Customer customer = null;

		try
        {
    		// Every query in this method uses this one CustomerMapper on one session, and
    		// closeSession runs only after all of them, so the child lists are loaded before the
    		// session is released.
    		CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
            // When no customer row exists, the child queries are skipped and null is returned.
            customer = mapper.selectCustomerOnly(new Object[] { customerId });
            if(customer != null){
            	// Each child list is assigned only when the mapper returns non-null; otherwise the
            	// Customer keeps whatever its field already held.
            	List<CustomerAddress> customerAddresses = mapper.selectCustomerAddressesByCustomerId(new Object[] { customerId });
            	if(customerAddresses != null){
            		customer.setCustomerAddresses(customerAddresses);
            	}
            	// Contacts, then beneficiaries, documents, ids, interests and risk profiles follow
            	// the same pattern: one query per list, all keyed by the same customer id in a
            	// one-element Object[].
            	List<CustomerContact> customerContacts = mapper.selectCustomerContactsByCustomerId(new Object[] { customerId });
            	if(customerContacts != null){
            		customer.setCustomerContacts(customerContacts);
            	}
            	List<CustomerBeneficiary> customerBeneficiaries = mapper.selectCustomerBeneficiariesByCustomerId(new Object[] { customerId });
            	if(customerBeneficiaries != null){
            		customer.setCustomerBeneficiaries(customerBeneficiaries);
            	}
            	List<CustomerDocument> customerDocuments = mapper.selectCustomerDocumentsByCustomerId(new Object[] { customerId });
            	if(customerDocuments != null){
            		customer.setCustomerDocuments(customerDocuments);
            	}
            	List<CustomerId> customerIds = mapper.selectCustomerIdsByCustomerId(new Object[] { customerId });
            	if(customerIds != null){
            		customer.setCustomerIds(customerIds);
            	}
            	List<CustomerInterest> customerInterests = mapper.selectCustomerInterestsByCustomerId(new Object[] { customerId });
            	if(customerInterests != null){
            		customer.setCustomerInterests(customerInterests);
            	}
            	// Last of seven child queries, so a full customer load costs eight selects in
            	// total, all on the same session.
            	List<CustomerRiskProfile> customerRiskProfiles = mapper.selectCustomerRiskProfilesByCustomerId(new Object[] { customerId });
            	if(customerRiskProfiles != null){
            		customer.setCustomerRiskProfiles(customerRiskProfiles);
            	}
            }

        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }

		// Null when the customer does not exist; otherwise the customer with every non-null child
		// list attached.
		return customer;
	}

	/**
	 * Untuk mendapatkan data customer (hanya data tabel customer)
	 * @param customerId
	 * @return Customer
	 * @throws DataAccessException
	 */
	public Customer getCustomerOnly(UUID customerId) throws DataAccessException{
		// Loads only the customer row, using the same first query as getCustomer but none of the
		// child queries.
		Customer customer = null;

		try
        {
    		// Uses CustomerMapper on this method's own session, which the finally block closes.
    		CustomerMapper mapper = getSession().getMapper(CustomerMapper.class);
            customer = mapper.selectCustomerOnly(new Object[] { customerId });

        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }

		// Null when no customer matches the id.
		return customer;
	}

	/**
	 * Untuk mendapatkan data investment account berdasarkan id-nya
	 * @param invAccountId
	 * @return InvestmentAccount
	 * @throws DataAccessException
	 */
	public InvestmentAccount getInvestmentAccount(UUID invAccountId) throws DataAccessException{
		InvestmentAccount investmentAccount = null;

		try
        {
            // Calls the session's selectOne with a fully qualified statement id instead of a
            // mapper interface, then casts. The string must match the mapped statement's namespace
            // and id exactly, or the call fails and is wrapped as DataAccessException.
            investmentAccount = (InvestmentAccount) getSession().selectOne("draritor.avantrade.foundation.model.domain.InvestmentAccount.selectInvestmentAccountById",
            		new Object[] { invAccountId });

        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }

		// Null when no investment account matches; selectOne raises an error, wrapped above, if
		// several rows match.
		return investmentAccount;
	}

	/**
	 * Untuk mendapatkan data settlement berdasarkan trxId
	 * @param trx id settlement
	 * @return Settlement
	 * @throws DataAccessException
	 */
	public Settlement getSettlement(UUID trxId) throws DataAccessException
    {
        try
        {
            // Single-row settlement select keyed only on the transaction id.
            return getMapper().getSettlement(new Object[] { trxId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

	/**
	 * Untuk mendapatkan data settlement berdasarkan trxId dan trxType
	 * @param trx id settlement
	 * @return Settlement
	 * @throws DataAccessException
	 */
	public Settlement getSettlementByTrxType(UUID trxId, short trxType) throws DataAccessException
    {
        try
        {
            // The UUID and short trxType go together in one Object[], id first; use this form when
            // a transaction id alone could match more than one settlement.
            return getMapper().getSettlementByTrxType(new Object[] { trxId, trxType });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

	/**
	 * Untuk mendapatkan data settlement account berdasarkan trxId
	 * @param trx id settlement
	 * @return SettlementAccount
	 * @throws DataAccessException
	 */
	public SettlementAccount getSettlementAccountLookupByTrxId(UUID trxId) throws DataAccessException
    {
        try
        {
            // Returns the settlement account linked to a transaction, as a single row.
            return getMapper().getSettlementAccountLookupByTrxId(new Object[] { trxId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

	/**
	 * Untuk mendapatkan data settlement account berdasarkan nomor settlement account
	 * @param accountNo
	 * @return SettlementAccount
	 * @throws DataAccessException
	 */
	public SettlementAccount getSettlementAccountLookupByStlAccountNo(String accountNo) throws DataAccessException
    {
        try
        {
            // The account number String is wrapped in a one-element Object[]; null when no account
            // has that number.
            return getMapper().getSettlementAccountLookupByStlAccountNo(new Object[] { accountNo });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }
	
	/**
	 * Untuk mendapatkan list product reksadana
	 * @return List of Product
	 * @throws DataAccessException
	 */
	public List<Product> getUTProducts() throws DataAccessException{
		try
        {
    		// Parameterless list; getUTProductByProductId fetches one product from the same
    		// product data.
    		return getMapper().selectUTProduct();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
	}
	
	/**
	 * Untuk mendapatkan satu product reksadana berdasarkan product id
	 * @param productId
	 * @return Product
	 * @throws DataAccessException
	 */
	public Product getUTProductByProductId(UUID productId) throws DataAccessException{
		try
        {
    		// Single-row select by product UUID; null when no product matches.
    		return getMapper().selectUTProductByProductId(new Object[] {productId});
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
	}
	
	 /**
     * Method ini untuk mendapatkan daftar Selling Agent
     * @return list of Selling Agent
     * @throws DataAccessException
     */
    public List<SellingAgent> getSellingAgents() throws DataAccessException
    {
        try
        {
            // Parameterless list of selling agents; no paging is applied.
            return getMapper().selectSellingAgent();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan primary bank
     * @return
     * @throws DataAccessException
     */
    public List<Bank> getPrimaryBank() throws DataAccessException
    {
        try
        {
            // Returns a list rather than one Bank, so callers must handle zero or several rows.
            return getMapper().getPrimaryBank();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan data dummy customer berdasarkan customer type
     * @param customerType
     * @return
     * @throws DataAccessException
     */
    public List<Map<String,Object>> getDummyCustomer(short customerType) throws DataAccessException
    {
        try
        {
            // Rows come back as column-name maps instead of domain objects; the short customer
            // type is the only filter.
            return getMapper().getDummyCustomer(new Object[] { customerType });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
        }
        finally
        {
            closeSession();
        }
    }
    
    /**
     * Method ini untuk mendapatkan daftar bank
     * @return
     * @throws DataAccessException
     */
    public List<Bank> getBanks() throws DataAccessException
    {
        try
        {
            // Uses selectBankLookup, a separate statement from getListBank and getPrimaryBank.
            return getMapper().selectBankLookup();
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar lookup berdasarkan category, diurutkan berdasarkan code
     * @return
     * @throws DataAccessException
     */
    public List<LookupDetail> getLookupByCategoryOrderByCode(LookupCategory category) throws DataAccessException
    {
        try
        {
            // Same category parameter as getLookupByCategory, but a separate statement that sorts
            // by code.
            return getMapper().selectLookupByCategoryOrderByCode(category);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }
    
    /**
     * Digunakan untuk mapping account Gain Loss/Capital Change
     * @return
     * @throws DataAccessException
     */
    public List<LookupDetail> getLookupByCategoryForAccountGLCC(LookupCategory category, String code) throws DataAccessException
    {
        try
        {
            // Category and code go together in one Object[], category first, and the result may
            // hold several lookup rows.
            return getMapper().selectLookupByCategoryForAccountGLCC(new Object[] {category, code});
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);

            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }
    
    /**
     * Method ini untuk mendapatkan tanggal customer risk profile 
     * @return
     * @throws DataAccessException
     */
    public CustomerRiskProfileHistory getRiskProfileIssuedDateById(UUID customerId) throws DataAccessException
    {
        try
        {
            // Returns a CustomerRiskProfileHistory through the statement named
            // getCustomerIssuedDateById, keyed by customer id.
            return getMapper().getCustomerIssuedDateById(new Object[] { customerId });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Method ini untuk mendapatkan daftar settlement account berdasarkan customer dan investment account
     * @param customerId
     * @param invAccountId
     * @return
     * @throws DataAccessException
     */
    public List<SettlementAccountExt> getSettlementAccount(UUID customerId, UUID invAccountId) throws DataAccessException
    {
        try
        {
            // Customer id first, then investment account id; an account pair with no settlement
            // accounts gives an empty list.
            return getMapper().selectSettlementAccByInvAccId(new Object[] { customerId, invAccountId } );
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
        }
        finally
        {
            closeSession();
        }
    }


    /**
     * @param customerId
     * @param invAccountId
     * @param currencyCode
     * @return List<SettlementAccountExt>
     */
    public List<SettlementAccountExt> getSettlementAccount(UUID customerId, UUID invAccountId, String currencyCode) throws DataAccessException
    {
        try
        {
            // Adds the currency code as a third array element to the two-id filter of the overload
            // above.
            return getMapper().selectCustomerSettlementAccountsByInvestmentAccountAndCurrencyCode(new Object[] { customerId, invAccountId, currencyCode });
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    /**
     * Builds the parameter array before the try; creating it cannot fail, so only the query itself
     * is guarded.
     */
    public List<Sales> selectSalesByBranch(UUID branchId) throws DataAccessException
    {
    	Object[] param = new Object[] { branchId };

        try
        {
            // Runs selectSalesByBranch, which is a different mapped statement from
            // selectSalesByBranchId below even though both take the same one-element array.
            return getMapper().selectSalesByBranch(param);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }
    
    public List<Sales> selectSalesByBranchId(UUID branchId) throws DataAccessException
    {
    	Object[] param = new Object[] { branchId };

        try
        {
            // Same branch id array as selectSalesByBranch but a separate statement, so the two
            // methods can return different sales lists.
            return getMapper().selectSalesByBranchId(param);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }

    
    /***
     * Method to retrieve the list of investment manager
     * 
     */
    public List<InvestmentManager> getInvestmentManagers() throws DataAccessException {
    	 try {
             // Parameterless list; getInvManagerById returns a single manager.
             return getMapper().selectInvestmentManagerLookup();
         } catch (Exception e) {
             log.error(e.getMessage(), e);
             throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
         } finally {
             closeSession();
         }
    }
    
    
    /***
     * Method to retrieve list of branches by city code
     * 
     */
    public List<Branch> getBranchesByCityCode(String cityCode) throws DataAccessException
    {
        try
        {
            // The city code String is passed bare; a city without branches gives an empty list.
            return getMapper().selectBranchByCityCode(cityCode);
        }
        catch (Exception ex)
        {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        }
        finally
        {
            closeSession();
        }
    }
    
    /**
	 * Fungsi ini untuk mengenkripsi value password dengan XOR lalu encode Base64
	 * @param inputString
	 * @return
	 */
	private String encryptValue(String inputString)
	{
		// Inverse of decryptValue: XOR the default-charset bytes of the input, then Base64-encode.
		// decryptValue(encryptValue(s)) returns s when both run with the same default charset.
		return org.apache.commons.codec.binary.Base64.encodeBase64String(xor(inputString.getBytes()));
	}
	
	/**
	 * Reverses the stored encoding: Base64-decode the text, XOR with the same key, then build a
	 * String from the bytes.
	 */
	private String decryptValue(String inputString)
	{
		// String.getBytes and new String both use the platform default charset, so decoded text is
		// correct only when the values were encoded under a compatible charset.
		return new String(xor(Base64.decodeBase64(inputString.getBytes())));
	}
	
	// XOR setiap byte input dengan key secara berulang (dipakai untuk enkripsi maupun dekripsi)
	private static byte[] xor(final byte[] input)
	{
	    // The key bytes come from this literal through the default charset; stored values decode
	    // correctly only if they were XORed with the same bytes.
	    String key = "XOR_KEY_PLACEHOLDER";
	    // Output has exactly the input's length, since XOR maps each byte to one byte; an empty
	    // input gives an empty array.
	    final byte[] output = new byte[input.length];
	    // Converted on every call; the key length decides how often the key repeats.
	    final byte[] secret = key.getBytes();
	    // Index into the key, advancing separately from the input position.
	    int spos = 0;
	    for (int pos = 0; pos < input.length; ++pos)
	    {
	        // XOR is its own inverse, since (a ^ k) ^ k equals a, which is why one routine both
	        // encodes and decodes.
	        output[pos] = (byte) (input[pos] ^ secret[spos]);
	        spos += 1;
	        // Wraps the key index: with a 3-byte key and a 7-byte input, the key positions used
	        // are 0, 1, 2, 0, 1, 2, 0.
	        if (spos >= secret.length)
	        {
	            spos = 0;
	        }
	    }

	    // Same length as the input; applying xor twice with this key returns the original bytes.
	    return output;	    
	}

	
	/**
	 * To get lookup data of investment manager based on ID
	 * @param invManagerId
	 * @return InvestmentManager
	 * @throws DataAccessException
	 */
	
	public InvestmentManager getInvManagerById(byte[] invManagerId) throws DataAccessException
	{
		try
		{
			// Unlike the other id lookups, the manager id arrives as a byte[] and is placed in a
			// one-element Object[] as is.
			return getMapper().selectInvManagerLookupById(new Object[] { invManagerId });
		}
		catch (Exception ex)
		{
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally
		{
			closeSession();
		}
	}
}
