/*
 * Declares the statements for transaction batches: creating, reading and updating a Batch,
 * attaching transactions, summarising orders by product, and listing the transactions eligible for
 * a batch or a batch cancellation. Most queries come as a plain form and a Custody form, and
 * switching has its own list variants. A group of count queries checks existing batches for a
 * given transaction or order.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.Batch;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionBatch;

import java.util.List;
import java.util.UUID;

public interface BatchMapper {

	/**
	 * This is the only statement keyed by a bare UUID; the rest take positional Object arrays or
	 * whole domain objects.
	 */
	Batch selectBatchById(UUID id);
	
	int insertBatch(Batch batch);
	
	int updateBatch(Batch batch);

	int addTrxToBatch(Object[] params);
	
	/**
	 * Both this and updateTransaction take a whole Transaction, so the mapped statements decide
	 * which columns each one writes.
	 */
	int updateTransactionStatus(Transaction trx);
	
	List<BatchOrderSummaryByProduct> listTransactionSubBO(Object[] params);

	List<BatchOrderSummaryByProduct> listTransactionSubBOCustody(Object[] params);

	List<Transaction> listTrxForBatch(Object[] params);

	List<Transaction> listTrxForBatchCustody(Object[] params);

	List<Transaction> listTrxForBatchSwitching(Object[] params);

	List<Transaction> listTrxForBatchSwitchingCustody(Object[] params);
	
	List<BatchOrderSummaryByProduct> listTransactionSubBC(Object[] params);
	
	List<BatchOrderSummaryByProduct> listTransactionSubBCCustody(Object[] params);

	List<Transaction> listTrxForBatchCancellation(Object[] params);

	List<Transaction> listTrxForBatchCancellationCustody(Object[] params);

	List<Transaction> listTrxForBatchCancellationSwitching(Object[] params);

	List<Transaction> listTrxForBatchCancellationSwitchingCustody(Object[] params);
	
	int updateTransaction(Transaction trx);
	
	long countBatchByTrxIdForSubmitSettlement(Object[] o);
	
	long countBatchForBatchCancellation(Object[] o);
	
	long countBatchByTrxId(Object[] o);
	
	long countBatchForBatchOrder(Object[] o);

	int updateBatchByTrxId(Object[] o);

    /**
     * The switching summary has only BO forms, with no BC counterpart like the subscription
     * summaries above.
     */
    List<BatchOrderSummaryByProduct> listTransactionSwiBO(Object[] ob);

    List<BatchOrderSummaryByProduct> listTransactionSwiBOCustody(Object[] ob);

    /**
     * Returns TransactionBatch rows, a different type from the Transaction lists that the
     * batch-order queries above return.
     */
    List<TransactionBatch> listTrxToBatch(Object[] o);
}
