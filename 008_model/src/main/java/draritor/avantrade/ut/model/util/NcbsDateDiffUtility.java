/*
 * Shifts a date by a whole number of days taken from the NCBS_BUSINESS_DATE_DIFF system parameter.
 * The parameter is read through the supplied ReferenceLookupDAO on every call, so a changed value
 * takes effect without a restart. Each step is logged at debug level, tagged with the caller's
 * trace code.
 */
package draritor.avantrade.ut.model.util;

import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NcbsDateDiffUtility {

    private static final Logger logger = LogManager.getLogger(NcbsDateDiffUtility.class);

    public static Date computeNcbsDate(Date avtDate, String traceCode, ReferenceLookupDAO refLookupDAO) throws DataAccessException, NumberFormatException {
        if (avtDate == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("[{}][Utility] avtDate is null. Setting the value to currrent date.", traceCode);
            }
            // A null date falls back to the current moment, so the method never returns null
            // because of a missing input.
            avtDate = new Date();
        }

        SysParam ncbsBusinessDateDiffSysPar = refLookupDAO.getSysParamById(SysParamId.NCBS_BUSINESS_DATE_DIFF);
        if (logger.isDebugEnabled()) {
            logger.debug("[{}][Utility] ncbsBusinessDateDiffSysPar: {}", traceCode, ncbsBusinessDateDiffSysPar);
        }

        // A missing parameter means an offset of 0, so the date comes back unshifted. A
        // non-numeric or null value throws NumberFormatException, which the method declares.
        int ncbsBusinessDateDiff = (ncbsBusinessDateDiffSysPar == null) ? 0 : Integer.valueOf(ncbsBusinessDateDiffSysPar.getParamValue());

        if (logger.isDebugEnabled()) {
            logger.debug("[{}][Utility] ncbsBusinessDateDiff: {}", traceCode, ncbsBusinessDateDiff);
            logger.debug("[{}][Utility] avtDate: {}", traceCode, avtDate);
        }

        // The offset goes to DateUtil.addDays exactly as configured, so its sign and size come
        // straight from the parameter.
        Date ncbsDate = DateUtil.addDays(avtDate, ncbsBusinessDateDiff);

        if (logger.isDebugEnabled()) {
            logger.debug("[{}][Utility] ncbsDate: {}", traceCode, ncbsDate);
        }

        return ncbsDate;
    }
}
