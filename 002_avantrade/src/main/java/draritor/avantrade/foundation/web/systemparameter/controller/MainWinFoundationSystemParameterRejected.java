/*
 * Main window for rejected system parameter records, which supplies its page from the
 * zul.foundationSystemParameterRejected key; the resubmit confirm composer casts its parent to
 * this window's base type.
 */
package draritor.avantrade.foundation.web.systemparameter.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * 
 * REJECTED MAIN WINDOW for System Parameter
 *
 */
public class MainWinFoundationSystemParameterRejected extends
		AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationSystemParameterRejected");
	}

}
