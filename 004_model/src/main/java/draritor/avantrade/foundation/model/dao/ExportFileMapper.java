/*
 * Declares the export queries as mapper methods that return rows as column-name maps or
 * ProductLookup objects, with most methods taking their parameters packed into one Object array.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.ProductLookup;

import java.util.List;
import java.util.Map;

public interface ExportFileMapper {

	/**
	 * Typed as a plain Object, yet ExportFileDao passes an Object array here, which arrives as
	 * that single argument.
	 */
	List<Map<String, Object>> loadTransactionSubscriptionList(Object o);

	List<Map<String, Object>> loadTransactionRedemptionList(Object[] objects);

	List<Map<String, Object>> loadTransactionSwitchingList(Object[] objects);

	List<ProductLookup> loadProduct();

	List<Map<String, Object>> loadTransactionCustomerList(Object[] objects);

	/**
	 * Returns a primitive short; ExportFileDao.getUseHeaderStatus passes the product id as the
	 * only array element.
	 */
	short getUseHeaderStatus(Object[] objects);
	
	List<ProductLookup> listUTProduct(Object[] objects);

	// =======Report Subcription======
	List<Map<String, Object>> loadTransactionSubscriptionDiffCustodyList(Object[] objects);

	// =======Report Redemption======
	List<Map<String, Object>> loadTransactionRedemptionDiffCustodyList(Object[] objects);

	/**
	 * ExportFileDao passes status, begin date, end date, product id and date format in that order;
	 * the STG variants get a product code in the fourth slot.
	 */
	List<Map<String, Object>> loadTransactionAllCustomerList(Object[] objects);

	// ================================FROM STG================================
	// =======Report Subcription======
	List<Map<String, Object>> loadTransactionSTGSubscriptionList(Object o);

	// =======Report Redemption======
	List<Map<String, Object>> loadTransactionSTGRedemptionList(Object[] objects);

	// =======Report Switching======

	List<Map<String, Object>> loadTransactionSTGSwitchingList(Object[] objects);

	List<Map<String, Object>> loadTransactionSTGCustomerList(Object[] objects);

	List<Map<String, Object>> loadTransactionSTGSubscriptionDiffCustodyList(Object[] objects);

	List<Map<String, Object>> loadTransactionSTGRedemptionDiffCustodyList(Object[] objects);

	List<Map<String, Object>> loadTransactionSTGAllCustomerList(Object[] objects);

	List<Map<String, Object>> loadTransactionAllList(Object[] objects);

	List<Map<String, Object>> loadTransactionSTGAllList(Object[] objects);
	
	// Report Switching Subscription
	List<Map<String, Object>> loadTransactionSwitchingSubList(Object[] objects);
	
	/**
	 * Receives the same five-element array as the non-STG switching subscription query, with a
	 * product code in place of the product id.
	 */
	List<Map<String, Object>> loadTransactionSTGSwitchingSubList(Object[] objects);
	
	// Report Switching Redemption
	List<Map<String, Object>> loadTransactionSwitchingRedList(Object[] objects);
	
	List<Map<String, Object>> loadTransactionSTGSwitchingRedList(Object[] objects);

}
