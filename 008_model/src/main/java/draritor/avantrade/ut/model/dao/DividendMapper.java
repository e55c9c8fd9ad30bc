/*
 * Declares the queries DividendDAO runs: the lookups and the count take positional Object[]
 * arrays, while insert and update take a whole Dividend.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.Dividend;

import java.util.Date;

public interface DividendMapper {
	public Dividend selectDividendById(Object[] params);
	public int insertDividend(Dividend dividend);
	public int updateDividend(Dividend dividend);
	public Dividend getDividendByDate(Object[] params);
	public long countDividendByCode(Object[] params);
	public Date getDividendVersionDate(Object[] params);
}
