/*
 * Wraps ExchangeRateMapper so that each public method runs one mapped statement. Each method
 * fetches the mapper through a fresh getSession call and returns the mapper's result. Any failure
 * is logged and rethrown as a DataAccessException carrying the database-access code and the cause,
 * and the session is closed in finally. Rates can be inserted, upserted, updated, deleted, read by
 * id or currency code, listed in pages by month and year, counted, and queried for their version
 * date.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.ExchangeRate;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExchangeRateDAO extends CommonDAO{

	private static final Logger log = LogManager.getLogger(ExchangeRateDAO.class);

	/**
	 * Called once per operation; the session it draws from is closed by the calling method's
	 * finally block.
	 */
	private ExchangeRateMapper getMapper() {
		return getSession().getMapper(ExchangeRateMapper.class);
	}

	/**
	 * Returns nothing, so callers cannot tell from here whether a row was inserted or updated.
	 */
	public void insertOrUpdateExchangeRate(ExchangeRate exchangeRate) throws DataAccessException {
		try {
			getMapper().insertOrUpdateExchangeRate(exchangeRate);
		} catch (Exception ex) {
			// Log4j fills the placeholder from the leading argument and treats the trailing
			// exception as the throwable, so the stack trace is logged as well.
			log.error("Failed to insert or update exchange rate : {}", ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	public int addExchangeRate(ExchangeRate exchangeRate) throws DataAccessException {
		try {
			return getMapper().addExchangeRate(exchangeRate);
		} catch (Exception ex) {
			log.error("Failed to add exchange rate : {}", ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	public int updateExchangeRate(ExchangeRate exchangeRate) throws DataAccessException {
		try {
			return getMapper().updateExchangeRate(exchangeRate);
		} catch (Exception ex) {
			log.error("Failed to update exchange rate : {}", ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	public int deleteExchangeRate(ExchangeRate exchangeRate) throws DataAccessException {
		try {
			return getMapper().deleteExchangeRate(exchangeRate);
		} catch (Exception ex) {
			log.error("Failed to delete exchange rate : {}", ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	public ExchangeRate getExchangeRate(UUID exchangeRateId) throws DataAccessException {
		try {
			return getMapper().selectByPrimaryKey(new Object[] { exchangeRateId });
		} catch (Exception ex) {
			log.error("Failed to get exchange rate {} : {}", exchangeRateId, ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * The array puts year before month, the reverse of this method's parameter order, so the
	 * statement reads year at index 0. offset and limit become RowBounds: offset 20 with limit 10
	 * skips 20 rows and returns up to the next 10.
	 */
	public List<ExchangeRate> listExchangeRate(int month, int year, int offset, int limit) throws DataAccessException {
		try {
			return getMapper().selectExchangeRate(new Object[] { year, month }, new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error("Failed to fetch list exchange rate [year : {}] [month : {}] : {}", year, month, ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Uses the same year-then-month array as listExchangeRate but without paging, so it gives the
	 * total that the pages are cut from.
	 */
	public long countExchangeRate(int month, int year) throws DataAccessException {
		try {
			return getMapper().selectCountExchangeRate(new Object[] { year, month });
		} catch (Exception ex) {
			log.error("Failed to getch count exchange rate [year : {}] [month : {}] : {}", year, month, ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Counts rates for one currency code and date, passing the Date exactly as given.
	 */
	public long countExchangeRateByCode(String ccy, Date date) throws DataAccessException {
		try {
			return getMapper().selectCountExchangeRateByCode(new Object[] { ccy, date });
		} catch (Exception ex) {
			log.error("Failed to count exchange rate [ccy : {}] [date : {}] : {}", ccy, date, ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/**
	 * Returns the stored version date for the id, or null when no row matches.
	 */
	public Date getExchangeRateVersionDate(UUID exchangeRateId) throws DataAccessException {
		try {
			return getMapper().selectExchangeRateVersionDateById(new Object[] { exchangeRateId });
		} catch (Exception ex) {
			log.error("Failed to get exchange rate version date {} : {}", exchangeRateId, ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Overload of the UUID lookup that selects by currency code instead. It returns one rate or
	 * null; if more than one row matches, MyBatis throws, and the exception is wrapped here.
	 */
	public ExchangeRate getExchangeRate(String currencyCode) throws DataAccessException {
		try {
			return getMapper().selectByCurrencyCode(new Object[] { currencyCode });
		} catch (Exception ex) {
			log.error("Failed to get exchange rate by currency {} : {}", currencyCode, ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
}
