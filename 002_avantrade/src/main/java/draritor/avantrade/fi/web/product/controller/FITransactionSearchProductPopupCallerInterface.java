package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.fi.model.domain.Product;

/**
 * Callback for screens that let the user pick a product.
 */
public interface FITransactionSearchProductPopupCallerInterface {

	/**
	 * Receives the selected product; implementations may throw DraritorException.
	 */
	public void doAfterSelectProduct(Product product) throws DraritorException;

}
