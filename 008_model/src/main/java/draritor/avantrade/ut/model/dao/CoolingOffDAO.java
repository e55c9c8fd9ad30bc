/*
 * Queries transactions for cooling-off checks through CoolingOffMapper, adding fixed status and
 * action codes so that callers pass only customer, product, user and type identifiers. The
 * incoming and outgoing listings read the application type system parameter on each call. A
 * selling agent installation gets a branch-side query and a custodian installation a
 * selling-agent-side query. Every method opens its own session, wraps any failure in a
 * DataAccessException with the database-access code, and closes the session in finally.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.TransactionStatusType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoolingOffDAO extends CommonDAO {

	private static final Logger logger = LogManager.getLogger(CoolingOffDAO.class);
	
	public List<Transaction> listTransactionByFirstSubs(UUID customerId, UUID productId, UUID invAccountId) throws DataAccessException {
		List<Transaction> listTransactionByFirstSubs = null;
		
		try {
			CoolingOffMapper mapper = getSession().getMapper(CoolingOffMapper.class);
			// The ALLOCATED status code goes second, between customer id and product id, to match
			// the mapper's parameter order.
			listTransactionByFirstSubs = mapper.selectTransactionByFirstSubs(new Object[] {customerId, TransactionStatus.ALLOCATED.getCode(), productId, invAccountId});
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		
		return listTransactionByFirstSubs;
	}
	
	public int checkTrxExceptSubs(UUID customerId, UUID productId) throws DataAccessException {
		try {
			CoolingOffMapper mapper = getSession().getMapper(CoolingOffMapper.class);
			// Here the status goes last, after customer and product; the mapper reports 1 when
			// such a transaction exists and 0 otherwise.
			return mapper.checkTrxExceptSubs(new Object[] { customerId, productId, TransactionStatus.ALLOCATED.getCode() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	public int checkPendingTrx(UUID customerId, UUID productId, short trxType) throws DataAccessException {
		try {
			CoolingOffMapper mapper = getSession().getMapper(CoolingOffMapper.class);
			// Passes the ALLOCATED and CANCELLED codes in that order after the transaction type,
			// as the mapper's parameter list expects.
			return mapper.checkPendingTrx(new Object[] { customerId, productId, trxType, TransactionStatus.ALLOCATED.getCode(), TransactionStatus.CANCELLED.getCode() });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Get list of {@link TransactionSummaryByProduct} that require cooling off review (affected to both cooling off by selling agent and branch).
	 * 
	 * @param trxIds a list of transaction id to be checked
	 * @param categoryId an Id of UT This category can be NULL
	 * @return List of {@link TransactionSummaryByProduct}
	 * @throws DataAccessException if there is a database access error occurs
	 */
	@Deprecated
	public List<TransactionSummaryByProduct> listTransactionCoolingOffByAppType(List<UUID> trxIds, UUID categoryId) throws DataAccessException {
		List<TransactionSummaryByProduct> result = null;
		
		try {
			CoolingOffMapper mapper = getSession().getMapper(CoolingOffMapper.class);
			Map<String, Object> paramMap = new HashMap<String, Object>();
			List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();
			// A null id list fails here and surfaces as a DataAccessException.
			int listSize = trxIds.size();
			int count = 0;
			// Splits the ids into chunks of at most 1000, each a view of the caller's list; for
			// 2500 ids this gives 0-1000, 1000-2000 and 2000-2500. An empty list still gives one
			// empty chunk, because the do-while body runs once before the test.
			do {
				if(count < listSize-1000) {
					listTrxIds.add(trxIds.subList(count, count+1000));
				} else {
					listTrxIds.add(trxIds.subList(count, listSize));
				}
				count += 1000;
			} while(count < listSize);
			paramMap.put("trxIds", listTrxIds);
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	public List<TransactionSummaryByProduct> listTransactionCoolingOffByAppTypeIncoming(UUID userId, int trxType, UUID categoryId) throws DataAccessException {
		List<TransactionSummaryByProduct> result = null;
		
		try {
			CoolingOffMapper mapper = getSession().getMapper(CoolingOffMapper.class);
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// The parameter value is parsed as a short; a non-numeric value throws
			// NumberFormatException, which the catch turns into a DataAccessException.
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// The map entries are named query parameters: the user goes in as approverId,
			// alongside the SUBMIT_TRX action code.
			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());

			// An application type that is neither selling agent nor custodian calls no query, and
			// the method returns null.
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listCoolingOffTransactionByBranchIncoming(new Object[]{ paramMap, categoryId});
			} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listCoolingOffTransactionBySellingAgentIncoming(new Object[]{ paramMap, categoryId});
			}
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	public List<TransactionSummaryByProduct> listTransactionCoolingOffByAppTypeOutgoing(UUID userId, int trxType, UUID categoryId) throws DataAccessException {
		List<TransactionSummaryByProduct> result = null;
		
		try {
			CoolingOffMapper mapper = getSession().getMapper(CoolingOffMapper.class);
			ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// Unlike the incoming map, the user goes in as submitterId, and the map also carries
			// the IN_PROGRESS status plus both the SUBMIT_TRX and RESUBMIT_TRX codes.
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());

			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listCoolingOffTransactionByBranchOutgoing(new Object[]{ paramMap, categoryId});
			} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listCoolingOffTransactionBySellingAgentOutgoing(new Object[]{ paramMap, categoryId});
			}
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(),ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
}
