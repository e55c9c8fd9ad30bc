/*
 * Reads and updates stamp duty fee upload and settlement records through
 * StampDutyFeeSettlementMapper. Every method follows one pattern: get a session from CommonDAO,
 * get the mapper, run the statements, log any exception and rethrow it as DataAccessException
 * carrying ERROR_DATABASE_ACCESS, and call closeSession in finally so the session is released on
 * success and failure alike. getAllStampDutyFeeList, getTrxDateApproval and
 * getTrxDateApprovalOutgoing run several queries in one session and build per-date groups; the
 * rest make one mapper call. No state is kept between calls apart from the logger, so methods need
 * no calling order.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.constant.StampDutyFeeSettlementStatus;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.domain.StampDutyFeeSettlement;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avm.constants.AVMActionType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Extends CommonDAO for getSession and closeSession; each method opens and closes its own session,
 * so nothing read in one call carries over to the next.
 */
public class StampDutyFeeSettlementDao extends CommonDAO {

	private static final Logger logger = Logger.getLogger(StampDutyFeeSettlementDao.class);

	/***
	 * get Stamp Duty fee List
	 * 
	 * @param trxDate
	 * @return
	 * @throws DataAccessException
	 */
	public List<StampDutyFeeList> getAllStampDutyFeeList(java.util.Date trxDate) throws DataAccessException {
		List<StampDutyFeeList> sdfList = new ArrayList<StampDutyFeeList>();
		List<StampDutyFeeUpload> listSdfUpload = new ArrayList<StampDutyFeeUpload>();
		// The transaction date goes to the queries as text, with a two-digit day, a two-digit
		// month and a four-digit year joined by dashes, not as a Date.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String dateAfterFormat = sdf.format(trxDate);

		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// The first query supplies the transaction dates that head each group; the second
			// supplies every fee row for the same formatted date. Grouping below matches the two
			// lists by equals on getSdfTrxDate.
			List<StampDutyFeeUpload> listTrxDateFromUpload = mapper.selectTrxDate(new Object[] { dateAfterFormat });
			List<StampDutyFeeUpload> listAllStampDuty = mapper.selectStampDutyFeeByTrxDate(
					new Object[] { dateAfterFormat });

			// Each date from the first query becomes one StampDutyFeeList. The inner loop scans
			// the whole fee list, keeps rows with an equal transaction date and counts those whose
			// status equals the Rejected code. For example, three matching rows with one rejected
			// give rows 3 and rejected true; a date with no matching rows gives an empty list,
			// rows 0 and rejected false. A date returned twice by the first query yields two
			// identical groups.
			for (StampDutyFeeUpload sdfUpload : listTrxDateFromUpload) {
				logger.debug("trx date " + sdfUpload.getSdfTrxDate());
				int countRejected = 0;
				List<StampDutyFeeUpload> listSdfList = new ArrayList<StampDutyFeeUpload>();

				for (StampDutyFeeUpload listAllTrx : listAllStampDuty) {
					if (sdfUpload.getSdfTrxDate().equals(listAllTrx.getSdfTrxDate())) {
						if (listAllTrx.getSettlementStatus() == StampDutyFeeSettlementStatus.Rejected.getCode()) {
							countRejected = countRejected + 1;
						}
						listSdfList.add(listAllTrx);
					}
				}

				StampDutyFeeList sdfForAddList = new StampDutyFeeList();
				if (countRejected > 0) {
					sdfForAddList.setRejected(true);
				} else {
					sdfForAddList.setRejected(false);
				}
				sdfForAddList.setTrxDate(sdfUpload.getSdfTrxDate());
				sdfForAddList.setListStampdutyFee(listSdfList);
				// Rows always equals the size of the group's list, so the two stay consistent.
				sdfForAddList.setRows(listSdfList.size());
				sdfList.add(sdfForAddList);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return sdfList;
	}

	/***
	 * select Sdf UPLOAD for every subs Redemp and switching
	 * 
	 * @param sid
	 * @param issuerProductCode
	 * @param trxDate
	 * @param trxAmount
	 * @param trxType
	 * @param ifuaNo
	 * @return
	 * @throws DataAccessException
	 */
	public List<StampDutyFeeUpload> selectSettlementAccountForSubsRedemp(String sid, String issuerProductCode,
			String trxDate, String trxAmount, String trxType, String ifuaNo)
			throws DataAccessException {

		List<StampDutyFeeUpload> sdfList = new ArrayList<StampDutyFeeUpload>();

		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// Six parameters are passed positionally in this order: SID, issuer product code,
			// transaction date, amount, transaction type, IFUA number. Date and amount arrive as
			// strings, so callers must pass them already formatted as the query compares them.
			sdfList = mapper.selectSettlementAccountForSubsRedemp(
					new Object[] { sid, issuerProductCode, trxDate, trxAmount, trxType, ifuaNo });

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sdfList;
	}

	/***
	 * select Sdf UPLOAD for every subs Redemp and switching
	 * 
	 * @param sid
	 * @param issuerProductCode
	 * @param trxDate
	 * @param trxAmount
	 * @param trxType
	 * @param ifuaNo
	 * @return
	 * @throws DataAccessException
	 */
	public List<StampDutyFeeUpload> selectSettlementAccountForSwitching(String sid, String issuerProductCode,
			String trxDate, String trxAmount, String trxType, String ifuaNo)
			throws DataAccessException {

		List<StampDutyFeeUpload> sdfList = new ArrayList<StampDutyFeeUpload>();

		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// Same six positional parameters in the same order as
			// selectSettlementAccountForSubsRedemp, but runs the switching query.
			sdfList = mapper.selectSettlementAccountForSwitching(
					new Object[] { sid, issuerProductCode, trxDate, trxAmount, trxType, ifuaNo });

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sdfList;
	}

	/**
	 * insert Settlement Stamp Duty Fee
	 * 
	 * @param sdfSettle
	 * @return
	 * @throws DataAccessException
	 */
	public int insertSettlementStampDutyFee(StampDutyFeeSettlement sdfSettle) throws DataAccessException {
		int result = 0;
		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// Returns whatever count the mapper reports; a failed insert reaches the caller only
			// as DataAccessException, never as a special return value.
			result = mapper.insertSettlementStampDutyFee(sdfSettle);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/***
	 * get Trx Date for Approval
	 * 
	 * @param userId
	 * @param trxType
	 * @return
	 * @throws DataAccessException
	 */
	public List<StampDutyFeeList> getTrxDateApproval(final UUID userId, final int trxType) throws DataAccessException {
		List<StampDutyFeeList> result = null;
		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// One map serves the date query and every per-date settlement query: approverId,
			// trxType and the SUBMIT_TRX action code stay fixed, while trxDate is added on the
			// first pass and overwritten on each later one.
			Map<String, Object> paramMap = new HashMap<String, Object>();

			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

			result = mapper.getTrxDateApproval(paramMap);

			// Each date object is filled in place, so the list returned is the same one the mapper
			// produced, now with settlements attached.
			if (result.size() > 0) {
				for (StampDutyFeeList sdfList : result) {
					List<StampDutyFeeSettlement> sdfSettle = new ArrayList<StampDutyFeeSettlement>();

					paramMap.put("trxDate", sdfList.getTrxDate());

					sdfSettle = mapper.getTrxSettlementData(paramMap);
					// Settlements are attached only when the query returns rows; otherwise that
					// date keeps whatever settlement list the mapper built.
					if (sdfSettle.size() > 0) {
						sdfList.setListStampDutyFeeSettlements(sdfSettle);
					}
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/***
	 * select Stamp Duty Fee Detail for Approval
	 * 
	 * @param sdfId
	 * @return
	 * @throws DataAccessException
	 */
	public StampDutyFeeUpload selectStampDutyFeeDetailApproval(UUID sdfId)
			throws DataAccessException {

		List<StampDutyFeeUpload> sdfList = new ArrayList<StampDutyFeeUpload>();
		StampDutyFeeUpload sdfUpload = new StampDutyFeeUpload();

		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			sdfList = mapper.selectStampDutyFeeDetailApproval(
					new Object[] { sdfId });

			// If several rows match, only the first is used. If none match, the empty
			// StampDutyFeeUpload created above is returned instead of null.
			if (sdfList.size() > 0) {
				sdfUpload = sdfList.get(0);
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sdfUpload;
	}

	/**
	 * update Settlement Stamp Duty Status for Approval
	 * 
	 * @param sdfSettle
	 * @return
	 * @throws DataAccessException
	 */
	public int updateStampDutyFeeSettlementApproval(StampDutyFeeSettlement sdfSettle) throws DataAccessException {
		int result = 0;
		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			result = mapper.updateStampDutyFeeSettlementApproval(sdfSettle);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/***
	 * get Trx Date for Approval Outgoing
	 * 
	 * @param userId
	 * @param trxType
	 * @return
	 * @throws DataAccessException
	 */
	public List<StampDutyFeeList> getTrxDateApprovalOutgoing(UUID userId, int trxType)
			throws DataAccessException {
		List<StampDutyFeeList> result = null;
		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// Same flow as getTrxDateApproval, with the same fixed keys and a per-date trxDate,
			// but using the outgoing date and settlement queries.
			Map<String, Object> paramMap = new HashMap<String, Object>();

			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

			result = mapper.getTrxDateApprovalOutgoing(paramMap);

			if (result.size() > 0) {
				for (StampDutyFeeList sdfList : result) {
					List<StampDutyFeeSettlement> sdfSettle = new ArrayList<StampDutyFeeSettlement>();

					// trxDate is replaced before each settlement query, so each call sees only the
					// current date together with the fixed approver, type and action values.
					paramMap.put("trxDate", sdfList.getTrxDate());
					sdfSettle = mapper.getTrxSettlementDataOutgoing(paramMap);
					if (sdfSettle.size() > 0) {
						sdfList.setListStampDutyFeeSettlements(sdfSettle);
					}
				}
			}

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/***
	 * select sdf sequences
	 * 
	 * @return
	 * @throws DataAccessException
	 */
	public long selectSequenceForSequences() throws DataAccessException {
		long seq = 0;
		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// The next value comes from the mapper's sequence query; 0 is returned only if the
			// mapper itself yields 0.
			seq = mapper.selectSequenceForSequences();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}

		return seq;
	}

	/***
	 * selectStampDutyFeeSettlementDetail
	 * 
	 * @param sdfId
	 * @return
	 * @throws DataAccessException
	 */
	public StampDutyFeeSettlement selectStampDutyFeeBySdfId(UUID sdfId) throws DataAccessException {
		StampDutyFeeSettlement sdfList = new StampDutyFeeSettlement();

		try {

			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// The default object set above is replaced by the mapper's single-row result.
			sdfList = mapper.selectStampDutyFeeBySdfId(new Object[] { sdfId });

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {

			closeSession();
		}
		return sdfList;
	}

	/**
	 * update Settlement Stamp Duty Status for Rejected
	 * 
	 * @param sdfSettle
	 * @return
	 * @throws DataAccessException
	 */
	public int updateSettlementAfterReject(StampDutyFeeSettlement sdfSettle) throws DataAccessException {
		int result = 0;
		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// Writes the reject update from the fields of the given settlement and returns the
			// mapper's count.
			result = mapper.updateSettlementAfterReject(sdfSettle);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/**
	 * update Stamp Duty Fee Settlement remarks
	 * 
	 * @param sdfReference
	 * @param remarks
	 * @return
	 * @throws DataAccessException
	 */
	public int updateStampDutyFeeSettlementRemarks(String sdfReference, String remarks) throws DataAccessException {
		int result = 0;
		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// Reference goes first and remarks second; the debug lines record both values and the
			// mapper's count for tracing.
			Object param[] = {sdfReference, remarks};
			logger.debug("mapper.updateStampDutyFeeSettlementRemarks([" + param[0] + ", " + param[1] + "])");
			result = mapper.updateStampDutyFeeSettlementRemarks(param);
			logger.debug("mapper result: " + result);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/**
	 * cancel Stamp Duty Fee Settlement
	 * 
	 * @param listSdfId
	 * @return
	 * @throws DataAccessException
	 */
	public int cancelStampDutyFeeSettlement(List<UUID> listSdfId) throws DataAccessException {
		int result = 0;
		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// The whole UUID list is wrapped as the single element of the parameter array, so all
			// ids go to the query in one statement.
			result = mapper.cancelStampDutyFeeSettlement(new Object[] { listSdfId });
			logger.debug("mapper result: " + result);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/**
	 * approveRejectedStampDutyFee
	 * 
	 * @param sdfSettle
	 * @return
	 * @throws DataAccessException
	 */
	public int approveRejectedStampDutyFee(StampDutyFeeSettlement sdfSettle) throws DataAccessException {
		int result = 0;
		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// Runs the mapper's updateSettlementAfterReject statement, the same one
			// updateSettlementAfterReject uses, so both DAO methods write the same update for a
			// given settlement.
			result = mapper.updateSettlementAfterReject(sdfSettle);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/**
	 * selectSettlementAccountForSwitchingUSDValidate
	 * 
	 * @param sid
	 * @return
	 * @throws DataAccessException
	 */
	public List<StampDutyFeeUpload> selectSettlementAccountForSwitchingUSDValidate(
			String sid) throws DataAccessException {
		List<StampDutyFeeUpload> sdfList = new ArrayList<StampDutyFeeUpload>();

		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// Takes only the SID as a positional parameter and returns the mapper's list of
			// matching upload rows.
			sdfList = mapper.selectSettlementAccountForSwitchingUSDValidate(new Object[] { sid });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sdfList;
	}

	/***
	 * select latest active settlement account for the SID
	 * 
	 * @param sid
	 * @return
	 * @throws DataAccessException
	 */
	public List<StampDutyFeeUpload> selectSettlementAccountForLatestActive(String sid)
			throws DataAccessException {

		List<StampDutyFeeUpload> sdfList = new ArrayList<StampDutyFeeUpload>();

		try {
			StampDutyFeeSettlementMapper mapper = getSession()
					.getMapper(StampDutyFeeSettlementMapper.class);

			// Takes only the SID; the result is a list, so callers pick the row they need from it.
			sdfList = mapper.selectSettlementAccountForLatestActive(new Object[] { sid });

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return sdfList;
	}

}
