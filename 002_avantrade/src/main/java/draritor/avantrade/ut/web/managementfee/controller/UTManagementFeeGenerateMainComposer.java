/*
 * Supplies the fee generation page resource as the create page of a main window.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class UTManagementFeeGenerateMainComposer extends AbstractMainWindow {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utManagementFeeGenerate");
	}

}
