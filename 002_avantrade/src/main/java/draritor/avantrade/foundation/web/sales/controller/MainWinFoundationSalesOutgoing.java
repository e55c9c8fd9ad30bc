/*
 * Main window for outgoing foundation sales, built on the approval base class with the outgoing
 * sales page.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationSalesOutgoing extends AbstractMainWindowApproval{

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul() {		
		return ResourceHelper.getFoundationResource("zul.commonSalesOutgoing");
	}

}
