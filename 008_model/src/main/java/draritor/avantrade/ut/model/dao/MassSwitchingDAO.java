/*
 * Defines the data access operations for mass switching. These cover reading outstanding units
 * from the latest balance date, counting pending work of several kinds for a product, inserting
 * orders, and updating transaction and product status. Every method declares DataAccessException,
 * so callers handle database failures through one checked type.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.MassSwitching;
import draritor.avantrade.ut.model.domain.OrderMassSwitching;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface MassSwitchingDAO {

	/**
	 * Returns a single record, while the list variant below returns all matching records for the
	 * same product.
	 */
	MassSwitching getOutstandingUnitFromMaxBalanceDate(UUID productId) throws DataAccessException;
	
	List<MassSwitching> listOutstandingUnitFromMaxBalanceDate(UUID productId) throws DataAccessException;
	
	int countPendingMassSwitching(UUID productId, UUID massSwitchingId) throws DataAccessException;
	
	/**
	 * Both insert methods take the order and the mass switching record together.
	 */
	int insertOrderPending(OrderMassSwitching orderMassSwitching, MassSwitching massSwitching) throws DataAccessException;
	
	int updateMassSwitchingTransaction(UUID massSwitchingId, UUID investmentManagerId, UUID postingFileId, String status, String approver, String biller) throws DataAccessException;
	
	int updateStatusProduct(UUID productId) throws DataAccessException;
	
	/**
	 * Each pending count takes a product id plus a second id. The asset transfer, dividend,
	 * disbursement and both transaction counts also take a date.
	 */
	int countPendingAdjustment(UUID productId, UUID massSwitchingId) throws DataAccessException;
	
	int countPendingManualReconcile(UUID productId, UUID massSwitchingId) throws DataAccessException;
	
	int countPendingAssetTransfer(UUID productId, UUID massSwitchingId, Date transactionDate) throws DataAccessException;
	
	int countPendingMassRedemption(UUID productId, UUID massRedemptionId) throws DataAccessException;
	
	int countPendingDividend(UUID productId, UUID dividendId, Date transactionDate) throws DataAccessException;
	
	int countPendingDisbursement(UUID productId, UUID disbursementId, Date transactionDate) throws DataAccessException;

    int countPendingTransaction(UUID productId, UUID investmentManagerId, Date transactionDate) throws DataAccessException;

    int countPendingTransactionApprove(UUID productId, UUID investmentManagerId, Date transactionDate) throws DataAccessException;

    public int insertOrderMassSwitching(OrderMassSwitching orderMassSwitching, MassSwitching massSwitching) throws DataAccessException;
}
