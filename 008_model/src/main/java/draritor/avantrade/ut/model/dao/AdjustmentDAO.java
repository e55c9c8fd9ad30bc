/*
 * Declares the data operations behind unit adjustments. These cover reserved pending-code records,
 * paged lookups of customers, sales and branches, investment-account details, inserts and
 * approval-state updates of adjustments and their transactions, and account-balance changes for
 * adjustments up and down. Count methods return long for the lookup counts and int for the
 * pending-adjustment counts.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.ReservedCode;
import draritor.avantrade.foundation.model.domain.Sales;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.Transaction;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public interface AdjustmentDAO {

	/**
	 * Differs from countPendingRecord only in also filtering by transaction type, so the same
	 * pending code may count differently for each type.
	 */
	long countDuplicatePendingRecord(String pendingCode, TransactionType trxtype) throws DataAccessException;

	long countPendingRecord(String pendingCode) throws DataAccessException;

	ReservedCode getPendingRecord(String pendingCode) throws DataAccessException;

	int addPendingRecord(ReservedCode reservedCode) throws DataAccessException;
	
	/**
	 * The id and the status are plain strings here, while the adjustment methods further down
	 * identify records by UUID.
	 */
	int updatePendingRecord(String id,String status) throws DataAccessException;
	
	int deletePendingRecordById(String id) throws DataAccessException;

	/**
	 * startIndex and maxLimit page the customer list; countCustomer takes the same three filters
	 * without paging, so a caller can pair the two for a paged view.
	 */
	List<Customer> listCustomers(String cifCode, String customerName, String branchCode, int startIndex, int maxLimit) throws DataAccessException;

	long countCustomer(String cifCode, String customerName, String branchCode) throws DataAccessException;
	
	List<InvestmentAccountExt> listInvestmentAccount(UUID customerId) throws DataAccessException;
	
	/**
	 * Takes the customer id as a String rather than the UUID that listInvestmentAccount uses, and
	 * is the only method here that declares no DataAccessException.
	 */
	long countInvestmentAccount(String customerId);
	
	String getInvAccountNumbers(UUID customerId) throws DataAccessException;
	
	/**
	 * start and limit page the sales list, and countSalesByCodeName takes the same code and name
	 * filters; the branch pair below follows the same pattern.
	 */
	List<Sales> listSalesByCodeName(String salesCode, String name,int start, int limit) throws DataAccessException;

	long countSalesByCodeName(String salesCode, String name) throws DataAccessException;

	List<Branch> listBranchByCodeName(String branchCode, String name,int start, int limit) throws DataAccessException;

	long countBranchByCodeName(String branchCode, String name) throws DataAccessException;

	InvestmentAccountExt getInvestmentAccountExt(UUID investmentAccountId,UUID productId) throws DataAccessException;

	List<Adjustment> listMaxProductFromBalanceDate(UUID investmentAccountId) throws DataAccessException;

	int addAdjustment(Adjustment adjustment) throws DataAccessException;

	/**
	 * Here productId is a BigDecimal, while the other methods use UUID product ids. The four
	 * amounts come first, in order unit, fim, market value and investor market value, then the
	 * account and the product.
	 */
	int updateTrxUtAccountBalanceAdjustmentDown(BigDecimal unitBalance, BigDecimal fimBalance,BigDecimal marketValue , BigDecimal investorMarketValue, UUID investmentAccountId, BigDecimal productId) throws DataAccessException;

	int updateTrxUtAccountBalanceAdjustmentUp(BigDecimal unitBalance, BigDecimal fimBalance,BigDecimal marketValue , BigDecimal investorMarketValue, UUID investmentAccountId, BigDecimal productId) throws DataAccessException;

	int countPendingAdjustment(UUID investmentAccountId, UUID productId)throws DataAccessException;

	int countPendingAdjustmentByProduct(UUID productId)throws DataAccessException;

	int insertOrderPending(Transaction t)throws DataAccessException;

	/**
	 * Takes the ids, remark, updating user, new status and request id; the resubmit and approved
	 * variants below add one or two arguments to this same list.
	 */
	int updateAdjustmentTransaction(UUID trxId,UUID productId,String approvalRemark,String lastUpdatedUser,String trxStatus,UUID requestId)throws DataAccessException;

	/**
	 * Takes the same arguments as updateAdjustmentTransaction plus the Transaction being
	 * resubmitted.
	 */
	int updateAdjustmentTransactionResubmit(UUID trxId,UUID productId,String approvalRemark,String lastUpdatedUser,String trxStatus,UUID requestId,Transaction t)throws DataAccessException;

	/**
	 * Adds the approving user and the approval date to the arguments of
	 * updateAdjustmentTransaction.
	 */
	int updateAdjustmentTransactionApproved(UUID trxId,UUID productId,String approvalRemark,String lastUpdatedUser,String trxStatus,UUID requestId,String lastApprovedUser,Date lastApprovedDate)throws DataAccessException;

	int countPendingAdjustmentForResubmit(UUID trxId, UUID productId)throws DataAccessException;

	int insertAdjustmentSubscriptionLine(Transaction t)throws DataAccessException;

	int updateAdjustment(Adjustment adjutment) throws DataAccessException;

	int updateAdjustmentApproved(Adjustment adjutment) throws DataAccessException;

	/**
	 * This form and the Up form below take only the account id and return nothing, unlike the
	 * amount-taking updateTrxUtAccountBalanceAdjustmentDown and Up forms above.
	 */
	void updateTrxUtAccBalAdjustmentDown(UUID investmentAccountId) throws DataAccessException;

	void updateTrxUtAccBalAdjustmentUp(UUID investmentAccountId)throws DataAccessException;

	/**
	 * Takes a transaction id, a product, a balance date, a unit amount and a request id, and
	 * returns no count of affected rows.
	 */
	void recalculateBalances(UUID trxid, UUID productId, Date balanceDate, BigDecimal unitAmount, UUID requestId) throws DataAccessException;
}
