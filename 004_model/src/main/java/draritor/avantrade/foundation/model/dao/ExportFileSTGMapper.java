/*
 * Declares a separate mapper interface with the same STG-prefixed query signatures as
 * ExportFileMapper, each returning rows as maps. The subscription query here again takes a plain
 * Object rather than an array.
 */
package draritor.avantrade.foundation.model.dao;

import java.util.List;
import java.util.Map;

public interface ExportFileSTGMapper {

	//=======Report Subcription======
	List<Map<String, Object>> loadTransactionSTGSubscriptionList(Object o);
	
	//=======Report Redemption======
	List<Map<String, Object>> loadTransactionSTGRedemptionList(Object[] objects);
	
	//=======Report Switching======
	List<Map<String, Object>> loadTransactionSTGSwitchingList(Object[] objects);
	
	//=======Report allcustomer======
	List<Map<String, Object>> loadTransactionSTGCustomerList(Object[] objects);
	
	List<Map<String, Object>> loadTransactionSTGSubscriptionDiffCustodyList(Object[] objects);
	
	List<Map<String, Object>> loadTransactionSTGRedemptionDiffCustodyList(Object[] objects);
	
	List<Map<String, Object>> loadTransactionSTGAllCustomerList(Object[] objects);

}
