/*
 * Callback the product search popup calls with the single product the user picked.
 */
package draritor.avantrade.ut.web.product.controller;

import draritor.avantrade.ut.model.domain.Product;

public interface UTProductSearchProductPopupCallerInterface {

	public abstract void doAfterSelectProduct(Product product);
}
