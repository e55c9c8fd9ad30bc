/*
 * Reads the day offset through the given DAO on every call, parses it and shifts the date with
 * DateUtil.addDays, keeping the time of day. traceCode serves only to tag the debug line.
 */
package draritor.avantrade.foundation.model.util;

import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.ReferenceLookupDAO;
import draritor.avantrade.foundation.model.domain.SysParam;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shifts a date by the day offset held in the INTERNAL_API_BUSINESS_DATE_DIFF system parameter,
 * giving the date the internal API (core banking gateway) is to see.
 */
public class InternalApiDateDiffUtility {

	private static final Logger logger = LogManager.getLogger(InternalApiDateDiffUtility.class);

	/**
	 * The date moved by the offset. A null date counts as now; a missing parameter means no
	 * offset, and a non-numeric value throws NumberFormatException.
	 */
	public static Date computeInternalApiDate(Date date, String traceCode, ReferenceLookupDAO refLookupDAO)
			throws DataAccessException {
		Date base = date == null ? new Date() : date;
		SysParam dateDiff = refLookupDAO.getSysParamById(SysParamId.INTERNAL_API_BUSINESS_DATE_DIFF);
		// Integer.parseInt does not trim, so " 1" throws as well. "-1" shifts to the day before,
		// and a null parameter value also throws NumberFormatException.
		int days = dateDiff == null ? 0 : Integer.parseInt(dateDiff.getParamValue());
		// With no parameter, days is 0 and the base date comes back unchanged, or the current time
		// when the date was null.
		Date shifted = DateUtil.addDays(base, days);
		if (logger.isDebugEnabled()) {
			logger.debug("[{}][Utility] internal API date: {} (offset {} days)", traceCode, shifted, days);
		}
		return shifted;
	}
}
