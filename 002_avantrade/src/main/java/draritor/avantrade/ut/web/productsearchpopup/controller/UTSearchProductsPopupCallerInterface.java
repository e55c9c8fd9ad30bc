/*
 * Callback that the product search popup invokes with the checked products and the investment
 * manager id in use.
 */
package draritor.avantrade.ut.web.productsearchpopup.controller;

import draritor.avantrade.ut.model.domain.Product;

import java.util.List;
import java.util.UUID;

public interface UTSearchProductsPopupCallerInterface {

    public void doAfterSelectProduct(List<Product> selectedProduct, UUID newInvManagerId);
}
