package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.InvestmentManagerSearchResult;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * 
 * <p>
 * Purpose:<br>
 * To define all methods for the persistence mechanism available in persisting InvestmentManager object to the persistent store (database).
 * </p>
 *
 */
public interface InvestmentManagerMapper {

	/**
	 * Save Investment Manager into persistent
	 * 
	 * @param investmentManager
	 * @return
	 */
	int insertInvestmentManager(InvestmentManager investmentManager);
	/**
	 * Save Investment Manager Address into persistent
	 * via The InvManagerId and AddressId
	 * @param objects
	 * @return
	 */
	int insertInvmgrAddress(Object[] objects);
	/**
	 * Save Investment Manager Contact into persistent
	 * via The InvManagerId and Contact
	 * @param objects
	 * @return
	 */
	int insertInvmgrContact(Object[] objects);
	/**
	 * Update existing Investment Manager, using mapper file you have to make sure your query
	 * must be capable to deal with dynamic statements
	 * 
	 * @param investmentManager
	 * @return
	 */
	int updateInvestmentManager(InvestmentManager investmentManager);
	/**
	 * Return Investment Manager object based on the input ID
	 * 
	 * @param objects
	 * @return
	 */
	InvestmentManager selectInvestmentManagerById(Object[] objects);
	/**
	 * Uses to load all investment manager to the memory
	 * 
	 * @return
	 */
	List<InvestmentManagerSearchResult> loadAllInvestmentManagers();
	/**
	 * Return list of investment manager that have Investment Manager Code or Name Matched with 
	 * invManagerName parameter
	 * 
	 * @param invManagerName
	 * @return
	 */
	List<InvestmentManagerSearchResult> selectInvestmentManager(String invManagerName, RowBounds rowBounds);
	/**
	 * Returning total of available investment manager
	 * 
	 * @return
	 */
	long selectCountInvestmentManager();
	/**
	 * Returning total of available investment manager that have invManagerCode as parameter
	 * For paging purpose
	 * 
	 * @param invManagerCode
	 * @return
	 */
	long selectCountInvestmentManagerByCodeForPaging(String invManagerCode);
	/**
	 * Returning total of available investment manager that have invManagerCode as parameter
	 * NO Paging
	 * 
	 * @param invManagerCode
	 * @return
	 */
	long selectCountInvestmentManagerByCode(String invManagerCode);
	/**
	 * Returning version date of the last update made to the investment manager, used to prevent
	 * a user from overwriting another user's change
	 * 
	 * @param objects
	 * @return
	 */
	Date selectInvestmentManagerVersionDateById(Object[] objects);
	/**
	 * Counting child dependency of Investment Manager
	 * 
	 * @param objects
	 * @return
	 */
	long countInvestmentManagerAvailableIntegrity(Object[] objects);
	
}
