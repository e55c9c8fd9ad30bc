/*
 * Reuses the base approval window for outgoing UT disbursements, supplying only the zul path read
 * from UT resources.
 */
package draritor.avantrade.ut.web.disbursement.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTDisbursementOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -311931797415199338L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utDisbursementOutgoing");
	}

}
