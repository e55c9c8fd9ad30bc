/*
 * Fills the two AbstractMainWindowCreate hooks from foundation resources: the confirm composer
 * class under "class.AVMCreateConfirmComposer" and the create page under
 * "zul.foundationAVMCreate".
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainAVMCreateComposer extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 8276352459618508076L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.AVMCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationAVMCreate");
	}

}
