/*
 * Main window for rejected foundation sales, built on the rejected base class with the rejected
 * sales page.
 */
package draritor.avantrade.foundation.web.sales.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationSalesRejected extends AbstractMainWindowRejected{

	private static final long serialVersionUID = 1L;
	

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.commonSalesRejected");
	}
	
}
