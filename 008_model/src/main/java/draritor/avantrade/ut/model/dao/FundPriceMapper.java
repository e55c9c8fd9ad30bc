/*
 * Declares the MyBatis mapper operations that FundPriceDAO calls for prices, price history,
 * validation counts and NAV processing jobs. Most take a positional Object[] built by the DAO, so
 * the element order in each DAO call must match the query bound to that method. The int returns
 * from insert and update methods are the affected row counts that the DAO adds up.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.avantrade.ut.model.domain.FundPriceProcess;
import draritor.avantrade.ut.model.domain.ProtectedAccountInformation;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * Mapper interface for fund price related operations.
 */
public interface FundPriceMapper {
	public FundPrice selectFundPriceById(Object[] params);

	public int insertFundPrice(FundPrice fundPrice);

	public int updateFundPrice(FundPrice fundPrice);

	public int insertFundPriceHistory(Object[] params);

	public List<FundPrice> listFundPriceByGroupId(Object[] params);

	public FundPrice getFundPriceByProductAndDate(Object[] params);

	public FundPrice getLatestFundPriceByProduct(Object[] params);

	/**
	 * MyBatis applies the RowBounds offset and limit to this query's results, which is how the DAO
	 * pages through a date range.
	 */
	public List<FundPrice> listFundPriceByProductAndDateRange(Object[] params, RowBounds rowBounds);

	public Date getFundPriceVersionDate(Object[] params);

	public long countOutTransaction(Object[] params);

	public long countPricesBySwitchingTrx(Object[] params);

	public long countNotPassedCutoff(Object[] params);

	public int checkPendingAssetTransfer(Object[] params);

	public long countFundPriceByProductAndDateRange(Object[] params);

	public int checkDuplicateNAV(Object[] params);

	public long countFundPriceByProductAndDate(Object[] params);

	public int checkDividendAccount(Object[] params);

	public List<ProtectedAccountInformation> getDividendAccountWithDiffCurrency(Object[] params);
	
	public int insertFundPriceProcess(FundPriceProcess fundPriceProcess);
	
	/**
	 * Takes no parameters; which jobs count as still to be processed is decided entirely by the
	 * query bound to this method.
	 */
	public List<FundPriceProcess> getFundPriceProcessesToBeProcessed();
	
	public int updateFundPriceProcessStatusAndRetryCount(Object[] params);
}
