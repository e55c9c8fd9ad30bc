/*
 * Main window composer that names, through ResourceHelper, the management-fee upload page as its
 * create page.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class UTManagementFeeUploadMainComposer extends AbstractMainWindow {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utManagementFeeUpload");
	}

}
