/*
 * Persists IPO orders with their document and settlement rows through MyBatis mappers taken from
 * the inherited session, and serves the paged product search, status lists and running counters of
 * the IPO flow. The insert paths write the order first, then one document row per attached
 * document keyed by the order's trxId, then the settlement keyed the same way. Approval insertion
 * first chooses the process status from the FI settlement behaviour system parameter. Inside its
 * try block, each method logs any failure, rethrows it as DataAccessException with the
 * database-access return code, and closes the session in finally.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.CancellationStatus;
import draritor.avantrade.fi.model.constant.CancellationType;
import draritor.avantrade.fi.model.constant.SettlementBehaviour;
import draritor.avantrade.fi.model.domain.Cancellation;
import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.util.TransactionFlowUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.SettlementMapper;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IPOOrderDAO extends CommonDAO {
	
	private static final Logger logger = LogManager.getLogger(IPOOrderDAO.class);
	
	/**
	 * Filled from the application context inside insertCancellation on each call, so it holds
	 * whatever that call looked up.
	 */
	private ReferenceNoGenerator transactionNoGenerator;
	
	/**
	 * Writes the order, each document from getIpoDocuments, then the settlement, and returns the
	 * summed row counts: one order, two documents and one settlement give 1+1+1+1 = 4. If the
	 * order insert affects no rows it returns 0 at once and writes no children. A null document
	 * list ends in a DataAccessException after the order insert has run.
	 */
	public int insertIPOPending(IPOOrder ipoOrder) throws DataAccessException{
		int result = 0;
		try {
			IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);
			
			result += mapper.insertIpoOrder(ipoOrder);
			
			if (result == 0) return result;
			
			for (IPODocument ipoDocument : ipoOrder.getIpoDocuments()) {
				logger.info("trx id : " + ipoOrder.getTrxId());
				result += mapper.insertIpoDocument(new Object[]{ipoOrder.getTrxId(), ipoDocument});
				if (result == 0) return result;
			}
			
			result += stlMapper.insertSettlement(new Object[]{ipoOrder.getIpoSettlement(), ipoOrder.getTrxId()});
			if (result == 0) return result;
					
			
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Marks the order APPROVED and sets its process status before inserting it with its documents
	 * and settlement.
	 */
	public int insertTransactionApproved(IPOOrder ipoOrder) throws DataAccessException{
		int result = 0;
		try {
			IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			
			// A missing parameter or a null value fails here or at the comparison below and is
			// rethrown as DataAccessException before anything is inserted.
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.FI_SETTLEMENT_BEHAVIOUR);
			ipoOrder.setTrxStatus(TransactionStatus.APPROVED.getCode());
			// The parameter value is compared as a string with each behaviour's code: ONLINE_BATCH
			// sets PRE_AUTOMATIC_GENERATION, MANUAL moves the order one step along the transaction
			// flow, and any other value keeps the process status the caller set.
			if(sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode()))){
				ipoOrder.setProcessStatus(ProcessStatus.PRE_AUTOMATIC_GENERATION.getCode());
			} else if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.MANUAL.getCode()))){
				// The flow status must be read from the current process status before that status
				// is replaced, because getNextProcessStatus reads the flow status set here;
				// swapping the two calls would start from the wrong state.
				ipoOrder.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(
						ipoOrder.getTrxType(),
						ipoOrder.getProcessStatus()));
				
				ipoOrder.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(ipoOrder.getTrxType(), ipoOrder.getTrxFlowStatus()));
			}
			
			
			result += mapper.insertIpoOrder(ipoOrder);
			
			for (IPODocument transactionDocument : ipoOrder.getIpoDocuments()) {
				// Each document count replaces result, and a document insert that affects no rows
				// returns 0 before the settlement is written.
				result = mapper.insertIpoDocument(new Object[]{ipoOrder.getTrxId(), transactionDocument});
				if (result == 0) return result;
			}
			
			// The count returned is the one from this settlement insert.
			result = stlMapper.insertSettlement(new Object[]{ipoOrder.getIpoSettlement(), ipoOrder.getTrxId()});
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Code and name are wrapped by StringUtil.wrappedByWildCard; with RowBounds MyBatis skips
	 * offset rows and returns at most limit, so offset 20 and limit 10 give the 21st to 30th
	 * match.
	 */
	public List<Product> listProductForIPO(String productCode, String productName, Date transactionDate,
			UUID branchId, int offset, int limit) throws DataAccessException{
		List<Product> result = null;
		try {
			logger.debug("offset,limit :" + offset + limit);
			IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
			result = mapper.selectProductForIPO(
					new Object[]{
							StringUtil.wrappedByWildCard(productCode),
							StringUtil.wrappedByWildCard(productName),
							transactionDate,
							branchId
					},
					new RowBounds(offset,limit)
					);
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Uses the same four filters, wrapped the same way and in the same order as listProductForIPO,
	 * so the total describes the set that method pages over.
	 */
	public long countProductForIPO(String productCode, String productName, Date transactionDate,
			UUID branchId) throws DataAccessException{
		long result = 0;
		try {
			IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
			result = mapper.countProductForIPO(
					new Object[]{
							StringUtil.wrappedByWildCard(productCode),
							StringUtil.wrappedByWildCard(productName),
							transactionDate,
							branchId
					}
					);
		} catch (Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	
	/**
	 * Records an approved cancellation of type REJECTED_TRANSACTION against the order's trxId and
	 * returns the insert count.
	 */
	public int insertCancellation(IPOOrder transaction, CancellationType rejectedTransaction) throws DataAccessException{
		int result = 0;
		CancellationMapper cancelattionMapper = getSession().getMapper(CancellationMapper.class);
		transactionNoGenerator = (ReferenceNoGenerator) ContextHelper
				.getApplicationContext().getBean(
						"FITransactionNoGenerator");
		try {
			// Cancel, created and approved dates share one date-only value of now, and both
			// creator and approver are the logged-in username, so the cancellation is approved
			// when it is created.
			Date currentDate = DateUtil.getDateOnly(new Date());
			Cancellation cancellation = new Cancellation();
			cancellation.setCancelId(UUID.randomUUID());
			cancellation.setCancelType(CancellationType.REJECTED_TRANSACTION.getCode());
			cancellation.setCancelDate(currentDate);
			cancellation.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			cancellation.setCreatedDate(currentDate);
			cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			cancellation.setLastApprovedDate(currentDate);
			// The cancellation number comes from generateBatchNo, keyed by the
			// REJECTED_TRANSACTION type code.
			cancellation.setCancelNo(transactionNoGenerator.generateBatchNo(CancellationType.REJECTED_TRANSACTION.getCode()));
			cancellation.setStatus(CancellationStatus.APPROVED.getCode());
			result += cancelattionMapper.insertCancellation(new Object[]{cancellation, transaction.getTrxId()});
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Passes the parameters to the mapper by position as transaction status, process status, then
	 * date.
	 */
	public List<IPOOrder> getIpoOrderListByTrxStatus (String transactionStatus, String processStatus, Date trxDate) throws DataAccessException{
		List<IPOOrder> ipoOrderList = null;
		try {
			IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
			ipoOrderList = mapper.selectIPOOrderList(new Object[]{transactionStatus, processStatus, trxDate});
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return ipoOrderList;
	}
	
	/**
	 * The status is set on the caller's object before the update runs, so the object keeps the new
	 * code even if the update throws.
	 */
	public int updateTransactionStatus(IPOOrder transaction, String code) throws DataAccessException{
		int result = 0;
		try{
			IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
			transaction.setTrxStatus(code);
			result += mapper.updateIpoOrder(transaction);
		} catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * The mapper returns the current counter and one is added, so a stored 41 yields 42. On
	 * failure the session is rolled back before it is closed.
	 */
	public long selectIPOBidNumNextCounter(UUID branchId, UUID productId) throws DataAccessException{
		IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
		long nextCounter = 0;
		try{
			nextCounter = mapper.getIPOBidNumNextCounter(
					new Object[]{
							branchId
					}
					)+1;
		}catch(Exception ex){
			getSession().rollback();
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return nextCounter;
	}
	
	/**
	 * Uses the same counter scheme as selectIPOBidNumNextCounter, keyed by product id.
	 */
	public long selectIPOSecurityAccountNextCounter(UUID productId) throws DataAccessException{
		IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
		long nextCounter = 0;
		try{
			nextCounter = mapper.getIPOSecurityAccountNextCounter(
					new Object[]{
							productId
					}
					)+1;
		}catch(Exception ex){
			getSession().rollback();
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}finally{
			closeSession();
		}
		
		return nextCounter;
	}
	
	/**
	 * Runs the resubmit update on the order, then updates its settlement. If the order update
	 * matches no row it returns 0 and leaves the settlement alone; otherwise it returns the sum,
	 * e.g. 1 + 1 = 2.
	 */
	public int updateTransaction(IPOOrder transaction) throws DataAccessException{
		int result = 0;
		IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
		SettlementMapper settlementMapper = getSession().getMapper(SettlementMapper.class);
		try{
			result += mapper.updateIpoOrderForResubmit(transaction);
			if (result == 0) return result;
			result += settlementMapper.updateSettlement(transaction.getIpoSettlement());
		} catch(Exception ex){
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
	
	/**
	 * Writes the order as given, without the status change that updateTransactionStatus makes, and
	 * returns the row count.
	 */
	public int updateIpoOrder(IPOOrder ipoOrder) throws DataAccessException{
		int result = 0;
		try{
			IPOOrderMapper mapper = getSession().getMapper(IPOOrderMapper.class);
			result += mapper.updateIpoOrder(ipoOrder);
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally{
			closeSession();
		}
		return result;
	}
}
