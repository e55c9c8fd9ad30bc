/*
 * Main window for system parameter approval; its only change to the base window is the page it
 * creates, looked up under the zul.foundationSystemParameterApproval key.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * 
 * APPROVAL MAIN WINDOW for System Parameter
 *
 */
public class MainWinFoundationSystemParameterApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationSystemParameterApproval");
	}
}
