/*
 * Declares the MyBatis data-access calls for transactions: inserting, updating and resubmitting
 * them, inserting IPO records and documents, looking them up by id or contract number, and
 * querying products, sell candidates, buy face-value totals, asset-transfer checks and booking
 * windows.
 */
package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.BookingWindow;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.session.RowBounds;

public interface TransactionMapper {

	Transaction selectTransactionById(Object[] params);

	int insertTransaction(Transaction trx);

	int insertIPO(Transaction trx);

	int updateTransaction(Transaction trx);
	
	int updateTransactionForResubmit(Transaction trx);

	int insertTransactionDocument(Object[] params);

	long countProductForBuy(Object[] params);

	/**
	 * RowBounds makes MyBatis skip an offset and cap the rows returned, so callers can page
	 * through the products.
	 */
	List<Product> selectProductByAccName(Object[] params, RowBounds rb);

	List<Transaction> listTransactionForSell(Object[] params);

	BigDecimal sumBuyTransactionFaceValue(Object[] params);

	List<Transaction> selectAllTransaction();

	Transaction selectTransactionByContractNo(String contractNo);

	int checkAssetTransfer(Object[] arr);

	List<BookingWindow> selectBookingWindowByProductId(Object[] params);

}
