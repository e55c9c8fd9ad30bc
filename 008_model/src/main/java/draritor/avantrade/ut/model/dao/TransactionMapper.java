package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.domain.JournalSubs;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.foundation.model.domain.User;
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
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionReconciliation;
import draritor.avantrade.ut.model.domain.TransactionSTG;
import draritor.avantrade.ut.model.domain.TransactionSTGAVM;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;

/**
 * Interface to access transaction data.
 */
public interface TransactionMapper {

	/**
	 * Select transaction for journal PPN per business date.
	 * @param parameters
	 * @return List of PPN.
	 */
	List<PPN> selectTrxPPNJournal(Object[] parameters);

	/**
	 * Select transaction for manage fee journal PPN per business date.
	 * @return List of PPN.
	 */
	List<PPN> selectManagementFeePPNJournal(Object[] parameters);

	/**
	 * Select transaction for switching journal PPN per business date.
	 * @param parameters
	 * @return List of PPN.
	 */
	List<PPN> selectTrxSwitchingPPNJournal(Object[] parameters);

	/**
	 * Update post flag of PPN Journal data.
	 * @param list to used as parameter in updating flag.
	 */
	void updatePPNJournalData(PPNJournalHistory list);

	/**
	 * Select single transaction data by transaction number.
	 * @param parameters to be used in query.
	 * @return Transaction.
	 */
	Transaction selectTransactionByTrxNo(Object[] parameters);

	/**
	 * Select singe Transaction data by ID.
	 * @param parameters to be used in query.
	 * @return Transaction.
	 */
	Transaction selectTransactionById(Object[] parameters);

	/**
	 * Get Ncbs Account type
	 * @param customerId
	 * @return NCBSAccountType
	 */
	String getNcbsAccountType(@Param("customerId") UUID customerId);

	/**
	 * Insert transaction reconciliation to database.
	 * @param transactionReconciliation
	 */
	int insertTransactionReconciliationRecord(TransactionReconciliation transactionReconciliation);

	/**
	 * Insert journal subs to database.
	 * @param journalSubs
	 */
	void insertJournalSubs(JournalSubs journalSubs);

	/**
	 * Update journal subs to database.
	 * @param journalSubs
	 */
	void updateJournalSubs(JournalSubs journalSubs);

	/**
	 * Search journal subs in database.
	 * @param parameters
	 * @return List of JournalSubs.
	 */
	List<JournalSubs> getJournalSubs(Object[] parameters);

	// NCBS

	/**
	 * Get NCBS scheduler task from database for matching confirmed and ignore
	 * flag should be false and 0 in retrigger count and cut off done has value
	 * and flow status is SUCCESS and next task should be null.
	 * @return List of NcbsTask.
	 */
	List<NcbsTask> getNcbsSchedulerTask();

	/**
	 * Get management fee NCBS scheduler task from database for matching confirmed
	 * flag should be false and 0 in retrigger count and cut off done doesnt have
	 * value and flow status is SUCCESS and is split status is true and is management
	 * fee and is paid should be false or null.
	 * @return List of NcbsTask.
	 */
	List<NcbsTask> getManagementFeeNcbsSchedulerTask();

	/**
	 * Insert ncbsTask to database.
	 * @param newTask
	 */
	void insertNcbsTask(NcbsTask newTask);

	/**
	 * Get unhold expired date for withdraw transaction.
	 * @param getParamTrxId to filter in selection.
	 * @return String.
	 */
	String getUnholdExpiryDate(@Param("trxId") UUID getParamTrxId);

	/**
	 * Get STL_Acc_Type for NCBS by trxId.
	 * @param getParamTrxId to filter in selection.
	 * @return String.
	 */
	String getStlAccType(@Param("trxId") UUID getParamTrxId);

	/**
	 * Get hold reference for the particular transaction.
	 * @param getParamTrxId
	 * @return holdReference
	 */
	String getHoldReference(@Param("trxId") UUID getParamTrxId);

	/**
	 * Select unprocessed transaction and investor data in staging table.
	 * @return List of TransactionSTG.
	 */
	List<TransactionSTG> selectTransactionSTG();
	
	/**
	 * Select transaction.
	 * @return List of Transaction.
	 */
	List<Transaction> selectTransaction();
	
	/**
	 * Select transaction and investor data in staging table for AVM.
	 * @return List of TransactionSTGAVM.
	 */
	List<TransactionSTGAVM> selectTransactionSTGAVM();

	/**
	 * Select unprocessed transaction and investor data in staging table.
	 * @return List of TransactionSTG.
	 */
	List<TransactionSTG> selectProductIdSTG();

	/**
	 * Delete transaction from staging table by trx No.
	 * @param parameters to be used in query.
	 * @return deleted record count.
	 */
	int deleteSTGUtTransactions(Object[] parameters);

	/**
	 * Insert data to UT Transaction table.
	 * @param params for inserting data.
	 * @return inserted record count.
	 */
	int insertTransaction(Transaction params);

	/**
	 * Insert data to UT Transaction STG table.
	 * @param params for inserting data.
	 * @return inserted record count.
	 */
	int insertTransactionSTG(TransactionSTG params);

	/**
	 * Update data existing in UT and STG Transaction table for Upload AVM.
	 * @param params for updating data.
	 * @return updated record count.
	 */
	int updateTransaction(Transaction params);

	/**
	 * Insert document to UT Transaction table.
	 * @param parameters to be inserted.
	 * @return inserted record count.
	 */
	int insertTransactionDocument(Object[] parameters);

	/**
	 * This function is to get product by product account for redemption.
	 * @param parameters for searching the product.
	 * @return List of Product.
	 */
	List<Product> selectProductByAccRedemption(Object[] parameters);

	/**
	 * This function is to get product by product account for switching.
	 * @param parameters for searching the product.
	 * @return List of Product.
	 */
	List<Product> selectProductByAccSwitching(Object[] parameters);

	/** Count funds by Bank Account.
	 *  @param parameters for searching the product.
	 *  @return long.
	 */
	long countProductForSubscription(Object[] parameters);

	/**
	 * Count funds by Bank Account.
	 * @param parameters for searching the product.
	 * @return long.
	 */
	long countProductForSubscriptionV2(Object[] parameters);

	/**
	 *  Get List Product by Bank Account.
	 *  @param parameters for searching the product.
	 *  @return List of Product.
	 */
	List<Product> selectProductByAccName(Object[] parameters, RowBounds rowBounds);
	
	/**
	 * Get List Product by Bank Account.
	 * @param parameters for searching the product.
	 * @return List of Product.
	 */
	List<Product> selectProductByAccNameV2(Object[] parameters, RowBounds rowBounds);
	

	/**
	 *  Count funds by Bank Account.
	 *  @param parameters for searching the product.
	 *  @return long.
	 */
	long countProductForSwitching(Object[] parameters);

	/**
	 * This function is to get destination product for switching.
	 * @param parameters for getting investor list.
	 * @return List of Products.
	 */
	List<Product> listDestinationProductForSwitching(Object[] params, RowBounds row);

	/**
	 * This function is to get destination investment manager for switching.
	 * @param parameters for getting investor list.
	 * @return List of InvestmentManager.
	 */
	List<InvestmentManager> listInvestmentManagersSwitching(Object[] params);

	/**
	 * This function is to get fee rate from subscription batch order.
	 * @param parameters to get fee rate equal or below the given amount.
	 * @return FeeTier.
	 */
	FeeTierExt getFeeRateByAmount(Object[] parameters);

	/**
	 * This function is to get list of share settlement account by currency.
	 * @param parameters for searching the share settlement account.
	 * @return SettlementAccount.
	 */
	List<SettlementAccount> listStlAccountByCurrency(Object[] parameters);

	/**
	 * Get min subscription amount for product.
	 * @param parameters to be as min amount parameter.
	 * @return BigDecimal.
	 */
	BigDecimal getMinSubsAmount(Object[] parameters);

	/**
	 * Get max subscription amount for product.
	 * @param parameters to be as max amount parameter.
	 * @return BigDecimal.
	 */
	BigDecimal getMaxSubsAmount(Object[] parameters);

	/**
	 * Get current unit.
	 * @param parameters to be used in query.
	 * @return BigDecimal.
	 */
	BigDecimal getCurrentUnit(Object[] parameters);

	/**
	 * Get product by product id.
	 * @param parameters to get the product.
	 * @return Product.
	 */
	Product getProductById(Object[] parameters);

	/**
	 * Get fee rate for periodic switching per product.
	 * @param parameters to get fee rate.
	 * @return BigDecimal.
	 */
	BigDecimal selectFeeRateForSwiPerByProductId(Object[] parameters);

	/**
	 * Get fee amount for periodic switching per product.
	 * @param parameters to get fee amount.
	 * @return BigDecimal.
	 */
	BigDecimal selectFeeAmountForSwiSpecialByProductId(Object[] parameters);

	/**
	 * Get list of required certification.
	 * @return List of LookupDetail.
	 */
	List<LookupDetail> selectRequiredCertification(Map<String, Object> parameters);

	/**
	 * Get list of expired certification.
	 * @return List of LookupDetail.
	 */
	List<LookupDetail> selectExpiredCertification(Map<String, Object> parameters);

	/**
	 * List transaction summary
	 * @param parameters
	 * @return List<TransactionSummaryByBranch>
	 */
	List<TransactionSummaryByBranch> listTransactionSummary(Map<String, Object> params);

	/**
	 * List transaction summary per incoming
	 * @param parameters
	 * @return List<TransactionSummaryByBranch>
	 */
	List<TransactionSummaryByBranch> listTransactionSummaryIncoming(Map<String, Object> params);

	/**
	 * List transaction summary per outgoing
	 * @param parameters
	 * @return List<TransactionSummaryByBranch>
	 */
	List<TransactionSummaryByBranch> listTransactionSummaryOutgoing(Map<String, Object> params);

	/**
	 * List transaction summary by selling agent
	 * @param parameters
	 * @return List<TransactionSummaryByBranch>
	 */
	List<TransactionSummaryByBranch> listTransactionSummaryBySellingAgent(Map<String, Object> params);

	/**
	 * List transaction summary by selling agent in incoming
	 * @param parameters
	 * @return List<TransactionSummaryByBranch>
	 */
	List<TransactionSummaryByBranch> listTransactionSummaryBySellingAgentIncoming(Map<String, Object> params);

	/**
	 * List transaction summary by selling agent in outgoig
	 * @param parameters
	 * @return List<TransactionSummaryByBranch>
	 */
	List<TransactionSummaryByBranch> listTransactionSummaryBySellingAgentOutgoing(Map<String, Object> params);

	/**
	 * List transaction by branch.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listTransactionByBranch(Object[] params);

	/**
	 * List transaction by branch in incoming.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listTransactionByBranchIncoming(Map<String, Object> params);

	/**
	 * List transaction by branch in outgoing.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listTransactionByBranchOutgoing(Map<String, Object> params);

	/**
	 * List transaction by selling agent.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listTransactionBySellingAgent(Object[] params);

	/**
	 * List transaction by selling agent in incoming.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listTransactionBySellingAgentIncoming(Map<String, Object> params);

	/**
	 * List transaction by selling agent in outgoing.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listTransactionBySellingAgentOutgoing(Map<String, Object> params);

	/**
	 * List switching transaction by branch.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listSwitchingTransactionByBranch(Object[] params);

	/**
	 * List switching transaction by branch in incoming.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listSwitchingTransactionByBranchIncoming(Object[] params);

	/**
	 * List switching transaction by branch in outgoing.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listSwitchingTransactionByBranchOutgoing(Object[] params);

	/**
	 * List switching transaction by selling agent.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listSwitchingTransactionBySellingAgent(Object[] params);

	/**
	 * List switching transaction by selling agent in incoming.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listSwitchingTransactionBySellingAgentIncoming(Object[] params);

	/**
	 * List switching transaction by selling agent in outgoing.
	 * @param params
	 * @return List<TransactionSummaryByProduct>
	 */
	List<TransactionSummaryByProduct> listSwitchingTransactionBySellingAgentOutgoing(Object[] params);

	/**
	 * List transaction by product.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listTransactionByProduct(Object[] params);

	/**
	 * List transaction by product in incoming.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listTransactionByProductIncoming(Map<String, Object> params);

	/**
	 * List transaction by product in outgoing.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listTransactionByProductOutgoing(Map<String, Object> params);

	/**
	 * List transaction by date, product id and transaction type.
	 * @param parameters
	 * @return List of Transaction.
	 */
	List<Transaction> selectTransactionByDateRange(Object[] parameters);

	/**
	 * List transaction by product and selling agent code.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listTransactionByProductAndSellingAgent(Object[] params);

	/**
	 * List transaction by product and selling agent code in incoming.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listTransactionByProductAndSellingAgentIncoming(Map<String, Object> params);

	/**
	 * List transaction by product and selling agent code in outgoing.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listTransactionByProductAndSellingAgentOutgoing(Map<String, Object> params);

	/**
	 * List switching transaction by product.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listSwitchingTransactionByProduct(Object[] params);

	/**
	 * List switching transaction by product in incoming.
	 * @param params
	 * @return List of TransactionWithSwitchInFee.
	 */
	List<TransactionWithSwitchInFee> listSwitchingTransactionByProductIncoming(Object[] params);

	/**
	 * List switching transaction by product in outgoing.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listSwitchingTransactionByProductOutgoing(Object[] params);

	/**
	 * List switching transaction by product and selling agent code.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listSwitchingTransactionByProductAndSellingAgent(Object[] params);

	/**
	 * List switching transaction by product and selling agent code in incoming.
	 * @param params
	 * @return List of TransactionWithSwitchInFee.
	 */
	List<TransactionWithSwitchInFee> listSwitchingTransactionByProductAndSellingAgentIncoming(Object[] params);

	/**
	 * List switching transaction by product and selling agent code in outgoing.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listSwitchingTransactionByProductAndSellingAgentOutgoing(Object[] params);

	/**
	 *Check offering period by parameter offering or settlement date.
	 *@param Transaction trx
	 *@return active period count
	 */
	long checkOfferingPeriod(Transaction trx);

	/**
	 * This function is to get fee rate from subscription by product.
	 * Get fee tier.
	 * @param parameters to get fee rate equal or below the given amount.
	 * @return FeeTier.
	 */
	List<FeeTier> getFeeRateByProduct(Object[] parameters);

	/**
	 * Get all supersede transaction with Pending Approval status
	 * @param Object[] params
	 * @return BigDecimal total unit
	 */
	BigDecimal getAvailableUnit(Object[] params);

	/**
	 * Get cut off with greatest cut off date/time by cut of type
	 * @param Object[] params
	 * @return CutOff cutOff
	 */
	CutOff getCutOff(Object[] params);
	
	/**
	 * Get past cut off by filter of cut off date.
	 * @param parameters {productId, cutOffDate, cutOffType}.
	 * @return List CutOff.
	 */
	List<CutOff> getPastCutOffs(Object[] parameters);

	/**
	 * List transaction for fee calculation.
	 * @param parameters
	 * @return List Transaction.
	 */
	List<Transaction> listTransactionSubscriptionSpecialFee(Object[] parameters);

	/**
	 * List transaction for fee calculation in incoming.
	 * @param parameters
	 * @return List Transaction.
	 */
	List<Transaction> listTransactionSubscriptionSpecialFeeIncoming(Object[] parameters);

	/**
	 * List transaction for fee calculation in outgoing.
	 * @param parameters
	 * @return List Transaction.
	 */
	List<Transaction> listTransactionSubscriptionSpecialFeeOutgoing(Object[] parameters);

	/**
	 * Set switch out transaction unit and amount before when generate switching batch order
	 * @param Transaction
	 * @return int
	 */
	int updateTransactionbySwitchId(Transaction trx);

	/**
	 * get switching-in Transaction by switch_id,
	 * @param parameters {swichId}.
	 * @return Transaction.
	 */
	Transaction getSwitchingInBySwitchingId(Object[] parameters);

	/**
	 * Update document of transaction to database.
	 * @param parameters
	 * @return update record count.
	 */
	int updateTransactionDocument(Object[] parameters);
	
	/**
	 * Update transaction to database for resubmit investment.
	 * @param updateTrx
	 * @return update record count.
	 */
	int updateTransactionResubmit(Transaction updateTrx);
	
	/**
	 * Get current investor based on trxDate <= filterdate.
	 * @param parameters
	 * @return current investor, long
	 */
	long getCurrentInvestor(Object[] parameters);
	
	/**
	 * Get pending investor based on trxDate > filterdate.
	 * @param parameters
	 * @return pending investor, long
	 */
	long getPendingInvestor(Object[] parameters);

	/**
	 * Get Calculate Account Balance based on filterdate.
	 * @param parameters
	 * @return accountBalance, long
	 */
	long getAccountBalance(Object[] parameters);

	/**
	 * Get Fee Structure Id for a product
	 * @param parameters
	 * @return FeeStructure.
	 */
	FeeStructure getFeeStructureIdByProduct(Object[] parameters);
	
	/**
	 * Get Check Asset Transfer if it has been entered to asst_transfr
	 * @param params
	 * @return int.
	 */
	int checkAssetTransfer(Object[] params);

	/**
	 * Get the total amount of pending subscription unit until report date (if filter set)
	 * @param parameters {productId, reportDate}.
	 * @return long.
	 */
	long getPendingTransaction(Object[] parameters);

	/**
	 * Get parameter value for Maximum Unit Allocation from param_defn table.
	 * @param parameters {System, Function, Link}.
	 * @return long.
	 */
	long getMaxTransactionPerYear(Object[] parameters);

	/**
	 * Get sum of transaction unit allocated in one year for one investor.
	 * @param parameters {userId, productId, startDate, endDate, transactionType}.
	 * @return long.
	 */
	long countTransactionPerYear(Object[] parameters);

	/**
	 * Get product detail by filter of product ID.
	 * @param parameters {productId}.
	 * @return Product.
	 */
	Product getProductDetail(Object[] parameters);

	/**
	 * Select List transaction.
	 * @param params
	 * @return List of Transaction.
	 */
	List<Transaction> listRspTransactionByTrxNos(Map<String, Object> params);

	/**
	 * Count if transactions is on currently selected holiday.
	 * @param parameters (selected holiday, end date of holiday).
	 * @return int.
	 */
	int countTransactionsForHoliday(Object[] parameters);

	/**
	 * Move transaction subs/redemp/switch to next working day
	 * @param parameters (selected holiday).
	 * @return int.
	 */
	int moveTransactionToNextWorkingDay(Object[] parameters);
	
	/**
	 * Move transaction holiday settlement date /offering date to next working day.
	 * @param parameters
	 * @return int.
	 */
	int moveSettlementToNextWorkingDay(Object[] parameters);
	
	/**
	 * Backup transaction to history by offering date
	 * @param parameters
	 * @return int.
	 */
	int backupTransactionToHistory(Object[] parameters);

	/**
	 * Get Bid NAV
	 * @param parameters
	 * @return BigDecimal.
	 */
	BigDecimal getBidNav(Object[] parameters);

	/**
	 * Get Offer NAV
	 * @param parameters
	 * @return BigDecimal.
	 */
	BigDecimal getOfferNav(Object[] parameters);

	/**
	 * Mark Transaction as executed related to redemption
	 * using nav date <= todaydatetime
	 * @param todayDateTime
	 * @return int
	 */
	int setRedemTransactionFinish(Date todayDateTime);

	/**
	 * Update Transaction Flow Status By Trx Id,Trx Unit, Trx Amount and Nav date
	 * @param objectParam
	 * @return int
	 */
	int updateTransactionBatchOrder(Object[] objectParam);

	/**
	 * Keys in the map are read by name in the mapped statement, so the caller and the statement
	 * must agree on key spelling. MyBatis returns an empty list, not null, when no rows match.
	 */
	List<Transaction> listTransactionByTrxId(Map<String, Object> params);

	/**
	 * Returns the number of rows the update touched. Zero means no transaction matched the ids
	 * supplied in the map, and nothing reports that as an error.
	 */
	int updateTransactionByListTrxId(Map<String, Object> params);

    /** Count all transaction subs redem switch which are created within a period
     *  @param parameters
     *  @return long.
     */
    long countTransactionRedSwiAll(Object[] parameters);

	/**
	 * Get fee rate by product id
	 * @param parameters
	 * @return FeeTier
	 */
	FeeTier getDanamonFeeRateByProduct(Object[] parameters);

	/** Get Product remaining quota based on filter product id.
	 * @param Object[] parameters
	 * @return ProductRemainingQuota
	 */
	ProductRemainingQuota getProductRemainingQuotaByProductId(Object[] parameters);

	/** Get Count of Transaction Pending Approval by filter transation id, transaction type, contract no.
	 * @param Object[] parameters
	 * @return Long count
	 */
	long checkTransactionPendingApproval(Object[] parameters);

	/** Get Sum Subscription Transaction Amount by filter product code, branch id, period and status
	 * @param Object[] parameters
	 * @return BigDecimal amount
	 */
	BigDecimal countSubsTransactionAmountByProductAndBranch(Object[] parameters);

	/** Get Sum Redemption Transaction Amount by filter product code , branch id , period and status
	 * @param Object[]  parameters
	 * @return BigDecimal amount
	 */
	BigDecimal countRedmTransactionAmountByProductAndBranch(Object[] parameters);

	/** Get Sum Redemption Transaction Unit by filter product code , branch id , period and status
	 * @param Object[] parameters
	 * @return BigDecimal amount
	 */
	BigDecimal countRedmTransactionUnitByProductAndBranch(Object[] parameters);

	/**
	 * Get Next/Active/Future CutOff with greatest cut off by product id
	 * and cutoff type and cut off date from and to.
	 * @param Object[] parameters
	 * @return CutOff cutOff
	 */
	CutOff getCutOffFromTo(Object[] parameters);

	/**
	 * Get Count  of transaction (Sub/Red/Swi) between cut off for redeem investors maturity.
	 * @param parameters {account mapping Id, productId, holidays, reportDate, cutOffFrom, cutOffTo}.
	 * @return Long count
	 */
	long countOngoingRedemptionWithinCutOff(Object[] parameters);

	/**
	 * Returns nothing, so a caller cannot learn from this call how many rows were inserted. A
	 * failed insert surfaces only as an exception. The array is positional, so the element order
	 * must match the order the mapped statement reads.
	 */
	void insertRetryTransaction(Object[] parameters);

	/**
	 * get fee rate by period (daily, monthly, quarterly, yearly, etc.)
	 * @param parameters:
	 * List<BigDecimal> feeRates
	 * Date actualFeeDate
	 * @return FeeTierExt.
	 */
	FeeTierExt getFeeRateByPeriod(Object[] parameters);

	/**
	 * Select value of client fee for redemption transaction, input will be product Id, customer Id, trx unit and trx date.
	 * @param parameters (product id, customer id, trx unit, trx date).
	 * @return value of client fee
	 */
	Map<String, Object> getRedemptionFeeRate(@Param("productId") UUID productId, @Param("customerId") UUID customerId, @Param("trxUnit") BigDecimal trxUnit, @Param("trxDate") Date trxDate);

	/**
	 * List transaction by closure Id.
	 * @param parameter   (closureId).
	 * @return List of Transaction.
	 */
	public List<Transaction> listTransactionByProductClosureId(Object[] parameters);
	/**
	 * Update Transaction Flow Status By Trx Id, and Set Process Status
	 * @param params
	 */
	void updateTrxFlowStatusAndProcessStatusByTrxId(Transaction params);
	/**
	 * The return type is a primitive int. If the query yields no row or a null value, MyBatis
	 * cannot return null here and throws instead of returning zero. Callers that expect "no data"
	 * to be normal must handle that exception.
	 */
	int getHoldingDays(Object[] parameters);

	/**
	 * Select user based on login ID for Cron use
	 */
	User selectUserByCode(String code);

	/**
	 * Returns the deleted row count. Zero is a legal result when nothing matched, so callers that
	 * need a row removed must check the count themselves.
	 */
	int deleteSubsLine(Object[] parameters);
	/**
	 * Same contract as the subscription variant: the count of deleted rows comes back, and zero is
	 * not treated as a failure.
	 */
	int deleteRedmLine(Object[] parameters);
	/**
	 * Returns nothing, unlike the two delete methods above, so the caller cannot tell whether any
	 * row was changed.
	 */
	void updateSubsLine(Object[] parameters);

}
