/*
 * Declares MyBatis statements used for settlement posting and files. They list transactions before
 * blocking and file generation, fetch settlements by id and trxNo, read settlement process
 * records, check for blocking and list settled currencies and transactions. Each method binds to
 * the mapped statement of the same name, and all but listSettledCurrency take their parameters as
 * an Object array.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.foundation.model.domain.SettlementIntegration;
import draritor.avantrade.foundation.model.domain.SettlementProcess;

import java.util.List;
import java.util.Map;

public interface PostingFileMapper {

    List<Transaction> listTransactionPreBlockingGen(Object[] condition);

    List<Transaction> listTransactionPreFileGen(Object[] condition);

    SettlementIntegration getSettlementIntegrationByTrxNoAndSettlementType(Object[] condition);

    List<Settlement> listSettlementBySettlementIdandTrxNo(Object[] condition);

    List<Settlement> listSettlementBySettlementId(Object[] condition);

    List<Transaction> listTransactionFromSettlementId(Object[] condition);

    SettlementProcess getFIUpdateSettlementProcess(Object[] condition);
    
    SettlementProcess getFIUpdateSettlementProcessByStlAccNo(Object[] condition);

    List<SettlementProcess> getFIPostSettlementBatch(Object[] condition);

    List<String> listCurrencyTransactionPreFileGen(Object[] condition);

    /**
     * Returns the statement's count as a long, not a boolean.
     */
    long isThereBlocking(Object[] condition);

    SettlementProcess getIPOFIUpdateSettlementProcess(Object[] condition);

    List<Settlement> listIPOSettlementBySettlementIdandTrxNo(Object[] condition);

    long isThereIPOBlocking(Object[] condition);

    /**
     * The only statement here that takes named parameters in a Map instead of a positional array.
     */
    List<String> listSettledCurrency(Map<String, Object> condition);

    List<Transaction> listSettledTransaction(Object[] condition);

    long updatedBefore(Object[] condition);

    List<Transaction> listTransactionWillBeReleased(Object[] condition);
}
