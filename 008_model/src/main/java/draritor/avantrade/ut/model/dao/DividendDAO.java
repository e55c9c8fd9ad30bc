/*
 * Reads and writes dividend records through a session mapper. Each public method gets a
 * DividendMapper from getSession(), makes the call and runs closeSession() in a finally block. Any
 * exception is logged and rethrown as a DataAccessException that carries the database-access
 * return code. Updating a dividend does more than the other methods: it looks up the fund price
 * for the same product and NAV date, writes a fund price history entry and calls a repricing
 * stored procedure.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.Dividend;
import draritor.avantrade.ut.model.domain.FundPrice;
import draritor.util.UUIDUtil;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DividendDAO extends CommonDAO {
	private static final Logger log = LogManager.getLogger(DividendDAO.class);
	/**
	 * Returns the insert count from the mapper. closeSession() runs in the finally block whether
	 * or not the insert throws.
	 */
	public int addDividend(Dividend dividend) throws DataAccessException{
		int result=0;
		try {
			DividendMapper dividendMapper=getSession().getMapper(DividendMapper.class);
			result+=dividendMapper.insertDividend(dividend);
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public int updateDividend(Dividend dividend) throws DataAccessException{
		int result=0;
		CallableStatement callableStatement=null;
		try {
			DividendMapper dividendMapper=getSession().getMapper(DividendMapper.class);
			FundPriceMapper fundPriceMapper=getSession().getMapper(FundPriceMapper.class);
			// The history id is made before anything is written, so one value keys the history
			// insert and is passed as the procedure's first argument.
			UUID historyId=UUID.randomUUID();
			// The lookup uses the positional array {productId, navDate} and runs before the
			// dividend update. If no fund price exists for that date, the method only updates the
			// dividend.
			FundPrice fundPrice=fundPriceMapper.getFundPriceByProductAndDate(new Object[]{dividend.getProductId(),dividend.getNavDate()});
			result+=dividendMapper.updateDividend(dividend);
			if(fundPrice!=null){
				// Writes a history entry for this fund price under historyId before the repricing
				// procedure is called.
				result=fundPriceMapper.insertFundPriceHistory(new Object[]{fundPrice.getFundPriceId(),historyId});

				// The procedure takes the history id and fund price id as UUID bytes, then the
				// authenticated user's name and the current time as a Timestamp.
				callableStatement = getSession().getConnection().prepareCall("{call PCKG_UT_FUND_REPRICE.process_fund_reprice(?, ?, ?, ?)}");
				callableStatement.setBytes(1, UUIDUtil.convertToBytes(historyId));
				callableStatement.setBytes(2, UUIDUtil.convertToBytes(fundPrice.getFundPriceId()));
				callableStatement.setString(3, SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				callableStatement.setTimestamp(4, new Timestamp(new Date().getTime()));
				callableStatement.execute();
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// The statement exists only when a fund price was found, hence the null check. It is
			// closed before closeSession() runs.
			if (callableStatement!=null){
				try {
					callableStatement.close();
				} catch (SQLException e) {
					log.error(e.getMessage(),e);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
				}
			}
			closeSession();
		}
		
		return result;
	}
	
	public Dividend getDividend(UUID dividendId) throws DataAccessException{
		Dividend dividend=null;
		try {
			DividendMapper dividendMapper=getSession().getMapper(DividendMapper.class);
			// The id goes in as a one-element positional array. The method returns whatever the
			// mapper yields, starting from null.
			dividend=dividendMapper.selectDividendById(new Object[]{dividendId});
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return dividend;
	}
	
	public Dividend getDividendByDate(UUID productId, Date navDate) throws DataAccessException{
		Dividend dividend=null;
		try {
			DividendMapper dividendMapper=getSession().getMapper(DividendMapper.class);
			dividend=dividendMapper.getDividendByDate(new Object[]{productId,navDate});
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return dividend;
	}
	
	public long countDividendByCode(UUID productId,Date navDate) throws DataAccessException{
		long result=0;
		try {
			DividendMapper dividendMapper=getSession().getMapper(DividendMapper.class);
			// Uses the same {productId, navDate} parameter order as getDividendByDate.
			result=dividendMapper.countDividendByCode(new Object[]{productId,navDate});
			
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	public Date getDividendVersionDate(UUID dividendId) throws DataAccessException{
		Date versionDate=null;
		try {
			DividendMapper dividendMapper=getSession().getMapper(DividendMapper.class);
			// Fetches only the version date for the id instead of loading the whole Dividend.
			versionDate= dividendMapper.getDividendVersionDate(new Object[]{dividendId});
		} catch (Exception ex) {
			log.error(ex.getMessage(),ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return versionDate;
	}
	
}
