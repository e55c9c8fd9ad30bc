/*
 * Main rejected window for product closures; it gives the shared rejected base class the
 * rejected-page resource to load.
 */
package draritor.avantrade.ut.web.productclosure.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class UtProductClosureMainRejectedComposer extends AbstractMainWindowRejected {
	
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.ProductClosureRejected");
	}
	
}
