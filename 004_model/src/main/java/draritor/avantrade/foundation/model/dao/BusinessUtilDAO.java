package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;

import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DAO for business day and holiday utilities
 */
public class BusinessUtilDAO extends DAOHelper {
    private static final Logger log = LogManager.getLogger(BusinessUtilDAO.class);


    /**
     * check is date is a holiday date or not
     *
     * @param date
     * @return number of row which represent the date is holiday or not
     */
    public long countHolidayByDate(Date date) throws DataAccessException {
        // The raw row count is returned. Per the description above, 0 means the date is not a
        // holiday.
        long count = 0;
        // Each method opens its own session and closes it in finally, so no session outlives a
        // call.
        try {
            BusinessUtilMapper mapper = getSession().getMapper(BusinessUtilMapper.class);
            count = mapper.countHolidayByDate(date);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return count;
    }

    /**
     * check is date is a holiday date or not by the date / day for certain prodduct
     *
     * @param date
     * @param productTypeId
     * @return date is holiday or not
     * @throws DataAccessException
     */
    public long countHolidayByProductType(Date date, UUID productTypeId) throws DataAccessException {
        long count = 0;
        try {
            BusinessUtilMapper mapper = getSession().getMapper(BusinessUtilMapper.class);
            // Array order is date, then productTypeId, as read by the mapped statement.
            count = mapper.countHolidayByProductType(new Object[]{date, productTypeId});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }

        return count;
    }

    /**
     * get the previous business date from a certain date
     *
     * @param date
     * @return previous business date from given date
     * @throws DataAccessException
     */
    public Date getPrevBusinessDay(Date date) throws DataAccessException {
        Date prevDay = null;
        try {
            BusinessUtilMapper mapper = getSession().getMapper(BusinessUtilMapper.class);
            // Returns null when the statement yields no row.
            prevDay = mapper.getPrevBusinessDay(new Object[]{date});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return prevDay;
    }

    /**
     * get the next business date from a certain date
     *
     * @param date
     * @return next business date from given date
     * @throws DataAccessException
     */
    public Date getNextBusinessDay(Date date, Integer interval) throws DataAccessException {
        Date nextDay = null;
        try {
            BusinessUtilMapper mapper = getSession().getMapper(BusinessUtilMapper.class);
            // interval is an Integer passed through unchanged, so a null reaches the statement as
            // a null parameter.
            nextDay = mapper.getNextBusinessDay(new Object[]{date, interval});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return nextDay;
    }

    /**
     * get next business date from certain date for certain product
     *
     * @param date
     * @param productTypeId
     * @return
     * @throws DataAccessException
     */
    public Date getNextBusinessDayByProduct(Date date, UUID productTypeId, Integer interval) throws DataAccessException {
        Date nextDay = null;
        try {
            BusinessUtilMapper mapper = getSession().getMapper(BusinessUtilMapper.class);
            // Array order is date, productTypeId, interval. It differs from getNextBusinessDay
            // only by the product type inserted in the middle.
            nextDay = mapper.getNextBusinessDayByProduct(new Object[]{date, productTypeId, interval});
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
        } finally {
            closeSession();
        }
        return nextDay;
    }

}
