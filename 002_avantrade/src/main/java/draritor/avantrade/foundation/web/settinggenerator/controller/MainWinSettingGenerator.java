/*
 * Main create window for setting generators, supplying the create page and its create confirm
 * composer to the shared create window base.
 */
package draritor.avantrade.foundation.web.settinggenerator.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinSettingGenerator extends AbstractMainWindowCreate {
	
	private static final long serialVersionUID = -2674715322587363215L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getFoundationResource("class.FoundationSettingGeneratorCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.settingGeneratorCreate");
	}

}
