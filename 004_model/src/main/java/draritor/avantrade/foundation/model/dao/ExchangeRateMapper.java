/*
 * MyBatis mapper behind ExchangeRateDAO. Writes return affected-row counts, except the upsert.
 * Lookups take positional Object[] values, such as year then month for the listing and count, and
 * the paged list applies RowBounds.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.domain.ExchangeRate;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface ExchangeRateMapper {
	
	/**
	 * Declared void, so the statement's row count is discarded.
	 */
	public void insertOrUpdateExchangeRate(ExchangeRate anExchangeRate);
	
	public int addExchangeRate(ExchangeRate anExchangeRate);
	
    public int updateExchangeRate(ExchangeRate anExchangeRate);

	public int deleteExchangeRate(ExchangeRate anExchangeRate);

	public ExchangeRate selectByPrimaryKey(Object[] params);

	public List<ExchangeRate> selectExchangeRate(Object[] params, RowBounds rowBounds);

	public long selectCountExchangeRate(Object[] params);

	public long selectCountExchangeRateByCode(Object[] objects);

	public Date selectExchangeRateVersionDateById(Object[] objects);

	public ExchangeRate selectByCurrencyCode(Object[] objects);
}
