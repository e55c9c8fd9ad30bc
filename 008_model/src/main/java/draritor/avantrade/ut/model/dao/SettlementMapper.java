/*
 * MyBatis mapper for settlement listing, approval and cancel-approval queries, plus a few writes.
 * The approval queries form three levels: branch or selling-agent summaries return
 * SettlementSummaryByBranch, drill-downs return SettlementSummaryByProduct, and the per-product
 * level returns individual Transaction rows. Most groups come as a base, Incoming and Outgoing
 * triple sharing one parameter and return type. Parameters are passed as a positional Object array
 * whose element order the mapped SQL fixes, so every caller must build the array in that order.
 */
package draritor.avantrade.ut.model.dao;

import draritor.avantrade.foundation.model.domain.Settlement;
import draritor.avantrade.ut.model.domain.SettlementSummaryByBranch;
import draritor.avantrade.ut.model.domain.SettlementSummaryByProduct;
import draritor.avantrade.ut.model.domain.Transaction;

import java.util.Date;
import java.util.List;

public interface SettlementMapper {
	
	List<SettlementSummaryByProduct> listTransactionSubSettlementbyProduct(Object[] param);
	List<SettlementSummaryByProduct> listTransactionSubSettlementbyALLProduct(Object[] param);
	List<SettlementSummaryByProduct> listTransactionRedSettlementbyALLProduct(Object[] param);
	
	List<SettlementSummaryByProduct> listTransactionSubSettlementbyProductAndSellingAgent(Object[] param);
	
	/**
	 * Returns the affected row count. With setRedemtionSettlementFinish and updateRetryCount, it
	 * is one of only three writes in this mapper.
	 */
	int submitSettlement(Object[] param);
	
	List<SettlementSummaryByBranch> listTransactionSubSettlementbyBranch(Object[] param);
	
	List<SettlementSummaryByBranch> listTransactionSubSettlementbySellingAgent(Object[] param);
	
	List<Transaction> listTransactionbyBranchandProduct_prestl(Object[] param);

	List<Transaction> listTransactionbyBranchandProduct_prestlBySellingAgent(Object[] param);

	/**
	 * The only method here that takes no parameter at all.
	 */
	List<SettlementSummaryByProduct> listTransactionSubBO();
	
	List<SettlementSummaryByBranch> listSettlementSummaryApproval(Object[] param);
	List<SettlementSummaryByBranch> listSettlementSummaryApprovalIncoming(Object[] param);
	List<SettlementSummaryByBranch> listSettlementSummaryApprovalOutgoing(Object[] param);
	
	List<SettlementSummaryByBranch> listSettlementSummaryApprovalBySellingAgent(Object[] param);
	List<SettlementSummaryByBranch> listSettlementSummaryApprovalBySellingAgentIncoming(Object[] param);
	List<SettlementSummaryByBranch> listSettlementSummaryApprovalBySellingAgentOutgoing(Object[] param);
	
	/**
	 * listSettlementAllProductApprovalIncoming has no base or Outgoing partner, unlike the other
	 * groups in this level.
	 */
	List<SettlementSummaryByProduct> listSettlementbyBranchApproval(Object[] param);
	List<SettlementSummaryByProduct> listSettlementbyBranchApprovalIncoming(Object[] param);
	List<SettlementSummaryByProduct> listSettlementbyBranchApprovalOutgoing(Object[] param);
	List<SettlementSummaryByProduct> listSettlementAllProductApprovalIncoming(Object[] param);
	
	List<SettlementSummaryByProduct> listSettlementbySellingAgentApproval(Object[] param);
	List<SettlementSummaryByProduct> listSettlementbySellingAgentApprovalIncoming(Object[] param);
	List<SettlementSummaryByProduct> listSettlementbySellingAgentApprovalOutgoing (Object[] param);
	
	List<Transaction> listSettlementbyProductForApproval(Object[] param);
	List<Transaction> listSettlementbyProductForApprovalIncoming(Object[] param);
	List<Transaction> listSettlementbyProductForApprovalOutgoing(Object[] param);
	/**
	 * listAllSettlementbyProductForApprovalIncoming likewise exists only in its Incoming form.
	 */
	List<Transaction> listAllSettlementbyProductForApprovalIncoming(Object[] param);
	
	List<Transaction> listSettlementbyProductAndSellingAgentForApproval(Object[] param);
	List<Transaction> listSettlementbyProductAndSellingAgentForApprovalIncoming(Object[] param);
	List<Transaction> listSettlementbyProductAndSellingAgentForApprovalOutgoing(Object[] param);
	
	/**
	 * The cancel-approval groups mirror the approval hierarchy above, each as a base, Incoming and
	 * Outgoing triple. They have no counterparts for the two All...Incoming queries.
	 */
	List<SettlementSummaryByBranch> listSettlementCancelSummaryApproval(Object[] param);
	List<SettlementSummaryByBranch> listSettlementCancelSummaryApprovalIncoming(Object[] param);
	List<SettlementSummaryByBranch> listSettlementCancelSummaryApprovalOutgoing(Object[] param);
	
	List<SettlementSummaryByBranch> listSettlementCancelSummaryApprovalBySellingAgent(Object[] param);
	List<SettlementSummaryByBranch> listSettlementCancelSummaryApprovalBySellingAgentIncoming(Object[] param);
	List<SettlementSummaryByBranch> listSettlementCancelSummaryApprovalBySellingAgentOutgoing(Object[] param);
	
	List<SettlementSummaryByProduct> listSettlementCancelbyBranchApproval(Object[] param);
	List<SettlementSummaryByProduct> listSettlementCancelbyBranchApprovalIncoming(Object[] param);
	List<SettlementSummaryByProduct> listSettlementCancelbyBranchApprovalOutgoing(Object[] param);
	
	List<SettlementSummaryByProduct> listSettlementCancelApprovalbySellingAgent(Object[] param);
	List<SettlementSummaryByProduct> listSettlementCancelApprovalbySellingAgentIncoming(Object[] param);
	List<SettlementSummaryByProduct> listSettlementCancelApprovalbySellingAgentOutgoing(Object[] param);
	
	List<Transaction> listSettlementCancelbyProductForApproval(Object[] param);
	List<Transaction> listSettlementCancelbyProductForApprovalIncoming(Object[] param);
	List<Transaction> listSettlementCancelbyProductForApprovalOutgoing(Object[] param);
	
	List<Transaction> listSettlementCancelbyProductAndSellingAgentForApproval(Object[] param);
	List<Transaction> listSettlementCancelbyProductAndSellingAgentForApprovalIncoming(Object[] param);
	List<Transaction> listSettlementCancelbyProductAndSellingAgentForApprovalOutgoing(Object[] param);
	
	List<Settlement> getSettlementsByTrxSettlementId(Object[] params);
	/**
	 * Takes a single Date bound directly as the statement parameter instead of an Object array;
	 * the int is the number of rows updated.
	 */
	int setRedemtionSettlementFinish(Date nav_date);
	List<Transaction> listTrxRedSettlementByParam(Object[] params);
	List<Transaction> listTrxLiqSettlementByParam (Object[] params);
	List<Transaction> listDRIPTransaction_prestl (Object[] params);
	/**
	 * Declared void, so the caller gets no row count and cannot tell whether any record matched.
	 */
	void updateRetryCount(Object[] params);
	List<Transaction> listDRIPTransactionFailedStl(Object[] params);
}
