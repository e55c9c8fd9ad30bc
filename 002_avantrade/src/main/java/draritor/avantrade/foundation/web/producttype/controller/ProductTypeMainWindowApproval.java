/*
 * Supplies the approval main window with the product type approval page path, read from foundation
 * resources under the key zul.productTypeApproval.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class ProductTypeMainWindowApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.productTypeApproval");
	}

}
