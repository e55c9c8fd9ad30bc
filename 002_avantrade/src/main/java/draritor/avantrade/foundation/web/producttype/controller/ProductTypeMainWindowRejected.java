/*
 * Gives the rejected-items main window the product type rejected page path, read from foundation
 * resources under the key zul.ProductTypeRejected.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class ProductTypeMainWindowRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.ProductTypeRejected");
	}
}
