package draritor.avantrade.ut.model.dao;

import draritor.avantrade.ut.model.domain.SubscriptionMoneyTransfer;
import draritor.avantrade.ut.model.domain.TrxSubscriptionMoneyTransfer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;

/**
 * 
* Subscription money transfer Mapper
 *
 */
public interface SubscriptionMoneyTransferMapper {
	
	
	/**
	 * list of SubscriptionMoneyTransfer
	 * @param params[] of navDate, investmentManagerId, currency
	 * @return el of list
	 */
	ArrayList<SubscriptionMoneyTransfer> listSubscriptionMoneyTransfer (
		Object []params, RowBounds rb);
	
	/**
	 * count subscription money transfers
	 * @param params[] of navDate, investmentManagerId, currency
	 * @return the total of counted subscription money transfers
	 */
	int countSubscriptionMoneyTransfer( Object []params);
	
	/**
	 * insert new TrxSubscriptionMoneyTransfer data
	 * 
	 * @param trx
	 * @return int
	 */
	int insertTrxSubscriptionMoneyTransfer(TrxSubscriptionMoneyTransfer trx);

	/**
	 * insert new TrxSubscriptionMoneyTransferDetail data
	 * 
	 * @param trx
	 * @return int
	 */
	int insertTrxSubscriptionMoneyTransferDetail(TrxSubscriptionMoneyTransfer trx);

	/**
	 * update TrxSubscriptionMoneyTransfer data
	 * 
	 * @param trx
	 * @return int
	 */
	int updateTrxSubscriptionMoneyTransferStatus(TrxSubscriptionMoneyTransfer trx);
	
	/**
	 * summary by investment manager
	 * 
	 * @param paramMap
	 * @return list of summary rows
	 */
	List<Map<String, Object>> subsMoneyTransferSummaryByInvManager(Map<String, Object> paramMap);
	
	/**
	 * summary by investment manager
	 * Outgoing
	 * 
	 * @param param
	 * @return list of summary rows
	 */
	List<Map<String, Object>> subsMoneyTransferSummaryByInvManagerOutgoing(Map<String, Object> param);
	
}
