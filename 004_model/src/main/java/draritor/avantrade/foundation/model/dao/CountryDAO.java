/*
 * Reads and updates country records through a MyBatis CountryMapper, one mapper call per public
 * method. Each method gets a mapper from the session held by CommonDAO, makes a single call, and
 * closes the session in a finally block whether the call succeeds or fails. Any exception is
 * logged and rethrown as a DataAccessException that carries the database-access return code and
 * the original cause. The list and search methods page their results with MyBatis RowBounds. The
 * count and search filters pass each text value through StringUtil.wrappedByWildCard and pack the
 * results into an Object[] before handing them to the mapper.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Country;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * All data access operation of a set of object with a specific uniform interface.
 * For Country specifically.
 *
 */
public class CountryDAO extends CommonDAO {
	/**
	 * Static, so every CountryDAO instance logs to this one logger; each failure path writes the
	 * message and stack trace here before wrapping the exception.
	 */
	private static final Logger log = LogManager
			.getLogger(CountryDAO.class);

	/**
	 * Returns the mapper's affected-row count unchanged, so a caller that needs the row to have
	 * existed must check the value.
	 */
	public int updateCountry(Country country) throws DataAccessException {
		int result = 0;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			result = mapper.updateCountry(country);
		} catch (Exception ex) {
			// Because the catch takes Exception, runtime errors from the mapper are logged and
			// wrapped the same way as checked ones.
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// The finally block runs after the catch has rethrown, so the session is closed on
			// failure as well as on success.
			closeSession();
		}
		return result;
	}

	/**
	 * Returns null when the mapper finds no row; only a thrown exception becomes a
	 * DataAccessException.
	 */
	public Country getCountry(String countryCode) throws DataAccessException {
		Country country = null;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			country = mapper.getCountry(countryCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return country;
	}

        public Country getCountryByShortName(String shortName) throws DataAccessException {
		Country country = null;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			country = mapper.getCountryByShortName(shortName);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return country;
	}
	/**
	 * RowBounds(offset, limit) makes MyBatis skip offset rows and return at most limit rows, so
	 * offset 20 and limit 10 yield rows 21 to 30 of the mapped query.
	 */
	public List<Country> listCountry(int offset, int limit) throws DataAccessException {
		List<Country> listCountry = null;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			listCountry = mapper.listCountry(new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return listCountry;
	}

	public long countCountry() throws DataAccessException {
		long result = 0;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			result = mapper.countCountry();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns whatever date the mapped statement selects for the code, or null if it finds none.
	 */
	public Date getCountryVersionDate(String countryCode) throws DataAccessException {
		Date date = null;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			date = mapper.getCountryVersionDate(countryCode);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return date;
	}

	public long countCountryByCode(String countryCode) throws DataAccessException {
		long result = 0;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			// The code is passed through wrappedByWildCard and placed in a one-element array,
			// which is the parameter shape the mapped statement receives.
			result = mapper.countCountryByCode(new Object[] { StringUtil.wrappedByWildCard(countryCode) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countCountryByName(String countryName) throws DataAccessException {
		long result = 0;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			result = mapper.countCountryByName(new Object[] { StringUtil.wrappedByWildCard(countryName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countCountryByNameAndCode(String countryCode, String countryName) throws DataAccessException {
		long result = 0;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			// The array order is code first, then name; the mapped statement reads its parameters
			// by this position.
			result = mapper.countCountryByNameAndCode(new Object[] { StringUtil.wrappedByWildCard(countryCode),
					StringUtil.wrappedByWildCard(countryName) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public List<Country> searchCountry(String countryCode, String countryName, int offset, int limit)
			throws DataAccessException {
		List<Country> lstCountry = null;
		try {
			CountryMapper mapper = getSession().getMapper(CountryMapper.class);
			// Uses the same code-then-name array as countCountryByNameAndCode and adds RowBounds
			// for paging, so one filter can serve both a total count and a page of rows.
			lstCountry = mapper.searchCountry(new Object[] { StringUtil.wrappedByWildCard(countryCode),
					StringUtil.wrappedByWildCard(countryName) }, new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return lstCountry;
	}

}
