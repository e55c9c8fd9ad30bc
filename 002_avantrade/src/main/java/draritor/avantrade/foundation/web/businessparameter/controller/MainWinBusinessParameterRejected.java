/*
 * Rejected-items container window whose create page is the business parameter rejected resource,
 * used by the resubmit screens.
 */
package draritor.avantrade.foundation.web.businessparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBusinessParameterRejected extends AbstractMainWindowRejected {
	
	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.businessParameterRejected");
	}

}
