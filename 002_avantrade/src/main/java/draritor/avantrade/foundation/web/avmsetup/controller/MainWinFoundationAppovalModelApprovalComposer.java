/*
 * Gives the approval window base the page read from the "zul.foundationApprovalModelApproval"
 * foundation resource and overrides nothing else.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationAppovalModelApprovalComposer extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 6431456536624332212L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationApprovalModelApproval");
	}

}
