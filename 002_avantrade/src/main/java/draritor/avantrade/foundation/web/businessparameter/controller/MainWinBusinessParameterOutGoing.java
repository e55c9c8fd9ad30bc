/*
 * Outgoing container window, built on the approval base, whose create page is the business
 * parameter outgoing resource.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBusinessParameterOutGoing extends AbstractMainWindowApproval {

	
	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.businessParameterOutGoing");
	}
}
