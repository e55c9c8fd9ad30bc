/*
 * Answers holiday and business-day questions. Weekends are detected locally with a Calendar; other
 * holidays come from BusinessUtilDAO counts for the date truncated to midnight, optionally scoped
 * to a product type. Single-step next-business-day walks forward one day at a time through
 * isHoliday, while the interval overloads hand the whole computation to the DAO. Overloads without
 * a date use the current time, and non-DraritorException failures are logged and wrapped with the
 * ERROR_MANAGER code.
 */
package draritor.avantrade.foundation.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.BusinessUtilDAO;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BusinessUtil {

	private static final Logger log = LogManager.getLogger(BusinessUtil.class);
	
    /**
     * Uses the default time zone; Saturday and Sunday count as holidays whatever the DAO holds.
     */
    protected boolean isWeekendHoliday(Date date) {
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every isBusinessDay overload is the negation of the matching isHoliday overload.
     */
    public boolean isBusinessDay() throws DraritorException {
        return !isHoliday();
    }

    public boolean isBusinessDay(UUID productTypeId) throws DraritorException {
        return !isHoliday(productTypeId);
    }

    public boolean isBusinessDay(Date date) throws DraritorException {
        return !isHoliday(date);
    }

    public boolean isBusinessDay(Date date, UUID productTypeId) throws DraritorException {
        return !isHoliday(date, productTypeId);
    }

    public boolean isHoliday() throws DraritorException {
        Date date = new Date();
        return isHoliday(date);
    }

    public boolean isHoliday(UUID productTypeId) throws DraritorException {
        Date date = new Date();
        return isHoliday(date, productTypeId);
    }

    public boolean isHoliday(Date date) throws DraritorException {
    	
    	boolean holiday = false;
    	try {
    		// Weekends return before any DAO lookup.
    		if (isWeekendHoliday(date)) {
    			// the date falls on a weekend
    			
                return true;
            }
    		
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(date);
    		// Truncates to midnight, so 14:35 on a Wednesday is queried as 00:00 of that
    		// Wednesday.
    		cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.set(Calendar.MINUTE, 0);
    		cal.set(Calendar.SECOND, 0);
    		cal.set(Calendar.MILLISECOND, 0);
    		
    		// check if the date is a registered holiday
    		BusinessUtilDAO dao = (BusinessUtilDAO) ContextHelper.getApplicationContext().getBean("BusinessUtilDAO");
    		long result = dao.countHolidayByDate(cal.getTime());
    		if(result > 0){
                holiday = true;
    		}
			
			return holiday;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
    }

    public boolean isHoliday(Date date, UUID productTypeId) throws DraritorException {
    	
    	boolean holiday = false;
    	try {
    		if (isWeekendHoliday(date)) {
    			// the date falls on a weekend
    			
                return true;
            }
    		
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(date);
    		cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.set(Calendar.MINUTE, 0);
    		cal.set(Calendar.SECOND, 0);
    		cal.set(Calendar.MILLISECOND, 0);
    		
    		// check if the date is a registered holiday for the product type
    		BusinessUtilDAO dao = (BusinessUtilDAO) ContextHelper.getApplicationContext().getBean("BusinessUtilDAO");
    		// Same as isHoliday(Date) but the count is limited to holidays registered for the
    		// product type.
    		long result = dao.countHolidayByProductType(cal.getTime(), productTypeId);
    		if(result > 0){
                holiday = true;
    		}
			
			return holiday;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
    }
    
    /**
     * Passes the date untruncated, skips the weekend check and does not wrap exceptions.
     */
    public Date getPrevBusinessDay(Date currentDate) throws DraritorException {
    	BusinessUtilDAO dao = (BusinessUtilDAO) ContextHelper.getApplicationContext().getBean("BusinessUtilDAO");
    	return dao.getPrevBusinessDay(currentDate);
    }

    public Date getNextBusinessDay() throws DraritorException {
        Date date = new Date();
        return getNextBusinessDay(date);
    }

    public Date getNextBusinessDay(UUID productTypeId) throws DraritorException {
        Date date = new Date();
        return getNextBusinessDay(date, productTypeId);
    }

    /**
     * Starts one day after the input and steps while isHoliday is true: from a Friday, Saturday
     * and Sunday are skipped, and if Monday is a registered holiday the result is Tuesday. Each
     * weekday checked costs one DAO call.
     */
    public Date getNextBusinessDay(Date date) throws DraritorException {

        Date nextDay = DateUtil.getNextDate(date, 1);
        while (isHoliday(nextDay)) {
            nextDay = DateUtil.getNextDate(nextDay, 1);
        }

        return nextDay;
    }

    public Date getNextBusinessDay(Date date, UUID productTypeId) throws DraritorException {

        Date nextDay = DateUtil.getNextDate(date, 1);
        // Product-scoped variant of the same walk.
        while (isHoliday(nextDay, productTypeId)) {
            nextDay = DateUtil.getNextDate(nextDay, 1);
        }

        return nextDay;
    }

    /**
     * Interval overloads with no date start from now.
     */
    public Date getNextBusinessDay(int interval) throws DraritorException {
        Date date = new Date();
        return getNextBusinessDay(date, interval);
    }

    public Date getNextBusinessDay(UUID productTypeId, int interval) throws DraritorException {
        Date date = new Date();
        return getNextBusinessDay(date, productTypeId, interval);
    }

    /**
     * Only the midnight truncation happens here; the weekend rule of isWeekendHoliday is not
     * applied, so the result is whatever the DAO computes for the interval.
     */
    public Date getNextBusinessDay(Date date, int interval) throws DraritorException {

    	Date nextDay = null;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			BusinessUtilDAO dao = (BusinessUtilDAO) ContextHelper.getApplicationContext().getBean("BusinessUtilDAO");
			nextDay = dao.getNextBusinessDay(cal.getTime(), interval);
			
			return nextDay;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
    }

    public Date getNextBusinessDay(Date date, UUID productTypeId, int interval) throws DraritorException {

    	Date nextDay = null;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			BusinessUtilDAO dao = (BusinessUtilDAO) ContextHelper.getApplicationContext().getBean("BusinessUtilDAO");
			// Same as the unscoped interval overload but the DAO lookup is limited to the product
			// type.
			nextDay = dao.getNextBusinessDayByProduct(cal.getTime(), productTypeId, interval);
			
			return nextDay;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
    }

}
