/*
 * Reads and updates currency records through a MyBatis CurrencyMapper, one mapper call per public
 * method. Each method gets a mapper from the CommonDAO session, makes the call, and closes the
 * session in finally on every path. Failures are logged and rethrown as a DataAccessException with
 * the database-access return code and the cause. Paged reads use RowBounds. The count and search
 * filters pass each text value through StringUtil.wrappedByWildCard inside an Object[]. Several
 * DAO method names differ from the mapper methods they call, so a change to a mapper method must
 * follow the call site, not the DAO name.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * All data access operation of a set of object with a specific uniform interface.
 * For Currency specifically.
 *
 */
public class CurrencyDAO extends CommonDAO {
	/**
	 * Shared static logger; every catch block logs the message and stack trace here before
	 * wrapping.
	 */
	private static final Logger log = LogManager
			.getLogger(CurrencyDAO.class);

	/**
	 * Returns the mapper's affected-row count as is, with no check that a row was changed.
	 */
	public int updateCurrency(Currency currency) throws DataAccessException {
		int result = 0;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			result = mapper.updateCurrency(currency);
		} catch (Exception ex) {
			// Catching Exception means runtime failures from MyBatis are wrapped the same way as
			// checked ones, so callers only have to handle DataAccessException.
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Runs after the catch rethrows, so the session is also closed when the call fails.
			closeSession();
		}
		return result;
	}

	public Currency getCurrency(String currencyCode) throws DataAccessException {
		Currency currency = null;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			// The currency code is the value passed to selectCurrencyById; the result is null when
			// no row matches.
			currency = mapper.selectCurrencyById(currencyCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return currency;
	}

	public List<Currency> listCurrency(int offset, int limit) throws DataAccessException {
		List<Currency> lstCurrency = null;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			// With offset 0 and limit 25, RowBounds returns at most the first 25 rows of the
			// mapped query.
			lstCurrency = mapper.selectCurrency(new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return lstCurrency;
	}

	public List<Currency> listActiveCurrency() throws DataAccessException {
		List<Currency> lstCurrency = null;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			// Unlike listCurrency, no RowBounds is given, so every row the active-currency
			// statement selects is returned in one list.
			lstCurrency = mapper.selectActiveCurrency();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return lstCurrency;
	}

	public long countCurrency() throws DataAccessException {
		long result = 0;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			// Calls selectCountCurrency, which takes no filter, so the total covers all currency
			// rows the statement counts.
			result = mapper.selectCountCurrency();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public Date getCurrencyVersionDate(String currencyCode) throws DataAccessException {
		Date date = null;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			// Returns the date selected for the code, or null if no row matches.
			date = mapper.selectCurrencyVersionDateById(currencyCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return date;
	}

	public long countCurrencyByCode(String currencyCode) throws DataAccessException {
		long result = 0;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			// The code is wrapped and placed alone in an Object[], the parameter shape the mapped
			// count statement expects.
			result = mapper.countCurrencyByCode(new Object[] { StringUtil.wrappedByWildCard(currencyCode) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countCurrencyByName(String currencyName) throws DataAccessException {
		long result = 0;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			result = mapper.countCurrencyByName(new Object[] { StringUtil.wrappedByWildCard(currencyName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countCurrencyByNameAndCode(String currencyCode, String currencyName) throws DataAccessException {
		long result = 0;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			// The positional order is code, then name; swapping them would apply each filter to
			// the other field in the mapped statement.
			result = mapper.countCurrencyByNameAndCode(new Object[] { StringUtil.wrappedByWildCard(currencyCode),
					StringUtil.wrappedByWildCard(currencyName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public List<Currency> searchCurrency(String currencyCode, String currencyName, int offset, int limit)
			throws DataAccessException {
		List<Currency> lstCurrency = null;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			// Builds the same code-then-name array as countCurrencyByNameAndCode and adds
			// RowBounds, so a count and a page can share one pair of filters.
			lstCurrency = mapper
					.searchCurrency(new Object[] { StringUtil.wrappedByWildCard(currencyCode), StringUtil.wrappedByWildCard(currencyName) }, new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return lstCurrency;
	}

        /**
         * Looks up by numeric code with the value unchanged, without wildcard wrapping, and
         * returns null when the mapper finds nothing.
         */
        public Currency selectCurrencyByNumericCode(String numericCode) throws DataAccessException {
		Currency currency = null;
		try {
			CurrencyMapper mapper = getSession().getMapper(CurrencyMapper.class);
			currency = mapper.selectCurrencyByNumericCode(numericCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return currency;
	}
}
