/*
 * Points the AVM create window base at the "zul.avmTemplate" page from foundation resources; each
 * of its three template confirm composer hooks returns null instead of a composer class name.
 */
package draritor.avantrade.foundation.web.avmsetup.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAVMCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinAVMTemplateCreate extends AbstractMainWindowAVMCreate {
	
	private static final long serialVersionUID = 2444745895857889482L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.avmTemplate");
	}

	@Override
	protected String initiateConfirmTemplateAVMComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmTemplateComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmTemplateLevelComposer() {
		return null;
	}

}
