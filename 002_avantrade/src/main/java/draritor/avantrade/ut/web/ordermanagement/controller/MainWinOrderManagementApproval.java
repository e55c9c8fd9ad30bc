package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * Main Window controller of Order Management Approval Page
 *
 */
public class MainWinOrderManagementApproval extends AbstractMainWindowApproval {

	/**
	 * JDK generated serial version UID
	 */
	private static final long serialVersionUID = 1199485789596316960L;

	/**
	 * This method is used for getting the zul file name to be initiated for
	 * this search page
	 * 
	 * @return string of zul file
	 */
	protected String initiateCreateZul() {
		// Zul name is looked up by key in the ut resources, so the key must exist there.
		return ResourceHelper
				.getUtResource("zul.utOrderManagementApproval");
	}

}
