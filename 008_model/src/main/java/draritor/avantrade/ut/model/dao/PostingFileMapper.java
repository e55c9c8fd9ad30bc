/*
 * Declares the query and update operations behind posting-file generation and posting-fee records,
 * covering transactions, settlements, settlement processes, fee headers and their details. Most
 * operations take a positional Object[]. The element order in that array must match what the
 * mapped statement reads, so reordering shifts every later value. Others take a Map<String,
 * Object> read by key, and a few take a domain object whose properties supply the values. Several
 * lookups return only List<String> values, such as currencies or products, beside lookups that
 * return Transaction or TransactionPostingFile rows.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.domain.SettlementProcess;
import draritor.avantrade.ut.model.domain.Posting_fee_detail;
import draritor.avantrade.ut.model.domain.Posting_fee_header;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionPostingFile;
import draritor.avantrade.ut.model.domain.TrxStlUnholdToUpdate;

import java.util.List;
import java.util.Map;

public interface PostingFileMapper {

    public List<Transaction> listTransactionPreFileGen(Object[] params);
        
    public List<SettlementProcess> getUTPostSettlementBatch(Object[] params);
    
    public List<Transaction> listTransactionFromSettlementId(Object[] params);

    public SettlementProcess getUTUpdateSettlementProcess(Object[] params);

    public List<Settlement> listSettlementBySettlementId(Object[] params);
    
    public List<Transaction> listTransactionPreFileGenBlockingAmount(Object[] params);
    
    public SettlementIntegration getSettlementIntegrationByTrxNoAndSettlementType(Object[] params);
    
    public List<Settlement> listSettlementBySettlementIdandTrxNo(Object[] params);

    public List<Transaction> listTransactionPreBlockingGen(Object[] params);

    public List<String> listCurrencyTransactionPreFileGen(Object[] params);
    
    /**
     * Returns a primitive long rather than a boxed value, so the result can never come back as
     * null and the statement must yield a number.
     */
    public long isThereBlocking(Object[] params);
    
    /**
     * From here the settled-transaction and retry operations mostly take a Map<String, Object>.
     * Their values are matched by key name rather than by position, so a missing key reaches the
     * statement as null instead of shifting later arguments.
     */
    public List<Transaction> listSettledTransaction(Map<String, Object> params);

    public List<String> listSettledCurrency(Map<String, Object> params);
    
    public void updateRetryCount(Map<String, Object> params);

    public void updateFailedStatus(Map<String, Object> params);

    public void updateStlDate(Map<String, Object> params);

    public void updateCancelTransaction(Map<String, Object> params);

    public void insertRetryTransaction(Object[] params);

    public void insertRetryTrxSettlement(Map<String, Object> params);

    public List<String> getTransactionNoForRetry(Map<String, Object> params);

    /**
     * Also a primitive long, so like isThereBlocking it needs a numeric result from its statement.
     */
    public long updatedBefore(Object[] params);
    
    public List<Transaction> listTransactionWillBeReleased(Map<String, Object> params);

    public List<String> listCurrencyTransactionRedemptionPreFileGen(Object[] params);

    public List<Transaction> listTransactionRedemptionPreFileGen(Object[] params);

    /**
     * Both fee inserts take the entity itself rather than an array and return an int, the number
     * of rows the insert reports.
     */
    public int insertPostingFeeHeader(Posting_fee_header postingFeeHeader);
    public int insertPostingFeeDetail(Posting_fee_detail postingFeeDetail);

    public List<Posting_fee_header> selectPostingFeeHeader(Object[] params);

    public List<TransactionPostingFile> listTransactionPostingFilePreFileGen(Object[] params);

    public List<TransactionPostingFile> listTransactionPostingFileRedemptionPreFileGen(Object[] params);

    public List<String> listProductTransactionPreFileGen(Object[] params);
    
    public List<TransactionPostingFile> listTransactionPostingFilePreFileGenByProduct(Object[] params);

    public List<String> listProductTransactionRedemptionPreFileGen(Object[] params);

    public List<TransactionPostingFile> listTransactionPostingFileRedemptionPreFileGenByProduct(Object[] params);

    public List<String> listCurrencyPostingFee(Object[] params);

    public List<TransactionPostingFile> listTransactionPostingFileFeeSub(Object[] params);
    
    public List<TransactionPostingFile> listTransactionPostingFileFeeSwitch(Object[] params);

    public List<String> listCurrencyProductMi(Object[] params);

    /**
     * Returns a boxed Integer, so a caller must allow for null before unboxing or doing arithmetic
     * with it.
     */
    public Integer calculateTrailingFee(Object[] params);

    public List<TransactionPostingFile> listTransactionPostingFileFeeTrailing(Object[] params);

    public List<Posting_fee_header> listPostingFeeFile(Object[] params);  

    /**
     * The header status updates differ in how they pick rows: the ById variants target one header
     * through an id in the array. All of them return void, so a caller cannot tell from the call
     * whether any row changed.
     */
    public void updatePostingFeeHeaderStatus(Object[] params);

    public void updatePostingFeeHeaderStatusById(Object[] params);

    public void updatePostingFeeHeaderStatusSendById(Object[] params);

    public Posting_fee_header getPostingFeeHeader(Object[] params);

    public Posting_fee_header getPostingFeeHeaderById(Object[] params);

    public void updatePostingFeeDetailStatus(Object[] params);

    public void updatePostingFeeDetailStatusByHeaderId(Object[] params);

    /**
     * The unhold and P1/P2 retry group. The selects return TrxStlUnholdToUpdate rows,
     * updateTrxStlUnholdToUpdate writes one such row back from its own properties, and the
     * response updates read their values from a map.
     */
    List<TrxStlUnholdToUpdate> selectSubscriptionForPostingFileP1RetryAndP2RetryBySettlementDate(Object[] params);
    void updateTrxStlUnholdToUpdate(TrxStlUnholdToUpdate trxStlUnholdToUpdate);
    List<TrxStlUnholdToUpdate> loadTrxStlByUnholdRequestFileNameAndSettlementDate(Object[] params);
    void updateSubsP1SuccessfulResponse(Map<String, Object> params);
    void updateSubsP1FailedResponse(Map<String, Object> params);
    void updateSubsP2Response(Map<String, Object> params);

    List<TransactionPostingFile> loadRedemptionsForP1OrP2Retry(Object[] params);

    /**
     * Void and map-keyed by batch file name and created date, so the number of settlement
     * processes touched is not reported back.
     */
    void updateSettlementProcessesStatusToUpdatedByBatchFileNameAndCreatedDate(Map<String, Object> params);

    /**
     * Same result type as getUTUpdateSettlementProcess but a separate statement, returning a
     * single SettlementProcess rather than a list.
     */
    SettlementProcess getUTUpdateSettlementProcessByParams(Object[] params);
}
