package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.domain.TransactionSummaryByProduct;

import java.util.List;

/**
 * Methods take arguments by position in an Object array, and status and type codes go in as short.
 * The check methods return 1 if a match exists and 0 otherwise. The Incoming and Outgoing variants
 * receive [map, categoryId] from CoolingOffDAO, and the map keys must match the names used by the
 * queries. Incoming uses approverId, trxType and actionType. Outgoing uses submitterId, trxType,
 * trxStatus, submitActionType and resubmitActionType. Only one of the branch or selling-agent
 * variants is called on a given installation, chosen by the application type parameter.
 */
public interface CoolingOffMapper {

	/**
	 * Retrieve list of user transaction which transaction status = 'allocated'.
	 * @param params is an array that contains:
						- Customer id as UUID
						- Transaction status as short
						- Product Id as UUID
						- Investment Account Id as UUID
	 * @return list of {@link Transaction}
	 */
	public List<Transaction> selectTransactionByFirstSubs(Object[] params);
	
	/**
	 * Check whether the user has transaction except subscription with status 'allocated'.
	 * 
	 * @param params an array of parameters as follows: 
	 * 					- customerId of type UUID
	 * 					- productId of type UUID
	 * 					- a status of type short
	 * @return 1 if exist and 0 if not exist
	 */
	public int checkTrxExceptSubs(Object[] params);
	
	/**
	 * Check whether the user has pending transaction in same product and different transaction type. 
	 * 
	 * @param params an array of parameters as follows: 
	 * 					- customerId of type UUID
	 * 					- productId of type UUID
	 * 					- a type of type short
	 * 					- a status of first type short (ALLOCATED)
	 * 					- a status of second type short (CANCELLED)
	 * @return 1 if exist and 0 if not exist
	 */
	public int checkPendingTrx(Object[] params);
	
	/**
	 * Get list of {@link TransactionSummaryByProduct} that require cooling off review affected to branch.
	 * 
	 * @param params is an array that contains :
							- list of {@link Transaction} ids
	 * @return a list of UT Cancellation transaction with their details 
	 */
	public List<TransactionSummaryByProduct> listCoolingOffTransactionByBranch(Object[] params);
	
	/**
	 * Get list of {@link TransactionSummaryByProduct} that require cooling off review affected to branch.
	 * 
	 * @param params is an array that contains :
	 * @return a list of cooling off incoming transactions with detail information
	 */
	public List<TransactionSummaryByProduct> listCoolingOffTransactionByBranchIncoming(Object[] params);
	
	/**
	 * Get list of {@link TransactionSummaryByProduct} that require cooling off review affected to branch.
	 * 
	 * @param params is an array that contains :
	 * @return a list of cooling off outgoing transactions with detail information
	 */
	public List<TransactionSummaryByProduct> listCoolingOffTransactionByBranchOutgoing(Object[] params);
	
	/**
	 * Get list of {@link TransactionSummaryByProduct} that require cooling off review affected to selling agent.
	 * 
	 * @param params is an array that contains :
	 * 		- List of {@link Transaction} ids.
	 * 		- category Id of UT.
	 * @return a list of UT Cancellation transaction with their details 
	 */
	public List<TransactionSummaryByProduct> listCoolingOffTransactionBySellingAgent(Object[] params);
	
	/**
	 * Get list of {@link TransactionSummaryByProduct} that require cooling off review affected to selling agent.
	 * 
	 * @param params is an array that contains :
	 * 		- List of {@link Transaction} ids.
	 * 		- category Id of UT.
	 * @return a list of UT Cancellation transaction with their details 
	 */
	public List<TransactionSummaryByProduct> listCoolingOffTransactionBySellingAgentIncoming(Object[] params);
	
	/**
	 * Get list of {@link TransactionSummaryByProduct} that require cooling off review affected to selling agent.
	 * 
	 * @param params is an array that contains :
	 * 		- List of {@link Transaction} ids.
	 * 		- category Id of UT.
	 * @return a list of UT Cancellation transaction with their details 
	 */
	public List<TransactionSummaryByProduct> listCoolingOffTransactionBySellingAgentOutgoing(Object[] params);
}
