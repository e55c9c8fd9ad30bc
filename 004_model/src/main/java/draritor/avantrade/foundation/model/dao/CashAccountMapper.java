/*
 * Declares insert, update, delete and lookup statements for cash accounts; inserts, lookups and
 * deletes by selling agent take positional Object[] parameters, while update and single delete
 * take the CashAccount itself.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.CashAccount;

import java.util.List;

public interface CashAccountMapper {
	int insertCashAccount(Object[] params);

	int deleteCashAccount(CashAccount selectedCashAccount);
	
	int updateCashAccount(CashAccount cashAccount);

	List<CashAccount> selectCashAccountBySellingAccountId(Object[] params);

	int deleteCashAccountBySellingAgent(Object[] params);
}
