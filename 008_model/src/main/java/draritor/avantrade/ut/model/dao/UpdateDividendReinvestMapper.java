/*
 * Declares the three reinvest statements used by UpdateDividendReinvestDAO: update one setup, list
 * a customer's balances, and fetch last version dates for a list of ids.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.InvestmentBalance;
import draritor.avantrade.ut.model.domain.ReinvestSetup;

import java.util.List;
import java.util.UUID;

public interface UpdateDividendReinvestMapper {
	public int updateReinvestSetup(ReinvestSetup reinvestSetup);
	public List<InvestmentBalance> listInvestmentBalance(Object[] condition);
	public List<ReinvestSetup> listLastVersionDateByReinvestId(List<UUID> reinvest_id);
}
