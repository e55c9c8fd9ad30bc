/*
 * Create-style main window for updating security prices. It supplies the update ZUL path and the
 * confirm composer class name, both read from FI resources.
 */
package draritor.avantrade.fi.web.securityprice.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinSecurityPriceUpdate extends AbstractMainWindowCreate {
	private static final long serialVersionUID = 7863705756494304714L;
	
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFiResource("class.SecurityPriceUpdateConfirmComposer");
	}

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiSecurityPriceUpdate");
	}
}
