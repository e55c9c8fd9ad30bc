/*
 * Declares the database operations behind transaction uploads, each implemented by the MyBatis
 * statement of the same name. These cover suspension updates, inserts of customer, settlement,
 * investment, transaction and NAV rows, validations and duplicate checks that return an int from
 * their query, and process calls that move staged rows onward. Parameters arrive either as
 * positional Object arrays or as maps keyed by name.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.UTTransactionUploadGroup;

import java.util.Map;

public interface UTTransactionUploadMapper {
	
	// ---------------SUSPENSION ----------------------
	public int updateSubscriptionSuspension(Object[] param);
	public int updateRedemptionSuspension(Object[] param);
	public int insertIfuaSuspensionPendingData(Object[] param); 
	//---------------END SUSPENSION ----------------------
	
	
	// ------------------INSERT --------------------
	public int insertCustomerPersonal (Object[] param);
	public int insertCustomerCorporate (Object[] param);
	public int insertSa (Object[] param);
	public int insertCustomerId (Object[] param);
	public int insertInv (Object[] param);
	/**
	 * The subscription, redemption and switch inserts take a Map, so their values are read by key
	 * name and reordering entries has no effect.
	 */
	public int insertTrxSubs (Map<String,Object> map);
	public int insertTrxReds (Map<String,Object> map);
	public int insertTrxSwi (Map<String,Object> map);
	public int insertTrxNAV (Object[] param);
	public int insertCustomerExt (Map<String,Object> map);
	
	// ------------------END INSERT --------------------
	
	public int validateTrxSubs(Map<String,Object> map);
	
	public int validateTrxSubsTopup(Map<String,Object> map);
	public int countSubscription(Map<String,Object> map);
	
	public int validateTrxRed(Map<String,Object> map);
	public int validateTrxSwi(Map<String,Object> map);
	public int validateLastPriceNAV(Object[] param);
	public int validateLastPriceNAVByIssuer(Object[] param);
	public int validateHolidayNAV(Object[] param);
	public int validateHolidayNAVByIssuer(Object[] param);
	public UTTransactionUploadGroup processCifData (Object[] param);
	public UTTransactionUploadGroup processStlData (Object[] param);
	public UTTransactionUploadGroup processInvData (Object[] param);
	/**
	 * Unlike the other process calls, this one returns nothing, so callers get no group back from
	 * subscription processing.
	 */
	public void processTrxSubsData (Object[] param);
	public UTTransactionUploadGroup processTrxRedsData (Object[] param);
	public UTTransactionUploadGroup processTrxSwiData (Object[] param);
	public UTTransactionUploadGroup processTrxNAVData (Object[] param);
	public UTTransactionUploadGroup deleteStagingData (Object[] param);
	
	public UTTransactionUploadGroup processCustomerIdData (Object[] param);
	public void processCustomerExt (Object[] param);
	
	/**
	 * Returns the count produced by the query, so any value above zero means matching NAV rows
	 * already exist.
	 */
	public int checkDuplicateNAV(Object[] param);
	public int validateDatePendingNAV (Object[] param);
	
	public int insertRedmAcct (Object[] param);
	public UTTransactionUploadGroup processRedmAccountData (Object[] param);
	public int checkDuplicateRedAcc (Object[] param);
	
	// ifua suspension
	public void updateIfuaSuspendSTGData(Object[] param);
	public UTTransactionUploadGroup processTrxIfuaData (Object[] param);
	public int insertTrxIfua (Object[] param);
}
