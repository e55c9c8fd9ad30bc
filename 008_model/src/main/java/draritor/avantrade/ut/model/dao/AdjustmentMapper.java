/*
 * Declares the statements for adjustment persistence. Most take positional Object arrays, while
 * inserts and updates of a whole adjustment or transaction take the domain object itself.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.Transaction;

import java.util.List;

public interface AdjustmentMapper {

	List<Adjustment> listMaxProductFromBalanceDate(Object[] params);

	int insertAdjustment(Adjustment adjustment);

	int updateTrxUtAccountBalanceAdjustmentDown(Object[] params);

	int updateTrxUtAccountBalanceAdjustmentUp(Object[] params);

	int countPendingAdjustment(Object[] params);

	int countPendingAdjustmentByProduct(Object[] params);

	int updateAdjustmentTransaction(Object[] params);

	int updateAdjustmentTransactionResubmit(Object[] params);

	int updateAdjustmentTransactionApproved(Object[] params);

	int countPendingAdjustmentForResubmit(Object[] params);

	/**
	 * Takes a whole Transaction, as AdjustmentDAO.insertAdjustmentSubscriptionLine does, though
	 * under a different name.
	 */
	int insertSubscriptionLines(Transaction t);
	
	int updateAdjustment(Adjustment adjustment);

	int updateAdjustmentApproved(Adjustment adjustment);

}
