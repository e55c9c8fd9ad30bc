/*
 * Statement signatures for the IFUA suspension upload. Several take an Object[] whose elements are
 * bound by position, so the order in which callers build the array must match the mapped
 * statement.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.sinvest.model.domain.UploadIfuaSuspensionSTG;

import java.util.List;

public interface UploadIfuaSuspensionMapper {
	Customer selectCustomerByClientCode(Object[] objects); 
	
	List<String> selectInvFundByClientCode(Object[] objects);
	
	Customer selectCustomerBySID(Object[] objects);
	
	int insertUploadIfuaSuspensionSTG(UploadIfuaSuspensionSTG uploadIfuaSuspension);
	
	long countUploadIfuaByCode(String ifuaNo);
	
	int updateSubscriptionSuspension(Object[] objects);
	
	int updateRedemptionSuspension(Object[] objects);
	
	List<Integer> getSuspensionStatus(String ifuaNo);
}
