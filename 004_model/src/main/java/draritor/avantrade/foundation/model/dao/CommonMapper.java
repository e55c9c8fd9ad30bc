/*
 * MyBatis mapper used by CommonDAO. Each method is bound to a mapped statement that takes a
 * positional Object array, and the list methods accept a RowBounds that MyBatis applies to page
 * the rows.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SettlementAccountExt;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface CommonMapper {

	/**
	 * Returns a boxed Long; the count methods in CommonDAO unbox it into a long.
	 */
	Long countCustomer(Object[] param);
	
	List<Customer> listCustomers(Object[] param, RowBounds rowBounds);
	
	String getInvAccountNumbers(Object[] param);

	String getInvAccountNumbersSA(Object[] param);

	InvestmentAccountExt getInvAccountByTrxId(Object[] param);
	
	List<InvestmentAccountExt> listInvestmentAccount(Object[] param);
	
	InvestmentAccountExt selectInvestmentAccount(Object[] param);

	List<InvestmentAccountExt> selectInvestmentAccountBulk(Object[] param, RowBounds rowBounds);

	Long countInvestmentAccountBulk(Object[] param);

	List<SettlementAccountExt> selectSettlementForRedemption(Object[] param);

}
