/*
 * Gives the shared rejected-items main window the customer personal file upload rejected page,
 * resolved from UT resources, as its create zul.
 */
package draritor.avantrade.ut.web.utfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTUploadCustomerPersonalFileRejected extends AbstractMainWindowRejected {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utUploadCustomerPersonalFileRejected");
	}

}
