/*
 * Uses the same "zul.avmTemplate" page as MainWinAVMTemplateCreate, but through the create window
 * base, with the confirm composer class read from "class.AVMTemplateConfirmComposer".
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinAVMTemplateCreateComposer extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 8276352459618508076L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.AVMTemplateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.avmTemplate");
	}

}
