/*
 * Declares the data operations for closing a product. They take typed arguments such as product
 * ids, balance dates and statuses instead of positional arrays, and every method declares
 * DataAccessException as its failure signal. The countPending methods each count one kind of
 * pending item for a product. Some are bounded by a balance date, and the two mass-redemption
 * counts are bounded by a transaction status. Writes return an int, and the liquidation methods
 * read and update the closure and its transactions.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.ProductClosure;
import draritor.avantrade.ut.model.domain.Transaction;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * AVANTRADE core business class : ProductClosureDAO 
 */
public interface ProductClosureDAO {
	
	public ProductClosure getOutstandingUnitFromMaxBalanceDate(UUID productId) throws DataAccessException;
	
	public List<ProductClosure> listOutstandingUnitFromMaxBalanceDate(UUID productId) throws DataAccessException;
	
	/**
	 * Both order inserts receive the order together with its ProductClosure in the same call, and
	 * the same pairing appears in insertOrderProductClosure.
	 */
	public int insertOrderPending(OrderProductClosure order, ProductClosure productClosure) throws DataAccessException;
	
	/**
	 * Identifies the closure by product id and closure id together, and records the status, the
	 * rejected reason and who made the change.
	 */
	public int updateProductClosureTransaction(UUID productId, UUID productClosureId, String status, String rejectedReason, String updatedBy) throws DataAccessException;
	
	public int countPendingAdjustment(UUID productId)throws DataAccessException;
	
	public int countPendingManualReconcile(UUID productId)throws DataAccessException;
	
	public int countPendingAssetTransfer(UUID productId, Date dateBalance)throws DataAccessException;
	
	public int countPendingMassRedemption(UUID productId, short transactionStatus)throws DataAccessException;
	
	public int countPendingMassRedemptionLiquidation(UUID productId, short transactionStatus)throws DataAccessException;
	
	public int countPendingMassSwitching(UUID productId)throws DataAccessException;
	
	public int countPendingDividend(UUID productId, Date dateBalance)throws DataAccessException;
	
	public int countPendingDisbursement(UUID productId, Date dateBalance)throws DataAccessException;
	
	public int countPendingTransaction(UUID productId, Date dateBalance)throws DataAccessException;
	
	public int countPendingTransactionApprove(UUID productId, Date dateBalance)throws DataAccessException;
	
	public int insertOrderProductClosure(OrderProductClosure order, ProductClosure productClosure) throws DataAccessException;
	
	public ProductClosure getLiquidationWithPendingMassRedemption(UUID productId) throws DataAccessException;
	
	public int updateLiquidationData(ProductClosure productClosure) throws DataAccessException;
	
	public List<Transaction> listTransactionByProductClosureId(UUID productClosureId) throws DataAccessException;

	/**
	 * Takes the whole transaction list in one call and returns a single int rather than a result
	 * for each transaction.
	 */
	public int updateLiquidationTransaction(List<Transaction> lTransaction) throws DataAccessException;
}
