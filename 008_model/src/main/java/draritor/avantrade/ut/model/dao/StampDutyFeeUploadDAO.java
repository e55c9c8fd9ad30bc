/*
 * Writes and checks stamp duty fee upload records through StampDutyFeeUploadMapper, one mapper
 * call per method. Each method gets a session, runs its statement, logs any exception and rethrows
 * it as DataAccessException with ERROR_DATABASE_ACCESS, and closes the session in finally.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class StampDutyFeeUploadDAO extends CommonDAO {
	private static final Logger log = Logger.getLogger(StampDutyFeeUploadDAO.class);

	/***
	 * insert Stamp Duty Fee
	 * 
	 * @param sdfUpload
	 * @throws DataAccessException
	 */
	public void insertStampDutyFeeUpload(StampDutyFeeUpload sdfUpload) throws DataAccessException {

		int result = 0;
		try {
			StampDutyFeeUploadMapper mapper = getSession()
					.getMapper(StampDutyFeeUploadMapper.class);

			// The mapper's return value is not passed on; the caller learns of success only
			// because no DataAccessException is thrown.
			mapper.insertStampDutyFeeUpload(sdfUpload);

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}

	/***
	 * check existing trx Date
	 * 
	 * @return
	 */
	public List<StampDutyFeeUpload> checkExistingTrxDate(Date trxDate, String fundCode, String sidNumber,
			String ifuaNumber, short trxType, BigDecimal trxAmount)
					throws DataAccessException {
		List<StampDutyFeeUpload> listSdfUpload = new ArrayList<StampDutyFeeUpload>();

		try {
			StampDutyFeeUploadMapper mapper = getSession()
					.getMapper(StampDutyFeeUploadMapper.class);

			// Six positional parameters in this order: transaction date, fund code, SID, IFUA
			// number, transaction type, amount. Date and amount go in as Date and BigDecimal, not
			// as formatted strings. An empty result means no upload matches all six.
			listSdfUpload = mapper.checkExistingTrxDate(new Object[] { trxDate, fundCode, sidNumber, ifuaNumber,
					trxType, trxAmount });

		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return listSdfUpload;
	}

	/***
	 * updateStampDutyFeeUploadStatus
	 * 
	 * @param sdfReference
	 * @param sdfStatus
	 * @return
	 * @throws DataAccessException
	 */
	public int updateStampDutyFeeUploadStatus(String sdfReference, final int sdfStatus) throws DataAccessException {
		int result = 0;
		try {
			StampDutyFeeUploadMapper mapper = getSession()
					.getMapper(StampDutyFeeUploadMapper.class);

			// Reference goes first and the new status second; the mapper's count is returned
			// unchanged.
			Object param[] = {sdfReference, sdfStatus};
			result = mapper.updateStampDutyFeeUploadStatus(param);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

}
