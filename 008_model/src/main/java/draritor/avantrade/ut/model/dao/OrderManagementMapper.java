/*
 * Declares order-management queries that each take one Object[] of positional parameters and
 * return a count, a single row, or a list of summaries or transactions. Callers must fill the
 * positions in the order the mapped statements read them.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.OrderManagementSummary;
import draritor.avantrade.ut.model.domain.OrderManagementTransaction;
import draritor.avantrade.ut.model.domain.Transaction;

import java.util.List;

public interface OrderManagementMapper {

	List<OrderManagementTransaction> searchTransactionByProductId(Object[] param);

	long countOrderManagementByTrxId(Object[] param);

	OrderManagementTransaction searchTransactionFromAVM(Object[] param);

	Cancellation searchDateTransaction(Object[] param);

	/**
	 * Receives process status, trx type, the current date and the redemption cut-off code from
	 * OrderManagementDAO.searchTransaction.
	 */
	List<OrderManagementSummary> searchTransaction(Object[] param);

	List<OrderManagementSummary> listOrderManagementSummaryApproval(Object[] param);


	List<OrderManagementSummary> listOrderManagementSummaryApprovalIncoming(Object[] param);

	List<OrderManagementSummary> listOrderManagementSummaryApprovalOutgoing(Object[] param);

	List<Transaction> listCancellationbyProductForApproval(Object[] param);


	List<Transaction> listCancellationbyProductForApprovalIncoming(Object[] param);


	List<Transaction> listCancellationbyProductForApprovalOutgoing(Object[] param);


}
