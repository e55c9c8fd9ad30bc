/*
 * Supplies the generic create/confirm main window with its create page and confirm composer, both
 * resolved by key from the unit-trust resources.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class UTUploadFileMainWindowComposer extends AbstractMainWindowCreate {

	private static final long serialVersionUID = -4809996263252976952L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utUploadFile");
	}
	
	@Override
	protected String initiateConfirmComposer(){
		return ResourceHelper.getUtResource("class.UTUploadFileComposer");
	}

}
