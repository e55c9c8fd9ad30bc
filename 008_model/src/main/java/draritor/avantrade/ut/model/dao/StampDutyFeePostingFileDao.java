/*
 * Reads and updates stamp duty fee settlement and process records through
 * StampDutyFeePostingFileMapper. Each public method obtains a session, makes one mapper call and
 * closes the session in finally. Date arguments are formatted to dd-MM-yyyy strings before
 * binding, so the mapped SQL receives text rather than a Date and must read it in that pattern.
 * Updates return the affected row count. Any exception inside the try is logged and rethrown as
 * DataAccessException with the database access return code.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlementProcesses;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Logger;

public class StampDutyFeePostingFileDao extends CommonDAO {
	
	private static final Logger logger = Logger.getLogger(StampDutyFeePostingFileDao.class);

	public List<StampDutyFeeSettlement> selectSettlementForGenerate(
			Date date) throws DataAccessException {
		// This empty list is overwritten on success and never returned on failure, since the catch
		// block always throws.
		List<StampDutyFeeSettlement> sdfList = new ArrayList<StampDutyFeeSettlement>();
		
		// A local formatter keeps SimpleDateFormat, which is not thread-safe, unshared between
		// concurrent calls; day and month come out zero-padded to two digits. A null date throws
		// here, outside the try, so it escapes unwrapped and no session is opened.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String dateAfterFormat = sdf.format(date);
		try {
			StampDutyFeePostingFileMapper mapper = getSession().getMapper(
					StampDutyFeePostingFileMapper.class);
			sdfList = mapper.selectStampDutyFeeSettlentForPosting(new Object[] {dateAfterFormat});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sdfList;
	}
	
	public int updateFileNameForStampDutyFee(String postingFileName, UUID sdfId) throws DataAccessException{
		int result = 0;
		try {
			StampDutyFeePostingFileMapper mapper = getSession().getMapper(
					StampDutyFeePostingFileMapper.class);
			// The array order, id then file name, is the order the mapped update reads
			// positionally, so swapping them would bind the wrong values.
			Object[] param = {sdfId,postingFileName};
			result = mapper.updateFileNameForStampDutyFee(param);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public int updateStatusOngoingPosted(Integer status, String postingFileName) throws DataAccessException{
		int result = 0;
		try {
			StampDutyFeePostingFileMapper mapper = getSession().getMapper(
					StampDutyFeePostingFileMapper.class);
			// Status first, then file name, for the same positional binding.
			Object[] param = {status,postingFileName};
			result = mapper.updateStatusOngoingPosted(param);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public List<StampDutyFeeSettlementProcesses> selectStampDutyFeeProcesses(Date date) throws DataAccessException{
		List<StampDutyFeeSettlementProcesses> sdfProcessList = new ArrayList<StampDutyFeeSettlementProcesses>();
		// Same formatting and null-date behaviour as selectSettlementForGenerate.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String dateAfterFormat = sdf.format(date);
		try {
			StampDutyFeePostingFileMapper mapper = getSession().getMapper(
					StampDutyFeePostingFileMapper.class);			
			
			sdfProcessList = mapper.selectStampDutyFeeProcesses(new Object[] {dateAfterFormat});			
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sdfProcessList;
	}

	public int updateStatusPostingStampDutyFee(String fileName) throws DataAccessException {
		int result = 0;
		try {
			StampDutyFeePostingFileMapper mapper = getSession().getMapper(
					StampDutyFeePostingFileMapper.class);
			Object[] param = {fileName};
			result = mapper.updateStatusPostingStampDutyFee(param);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public void insertStampDutyFeeProcesses(
			StampDutyFeeSettlementProcesses sdfProcess) throws DataAccessException {
		try {
			StampDutyFeePostingFileMapper mapper = getSession().getMapper(StampDutyFeePostingFileMapper.class);
			// The row count returned by the insert is dropped, so callers learn of failure only
			// through the exception.
			mapper.insertStampDutyFeeProcesses(sdfProcess);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(
					ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
}
