/*
 * Data access for transaction records, built on MyBatis mappers (TransactionMapper and, for
 * settlements, SettlementMapper) taken from the session that CommonDAO provides. It covers product
 * searches for subscription, redemption and switching; inserts and updates of transactions with
 * their documents and settlements; fee, cut-off, NAV, unit and limit lookups; approval work lists;
 * and journal and scheduler records. Most methods share one pattern: get a mapper, run one or more
 * statements, log any Exception and rethrow it as DataAccessException with ERROR_DATABASE_ACCESS,
 * then call closeSession in a finally block. Multi-step writes run their statements in a fixed
 * order on the same session, and the count they return is only that of the last statement. Several
 * work-list methods read the APPLICATION_TYPE system parameter and pick a branch-level query for
 * SELLINGAGENT or a selling-agent-level query for CUSTODIAN.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Rounding;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.SettlementMapper;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.JournalSubs;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.User;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FeeTierExt;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.NcbsTask;
import draritor.avantrade.ut.model.domain.PPN;
import draritor.avantrade.ut.model.domain.PPNJournalHistory;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.ProductRemainingQuota;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.domain.TransactionReconciliation;
import draritor.avantrade.ut.model.domain.TransactionSTG;
import draritor.avantrade.ut.model.domain.TransactionSTGAVM;
import draritor.avantrade.ut.model.domain.TransactionSummary;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
import draritor.avm.constants.AVMActionType;
import draritor.avm.constants.TransactionStatusType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TransactionDAO extends CommonDAO {
	
	private static final Logger logger = LogManager.getLogger(TransactionDAO.class);
	
	private ReferenceLookupEngine referenceLookupEngine;
	private final TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

	/**
	 * Returns one page of products the customer can subscribe to. productName is wrapped in
	 * wildcards for a partial match. RowBounds(offSet, size) skips offSet rows and returns at most
	 * size rows, so offSet 20 with size 10 yields rows 21 to 30. countProductForSubscription takes
	 * the same filters and gives the total for this search.
	 */
	public List<Product> listProductForSubscription(UUID custId, String productName, UUID invAccountId, UUID branchId, Date currentDate, short riskLevel, int offSet, int size) throws DataAccessException {
		List<Product> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			// The array order is customer, name pattern, date, account, branch, risk level, which
			// is not this method's parameter order. Any new filter must be placed where the mapper
			// statement expects it, and added to the count method in the same position.
			result = mapper.selectProductByAccNameV2(new Object[] { custId, StringUtil.wrappedByWildCard(productName), currentDate,
					invAccountId, branchId, riskLevel }, new RowBounds(offSet, size));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Lists products the investment account can redeem, filtered by branch and transaction date.
	 * There is no paging, so every match is returned in one list.
	 */
	public List<Product> listProductForRedemption(UUID invAccountId, UUID branchId, Date transactionDate) throws DataAccessException {
		List<Product> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.selectProductByAccRedemption( new Object[] { invAccountId, branchId, transactionDate} );
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Lists source products for a switching order on the account and branch. Unlike the
	 * destination search, it takes no name, date or paging arguments.
	 */
	public List<Product> listProductForSwitching(UUID invAccountId, UUID branchId) throws DataAccessException {
		List<Product> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);			
			result = mapper.selectProductByAccSwitching( new Object[] { invAccountId, branchId } );
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns the account type string for a settlement account id as the mapper gives it. This
	 * method has no finally block, so it does not call closeSession, unlike most methods here.
	 */
	public String getNcbsAccountType(UUID stlAccId) throws DataAccessException {		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			String result = mapper.getNcbsAccountType(stlAccId);
			return result;
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
	}
	
	/**
	 * Inserts a JournalSubs row and returns nothing, so failures show up only as
	 * DataAccessException. No closeSession call follows here, whereas updateJournalSubs below
	 * closes the session in its finally block.
	 */
	public void insertJournalSubs(JournalSubs record) throws DataAccessException{
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			mapper.insertJournalSubs(record);
					
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} 
	}

	public void updateJournalSubs(JournalSubs record) throws DataAccessException{
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			mapper.updateJournalSubs(record);
					
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * cif is wrapped in wildcards for a partial match, while accountNumber and trxNo are passed
	 * unchanged for the statement to use as given.
	 */
	public List<JournalSubs> getJournalSubs(String cif, String accountNumber, String trxNo) throws DataAccessException{
		List<JournalSubs> result = null;

		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.getJournalSubs(new Object[] {StringUtil.wrappedByWildCard(cif), accountNumber, trxNo});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/**
	 * Returns the stored unhold expiry date as a String, not a Date, for one transaction id. Like
	 * the next two lookups, it has no finally block and does not call closeSession.
	 */
	public String getUnholdExpiryDate(UUID trxId) throws DataAccessException {		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			String result = mapper.getUnholdExpiryDate(trxId);
			return result;
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
	}
	
	/**
	 * Reads the settlement account type linked to a transaction id and returns the mapper's String
	 * unchanged.
	 */
	public String getStlAccType(UUID trxId) throws DataAccessException {		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			String result = mapper.getStlAccType(trxId);
			return result;
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
	}
	
	/**
	 * Reads the hold reference recorded for a transaction id and returns the mapper's String
	 * unchanged.
	 */
	public String getHoldReference(UUID trxId) throws DataAccessException {		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			String result = mapper.getHoldReference(trxId);
			return result;
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
	}
	
	/**
	 * Returns one page of destination products for a switch out of productIdFrom. Products are
	 * filtered by currency, customer, wildcard name, settlement date, branch and investment
	 * manager, and RowBounds applies the offset and page size.
	 */
	public List<Product> listDestinationProductForSwitching(String currency, UUID customerID, String productName, Date stlDate, UUID branchId, int offSet, int size, String investmentManager1, UUID productIdFrom) throws DataAccessException {
		List<Product> result = null;
		// 'kk' is the 1 to 24 hour field, so a call at 00:30 produces "24:30" and a call at 13:05
		// produces "13:05". The string uses the JVM default time zone and goes to the query as a
		// plain text filter.
		SimpleDateFormat time = new SimpleDateFormat("kk:mm");
		String dateNow = time.format(new Date());
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			// The array ends with investmentManager1, the time string and productIdFrom, in that
			// order. countProductForSwitching passes productIdFrom before investmentManager1 and
			// no time string, so each statement expects its own order.
			result = mapper.listDestinationProductForSwitching(new Object[] { currency, customerID,
					StringUtil.wrappedByWildCard(productName), stlDate, branchId, investmentManager1, dateNow, productIdFrom}, new RowBounds(offSet, size));
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Writes an approved transaction in three steps on one session: the transaction row, then one
	 * row per attached document, then its settlement. getTrxId is read after insertTransaction,
	 * and that same id links the documents and the settlement. Each step overwrites result, so the
	 * caller gets only the settlement insert count.
	 */
	public int insertTransactionApprove(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);
			result = mapper.insertTransaction(transaction);
			// A null document list throws NullPointerException here, which the catch rethrows as
			// DataAccessException. An empty list inserts no documents and goes straight to the
			// settlement.
			for (TransactionDocument transactionDocument : transaction.getTransactionDocuments()) {
				result = mapper.insertTransactionDocument(new Object[] { transaction.getTrxId(), transactionDocument});
			}
			// The settlement statement depends on the fund source reference number: non-null uses
			// the variant that stores it, null uses the plain insert. A null settlement object
			// fails at this check and is reported as DataAccessException.
			if(transaction.getTransactionSettlement().getFundSourceRefNo()!=null) {
				result = stlMapper.insertSettlementWithFundSourceRefNo(new Object[] {transaction.getTransactionSettlement(), transaction.getTrxId()});
			}else {
				result = stlMapper.insertSettlement(new Object[] {transaction.getTransactionSettlement(), transaction.getTrxId()});
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Inserts a single staging row and returns the mapper's count. No documents or settlement are
	 * written for staging records.
	 */
	public int insertTransactionSTGApprove(TransactionSTG transaction) throws DataAccessException {
		int result = 0;
		try {
			
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.insertTransactionSTG(transaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public int deleteSTGUtTransactions(String trxNo) throws DataAccessException {
		int result = 0;
		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);			
			result = mapper.deleteSTGUtTransactions(new Object[] { trxNo });
		} catch (Exception ex) {
			result = -1;
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			if (result == -1)
				result = 0;
			result = -1;
			closeSession();
		}
		return result;
	}

	/**
	 * Uses the same three-step write as insertTransactionApprove, with the transaction row, then
	 * its documents, then the settlement. Here the settlement always goes through the plain
	 * insert, with no fund-source-reference branch.
	 */
	public int insertTransactionApproveRedemption(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);
			result = mapper.insertTransaction(transaction);
			for (TransactionDocument transactionDocument : transaction.getTransactionDocuments()) {
				result = mapper.insertTransactionDocument(new Object[] { transaction.getTrxId(), transactionDocument});
			}
			result = stlMapper.insertSettlement(new Object[] {transaction.getTransactionSettlement(), transaction.getTrxId()});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Inserts the out leg, then the out leg's documents, then the in leg. Documents attached to
	 * transactionIn are not written and no settlement row is created here. The value returned is
	 * the in-leg insert count.
	 */
	public int insertTransactionApproveSwitching(Transaction transactionOut, Transaction transactionIn) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.insertTransaction(transactionOut);
			for (TransactionDocument transactionDocument : transactionOut.getTransactionDocuments()) {
				result = mapper.insertTransactionDocument(new Object[] { transactionOut.getTrxId(), transactionDocument});
			}
			result = mapper.insertTransaction(transactionIn);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Writes the whole transaction through updateTransaction. Status fields must already be set by
	 * the caller, because this method changes none of them.
	 */
	public int updateTransactionApprove(Transaction transaction, Short appType) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.updateTransaction(transaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public int updateTransactionApproveRedemption(Transaction transaction, Short appType) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.updateTransaction(transaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Updates the out leg and then the in leg. Only the in-leg count is returned, so a zero from
	 * the out-leg update cannot be seen by the caller.
	 */
	public int updateTransactionApproveSwitching(Transaction outSwitching, Transaction inSwitching) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.updateTransaction(outSwitching);
			result = mapper.updateTransaction(inSwitching);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Sets SUBMITTED, PENDING and PENDING_SUBSCRIPTION on the transaction, then writes the row,
	 * its documents and its settlement as insertTransactionApprove does. The setters act on the
	 * caller's object, so it carries these statuses after the call even if an insert then fails.
	 */
	public int insertTransactionPending(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);
			
			transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			transaction.setProcessStatus(ProcessStatus.PENDING_SUBSCRIPTION.getCode());
			
			result = mapper.insertTransaction(transaction);
			for (TransactionDocument transactionDocument : transaction.getTransactionDocuments()) {
				result = mapper.insertTransactionDocument(new Object[] { transaction.getTrxId(), transactionDocument});
			}
			if(transaction.getTransactionSettlement().getFundSourceRefNo()!=null) {
				result = stlMapper.insertSettlementWithFundSourceRefNo(new Object[] {transaction.getTransactionSettlement(), transaction.getTrxId()});
			}else {
				result = stlMapper.insertSettlement(new Object[] {transaction.getTransactionSettlement(), transaction.getTrxId()});
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Same flow as insertTransactionPending, but the process status is PENDING_REDEMPTION and the
	 * settlement always uses the plain insert.
	 */
	public int insertTransactionPendingRedemption(Transaction transaction) throws DataAccessException{
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);
			
			transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			transaction.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());
			
			result = mapper.insertTransaction(transaction);
			for (TransactionDocument transactionDocument : transaction.getTransactionDocuments()) {
				result = mapper.insertTransactionDocument(new Object[] { transaction.getTrxId(), transactionDocument});
			}
			
			result = stlMapper.insertSettlement(new Object[] {transaction.getTransactionSettlement(), transaction.getTrxId()});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Both legs get SUBMITTED, PENDING and PENDING_SWITCHING. The out leg and its documents are
	 * inserted before the in leg's statuses are set and it is inserted. No settlement is written
	 * for a switch, and the in-leg count is returned.
	 */
	public int insertTransactionPendingSwitching(Switching switching) throws DataAccessException{
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			Transaction outTransaction = switching.getSwitchingOut();
			Transaction inTransaction = switching.getSwitchingIn();
			
			outTransaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			outTransaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			outTransaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
			
			result = mapper.insertTransaction(outTransaction);
			for (TransactionDocument transactionDocument : outTransaction.getTransactionDocuments()) {
				result = mapper.insertTransactionDocument(new Object[] { outTransaction.getTrxId(), transactionDocument});
			}
			
			inTransaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			inTransaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			inTransaction.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
			
			result = mapper.insertTransaction(inTransaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Logs the whole transaction at info level, then returns the long value the mapper computes
	 * from it. The meaning of that number is set by the mapper statement.
	 */
	public long checkOfferingPeriod(Transaction trx) throws DataAccessException{
		long result = 0;

		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			logger.info(trx.toString());
			result = mapper.checkOfferingPeriod(trx);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Performs the same updateTransaction call as the approve and reject helpers, logging the
	 * transaction at info level first. The caller must set all status fields beforehand.
	 */
	public int updateTransactions(Transaction trx) throws DataAccessException{
		int result = 0;

		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			logger.info(trx.toString());
			result = mapper.updateTransaction(trx);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	public List<TransactionSummary> listTransactionSummary(Short trxType, UUID inputterBranchId){
		return null;
	}
	
	public List<TransactionSummary> listTransactionByBranch(Short trxType, UUID inputterBranchId, UUID trxBranchId){
		return null;
	}
	
	public List<Transaction> listTransactionByProduct(Short trxType, UUID inputterBranchId, UUID trxBranchId, UUID productId){
		return null;
	}

	/**
	 * Gives the total for the search behind listProductForSubscription. It uses the same wildcard
	 * name and the same array order but no RowBounds, so the count covers every page.
	 */
	public long countProductForSubscription(UUID customerID, String productName, UUID invAccountId, UUID branchId, Date currentDate, short riskLevel) throws DataAccessException {
		long result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.countProductForSubscriptionV2(new Object[] { customerID, StringUtil.wrappedByWildCard(productName),
					currentDate, invAccountId, branchId, riskLevel });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}	
	
	/**
	 * Total for the destination switching search. The array order differs from
	 * listDestinationProductForSwitching, and no time-of-day string is passed, so the two mapper
	 * statements must stay separately aligned.
	 */
	public long countProductForSwitching(String currency, UUID customerID, String productName, Date stlDate, UUID branchId, UUID productIdFrom, String investmentManager1) throws DataAccessException {
		long result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.countProductForSwitching(new Object[] {currency, customerID, StringUtil.wrappedByWildCard(productName), stlDate, branchId, productIdFrom, investmentManager1});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * The debug message calls result.toString() before the logger checks its level. When no row
	 * matches, result is null, the call throws, and the caller gets a DataAccessException rather
	 * than null.
	 */
	public Transaction listTransactionbyId(UUID trxId) throws DataAccessException {
		Transaction result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.selectTransactionById(new Object[] { trxId });
			logger.debug("TransactionDAO : " + result.toString());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns the rows from selectTransactionSTGAVM and logs the whole list at debug level. The
	 * message string is built on every call, whatever the log level.
	 */
	public List<TransactionSTGAVM> listTransactionSTGAVM() throws DataAccessException {
		List<TransactionSTGAVM> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.selectTransactionSTGAVM();
			logger.debug("TransactionDAO : " + result.toString());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns staging rows from selectProductIdSTG, logging the whole list at debug level.
	 */
	public List<TransactionSTG> listProductIdSTG() throws DataAccessException {
		List<TransactionSTG> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.selectProductIdSTG();
			logger.debug("TransactionDAO : " + result.toString());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * dateStart and dateEnd are passed as given, with no trimming of the time of day. Any time
	 * part of either Date reaches the query and affects which rows fall inside the range.
	 */
	public List<Transaction> listTransactionbyDateRange(Date dateStart, Date dateEnd) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.selectTransactionByDateRange(new Object[] { dateStart, dateEnd });
			logger.debug("TransactionDAO : " + result.toString());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Get fee rate based on transaction amount
	 * @param productId
	 * @param trxAmount
	 * @param feeType
	 * @param trxDate
	 * @return
	 * @throws DataAccessException
	 */
	public FeeTierExt getFeeRateByAmount(UUID productId, BigDecimal trxAmount, Short feeType, Date trxDate) throws DataAccessException {
		// Returns the single tier record the mapper selects for the amount, or whatever the mapper
		// returns when no tier matches. This method supplies no default.
		FeeTierExt feeRate = null;
		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			// The array order is product, amount, date, then fee type, so the fee type comes after
			// the date even though it comes before it in this method's parameters.
			feeRate = mapper.getFeeRateByAmount(new Object[] { productId, trxAmount, trxDate, feeType });	
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return feeRate;
	}
	

	/**
	 * Inserts only the transaction row, with no documents, no settlement and no status changes.
	 * Each of this method, insertTransactionDocument and insertSubscriptionSettlement closes the
	 * session in its own finally block. insertTransactionApprove, by contrast, runs all three
	 * statements before one close.
	 */
	public int insertTransaction(Transaction transaction) throws DataAccessException{
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.insertTransaction(transaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Inserts one document row linked to trxId, the same statement the multi-step inserts call in
	 * their loops.
	 */
	public int insertTransactionDocument(UUID trxId, TransactionDocument transactionDocument) throws DataAccessException{
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			result = mapper.insertTransactionDocument(new Object[] { trxId, transactionDocument});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Inserts the settlement for trxId through SettlementMapper's plain insert, so the fund-source
	 * variant is never chosen here. Start and success are logged at info level around the call.
	 */
	public int insertSubscriptionSettlement(Settlement settlement, UUID trxId) throws DataAccessException{
		logger.info("start insert new settlement");
		int result = 0;
		try {
			SettlementMapper mapper = getSession().getMapper(SettlementMapper.class);
			
			result = mapper.insertSettlement(new Object[] {settlement, trxId});
			logger.info("success insert new settlement");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Get subscription minimum amount
	 * @param productId
	 * @return
	 * @throws DataAccessException
	 */
	public BigDecimal getMinSubsAmount(UUID productId) throws DataAccessException {
		// Returns the mapper's value as is; null passes through when the mapper returns null.
		BigDecimal result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getMinSubsAmount(new Object[] {productId});	
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;		
	}
	
	/**
	 * Get subscription maximum amount
	 * @param productId
	 * @return
	 * @throws DataAccessException
	 */
	public BigDecimal getMaxSubsAmount(UUID productId) throws DataAccessException {
		// Returns the mapper's value as is; null passes through when the mapper returns null, as
		// in getMinSubsAmount.
		BigDecimal result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getMaxSubsAmount(new Object[] {productId});	
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;		
	}

	/**
	 * Deprecated form that filters by an explicit transaction id list and reads the application
	 * type through the referenceLookupEngine field. listSwitchingTransactionByAppTypeIncoming and
	 * its Outgoing counterpart instead filter by the user and look up the engine bean themselves.
	 */
	@Deprecated
	public List<TransactionSummaryByProduct> listSwitchingTransactionByAppType(List<UUID> trxIds, UUID categoryId) throws DataAccessException {
		List<TransactionSummaryByProduct> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			// APPLICATION_TYPE is stored as text and parsed with Short.valueOf. A non-numeric
			// value raises NumberFormatException, which is rethrown as DataAccessException.
			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			HashMap<String, List<UUID>> paramMap = new HashMap<String, List<UUID>>(); 
			paramMap.put("trxIds", trxIds);
			
			// Only SELLINGAGENT and CUSTODIAN have a query. For any other application type no
			// statement runs, result stays null, and null is returned.
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listSwitchingTransactionByBranch(new Object[] {paramMap, categoryId, TrxType.SWITCHING_OUT.getCode(),TrxType.SWITCHING_IN.getCode()});
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listSwitchingTransactionBySellingAgent(new Object[] {paramMap, categoryId, TrxType.SWITCHING_OUT.getCode(),TrxType.SWITCHING_IN.getCode()});
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns the switching summaries waiting for userId as approver. The map carries approverId,
	 * trxType and the SUBMIT_TRX action code. The array adds the category and the SWITCHING_OUT
	 * and SWITCHING_IN codes after the map.
	 */
	public List<TransactionSummaryByProduct> listSwitchingTransactionByAppTypeIncoming(UUID userId, int trxType, UUID categoryId) throws DataAccessException {
		List<TransactionSummaryByProduct> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			// The engine is fetched by the bean name ReferenceLookupEngine on every call, so this
			// method works without the referenceLookupEngine field being set.
			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listSwitchingTransactionByBranchIncoming(new Object[] {paramMap, categoryId, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listSwitchingTransactionBySellingAgentIncoming(new Object[] {paramMap, categoryId, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns switching summaries submitted by userId. The map holds submitterId, trxType, the
	 * IN_PROGRESS status code, and both SUBMIT_TRX and RESUBMIT_TRX action codes, so the statement
	 * receives both actions. The same dispatch on application type applies, and an unknown type
	 * returns null.
	 */
	public List<TransactionSummaryByProduct> listSwitchingTransactionByAppTypeOutgoing(UUID userId, int trxType, UUID categoryId) throws DataAccessException {
		List<TransactionSummaryByProduct> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listSwitchingTransactionByBranchOutgoing(new Object[] {paramMap, categoryId, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listSwitchingTransactionBySellingAgentOutgoing(new Object[] {paramMap, categoryId, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Deprecated per-product switching list driven by an id list and the referenceLookupEngine
	 * field. It adds fromProduct, toProduct and dailyCutOff to the category and leg codes.
	 */
	@Deprecated
	public List<Transaction> listSwitchingTransactionByAppTypeAndProduct(List<UUID> trxIds, UUID categoryId, UUID fromProduct, UUID toProduct, Date dailyCutOff) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			HashMap<String, List<UUID>> paramMap = new HashMap<String, List<UUID>>(); 
			paramMap.put("trxIds", trxIds);
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listSwitchingTransactionByProduct(new Object[] {paramMap, categoryId, fromProduct, toProduct, dailyCutOff, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listSwitchingTransactionByProductAndSellingAgent(new Object[] {paramMap, categoryId, fromProduct, toProduct, dailyCutOff, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns incoming switching transactions for one product pair, as TransactionWithSwitchInFee
	 * objects. The map keys match listSwitchingTransactionByAppTypeIncoming. The array then
	 * carries the category, fromProduct, toProduct, dailyCutOff and both leg codes in that order.
	 */
	public List<TransactionWithSwitchInFee> listSwitchingTransactionByAppTypeAndProductIncoming(UUID userId, int trxType, UUID categoryId, UUID fromProduct, UUID toProduct, Date dailyCutOff) throws DataAccessException {
		List<TransactionWithSwitchInFee> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			Map<String, Object> paramMap = new HashMap<String, Object>(); 
			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listSwitchingTransactionByProductIncoming(new Object[] {paramMap, categoryId, fromProduct, toProduct, dailyCutOff, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listSwitchingTransactionByProductAndSellingAgentIncoming(new Object[] {paramMap, categoryId, fromProduct, toProduct, dailyCutOff, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Outgoing counterpart for one product pair, with the same submitter, status and action keys
	 * as the outgoing summary. It returns plain Transaction objects rather than the switch-in-fee
	 * type.
	 */
	public List<Transaction> listSwitchingTransactionByAppTypeAndProductOutgoing(UUID userId, int trxType, UUID categoryId, UUID fromProduct, UUID toProduct, Date dailyCutOff) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			Map<String, Object> paramMap = new HashMap<String, Object>(); 
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listSwitchingTransactionByProductOutgoing(new Object[] {paramMap, categoryId, fromProduct, toProduct, dailyCutOff, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listSwitchingTransactionByProductAndSellingAgentOutgoing(new Object[] {paramMap, categoryId, fromProduct, toProduct, dailyCutOff, TrxType.SWITCHING_OUT.getCode(), TrxType.SWITCHING_IN.getCode()});
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}	
	
	/**
	 * Only the transaction's investment account id and product id are read. The held-unit value
	 * comes straight from the mapper and may be null, which checkMaxUnit below treats like zero.
	 */
	public BigDecimal getCurrentUnit(Transaction transaction) throws DataAccessException{
		BigDecimal currentUnit = null;
		
		try{
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			currentUnit = mapper.getCurrentUnit(new Object[]{transaction.getInvAccountId(), transaction.getProductId()});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return currentUnit;
	}
	
	/**
	 * Fetches the product by id through this class's mapper, returning the mapper's result
	 * unchanged.
	 */
	public Product getProductById(UUID productId) throws DataAccessException{
		Product product = null;
		
		try{
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			product = mapper.getProductById(new Object[]{productId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return product;
	}
	
	/**
	 * amountValue comes first in the array, before productId. The rate is returned as the mapper
	 * gives it, with no default when nothing matches.
	 */
	public BigDecimal selectFeeRateForSwiPerByProductId(BigDecimal amountValue, UUID productId) throws DataAccessException{
		BigDecimal result = null;
		
		try{
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.selectFeeRateForSwiPerByProductId(new Object[]{amountValue, productId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * Same argument order as the rate lookup above, amount first and then product, but it returns
	 * a fee amount rather than a rate.
	 */
	public BigDecimal selectFeeAmountForSwiSpecialByProductId(BigDecimal amountValue, UUID productId) throws DataAccessException{
		BigDecimal result = null;
		
		try{
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.selectFeeAmountForSwiSpecialByProductId(new Object[]{amountValue, productId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * Passes the product type id list and the sales id as a named map. The statement therefore
	 * reads them by the keys productTypes and salesId, not by position.
	 */
	public List<LookupDetail> getRequiredCertification(List<UUID> productTypes, UUID salesId) throws DataAccessException{
		List<LookupDetail> lstLookupDetails = null;
		
		try{
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("productTypes", productTypes);
			params.put("salesId", salesId);
			
			lstLookupDetails = mapper.selectRequiredCertification(params);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return lstLookupDetails;
	}
	
	/**
	 * Same named-map inputs as getRequiredCertification, plus a "today" date. This lets the
	 * statement compare certification dates against the start of the current day.
	 */
	public List<LookupDetail> getExpiredCertification(List<UUID> productTypes, UUID salesId) throws DataAccessException{
		List<LookupDetail> lstLookupDetails = null;
		
		try{
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("productTypes", productTypes);
			params.put("salesId", salesId);
			
			// Builds today at 00:00:00.000 in the JVM default time zone. A call at 14:37 yields
			// that same day's midnight, so the comparison does not depend on the time of the call.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			params.put("today", cal.getTime());
			
			lstLookupDetails = mapper.selectExpiredCertification(params);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return lstLookupDetails;
	}

	/**
	 * Get fee rate tiers by product
	 * @param productId
	 * @param feeType
	 * @param transactionDate
	 * @return
	 * @throws DataAccessException
	 */
	public List<FeeTier> getFeeRateByProduct(UUID productId, Short feeType, Date transactionDate) throws DataAccessException {
		// The array order is product, date, then fee type. It returns every tier for the product,
		// unlike getFeeRateByAmount, which returns the one tier matching an amount.
		List<FeeTier> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getFeeRateByProduct(new Object[] {productId, transactionDate, feeType});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns the units available on the account for the product. lastPriceDate has its time
	 * removed by DateUtil.getDateOnly before it is passed. Two fixed lists go in a named map: the
	 * transaction types redemption, switching out and disbursement, and the statuses allocated,
	 * rejected and cancelled.
	 */
	public BigDecimal getAvailableUnit(UUID invAccountId, UUID productId, Date lastPriceDate) throws DataAccessException {
		BigDecimal result = null;
		List<Short> trxTypes = new ArrayList<Short>();
		List<String> trxStatus = new ArrayList<String>();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		try {
			// The lists are rebuilt on every call, and their contents never depend on the
			// arguments.
			trxTypes.add(Short.valueOf(TrxType.REDEMPTION.getCode()));
			trxTypes.add(Short.valueOf(TrxType.SWITCHING_OUT.getCode()));	
			trxTypes.add(Short.valueOf(TrxType.DISBURSEMENT.getCode()));
			trxStatus.add(TransactionStatus.ALLOCATED.getCode());
			trxStatus.add(TransactionStatus.REJECTED.getCode());
			trxStatus.add(TransactionStatus.CANCELLED.getCode());
			
			paramMap.put("trxTypes", trxTypes);
			paramMap.put("trxStatus", trxStatus);
			
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getAvailableUnit(new Object[] {invAccountId, productId, DateUtil.getDateOnly(lastPriceDate), paramMap});	
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns one cut-off for the product, cut-off type and date. getCutOffFromTo takes the same
	 * three arguments but runs a different statement.
	 */
	public CutOff getCutOff(UUID productId, Short cutOffType, Date date) throws DataAccessException {
		CutOff result = null;

		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getCutOff(new Object[] {productId, cutOffType, date});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns the list of cut-offs of the given type for the product, with navDate passed as the
	 * reference date.
	 */
	public List<CutOff> getPastCutOffs(UUID productId, Short cutOffType, Date navDate) throws DataAccessException {
		List<CutOff> result = null;

		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getPastCutOffs(new Object[] {productId, cutOffType, navDate});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Deprecated id-list form of the special-fee subscription list; the ids go in a map under the
	 * key trxIds.
	 */
	@Deprecated
	public List<Transaction> listTransactionSubscriptionSpecialFee(List<UUID> trxIds) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			HashMap<String, List<UUID>> paramMap = new HashMap<String, List<UUID>>(); 
			paramMap.put("trxIds", trxIds);
			
			result = mapper.listTransactionSubscriptionSpecialFee(new Object[] {paramMap});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns subscriptions with a special fee waiting for userId as approver. The map uses the
	 * same approverId, trxType and SUBMIT_TRX keys as the other incoming work lists.
	 */
	public List<Transaction> listTransactionSubscriptionSpecialFeeIncoming(UUID userId, int trxType) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			Map<String, Object> paramMap = new HashMap<String, Object>(); 
			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
			
			result = mapper.listTransactionSubscriptionSpecialFeeIncoming(new Object[] {paramMap});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns special-fee subscriptions submitted by userId. The map holds the IN_PROGRESS status
	 * and both the submit and resubmit action codes, like the other outgoing lists.
	 */
	public List<Transaction> listTransactionSubscriptionSpecialFeeOutgoing(UUID userId, int trxType) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			Map<String, Object> paramMap = new HashMap<String, Object>(); 
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());
			
			result = mapper.listTransactionSubscriptionSpecialFeeOutgoing(new Object[] {paramMap});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Writes a rejected transaction through updateTransaction. The reject statuses must already be
	 * set on the object, because nothing is set here.
	 */
	public int updateTransactionReject(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.updateTransaction(transaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Updates the out leg, then the in leg. Only the in-leg count is returned.
	 */
	public int updateTransactionRejectSwitching(Transaction outTransaction, Transaction inTransaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.updateTransaction(outTransaction);
			result = mapper.updateTransaction(inTransaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Passes the SWITCHING_IN code with the switching id, so the statement can pick the in leg of
	 * the pair.
	 */
	public Transaction getSwitchingInBySwitchingId(UUID switchingId) throws DataAccessException {
		Transaction result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.getSwitchingInBySwitchingId(new Object[]{switchingId, TrxType.SWITCHING_IN.getCode()});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Resubmits a subscription. It resets the statuses to SUBMITTED, PENDING and
	 * PENDING_SUBSCRIPTION, runs the resubmit update, updates each document, and then updates the
	 * settlement. The result is the settlement update count only.
	 */
	public int updateTransactionResubmitSubscription(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);
			
			transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			transaction.setProcessStatus(ProcessStatus.PENDING_SUBSCRIPTION.getCode());	
			result = mapper.updateTransactionResubmit(transaction);
			
			for (TransactionDocument transactionDocument : transaction.getTransactionDocuments()) {
				result = mapper.updateTransactionDocument(new Object[] { transaction.getTrxId(), transactionDocument });
			}

			// Copies the transaction's last approver and approval date onto the settlement before
			// updating it, so both records carry the same approval stamp.
			Settlement stl = transaction.getTransactionSettlement();
			stl.setLastApprovedBy(transaction.getLastApprovedBy());
			stl.setLastApprovedDate(transaction.getLastApprovedDate());
			
			// As on insert, a non-null fund source reference number selects the settlement update
			// that also writes it. A null value selects the plain update.
			if(stl.getFundSourceRefNo()!=null) {
				result = stlMapper.updateSettlementWithFundSourceRefNo(stl);
			}else {
				result = stlMapper.updateSettlement(stl);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Resubmits a redemption: same sequence as the subscription resubmit, with PENDING_REDEMPTION
	 * as the process status and the plain settlement update in all cases.
	 */
	public int updateTransactionResubmitRedemption(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);
			
			transaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			transaction.setProcessStatus(ProcessStatus.PENDING_REDEMPTION.getCode());
			result = mapper.updateTransactionResubmit(transaction);
			
			for (TransactionDocument transactionDocument : transaction.getTransactionDocuments()) {
				result = mapper.updateTransactionDocument(new Object[] { transaction.getTrxId(), transactionDocument });
			}

			Settlement stl = transaction.getTransactionSettlement();
			stl.setLastApprovedBy(transaction.getLastApprovedBy());
			stl.setLastApprovedDate(transaction.getLastApprovedDate());
			
			result = stlMapper.updateSettlement(stl);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Sets CANCELLED status, CANCELLED flow status and END_FLOW process status on the caller's
	 * object, then writes it. The mapper is obtained before the try, so a failure in getSession
	 * propagates unwrapped and without closeSession.
	 */
	public int updateCancellationTransaction(Transaction transaction) throws DataAccessException{
		int result = 0;
		TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
		try {          
			transaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
			transaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			
			result = transactionMapper.updateTransaction(transaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Resubmits both legs of a switch with SUBMITTED, PENDING and PENDING_SWITCHING. The steps run
	 * in order: out leg, in leg, then the out leg's documents. Documents attached to the in leg
	 * are not updated.
	 */
	public int updateResubmitOrderSwitchingPending(Switching switching) throws DataAccessException{
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			Transaction transactionOut = switching.getSwitchingOut();
			transactionOut.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			transactionOut.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			transactionOut.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
			
			result = mapper.updateTransactionResubmit(transactionOut);
			
			Transaction transactionIn = switching.getSwitchingIn();
			transactionIn.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
			transactionIn.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
			transactionIn.setProcessStatus(ProcessStatus.PENDING_SWITCHING.getCode());
			result = mapper.updateTransactionResubmit(transactionIn);
			
			for (TransactionDocument transactionDocument : transactionOut.getTransactionDocuments()) {
				result = mapper.updateTransactionDocument(new Object[] { transactionOut.getTrxId(), transactionDocument });
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Cancels both legs of a switch with the same three end statuses. The counts of the two
	 * updates are kept separately so they can be compared afterwards. getSession is called outside
	 * the try.
	 */
	public int updateCancellationSwitching(Switching switching) throws DataAccessException{
		int result = 0, result2 = 0;
		TransactionMapper transactionMapper = getSession().getMapper(TransactionMapper.class);
		try {
			Transaction transactionOut = switching.getSwitchingOut();
			
			transactionOut.setTrxStatus(TransactionStatus.CANCELLED.getCode());
			transactionOut.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transactionOut.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			result = transactionMapper.updateTransaction(transactionOut);      
			
			Transaction transactionIn = switching.getSwitchingIn();
			transactionIn.setTrxStatus(TransactionStatus.CANCELLED.getCode());
			transactionIn.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
			transactionIn.setProcessStatus(ProcessStatus.END_FLOW.getCode());
			result2 = transactionMapper.updateTransaction(transactionIn);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		// Returns a count only when both legs changed the same number of rows. Both updating one
		// row gives 1, while 1 and 0 gives 0. This line is reached only when no exception was
		// thrown.
		result = (result==result2 ? result : 0);
		
		return result;
	}
	
	/**
	 * Adds the current investor count and the pending investor count for the product into one
	 * long. The pending query also receives a one-element status list holding the CANCELLED code.
	 */
	public long getTotalInvestor(UUID productId) throws DataAccessException {
		long result = 0;
		TransactionMapper mapper;
		List<String> trxStatus;
		try {
			mapper = getSession().getMapper(TransactionMapper.class);
			result += mapper.getCurrentInvestor(new Object[] { productId });
			trxStatus = new ArrayList<>();
            trxStatus.add(TransactionStatus.CANCELLED.getCode());
			result += mapper.getPendingInvestor(new Object[] { productId, trxStatus });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}
	
	/**
	 * Adds the mapper's account balance and pending-transaction value for the product and customer
	 * into one long. Any fractional part is lost, because the sum is held in a long. The pending
	 * query again receives a list holding only CANCELLED.
	 */
	public long getAccountBalance(UUID productId, UUID customerId) throws DataAccessException {
		long result = 0;
		TransactionMapper mapper;
		List<String> trxStatus;
		try {
			mapper = getSession().getMapper(TransactionMapper.class);
			result += mapper.getAccountBalance(new Object[] { productId, customerId });
			trxStatus = new ArrayList<>();
            trxStatus.add(TransactionStatus.CANCELLED.getCode());
			result += mapper.getPendingTransaction(new Object[] { productId, customerId, trxStatus });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}
	
	/**
	 * Returns the FeeStructure the mapper selects for the product at priceDate, unchanged.
	 */
	public FeeStructure getFeeStructureIdByProduct(UUID productId, Date priceDate) throws DataAccessException {
		FeeStructure result = null;		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getFeeStructureIdByProduct(new Object[] { productId, priceDate });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}

	/**
	 * Counts asset-transfer-out transactions for the account and product, passing the SUBMITTED
	 * and ORDERED status codes to the statement. The raw count is returned, leaving the yes/no
	 * decision to the caller.
	 */
	public int checkAssetTransfer(UUID invAccountID, UUID productId) throws DataAccessException{
		try{ 
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
            int assetTransferCount = mapper.checkAssetTransfer(new Object[] { invAccountID, productId, TrxType.ASSET_TRANSFER_UT_OUT.getCode(), TransactionStatus.SUBMITTED.getCode(), TransactionStatus.ORDERED.getCode() });
			return assetTransferCount;
		}catch(Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}		
	}
	
	/**
	 * Returns false when the customer has no remaining allowance of this transaction type for the
	 * product this year, and true otherwise. A DataAccessException is thrown on any mapper
	 * failure.
	 */
	public boolean checkMaxTransactionPerYear(short trxType, UUID productId, UUID customerId) throws DataAccessException {
		try {
			long maxTrxPerYear = 0;
			long trxPerYear = 0;
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			String statusCan = TransactionStatus.CANCELLED.getCode();
			String statusRej = TransactionStatus.REJECTED.getCode();
			String statusOrd = TransactionStatus.ORDERED.getCode();
			String statusAll = TransactionStatus.ALLOCATED.getCode();
			
			maxTrxPerYear = mapper.getMaxTransactionPerYear(new Object[] {trxType, productId});
			// Today's date without time, and the cancelled, rejected, ordered and allocated status
			// codes, go to the count statement. That statement decides how each status affects the
			// count.
			trxPerYear = mapper.countTransactionPerYear(new Object[] {trxType, productId, customerId, DateUtil.getDateOnly(new Date()), statusCan, statusRej, statusOrd, statusAll});
			// Uses remaining = max minus count. With a maximum of 12 and 12 counted, the remaining
			// 0 gives false, and with 11 counted the remaining 1 gives true. A configured maximum
			// of 0 rejects whenever the count is zero or more.
			if ((maxTrxPerYear - trxPerYear) <= 0) {
				return false;
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return true;
	}
	
	/**
	 * Checks whether the account may hold more units of the product. It reads the product limits
	 * and the current holding, and tests them in turn: no holding, missing quota, absolute
	 * maximum, then share of quota.
	 */
	public boolean checkMaxUnit(UUID productId, UUID invAccountId) throws DataAccessException{
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);			
			Product productDetail =  mapper.getProductDetail(new Object[] { productId });			
			// The division rounding follows the product's unit rounding code. UP maps to
			// RoundingMode.UP and DOWN maps to DOWN. HALF and any unrecognised code both end with
			// HALF_UP. A null unitRounding or product throws NullPointerException, rethrown as
			// DataAccessException.
			RoundingMode roundingMode = RoundingMode.HALF_UP;			
			if (productDetail.getUnitRounding().shortValue() == Rounding.ROUNDING_UP.getCode())
				roundingMode = RoundingMode.UP;
			else if (productDetail.getUnitRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode())
				roundingMode = RoundingMode.DOWN;
			else if (productDetail.getUnitRounding().shortValue() == Rounding.ROUNDING_HALF.getCode())
				roundingMode = RoundingMode.HALF_UP;
			
			BigDecimal currentUnit =  mapper.getCurrentUnit(new Object[]{invAccountId, productId});
			// An account with no holding or a zero holding always passes, before any product limit
			// is examined.
			if (currentUnit == null || currentUnit.compareTo(BigDecimal.ZERO) == 0) {
				return true;
			} else if (productDetail.getQuotaUnit().compareTo(BigDecimal.ZERO) <= 0) {
				return false;
			} else if (currentUnit.compareTo(productDetail.getMaxUnit()) >= 0) {
				return false;
			} else {
				// Compares the holding as a fraction of quota, at 10 decimal places, against
				// maxUnitPctg, so maxUnitPctg must be a fraction on the same scale. A holding of
				// 600 with a quota of 10000 gives 0.0600000000, which exceeds 0.05 and returns
				// false, while 400 gives 0.04 and passes.
				if( currentUnit.divide(productDetail.getQuotaUnit(), 10, roundingMode).compareTo(productDetail.getMaxUnitPctg())>0)
					return false;
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return true;
	}
	/**
	 * Returns false when redeeming redUnit would take more than the product's maximum share of the
	 * current holding, and true otherwise.
	 */
	public boolean checkUnitRedemptionMaxLimitPctg(UUID productId, UUID invAccId, BigDecimal redUnit) throws DataAccessException{	
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);	
			Product productDetail =  mapper.getProductDetail(new Object[] { productId });
			BigDecimal currentUnit =  mapper.getCurrentUnit(new Object[]{invAccId, productId});
			
			RoundingMode roundingMode = RoundingMode.HALF_UP;			
			if (productDetail.getUnitRounding().shortValue() == Rounding.ROUNDING_UP.getCode())
				roundingMode = RoundingMode.UP;
			else if (productDetail.getUnitRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode())
				roundingMode = RoundingMode.DOWN;
			else if (productDetail.getUnitRounding().shortValue() == Rounding.ROUNDING_HALF.getCode())
				roundingMode = RoundingMode.HALF_UP;

			// Computes the ratio redUnit / currentUnit at 10 decimal places. 250 of 1000 gives
			// 0.25, which passes a limit of 0.3 and fails 0.2. A zero holding throws
			// ArithmeticException and a null holding throws NullPointerException, both rethrown as
			// DataAccessException.
			if( redUnit.divide(currentUnit, 10, roundingMode).compareTo(productDetail.getMaxRedemptionLimitPctg())>0)
				return false;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return true;
	}
	
	/**
	 * Same limit test as checkUnitRedemptionMaxLimitPctg, but the redemption is given as an
	 * amount. It is first turned into units at the supplied NAV.
	 */
	public boolean checkAmountRedemptionMaxLimitPctg(UUID productId, UUID invAccId, BigDecimal redAmount, BigDecimal navValue) throws DataAccessException{	
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);	
			Product productDetail =  mapper.getProductDetail(new Object[] { productId });
			BigDecimal currentUnit =  mapper.getCurrentUnit(new Object[]{invAccId, productId});
			
			RoundingMode roundingMode = RoundingMode.HALF_UP;			
			if (productDetail.getUnitRounding().shortValue() == Rounding.ROUNDING_UP.getCode())
				roundingMode = RoundingMode.UP;
			else if (productDetail.getUnitRounding().shortValue() == Rounding.ROUNDING_DOWN.getCode())
				roundingMode = RoundingMode.DOWN;
			else if (productDetail.getUnitRounding().shortValue() == Rounding.ROUNDING_HALF.getCode())
				roundingMode = RoundingMode.HALF_UP;
			
			// Units equal amount / NAV, rounded to the product's unitDecimal places with the
			// product rounding mode. 150000 at NAV 1500 with 4 decimals gives 100.0000. 100 at NAV
			// 3 with 2 decimals gives 33.33 under HALF_UP or DOWN and 33.34 under UP. A zero NAV
			// throws ArithmeticException.
			BigDecimal redUnit = redAmount.divide(navValue, productDetail.getUnitDecimal().shortValue(), roundingMode);

			// With 100 units against a holding of 400 the ratio is 0.2500000000. That passes a
			// maxRedemptionLimitPctg of 0.3 and fails 0.2.
			if( redUnit.divide(currentUnit, 10, roundingMode).compareTo(productDetail.getMaxRedemptionLimitPctg())>0)
				return false;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return true;
	}


	/**
	 * Places failedTrxNos in a map under that same key, the name the statement reads, and returns
	 * the matching transactions.
	 */
	public List<Transaction> getRspTransactionsByTrxNo(List<String> failedTrxNos) throws DataAccessException{
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			HashMap<String, Object> paramMap = new HashMap<>(); 
			paramMap.put("failedTrxNos", failedTrxNos);
			result = mapper.listRspTransactionByTrxNos(paramMap);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Collects the ids of the holiday's product types and counts transactions on holidayDate,
	 * passing the CANCELLED code as well. An empty product type list sends an empty id list to the
	 * statement.
	 */
	public int countTransactionsForHoliday(Date holidayDate, List<ProductType> listProductType) throws DataAccessException{
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			List<UUID> listProductTypeIds = new ArrayList<>();
			for(ProductType prodType : listProductType)
				listProductTypeIds.add(prodType.getProductTypeId());

			result = mapper.countTransactionsForHoliday(new Object[]{holidayDate, TransactionStatus.CANCELLED.getCode(), listProductTypeIds});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}

		return result;
	}

	/**
	 * Moves transactions on a holiday to the next working day in three statements on one session:
	 * back up to history, move settlements, then move transactions. All three get the holiday
	 * date, the CANCELLED code and the product type ids, and the backup also gets the holiday id.
	 * Only the last count is returned.
	 */
	public int moveTransactionToNextWorkingDay(Holiday holiday) throws DataAccessException{
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			List<UUID> listProductTypeIds = new ArrayList<>();
			for(ProductType prodType : holiday.getProductTypes())
				listProductTypeIds.add(prodType.getProductTypeId());

			result = mapper.backupTransactionToHistory(new Object[]{holiday.getHolidayDate(), TransactionStatus.CANCELLED.getCode(), listProductTypeIds, holiday.getHolidayId()});
			result = mapper.moveSettlementToNextWorkingDay(new Object[]{holiday.getHolidayDate(), TransactionStatus.CANCELLED.getCode(), listProductTypeIds});
			result = mapper.moveTransactionToNextWorkingDay(new Object[]{holiday.getHolidayDate(), TransactionStatus.CANCELLED.getCode(), listProductTypeIds});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns the bid NAV for the product on redDate, as the mapper gives it.
	 */
	public BigDecimal getBidNav(UUID productID, Date redDate) throws DataAccessException{
		BigDecimal result = null;

		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			result = mapper.getBidNav(new Object[] {productID, redDate});	
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;		
	}	
	
	/**
	 * Returns the offer NAV for the product on the given date, as the mapper gives it.
	 */
	public BigDecimal getOfferNav(UUID productID, Date date) throws DataAccessException{
		BigDecimal result = null;
		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
		
			result = mapper.getOfferNav(new Object[] {productID, date});	
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;		
	}

	/**
	 * Deprecated summary by id list, dispatched on APPLICATION_TYPE through the
	 * referenceLookupEngine field. It returns null for application types other than the two
	 * handled.
	 */
	@Deprecated
	public List<TransactionSummaryByBranch> listTransactionSummary(List<UUID> trxIds) throws DataAccessException {
		List<TransactionSummaryByBranch> result = null;
		try {
			
			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>(); 
			List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();
			// Splits the ids into chunks of at most 1000 and passes the list of chunks under
			// trxIds. 2500 ids give [0,1000), [1000,2000) and [2000,2500). Exactly 1000 gives one
			// chunk, and an empty list gives one empty chunk because the do-while body always runs
			// once.
			int listSize = trxIds.size(), count = 0;
			
			// split the ids into chunks of at most 1000
			do {
				// Takes a full 1000-element slice while more than 1000 ids remain after count.
				// Otherwise it takes the remainder up to listSize, so the last chunk is never cut
				// past the end.
				if(count < listSize-1000)
					listTrxIds.add(trxIds.subList(count, (count+1000)));
				else
					listTrxIds.add(trxIds.subList(count, listSize));
				// subList returns views backed by trxIds, so the caller's list must not be
				// structurally changed while the query is running.
				count+=1000;
			}while(count < listSize);
			
			paramMap.put("trxIds", listTrxIds);
			
			if(appType == ApplicationType.SELLINGAGENT.getCode())
				result = mapper.listTransactionSummary(paramMap);
			else if(appType == ApplicationType.CUSTODIAN.getCode())
				result = mapper.listTransactionSummaryBySellingAgent(paramMap);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns every row from selectTransaction and logs the whole list at debug level.
	 */
	public List<Transaction> listTransaction() throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.selectTransaction();
			logger.debug("TransactionDAO : " + result.toString());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * As in listTransactionbyId, an unknown trxNo makes result null and the debug toString throws.
	 * The caller then sees a DataAccessException, not null.
	 */
	public Transaction selectTransactionByTrxNo(String trxNo) throws DataAccessException {
		Transaction result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.selectTransactionByTrxNo(new Object[] { trxNo });
			logger.debug("TransactionDAO : " + result.toString());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns every staging row from selectTransactionSTG and logs the list at debug level.
	 */
	public List<TransactionSTG> listTransactionSTG() throws DataAccessException {
		List<TransactionSTG> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.selectTransactionSTG();
			logger.debug("TransactionDAO : " + result.toString());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Returns branch summaries waiting for userId as approver. The map holds approverId, trxType
	 * and SUBMIT_TRX, and the mapper receives the map alone. It returns null for application types
	 * other than SELLINGAGENT and CUSTODIAN.
	 */
	public List<TransactionSummaryByBranch> listTransactionSummaryIncoming(UUID userId, int trxType) throws DataAccessException {
		List<TransactionSummaryByBranch> result = null;
		try {
			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>(); 
			
			paramMap.put("approverId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode())
				result = mapper.listTransactionSummaryIncoming(paramMap);
			else if(appType == ApplicationType.CUSTODIAN.getCode())
				result = mapper.listTransactionSummaryBySellingAgentIncoming(paramMap);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Returns summaries submitted by userId, with the IN_PROGRESS status and both the submit and
	 * resubmit action codes. The same application-type dispatch applies.
	 */
	public List<TransactionSummaryByBranch> listTransactionSummaryOutgoing(UUID userId, int trxType) throws DataAccessException {
		List<TransactionSummaryByBranch> result = null;
		try {
			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>(); 
			
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode())
				result = mapper.listTransactionSummaryOutgoing(paramMap);
			else if(appType == ApplicationType.CUSTODIAN.getCode())
				result = mapper.listTransactionSummaryBySellingAgentOutgoing(paramMap);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Deprecated per-category list by id list. It uses the same 1000-id chunking and the
	 * referenceLookupEngine field, and passes the map and categoryId as an array.
	 */
	@Deprecated
	public List<TransactionSummaryByProduct> listTransactionByAppType(List<UUID> trxIds, UUID categoryId) throws DataAccessException {
		List<TransactionSummaryByProduct> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			HashMap<Object, Object> paramMap = new HashMap<Object, Object>();
			List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();
			int listSize = trxIds.size(), count = 0;
			
			// Same chunking as listTransactionSummary: 1500 ids give [0,1000) and [1000,1500).
			do {
				if(count < listSize-1000)
					listTrxIds.add(trxIds.subList(count, (count+1000)));
				else
					listTrxIds.add(trxIds.subList(count, listSize));
				count+=1000;
			}while(count < listSize);
			
			paramMap.put("trxIds", listTrxIds);
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listTransactionByBranch(new Object[] {paramMap, categoryId});
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listTransactionBySellingAgent(new Object[] {paramMap, categoryId});
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * This incoming list stores the user under the key userId, not approverId, and puts categoryId
	 * in the map itself. The mapper receives only the map.
	 */
	public List<TransactionSummaryByProduct> listTransactionByAppTypeIncoming(UUID userId, int trxType, UUID categoryId) throws DataAccessException {
		List<TransactionSummaryByProduct> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>();

			paramMap.put("userId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("categoryId", categoryId);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listTransactionByBranchIncoming(paramMap);
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listTransactionBySellingAgentIncoming(paramMap);
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * The outgoing list keeps categoryId in the map next to submitterId, the IN_PROGRESS status
	 * and both action codes.
	 */
	public List<TransactionSummaryByProduct> listTransactionByAppTypeOutgoing(UUID userId, int trxType, UUID categoryId) throws DataAccessException {
		List<TransactionSummaryByProduct> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			
			paramMap.put("categoryId", categoryId);
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode()) {
				result = mapper.listTransactionByBranchOutgoing(paramMap);
			}
			else if(appType == ApplicationType.CUSTODIAN.getCode()) {
				result = mapper.listTransactionBySellingAgentOutgoing(paramMap);
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Deprecated per-product list by id list, chunked like the other deprecated lists. It passes
	 * categoryId, productId and dailyCutOff after the map.
	 */
	@Deprecated
	public List<Transaction> listTransactionByAppTypeAndProduct(List<UUID> trxIds, UUID categoryId, UUID productId, Date dailyCutOff) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			short appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			Map<String, Object> paramMap = new HashMap<String, Object>(); 
			List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();
			int listSize = trxIds.size(), count = 0;
			
			do {
				if(count < listSize-1000)
					listTrxIds.add(trxIds.subList(count, (count+1000)));
				else
					listTrxIds.add(trxIds.subList(count, listSize));
				count+=1000;
			}while(count < listSize);
			
			paramMap.put("trxIds", listTrxIds);
			
			if(appType == ApplicationType.SELLINGAGENT.getCode())
				result = mapper.listTransactionByProduct(new Object[] {paramMap, categoryId, productId, dailyCutOff});
			else if(appType == ApplicationType.CUSTODIAN.getCode())
				result = mapper.listTransactionByProductAndSellingAgent(new Object[] {paramMap, categoryId, productId, dailyCutOff});
			
			paramMap.put("trxIds", trxIds);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * categoryId is stored under the key branchId and the cut-off under dailyCutOffTime. The
	 * statement therefore reads approver, branch, product and cut-off from the one map.
	 */
	public List<Transaction> listTransactionByAppTypeAndProductIncoming(UUID userId, int trxType, UUID categoryId, UUID productId, Date dailyCutOffTime) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			
			paramMap.put("approverId", userId);
			
			paramMap.put("trxType", trxType);
			paramMap.put("actionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("branchId", categoryId);
			paramMap.put("productId", productId);
			paramMap.put("dailyCutOffTime", dailyCutOffTime);
			
			if(appType == ApplicationType.SELLINGAGENT.getCode())
				result = mapper.listTransactionByProductIncoming(paramMap);
			else if(appType == ApplicationType.CUSTODIAN.getCode())
				result = mapper.listTransactionByProductAndSellingAgentIncoming(paramMap);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Same branchId, productId and dailyCutOffTime keys as the incoming variant, with the
	 * submitter, IN_PROGRESS status and both action codes added.
	 */
	public List<Transaction> listTransactionByAppTypeAndProductOutgoing(UUID userId, int trxType, UUID categoryId, UUID productId, Date dailyCutOffTime) throws DataAccessException {
		List<Transaction> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);

			ReferenceLookupEngine refEngine =  (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			short appType = Short.valueOf(refEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			
			paramMap.put("submitterId", userId);
			paramMap.put("trxType", trxType);
			paramMap.put("branchId", categoryId);
			paramMap.put("productId", productId);
			paramMap.put("dailyCutOffTime", dailyCutOffTime);
			paramMap.put("trxStatus", TransactionStatusType.IN_PROGRESS.getCode());
			paramMap.put("submitActionType", AVMActionType.SUBMIT_TRX.getCode());
			paramMap.put("resubmitActionType", AVMActionType.RESUBMIT_TRX.getCode());
			
			if(appType == ApplicationType.SELLINGAGENT.getCode())
				result = mapper.listTransactionByProductOutgoing(paramMap);
			else if(appType == ApplicationType.CUSTODIAN.getCode())
				result = mapper.listTransactionByProductAndSellingAgentOutgoing(paramMap);
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Passes the investment manager value as the only array element and returns the matching
	 * investment managers.
	 */
	public List<InvestmentManager> listInvestmentManagersSwitching( String investmentManager1) throws DataAccessException {
		List<InvestmentManager> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.listInvestmentManagersSwitching( new Object[] { investmentManager1 } );
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Finishes redemptions for the date in two statements: transactions first, then settlements on
	 * the same session. Only the settlement count is returned.
	 */
	public int setRedemTransactionFinish(Date date) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = getSession().getMapper(SettlementMapper.class);
			result = mapper.setRedemTransactionFinish(date);
			result = stlMapper.setRedemSettlementFinish(date);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	/**
	 * Loads transactions for an id list using the same 1000-id chunking. getSession and
	 * trxIds.size() run before the try, so a null list or a session failure propagates unwrapped
	 * and without closeSession.
	 */
	public List<Transaction> getTrxByTrxId(List<UUID> trxIds) throws DataAccessException {
		TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
		List<Transaction> result = null;
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		
		List<List<UUID>> listTrxIds = new ArrayList<List<UUID>>();
		int listSize = trxIds.size(), count = 0;
		
		try {
			do {
				if(count < listSize-1000)
					listTrxIds.add(trxIds.subList(count, (count+1000)));
				else
					listTrxIds.add(trxIds.subList(count, listSize));
				count+=1000;
			}while(count < listSize);
			
			paramMap.put("trxIds", listTrxIds);
			
			result = mapper.listTransactionByTrxId(paramMap);
			
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}

	/**
	 * Counts the product's transactions matched by countTransactionRedSwiAll, with
	 * previousWorkingDay as the reference date.
	 */
	public long countTransactionRedSwiAll(UUID productId, Date previousWorkingDay) throws DataAccessException {		
		long result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.countTransactionRedSwiAll(new Object[] { productId, previousWorkingDay});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	
	/**
	 * Get fee rate by product
	 * @param productId
	 * @param feeType
	 * @param transactionDate
	 * @return
	 * @throws DataAccessException
	 */
	public FeeTier getDanamonFeeRateByProduct(UUID productId, Short feeType, Date transactionDate) throws DataAccessException {
		// Returns a single tier rather than a list. The array order matches getFeeRateByProduct:
		// product, date, then fee type.
		FeeTier result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getDanamonFeeRateByProduct(new Object[] {productId, transactionDate, feeType});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}
	
	
		
	/**
	 * Get Product Remaining Quota by Product ID
	 * @param productId
	 * @return
	 * @throws DataAccessException
	 */
	public ProductRemainingQuota getProductRemainingQuotaByProductId(UUID productId) throws DataAccessException {
		// Returns the remaining quota record for the product as the mapper gives it.
		ProductRemainingQuota productRemainingQuota = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			productRemainingQuota = mapper.getProductRemainingQuotaByProductId(new Object[] { productId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return productRemainingQuota;
	}
	
	/**
	 * Puts the transaction type list in a map under trxTypes and passes it with the customer and
	 * product. The count returned lets the caller see whether any such transaction is still
	 * awaiting approval.
	 */
	public long checkTransactionPendingApproval(List<Long> trxTypes, UUID customerId, UUID productId)
			throws DataAccessException {
		HashMap<String, List<Long>> paramMap = new HashMap<String, List<Long>>();
		paramMap.put("trxTypes", trxTypes);
		long result;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.checkTransactionPendingApproval(new Object[] { paramMap, customerId, productId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * Never returns null and never throws DataAccessException. A null sum falls through to a new
	 * zero, and on any exception the error is logged and result, still the initial zero, is
	 * returned.
	 */
	public BigDecimal countSubsTransactionAmountByProductAndBranch(UUID productId, UUID branchId) throws DataAccessException {
		logger.debug("============ COUNT SUBS AMOUNT: ");
		BigDecimal result = new BigDecimal(0);
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.countSubsTransactionAmountByProductAndBranch(new Object[] { productId, branchId});
			logger.debug("result " + result);
			if(result != null){
				return result;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return result;
		} finally {
			closeSession();
		}
		return new BigDecimal(0);
	}
	
	/**
	 * Same behaviour as the subscription amount above: null or a failed query both give zero, and
	 * errors are only logged.
	 */
	public BigDecimal countRedmTransactionAmountByProductAndBranch(UUID productId, UUID branchId) throws DataAccessException {
		logger.debug("============ COUNT REDM AMOUNT: ");
		BigDecimal result = new BigDecimal(0);
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.countRedmTransactionAmountByProductAndBranch(new Object[] { productId, branchId});
			logger.debug("result " + result);
			if(result != null){
				return result;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return result;
		} finally {
			closeSession();
		}
		return new BigDecimal(0);
	}
	
	/**
	 * Sums redeemed units rather than amounts, with the same null-to-zero and swallow-on-error
	 * behaviour.
	 */
	public BigDecimal countRedmTransactionUnitByProductAndBranch(UUID productId, UUID branchId) throws DataAccessException {
		logger.debug("============ COUNT REDM UNIT: ");
		BigDecimal result = new BigDecimal(0);
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.countRedmTransactionUnitByProductAndBranch(new Object[] { productId, branchId});
			logger.debug("result " + result);
			if(result != null){
				return result;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			return result;
		} finally {
			closeSession();
		}
		return new BigDecimal(0);
	}
	
	/**
	 * Stamps each record with the authenticated username and a fresh Date, so records in one batch
	 * can differ by a few milliseconds. It inserts them one by one and sums the counts. Any total
	 * above zero is reported as success, so an empty list returns DATA_FAILED_INSERT.
	 */
	public ReturnCode insertTransactionReconciliationRecord(List<TransactionReconciliation> record) throws DataAccessException {
		TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
		
		int result = 0;
		
		try {
			for(TransactionReconciliation insert : record) {
				insert.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				insert.setLastApprovedDate(new Date());
				
				result+=mapper.insertTransactionReconciliationRecord(insert);
			}
			
			if(result > 0) {
				return ReturnCode.DATA_SUCCESSFULLY_INSERT;
			} else {
				return ReturnCode.DATA_FAILED_INSERT;
			}
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex); 	
		}
	}
	
	/**
	 * Cancels a batch in one statement. The id list goes with the CANCELLED status, CANCELLED flow
	 * status and END_FLOW codes, and the number of rows changed is returned.
	 */
	public long updateTransactionCancel(List<UUID> listTrxID) throws DataAccessException {
		logger.debug("============ masuk dao update transaction CAN CAN ENDFLOW : ");
		long result;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.updateTransactionBatchOrder(new Object[] {listTrxID, TransactionStatus.CANCELLED.getCode(), TransactionFlowStatus.CANCELLED.getCode(), ProcessStatus.END_FLOW.getCode()});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}

	/**
	 * traceRef fills the {} placeholder in the start and success log lines, so both can be matched
	 * to one request. The transaction is passed as the only array element.
	 */
	public void insertRetryTransaction(Transaction transaction, String traceRef) throws DataAccessException{
		logger.info("[{}] start insert retry transaction", traceRef);
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			mapper.insertRetryTransaction(new Object[] { transaction });
			logger.info("[{}] success insert retry transaction", traceRef);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
	}
	
	/**
	 * Get fee rate based on holding period
	 * @param productId
	 * @param holdingPeriod
	 * @param feeType
	 * @param trxDate
	 * @return
	 * @throws DataAccessException
	 */
	public FeeTierExt getFeeRateByperiod(UUID productId, Long holdingPeriod, Short feeType, Date trxDate) throws DataAccessException {
		// The array order is product, holding period, date, then fee type, so the fee type comes
		// last here as well.
		FeeTierExt feeRate = null;
		
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			feeRate = mapper.getFeeRateByPeriod(new Object[] { productId, holdingPeriod, trxDate, feeType });	
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return feeRate;
	}
	
	/**
	 * Passes four separate arguments instead of an Object array and returns the mapper's map
	 * unchanged, which is null when the mapper returns null.
	 */
	public Map<String, Object> getRedemptionFeeRate(UUID productId, UUID customerId,  BigDecimal trxUnit, Date trxDate) throws DataAccessException {
		Map<String, Object> redFeeRate = null;

		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			redFeeRate =  mapper.getRedemptionFeeRate(productId, customerId, trxUnit, trxDate);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}	
		return redFeeRate;
		
	}
	
	/**
	 * Same three arguments as getCutOff, run through getCutOffFromTo, which returns a CutOff.
	 * countOngoingRedemptionWithinCutOff takes that record's from and to dates.
	 */
	public CutOff getCutOffFromTo(UUID productId, Short cutOffType, Date date) throws DataAccessException {
		CutOff result = null;

		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getCutOffFromTo(new Object[] {productId, cutOffType, date});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}		
		return result;
	}
	
	/**
	 * Counts the product's redemptions matched by the statement between the two dates supplied.
	 */
	public long countOngoingRedemptionWithinCutOff(UUID productId, Date cutOffDateFrom, Date cutOffDateTo) throws DataAccessException {		
		long result = 0;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.countOngoingRedemptionWithinCutOff(new Object[] { productId, cutOffDateFrom, cutOffDateTo });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * begin and end are strings passed without parsing. trxType is turned into an int, so a null
	 * trxType throws NullPointerException, rethrown as DataAccessException.
	 */
	public List<PPN> selectTrxPPNJournal(String begin, String end, Short trxType, String ccy) throws DataAccessException {
		List<PPN> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.selectTrxPPNJournal(new Object[]{begin, end, trxType.intValue(), ccy});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
		return result;
	}
	
	/**
	 * Same string period and int conversion as the transaction journal, with no currency argument.
	 */
	public List<PPN> selectManagementFeePPNJournal(String begin, String end, Short trxType) throws DataAccessException {
		List<PPN> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.selectManagementFeePPNJournal(new Object[]{begin, end, trxType.intValue()});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
		return result;
	}
	
	/**
	 * Adds a product id between the period and the type, with the currency last.
	 */
	public List<PPN> selectTrxSwitchingPPNJournal(String begin, String end, UUID product, Short trxType, String ccy) throws DataAccessException {
		List<PPN> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			result = mapper.selectTrxSwitchingPPNJournal(new Object[]{begin, end, product, trxType.intValue(), ccy});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
		return result;
	}
	
	/**
	 * Writes the journal history record through updatePPNJournalData and returns nothing.
	 */
	public void updatePPNJournalData(PPNJournalHistory data) throws DataAccessException {
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			mapper.updatePPNJournalData(data);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
	}
	
	public List<PPN> getPPNTrxDataForScheduler() throws DataAccessException {
		List<PPN> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
		return result;
	}
	
	public List<PPN> getPPNManagementDataForScheduler() throws DataAccessException {
		List<PPN> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
		return result;
	}
	
	public List<PPN> getPPNSumForScheduler() throws DataAccessException {
		List<PPN> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
		return result;
	}
	
	/**
	 * Inserts the scheduler task record as given and returns nothing.
	 */
	public void insertNcbsTask(NcbsTask data) throws DataAccessException {
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			mapper.insertNcbsTask(data);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
	}
	
	/**
	 * Returns the task list from getNcbsSchedulerTask as the mapper gives it.
	 */
	public List<NcbsTask> getNcbsSchedulerTask() throws DataAccessException {
		List<NcbsTask> result = null;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.getNcbsSchedulerTask();
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		}
		return result;
	}	
	
		/**
		 * Returns the task list from getManagementFeeNcbsSchedulerTask, following the same pattern
		 * as getNcbsSchedulerTask.
		 */
		public List<NcbsTask> getManagementFeeNcbsSchedulerTask() throws DataAccessException {
			List<NcbsTask> result = null;
			try {
				TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
				result = mapper.getManagementFeeNcbsSchedulerTask();
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
			} finally {
				closeSession();
			}
			return result;
	
	}
	
	/**
	 * The array passes productId before customerId, the reverse of this method's parameters. The
	 * int comes straight from the mapper, and the session is still closed after the return value
	 * is computed.
	 */
	public int getHoldingDays(UUID customerId, UUID productId, Date navDate) throws DataAccessException {
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			return mapper.getHoldingDays(new Object[] {productId, customerId, navDate});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
	}
	
	/**
	 * Looks the user up with selectUserByCode using the credential name, and returns the mapper's
	 * User unchanged.
	 */
	public User getUserDetail(String credentialName) throws DataAccessException {
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			
			return mapper.selectUserByCode(credentialName);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
	}
	
	/**
	 * Deletes the subscription line for trxId and returns the number of rows deleted.
	 */
	public int deleteSubsLine(UUID trxId) throws DataAccessException {
		int result;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			result = mapper.deleteSubsLine(new Object[] {trxId});
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
		return result;
	}
	
	/**
	 * Updates the subscription line first, then deletes the redemption line for the same trxId.
	 * Only the delete count is returned, so the update count is not visible to the caller.
	 */
	public int updateSubsLineAndDeleteRedemLine(UUID trxId) throws DataAccessException {
		int result;
		try {
			TransactionMapper mapper = getSession().getMapper(TransactionMapper.class);
			mapper.updateSubsLine(new Object[] {trxId});
			result = mapper.deleteRedmLine(new Object[] {trxId});
		}catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			closeSession();
		} 
		return result;
	}

}
