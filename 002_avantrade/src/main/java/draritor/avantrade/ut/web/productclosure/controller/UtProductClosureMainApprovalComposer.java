/*
 * Main approval window for product closures; it gives the shared approval base class the approval
 * page resource to load.
 */
package draritor.avantrade.ut.web.productclosure.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class UtProductClosureMainApprovalComposer extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.ProductClosureApproval");
	}
	
}
