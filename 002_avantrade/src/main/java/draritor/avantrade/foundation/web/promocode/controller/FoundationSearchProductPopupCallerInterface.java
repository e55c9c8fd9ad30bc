/*
 * Callback contract for a product search popup handing the selected products to its caller.
 */
package draritor.avantrade.foundation.web.promocode.controller;

import draritor.avantrade.foundation.model.domain.Product;

import java.util.List;

public interface FoundationSearchProductPopupCallerInterface {
	void doAfterSelectProduct(List<Product> listProduct);
}
