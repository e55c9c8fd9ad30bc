/*
 * Gives the base rejected window the zul path of the UT disbursement rejected screen, read from UT
 * resources.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTDisbursementRejected extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 2850183543610969570L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utDisbursementRejected");
	}

}
