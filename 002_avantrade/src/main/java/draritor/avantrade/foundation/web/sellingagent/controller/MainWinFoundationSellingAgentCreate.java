/*
 * Create main window for selling agents; it gives the base create window the tab-create zul key
 * and the class key of its create-confirmation composer.
 */
package draritor.avantrade.foundation.web.sellingagent.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationSellingAgentCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationSellingAgentCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationSellingAgentTabCreate");
	}
}
