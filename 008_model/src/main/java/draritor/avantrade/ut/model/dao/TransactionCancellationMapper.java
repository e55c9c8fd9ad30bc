package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionCancellationByProduct;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

/**
 * 
* Transaction Cancellation Mapper
 *
 */
public interface TransactionCancellationMapper {
	
	/**
	 * list of Transaction
	 * @param params[] of cif, trxNo, trxDate, startDate, invAccountNoSA
	 * @return el of list
	 */
	List<Transaction> listTransactions(Object []params, RowBounds rb);
	
	/**
	 * list of products of transaction cancellation
	 * 
	 * @param param
	 * @return products
	 */
	List<TransactionCancellationByProduct> listTrxCanSummary(Map<String, Object> param);
	
	/**
	 * list of incoming transaction cancellations of a product
	 * 
	 * @param param
	 * @return transactions
	 */
	List<Transaction> listTrxCanByProductIncoming(Map<String, Object> param);
	
	/**
	 * count transaction
	 * @param params[] of cif, trxNo, trxDate, startDate, invAccountNoSA
	 * @return count of transaction
	 */
	Long countTransaction(Object[] params);
	
	/**
	 * cancel settlement of the transaction
	 * @param params
	 * @return update result
	 */
	int cancelSettlement(Object[] params);

}
