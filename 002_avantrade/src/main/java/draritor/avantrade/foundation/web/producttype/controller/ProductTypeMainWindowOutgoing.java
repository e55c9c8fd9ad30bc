/*
 * Reuses the approval main window for the outgoing product type list and returns the page path
 * stored under zul.ProductTypeOutgoing in foundation resources.
 */
package draritor.avantrade.foundation.web.producttype.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class ProductTypeMainWindowOutgoing extends AbstractMainWindowApproval{

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.ProductTypeOutgoing");
	}
}
