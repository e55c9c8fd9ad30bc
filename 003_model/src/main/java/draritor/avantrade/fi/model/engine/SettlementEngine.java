/*
 * Drives fixed-income settlement and settlement-cancellation records through an approval workflow,
 * and offers read helpers that list and count settlement transactions. Submission first checks for
 * existing pending settlement batches or pending cancellations. It then sends each transaction of
 * an order to the gateway and writes either an approved record directly, when the gateway reports
 * no workflow, or a pending record that awaits approval. Authorization and rejection go through
 * the AVM gateway and, on success, update the stored settlement or cancellation. The DAOs and the
 * number generator are fetched from the application context inside each method and kept in
 * instance fields. Most methods rethrow DraritorException unchanged and log and rewrap any other
 * exception with the ERROR_MANAGER code.
 */
package draritor.avantrade.fi.model.engine;

import draritor.DraritorException;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.BatchType;
import draritor.avantrade.fi.model.constant.CancellationStatus;
import draritor.avantrade.fi.model.constant.CancellationType;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.dao.SettlementDAO;
import draritor.avantrade.fi.model.dao.TransactionDAO;
import draritor.avantrade.fi.model.domain.Batch;
import draritor.avantrade.fi.model.domain.Cancellation;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.util.TransactionFlowUtil;
import draritor.avantrade.foundation.model.constant.BatchStatus;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.engine.CommonEngine;
import draritor.avantrade.foundation.model.integration.AVMGateway;
import draritor.avantrade.foundation.model.integration.AvantradeGateway;
import draritor.avantrade.foundation.model.integration.MessageHeader;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.constants.AVMActionType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SettlementEngine extends CommonEngine {
	/**
	 * Looked up again from the application context at the start of each method that needs it, so
	 * the field only holds the latest lookup and is shared by every call on this instance.
	 */
	private SettlementDAO settlementDao;
	/**
	 * Looked up only in the two cancellation paths, where addRemainingFaceValue is called for sell
	 * transactions.
	 */
	private TransactionDAO transactionDAO;
	private static final  Logger log = LogManager.getLogger(SettlementEngine.class);
	/**
	 * Bean names for the two DAO lookups; the generator, gateway and posting file engine beans are
	 * looked up by literal names written inline.
	 */
	private static final String TRANSACTION_DAO 		    = "FITransactionDAO";
	private static final String SETTLEMENT_DAO 		    = "FISettlementDAO";
	/**
	 * Resolved from the FITransactionNoGenerator bean in the two settlement-batch inserts, where
	 * it supplies the batch number.
	 */
	private ReferenceNoGenerator transactionNoGenerator;
	
	/**
	 * Returns buy-side settlement candidates for a branch; the filtering is done entirely by the
	 * DAO, and trxType is passed through unchanged. A DraritorException from the DAO is rethrown
	 * as is, so its return code survives; any other exception is logged and wrapped with
	 * ERROR_MANAGER.
	 */
	public List<Transaction> getAllTransactionListForSettlementBuy(UUID branchId, short trxType) throws DraritorException {
		List<Transaction> transactionList = null;
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			transactionList = settlementDao.getAllTransactionListForSettlementBuy(branchId, trxType);
			return transactionList;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Same lookup shape as the buy list, for coupon settlement candidates.
	 */
	public List<Transaction> getAllTransactionListForSettlementCoupon(UUID branchId, short trxType) throws DraritorException {
		List<Transaction> transactionList = null;
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			transactionList = settlementDao.getAllTransactionListForSettlementCoupon(branchId, trxType);
			return transactionList;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Same lookup shape as the buy list, for sell settlement candidates.
	 */
	public List<Transaction> getAllTransactionListForSettlementSell(UUID branchId, short trxType) throws DraritorException {
		List<Transaction> transactionList = null;
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			transactionList = settlementDao.getAllTransactionListForSettlementSell(branchId, trxType);
			return transactionList;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Reports whether any transaction of the order already has a pending settlement batch, by
	 * summing per-transaction counts from the DAO. For counts of 0, 1 and 0 across three
	 * transactions the sum is 1, giving TRANSACTION_ALREADY_SETTLED. An order with no transactions
	 * sums to 0 and gives TRANSACTION_NOT_YET_SETTLED.
	 */
	public ReturnCode checkSettlementStatus(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		log.info("check settlement status");
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			long result = 0;
			for (Transaction transaction : order.getTransactions()) {
				result += settlementDao.countBatchByTrxIdForSubmitSettlement(
						transaction.getTrxId(), 
						BatchType.SETTLEMENT.getCode(), 
						BatchStatus.PENDING.getCode());
			}
			returnCode = result > 0 ? ReturnCode.TRANSACTION_ALREADY_SETTLED : ReturnCode.TRANSACTION_NOT_YET_SETTLED;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Mirrors checkSettlementStatus for pending settlement cancellations. Any positive total
	 * across the order's transactions yields TRANSACTION_ALREADY_CANCELLED, and an empty order
	 * yields TRANSACTION_NOT_YET_CANCELLED.
	 */
	public ReturnCode checkCancellationStatus(Order order) throws DraritorException {
		ReturnCode returnCode = null;
		log.info("check settlement status");
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			long result = 0;
			for (Transaction transaction : order.getTransactions()) {
				result += settlementDao.countCancelSettlementByTrxId(
						transaction.getTrxId(), 
						CancellationType.SETTLEMENT_CANCELLATION.getCode(), 
						CancellationStatus.PENDING.getCode());
			}
			returnCode = result > 0 ? ReturnCode.TRANSACTION_ALREADY_CANCELLED : ReturnCode.TRANSACTION_NOT_YET_CANCELLED;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Submits every transaction of the order for settlement or settlement cancellation and returns
	 * the outcome of the last one processed, or null when the order has no transactions. The two
	 * guards run first. If any transaction already has a pending settlement batch or pending
	 * cancellation, they stop the whole order and return that code without calling the gateway.
	 */
	public ReturnCode submitSettlement(TransactionType trxType, Order order, Module module) throws DraritorException {
		
		// Audit fields are stamped on the order before the guards run, so they are set even when a
		// guard returns early.
		setLastApprovedBy(order);
		setLastApprovedDate(order);
		setCreatedBy(order);
		setCreatedDate(order);
		
		ReturnCode dataVersion = checkSettlementStatus(order);
		if (dataVersion.equals(ReturnCode.TRANSACTION_ALREADY_SETTLED)) {
			return dataVersion;
		}

		ReturnCode pendingRecord = checkCancellationStatus(order);
		if (pendingRecord.equals(ReturnCode.TRANSACTION_ALREADY_CANCELLED)) {
			return pendingRecord;
		}
		
		try {
			
			AvantradeGateway gateWay = (AvantradeGateway)
					ContextHelper.getApplicationContext().getBean("avantradeGateway");
			ReturnCode result = null;

			// Each transaction gets its own header and gateway call. A failure code for one
			// transaction does not stop the loop, and only the final result is returned.
			for (Transaction transaction : order.getTransactions()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setTrxId(UUID.randomUUID());
				// Submitter and approver details are read from the current authenticated
				// principal, so this must run within a logged-in security context.
				userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
				userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setModuleId(module.getCode());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				// The header sent to the gateway carries the transaction's batch id as its trxId.
				userHeader.setTrxId(transaction.getBatchId());

				// AVM_NO_WORKFLOW means no approval step applies, so the record is written
				// straight away as approved. Other non-error results lead to a pending record, and
				// error results are returned without writing anything.
				result = gateWay.submitData(trxType, transaction, userHeader);
				if (result.equals(ReturnCode.AVM_NO_WORKFLOW)) {
					// The four plain settlement types write a settlement batch and the four
					// reject-settlement types write a cancellation. Any other trxType leaves the
					// gateway's code in result.
					if (trxType.equals(TransactionType.CREATE_FI_BUY_SETTLEMENT) || 
							trxType.equals(TransactionType.CREATE_FI_SELL_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_MATURITY_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_COUPON_SETTLEMENT)) {
						result = insertApprovedSettlement(transaction);
					} else if (trxType.equals(TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT) || 
							trxType.equals(TransactionType.CREATE_FI_SELL_REJECT_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT)) {
						result = insertApprovedCancellation(transaction);
					}
				} else if (!result.isError()) {
               	// Any other non-error result from the gateway then records a pending batch or
               	// pending cancellation for the same group of types.
               		if (trxType.equals(TransactionType.CREATE_FI_BUY_SETTLEMENT) || 
							trxType.equals(TransactionType.CREATE_FI_SELL_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_MATURITY_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_COUPON_SETTLEMENT)) {
						result = insertPendingSettlement(transaction);
					} else if (trxType.equals(TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT) || 
							trxType.equals(TransactionType.CREATE_FI_SELL_REJECT_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT)) {
						result = insertPendingCancellation(transaction);
					}
			   }
			}
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Wraps the single transaction in a new settlement batch marked approved, with a batch number
	 * from the generator, and inserts it. Only a DAO result of exactly 1 counts as success; 0 or
	 * any other count gives TRANSACTION_FAILED_SETTLED.
	 */
	public ReturnCode insertApprovedSettlement(Transaction transaction) throws DraritorException {
		log.debug("insert settlement no workflow");
		ReturnCode returnCode = null;
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			transactionNoGenerator = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");
			Batch batch = new Batch();
			List<Transaction> transactions = new ArrayList<Transaction>();
			transactions.add(transaction);
			batch.setTransactions(transactions);
			batch.setBatchType(BatchType.SETTLEMENT.getCode());
			batch.setBatchNo(transactionNoGenerator.generateBatchNo(BatchType.SETTLEMENT.getCode()));
			batch.setStatus(BatchStatus.APPROVED.getCode());
			int result = settlementDao.insertApprovedSettlement(batch);
			returnCode = result == 1 ? ReturnCode.TRANSACTION_SUCCESSFULLY_SETTLED : ReturnCode.TRANSACTION_FAILED_SETTLED;
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
    /**
     * Builds the batch the same way as insertApprovedSettlement but with pending status, the same
     * type and status that checkSettlementStatus passes to its count. Success again needs a DAO
     * result of exactly 1.
     */
    public ReturnCode insertPendingSettlement(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("INSERT pending settlement ENGINE===> : "+transaction);
            settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			transactionNoGenerator = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");
			Batch batch = new Batch();
			List<Transaction> transactions = new ArrayList<Transaction>();
			transactions.add(transaction);
			batch.setTransactions(transactions);
			batch.setBatchType(BatchType.SETTLEMENT.getCode());
			batch.setBatchNo(transactionNoGenerator.generateBatchNo(BatchType.SETTLEMENT.getCode()));
			batch.setStatus(BatchStatus.PENDING.getCode());
			int result = settlementDao.insertPendingSettlement(batch);
			returnCode = result == 1 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.SETTLEMENT_FAIL_SEND_TO_APPROVAL;
			return returnCode;
        } catch (DraritorException ex) {
			throw ex;
        } catch (Exception ex) {
			log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Marks the stored settlement approved once the workflow completes. Any positive update count
     * is success. The chosen code's message is then filled with the description that
     * TrxType.fromInt gives for the transaction's trxType, so getTrxType must not be null.
     */
    public ReturnCode updateApproveSettlement(Transaction transaction) throws DraritorException {
		log.info("update approve settlement");
		ReturnCode returnCode = null;
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			int result = settlementDao.updateApproveSettlement(transaction);
			returnCode = result > 0 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_APPROVED : ReturnCode.SETTLEMENT_FAILED_APPROVED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[] {
				TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
			});
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
    
    /**
     * Records a pending settlement cancellation holding just this transaction, with the same
     * cancellation type and status that checkCancellationStatus passes to its count. Success needs
     * a DAO result of exactly 1 and reuses the send-to-approval codes of the settlement path.
     */
    public ReturnCode insertPendingCancellation(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("INSERT pending cancellation ENGINE===> : "+transaction);
            settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
            Cancellation cancellation = new Cancellation();
			List<Transaction> transactions = new ArrayList<Transaction>();
			transactions.add(transaction);
			cancellation.setTransactions(transactions);
			cancellation.setCancelType(CancellationType.SETTLEMENT_CANCELLATION.getCode());
			cancellation.setStatus(CancellationStatus.PENDING.getCode());
			int result = settlementDao.insertPendingCancellation(cancellation);
			returnCode = result == 1 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_SEND_TO_APPROVAL : ReturnCode.SETTLEMENT_FAIL_SEND_TO_APPROVAL;
			return returnCode;
        } catch (DraritorException ex) {
			throw ex;
        } catch (Exception ex) {
			log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Writes an approved settlement cancellation directly; submitSettlement calls it when the
     * gateway reports that no workflow applies.
     */
    public ReturnCode insertApprovedCancellation(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("INSERT approved cancellation ENGINE===> : "+transaction);
            settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
            Cancellation cancellation = new Cancellation();
			cancellation.setCancelType(CancellationType.SETTLEMENT_CANCELLATION.getCode());
			List<Transaction> transactions = new ArrayList<Transaction>();
			transactions.add(transaction);
			cancellation.setTransactions(transactions);
			cancellation.setStatus(CancellationStatus.APPROVED.getCode());
			int result = settlementDao.insertApprovedCancellation(cancellation);
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(TRANSACTION_DAO);
			// For sell transactions the face-value update count is added to the insert count, so
			// success only needs the combined total to be positive. An insert count of 0 with a
			// face-value count of 1 still gives TRANSACTION_SUCCESSFULLY_CANCELLED.
			if (transaction.getTrxType().shortValue() == TrxType.SELL.getCode())
				result += transactionDAO.addRemainingFaceValue(transaction);

			returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;
			// After a successful cancellation, if the posting file engine reports blocking for
			// this one-element list, the returned code becomes the result of releasing that
			// blocking instead.
			if (!returnCode.isError()) {
				PostingFileEngine postingFileEngine = 
						(PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");
				if (postingFileEngine.isThereBlocking(transactions)) {
					returnCode = doGenerateReleaseBlocking(transactions);
				}
			}
			return returnCode;
        } catch (DraritorException ex) {
			throw ex;
        } catch (Exception ex) {
			log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Approval counterpart of insertApprovedCancellation for cancellations that went through the
     * workflow. It updates the stored cancellation, adds the face-value update for sell
     * transactions, treats any positive total as success and fills the message with the TrxType
     * description. It does not check for or release blocking.
     */
    public ReturnCode updateApproveCancellation(Transaction transaction) throws DraritorException {
		log.info("update approve cancellation");
		ReturnCode returnCode = null;
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			transactionDAO = (TransactionDAO) ContextHelper.getApplicationContext().getBean(TRANSACTION_DAO);
			int result = settlementDao.updateApproveCancellation(transaction);
			if (transaction.getTrxType().shortValue() == TrxType.SELL.getCode())
				result += transactionDAO.addRemainingFaceValue(transaction);
			returnCode = result > 0 ? ReturnCode.TRANSACTION_SUCCESSFULLY_CANCELLED : ReturnCode.TRANSACTION_FAILED_CANCELLED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[] {
				TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
			});
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
    
	/**
	 * Approves each transaction of the order through the AVM gateway and returns the last code
	 * seen, or null for an empty order. Only when the gateway returns AVM_TRANSACTION_COMPLETED
	 * are the approval fields stamped on the transaction and the stored settlement or cancellation
	 * updated. Any other code is returned unchanged.
	 */
	public ReturnCode authorizeSettlement(TransactionType trxType, Order order, Module module) throws DraritorException {
		log.info("authorize settlement");
		ReturnCode returnCode = null;
		try {
			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			for (Transaction transaction : order.getTransactions()) {
				MessageHeader userHeader = new MessageHeader();
				userHeader.setApproverId(
						SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
				userHeader.setApproverName(
						SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				userHeader.setModuleId(module.getCode());
				userHeader.setSessionId(
						SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
				userHeader.setPreviousObject(null);
				userHeader.setCurrentObject(transaction);
				userHeader.setTrxId(transaction.getBatchId());
	
				returnCode = avmGateway.approveTransaction(trxType, AVMActionType.APPROVE_TRX, userHeader, transaction);
				if (!returnCode.isError() && returnCode.equals(ReturnCode.AVM_TRANSACTION_COMPLETED)) {
					setLastApprovedBy(transaction);
					setLastApprovedDate(transaction);

					// Plain settlement types update the settlement batch and reject-settlement
					// types update the cancellation. The update's code replaces the gateway's
					// code.
					if (trxType.equals(TransactionType.CREATE_FI_BUY_SETTLEMENT) || 
							trxType.equals(TransactionType.CREATE_FI_SELL_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_MATURITY_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_COUPON_SETTLEMENT)) {
						returnCode = updateApproveSettlement(transaction);
					} else if (trxType.equals(TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT) || 
							trxType.equals(TransactionType.CREATE_FI_SELL_REJECT_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT) ||
							trxType.equals(TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT)) {
						returnCode = updateApproveCancellation(transaction);
					}
				}
			}
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Rejects one transaction through the AVM gateway and, on a non-error reply, sets the stored
	 * record back to pre-settlement processing status. The header is built before the try block,
	 * so an exception thrown while reading the security principal there escapes without being
	 * logged or wrapped.
	 */
	public ReturnCode rejectSettlement(TransactionType transactionType, String rejectionNote, Transaction transaction, Module module) throws DraritorException {
 		ReturnCode returnCode = null;

		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(transaction.getBatchId());
		userHeader.setApproverId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setRemarks(rejectionNote);
		userHeader.setModuleId(module.getCode());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setCurrentObject(transaction);

		try {

			AVMGateway avmGateway = (AVMGateway) ContextHelper.getApplicationContext().getBean("avmGateway");
			returnCode = avmGateway.rejectTransaction(transactionType, AVMActionType.REJECT_TRX, userHeader, transaction);

			// returnCode keeps the gateway's code even after the local update runs. The gateway's
			// code is then given a message built from the TrxType description and the transaction
			// number.
			if (!returnCode.isError()) {
				if (transactionType.equals(TransactionType.CREATE_FI_BUY_SETTLEMENT) || 
						transactionType.equals(TransactionType.CREATE_FI_SELL_SETTLEMENT) ||
						transactionType.equals(TransactionType.CREATE_FI_MATURITY_SETTLEMENT) ||
						transactionType.equals(TransactionType.CREATE_FI_COUPON_SETTLEMENT)) {
					updateRejectedSettlement(transaction);
				} else if (transactionType.equals(TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT) || 
						transactionType.equals(TransactionType.CREATE_FI_SELL_REJECT_SETTLEMENT) ||
						transactionType.equals(TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT) ||
						transactionType.equals(TransactionType.CREATE_FI_COUPON_REJECT_SETTLEMENT)) {
					updateRejectedCancellation(transaction);
				}
			}
			
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[]{
					TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
					transaction.getTrxNo()
			});
			return returnCode;
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Submits a cancellation of the whole order to the gateway in one call, with the previous and
	 * new order versions in the header. The gateway's code is returned unchanged, and nothing is
	 * written locally here.
	 */
	public ReturnCode cancelSettlement(TransactionType trxType, Order order, Order newOrder, Order prevOrder, Module module) throws DraritorException {
		log.info("reject settlement");
		MessageHeader userHeader = new MessageHeader();
		userHeader.setTrxId(UUID.randomUUID());
		userHeader.setSubmitterId(SecurityContextHelper.getAuthenticatedPrincipal().getUserId());
		userHeader.setSubmitterName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setApproverName(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
		userHeader.setNodeId(SecurityContextHelper.getAuthenticatedPrincipal().getContextId());
		userHeader.setSessionId(SecurityContextHelper.getAuthenticatedPrincipal().getSessionId());
		userHeader.setModuleId(module.getCode());
		userHeader.setPreviousObject(prevOrder);
		userHeader.setCurrentObject(newOrder);
		
		try {
			
			AvantradeGateway gateWay = (AvantradeGateway)ContextHelper.getApplicationContext().getBean("avantradeGateway");
 			return gateWay.submitData(trxType, order, userHeader);
		} catch (DraritorException ex) {
			throw ex;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
    /**
     * Sets the caller's transaction to PRE_SETTLEMENT before the DAO update, so the object passed
     * in is changed even when the update affects no rows. Any positive count is success. Every
     * exception, DraritorException included, is logged and wrapped with ERROR_MANAGER.
     */
    public ReturnCode updateRejectedSettlement(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("UPDATE rejected fi settlement ENGINE===> : "+transaction);
            settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
            transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
			int result = settlementDao.updateSettlementStatus(transaction);
			returnCode = result > 0 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_REJECTED : ReturnCode.SETTLEMENT_FAILED_REJECTED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[] {
					TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
			});
			return returnCode;
        } catch (Exception ex) {
			log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
	
    /**
     * Applies the same status reset as updateRejectedSettlement to the cancellation record; unlike
     * that method, a DraritorException here is rethrown unchanged.
     */
    public ReturnCode updateRejectedCancellation(Transaction transaction) throws DraritorException {
        ReturnCode returnCode = null;
        try {
            log.info("UPDATE rejected fi cancellation ENGINE===> : "+transaction);
            settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
            transaction.setProcessStatus(ProcessStatus.PRE_SETTLEMENT.getCode());
			int result = settlementDao.updateCancellationStatus(transaction);
			returnCode = result > 0 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_REJECTED : ReturnCode.SETTLEMENT_FAILED_REJECTED;
			returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[] {
					TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
			});
			return returnCode;
        } catch (DraritorException ex) {
			throw ex;
        } catch (Exception ex) {
			log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Advances each maturity transaction of the order one step in its flow and marks its
     * settlement submitted before the DAO update. The code starts as SETTLEMENT_FAILED_APPROVED,
     * so an order with no transactions returns that code. Each iteration replaces it, so the last
     * transaction's result is returned.
     */
    public ReturnCode updateMaturitySettlement(Order order) throws DraritorException {
		log.debug("updateMaturitySettlement");
        ReturnCode returnCode = ReturnCode.SETTLEMENT_FAILED_APPROVED;
        try {
            settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
            for (Transaction transaction : order.getTransactions()) {
            	log.debug("TrxFlowStatus : " + transaction.getTrxFlowStatus() + " -> " + transaction.getTrxType() + ", " + transaction.getProcessStatus());
            	// Flow status is derived first from trxType and the current process status. The
            	// next process status below is then computed from this new flow status, so
            	// swapping the two steps would use a stale flow status.
            	transaction.setTrxFlowStatus(
            			TransactionFlowUtil.getInstance()
	            			.getFlowStatusByInputState(transaction.getTrxType(), transaction.getProcessStatus())
            		);
            	log.debug("TrxFlowStatus result : " + transaction.getTrxFlowStatus());
            	
            	log.debug("ProcessStatus : " + transaction.getProcessStatus() + " -> " + transaction.getTrxType() + ", " + transaction.getTrxFlowStatus());
            	transaction.setProcessStatus(
            			TransactionFlowUtil.getInstance()
            				.getNextProcessStatus(transaction.getTrxType(), transaction.getTrxFlowStatus())
            			);
            	log.debug("ProcessStatus - result : " + transaction.getProcessStatus());
            	
            	// getTransactionSettlement must not be null for any transaction, since its status
            	// is set unconditionally here.
            	transaction.getTransactionSettlement().setSettlementStatus(SettlementStatus.Submitted.getCode());
            	int result = settlementDao.updateMaturitySettlement(transaction);
                returnCode = result > 0 ? ReturnCode.SETTLEMENT_SUCCESSFULLY_APPROVED : ReturnCode.SETTLEMENT_FAILED_APPROVED;
                returnCode = ReturnCode.mapReturnCodeMessage(returnCode, new Object[] {
                        TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription(),
                });
            }
            return returnCode;
        } catch (DraritorException ex) {
			throw ex;
        } catch (Exception ex) {
			log.error(ex.getMessage(), ex);
            throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
        }
    }
    
    /**
     * Keeps only the transactions that have blocking, checked by trxId, and passes them to the
     * posting file engine's rejectSettlement with CREATE_FI_BUY_REJECT_SETTLEMENT, whatever the
     * transactions' own type. That call's code becomes the caller's result.
     */
    private ReturnCode doGenerateReleaseBlocking(List<Transaction> transactions) throws DraritorException {
		PostingFileEngine postingFileEngine = 
				(PostingFileEngine) ContextHelper.getApplicationContext().getBean("FIPostingFileEngine");
		List<Transaction> transactionsToBeProcessed = new ArrayList<Transaction>();
		for (Transaction transaction : transactions) {
			
			if (postingFileEngine.isThereBlocking(transaction.getTrxId())) {
				transactionsToBeProcessed.add(transaction);
			}
		}
		ReturnCode result = postingFileEngine.rejectSettlement(
			TransactionType.CREATE_FI_BUY_REJECT_SETTLEMENT, transactionsToBeProcessed);
		return result;
	}
	
	/**
	 * Lists buy settlement transactions for a bank customer id; the filtering is done by the DAO.
	 */
	public List<Transaction> getSettlementBuyListByCifBank(String cifBank) throws DraritorException{
		List<Transaction> settlementbuys = null;
		try{
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			settlementbuys = settlementDao.getSettlementBuyListByCifBank(cifBank);
			return settlementbuys;
		}catch(DraritorException ex) {
			throw ex;
		}catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * The DAO count is narrowed to int by the cast, so a count beyond the int range does not come
	 * through intact.
	 */
	public int countSettlementBuyByCif(String cifBank) throws DraritorException {
		int result = 0;
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			result = (int) settlementDao.countSettlementBuyByCif(cifBank);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Sell counterpart of getSettlementBuyListByCifBank.
	 */
	public List<Transaction> getSettlementSellListByCifBank(String cifBank) throws DraritorException{
		List<Transaction> settlementsells = null;
		try{
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			settlementsells = settlementDao.getSettlementSellListByCifBank(cifBank);
			return settlementsells;
		}catch(DraritorException ex) {
			throw ex;
		}catch(Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
	
	/**
	 * Sell counterpart of countSettlementBuyByCif, with the same narrowing cast.
	 */
	public int countSettlementSellByCif(String cifBank) throws DraritorException {
		int result = 0;
		try {
			settlementDao = (SettlementDAO) ContextHelper.getApplicationContext().getBean(SETTLEMENT_DAO);
			result = (int) settlementDao.countSettlementSellByCif(cifBank);
			return result;
		} catch (DraritorException ex) {
			throw ex;
		} catch(Exception ex){
			log.error(ex.getMessage(), ex);
			throw new DraritorException(ReturnCode.ERROR_MANAGER.getCode(), ex);
		}
	}
}
