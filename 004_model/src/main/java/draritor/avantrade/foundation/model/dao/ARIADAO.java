package draritor.avantrade.foundation.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ARIADAO untuk menangani koneksi ke database ARIA
 */
public class ARIADAO extends CommonDAO {
	
	private static final Logger logger = LogManager.getLogger(ARIADAO.class);
	
	/**
	 * Digunakan untuk menghandle load transaksi dari ARIA
	 * @param begin
	 * @param end
	 * @return list dari objek transaksi
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> loadTransactionList(Date begin, Date end) 
			throws DataAccessException {
		// Stays null only when the mapper call throws, and that path rethrows, so this method
		// never returns the initial null itself.
		List<Map<String, Object>> result = null;

		try {
			ARIAMapper mapper = getSession().getMapper(ARIAMapper.class);
			// Both bounds go through DateUtil.getDateOnly here, while the other ARIA loads pass
			// dates as dd/MM/yyyy text.
			result = mapper.loadTransactionList(new Object[] {
					DateUtil.getDateOnly(begin), DateUtil.getDateOnly(end)});
		} catch (Exception ex) {
			// Any failure, including a null date, is logged and rethrown as DataAccessException
			// with the database-access code.
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// Runs on success and failure alike, so the session is closed in every case.
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * Digunakan menghandle load waperd dari ARIA
	 * @param begin
	 * @param end
	 * @return list dari objek waperd
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> loadWaperdList(Date begin, Date end) 
			throws DataAccessException {
		List<Map<String, Object>> result = null;

		try {
			ARIAMapper mapper = 
					getSession().getMapper(ARIAMapper.class);
			// A new formatter is made per call because SimpleDateFormat is not thread-safe. It
			// gives a two-digit day and month with leading zeros and a four-digit year.
			SimpleDateFormat ariaDateFormat = 
					new SimpleDateFormat("dd/MM/yyyy");
			// The order must match the mapped query: begin, end, then today's date.
			result = mapper.loadWaperdList(new Object[] {
					ariaDateFormat.format(begin), 
					ariaDateFormat.format(end),
					DateUtil.getTodayDate()
			});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}

	/**
	 * Digunakan menghandle load aum dari ARIA
	 * @param begin
	 * @param end
	 * @param investmentManager
	 * @return list dari objek aum
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> loadAumList(Date begin, Date end, UUID investmentManager) 
			throws DataAccessException {
		List<Map<String, Object>> result = null;

		try {
			ARIAMapper mapper = 
					getSession().getMapper(ARIAMapper.class);
			SimpleDateFormat ariaDateFormat = 
					new SimpleDateFormat("dd/MM/yyyy");
			// investmentManager goes into the query unchanged, null included.
			result = mapper.loadAumList(new Object[] {
					ariaDateFormat.format(begin), 
					ariaDateFormat.format(end),
					investmentManager
			});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}

}
