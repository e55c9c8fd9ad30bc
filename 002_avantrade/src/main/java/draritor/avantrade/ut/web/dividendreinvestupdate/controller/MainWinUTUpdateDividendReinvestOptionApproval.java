/*
 * Main window for the approval view of the dividend reinvest option update; it gives its base
 * class AbstractMainWindowApproval the ZUL reference that ResourceHelper.getUtResource returns for
 * its key.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTUpdateDividendReinvestOptionApproval extends
		AbstractMainWindowApproval {

	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowApproval#initiateCreateZul()
	 */
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.UTUpdateDividendReinvestedOptionApproval");
	}

}
