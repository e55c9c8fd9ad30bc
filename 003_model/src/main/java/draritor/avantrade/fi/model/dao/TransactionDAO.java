package draritor.avantrade.fi.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.CancellationStatus;
import draritor.avantrade.fi.model.constant.CancellationType;
import draritor.avantrade.fi.model.constant.SettlementBehaviour;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.Cancellation;
import draritor.avantrade.fi.model.domain.Contract;
import draritor.avantrade.fi.model.domain.IPODocument;
import draritor.avantrade.fi.model.domain.IPOOrder;
import draritor.avantrade.fi.model.domain.OrderIPO;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.domain.TransactionDocument;
import draritor.avantrade.fi.model.util.TransactionFlowUtil;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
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

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.ibatis.session.RowBounds;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class TransactionDAO.
 */
public class TransactionDAO extends CommonDAO {

	/** The Constant logger. */
	private static final Logger logger = LogManager.getLogger(TransactionDAO.class);
	/** The reference lookup engine. */
	private ReferenceLookupEngine referenceLookupEngine;
	/** The transaction no generator. */
	private ReferenceNoGenerator transactionNoGenerator;
	
	/**
	 * List product for buy.
	 *
	 * @param productCode the product code
	 * @param productName the product name
	 * @param transactionDate the transaction date
	 * @param branchId the branch id
	 * @param offset the offset
	 * @param limit the limit
	 * @return the list
	 * @throws DataAccessException the data access exception
	 */
	public List<Product> listProductForBuy(String productCode, String productName, Date transactionDate, UUID branchId, int offset, int limit) throws DataAccessException {
		List<Product> result = null;
		try {

			logger.debug("offset,limit :" + offset + limit);
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			// Code and name are wrapped in wildcards for partial matching. RowBounds makes MyBatis
			// skip offset rows and then return at most limit rows; offset 20 and limit 10 gives
			// rows 21 to 30.
			result = mapper.selectProductByAccName(
					new Object[] { StringUtil.wrappedByWildCard(productCode), StringUtil.wrappedByWildCard(productName), transactionDate, branchId }, 
	    			new RowBounds(offset, limit));

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Every failure is logged and rethrown as a DataAccessException carrying
			// ERROR_DATABASE_ACCESS, with the cause attached.
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			// The session is closed on every path, including the early returns inside try.
			this.closeSession();
		}
		return result;
	}
	
	/**
	 * Count product for buy.
	 *
	 * @param productCode the product code
	 * @param productName the product name
	 * @param transactionDate the transaction date
	 * @param branchId the branch id
	 * @return the long
	 * @throws DataAccessException the data access exception
	 */
	public long countProductForBuy(String productCode, String productName, Date transactionDate, UUID branchId) throws DataAccessException {
		long result = 0;
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			// Uses the same wildcard filters as listProductForBuy, so the count matches the paged
			// list.
			result = mapper.countProductForBuy(new Object[] { StringUtil.wrappedByWildCard(productCode), StringUtil
			    		.wrappedByWildCard(productName), transactionDate, branchId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Insert transaction pending.
	 *
	 * @param transaction the transaction
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int insertTransactionPending(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = this.getSession().getMapper(SettlementMapper.class);

			// The return value is the sum of affected rows across the transaction, its documents
			// and its settlement. All of these inserts run in one session.
			result += mapper.insertTransaction(transaction);

			if (result == 0)
				return result;

			for (TransactionDocument transactionDocument : transaction.getTransactionDocuments()) {
				// Each document row is keyed by the transaction's trxId, so trxId must already be
				// set on the transaction.
				result += mapper.insertTransactionDocument(new Object[] { transaction.getTrxId(), transactionDocument });

				if (result == 0)
					return result;
			}

			// The settlement is linked to the transaction through trxId.
			result += stlMapper.insertSettlement(new Object[] { transaction.getTransactionSettlement(), transaction.getTrxId()});

			if (result == 0)
				return result;

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}
	
	/**
	 * Insert ipo pending.
	 *
	 * @param orderIPO the order ipo
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int insertIPOPending(OrderIPO orderIPO) throws DataAccessException {
		int result = 0;
		try {
			IPOOrderMapper mapper = this.getSession().getMapper(IPOOrderMapper.class);
			SettlementMapper stlMapper = this.getSession().getMapper(SettlementMapper.class);

			// Each IPO order is inserted with its own documents and settlement. The return value
			// is the running total of affected rows across all orders.
			for (IPOOrder ipoOrder : orderIPO.getIPOOrders()) {
				result += mapper.insertIpoOrder(ipoOrder);

				// A zero total right after an order insert stops the loop, and the total is
				// returned as it stands.
				if (result == 0)
					break;
				
				for (IPODocument ipoDocument : ipoOrder.getIpoDocuments()) {
					logger.info("trx id : " + ipoOrder.getTrxId());
					// Document rows are keyed by the order's trxId, so the order must carry it
					// before this call.
					result += mapper.insertIpoDocument(new Object[] { ipoOrder.getTrxId(), ipoDocument });

					if (result == 0)
						return result;
				}
				
				result += stlMapper.insertSettlement(new Object[] { ipoOrder.getIpoSettlement(), ipoOrder.getTrxId()});

				if (result == 0)
					break;
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Insert transaction approved.
	 *
	 * @param transaction the transaction
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int insertTransactionApproved(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			SettlementMapper stlMapper = this.getSession().getMapper(SettlementMapper.class);

			// The lookup engine is fetched from the application context on every call and stored
			// in the field.
			referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
					"ReferenceLookupEngine");

			// get value from sys param
			SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.FI_SETTLEMENT_BEHAVIOUR);

			// Buy transactions take their states from the FI_SETTLEMENT_BEHAVIOUR system
			// parameter; every other type is approved and moved forward through
			// TransactionFlowUtil. If the parameter value matches neither ONLINE_BATCH nor MANUAL,
			// a buy transaction is inserted with the states it arrived with. A missing parameter
			// or null value throws, and the exception is rethrown as a DataAccessException.
			if (transaction.getTrxType().shortValue() == TrxType.BUY.getCode()) {
				//online batch
				if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.ONLINE_BATCH.getCode()))) {
					// ONLINE_BATCH changes only the process status. Transaction status and flow
					// status stay as the caller set them.
					transaction.setProcessStatus(ProcessStatus.PRE_BLOCKING_GENERATION.getCode());
				//manual 
				} else if (sysParam.getParamValue().equals(String.valueOf(SettlementBehaviour.MANUAL.getCode()))) {
					transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
					
					// When a window time is set, a manual buy is booked for that window and does
					// not go through the pending-state flow.
					if(transaction.getWindowTime() != null) {
						logger.info("window time : " + transaction.getWindowTime());
						transaction.setTrxFlowStatus(TransactionFlowStatus.BOOKED.getCode());
						transaction.setProcessStatus(ProcessStatus.PRE_BOOKING.getCode());
					} else {
						// Order matters here. The flow status is derived from the current process
						// status first, and the next process status is then derived from that new
						// flow status. Swapping the two calls would compute the process status
						// from the old flow status.
						transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(
								transaction.getTrxType(), transaction.getProcessStatus()));
						transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(
								transaction.getTrxType(), transaction.getTrxFlowStatus()));
					}
				}
			} else {
				transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
				// Same two-step order as the manual buy path: flow status from the pending process
				// status, then next process status from the new flow status.
				transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(
						transaction.getTrxType(), transaction.getProcessStatus()));
				transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(
						transaction.getTrxType(), transaction.getTrxFlowStatus()));
			}

			result += mapper.insertTransaction(transaction);

			for (TransactionDocument transactionDocument : transaction.getTransactionDocuments()) {
				result = mapper.insertTransactionDocument(new Object[] { transaction.getTrxId(), transactionDocument });

				if (result == 0)
					return result;
			}
			
			// The row count of this settlement insert becomes the method's return value.
			result = stlMapper.insertSettlement(new Object[] { transaction.getTransactionSettlement(), transaction.getTrxId()});
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}
	
	/**
	 * Insert ipo approved.
	 *
	 * @param orderIPO the order ipo
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int insertTransactionApproved(OrderIPO orderIPO) throws DataAccessException {
		int result = 0;
		try {
			IPOOrderMapper mapper = this.getSession().getMapper(IPOOrderMapper.class);
			SettlementMapper stlMapper = this.getSession().getMapper(SettlementMapper.class);


			for (IPOOrder transaction : orderIPO.getIPOOrders()) {
				
				transaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
				// Each IPO order is approved and advanced with the same two-step order as a plain
				// transaction before it is inserted.
				transaction.setTrxFlowStatus(TransactionFlowUtil.getInstance().getFlowStatusByPendingState(
						transaction.getTrxType(), transaction.getProcessStatus()));
				transaction.setProcessStatus(TransactionFlowUtil.getInstance().getNextProcessStatus(
						transaction.getTrxType(), transaction.getTrxFlowStatus()));
				
				result += mapper.insertIpoOrder(transaction);

				for (IPODocument transactionDocument : transaction.getIpoDocuments()) {
					result = mapper.insertIpoDocument(new Object[] { transaction.getTrxId(), transactionDocument });

					if (result == 0)
						return result;
				}
				
				// The settlement row is linked to the order by its trxId. The value left in result
				// after the last order is what the method returns.
				result = stlMapper.insertSettlement(new Object[] { transaction.getIpoSettlement(), transaction.getTrxId()});
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return result;
	}
	
	/**
	 * Update transaction status.
	 *
	 * @param transaction the transaction
	 * @param status the status
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int updateTransactionStatus(Transaction transaction, String status) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			Date currentDate = new Date();
			// The status and approval stamp are set on the caller's object before the update, so
			// the caller sees them even if the update throws.
			transaction.setTrxStatus(status);
			// An authenticated principal is required. Without one the call throws, and the
			// exception is rethrown as a DataAccessException.
			transaction.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			transaction.setLastApprovedDate(currentDate);
			result += mapper.updateTransaction(transaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Gets the transaction by id.
	 *
	 * @param trxId the trx id
	 * @return the transaction by id
	 * @throws DataAccessException the data access exception
	 */
	public Transaction getTransactionById(UUID trxId) throws DataAccessException {
		Transaction transaction = null;
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			transaction = mapper.selectTransactionById(new Object[] { trxId });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return transaction;
	}

	/**
	 * Gets the contract by contract no.
	 *
	 * @param contractNo the contract no
	 * @return the contract by contract no
	 * @throws DataAccessException the data access exception
	 */
	public Contract getContractByContractNo(String contractNo) throws DataAccessException {
		Contract contract = null;
		try {
			ContractMapper mapper = this.getSession().getMapper(ContractMapper.class);
			contract = mapper.selectContractByContractNo(contractNo);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return contract;
	}

	/**
	 * Update transaction.
	 *
	 * @param transaction the transaction
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int updateTransaction(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper transactionMapper = this.getSession().getMapper(
					TransactionMapper.class);

			SettlementMapper settlementMapper = this.getSession().getMapper(SettlementMapper.class);
			
			result += transactionMapper.updateTransaction(transaction);

			// A zero count means no transaction row matched, and the settlement is left untouched.
			if (result == 0)
				return result;

			// The settlement is updated only when the transaction row was updated. The result is
			// the sum of both counts.
			result += settlementMapper.updateSettlement(transaction.getTransactionSettlement());

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Update transaction for resubmit.
	 *
	 * @param transaction the transaction
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int updateTransactionForResubmit(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			TransactionMapper transactionMapper = this.getSession().getMapper(
					TransactionMapper.class);

			SettlementMapper settlementMapper = this.getSession().getMapper(SettlementMapper.class);
			
			result += transactionMapper.updateTransactionForResubmit(transaction);

			if (result == 0)
				return result;

			// Same rule as updateTransaction: the settlement is updated only after the resubmit
			// update has touched a row.
			result += settlementMapper.updateSettlement(transaction.getTransactionSettlement());

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Insert contract.
	 *
	 * @param contract the contract
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int insertContract(Contract contract) throws DataAccessException {
		int result = 0;
		try {
			ContractMapper mapper = this.getSession().getMapper(ContractMapper.class);
			result += mapper.insertContract(contract);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Updates the contract row matched by its contract number.
	 */
	public int updateContract(Contract contract) throws DataAccessException {
		int result = 0;
		try {
			ContractMapper mapper = this.getSession().getMapper(ContractMapper.class);
			result += mapper.updateContractByContractNo(contract);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}

		return result;
	}

	/**
	 * Gets the transaction list for sell.
	 *
	 * @param investmentAccountId the investment account id
	 * @param trxDate the transaction date
	 * @return the transaction list for sell
	 * @throws DataAccessException the data access exception
	 */
	public List<Transaction> getAllTransactionListForSell(UUID investmentAccountId, Date trxDate)
			throws DataAccessException {
		List<Transaction> transactionList = null;
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			transactionList = mapper.listTransactionForSell(new Object[] {investmentAccountId, trxDate});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {

			this.closeSession();
		}
		// The list is logged after the session has been closed.
		logger.debug("getAllTransactionList : " + transactionList);
		return transactionList;
	}

	/**
	 * Insert cancellation.
	 *
	 * @param transaction the transaction
	 * @param rejectedTransaction the cancellation type
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int insertCancellation(Transaction transaction, CancellationType rejectedTransaction)
			throws DataAccessException {
		int result = 0;

		CancellationMapper cancelattionMapper = this.getSession().getMapper(
				CancellationMapper.class);

		transactionNoGenerator = (ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean(
				"FITransactionNoGenerator");

		try {
			// The time part is stripped, so the cancel, created and approved dates all hold the
			// same date with no time.
			Date currentDate = DateUtil.getDateOnly(new Date());
			Cancellation cancellation = new Cancellation();
			// Each cancellation gets a fresh random id.
			cancellation.setCancelId(UUID.randomUUID());
			cancellation.setCancelType(CancellationType.REJECTED_TRANSACTION.getCode());
			cancellation.setCancelDate(currentDate);
			cancellation.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			cancellation.setCreatedDate(currentDate);
			cancellation.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
			cancellation.setLastApprovedDate(currentDate);
			// The cancellation number comes from the FITransactionNoGenerator bean, which is
			// looked up per call.
			cancellation.setCancelNo(transactionNoGenerator.generateBatchNo(CancellationType.REJECTED_TRANSACTION
					.getCode()));
			cancellation.setStatus(CancellationStatus.APPROVED.getCode());

			// The cancellation row is linked to the transaction by its trxId.
			result += cancelattionMapper.insertCancellation(new Object[] { cancellation, transaction.getTrxId() });

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Update transaction status.
	 *
	 * @param transaction the transaction
	 * @param code the code
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int updateTransactionStatus(IPOOrder transaction, String code) throws DataAccessException {
		int result = 0;
		try {
			IPOOrderMapper mapper = this.getSession().getMapper(IPOOrderMapper.class);
			// The status is set on the caller's order object before the update runs.
			transaction.setTrxStatus(code);
			result += mapper.updateIpoOrder(transaction);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Gets the total buy transaction face value.
	 *
	 * @param trxType the trx type
	 * @param transactionDate the transaction date
	 * @param trxStatus the trx status
	 * @param contractNo the contract no
	 * @return the total buy transaction face value
	 * @throws DataAccessException the data access exception
	 */
	public BigDecimal getTotalBuyTransactionFaceValue(short trxType, Date transactionDate, String trxStatus,
			String contractNo) throws DataAccessException {
		BigDecimal result = null;
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			result = mapper.sumBuyTransactionFaceValue(new Object[] { trxType, transactionDate, trxStatus, contractNo });
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Gets the all transaction list.
	 *
	 * @return the all transaction list
	 * @throws DataAccessException the data access exception
	 */
	public List<Transaction> getAllTransactionList() throws DataAccessException {
		List<Transaction> transactionList = null;
		try {

			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			transactionList = mapper.selectAllTransaction();
		} catch (Exception ex) {
			// Only this method rolls back the session before rethrowing; the others log and
			// rethrow.
			this.getSession().rollback();
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return transactionList;
	}

	/**
	 * Gets the transaction by contract no.
	 *
	 * @param contractNo the contract no
	 * @return the transaction by contract no
	 * @throws DataAccessException the data access exception
	 */
	public Transaction getTransactionByContractNo(String contractNo) throws DataAccessException {
		Transaction transaction = null;
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			transaction = mapper.selectTransactionByContractNo(contractNo);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return transaction;
	}

	/**
	 * Substract remaining face value.
	 *
	 * @param transaction the transaction
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int substractRemainingFaceValue(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			ContractMapper ctlMapper = this.getSession().getMapper(ContractMapper.class);
			Contract contract = ctlMapper.selectContractByContractNo(transaction.getContractNo());

			if (contract != null) {
				// The contract number is written back from the transaction so the
				// update-by-contract-number targets the row that was just read.
				contract.setContractNo(transaction.getContractNo());
				contract.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				contract.setLastApprovedDate(new Date());
				// Reduces the contract's remaining face value by the transaction's face value. For
				// example, 1,000,000 remaining minus a 250,000 transaction leaves 750,000. If no
				// contract matches, nothing is updated and 0 is returned. A null remaining or
				// transaction face value throws and is rethrown as a DataAccessException.
				contract.setRemainingFaceValue(contract.getRemainingFaceValue().subtract(transaction.getFaceValue()));
				result = ctlMapper.updateContractByContractNo(contract);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Adds the remaining face value.
	 *
	 * @param transaction the transaction
	 * @return the int
	 * @throws DataAccessException the data access exception
	 */
	public int addRemainingFaceValue(Transaction transaction) throws DataAccessException {
		int result = 0;
		try {
			ContractMapper ctlMapper = this.getSession().getMapper(ContractMapper.class);
			Contract contract = ctlMapper.selectContractByContractNo(transaction.getContractNo());

			if (contract != null) {
				contract.setContractNo(transaction.getContractNo());
				contract.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
				contract.setLastApprovedDate(new Date());
				// Reverses the subtraction above by adding the transaction's face value back. For
				// example, 750,000 plus 250,000 gives 1,000,000. If no contract matches, 0 is
				// returned.
				contract.setRemainingFaceValue(contract.getRemainingFaceValue().add(transaction.getFaceValue()));
				result = ctlMapper.updateContractByContractNo(contract);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
		return result;
	}

	/**
	 * Check asset transfer.
	 *
	 * @param invAccountID the inv account id
	 * @param productId the product id
	 * @return the result of the asset transfer check
	 * @throws DataAccessException the data access exception
	 */
	public int checkAssetTransfer(UUID invAccountID, UUID productId) throws DataAccessException {
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			
			// Counts FI asset-transfer-out transactions for this account and product whose status
			// is SUBMITTED or ORDERED. What the returned number means comes from the mapper query.
			return mapper.checkAssetTransfer(new Object[] { invAccountID, productId, 
					TrxType.ASSET_TRANSFER_FI_OUT.getCode(), TransactionStatus.SUBMITTED.getCode(),
					TransactionStatus.ORDERED.getCode()});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}

	/**
	 * Gets the booking windows by product id.
	 *
	 * @param productId the product id
	 * @return the booking windows by product id
	 * @throws DataAccessException the data access exception
	 */
	public List<BookingWindow> selectBookingWindowByProductId( UUID productId) throws DataAccessException {
		try {
			TransactionMapper mapper = this.getSession().getMapper(TransactionMapper.class);
			// Returns the mapper's list as it is; the session is still closed in finally.
			return mapper.selectBookingWindowByProductId(new Object[] {productId});
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		} finally {
			this.closeSession();
		}
	}	
}
