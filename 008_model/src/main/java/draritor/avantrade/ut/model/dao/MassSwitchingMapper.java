/*
 * Declares the MyBatis mapper for mass switching, whose method names match most of
 * MassSwitchingDAO's. Most queries take their arguments as a positional Object[], so the element
 * order a caller builds must match what each statement expects.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.ut.model.domain.MassSwitching;

import java.util.List;

public interface MassSwitchingMapper {	
	MassSwitching getOutstandingUnitFromMaxBalanceDate(Object[] params);
	
	List<MassSwitching> listOutstandingUnitFromMaxBalanceDate(Object[] params);
	
	int countPendingMassSwitching(Object[] params);
	
	/**
	 * The only method here that takes a domain object, and the only one declaring
	 * DataAccessException.
	 */
	int insertMassSwitching(MassSwitching ms) throws DataAccessException;
	
	int updateMassSwitchingApprove(Object[] params);
	
	int updateMassSwitchingTransaction(Object[] params);
	
	int updateStatusProduct(Object[] params);
	
	int countPendingAdjustment(Object[] params);
	
	int countPendingManualReconcile(Object[] params);
	
	int countPendingAssetTransfer(Object[] params);
	
	int countPendingMassRedemption(Object[] params);
	
	int countPendingDividend(Object[] params);
	
	int countPendingDisbursement(Object[] params);
	
	int countPendingTransaction(Object[] params);
	
	int countPendingTransactionApprove(Object[] params);
}
