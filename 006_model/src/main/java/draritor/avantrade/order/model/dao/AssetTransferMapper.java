/*
 * Mapper contract behind the asset transfer DAO. Object[] parameters carry values by position, in
 * the order the DAO builds them. Single-row lookups return domain objects, counts return int, and
 * the insert returns the mapper's int result.
 */
package draritor.avantrade.order.model.dao;

import draritor.avantrade.fi.model.domain.Coupon;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.foundation.model.domain.SettlementAccount;
import draritor.avantrade.order.model.domain.AssetTransfer;
import draritor.avantrade.order.model.domain.AssetTransferBalance;

import java.math.BigDecimal;
import java.util.List;

public interface AssetTransferMapper {
	
	List<AssetTransferBalance> selectAssetTransferBalanceUT(Object[] params);
	List<AssetTransferBalance> selectAssetTransferBalanceFI(Object[] params);

	BigDecimal getFISellPriceByProductIdAndPriceDate(Object[] params);
	Coupon getCouponByProductIdAndPriceDate(Object[] params);
	
	int countUTActiveTransactions(Object[] params);
	int countFIActiveTransactions(Object[] params);
	
	int insertAssetTransfer(AssetTransfer assetTransfer);
	
	Transaction selectTransactionByContractNo(String contractNo);

	SettlementAccount getSettlementAccountBySettlementAccountNo(String stlAccountNo);
	
	/**
	 * Takes a one-element array with the balance id. The DAO treats a null result as a failed
	 * check.
	 */
	AssetTransferBalance getUTBalanceById(Object[] params);
	AssetTransferBalance getFIBalanceById(Object[] params);
}
