/*
 * Declares the import-side lookups and updates that ImportDataDAO calls, one method per statement.
 * Object-array methods rely on slot order, while the single-value methods bind their argument by
 * the name given in @Param.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.UploadFailSidReport;

import java.util.List;
import java.util.UUID;

import org.apache.ibatis.annotations.Param;

public interface ImportDataMapper {
	public Customer selectCustomerByClientCode(Object[] params);
	
	public List<String> selectInvFundByClientCode(Object[] params);
	
	public Customer selectCustomerBySID(Object[] params);
	
	public int insertFailReport(UploadFailSidReport uploadFail);
	
	public String getInvestmentAccountNo(@Param("customerId") UUID customerId);

	public String getIfua(@Param("customerId") UUID customerId);
	
	public UUID getInvAccountId(@Param("customerId") UUID customerId);

	public void updatedCustomerGeneratedData(Object[] params);
	
	public Customer selectCustomerBySettlementAccount(Object[] params);
	
	public void updateCustomerSIDandClientCode(Object[] params);
	
	public void addCustomerNewSIDandClientCode(Object[] params);
	
	public long countInvAccountMappingByInvFundUnitAccount(@Param("ifuaNo") String ifuaNo);
}
