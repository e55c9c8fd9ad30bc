/*
 * Gives the rejected window base, the parent type FoundationApprovalModelResubmitConfirmComposer
 * casts to, the page under "zul.foundationApprovalModelRejected".
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationAppovalModelRejectedComposer extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 6431456536624332212L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationApprovalModelRejected");
	}

}
