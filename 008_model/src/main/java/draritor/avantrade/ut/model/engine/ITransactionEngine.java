/*
 * Declares the operations a caller uses to query, validate, record and move orders and
 * transactions for subscription, redemption and switching between stages, plus the customer,
 * product, fee, cut-off and summary lookups those steps need. Orders come in as Order or
 * OrderSwitching. Methods returning ReturnCode or boolean check them, and insert and update
 * methods store them as Transaction or Switching records for the pending, approved, rejected,
 * cancelled and resubmitted cases. Several report families come in threes: one method takes a list
 * of AVMApplicationData and two take explicit filters, named Incoming and Outgoing. The interface
 * holds no state and declares no call order, so any sequencing belongs to implementations and
 * callers.
 */
package draritor.avantrade.ut.model.engine;

import draritor.DraritorException;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.dao.DataAccessException;
import draritor.avantrade.foundation.model.domain.Customer;
import draritor.avantrade.foundation.model.domain.Holiday;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.JournalSubs;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.ProductType;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementAccountExt;
import draritor.avantrade.ut.model.constant.ApiType;
import draritor.avantrade.ut.model.domain.CutOff;
import draritor.avantrade.ut.model.domain.FeeStructure;
import draritor.avantrade.ut.model.domain.FeeTier;
import draritor.avantrade.ut.model.domain.FeeTierExt;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Order;
import draritor.avantrade.ut.model.domain.OrderSwitching;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Switching;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionDocument;
import draritor.avantrade.ut.model.domain.TransactionSTG;
import draritor.avantrade.ut.model.domain.TransactionSTGAVM;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;
import draritor.avantrade.ut.model.domain.TransactionWithSwitchInFee;
import draritor.avm.domain.AVMApplicationData;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every method except listSwitchingTransactionByProductOutoging declares DraritorException, so
 * callers of the rest must catch it or declare it.
 */
public interface ITransactionEngine {
    /**
     * Takes no filter, so the implementation alone decides how many rows come back.
     */
    public List<Transaction> listTransaction() throws DraritorException;

    public List<TransactionSTG> listTransactionSTG() throws DraritorException;

    public List<TransactionSTGAVM> listTransactionSTGAVM() throws DraritorException;

    /**
     * Returns whole TransactionSTG elements rather than bare ids, so callers read the id from each
     * element.
     */
    public List<TransactionSTG> listProductIdSTG() throws DraritorException;

    /**
     * The two overloads differ in their extra filters: this one takes a fund id string, and the
     * next takes a customer name and an account number alongside the Customer.
     */
    public long countCustomerWithAccNo(Customer customer, String fundId)
            throws DraritorException;

    public long countCustomerWithAccNo(Customer aCustomer, String strCustomerName, String strAccNo)
            throws DraritorException;

    /**
     * Overloaded with the next method, which drops only strEmail. Both take start and count last,
     * so adding or removing the email argument selects the other overload at compile time.
     */
    public List<Customer> searchCustomerWithAccNo(String strCustomerName, String strAccNo, String strIdNo, String strEmail, int start, int count)
            throws DraritorException;

    public List<Customer> searchCustomerWithAccNo(String strCustomerName, String strAccNo, String strIdNo, int start, int count)
            throws DraritorException;

    /**
     * Returns one String rather than a list, so the implementation fixes how several account
     * numbers are joined, and a caller that wants them separately has to parse the string.
     */
    public String getInvAccountNumbers(UUID customerId)
            throws DraritorException;

    public String getInvAccountNumbersSA(UUID customerId)
            throws DraritorException;

    /**
     * Looks up by transaction id, while listInvHolder below takes an investment account id. Both
     * are UUIDs, so passing the wrong one still compiles.
     */
    public InvestmentAccountExt getInvAccountByTrxId(UUID transactionId)
            throws DraritorException;

    public List<InvestmentAccountExt> listInvHolder(UUID investmentAccountId)
            throws DraritorException;

    /**
     * The redemption variant takes an effective date and the switching variant below takes none,
     * so only the first can be asked about a given day.
     */
    public List<Product> getProductbyInvAccNoRedemption(UUID customerId, UUID investmentAccountId, Date effectDte)
            throws DraritorException;

    public List<Product> getProductbyInvAccNoSwitching(UUID customerId, UUID investmentAccountId)
            throws DraritorException;

    /**
     * Takes the same filters as listProductForSubscription except its two trailing row arguments,
     * so the count can be paired with a paged list. investmentProfileId is a short here but a
     * String in the switching pair.
     */
    public long countUTProduct(UUID aCustomerId, String searchText, UUID aProdTypeID, UUID branchId, Date effectiveDate, short investmentProfileId)
            throws DraritorException;

    public List<Product> listProductForSubscription(UUID aCustomerId, String searchText, UUID aProdTypeID, UUID branchId, Date effectiveDate, short investmentProfileId, int startRow, int rowCount)
            throws DraritorException;

    /**
     * Shares investmentProfileId, branchId, switchingOutProfileId, effectiveDate, assetClassId and
     * productId with listProductForSwitching. searchText appears only here, while orderBy,
     * startRow and rowCount appear only on the list.
     */
    public long countUTProductForSwitching(String investmentProfileId, UUID branchId, String switchingOutProfileId, Date effectiveDate, UUID assetClassId, UUID productId, String searchText)
            throws DraritorException;

    public List<Product> listProductForSwitching(String investmentProfileId, UUID branchId, String switchingOutProfileId, Date effectiveDate, UUID assetClassId, int startRow, int rowCount, String orderBy, UUID productId)
            throws DraritorException;

    /**
     * Returns one Transaction for the given id, not a list.
     */
    public Transaction listTransactionbyId(UUID aTransactionId)
            throws DraritorException;

    public ReturnCode updateTransactions(Transaction aTransaction)
            throws DraritorException;

    /**
     * Returns a single FeeTierExt selected by the amount, whereas getFeeRateByProduct returns a
     * list of FeeTier. The transaction type is a boxed Short here, while submitOrder and
     * authorizeTransaction take the TransactionType enum, so callers convert between the two.
     */
    public FeeTierExt getFeeRateByAmount(UUID productId, BigDecimal dAmount, Short transactionType, Date effectiveDate)
            throws DraritorException;

    /**
     * Subscription and redemption approvals both take a Transaction, so only the method name
     * chooses the path. Switching takes a Switching instead.
     */
    public ReturnCode insertTransactionApprove(Transaction aTransaction)
            throws DraritorException;

    /**
     * Returns an int rather than a ReturnCode like its neighbours. deleteSTGUtTransactions below
     * does the same and is keyed by a String rather than a UUID.
     */
    public int insertTransactionSTGApprove(TransactionSTG aTransactionSTG)
            throws DraritorException;

    public int deleteSTGUtTransactions(String rjId)
            throws DraritorException;

    public ReturnCode insertTransactionApproveRedemption(Transaction aTransaction)
            throws DraritorException;

    public ReturnCode insertTransactionApproveSwitching(Switching aSwitching)
            throws DraritorException;

    public ReturnCode updateTransactionApprove(Transaction aTransaction)
            throws DraritorException;

    public ReturnCode updateTransactionApproveRedemption(Transaction aTransaction)
            throws DraritorException;

    public ReturnCode updateTransactionApproveSwitching(Switching aSwitching)
            throws DraritorException;

    /**
     * Each pending stage pairs an order method, taking Order or OrderSwitching, with a transaction
     * method, taking Transaction or Switching.
     */
    public ReturnCode insertOrderPending(Order anOrder)
            throws DraritorException;

    public ReturnCode insertTransactionPending(Transaction aTransaction)
            throws DraritorException;

    public ReturnCode insertOrderPendingRedemption(Order anOrder)
            throws DraritorException;

    public ReturnCode insertTransactionPendingRedemption(Transaction aTransaction)
            throws DraritorException;

    public ReturnCode insertOrderPendingSwitching(OrderSwitching anOrderSwitching)
            throws DraritorException;

    public ReturnCode insertTransactionPendingSwitching(Switching aSwitching)
            throws DraritorException;

    /**
     * Returns an int rather than a ReturnCode, and the implementation sets what the number means.
     */
    public int insertTransaction(Transaction aTransaction)
            throws DraritorException;

    public int insertTransactionDocument(UUID aTransactionId, TransactionDocument aTransactionDocument)
            throws DraritorException;

    /**
     * Takes the settlement first and the transaction id second, the reverse of
     * insertTransactionDocument above. The types differ, so a swapped call fails to compile.
     */
    public int insertSubscriptionSettlement(Settlement aSettlement, UUID aTransactionId)
            throws DraritorException;

    /**
     * Takes a TransactionType alongside the Order, while submitOrderSwitching takes only an
     * OrderSwitching.
     */
    public ReturnCode submitOrder(TransactionType transactionType, Order anOrder)
            throws DraritorException;

    public ReturnCode checkMinimumSubscription(Order anOrder)
            throws DraritorException;

    public ReturnCode checkMaximumSubscription(Order anOrder)
            throws DraritorException;

    /**
     * The year is a short, and the ids come product first, then customer, whereas checkMaxUnit
     * below takes customer first, then product. Both ids are UUIDs, so a swapped call still
     * compiles.
     */
    public boolean checkMaxTransactionPerYear(short year, UUID productId, UUID aCustomerId)
            throws DraritorException;

    public boolean checkMaxUnit(UUID aCustomerId, UUID aProductId)
            throws DraritorException;

    /**
     * The percentage is a BigDecimal. The signature does not fix whether half is passed as 0.5 or
     * 50, so match the scale the implementation expects.
     */
    public boolean checkUnitRedemptionMaxLimitPctg(UUID aCustomerId, UUID aProductId, BigDecimal decimalPersentage)
            throws DraritorException;

    public boolean checkAmountRedemptionMaxLimitPctg(UUID aCustomerId, UUID aProductId, BigDecimal dAmount, BigDecimal decimalPersentage)
            throws DraritorException;

    /**
     * First of a trio. This one takes a list of AVMApplicationData, while the Incoming and
     * Outgoing variants take a branch id, an int filter and one more UUID instead.
     */
    public List<TransactionSummaryByProduct> listSwitchingTransactionByAppType(List<AVMApplicationData> applicationDataList, UUID branchId) throws DraritorException;

    public List<TransactionSummaryByProduct> listSwitchingTransactionByAppTypeIncoming(UUID branchId, int transactionType, UUID productId)
            throws DraritorException;

    public List<TransactionSummaryByProduct> listSwitchingTransactionByAppTypeOutgoing(UUID branchId, int applicationTypeFilter, UUID investmentAccountId)
            throws DraritorException;

    public List<Transaction> listSwitchingTransactionByProduct(List<AVMApplicationData> applicationDataList, UUID customerId, UUID productId, UUID branchId, Date submitDate)
            throws DraritorException;

    /**
     * Returns TransactionWithSwitchInFee elements, while the Outgoing counterpart returns plain
     * Transaction.
     */
    public List<TransactionWithSwitchInFee> listSwitchingTransactionByProductIncoming(UUID branchId, int transactionType, UUID productId, UUID customerId, UUID productTypeId, Date submitDate)
            throws DraritorException;

    public List<Transaction> listSwitchingTransactionByProductOutgoing(UUID branchId, int transactionType, UUID productId, UUID customerId, UUID productIdList, Date submitDate)
            throws DraritorException;

    public List<Transaction> listNonICBSTransactionByDateRange(Date startDate, Date endDate) throws DraritorException;

    /**
     * Unlike every other method here, this one declares no DraritorException. Implementations
     * therefore cannot throw it or any other checked exception, and must report failure through an
     * unchecked exception or the returned list.
     */
    public List<Transaction> listSwitchingTransactionByProductOutoging(UUID branchId, int amount, UUID productId);

    /**
     * Both certification lookups return LookupDetail rows. The second takes a List of UUID, so the
     * result of getRequiredCertification cannot be passed to it directly without mapping.
     */
    public List<LookupDetail> getRequiredCertification(List<UUID> uuidList, UUID customerId) throws DraritorException;

    public List<LookupDetail> getExpiredCertification(List<UUID> requiredCertificationList, UUID customerId) throws DraritorException;

    /**
     * Both authorizations take a TransactionType, and the second argument's type, Order or
     * OrderSwitching, separates the ordinary and switching paths.
     */
    public ReturnCode authorizeTransaction(TransactionType transactionType, Order order) throws DraritorException;

    public ReturnCode switchingAuthorize(TransactionType transactionType, OrderSwitching order) throws DraritorException;

    public List<FeeTier> getFeeRateByProduct(UUID productId, Short transactionType, Date effectiveDate) throws DraritorException;

    public Product getProductById(UUID productId) throws DraritorException;

    /**
     * Unit balances come back as BigDecimal, so compare them with compareTo rather than equals,
     * which also weighs scale: 1.0 and 1.00 are not equal.
     */
    public BigDecimal getAvailableUnit(UUID productId, UUID customerId, Date effectiveDate) throws DraritorException;

    /**
     * Returns one CutOff for the date, while getPastCutOffs returns a list for the same three
     * arguments.
     */
    public CutOff getCutOff(UUID productId, Short transactionType, Date effectiveDate) throws DraritorException;

    public List<CutOff> getPastCutOffs(UUID productId, Short transactionType, Date effectiveDate) throws DraritorException;

    /**
     * Overloaded on Order and OrderSwitching, and the overload is chosen from the argument's
     * static type at compile time.
     */
    public ReturnCode checkAvailableUnit(Order anOrder) throws DraritorException;

    public ReturnCode checkAvailableUnit(OrderSwitching anOrder) throws DraritorException;

    /**
     * The unit and amount checks come in min/max pairs for redemption, which takes an Order, and
     * for switching, which takes an OrderSwitching, and each returns a ReturnCode.
     */
    public ReturnCode checkMinimumRedemptionByUnit(Order anOrder) throws DraritorException;

    public ReturnCode checkMaximumRedemptionByUnit(Order anOrder) throws DraritorException;

    public ReturnCode checkMinimumRedemptionByAmount(Order anOrder) throws DraritorException;

    public ReturnCode checkMaximumRedemptionByAmount(Order anOrder) throws DraritorException;

    public ReturnCode checkMinimumSwitchingByUnit(OrderSwitching anOrder) throws DraritorException;

    public ReturnCode checkMaximumSwitchingByUnit(OrderSwitching anOrder) throws DraritorException;

    public ReturnCode checkMinimumSwitchingByAmount(OrderSwitching anOrder) throws DraritorException;

    public ReturnCode checkMaximumSwitchingByAmount(OrderSwitching anOrder) throws DraritorException;

    /**
     * Both rejections take a TransactionType, and the second argument's type separates ordinary
     * and switching rejections.
     */
    public ReturnCode rejectTransaction(TransactionType aTransactionType, Order anOrder) throws DraritorException;

    public ReturnCode switchingReject(TransactionType aTransactionType, OrderSwitching aSwitching) throws DraritorException;

    /**
     * Another trio: the list form takes AVMApplicationData, while the Incoming and Outgoing forms
     * take a branch id and an int filter.
     */
    public List<Transaction> listTransactionSubscriptionSpecialFee(List<AVMApplicationData> applicationDataList) throws DraritorException;

    public List<Transaction> listTransactionSubscriptionSpecialFeeIncoming(UUID branchId, int applicationTypeFilter) throws DraritorException;

    public List<Transaction> listTransactionSubscriptionSpecialFeeOutgoing(UUID branchId, int applicationTypeFilter) throws DraritorException;

    /**
     * Takes two Orders and a final parameter typed Object, so the compiler checks nothing about
     * that last argument and the implementation decides what it must be.
     */
    public ReturnCode subscriptionSpecialFeeAuthorize(TransactionType transactionType, Order order, Order specialFeeOrder, Object object) throws DraritorException;

    public ReturnCode updateTransactionReject(Transaction aTransaction) throws DraritorException;

    public ReturnCode updateTransactionRejectSwitching(Switching aSwitching) throws DraritorException;

    public ReturnCode submitOrderSwitching(OrderSwitching anOrderSwitching) throws DraritorException;

    /**
     * Looks up by a switching id and returns a single Transaction.
     */
    public Transaction getSwitchingInBySwitchingId(UUID switchingId) throws DraritorException;

    public InvestmentAccountExt getInvestmentAccountExt(UUID customerId, UUID productId) throws DraritorException;

    /**
     * Returns a list, so more than one settlement account may match a customer, currency and
     * product.
     */
    public List<SettlementAccountExt> getSettlementAccountExt(UUID customerId, UUID currencyId, UUID productId) throws DraritorException;

    /**
     * Resubmission takes the AVMApplicationData along with the order. The updateResubmit methods
     * take a Transaction for subscription and redemption and a Switching for switching.
     */
    public ReturnCode reSubmitOrder(Order anOrder, AVMApplicationData applicationData) throws DraritorException;

    public ReturnCode updateResubmitTransactionSubsription(Transaction aTransaction) throws DraritorException;

    public ReturnCode updateResubmitTransactionRedemption(Transaction aTransaction) throws DraritorException;

    /**
     * Cancellation is driven by AVMApplicationData alone, while updateTransactionCancel takes the
     * Transaction itself.
     */
    public ReturnCode cancelTransaction(AVMApplicationData applicationData) throws DraritorException;

    public ReturnCode cancelPendingTransaction(AVMApplicationData applicationData) throws DraritorException;

    public ReturnCode updateTransactionCancel(Transaction aTransaction) throws DraritorException;

    public ReturnCode resubmitOrderSwitching(OrderSwitching anOrderSwitching, AVMApplicationData applicationData) throws DraritorException;

    public ReturnCode updateResubmitTransactionSwitching(Switching aSwitching) throws DraritorException;

    public ReturnCode updateCancelledTransactionSwitchingResubmit(Switching aSwitching) throws DraritorException;

    public long getTotalInvestor(UUID aProductId) throws DraritorException;

    public boolean hasInvestBefore(UUID productId, UUID customerId) throws DraritorException;

    /**
     * Returns the whole FeeStructure for the product and date, not just an id.
     */
    public FeeStructure getFeeStructureIdByProduct(UUID productId, Date effectiveDate) throws DraritorException;

    /**
     * Returns nothing, so a caller learns of failure only through DraritorException.
     */
    public void schedulerCancelPendingTransaction() throws DraritorException;

    public boolean isAssetTransfered(UUID productId, UUID investmentAccountId) throws DraritorException;

    /**
     * Returns an int, while countTransactionRedSwiAll further down returns a long, and mixing the
     * two in arithmetic widens to long.
     */
    public int countTransaction(Date effectiveDate, List<ProductType> productTypeList) throws DraritorException;

    /**
     * Takes a Holiday and returns an int whose meaning the implementation sets.
     */
    public int moveTransactionToNextWorkingDay(Holiday aHoliday) throws DraritorException;

    /**
     * The minimum-balance checks follow the same pattern as the min/max checks: by unit or by
     * amount, for Order or OrderSwitching.
     */
    public ReturnCode checkMinBalAfterRedemptionByUnit(Order anOrder) throws DraritorException;

    public ReturnCode checkMinBalAfterRedemptionByAmount(Order anOrder) throws DraritorException;

    public ReturnCode checkMinBalAfterSwitchingByUnit(OrderSwitching anOrder) throws DraritorException;

    public ReturnCode checkMinBalAfterSwitchingByAmount(OrderSwitching anOrder) throws DraritorException;

    public BigDecimal getOfferNav(UUID productId, Date effectiveDate) throws DraritorException;

    /**
     * Summary trio: the list form works over AVMApplicationData, Incoming is keyed by branch and
     * Outgoing by customer, and both take an int period.
     */
    public List<TransactionSummaryByBranch> listTransactionSummary(List<AVMApplicationData> applicationDataList) throws DraritorException;

    public List<TransactionSummaryByBranch> listTransactionSummaryIncoming(UUID branchId, int period) throws DraritorException;

    public List<TransactionSummaryByBranch> listTransactionSummaryOutgoing(UUID customerId, int period) throws DraritorException;

    /**
     * By-application-type trio keyed by customer, where the Incoming and Outgoing forms add a
     * period and a product id.
     */
    public List<TransactionSummaryByProduct> listTransactionByAppType(List<AVMApplicationData> applicationDataList, UUID customerId) throws DraritorException;

    public List<TransactionSummaryByProduct> listTransactionByAppTypeIncoming(UUID customerId, int period, UUID productId) throws DraritorException;

    public List<TransactionSummaryByProduct> listTransactionByAppTypeOutgoing(UUID customerId, int period, UUID productId) throws DraritorException;

    /**
     * In the Incoming and Outgoing forms the parameter startDate is typed UUID and submitDate is
     * the Date, so go by the types when calling.
     */
    public List<Transaction> listTransactionByProduct(List<AVMApplicationData> applicationDataList, UUID customerId, UUID productId, Date submitDate) throws DraritorException;

    public List<Transaction> listTransactionByProductIncoming(UUID customerId, int period, UUID productId, UUID startDate, Date submitDate) throws DraritorException;

    public List<Transaction> listTransactionByProductOutgoing(UUID customerId, int period, UUID productId, UUID startDate, Date submitDate) throws DraritorException;

    /**
     * The currency id is a String here, while getSettlementAccountExt takes a UUID currencyId.
     */
    public List<InvestmentManager> listInvestmentManagersSwitching(String curencyId) throws DraritorException;

    public long countTransactionRedSwiAll(UUID accountNumber, Date date) throws DraritorException;

    /**
     * Returns a single FeeTier, whereas getFeeRateByProduct with the same argument types returns a
     * list.
     */
    public FeeTier getDanamonFeeRateByProduct(UUID productId, Short transactionType, Date effectiveDate) throws DraritorException;

    /**
     * Returns a long rather than a boolean, so the caller compares it with zero or another
     * threshold itself.
     */
    public long checkTransactionPendingApproval(List<Long> transactionTypeList, UUID productId, UUID aUserBranchId) throws DraritorException;

    /**
     * Returns a Map of String to Object, so key names and value types go unchecked by the compiler
     * and each read needs a cast.
     */
    public Map<String, Object> getRedemptionFeeRate(UUID productId, UUID customerId, BigDecimal trxUnit, Date trxDate) throws DraritorException;

    /**
     * Takes a Short cutOffType where getCutOff takes a transactionType, although both are Short.
     */
    public CutOff getCutOffFromTo(UUID productId, Short cutOffType, Date date) throws DraritorException;

    public long countOngoingRedemptionWithinCutOff(UUID productId, Date cutOffDateFrom, Date cutOffDateTo) throws DraritorException;

    // The hold/unhold calls below report failures in the journal instead of throwing.
    public void requestHoldUnholdFund(List<Transaction> transactionList, ApiType apiType);

    /**
     * Takes the same List of JournalSubs type that getHoldUnholdJournal returns, so a fetched
     * journal can be passed straight in along with a traceRef.
     */
    public int retryHoldUnholdFund(List<JournalSubs> journalSubs, String traceRef);

    public List<JournalSubs> getHoldUnholdJournal(String customerCif, String accountNumber, String orderNo);

    /**
     * Declares DataAccessException instead of DraritorException and returns a boxed Integer, so
     * unboxing a null result into an int throws NullPointerException.
     */
    public Integer getHoldingDays(UUID customerId, UUID productId, Date navDate) throws DataAccessException;
}
