/*
 * Declares settlement queries, each taking an untyped Object array of parameters: three list
 * transactions for buy, coupon and sell settlement, one fetches a settlement by transaction id,
 * and buy and sell each have a per-CIF list plus a count.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.domain.Settlement;

import java.util.List;

public interface SettlementMapper {
	List<Transaction> listTransactionForSettlementBuy(Object[] param);
	List<Transaction> listTransactionForSettlementCoupon(Object[] param);
	List<Transaction> listTransactionForSettlementSell(Object[] param);
	Settlement selectSettlementByTrxId(Object[] param);
	List<Transaction> selectSettlementBuyByCifCode(Object[] param);
	long countSettlementBuyByCif(Object[] param);
	List<Transaction> selectSettlementSellByCifCode(Object[] param);
	long countSettlementSellByCif(Object[] param);
}
