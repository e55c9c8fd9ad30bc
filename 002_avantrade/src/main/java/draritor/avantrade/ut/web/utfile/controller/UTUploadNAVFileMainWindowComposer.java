/*
 * Supplies the NAV upload main window with its create page zul and its confirm composer setting,
 * both looked up by key from the UT resources rather than written here.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class UTUploadNAVFileMainWindowComposer extends AbstractMainWindowCreate {

	private static final long serialVersionUID = -4809996263252976952L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utUploadNAVFile");
	}

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTUploadNAVFileComposer");
	}
}
