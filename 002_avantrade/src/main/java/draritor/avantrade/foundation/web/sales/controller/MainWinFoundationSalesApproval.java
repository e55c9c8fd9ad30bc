/*
 * Approval main window for foundation sales; its only override supplies the resource key of the
 * approval page.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationSalesApproval extends AbstractMainWindowApproval{

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul() {		
		return ResourceHelper.getFoundationResource("zul.foundationSalesApproval");
	}

}
