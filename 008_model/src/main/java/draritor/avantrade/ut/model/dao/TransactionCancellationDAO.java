/*
 * Reads and updates unit trust transactions and their cancellations, and runs a fund reprice
 * stored procedure. Most methods follow one pattern: take a mapper from the inherited session, run
 * one statement, log and rethrow any failure as a DataAccessException with the database-access
 * return code, and close the session in finally. listTransaction and countTransaction share the
 * same five positional filters, so a caller can page through and total the same set. rebalancing
 * is the only multi-step method. It records a fund price history row and then calls a stored
 * procedure over the session's JDBC connection.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.CancellationStatus;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionCancellationByProduct;
import draritor.avm.constants.AVMActionType;
import draritor.util.UUIDUtil;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
* UT Cancellation implementation.
 *
 */
public class TransactionCancellationDAO extends CommonDAO {
	
	/**
	 * Initialize the logger
	 */
	private static final Logger logger = LogManager.getLogger(TransactionCancellationDAO.class);
	
	/**
	 * listTransaction
	 * 
	 * @param cif, trxNo, trxDate, startDate, invAccountNoSA, offset, limit
	 * @return List<Transaction> list
	 * @throws DataAccessException
	 */	
	public List<Transaction> listTransaction (String cif, String trxNo, Date trxDate, Date startDate, 
			String invAccountNoSA, int offset, int limit) throws DataAccessException{
		List<Transaction> transactionList = null;
		try {
			TransactionCancellationMapper mapper = getSession().getMapper(TransactionCancellationMapper.class);			
			// The five filters go positionally in the order cif, trxNo, trxDate, startDate,
			// invAccountNoSA, matching countTransaction. RowBounds(offset, limit) skips offset
			// rows and returns at most limit rows, so offset 0 with limit 25 gives the first 25
			// matches.
			transactionList = mapper.listTransactions(new Object[] { 
					cif, trxNo, trxDate, startDate, invAccountNoSA }, new RowBounds(offset, limit));
		}catch(Exception ex){
				// The failure is logged with its stack trace before it is wrapped, so the cause
				// stays visible even if a caller discards the DataAccessException.
				logger.error(ex.getMessage(), ex);
				throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return transactionList;
	}
	
	/**
	 * list summary of transaction cancellation
	 * 
	 * @param userId
	 * @param trxType
	 * @return products
	 * @throws DataAccessException
	 */
	public List<TransactionCancellationByProduct> listTrxCanSummary(UUID userId, int trxType) throws DataAccessException {
		List<TransactionCancellationByProduct> result = null;
		try {
			TransactionCancellationMapper mapper = getSession().getMapper(TransactionCancellationMapper.class);
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("trxType", trxType);
			paramMap.put("approverId", userId);
			// The summary is filtered by the approver together with the submit-transaction action
			// type, whereas the per-product list below uses the ready-to-approve action type.
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
			
			result = mapper.listTrxCanSummary(paramMap);
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * list incoming transaction cancellations of a product
	 * 
	 * @param userId
	 * @param trxType
	 * @param productId
	 * @return transactions
	 * @throws DataAccessException
	 */
	public List<Transaction> listTrxCanByProductIncoming(UUID userId, int trxType, UUID productId) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionCancellationMapper mapper = getSession().getMapper(TransactionCancellationMapper.class);
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// This adds the product id to the approver and transaction-type filters, narrowing the
			// result to a single product.
			paramMap.put("productId", productId);
			paramMap.put("trxType", trxType);
			paramMap.put("approverId", userId);
			paramMap.put("actionType", AVMActionType.READY_TO_APPROVE.getCode());
			
			result = mapper.listTrxCanByProductIncoming(paramMap);
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * count transaction
	 * 
	 * @param cif
	 * @param trxNo
	 * @param trxDate
	 * @param startDate
	 * @param invAccountNoSA
	 * @return count of transaction
	 * @throws DataAccessException
	 */
	public long countTransaction (String cif, String trxNo, Date trxDate, Date startDate, String invAccountNoSA) throws DataAccessException{
		Long result;
		try {
			TransactionCancellationMapper mapper = getSession().getMapper(TransactionCancellationMapper.class);	
			// This takes the same filter array as listTransaction but no row bounds, so it totals
			// every match rather than one page.
			result = mapper.countTransaction(new Object[] { cif, trxNo, trxDate, startDate, invAccountNoSA });
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * insert new data to cancellation
	 * 
	 * @param cancellation
	 * @param trxId
	 * @return insert result
	 * @throws DataAccessException
	 */
	public int insertCancellation (Cancellation cancellation, UUID trxId) throws DataAccessException {
		int result = 0;
		try {
			CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
			// The cancellation and the transaction id go together in one two-element array, with
			// the cancellation first.
			result = cancellationMapper.insertCancellation(new Object[]{cancellation, trxId});
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * update the pending cancellation of the transaction
	 * 
	 * @param cancel
	 * @param transaction
	 * @return update result
	 * @throws DataAccessException
	 */
	public int updateCancellation (Cancellation cancel, Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
			// The statement receives the new values, the transaction id and the PENDING status
			// code, and the returned count is the number of rows it changed. Only the id is read
			// from the Transaction argument.
			result = cancellationMapper.updateCancellationByTrxIdAndStatus(new Object[]{cancel, transaction.getTrxId(),
					CancellationStatus.PENDING.getCode()});
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * cancel settlement of the transaction
	 * 
	 * @param trxId
	 * @return update result
	 * @throws DataAccessException
	 */
	public int cancelSettlement (UUID trxId) throws DataAccessException {
		int result = 0;
		try {
			TransactionCancellationMapper trxCancellationMapper = getSession().getMapper(TransactionCancellationMapper.class);	
			// Only the transaction id is passed, wrapped in a one-element array, and the mapper's
			// affected-row count is returned.
			result = trxCancellationMapper.cancelSettlement(new Object[] { trxId });
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * rebalancing - stores a fund price history and calls the fund reprice procedure
	 * 
	 * @param trx
	 * @return true when the procedure was executed
	 * @throws DataAccessException
	 */
	public boolean rebalancing (Transaction trx) throws DataAccessException {
		boolean result = false;
		CallableStatement stmt = null;
		try{
			FundPriceMapper mapper = getSession().getMapper(FundPriceMapper.class);
			UUID historyID = UUID.randomUUID();
			// The fund price for the product and price date is looked up first because its id is
			// needed both for the history row and for the procedure call.
			UUID fpId = mapper.getFundPriceByProductAndDate(new Object[]{ trx.getProductId(), trx.getPriceDate()})
					.getFundPriceId();
			// The history row is inserted before the procedure runs because the newly generated
			// historyID is handed to the procedure as its first argument.
			mapper.insertFundPriceHistory(new Object[]{fpId, historyID});
			
			// The call runs on the session's own JDBC connection rather than through a mapper, so
			// it shares that connection with the history insert above.
			stmt = getSession().getConnection().prepareCall("{call PCKG_UT_FUND_REPRICE.process_fund_reprice(?, ?, ?, ?, ?)}");
			// UUIDs are passed as bytes through UUIDUtil. The five parameters are, in order, the
			// history id, the fund price id, the authenticated user's name, the current time and
			// the investment account id.
			stmt.setBytes(1, UUIDUtil.convertToBytes(historyID));
			stmt.setBytes(2, UUIDUtil.convertToBytes(fpId));
			stmt.setString(3, SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			stmt.setTimestamp(4, new Timestamp(new Date().getTime()));
			stmt.setBytes(5, UUIDUtil.convertToBytes(trx.getInvAccountId()));
			logger.info("call pckg_ut_fund_Reprice : " + historyID + " : " + fpId + " : " + trx.getInvAccountId());
			stmt.execute();
			// This is set only after execute returns, so the method either returns true or throws.
			result = true;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// The statement is closed before the session because it was opened on the session's
			// connection. A failure while closing it is also wrapped as a DataAccessException.
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException ex) {
					logger.error(ex.getMessage(), ex);
					throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
				}
			}
			closeSession();
		}
		return result;
	}
	
	/**
	 * select cancellation by trxId
	 * 
	 * @param trxId
	 * @return cancellation
	 * @throws DataAccessException
	 */
	public Cancellation selectCancellationByTrxId(UUID trxId) throws DataAccessException {
		Cancellation result = null;
		try {
			CancellationMapper cancellationMapper = getSession().getMapper(CancellationMapper.class);
			// MyBatis returns null for a single-row select that finds nothing, so callers must
			// handle a null Cancellation.
			result = cancellationMapper.selectCancellationByTrxId(new Object[]{trxId});
		}catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
}
