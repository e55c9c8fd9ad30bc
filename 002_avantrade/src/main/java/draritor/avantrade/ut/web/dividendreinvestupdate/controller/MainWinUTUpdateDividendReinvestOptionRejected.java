/*
 * Rejected-view main window for the dividend reinvest option update, built on
 * AbstractMainWindowRejected, which gets its ZUL reference from initiateCreateZul through
 * ResourceHelper.getUtResource.
 */
package draritor.avantrade.ut.web.dividendreinvestupdate.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTUpdateDividendReinvestOptionRejected extends
		AbstractMainWindowRejected {

	private static final long serialVersionUID = 1L;

	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.AbstractMainWindowRejected#initiateCreateZul()
	 */
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.UTUpdateDividendReinvestedOptionRejected");
	}

}
