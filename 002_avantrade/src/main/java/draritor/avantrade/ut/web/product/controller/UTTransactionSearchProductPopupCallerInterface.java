package draritor.avantrade.ut.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.ut.model.domain.Product;

/**
 * Callback for parents of the product search popup, called with the product the user picked.
 */
public interface UTTransactionSearchProductPopupCallerInterface {

	/*
	* apabila telah berhasil select product
    * @param model
    * @throws DraritorException
    */
	void doAfterSelectProduct(Product model)
			throws DraritorException;
}
