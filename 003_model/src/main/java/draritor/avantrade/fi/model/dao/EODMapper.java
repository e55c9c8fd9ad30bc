package draritor.avantrade.fi.model.dao;

import draritor.avantrade.fi.model.domain.EOD;
import draritor.avantrade.fi.model.domain.Product;

import java.util.Date;
import java.util.List;

/**
 * Specify SQL syntax for the End Of Day process
 * 
 */
public interface EODMapper {

	/**
	 * Checks last EOD from the database
	 * 
	 * @return the last EOD date
	 */
	public String selectLastEOD();

	/**
	 * Check any pending transaction on the eod date input
	 * 
	 * @param eod
	 */
	public void checkPendingTransactions(EOD eod);

	/**
	 * Like checkPendingTransactions, this must set the status on the passed EOD when the check
	 * fails and leave it null otherwise (an OUT parameter: the statements run as callable updates,
	 * so they return nothing). EODProcessDAO runs the checks in order, stopping at the first status set.
	 */
	public void checkPendingSettlement(EOD eod);

	/**
	 * Same status rule as checkPendingSettlement.
	 */
	public void checkPendingClosingPrice(EOD eod);

	/**
	 * Same status rule as checkPendingSettlement.
	 */
	public void checkClosingPrice(EOD eod);

	/**
	 * Same status rule as checkPendingSettlement. This is the last check before processEOD.
	 */
	public void checkBenchmarkReference(EOD eod);

	/**
	 * Process End Of Day on the eod date input
	 * 
	 * @param eod
	 */
	public void processEOD(EOD eod);

	/**
	 * Selects List of maturing products from database
	 * 
	 * @param eodDate
	 * @return List of Product
	 */
	public List<Product> listProductMatures(Date eodDate);

	/**
	 * Selects List of products with coupons from database
	 * 
	 * @param eodDate
	 * @return List of Product
	 */
	public List<Product> listProductCoupons(Date eodDate);

	/**
	 * Count pending asset transfers in database
	 * 
	 * @param params
	 * @return the number of pending asset transfers
	 */
	public int checkPendingAssetTransfer(Object[] params);

	/**
	 * Count transactions still in a pre process in database
	 * 
	 * @param params
	 * @return the number of such transactions
	 */
	public int checkPreTransaction(Object[] params);

}
