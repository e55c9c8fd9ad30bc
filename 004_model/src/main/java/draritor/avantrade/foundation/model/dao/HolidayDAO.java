/*
 * Stores holidays together with their product type and religion link rows through HolidayMapper,
 * and serves paged searches and counts. Each method opens the session's mapper, logs any exception
 * and rethrows it as a DataAccessException with the database-access code, then closes the session
 * in finally. Insert and update return the summed counts of the holiday row and all link rows
 * touched.
 */
package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HolidayDAO extends CommonDAO {

	private static final Logger log = LogManager.getLogger(HolidayDAO.class);

	/**
	 * The link rows are keyed by holiday.getHolidayId() read after insertHoliday, so the id must
	 * be on the object by then. For example, one holiday with two product types and one religion
	 * returns 1 + 2 + 1 = 4 if each insert returns 1.
	 */
	public int addHoliday(Holiday holiday) throws DataAccessException {
		int result = 0;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			result = mapper.insertHoliday(holiday);
			// Product links pass the whole ProductType object to the mapper, whereas religion
			// links below pass only the lookup detail id.
			for (ProductType productType : holiday.getProductTypes())
				result += mapper.insertHolidayProduct(new Object[] { holiday.getHolidayId(), productType });
			for (LookupDetail religion : holiday.getReligions())
				result += mapper.insertHolidayReligion(new Object[] { holiday.getHolidayId(), religion.getLookupDtlId() });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public int updateHoliday(Holiday holiday) throws DataAccessException {
		int result = 0;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			result = mapper.updateHoliday(holiday);
			// replace the product and religion links with the current ones
			result += mapper.deleteHolidayProduct(new Object[] { holiday.getHolidayId() });
			// Both link sets are cleared before re-inserting, so the stored links end up equal to
			// the lists on the object. The returned sum also includes the deleted rows.
			result += mapper.deleteHolidayReligion(new Object[] { holiday.getHolidayId() });
			for (ProductType productType : holiday.getProductTypes())
				result += mapper.insertHolidayProduct(new Object[] { holiday.getHolidayId(), productType });
			for (LookupDetail religion : holiday.getReligions())
				result += mapper.insertHolidayReligion(new Object[] { holiday.getHolidayId(), religion.getLookupDtlId() });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public int deleteHoliday(Holiday holiday) throws DataAccessException {
		int result = 0;

		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			// Removes the holiday row through the mapper, which receives the whole Holiday object.
			result = mapper.deleteHoliday(holiday);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public Holiday getHoliday(UUID holidayId) throws DataAccessException {
		Holiday holiday = null;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			holiday = mapper.selectHolidayById(new Object[] { holidayId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return holiday;
	}

	public List<Holiday> listHoliday(int year, String description, int offset, int limit) throws DataAccessException {
		List<Holiday> holidays = null;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			// RowBounds makes MyBatis skip offset rows and return at most limit rows. The
			// description is wrapped in wildcards for a partial match and the year is a further
			// filter.
			holidays = mapper.selectHolidays(new Object[] { year, StringUtil.wrappedByWildCard(description) }, new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return holidays;
	}

	public List<Holiday> listHolidayAll(String description, int offset, int limit) throws DataAccessException {
		List<Holiday> holidays = null;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			// Works like listHoliday without the year filter.
			holidays = mapper.selectHolidayAll(new Object[] { StringUtil.wrappedByWildCard(description) }, new RowBounds(offset, limit));
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return holidays;
	}

	public long countHoliday(int year, String description) throws DataAccessException {
		long result = 0;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			// Takes the same year and wrapped description as listHoliday, so the count matches the
			// total that listHoliday pages through.
			result = mapper.countHoliday(new Object[] { year, StringUtil.wrappedByWildCard(description) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public long countHolidayAll(String description) throws DataAccessException {
		long result = 0;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			// Counterpart of listHolidayAll, with the same wrapped description and no year.
			result = mapper.countHolidayAll(new Object[] { StringUtil.wrappedByWildCard(description) });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Counts holidays by their date, passed to the mapper as the only element of the parameter
	 * array.
	 */
	public long countHolidayByCode(Date holidayDate) throws DataAccessException {
		long result = 0;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			result = mapper.countHolidayByCode(new Object[] { holidayDate });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public Date getHolidayVersionDate(UUID holidayId) throws DataAccessException {
		Date date = null;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			date = mapper.getHolidayVersionDate(new Object[] { holidayId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return date;
	}

	/**
	 * Returns the mapper's reference count for one holiday id; callers can check it before
	 * deleting.
	 */
	public long countHolidayRefIntegrity(UUID holidayId) throws DataAccessException {
		long result = 0;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			result = mapper.countHolidayRefIntegrity(new Object[] { holidayId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns the mapper's reference count for a product type id.
	 */
	public long countProductTypeIntegrity(UUID productTypeId) throws DataAccessException {
		long result = 0;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			result = mapper.countProductTypeRefIntegrity(new Object[] { productTypeId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns the mapper's reference count for a religion lookup detail id.
	 */
	public long countReligionIntegrity(UUID lookupDtlId) throws DataAccessException {
		long result = 0;
		try {
			HolidayMapper mapper = getSession().getMapper(HolidayMapper.class);
			result = mapper.countReligionRefIntegrity(new Object[] { lookupDtlId });
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
}
