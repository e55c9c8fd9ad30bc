/*
 * Data access for asset transfer orders, built on CommonDAO's session handling. Each public method
 * opens a session with getSession(), gets one or more mappers from it, runs its statements, and
 * logs any exception before rethrowing it as a DataAccessException with the ERROR_DATABASE_ACCESS
 * code. Every method calls closeSession() in finally. The order-flow methods walk an
 * OrderAssetTransfer's AssetTransfer list and branch on each transfer's module id. They write
 * paired out and in transactions to either the UT or the FI transaction mappers, and FI legs also
 * carry settlement rows. Pending insertion, rejection and approval move the same legs through
 * successive status codes.
 */
package draritor.avantrade.order.model.dao;

import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.constant.TrxType;
import draritor.avantrade.fi.model.dao.ContractMapper;
import draritor.avantrade.fi.model.domain.Contract;
import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.foundation.model.constant.ModuleGroup;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SettlementStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.constant.TransactionStatus;
import draritor.avantrade.foundation.model.dao.CommonDAO;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.dao.SettlementMapper;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.util.ReferenceNoGenerator;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.AssetTransferBalance;
import draritor.avantrade.order.model.domain.OrderAssetTransfer;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AssetTransferDAO extends CommonDAO {

	private static final Logger logger = LogManager.getLogger(AssetTransferDAO.class);

	/**
	 * Fetches UT balances for one invAccountId, the only value passed to the mapper, as a
	 * one-element parameter array.
	 */
	public List<AssetTransferBalance> listUTAssetTransferBalanceByInvAccIdTransferDate (UUID invAccountId) throws DataAccessException {
		try {
			AssetTransferMapper mapper =
					getSession().getMapper(AssetTransferMapper.class);
			
			return mapper.selectAssetTransferBalanceUT(new Object[] {invAccountId});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
	}

	/**
	 * FI counterpart of the UT balance listing, again passing only invAccountId in a one-element
	 * array.
	 */
	public List<AssetTransferBalance> listFIAssetTransferBalanceByInvAccIdTransferDate (UUID invAccountId) throws DataAccessException {
		try {
			AssetTransferMapper mapper =
					getSession().getMapper(AssetTransferMapper.class);
			
			return mapper.selectAssetTransferBalanceFI(new Object[] {invAccountId});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
	}
	
	/**
	 * Parameters reach the mapper by position, productId first and then transferDate. A null price
	 * from the mapper is returned unchanged.
	 */
	public BigDecimal getFISellPriceByProductIdAndPriceDate(UUID productId, Date transferDate) throws DataAccessException {
		BigDecimal sellPrice = null;
		try {
			AssetTransferMapper mapper =
					getSession().getMapper(AssetTransferMapper.class);
			
			sellPrice = mapper.getFISellPriceByProductIdAndPriceDate(new Object[] {productId, transferDate});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
		
		return sellPrice;
	}
	
	/**
	 * Uses the same positional order as the sell-price lookup (productId, then transferDate). A
	 * null coupon is returned as is.
	 */
	public Coupon getCouponByProductIdAndPriceDate(UUID productId, Date transferDate) throws DataAccessException {
		Coupon coupon = null;
		try {
			AssetTransferMapper mapper =
					getSession().getMapper(AssetTransferMapper.class);
			
			coupon = mapper.getCouponByProductIdAndPriceDate(new Object[] {productId, transferDate});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
		
		return coupon;
	}	
	
	/**
	 * Counts UT transactions for the given invAccountId, productId, code and balanceDate. The
	 * mapper receives these by position, in exactly that order, so a reorder here must also be
	 * made in the mapper's statement.
	 */
	public int countUTActiveTransactions(UUID invAccountId, UUID productId, String code, Date balanceDate) throws DataAccessException {
		try {
			AssetTransferMapper mapper =
					getSession().getMapper(AssetTransferMapper.class);
			
			return mapper.countUTActiveTransactions(new Object[] {invAccountId, productId, code, balanceDate});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
	}
	
	/**
	 * FI version of the active-transaction count. It uses the same four positional parameters in
	 * the same order.
	 */
	public int countFIActiveTransactions(UUID invAccountId, UUID productId, String code, Date balanceDate) throws DataAccessException {
		try {
			AssetTransferMapper mapper =
					getSession().getMapper(AssetTransferMapper.class);
			
			return mapper.countFIActiveTransactions(new Object[] {invAccountId, productId, code, balanceDate});
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
	}
	
	/**
	 * Inserts every AssetTransfer of the order through one mapper. result keeps only the last
	 * insert's return value, so an empty list returns 0 and earlier row counts are not added up.
	 */
	public int insertAssetTransfer (OrderAssetTransfer order) throws DataAccessException {
		int result = 0;
		try {
			AssetTransferMapper mapper =
					getSession().getMapper(AssetTransferMapper.class);
			
			for(AssetTransfer assetTransfer: order.getAssetTransfers()) {
				result = mapper.insertAssetTransfer(assetTransfer);				
			}
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
		
		return result;
	}
	

	/**
	 * Stores both legs of each transfer in the pending state. All three mappers come from the same
	 * session, and that session is closed once at the end.
	 */
	public int insertOrderPendingAssetTransfer (OrderAssetTransfer order) throws DataAccessException {
		int result = 0;
		try {
			draritor.avantrade.ut.model.dao.TransactionMapper utMapper = 
					getSession().getMapper(draritor.avantrade.ut.model.dao.TransactionMapper.class);
			draritor.avantrade.fi.model.dao.TransactionMapper fiMapper =
					getSession().getMapper(draritor.avantrade.fi.model.dao.TransactionMapper.class);
			SettlementMapper stlMapper =
					getSession().getMapper(SettlementMapper.class);
			
			for(AssetTransfer assetTransfer: order.getAssetTransfers()) {
				// Module ids match case-insensitively. A transfer whose id matches neither UT nor
				// FI is skipped without error. A null id throws, and the catch below rewraps it.
				if (assetTransfer.getModuleId().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())) {
					Transaction outTransaction = assetTransfer.getUTAssetTransferOut();
					// The statuses are set on the object before insertion, so the stored row is
					// SUBMITTED / PENDING / PENDING_ASSET_TRANSFER from the start.
					outTransaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
					outTransaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
					outTransaction.setProcessStatus(ProcessStatus.PENDING_ASSET_TRANSFER.getCode());					
					result = utMapper.insertTransaction(outTransaction);
		        	
		        	// Only the out leg gets documents. They are inserted after the transaction,
		        	// keyed by its trxId, so the transaction insert must come first.
		        	for(TransactionDocument transactionDocument: outTransaction.getTransactionDocuments()) {
		        		result = utMapper.insertTransactionDocument(new Object[] {outTransaction.getTrxId(), transactionDocument});
		        	}
		        	
		        	Transaction inTransaction = assetTransfer.getUTAssetTransferIn();
					inTransaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
					inTransaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
					inTransaction.setProcessStatus(ProcessStatus.PENDING_ASSET_TRANSFER.getCode());
					result = utMapper.insertTransaction(inTransaction);					
		        	
				} else if (assetTransfer.getModuleId().equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())) {
					draritor.avantrade.fi.model.domain.Transaction outTransaction = assetTransfer.getFIAssetTransferOut();
					outTransaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
					outTransaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
					outTransaction.setProcessStatus(ProcessStatus.PENDING_ASSET_TRANSFER.getCode());					
					result = fiMapper.insertTransaction(outTransaction);
					
		        	for(draritor.avantrade.fi.model.domain.TransactionDocument transactionDocument: outTransaction.getTransactionDocuments()) {
		        		result = fiMapper.insertTransactionDocument(new Object[] {outTransaction.getTrxId(), transactionDocument});
		        	}
					
		        	// FI legs also get a settlement row linked by the leg's trxId. It is inserted
		        	// after the transaction it belongs to, for both the out and the in leg.
		        	result = stlMapper.insertSettlement(new Object[] {outTransaction.getTransactionSettlement(), outTransaction.getTrxId()});
		        	
		        	draritor.avantrade.fi.model.domain.Transaction inTransaction = assetTransfer.getFIAssetTransferIn();
					inTransaction.setTrxStatus(TransactionStatus.SUBMITTED.getCode());
					inTransaction.setTrxFlowStatus(TransactionFlowStatus.PENDING.getCode());
					inTransaction.setProcessStatus(ProcessStatus.PENDING_ASSET_TRANSFER.getCode());
					result = fiMapper.insertTransaction(inTransaction);					

		        	result = stlMapper.insertSettlement(new Object[] {inTransaction.getTransactionSettlement(), inTransaction.getTrxId()});
				}
			}
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
		
		// Returns only the last mapper call's result, not a total across legs or transfers.
		return result;
	}
	
	/**
	 * Rejects a pending order by updating both legs of each transfer to CANCELLED / CANCELLED /
	 * END_FLOW. Documents are not touched, and module ids are matched the same way as on
	 * insertion.
	 */
	public int updateOrderRejectAssetTransfer (OrderAssetTransfer order) throws DataAccessException {
		int result = 0;
		try {
			draritor.avantrade.ut.model.dao.TransactionMapper utMapper = 
					getSession().getMapper(draritor.avantrade.ut.model.dao.TransactionMapper.class);
			draritor.avantrade.fi.model.dao.TransactionMapper fiMapper =
					getSession().getMapper(draritor.avantrade.fi.model.dao.TransactionMapper.class);
			SettlementMapper stlMapper =
					getSession().getMapper(SettlementMapper.class);
			
			for(AssetTransfer assetTransfer: order.getAssetTransfers()) {
				if (assetTransfer.getModuleId().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())) {
					Transaction outTransaction = assetTransfer.getUTAssetTransferOut();
					outTransaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
					outTransaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					outTransaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());					
					result = utMapper.updateTransaction(outTransaction);
		        	
		        	Transaction inTransaction = assetTransfer.getUTAssetTransferIn();
					inTransaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
					inTransaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					inTransaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					result = utMapper.updateTransaction(inTransaction);					
		        	
				} else if (assetTransfer.getModuleId().equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())) {
					draritor.avantrade.fi.model.domain.Transaction outTransaction = assetTransfer.getFIAssetTransferOut();
					outTransaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
					outTransaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					outTransaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					// The settlement status is changed on the in-memory object before
					// updateSettlement, so that call writes Cancelled for this leg.
					outTransaction.getTransactionSettlement().setSettlementStatus(SettlementStatus.Cancelled.getCode());
					result = fiMapper.updateTransaction(outTransaction);
		        	result = stlMapper.updateSettlement(outTransaction.getTransactionSettlement());
					
		        	draritor.avantrade.fi.model.domain.Transaction inTransaction = assetTransfer.getFIAssetTransferIn();
					inTransaction.setTrxStatus(TransactionStatus.CANCELLED.getCode());
					inTransaction.setTrxFlowStatus(TransactionFlowStatus.CANCELLED.getCode());
					inTransaction.setProcessStatus(ProcessStatus.END_FLOW.getCode());
					inTransaction.getTransactionSettlement().setSettlementStatus(SettlementStatus.Cancelled.getCode());
					result = fiMapper.updateTransaction(inTransaction);					

		        	result = stlMapper.updateSettlement(inTransaction.getTransactionSettlement());
				}
			}
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
		
		return result;
	}

	/**
	 * Approves an order. UT and FI legs end in different states, and only FI transfers produce a
	 * new contract row.
	 */
	public int updateOrderApproveAssetTransfer (OrderAssetTransfer order) throws DataAccessException {
		int result = 0;
		try {
			draritor.avantrade.ut.model.dao.TransactionMapper utMapper = 
					getSession().getMapper(draritor.avantrade.ut.model.dao.TransactionMapper.class);
			draritor.avantrade.fi.model.dao.TransactionMapper fiMapper =
					getSession().getMapper(draritor.avantrade.fi.model.dao.TransactionMapper.class);
			SettlementMapper stlMapper =
					getSession().getMapper(SettlementMapper.class);
			ContractMapper contractMapper =
					getSession().getMapper(ContractMapper.class);
			
			for(AssetTransfer assetTransfer: order.getAssetTransfers()) {
				if (assetTransfer.getModuleId().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())) {
					Transaction outTransaction = assetTransfer.getUTAssetTransferOut();
					// UT legs become ORDERED / ORDERED / PRE_ALLOCATION.
					outTransaction.setTrxStatus(TransactionStatus.ORDERED.getCode());
					outTransaction.setTrxFlowStatus(TransactionFlowStatus.ORDERED.getCode());
					outTransaction.setProcessStatus(ProcessStatus.PRE_ALLOCATION.getCode());
					// The out leg keeps no remaining units, and the in leg takes the transfer's
					// available unit. For example, availableUnit 250 stores 0 on the out leg and
					// 250 on the in leg.
					outTransaction.setRemainingUnit(BigDecimal.ZERO);
					result = utMapper.updateTransaction(outTransaction);
		        	
		        	Transaction inTransaction = assetTransfer.getUTAssetTransferIn();
					inTransaction.setTrxStatus(TransactionStatus.ORDERED.getCode());
					inTransaction.setTrxFlowStatus(TransactionFlowStatus.ORDERED.getCode());
					inTransaction.setProcessStatus(ProcessStatus.PRE_ALLOCATION.getCode());
					inTransaction.setRemainingUnit(assetTransfer.getAvailableUnit());
					result = utMapper.updateTransaction(inTransaction);					
		        	
				} else if (assetTransfer.getModuleId().equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())) {
					draritor.avantrade.fi.model.domain.Transaction outTransaction = assetTransfer.getFIAssetTransferOut();
					// FI legs instead become APPROVED / SETTLED / PRE_ALLOCATION, and their
					// settlements are marked Settled before being written.
					outTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
					outTransaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
					outTransaction.setProcessStatus(ProcessStatus.PRE_ALLOCATION.getCode());
					outTransaction.getTransactionSettlement().setSettlementStatus(SettlementStatus.Settled.getCode());
					result = fiMapper.updateTransaction(outTransaction);
		        	result = stlMapper.updateSettlement(outTransaction.getTransactionSettlement());
					
		        	draritor.avantrade.fi.model.domain.Transaction inTransaction = assetTransfer.getFIAssetTransferIn();
					inTransaction.setTrxStatus(TransactionStatus.APPROVED.getCode());
					inTransaction.setTrxFlowStatus(TransactionFlowStatus.SETTLED.getCode());
					inTransaction.setProcessStatus(ProcessStatus.PRE_ALLOCATION.getCode());
					inTransaction.getTransactionSettlement().setSettlementStatus(SettlementStatus.Settled.getCode());
					result = fiMapper.updateTransaction(inTransaction);					

		        	result = stlMapper.updateSettlement(inTransaction.getTransactionSettlement());
					
		        	// The contract-number generator is fetched by bean name from the application
		        	// context, once for each FI transfer in the loop.
		        	ReferenceNoGenerator transactionNoGenerator =
		        			(ReferenceNoGenerator) ContextHelper.getApplicationContext().getBean("FITransactionNoGenerator");
		        	
		        	// A contract is created for the in leg only, with a number generated under the
		        	// BUY type code. Face value and remaining face value both start at the in
		        	// leg's face value; for example, 1,000,000 sets both fields to 1,000,000.
		        	Contract contract = new Contract();
		        	contract.setTrxId(inTransaction.getTrxId());
		        	contract.setContractNo(transactionNoGenerator.generateContractNo(TrxType.BUY.getCode()));
		        	contract.setFaceValue(inTransaction.getFaceValue());
		        	contract.setRemainingFaceValue(inTransaction.getFaceValue());
		        	contract.setTrxContractId(UUID.randomUUID());
		        	// Both the created and the approved fields take the authenticated principal's
		        	// username and the current time. Each is read separately.
		        	contract.setCreatedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
					contract.setCreatedDate(new Date());
					contract.setLastApprovedBy(SecurityContextHelper.getAuthenticatedPrincipal().getUsername());
					contract.setLastApprovedDate(new Date());
		        	
		        	result = contractMapper.insertContract(contract);

				}
			}
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
		
		return result;
	}
	
	/**
	 * Resolves a contract number to the counterparty id of its FI transaction. If the mapper
	 * yields null, the dereference throws, and the exception surfaces as DataAccessException.
	 */
	public UUID getCounterPartyIdByContractNo(String contractNo) throws DataAccessException {
		try {
			AssetTransferMapper mapper =
					getSession().getMapper(AssetTransferMapper.class);
			
			draritor.avantrade.fi.model.domain.Transaction transaction = mapper.selectTransactionByContractNo(contractNo);
			
			return transaction.getCounterPartyId();
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		finally {
			closeSession();
		}
	}	
	
	/**
	 * Passes the account number straight to the mapper and returns its result, which may be null.
	 */
	public SettlementAccount getSettlementAccountBySettlementAccountNo (String stlAccountNo) throws DataAccessException {
		try {
			AssetTransferMapper mapper =
					getSession().getMapper(AssetTransferMapper.class);
			
			return mapper.getSettlementAccountBySettlementAccountNo(stlAccountNo);
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
		}
		
		finally {
			closeSession();
		}
	}
	
	/**
	 * Tells whether a balance still matches the transfer exactly: UT transfers are compared by
	 * available unit and FI transfers by face value.
	 */
	public boolean checkAvailableUnit(AssetTransfer assetTransfer) throws DataAccessException {
		try {
			// The inner try rewraps failures. The outer finally closes the session on every path,
			// including after that rethrow.
			try {
				boolean result = false;
				
				AssetTransferMapper mapper =
						getSession().getMapper(AssetTransferMapper.class);
				
				if (assetTransfer.getModuleId().equalsIgnoreCase(ModuleGroup.UT_TRANSACTION.getValue())) {
					// check available unit
					AssetTransferBalance balance = mapper.getUTBalanceById(new Object[] {assetTransfer.getBalanceId()});
					
					// compareTo ignores scale, so 100.0 and 100.00 match, while 100 against 99.5
					// gives false. A missing balance, or a module id that is neither UT nor FI,
					// leaves result false.
					if (balance != null && balance.getAvailableUnit().compareTo(assetTransfer.getAvailableUnit()) == 0) {
						result = true;
					}
			
				} else if (assetTransfer.getModuleId().equalsIgnoreCase(ModuleGroup.FI_TRANSACTION.getValue())) {
					// check face value
					AssetTransferBalance balance = mapper.getFIBalanceById(new Object[] {assetTransfer.getBalanceId()});
					
					if (balance != null && balance.getFaceValue().compareTo(assetTransfer.getFaceValue()) == 0) {
						result = true;
					}
				}
				
				return result;
				
			}
			catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				throw new DataAccessException(ReturnCode.ERROR_DATABASE_ACCESS.getCode(), ex);
			}
		}
		
		finally {
			closeSession();
		}
	}

}
