/*
 * Most methods take positional parameters in an Object array. MyBatis uses the RowBounds argument
 * to skip and limit result rows, and no method declares a checked exception.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Bank;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface BankMapper
{
	public long selectCountBankByCode(String code);
	public Bank selectBankById(Object[] uuid);
	public long selectCountBankByCodeOrName(Object[] criteria);
	public List<Bank> selectBankByCodeAndName(Object[] criteria, RowBounds rowBounds);
	public Date selectVersionDate(Object[] uuid);
	public int deleteBank(Bank data);
	public int updateBank(Bank data);
	public int insertBank(Bank data);
	public int countSettlementAccountsForIntegrity(Object[] params);
}
