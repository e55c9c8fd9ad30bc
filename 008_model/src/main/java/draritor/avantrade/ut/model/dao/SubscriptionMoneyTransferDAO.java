/*
 * Reads and writes subscription money transfer records through a MyBatis mapper taken from the
 * inherited session. Each public method gets the mapper and runs one or two mapped statements. Any
 * exception is logged and wrapped in a DataAccessException carrying the database-access return
 * code, and the session is closed in finally, so no session state carries from one call to the
 * next. The list and count queries take the same three filters, so a caller can page with one and
 * total with the other. The insert writes a header and then its detail, while the status update
 * and both summaries build their parameters inside the method.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.dao.DAOHelper;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.domain.TrxSubscriptionMoneyTransfer;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.TransactionStatusType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
* Subscription money transfer DAO implementation.
 *
 */
public class SubscriptionMoneyTransferDAO extends DAOHelper {
	
	/**
	 * Initialize the logger
	 */
	private static final Logger log = LogManager.getLogger(SubscriptionMoneyTransferDAO.class);
	
	/**
	 * listSubscriptionMoneyTransfer
	 * 
	 * @param navDate, investmentManagerId, currency, offset, limit
	 * @return List<SubscriptionMoneyTransfer> list
	 * @throws DataAccessException
	 */
	public List<SubscriptionMoneyTransfer> listSubscriptionMoneyTransfer(Date navDate, UUID investmentManagerId,
			String currency, int offset, int limit) throws DataAccessException {
		ArrayList<SubscriptionMoneyTransfer> arr = null;
		try {
			SubscriptionMoneyTransferMapper mapper = getSession().getMapper(SubscriptionMoneyTransferMapper.class);
			// RowBounds makes MyBatis skip offset rows and return at most limit rows, so offset 20
			// with limit 10 yields rows 21 to 30 of the filtered result. The filters go in one
			// positional array in the order navDate, investmentManagerId, currency, the same order
			// the count query takes.
			arr = mapper.listSubscriptionMoneyTransfer(
				new Object[] { navDate, investmentManagerId, currency }, new RowBounds(offset, limit));
		} catch(Exception ex) {
			// Any failure, including one while getting the session or mapper, is logged with its
			// stack trace and rethrown as a DataAccessException with the database-access return
			// code, so callers deal with a single exception type.
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// This runs on both success and failure, so each call releases the session it used and
			// the next call starts fresh.
			closeSession();
		}
		return arr;
	}
	
	/**
	 * countSubscriptionMoneyTransfer
	 * 
	 * @param navDate, investmentManagerId, currency
	 * @return int count
	 * @throws DataAccessException
	 */
	public int countSubscriptionMoneyTransfer(Date navDate, UUID investmentManagerId, String currency) throws DataAccessException {
		int result = 0;
		try {
			SubscriptionMoneyTransferMapper mapper = getSession().getMapper(SubscriptionMoneyTransferMapper.class);
			// This uses the same filter array as the list query but no RowBounds, so it counts
			// every matching row and gives the total a pager needs.
			result = mapper.countSubscriptionMoneyTransfer(new Object[] { navDate, investmentManagerId, currency });
			
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * insertTrxSubscriptionMoneyTransfer - inserts the header and, if that succeeded, the detail
	 * 
	 * @param trx
	 * @return int result of the last insert
	 * @throws DataAccessException
	 */
	public int insertTrxSubscriptionMoneyTransfer(TrxSubscriptionMoneyTransfer trx) throws DataAccessException {
		int result = 0;
		try {
			SubscriptionMoneyTransferMapper mapper = getSession().getMapper(SubscriptionMoneyTransferMapper.class);
			result = mapper.insertTrxSubscriptionMoneyTransfer(trx);
			// The detail row is written only when the header insert reports at least one affected
			// row. If the header insert returns 0, the method returns 0 and no detail is written.
			// Otherwise the returned value is the detail insert's count, not the header's.
			if (result > 0) {
				result = mapper.insertTrxSubscriptionMoneyTransferDetail(trx);
			}
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	public int updateTrxSubscriptionMoneyTransferStatus(UUID trxId, String status, String remarks) throws DataAccessException {
		int result = 0;
		try {
			SubscriptionMoneyTransferMapper mapper = getSession().getMapper(SubscriptionMoneyTransferMapper.class);
			
			// A fresh object carries only the id, remarks and status, so the update statement
			// receives these three values and the object's other fields stay at their defaults.
			TrxSubscriptionMoneyTransfer trx = new TrxSubscriptionMoneyTransfer();
			trx.setTrxId(trxId);
			trx.setRemarks(remarks);
			trx.setStatus(status);
			
			result = mapper.updateTrxSubscriptionMoneyTransferStatus(trx);
		} catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * summary of subscription money transfers for the given approver
	 * 
	 * @param userId
	 * @param trxType
	 * @return list of summary rows
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> subsMoneyTransferSummaryByInvManager(UUID userId, int trxType) throws DataAccessException {
		List<Map<String, Object>> moneyTransfer = null;
		try {
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// the parsed application type is not used; a non-numeric value still fails here
			Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			SubscriptionMoneyTransferMapper mapper = getSession().getMapper(SubscriptionMoneyTransferMapper.class);
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// The incoming summary filters by the approver, while the outgoing summary below
			// filters by the submitter.
			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			
			moneyTransfer = mapper.subsMoneyTransferSummaryByInvManager(paramMap);			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), e);
		} finally {
			closeSession();
		}
		return moneyTransfer;
	}
	
	/**
	 * summary of outgoing subscription money transfers for the given submitter
	 * 
	 * @param userId
	 * @param trxType
	 * @return list of summary rows
	 * @throws DataAccessException
	 */
	public List<Map<String, Object>> subsMoneyTransferSummaryByInvManagerOutgoing(UUID userId, int trxType)
			throws DataAccessException {
		List<Map<String, Object>> result = null;		
		
		try {
			SubscriptionMoneyTransferMapper mapper = getSession().getMapper(SubscriptionMoneyTransferMapper.class);
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			// Besides the submitter and type, the outgoing summary is narrowed to the in-progress
			// status code and the submit-transaction action type.
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			
			result = mapper.subsMoneyTransferSummaryByInvManagerOutgoing(paramMap);			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
}
