/*
 * Supplies the base approval window with the zul path of the UT disbursement approval screen, read
 * from UT resources by key.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTDisbursementApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -8347695124501918908L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utDisbursementApproval");
	}

}
