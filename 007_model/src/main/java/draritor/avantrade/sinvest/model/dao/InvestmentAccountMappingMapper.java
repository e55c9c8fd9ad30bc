/*
 * Declares the statements for investment account mappings that InvestmentAccountMappingDAO and
 * ImportDataDAO call. Lookups return mapping objects, counts or account numbers, and writes return
 * affected-row counts.
 */
package draritor.avantrade.sinvest.model.dao;

import draritor.avantrade.foundation.model.domain.SuspensionType;
import draritor.avantrade.sinvest.model.domain.InvestmentAccountMapping;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.annotations.Param;

public interface InvestmentAccountMappingMapper {
	public SuspensionType getSuspensionType(@Param("invAccId") UUID invAccId);
	
	public List<InvestmentAccountMapping> selectInvestmentMapping(Object[] params);
	
	public List<InvestmentAccountMapping> selectInvMappingByStlAcc(Object[] params);
	
	public InvestmentAccountMapping selectInvMappingByInvAcc(Object[] params);
	
	/**
	 * This is the only method declaring checked exceptions, so every caller has to catch or
	 * rethrow them; the DAO's catch of Exception covers this.
	 */
	public int insertInvAccountMapping(InvestmentAccountMapping invAccountMapping) throws SQLException, Exception;
	
	public int updateInvAccountMapping(InvestmentAccountMapping invAccountMapping);
	
	public int updateInvFundUnitAccount(Object[] params);
	
	public long selectInvAccountMappingByInvFundUnitAccount(Object[] params);
	
	public String selectInvFundUnitAccount(Object[] params);
}
