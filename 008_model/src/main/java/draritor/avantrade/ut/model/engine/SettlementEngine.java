/*
 * Drives the settlement and settlement-cancellation lifecycle of transactions and serves the
 * queries behind the settlement screens. Submissions first run a duplicate count and then go, one
 * transaction at a time, through the submit gateway. A reply of AVM_NO_WORKFLOW writes an approved
 * batch or cancellation at once; any other non-error reply writes a pending record, plus a
 * Submitted history row for settlements. Approval, rejection and cancellation go through the AVM
 * gateway, and only a completed approval reaches updateTransactionApprove, which picks its path
 * from the transaction type and the UT_SETTLEMENT_BEHAVIOUR system parameter. The DRIP path
 * compares the remote balance of the settlement account with the settlement amount, then either
 * batches the transaction or hands it to the retry query, and insertDRIPTrxToBatch reads the
 * ReferenceLookupEngine that processDRIPTrxForSettlement stored in its field beforehand.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.SettlementHistoryDAO;
import draritor.avantrade.foundation.model.domain.InvestmentAccount;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.NcbsAccountInfo;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.SettlementHistory;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.AccountEngine;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.integration.NcbsCifIntegration;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.batch.ncbs.file.NcbsFile;
import draritor.avantrade.ut.model.constant.BatchStatus;
import draritor.avantrade.ut.model.constant.BatchType;
import draritor.avantrade.ut.model.constant.CancellationStatus;
import draritor.avantrade.ut.model.constant.CancellationType;
import draritor.avantrade.ut.model.constant.SettlementBehaviour;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.dao.PostingFileDAO;
import draritor.avantrade.ut.model.dao.SettlementDAO;
import draritor.avantrade.ut.model.domain.Batch;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.SettlementSummaryByBranch;
import draritor.avantrade.ut.model.domain.SettlementSummaryByProduct;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.helper.PostingFileGeneratorForSubsHelper;
import draritor.avm.constants.AVMActionType;
import draritor.avm.domain.AVMApplicationData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* There is some method in here 
* The purpose of this engine is to cover settlement module
* For Settlement screen 
*/

public class SettlementEngine extends CommonEngine {

	/**
	 * Lookup code whose value is a comma-separated list of settlement account statuses counted as
	 * active. The engine and DAO fields below are re-fetched from the application context inside
	 * the methods that use them. Methods log a failure and rethrow it as DraritorException with
	 * ERROR_MANAGER; an existing DraritorException is passed on unchanged.
	 */
	private static final String STL_REDM_ACCT_STATUS_ACTIVE = "STL_REDM_ACCT_STATUS_ACTIVE";
	private static final Logger logger = LogManager.getLogger(SettlementEngine.class);
	private ReferenceLookupEngine referenceLookupEngine;
	private SettlementDAO settlementDAO;
	private SettlementHistoryDAO settlementHistoryDAO;
	private PostingFileDAO postingFileDao;
	

	/**
     * This is a method that used for listing SummarySettlementbyProduct
     * 
     * @param categoryId
     * @param trxDate
     * @param processStatuses
     * @param trxTypes
     * @param today
     * @return List<SettlementSummaryByProduct>
     * @throws DraritorException
     */	
	public List<SettlementSummaryByProduct> listTransactionSubSettlementbyProduct (UUID categoryId, Date trxDate,List<String> processStatuses, List<Short> trxTypes, Date today) throws DraritorException {
		List<SettlementSummaryByProduct>  result = null;
		try {
			// The DAO is fetched on each call and stored in the shared field, so whichever method
			// ran last decides what that field holds for the deprecated listings below, which read
			// it without fetching it.
			settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
			// All five filters pass to the DAO as given. The engine neither defaults nor checks
			// them, so a null list or date reaches the query as is, and the DAO's list comes back
			// unchanged, null included.
			result = settlementDAO.listTransactionSubSettlementbyProduct(categoryId, trxDate, processStatuses, trxTypes, today);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// This single catch also catches a DraritorException raised by the DAO and wraps it
			// again under ERROR_MANAGER, so callers see the outer code and not the DAO's own.
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Counterpart of listTransactionRedSettlementbyALLProduct that calls the DAO's Sub query. Both
	 * take only process statuses, transaction types and today's date, with no category or
	 * transaction date as in the by-product query. The DAO result is returned unchanged, and any
	 * failure, a DraritorException included, is logged and rethrown under ERROR_MANAGER.
	 */
	public List<SettlementSummaryByProduct> listTransactionSubSettlementbyALLProduct (List<String> processStatuses, List<Short> trxTypes, Date today) throws DraritorException {
		List<SettlementSummaryByProduct>  result = null;
		try {
			settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
			result = settlementDAO.listTransactionSubSettlementbyALLProduct(processStatuses, trxTypes, today);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}

	/**
	 * Same shape as listTransactionSubSettlementbyALLProduct, but it calls the DAO's Red query.
	 * The two differ only in which DAO method runs, so any filtering difference between them lives
	 * in the DAO and not here. Failures are logged and rethrown as DraritorException with
	 * ERROR_MANAGER.
	 */
	public List<SettlementSummaryByProduct> listTransactionRedSettlementbyALLProduct (List<String> processStatuses, List<Short> trxTypes, Date today) throws DraritorException {
		List<SettlementSummaryByProduct>  result = null;
		try {
			settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
			result = settlementDAO.listTransactionRedSettlementbyALLProduct(processStatuses, trxTypes, today);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	
	
	/**
     * This is a method that used for listing SummarySettlementbyAppType
     * 
     * @param ProcessStatuses
     * @param trxTypes
     * @param today
     * @return List<SettlementSummaryByBranch>
     * @throws DraritorException
     */	
		public List<SettlementSummaryByBranch> listTransactionSubSettlementbyAppType(List<String> ProcessStatuses, List<Short> trxTypes, Date today) throws DraritorException {
			List<SettlementSummaryByBranch>  result = null;
			try {
				settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
				// Unlike the by-product listings above, the result type here is
				// SettlementSummaryByBranch. The engine passes the three filters unchanged and
				// returns whatever list the DAO builds.
				result = settlementDAO.listTransactionSubSettlementbyAppType(ProcessStatuses, trxTypes, today);
				return result;
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
			}
		}
	
	
	/**
     * This is a method that used for listing Settlementbyproduct by trxdate
     * 
     * @param categoryId
     * @param productId
     * @param trxDate
     * @param processStatuses
     * @param trxTypes
     * @param today
     * @return List<Transaction>
     * @throws DraritorException
     */	
	public List<Transaction> listTransactionbyBranchandProduct_prestl (UUID categoryId, UUID productId, Date trxDate,List<String> processStatuses, List<Short> trxTypes, Date today) throws DraritorException {
		List<Transaction> result = null;
		try {
			settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
			// Passes categoryId and productId together with a transaction date. It returns
			// Transaction rows rather than summaries, and the same process-status, type and today
			// filters as the summary listings are sent alongside.
			result = settlementDAO.listTransactionbyBranchandProduct_prestl(categoryId, productId, trxDate, processStatuses, trxTypes, today);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	

    /**
     * This is a method that used for submitting settlement
     * 
     * @param trxType, Order
     * @return ReturnCode
     * @throws DraritorException
     */
    public ReturnCode  submitSettlement(TransactionType trxType, Order order) throws DraritorException {
		
    	// The duplicate count runs before the try block, so its DraritorException reaches the
    	// caller directly. checkDuplicateRecord returns only DATA_NOT_EXISTS or
    	// DATA_ALREADY_EXISTS, so the second stops the whole order before any transaction is
    	// submitted. One already batched transaction therefore blocks every other transaction in
    	// the same order.
    	ReturnCode duplicateRecord = checkDuplicateRecord(order);
    	if(!duplicateRecord.equals(ReturnCode.DATA_NOT_EXISTS)){
    		return duplicateRecord;
    	}
    	
    	try {
    		AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
    		// Holds the code of the latest transaction only. Each pass overwrites it, so the
    		// order's result is the last transaction's result, and an order with no transactions
    		// returns null. An error code on an earlier transaction is not kept, and the loop
    		// still goes on to the next one.
    		ReturnCode result = null;
    		

    		for (Transaction transaction : order.getTransactions()) {

				// Stamps creator and approver fields through the inherited CommonEngine setters
				// before the transaction is sent, so the gateway and the insert methods below see
				// them. insertTransactionPending copies createdBy and createdDate from here into
				// the history row.
				setCreatedBy(transaction);
    			setCreatedDate(transaction);
    			setLastApprovedBy(transaction);
    			setLastApprovedDate(transaction);
    			
    			MessageHeader userHeader = new MessageHeader();
    			// The header's transaction id is the transaction's batch id, not its trxId. The
    			// rest of the header identifies the logged-in principal, whose user name is also
    			// put in as the approver name.
    			userHeader.setTrxId(transaction.getBatchId());
    			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
    			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
    			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
    			userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
    			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
    			// REDEEMED_DIVIDEND transactions are sent under the settlement-redemption module
    			// and every other type under the plain settlement module. This module id is what
    			// the gateway receives in the header.
    			if (transaction.getTrxType().equals(TrxType.REDEEMED_DIVIDEND.getCode())) {
    				userHeader.setModuleId(Module.UT_SETTLEMENT_REDEMPTION.getCode());
				} else {
					userHeader.setModuleId(Module.UT_SETTLEMENT.getCode());
				}
    			userHeader.setPreviousObject(null);
    			userHeader.setCurrentObject(transaction);
    			userHeader.setRemarks(transaction.getNote());
    			// The gateway reply decides what is written locally. On AVM_NO_WORKFLOW the
    			// transaction is batched directly by insertTrxToBatch, any other non-error reply
    			// stores it as pending through insertTransactionPending, and an error reply is
    			// kept as the result with nothing written for that transaction.
    			result = gateWay.submitData(trxType, transaction, userHeader);
    			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
    				result = this.insertTrxToBatch(transaction);
    			}else if(!result.isError()){
    				result = this.insertTransactionPending(transaction);
    			}
			}
    		
    		return result;
    	}catch (DraritorException ex) {
    		throw ex;
    	} catch (Exception ex) {
    		logger.error(ex.getMessage(), ex);
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	}
    }
    
    /**
     * This is a method that used for check duplicate data when adding settlement
     * 
     * @param order
     * @return ReturnCode
     * @throws DraritorException
     */
    public ReturnCode checkDuplicateRecord(Order order) throws DraritorException {

    	ReturnCode returnCode = null;
    	try {
    		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
    		long result = 0;
    		for (Transaction transaction : order.getTransactions()) {
    			logger.info("trx : "+transaction);
    			// Counts are summed over all transactions of the order. Example: three
    			// transactions with counts 0, 0 and 1 sum to 1, so the order is reported as
    			// DATA_ALREADY_EXISTS. An empty order sums to 0 and gives DATA_NOT_EXISTS.
    			result += settlementDAO.countBatchByTrxIdForSubmitSettlement(transaction, BatchType.SETTLEMENT.getCode());
			}
    		returnCode = result > 0 ? ReturnCode.DATA_ALREADY_EXISTS : ReturnCode.DATA_NOT_EXISTS;
			return returnCode;
    	}catch (Exception ex) {
    		logger.error(ex.getMessage(), ex);
    		// There is only one catch, so a DraritorException from the DAO is also wrapped anew
    		// under ERROR_MANAGER.
    		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
    	}
	}

    /**
     * This is a method that used for insert settlement transaction to batch
     * 
     * @param transaction
     * @return ReturnCode
     * @throws DraritorException
     */
   public ReturnCode  insertTrxToBatch(Transaction transaction) throws DraritorException {
		
    	// Starts as DATA_FAILED_INSERT and is replaced only inside the two behaviour branches
    	// below. A parameter value that matches neither ONLINE_BATCH nor MANUAL therefore returns
    	// this code without any write.
    	ReturnCode returnCode = ReturnCode.DATA_FAILED_INSERT;
    	try {
    		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			// The settlement behaviour is read on every call. A null SysParam fails at the value
			// comparison below and ends up as ERROR_MANAGER in the generic catch.
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.UT_SETTLEMENT_BEHAVIOUR);
			settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");

			// This path runs when the gateway answered AVM_NO_WORKFLOW. The batch wraps just this
			// one transaction, has the SETTLEMENT type and is created already APPROVED.
			Batch batch = new Batch();
			List<Transaction> transactions = new ArrayList<>();
			transactions.add(transaction);
			batch.setTransactions(transactions);
			batch.setBatchType(BatchType.SETTLEMENT.getCode());
			ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
			// A batch number is drawn from the generator before the behaviour is checked, so a
			// number is used even when neither branch writes the batch.
			batch.setBatchNo(refNoGen.generateBatchNo(BatchType.SETTLEMENT.getCode()));
			batch.setStatus(BatchStatus.APPROVED.getCode());
			
			// The parameter value is compared as a string with the enum code rendered by
			// String.valueOf. ONLINE_BATCH updates the settlement batch status, and any positive
			// count means ready to generate. MANUAL inserts the batch and counts as settled only
			// when exactly one row is reported, so 0 and 2 both map to TRANSACTION_FAILED_SETTLED.
			if(sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode()))){
				int result = settlementDAO.updateTransactionSettlementBatchStatus(batch);
				returnCode = result > 0 ? ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_READY_TO_GENERATED : ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_NOT_READY_TO_GENERATED;
				logger.debug("insertTrxToBatch : " + returnCode.getCode());
			}else if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.MANUAL.getCode()))){
				
				// insert trx
				int result = settlementDAO.addTrxToBatch(batch);
				returnCode = result == 1 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SETTLED : ReturnCode.TRANSACTION_FAILED_SETTLED;
				logger.debug("insertTrxToBatch : " + returnCode.getCode());
			}
			return returnCode;
        } catch (DraritorException ex) {
        	// A DraritorException, for example from the reference lookup or the number generator,
        	// passes out unchanged here.
        	throw ex;
            } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }

   /**
   * This is a method that used for submitting settlement cancellation
   * @param trxType
   * @param order
   *          get an order for settlement
   * @return ReturnCode
   * @throws DraritorException
   */
  public ReturnCode submitRejectSettlement(TransactionType trxType, Order order) throws DraritorException {
  	// Proceeds only when the duplicate check answers TRANSACTION_NOT_YET_CANCELLED.
  	// TRANSACTION_ALREADY_CANCELLED is returned as the outcome instead of being thrown, and the
  	// check runs outside the try, so its exceptions pass straight out.
  	ReturnCode duplicateRecord = this.checkDuplicateRecordForRejectSettlement(order);
  	if(!duplicateRecord.equals(ReturnCode.TRANSACTION_NOT_YET_CANCELLED)){
  		return duplicateRecord;
  	}
  	
  	try {
  		AvantradeGateway gateWay = (AvantradeGateway) ContextHelper.getApplicationContext().getBean("avantradeGateway");
  		// As in submitSettlement, each transaction overwrites this value, so the last
  		// transaction's code is returned and an empty order yields null.
  		ReturnCode result = null;
  		
  		for (Transaction transaction : order.getTransactions()) {

				setCreatedBy(transaction);
  			setCreatedDate(transaction);
  			setLastApprovedBy(transaction);
  			setLastApprovedDate(transaction);
  			
  			MessageHeader userHeader = new MessageHeader();
  			userHeader.setTrxId(transaction.getBatchId());
  			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
  			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
  			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
  			userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
  			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
  			// Every transaction goes under the settlement-cancellation module whatever its type,
  			// unlike submitSettlement, which switches module for redeemed dividends.
  			userHeader.setModuleId(Module.UT_SETTLEMENT_CANCELLATION.getCode());
  			userHeader.setPreviousObject(null);
  			userHeader.setCurrentObject(transaction);
  			userHeader.setRemarks(transaction.getNote());
  			// On AVM_NO_WORKFLOW an approved cancellation is written at once, and it can also
  			// release a blocking. Any other non-error reply leads to a pending cancellation, and
  			// an error reply is returned without a local write.
  			result = gateWay.submitData(trxType, transaction, userHeader);
  			if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
  				result = this.insertTrxToUTCancellations(transaction);
  			}else if (!result.isError()){
  				result = this.insertPendingTrxToUTCancellations(transaction);
  			}
			}
  		
  		return result;
  	}catch (DraritorException ex) {
  		throw ex;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }

  /**
  * This is a method that used for to check duplicate reject settlement
  * @param order
  *          get an order for settlement
  * @return ReturnCode
  * @throws DraritorException
  */
 public ReturnCode checkDuplicateRecordForRejectSettlement(Order order) throws DraritorException {

		ReturnCode returnCode = null;
		try {
			settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
			long result = 0;
			for (Transaction transaction : order.getTransactions()) {
				logger.info("trx : "+transaction);
				// The SETTLEMENT_CANCELLATION type code and the PENDING status code are passed to
				// the count as filters. Example: counts of 0 and 2 for two transactions sum to 2,
				// which gives TRANSACTION_ALREADY_CANCELLED.
				result += settlementDAO.countRejectSettlementByTrxId(transaction, CancellationType.SETTLEMENT_CANCELLATION.getCode(), CancellationStatus.PENDING.getCode());
			}
			returnCode = result > 0 ? ReturnCode.TRANSACTION_ALREADY_CANCELLED : ReturnCode.TRANSACTION_NOT_YET_CANCELLED;
			return returnCode;
		}catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		} 
	}
 
 /**
 * This is a method that used for insert settlement cancellation to UT cancellations
 * @param transaction
 *          get a transaction for settlement cancellation
 * @return ReturnCode
 * @throws DraritorException
 */
public ReturnCode insertTrxToUTCancellations(Transaction transaction) throws DraritorException {

	ReturnCode returnCode = null;
	try {
		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");

		// The cancellation record carries only this transaction. It is created APPROVED, with a
		// number from the same generator used for settlement batches, keyed by the cancellation
		// type code.
		Cancellation cancellation = new Cancellation();
		List<Transaction> transactions = new ArrayList<>();
		transactions.add(transaction);
		cancellation.setTransactions(transactions);
		cancellation.setCancelType(CancellationType.SETTLEMENT_CANCELLATION.getCode());
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		cancellation.setCancelNo(refNoGen.generateBatchNo(CancellationType.SETTLEMENT_CANCELLATION.getCode()));
		cancellation.setStatus(CancellationStatus.APPROVED.getCode());

		// insert trx
		int result = settlementDAO.addTrxToUTCancellations(cancellation);
		// Success needs exactly one reported row. Any other count gives
		// TRANSACTION_FAILED_CANCELLED and skips the blocking release below.
		returnCode = result == 1 ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;
		logger.debug("insertTrxToUTCancellations : "+returnCode.getCode());
		
		// A blocking is looked for only after the cancellation insert succeeded.
		if(!returnCode.isError()){
			// release blocking if the transaction has one
			PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
			// When a blocking exists for the trxId, the release result replaces
			// TRANSACTION_SUCCESSFULLY_CANCELLED, so the caller sees the posting engine's code.
			// The cancellation row is already written whatever that code is.
			if(postingFileEngine.isThereBlocking(transaction.getTrxId())){
				returnCode = doGenerateReleaseBlocking(transaction);
			}
		}
		return returnCode;
		} catch (Exception ex) {
		logger.error(ex.getMessage(), ex);
		// This single catch also wraps a DraritorException from the DAO, the posting file engine
		// or the release under ERROR_MANAGER.
		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
}


/**
 * This is a method that used for insert pending settlement cancellation to UT cancellations
 * @param transaction
 *          get a transaction for settlement cancellation
 * @return ReturnCode
 * @throws DraritorException
 */
public ReturnCode insertPendingTrxToUTCancellations(Transaction transaction) throws DraritorException {

	ReturnCode returnCode = null;
	try {
		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");

		Cancellation cancellation = new Cancellation();
		List<Transaction> transactions = new ArrayList<>();
		transactions.add(transaction);
		cancellation.setTransactions(transactions);
		cancellation.setCancelType(CancellationType.SETTLEMENT_CANCELLATION.getCode());
		ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
		cancellation.setCancelNo(refNoGen.generateBatchNo(CancellationType.SETTLEMENT_CANCELLATION.getCode()));
		// Unlike insertTrxToUTCancellations, the record is stored as PENDING and no blocking is
		// released.
		cancellation.setStatus(CancellationStatus.PENDING.getCode());

		// insert trx
		int result = settlementDAO.addPendingTrxToUTCancellations(cancellation);
		// Exactly one reported row counts as sent to approval. No settlement history row is
		// written on this cancellation path.
		returnCode = result == 1 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.SETTLEMENT_FAIL_SEND_TO_APPROVAL;
		logger.debug("insertTrxToUTCancellations : "+returnCode.getCode());
		return returnCode;
		} catch (Exception ex) {
		logger.error(ex.getMessage(), ex);
		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
}
   
    /**
     * This is a method that used for insert pending settlement transaction and its settlement history
     * 
     * @param transaction
     * @return ReturnCode
     * @throws DraritorException
     */
   public ReturnCode  insertTransactionPending(Transaction transaction) throws DraritorException {
		
    	ReturnCode returnCode = null;
    	try {
			referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
			settlementHistoryDAO = (SettlementHistoryDAO) ContextHelper.getApplicationContext().getBean("SettlementHistoryDAO");

			Batch batch = new Batch();
			List<Transaction> transactions = new ArrayList<>();
			transactions.add(transaction);
			batch.setTransactions(transactions);
			batch.setBatchType(BatchType.SETTLEMENT.getCode());
			ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
			batch.setBatchNo(refNoGen.generateBatchNo(BatchType.SETTLEMENT.getCode()));
			// The batch is stored as PENDING with its own freshly generated number, through
			// insertOrderPending rather than the addTrxToBatch used by insertTrxToBatch.
			batch.setStatus(BatchStatus.PENDING.getCode());
			
			int result = settlementDAO.insertOrderPending(batch);
			
			// Insert settlement history
			SettlementHistory settlementHistory = new SettlementHistory();
			// The history row is inserted even when the batch insert reported zero rows. Both
			// counts are checked only afterwards.
			settlementHistory.setTrxId(transaction.getTrxId());
			settlementHistory.setStlAccountNo(transaction.getAccountNo());
			// History starts in Submitted status. updateTransactionApprove and
			// updateCancelledSettlement later look the row up by passing Submitted, and they
			// update it passing Submitted as well.
			settlementHistory.setResponseStatus(SettlementStatus.Submitted.getCode());
			settlementHistory.setResponseMessage(SettlementStatus.Submitted.getValue());
			settlementHistory.setCreatedBy(transaction.getCreatedBy());
			settlementHistory.setCreatedDate(transaction.getCreatedDate());
			int result2 = settlementHistoryDAO.insertSettlementHistory(settlementHistory);
				
			// Both inserts must report rows. Example: a batch insert of 1 and a history insert of
			// 0 gives SETTLEMENT_FAIL_SEND_TO_APPROVAL, even though the batch row has already been
			// written.
			returnCode = result > 0 && result2 > 0 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.SETTLEMENT_FAIL_SEND_TO_APPROVAL;
			return returnCode;
        } catch (DraritorException ex) {
        	throw ex;
            } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
   /**
    * This is a method that used for listing Summary Settlement Cancellation by Product
    * @param categoryId
    * @param trxDate
    * @param processStatus
    * @return List<SettlementSummaryByProduct>
    * @throws DraritorException
    */
   @Deprecated
   public List<SettlementSummaryByProduct> listSettlementCancelApproval(UUID categoryId, Date trxDate,String processStatus, List<AVMApplicationData> resultListCreate,List<Short> trxTypes) throws DraritorException {
   	List<SettlementSummaryByProduct> result = null;
   	try {
   		List<UUID> trxIds = new ArrayList<>();
			// The AVM transaction ids become the filter list. An empty resultListCreate gives an
			// empty list.
			for (AVMApplicationData data : resultListCreate) {
				trxIds.add(data.getAvmTrxId());
			}
   		// settlementDAO is not fetched here, so this reads the field left by an earlier method on
   		// this instance. If no such method has run, the call fails and is wrapped under
   		// ERROR_MANAGER.
   		result = settlementDAO.listSettlementCancelApproval(categoryId, trxDate, processStatus, trxIds, trxTypes);
   		
   		return result;
   	} catch (Exception ex) {
   		logger.error(ex.getMessage(), ex);
   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
   	}
   }
   
   /**
    * This is a method that used for listing Summary Settlement Cancellation by Product
    * @param categoryId
    * @param trxDate
    * @param processStatus
    * @param userId
    * @return List<SettlementSummaryByProduct>
    * @throws DraritorException
    */
   public List<SettlementSummaryByProduct> listSettlementCancelApprovalIncoming(UUID categoryId, Date trxDate,String processStatus, UUID userId, int trxType, List<Short> trxTypes) throws DraritorException {
   	List<SettlementSummaryByProduct> result = null;
   	try {
   		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
   		// The Incoming and Outgoing variants share this signature and differ only in the DAO
   		// query. The user id and the single trxType int go to the DAO unchanged, together with the
   		// trxTypes list.
   		result = settlementDAO.listSettlementCancelApprovalIncoming(categoryId, trxDate, processStatus, userId, trxType, trxTypes);
   		return result;
   	} catch (Exception ex) {
   		logger.error(ex.getMessage(), ex);
   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
   	}
   }
   
   /**
    * This is a method that used for listing Summary Settlement Cancellation by Product
    * @param categoryId
    * @param trxDate
    * @param processStatus
    * @param userId
    * @return List<SettlementSummaryByProduct>
    * @throws DraritorException
    */
   public List<SettlementSummaryByProduct> listSettlementCancelApprovalOutgoing(UUID categoryId, Date trxDate,String processStatus, UUID userId, int trxType, List<Short> trxTypes) throws DraritorException {
   	List<SettlementSummaryByProduct> result = null;
   	try {
   		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
   		// Outgoing counterpart of the query above. The engine passes the user id through and
   		// leaves the meaning of incoming versus outgoing to the DAO.
   		result = settlementDAO.listSettlementCancelApprovalOutgoing(categoryId, trxDate, processStatus, userId, trxType, trxTypes);
   		return result;
   	} catch (Exception ex) {
   		logger.error(ex.getMessage(), ex);
   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
   	}
   }
   
   
   /**
    * This is a method that used for listing settlement by product for approval
    * @param categoryId
    * @param productId
    * @param trxDate
    * @param processStatus
    * @return List<Transaction>
    * @throws DraritorException
    */
   @Deprecated
   public List<Transaction> listSettlementbyProductForApproval(UUID categoryId, UUID productId, Date trxDate,String processStatus, List<AVMApplicationData> resultListCreate,List<Short> trxTypes) throws DraritorException {
   	List<Transaction> result = null;
   	try {
   		List<UUID> trxIds = new ArrayList<>();
			for (AVMApplicationData data : resultListCreate) {
				trxIds.add(data.getAvmTrxId());
			}
   		// Same precondition as listSettlementCancelApproval: the DAO field must already be set by
   		// an earlier call. Each AVM transaction id becomes one entry of the filter list.
   		result = settlementDAO.listSettlementbyProductForApproval(categoryId, productId, trxDate, processStatus,trxIds,trxTypes);
   		
   		return result;
   	} catch (Exception ex) {
   		logger.error(ex.getMessage(), ex);
   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
   	}
   }
   
   /**
    * This is a method that used for listing settlement by product for approval
    * @param categoryId
    * @param productId
    * @param trxDate
    * @param processStatus
    * @param userId
    * @return List<Transaction>
    * @throws DraritorException
    */
   public List<Transaction> listSettlementbyProductForApprovalIncoming(UUID categoryId, UUID productId, Date trxDate,String processStatus, UUID userId, int trxType,List<Short> trxTypes) throws DraritorException {
   	List<Transaction> result = null;
   	try {
   		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
   		// Returns transaction-level rows for one category, product and date. The engine passes
   		// userId, the single trxType and the trxTypes list through without checking any of them.
   		result = settlementDAO.listSettlementbyProductForApprovalIncoming(categoryId, productId, trxDate, processStatus,userId,trxType,trxTypes);
   		return result;
   	} catch (Exception ex) {
   		logger.error(ex.getMessage(), ex);
   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
   	}
   }
   
   /**
    * This is a method that used for listing settlement transaction for approval
    * @param productId
    * @param processStatus
    * @param userId
    * @param trxType
    * @param trxTypes
    * @return List<Transaction>
    * @throws DraritorException
    */
   public List<Transaction> listAllSettlementbyProductForApprovalIncoming(UUID productId, String processStatus, UUID userId, int trxType,List<Short> trxTypes) throws DraritorException {
	   	List<Transaction> result = null;
	   	try {
	   		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
	   		// Takes neither a category nor a transaction date, unlike
	   		// listSettlementbyProductForApprovalIncoming, so only the product, status, user and
	   		// type filters reach the DAO.
	   		result = settlementDAO.listAllSettlementbyProductForApprovalIncoming(productId, processStatus,userId,trxType,trxTypes);
	   		return result;
	   	} catch (Exception ex) {
	   		logger.error(ex.getMessage(), ex);
	   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	   	}
   }
   
   /**
    * This is a method that used for listing settlement by product for approval
    * @param categoryId
    * @param productId
    * @param trxDate
    * @param processStatus
    * @param userId
    * @return List<Transaction>
    * @throws DraritorException
    */
   public List<Transaction> listSettlementbyProductForApprovalOutgoing(UUID categoryId, UUID productId, Date trxDate,String processStatus, UUID userId, int trxType,List<Short> trxTypes) throws DraritorException {
   	List<Transaction> result = null;
   	try {
   		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
   		// Outgoing counterpart of listSettlementbyProductForApprovalIncoming, with the same seven
   		// arguments passed through unchanged.
   		result = settlementDAO.listSettlementbyProductForApprovalOutgoing(categoryId, productId, trxDate, processStatus,userId,trxType,trxTypes);
   		return result;
   	} catch (Exception ex) {
   		logger.error(ex.getMessage(), ex);
   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
   	}
   }
   
   /**
    * This is a method that used for listing settlement cancellation by product for approval
    * @param categoryId
    * @param productId
    * @param trxDate
    * @param processStatus
    * @return List<Transaction>
    * @throws DraritorException
    */
   @Deprecated
   public List<Transaction> listSettlementCancelbyProductForApproval(UUID categoryId, UUID productId, Date trxDate,String processStatus, List<AVMApplicationData> resultListCreate,List<Short> trxTypes) throws DraritorException {
   	List<Transaction> result = null;
   	try {
   		List<UUID> trxIds = new ArrayList<>();
			for (AVMApplicationData data : resultListCreate) {
				trxIds.add(data.getAvmTrxId());
			}
   		// Same precondition on the settlementDAO field as the other deprecated listings. An empty
   		// resultListCreate sends an empty id list to the DAO.
   		result = settlementDAO.listSettlementCancelbyProductForApproval(categoryId, productId, trxDate, processStatus,trxIds,trxTypes);
   		return result;
   	} catch (Exception ex) {
   		logger.error(ex.getMessage(), ex);
   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
   	}
   }
   
   /**
    * This is a method that used for listing settlement cancellation by product for approval
    * @param categoryId
    * @param productId
    * @param trxDate
    * @param processStatus
    * @param userId
    * @return List<Transaction>
    * @throws DraritorException
    */
   public List<Transaction> listSettlementCancelbyProductForApprovalIncoming(UUID categoryId, UUID productId, Date trxDate,String processStatus, UUID userId, int trxType,List<Short> trxTypes) throws DraritorException {
   	List<Transaction> result = null;
   	try {
   		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
   		// Cancellation version of the product approval listing. The arguments and the returned
   		// list pass through unchanged, and failures are wrapped under ERROR_MANAGER.
   		result = settlementDAO.listSettlementCancelbyProductForApprovalIncoming(categoryId, productId, trxDate, processStatus,userId,trxType,trxTypes);
   		return result;
   	} catch (Exception ex) {
   		logger.error(ex.getMessage(), ex);
   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
   	}
   }
   
   /**
    * This is a method that used for listing settlement cancellation by product for approval
    * @param categoryId
    * @param productId
    * @param trxDate
    * @param processStatus
    * @param userId
    * @return List<Transaction>
    * @throws DraritorException
    */
   public List<Transaction> listSettlementCancelbyProductForApprovalOutgoing(UUID categoryId, UUID productId, Date trxDate,String processStatus, UUID userId, int trxType,List<Short> trxTypes) throws DraritorException {
   	List<Transaction> result = null;
   	try {
   		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
   		// Outgoing counterpart of the cancellation listing above. Only the DAO method differs.
   		result = settlementDAO.listSettlementCancelbyProductForApprovalOutgoing(categoryId, productId, trxDate, processStatus,userId,trxType,trxTypes);
   		return result;
   	} catch (Exception ex) {
   		logger.error(ex.getMessage(), ex);
   		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
   	}
   }
   
   
   
  /**
   * This is a method that used for getting settlement history by trx id and response status
   * @param trxId
   * @param responseStatus
   * @return SettlementHistory
   * @throws DraritorException
   */
  public SettlementHistory getSettlementHistoryLookupByTrxIdAndResponseStatus(UUID trxId, short responseStatus) throws DraritorException {
  	SettlementHistory result = null;
  	try {
  		settlementHistoryDAO = (SettlementHistoryDAO) ContextHelper.getApplicationContext().getBean("SettlementHistoryDAO");
  		// Returns the DAO's row as given, null included. updateCancelledSettlement calls the same
  		// DAO method with the Submitted code.
  		result = settlementHistoryDAO.getSettlementHistoryLookupByTrxIdAndResponseStatus(trxId, responseStatus);
  		return result;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }

  /**
   * This is a method that used for approval transaction settlement
   * @param trxType
   * @param order
   * @return ReturnCode
   * @throws DraritorException
   */
  public ReturnCode approveSettlement(TransactionType trxType, Order order) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			// Approval uses the AVM gateway rather than the submit gateway. The approver id and
			// name are both taken from the logged-in principal.
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			for (Transaction transaction : order.getTransactions()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getBatchId());
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_SETTLEMENT.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				userHeader.setRemarks(transaction.getNote());
				
				// Only AVM_TRANSACTION_COMPLETED triggers the local update. Any other code, error
				// or not, is returned as the gateway gave it, with nothing written locally for
				// that transaction.
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, transaction);
				if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					
					// Approver stamps are set just before the update, so updateTransactionApprove
					// writes them. Each transaction's result overwrites the previous one, and an
					// empty order returns null.
					setLastApprovedBy(transaction);
					setLastApprovedDate(transaction);
					returnCode = this.updateTransactionApprove(transaction);
				}
			}
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		} 
	}
  
  /**
   * This is a method that used for approval transaction settlement cancellation
   * @param trxType
   * @param order
   * @return ReturnCode
   * @throws DraritorException
   */
  public ReturnCode approveSettlementCancel(TransactionType trxType, Order order, Order newOrder,Order prevOrder, String traceRef) throws DraritorException {
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			
			for (Transaction transaction : order.getTransactions()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(transaction.getBatchId());
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(Module.UT_SETTLEMENT_CANCELLATION.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				userHeader.setRemarks(transaction.getNote());
				
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, transaction);
				if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					
					setLastApprovedBy(transaction);
					setLastApprovedDate(transaction);
					// traceRef is handed on so that the cancellation update logs it and passes it
					// to the DAO. The newOrder and prevOrder arguments are not read in this
					// method.
					returnCode = this.updateApproveCancellation(transaction, traceRef);
				}
			}
			
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		} 
	}
  
  
  /**
   * This is a method that used for approval transaction settlement
   * @param transaction
   * @return ReturnCode
   * @throws DraritorException
   */
  public ReturnCode updateTransactionApprove(Transaction transaction) throws DraritorException {
  	ReturnCode returnCode = ReturnCode.DATA_FAILED_UPDATE;
  	try {
  		// Every collaborator and lookup below is fetched before the transaction type is examined.
  		// The behaviour parameter, the active-status lookup and the settlement account are
  		// therefore read even for the final else branch, which uses none of them, and a failure in
  		// any of them ends the approval.
  		referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
  		SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.UT_SETTLEMENT_BEHAVIOUR);
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		NcbsCifIntegration ncbsCifIntegration = (NcbsCifIntegration)ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");
  		
  		settlementHistoryDAO = (SettlementHistoryDAO) ContextHelper.getApplicationContext().getBean("SettlementHistoryDAO");
  		// The lookup value holds the comma-separated account statuses counted as active. A null
  		// lookup fails at the split below on the redemption paths and ends in ERROR_MANAGER.
  		LookupDetail lookupDetail = referenceLookupEngine.getLookupByCode(STL_REDM_ACCT_STATUS_ACTIVE);
  		
  		SettlementAccount settlementAccount = 
  	    		referenceLookupEngine.selectStlAccountByAccountAndCurrency(transaction.getCustomerId(), transaction.getTrxCurrency(), transaction.getAccountNo());
  		AccountEngine accountEngine = (AccountEngine) ContextHelper.getApplicationContext().getBean("accountEngine");
  		
  		// Four paths are tried in this order: SUBSCRIPTION or RSP under ONLINE_BATCH; the
  		// redemption group (REDEMPTION, REDEEMED_DIVIDEND, MATURITY, DISBURSEMENT) under any other
  		// behaviour; the same group under ONLINE_BATCH, reached because the second test excluded
  		// it; and everything else. Example: a MATURITY transaction with behaviour ONLINE_BATCH
  		// fails the first two tests and takes the third.
  		if((transaction.getTrxType() == TrxType.SUBSCRIPTION.getCode() || transaction.getTrxType() == TrxType.RSP.getCode()) && 
				sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode()))){
  			logger.info("update settlement for trx type 10, 11 settlementBehaviour Online_Batch");
  			// Only the transaction's batch status is updated, and no history row is touched on
  			// this path. A positive count means the batch is ready to be generated.
  			int result = settlementDAO.updateTransactionSettlementBatchStatus(transaction);
  			returnCode = result > 0 ? ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_READY_TO_GENERATED : ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_NOT_READY_TO_GENERATED;
  		}else if((transaction.getTrxType() == TrxType.REDEMPTION.getCode() 
  				|| transaction.getTrxType() == TrxType.REDEEMED_DIVIDEND.getCode() 
  				|| transaction.getTrxType() == TrxType.MATURITY.getCode() 
  				|| transaction.getTrxType() == TrxType.DISBURSEMENT.getCode()) && 
				!sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode()))){
  			logger.info("update settlement for trx type 20, 21, 22, 23");
  			// The Submitted history row for this transaction and account number is the row each
  			// outcome below rewrites. If none exists, setting its status fails and the approval
  			// ends in ERROR_MANAGER.
  			SettlementHistory settlementHistory = settlementHistoryDAO.getSettlementHistoryByTrxIdAndAccountNoAndResponseStatus(transaction.getTrxId(), transaction.getAccountNo(), SettlementStatus.Submitted.getCode());
  			// A missing investment account matters only for REDEEMED_DIVIDEND. For the other three
  			// types the approval goes on to the account-status check.
  			InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());

  			if(invAcc == null && transaction.getTrxType() == TrxType.REDEEMED_DIVIDEND.getCode()) {
  				logger.info("Process settlement to Cancelled");
  				// The transaction object is marked ALLOCATED and SETTLED before
  				// updateOrderApproveFailed runs, so the DAO receives those statuses together with
  				// Cancelled.
  				transaction.setTrxStatus(TransactionStatus.ALLOCATED.getCode());
  				transaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
  				settlementHistory.setResponseStatus(SettlementStatus.Cancelled.getCode());
  				settlementHistory.setResponseMessage(SettlementStatus.Cancelled.getValue());
  				int result =  settlementDAO.updateOrderApproveFailed(transaction,SettlementStatus.Cancelled);
  				int result2 = settlementHistoryDAO.updateSettlementHistory(settlementHistory, SettlementStatus.Submitted.getCode());
  				
  				// Both the order update and the history update must report rows for the success
  				// code.
  				returnCode = result > 0 && result2 > 0 ? ReturnCode.SETTLEMENT_SUCCESS_UPDATE_CANCELLED_APPROVED : ReturnCode.SETTLEMENT_FAIL_UPDATE_CANCELLED_APPROVED;
  			}else {
  				String ncbsSettlementAccountStatus = null;
  				// Only DraritorException is absorbed here, and the status then stays null, which
  				// leads to FailedInActive. Any other exception, for example from a null map, ends
  				// the whole approval with ERROR_MANAGER.
  				try {
					Map<String, NcbsAccountInfo> ncbsSettlementAccount = ncbsCifIntegration.getNcbsSettlementAccountByCif(transaction.getCifBank(),SysParamId.TYPE_ID_MCA_DANAMON);
		  			
					logger.debug("ncbsSettlementAccount: "+ncbsSettlementAccount);
					
					// A status is taken only when a local settlement account exists and the remote
					// map has an entry under its stlAccountNo. Trimming removes padding so that
					// the status can match the lookup entries.
					if(settlementAccount != null && ncbsSettlementAccount.get(settlementAccount.getStlAccountNo()) != null) {
						ncbsSettlementAccountStatus = ncbsSettlementAccount.get(settlementAccount.getStlAccountNo()).getAccountStatus();
						ncbsSettlementAccountStatus = ncbsSettlementAccountStatus.trim();
					}
				} catch (DraritorException e) {
  					logger.error("Failed get NCBS Settlement Account for CIF {}: {}",transaction.getCifBank(), e.getMessage(), e);
  				}
  			
  				// On this path the entries are split on commas without trimming. Example: a lookup
  				// value of "A,B" gives "A" and "B", so a status of "B" matches, whereas "A, B"
  				// gives " B", which a trimmed status of "B" does not equal.
  				List<String> accountStatusActives = Arrays.asList(lookupDetail.getLookupValue().split(","));
					// A non-blank status is possible only when settlementAccount was found, so
					// getStlAccountId below never meets a null account. A blank or unlisted status
					// goes to FailedInActive.
					if (StringUtils.isNotBlank(ncbsSettlementAccountStatus) && accountStatusActives.contains(ncbsSettlementAccountStatus)) {	  				
  					logger.info("Process settlement to Settled");
	  				settlementHistory.setResponseStatus(SettlementStatus.Settled.getCode());
	  				settlementHistory.setResponseMessage(SettlementStatus.Settled.getValue());
	  				// A Settled outcome on this path goes through updateOrderApproveRed with the
	  				// local settlement account id. The transaction's own statuses are not changed
	  				// on the object here, unlike on the ONLINE_BATCH path below.
	  				int result =  settlementDAO.updateOrderApproveRed(transaction, settlementAccount.getStlAccountId());
	  				int result2 = settlementHistoryDAO.updateSettlementHistory(settlementHistory, SettlementStatus.Submitted.getCode());
	  				
	  				returnCode = result > 0 && result2 > 0 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_APPROVED : ReturnCode.SETTLEMENT_FAILED_APPROVED;
	  				// The chosen code's message is filled with the description of the transaction
	  				// type from TrxType.fromInt. This applies to both the success code and the
	  				// failure code.
	  				returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{TrxType.fromInt(transaction.getTrxType()).getDescription()});
  				}else {
  					logger.info("Process settlement to FailedInActive");
	  				settlementHistory.setResponseStatus(SettlementStatus.FailedInActive.getCode());
	  				settlementHistory.setResponseMessage(SettlementStatus.FailedInActive.getValue());
	  				// Any of these ends here as FailedInActive on both the order and the history
	  				// row: an inactive or unlisted remote status, a missing remote entry, a failed
	  				// remote call or a missing local settlement account.
	  				int result =  settlementDAO.updateOrderApproveFailed(transaction, SettlementStatus.FailedInActive);
	  				int result2 = settlementHistoryDAO.updateSettlementHistory(settlementHistory, SettlementStatus.Submitted.getCode());
	  		
	  				returnCode = result > 0 && result2 > 0 ? ReturnCode.SETTLEMENT_SUCCESS_UPDATE_FAILED_INACTIVE_APPROVED : ReturnCode.SETTLEMENT_FAIL_UPDATE_FAILED_INACTIVE_APPROVED;
  				}
  			}
  		}else if((transaction.getTrxType() == TrxType.REDEMPTION.getCode() 
  				|| transaction.getTrxType() == TrxType.REDEEMED_DIVIDEND.getCode() 
  				|| transaction.getTrxType() == TrxType.MATURITY.getCode() 
  				|| transaction.getTrxType() == TrxType.DISBURSEMENT.getCode())) {
  			logger.info("update settlement for trx type 20, 21, 22, 23 for settlementBehaviour Online_Batch");
  			// Same history lookup and investment-account test as the path for other behaviours.
  			// The two paths differ only in how a Settled outcome is written and reported.
  			SettlementHistory settlementHistory = settlementHistoryDAO.getSettlementHistoryByTrxIdAndAccountNoAndResponseStatus(transaction.getTrxId(), transaction.getAccountNo(), SettlementStatus.Submitted.getCode());
  			InvestmentAccount invAcc = accountEngine.loadInvestmentAccount(transaction.getInvAccountId());
  			
  			if(invAcc == null && transaction.getTrxType() == TrxType.REDEEMED_DIVIDEND.getCode()) {
  				logger.info("Process settlement to Cancelled");
  				transaction.setTrxStatus(TransactionStatus.ALLOCATED.getCode());
  				transaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
  				settlementHistory.setResponseStatus(SettlementStatus.Cancelled.getCode());
  				settlementHistory.setResponseMessage(SettlementStatus.Cancelled.getValue());
  				
  				int result =  settlementDAO.updateOrderApproveFailed(transaction,SettlementStatus.Cancelled);
  				int result2 = settlementHistoryDAO.updateSettlementHistory(settlementHistory, SettlementStatus.Submitted.getCode());
  				
  				returnCode = result > 0 && result2 > 0 ? ReturnCode.SETTLEMENT_SUCCESS_UPDATE_CANCELLED_APPROVED : ReturnCode.SETTLEMENT_FAIL_UPDATE_CANCELLED_APPROVED;
  			}else {
  				String ncbsSettlementAccountStatus = null;
  				try {
					Map<String, NcbsAccountInfo> ncbsSettlementAccount = ncbsCifIntegration.getNcbsSettlementAccountByCif(transaction.getCifBank(),SysParamId.TYPE_ID_MCA_DANAMON);
		  			
					logger.debug("ncbsSettlementAccount: "+ncbsSettlementAccount);
					
					if(settlementAccount != null  && ncbsSettlementAccount.get(settlementAccount.getStlAccountNo()) != null) {
						ncbsSettlementAccountStatus = ncbsSettlementAccount.get(settlementAccount.getStlAccountNo()).getAccountStatus();
						ncbsSettlementAccountStatus = ncbsSettlementAccountStatus.trim();
					}
					
				} catch (DraritorException e) {
  					logger.error("Failed get NCBS Settlement Account for CIF {}: {}",transaction.getCifBank(), e.getMessage(), e);
  				}
  			
  				List<String> accountStatusActives = Arrays.asList(lookupDetail.getLookupValue().split(","));
  			
  				// Unlike the other redemption path, the entries are trimmed here. A lookup value
  				// of "A, B" gives "A" and "B", so a status of "B" matches.
  				accountStatusActives = accountStatusActives.stream().map(String::trim).collect(Collectors.toList());
  				   				
					if (StringUtils.isNotBlank(ncbsSettlementAccountStatus) && accountStatusActives.contains(ncbsSettlementAccountStatus)) {	  				
  					logger.info("Process settlement to Settled");
  					// Here the transaction is marked ALLOCATED and SETTLED and written through
  					// updateTransactionSettlementBatchStatusRed. Success is reported with the
  					// batch-ready code rather than SETTLEMENT_SUCCESSFULLY_APPROVED.
  					transaction.setTrxStatus(TransactionStatus.ALLOCATED.getCode());
  					transaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
	  				settlementHistory.setResponseStatus(SettlementStatus.Settled.getCode());
	  				settlementHistory.setResponseMessage(SettlementStatus.Settled.getValue());
	  				int result =  settlementDAO.updateTransactionSettlementBatchStatusRed(transaction, settlementAccount.getStlAccountId());
	  				int result2 = settlementHistoryDAO.updateSettlementHistory(settlementHistory, SettlementStatus.Submitted.getCode());
	  				
	  				returnCode = result > 0 && result2 > 0 ? ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_READY_TO_GENERATED : ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_NOT_READY_TO_GENERATED;
  				}else {
  					logger.info("Process settlement to FailedInActive");
	  				settlementHistory.setResponseStatus(SettlementStatus.FailedInActive.getCode());
	  				settlementHistory.setResponseMessage(SettlementStatus.FailedInActive.getValue());
	  				
	  				// The failure outcome is the same as on the path for other behaviours:
	  				// FailedInActive on the order and the history row, with the same return codes.
	  				int result =  settlementDAO.updateOrderApproveFailed(transaction,SettlementStatus.FailedInActive);
	  				int result2 = settlementHistoryDAO.updateSettlementHistory(settlementHistory, SettlementStatus.Submitted.getCode());
	  		
	  				returnCode = result > 0 && result2 > 0 ? ReturnCode.SETTLEMENT_SUCCESS_UPDATE_FAILED_INACTIVE_APPROVED : ReturnCode.SETTLEMENT_FAIL_UPDATE_FAILED_INACTIVE_APPROVED;
  				}
  			}
  		}
  		else {
				// Catches SUBSCRIPTION or RSP under any behaviour other than ONLINE_BATCH, and
				// every type outside the two groups. Only the order is updated, with no history
				// row, and a positive count counts as approved.
				int result = settlementDAO.updateOrderApprove(transaction);
				
				returnCode = result > 0 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_APPROVED : ReturnCode.SETTLEMENT_FAILED_APPROVED;
				returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{TrxType.fromInt(transaction.getTrxType()).getDescription()});
			}
  		return returnCode;
  	} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  
  /**
   * This is a method that used for reject approval of transaction settlement
   * @param trxType
   * @param order
   * @return ReturnCode
   * @throws DraritorException
   */
  public ReturnCode rejectSettlement(TransactionType trxType, Order order) throws DraritorException {
  	// This default is returned when the order has no transactions. Otherwise the gateway code of
  	// the last transaction is returned.
  	ReturnCode returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
  	for (Transaction trx : order.getTransactions()) {
			// Unlike approveSettlement, this header sets no node id, remarks or previous object.
			MessageHeader userHeader = new MessageHeader();
			userHeader.setTrxId(trx.getBatchId());
			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setModuleId(Module.UT_SETTLEMENT.getCode());
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			userHeader.setCurrentObject(trx);
			try {
	  		AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
	  		returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, trx);
	  		// On a non-error reply the transaction is stamped and its settlement is marked
	  		// rejected, but the code from updateTransactionReject is discarded. The caller gets
	  		// the gateway's code even when that update reported zero rows.
	  		if (!returnCode.isError()) {
	  			setLastApprovedBy(trx);
	  			setLastApprovedDate(trx);
					this.updateTransactionReject(trx);
				}
	  	} catch (DraritorException ex) {
				// Each transaction has its own try, so a failure on one transaction ends the loop,
				// and the transactions before it keep their changes.
				throw ex;
			} catch (Exception ex) {
	  		logger.error(ex.getMessage(), ex);
	  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	  	}
		}
  	return returnCode;
  }
  
  /**
   * Rejects a pending settlement cancellation through the AVM gateway under the
   * settlement-cancellation module. On a non-error reply, updateRejectedCancellation resets the
   * process status to PRE_SETTLEMENT and updates the cancellation, but its code is dropped. The
   * method returns the last transaction's gateway code, or AVM_APPROVAL_PROCESS_FAILED for an
   * empty order, and it sets no approver stamps.
   */
  public ReturnCode rejectSettlementCancel(TransactionType trxType, Order order) throws DraritorException {
  	ReturnCode returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
  	for (Transaction trx : order.getTransactions()) {
			MessageHeader userHeader = new MessageHeader();
			userHeader.setTrxId(trx.getBatchId());
			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setModuleId(Module.UT_SETTLEMENT_CANCELLATION.getCode());
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			userHeader.setCurrentObject(trx);
			try {
	  		AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
	  		returnCode = avmGateway.rejectTransaction(trxType, AVMActionType.REJECT_TRX, userHeader, trx);
	  		if (!returnCode.isError()) {
	  			updateRejectedCancellation(trx);
				}
	  	} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
	  		logger.error(ex.getMessage(), ex);
	  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	  	}
		}
  	return returnCode;
  }
  
  /**
   * Withdraws a pending settlement through the AVM gateway's cancel action. Unlike the reject
   * methods, the local update's code replaces the gateway's code on success.
   * updateCancelledSettlement returns null for types outside its two groups, so such a transaction
   * makes this method return null when it is the last one, and the first failure ends the loop.
   */
  public ReturnCode cancelSettlement(TransactionType trxType, Order order) throws DraritorException {
  	ReturnCode returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
  	for (Transaction trx : order.getTransactions()) {
			MessageHeader userHeader = new MessageHeader();
			userHeader.setTrxId(trx.getBatchId());
			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setModuleId(Module.UT_SETTLEMENT.getCode());
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			// Remarks carry the transaction note here, which the reject methods leave out.
			userHeader.setRemarks(trx.getNote());
			userHeader.setCurrentObject(trx);
			try {
	  		AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
	  		returnCode = avmGateway.cancelTransaction(trxType, AVMActionType.CANCEL_TRX, userHeader, trx);
	  		if (!returnCode.isError()) {
					returnCode = this.updateCancelledSettlement(trx);
				}
	  	} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
	  		logger.error(ex.getMessage(), ex);
	  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	  	}
		}
  	return returnCode;
  }
  
  /**
   * Withdraws a pending settlement cancellation through the cancel action under the
   * settlement-cancellation module. On success it runs the same local update as
   * rejectSettlementCancel, setting PRE_SETTLEMENT, and returns that update's code. As far as this
   * engine goes, a withdrawn cancellation and a rejected one leave the transaction the same way.
   */
  public ReturnCode cancelSettlementCancel(TransactionType trxType, Order order) throws DraritorException {
  	ReturnCode returnCode = ReturnCode.AVM_APPROVAL_PROCESS_FAILED;
  	for (Transaction trx : order.getTransactions()) {
			MessageHeader userHeader = new MessageHeader();
			userHeader.setTrxId(trx.getBatchId());
			userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
			userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			userHeader.setModuleId(Module.UT_SETTLEMENT_CANCELLATION.getCode());
			userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
			userHeader.setRemarks(trx.getNote());
			userHeader.setCurrentObject(trx);
			try {
	  		AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
	  		returnCode = avmGateway.cancelTransaction(trxType, AVMActionType.CANCEL_TRX, userHeader, trx);
	  		if (!returnCode.isError()) {
					returnCode = this.updateRejectedCancellation(trx);
				}
	  	} catch (DraritorException ex) {
				throw ex;
			} catch (Exception ex) {
	  		logger.error(ex.getMessage(), ex);
	  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	  	}
		}
  	return returnCode;
  }
  
  
  /**
   * This is a method that used for update transaction settlement if approval is rejected
   * @param transaction
   * @return ReturnCode
   * @throws DraritorException
   */
  public ReturnCode updateTransactionReject(Transaction transaction) throws DraritorException {
  	ReturnCode returnCode = null;
  	try {
  		logger.info("Update settlement OrderReject ENGINE===> : "+transaction);
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// A positive count means updated, and this method only maps the count. rejectSettlement
  		// does not use what it returns, and this single catch also wraps a DraritorException.
  		int result = settlementDAO.updateTransactionReject(transaction);
  		returnCode = result > 0 ? ReturnCode.DATA_SUCCESSFULLY_UPDATE : ReturnCode.DATA_FAILED_UPDATE;
  		return returnCode;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }

  /**
   * This is a method that used for update transaction settlement if cancelled Settlement is rejected
   * @param transaction
   * @return ReturnCode
   * @throws DraritorException
   */
  public ReturnCode updateCancelledSettlement(Transaction transaction) throws DraritorException {
  	ReturnCode returnCode = null;
  	try {
  		logger.info("cancel rejected ut settlement : "+transaction);
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		
  		// Both groups are written through updateCancelledSettlementSubscription, and the
  		// redemption group also moves its Submitted history row to Cancelled. Any other type fails
  		// both tests, and null is returned without a write.
  		if(transaction.getTrxType() == TrxType.SUBSCRIPTION.getCode() || transaction.getTrxType() == TrxType.RSP.getCode()){
				int result = settlementDAO.updateCancelledSettlementSubscription(transaction);
				returnCode = result > 0 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_REJECTED : ReturnCode.SETTLEMENT_FAILED_REJECTED;
  		}else if (transaction.getTrxType() == TrxType.REDEMPTION.getCode() || transaction.getTrxType() == TrxType.REDEEMED_DIVIDEND.getCode() 
  				|| transaction.getTrxType() == TrxType.MATURITY.getCode() || transaction.getTrxType() == TrxType.DISBURSEMENT.getCode()) {
  			settlementHistoryDAO = (SettlementHistoryDAO) ContextHelper.getApplicationContext().getBean("SettlementHistoryDAO");
  			// A missing Submitted history row makes the status setter fail, so the cancellation
  			// ends in ERROR_MANAGER before either row is updated.
  			SettlementHistory settlementHistory = settlementHistoryDAO.getSettlementHistoryLookupByTrxIdAndResponseStatus(transaction.getTrxId(), SettlementStatus.Submitted.getCode());
  			settlementHistory.setResponseStatus(SettlementStatus.Cancelled.getCode());
				settlementHistory.setResponseMessage(SettlementStatus.Cancelled.getValue());
  			int result = settlementDAO.updateCancelledSettlementSubscription(transaction);
  			int result2 = settlementHistoryDAO.updateSettlementHistory(settlementHistory, SettlementStatus.Submitted.getCode());
				// Example: an order update of 1 and a history update of 1 gives
				// SETTLEMENT_SUCCESSFULLY_REJECTED. Either at 0 gives SETTLEMENT_FAILED_REJECTED,
				// even though the other write is already done.
				returnCode = result > 0 && result2 > 0  ? ReturnCode.SETTLEMENT_SUCCESSFULLY_REJECTED : ReturnCode.SETTLEMENT_FAILED_REJECTED;
  		}
  		
  		return returnCode;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  
  /**
   * This is a method that used for update UT Cancellations if approved
   * @param transaction
   * @return ReturnCode
   * @throws DraritorException
   */
  public ReturnCode updateApproveCancellation(Transaction transaction, String traceRef) throws DraritorException {
  	logger.info("[{}] update approve cancellation", traceRef);
  	ReturnCode returnCode = null;
  	try {
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// traceRef goes to the DAO together with the transaction, in addition to the log line
  		// above. A positive count maps to TRANSACTION_SUCCESSFULLY_CANCELLED.
  		int result = settlementDAO.updateApproveCancellation(transaction, traceRef);
  		
  		returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;
  		return returnCode;
  	} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  
  /**
   * This is a method that used for update UT Cancellations if cancellation approval is rejected
   * @param transaction
   * @return ReturnCode
   * @throws DraritorException
   */
  public ReturnCode updateRejectedCancellation(Transaction transaction) throws DraritorException {
  	ReturnCode returnCode = null;
  	try {
  		logger.info("UPDATE rejected ut cancellation ENGINE===> : "+transaction);
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// The process status is changed on the caller's transaction object before the update, so
  		// the change stays on the object even when the update counts zero rows.
  		transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
  		int result = settlementDAO.updateCancellationStatus(transaction);
  		returnCode = result > 0 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_REJECTED : ReturnCode.SETTLEMENT_FAILED_REJECTED; 
  		return returnCode;
  	} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  

  /**
  * Generates the release of blocking for a cancelled settlement transaction
  * @param transaction
  * @return ReturnCode
  * @throws DraritorException
  */
  public ReturnCode doGenerateReleaseBlocking(Transaction transaction) throws DraritorException {
  	PostingFileEngine postingFileEngine = (PostingFileEngine) ContextHelper.getApplicationContext().getBean("UTPostingFileEngine");
  	List<Transaction> transactions = new ArrayList<>();
  	transactions.add(transaction);
		// The single transaction is wrapped in a list and handed to the posting file engine's
		// rejectSettlement with the CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT type. Its code is
		// returned unchanged, and exceptions are not wrapped here.
		ReturnCode result = postingFileEngine.rejectSettlement(TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT, transactions);
  	return result;
  }
  
  
  /**
   * This is a method that used for listing Summary Settlement by Branch
   * @param processStatus
   * @return List<SettlementSummaryByBranch>
   * @throws DraritorException
   */
  @Deprecated
  public List<SettlementSummaryByBranch> listSettlementSummaryApproval(String processStatus, List<AVMApplicationData> resultListCreate,List<Short> trxTypes) throws DraritorException {
  	List<SettlementSummaryByBranch> result = null;
  	try {
  		List<UUID> trxIds = new ArrayList<>();
			for (AVMApplicationData data : resultListCreate) {
				trxIds.add(data.getAvmTrxId());
			}
  		// Same precondition on the settlementDAO field as the other deprecated listings. No
  		// category or date is passed, only the status, the AVM ids and the types.
  		result = settlementDAO.listSettlementSummaryApproval(processStatus, trxIds, trxTypes);
  		return result;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  
  /**
   * This is a method that used for listing Summary Settlement by Branch
   * @param process_status
   * @param userId
   * @return List<SettlementSummaryByBranch>
   * @throws DraritorException
   */
  public List<SettlementSummaryByBranch> listSettlementSummaryApprovalIncoming(String process_status, UUID userId, int trxType,List<Short> trxTypes) throws DraritorException {
  	List<SettlementSummaryByBranch> result = null;
  	try {
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// Branch summary for the incoming side. The parameter named process_status goes to the DAO
  		// unchanged with the user and type filters.
  		result = settlementDAO.listSettlementSummaryApprovalIncoming(process_status, userId, trxType, trxTypes);
  		return result;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  
  /**
   * This is a method that used for listing Summary Settlement by Branch
   * @param process_status
   * @param userId
   * @param trxType
   * @param trxTypes
   * @return List<SettlementSummaryByBranch>
   * @throws DraritorException
   */
  public List<SettlementSummaryByBranch> listSettlementSummaryApprovalOutgoing(String process_status, UUID userId, int trxType,List<Short> trxTypes) throws DraritorException {
  	List<SettlementSummaryByBranch> result = null;
  	try {
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// Outgoing counterpart of listSettlementSummaryApprovalIncoming. Only the DAO query
  		// differs.
  		result = settlementDAO.listSettlementSummaryApprovalOutgoing(process_status, userId, trxType,trxTypes);
  		return result;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }

  /**
   * Branch summary of the settlement cancellations waiting for this approver.
   */
  public List<SettlementSummaryByBranch> listSettlementCancelSummaryApprovalIncoming(String processStatus, UUID userId, int trxType, List<Short> trxTypes) throws DraritorException {
  	try {
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// Returns the DAO list directly, without a local variable, and wraps failures like the
  		// other listings.
  		return settlementDAO.listSettlementCancelSummaryApprovalIncoming(processStatus, userId, trxType, trxTypes);
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }

  /**
   * Branch summary of the settlement cancellations this user submitted that are still in progress.
   */
  public List<SettlementSummaryByBranch> listSettlementCancelSummaryApprovalOutgoing(String processStatus, UUID userId, int trxType, List<Short> trxTypes) throws DraritorException {
  	try {
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// Mirror of the incoming cancellation summary above. Only the DAO query differs.
  		return settlementDAO.listSettlementCancelSummaryApprovalOutgoing(processStatus, userId, trxType, trxTypes);
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  
  /**
   * This is a method that used for listing SummarySettlementbyProduct for approval
   * 
   * @param categoryId
   * @param trxDate
   * @param processStatus
   * @return List<SettlementSummaryByProduct>
   * @throws DraritorException
   */
  @Deprecated
  public List<SettlementSummaryByProduct> listSettlementbyCategoryApproval(UUID categoryId, Date trxDate,String processStatus, List<AVMApplicationData> resultListCreate,List<Short> trxTypes) throws DraritorException {
  	List<SettlementSummaryByProduct> result = null;
  	try {
  		List<UUID> trxIds = new ArrayList<>();
			for (AVMApplicationData data : resultListCreate) {
				trxIds.add(data.getAvmTrxId());
			}
  		// Same precondition on the settlementDAO field as the other deprecated listings. An empty
  		// resultListCreate sends an empty id list.
  		result = settlementDAO.listSettlementbyCategoryApproval(categoryId, trxDate, processStatus, trxIds, trxTypes);
  		
  		return result;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  
  /**
   * This is a method that used for listing SummarySettlementbyProduct for approval
   * @param categoryId
   * @param trxDate
   * @param processStatus
   * @param userId
   * @return List<SettlementSummaryByProduct>
   * @throws DraritorException
   */
  public List<SettlementSummaryByProduct> listSettlementbyCategoryApprovalIncoming(UUID categoryId, Date trxDate,String processStatus, UUID userId, int trxType,List<Short> trxTypes) throws DraritorException {
  	List<SettlementSummaryByProduct> result = null;
  	try {
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// Passes category, date, status, user and both type filters through unchanged, and returns
  		// the DAO's product summaries.
  		result = settlementDAO.listSettlementbyCategoryApprovalIncoming(categoryId, trxDate, processStatus, userId, trxType,trxTypes);
  		return result;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  
  
  /**
   * This is a method that used for listing SummarySettlementbyProduct for approval
   * 
   * @param processStatus
   * @param userId
   * @param trxType
   * @param trxTypes
   * @return List<SettlementSummaryByProduct>
   * @throws DraritorException
   */
  public List<SettlementSummaryByProduct> listSettlementAllProductApprovalIncoming(String processStatus, UUID userId, int trxType, List<Short> trxTypes) throws DraritorException {
	  	List<SettlementSummaryByProduct> result = null;
	  	try {
	  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
	  		// Covers every product: no category or date reaches the DAO, only the status, the user
	  		// and the two type filters.
	  		result = settlementDAO.listSettlementAllProductApprovalIncoming(processStatus, userId, trxType, trxTypes);
	  		return result;
	  	} catch (Exception ex) {
	  		logger.error(ex.getMessage(), ex);
	  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	  	}
  }
  
  /**
   * This is a method that used for listing SummarySettlementbyProduct for approval
   * @param categoryId
   * @param trxDate
   * @param processStatus
   * @param trxType
   * @param userId
   * @return List<SettlementSummaryByProduct>
   * @throws DraritorException
   */
  public List<SettlementSummaryByProduct> listSettlementbyCategoryApprovalOutgoing(UUID categoryId, Date trxDate,String processStatus, UUID userId, int trxType,List<Short> trxTypes) throws DraritorException {
  	List<SettlementSummaryByProduct> result = null;
  	try {
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// Outgoing counterpart of listSettlementbyCategoryApprovalIncoming, with identical
  		// arguments.
  		result = settlementDAO.listSettlementbyCategoryApprovalOutgoing(categoryId, trxDate, processStatus, userId, trxType,trxTypes);
  		return result;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
  
  /**
   * This is a method that used for listing redemption settlement transactions by parameter
   * @param productId
   * @param processStatus
   * @param trxTypes
   * @param dateFrom
   * @param dateTo
   * @return List<Transaction>
   * @throws DraritorException
   */
  public List<Transaction> listTrxRedSettlementByParam(UUID productId, List<String> processStatus,List<Short> trxTypes, Date dateFrom, Date dateTo) 
  		throws DraritorException {
  	List<Transaction> result = null;
  	try {
  		settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
  		// Takes a date range rather than a single transaction date. Both bounds pass through
  		// unchanged, so whether they are inclusive is decided in the DAO.
  		result = settlementDAO.listTrxRedSettlementByParam(productId, processStatus, trxTypes, dateFrom, dateTo);
  		return result;
  	} catch (Exception ex) {
  		logger.error(ex.getMessage(), ex);
  		throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
  	}
  }
 
  /**
   * Lists DRIP transactions for _prestl, filtered only by process statuses and today's date.
   * Unlike listTransactionbyBranchandProduct_prestl, no transaction-type filter is passed. The DAO
   * result comes back unchanged, and failures are wrapped under ERROR_MANAGER.
   */
  public List<Transaction> listDRIPTransaction_prestl (List<String> processStatuses, Date today) throws DraritorException {
		List<Transaction> result = null;
		try {
			settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
			result = settlementDAO.listDRIPTransaction_prestl(processStatuses, today);
			return result;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
  
  /**
   * Lists DRIP transactions filtered by process statuses, a settlement date and a list of
   * settlement status codes. The list is returned directly, and failures are wrapped under
   * ERROR_MANAGER.
   */
  public List<Transaction> listDRIPTransactionFailedStl (List<String> processStatuses, Date settlementDate, List<Short> settlementStatus) throws DraritorException {
		try {
			settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
			return settlementDAO.listDRIPTransactionFailedStl(processStatuses, settlementDate, settlementStatus);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
  
  /**
   * Settles one DRIP transaction. It checks the remote balance of the transaction's settlement
   * account against the settlement amount, then either batches the transaction or queues a retry.
   * Any failure reaches the caller as DraritorException, logged with traceRef.
   */
  public void processDRIPTrxForSettlement(Transaction transaction, String traceRef) throws DraritorException {
	  // The collaborators are fetched outside the try, so a failure here is neither logged with
	  // traceRef nor wrapped. The ReferenceLookupEngine stored in the field here is the one
	  // insertDRIPTrxToBatch reads later.
	  referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	  NcbsCifIntegration externalApiEngine = (NcbsCifIntegration)ContextHelper.getApplicationContext().getBean("NcbsCifIntegration");
	  settlementDAO = (SettlementDAO)ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
	  postingFileDao = (PostingFileDAO)ContextHelper.getApplicationContext().getBean("UTPostingFileDAO");

	  try {
		  Map<String, NcbsAccountInfo> ncbsSettlementAccounts = null;
		  // A failure in the account call is logged as a warning and rethrown as DraritorException.
		  // The outer catch then logs it again with the trace reference.
		  try {
			  ncbsSettlementAccounts = externalApiEngine.getNcbsSettlementAccountByCif(transaction.getCifBank(), SysParamId.TYPE_ID_MCA_DANAMON);
			  if(logger.isDebugEnabled()) {
				  logger.debug("[{}] ncbsSettlementAccounts: {}", traceRef, ncbsSettlementAccounts);
			  }
		  } catch (Exception e) {
			  logger.warn("[{}] failed to get response from api: {}", traceRef, e.getMessage());
			  throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), e);
		  }
		  
		  // Here the settlement account is found by trxId, not by customer, currency and account
		  // number as in updateTransactionApprove.
		  SettlementAccount settlementAccount = referenceLookupEngine.getSettlementAccountLookupByTrxId(transaction.getTrxId());
		  if(logger.isDebugEnabled()) {
			  logger.debug("[{}] settlementAccount: {}", traceRef, settlementAccount);
		  }
		  // The checks run in a fixed order: the local account, then the remote map, then the map
		  // entry. Each failure is a plain Exception that the outer catch wraps under
		  // ERROR_MANAGER, and none of them queues a retry.
		  if(settlementAccount == null) {
			  logger.info("[{}] settlement account not found in Avantrade. transaction.getTrxId(): {}", traceRef, transaction.getTrxId());
			  throw new Exception("settlement account not found in Avantrade. transaction.getTrxId(): " + transaction.getTrxId());
		  }
		  
		  if(ncbsSettlementAccounts == null) {
			  logger.info("[{}] ncbsSettlementAccounts is null. CIF: {}", traceRef, transaction.getCifBank());
			  throw new Exception("ncbsSettlementAccounts is null. CIF: " + transaction.getCifBank());
		  }
		  
		  NcbsAccountInfo ncbsSettlementAccount = ncbsSettlementAccounts.get(settlementAccount.getStlAccountNo());
		  if(ncbsSettlementAccount == null) {
			  logger.info("[{}] settlement account not found in NCBS. settlementAccount.getStlAccountNo(): {}", traceRef, settlementAccount.getStlAccountNo());
			  throw new Exception("settlement account not found in NCBS. settlementAccount.getStlAccountNo(): " + settlementAccount.getStlAccountNo());
		  }
		  
		  // A null remote balance counts as zero, so any positive settlement amount then goes to
		  // the retry path.
		  BigDecimal ncbsSettlementAccountBalance = ncbsSettlementAccount.getBalance() == null ? BigDecimal.ZERO : ncbsSettlementAccount.getBalance();
		  if(logger.isDebugEnabled()) {
			  logger.debug("[{}] ncbsSettlementAccountBalance: {}", traceRef, ncbsSettlementAccountBalance);
		  }
		  // compareTo ignores scale, so a balance of 500.00 against an amount of 500 counts as
		  // sufficient and the transaction is batched. 499.99 against 500 goes to retry with
		  // isFailedSettle false, and a null settlement amount fails here and ends in
		  // ERROR_MANAGER.
		  if(ncbsSettlementAccountBalance.compareTo(transaction.getSettlementAmount()) >= 0) {
			  logger.info("[{}] sufficient balance.", traceRef);
			  this.insertDRIPTrxToBatch(transaction);
		  } else {
			  logger.info("[{}] insufficient balance.", traceRef);
			  doProcessRetryDRIP(transaction, traceRef, false);
		  }
	  } catch (DraritorException ex) {
		  logger.error("[{}] {}", traceRef, ex.getMessage(), ex);
		  throw ex;
	  } catch (Exception ex) {
		  logger.error("[{}] {}", traceRef, ex.getMessage(), ex);
		  throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	  }
  }
  
  /**
   * Public entry to the retry query for callers that choose isFailedSettle themselves. It logs
   * every failure with traceRef, passes a DraritorException on, and turns any other failure into
   * ERROR_MANAGER.
   */
  public void processRetryDRIP(Transaction transaction, String traceRef, boolean isFailedSettle) throws DraritorException {
	  try {
		  doProcessRetryDRIP(transaction, traceRef, isFailedSettle);
	  } catch (DraritorException ex) {
		  logger.error("[{}] {}", traceRef, ex.getMessage(), ex);
		  throw ex;
	  } catch (Exception ex) {
		  logger.error("[{}] {}", traceRef, ex.getMessage(), ex);
		  throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	  }
  }
  
  /**
   * Throws Exception unwrapped. processRetryDRIP and processDRIPTrxForSettlement both convert it
   * to DraritorException.
   */
  private void doProcessRetryDRIP(Transaction transaction, String traceRef, boolean isFailedSettle) throws Exception {
	  logger.info("[{}] doProcessRetryDRIP trx: {}", traceRef, transaction);
	  settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
	  // The retry itself is done entirely by the DAO, which receives the trace reference and the
	  // failed-settle flag.
	  settlementDAO.processRetrySettlement(transaction, traceRef, isFailedSettle);
  }
  
  /**
   * Builds a one-transaction SETTLEMENT batch and writes it according to the settlement behaviour.
   * It reads referenceLookupEngine from the field without fetching it, so
   * processDRIPTrxForSettlement, its caller here, must have set the field first. The computed code
   * is only logged at debug and never returned, so a zero-row write looks like success to the
   * caller.
   */
  private void insertDRIPTrxToBatch(Transaction transaction) throws DraritorException {
	  logger.info("start drip settlement process");
	  ReturnCode returnCode = ReturnCode.DATA_FAILED_INSERT;
	  try {
		  settlementDAO = (SettlementDAO) ContextHelper.getApplicationContext().getBean("UTSettlementDAO");
		  SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.UT_SETTLEMENT_BEHAVIOUR);
	      
	      Batch batch = new Batch();
	      List<Transaction> transactions = new ArrayList<>();
	      transactions.add(transaction);
	      batch.setTransactions(transactions);
	      // Unlike insertTrxToBatch, the batch keeps the transaction's existing batch id and
	      // copies its creator and approver stamps instead of setting new ones. The batch date is
	      // today with the time removed.
	      batch.setBatchId(transaction.getBatchId());
	      batch.setBatchType(BatchType.SETTLEMENT.getCode());
	      ReferenceNoGenerator refNoGen = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("UTTransactionNoGenerator");
	      batch.setBatchNo(refNoGen.generateBatchNo(BatchType.SETTLEMENT.getCode()));
	      batch.setStatus(BatchStatus.APPROVED.getCode());
	      batch.setBatchDate(DateUtil.getDateOnly(new Date()));
	      batch.setCreatedBy(transaction.getCreatedBy());
	      batch.setCreatedDate(transaction.getCreatedDate());
	      batch.setLastApprovedBy(transaction.getLastApprovedBy());
	      batch.setLastApprovedDate(transaction.getLastApprovedDate());
	      // ONLINE_REAL_TIME is accepted here as well as ONLINE_BATCH, and both go through
	      // insertDripTrxToBatch. MANUAL uses addTrxToBatch and needs exactly one row, while any
	      // other value writes nothing and raises no error.
	      if(sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode())) || sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_REAL_TIME.getCode()))) {
	    	  logger.info("start insert transaction to batch order and update transaction status");
	    	  int result = settlementDAO.insertDripTrxToBatch(transaction, batch);
	    	  returnCode = result > 0 ? ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_READY_TO_GENERATED : ReturnCode.UT_SUBSCRIPTION_SETTLEMENT_BATCH_NOT_READY_TO_GENERATED;
	    	  logger.debug("insertTrxToBatch : " + returnCode.getCode());
	      }else if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.MANUAL.getCode()))){
	        // insert trx
	        int result = settlementDAO.addTrxToBatch(batch);
	        returnCode = result == 1 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SETTLED : ReturnCode.TRANSACTION_FAILED_SETTLED;
	        logger.debug("insertTrxToBatch : " + returnCode.getCode());
	      }
	  } catch (DraritorException ex) {
		  throw ex;
	  } catch (Exception ex) {
	      logger.error(ex.getMessage(), ex);
	      throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
	  }
  }

  /**
   * Delegates generation of the DRIP files for the given settlement date to the posting file
   * helper bean and returns its files unchanged. Nothing here logs or wraps its exceptions.
   */
  public List<NcbsFile> processDripFilesGeneration(Date settlementDate, String traceRef, String username) throws DraritorException {
	  PostingFileGeneratorForSubsHelper subsFileGeneratorHelper = (PostingFileGeneratorForSubsHelper)ContextHelper.getApplicationContext().getBean("UTPostingFileGeneratorForSubsHelper");
	  
	  return subsFileGeneratorHelper.processDripFilesGeneration(settlementDate, traceRef, username);
  }
}
