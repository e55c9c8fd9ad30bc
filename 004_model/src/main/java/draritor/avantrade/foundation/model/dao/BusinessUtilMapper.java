/*
 * Declares holiday and business-day queries; all but countHolidayByDate take positional Object[]
 * parameters in the order BusinessUtilDAO builds them.
 */
package draritor.avantrade.foundation.model.dao;

import java.util.Date;

/**
 * Business day utility mapper
 */
public interface BusinessUtilMapper {

    long countHolidayByDate(Date date);

    long countHolidayByProductType(Object[] params);

    Date getPrevBusinessDay(Object[] params);

    Date getNextBusinessDay(Object[] params);

    Date getNextBusinessDayByProduct(Object[] params);


}
