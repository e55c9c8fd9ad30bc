/*
 * Dividend rejected main window: gives the shared rejected-window base the UT resource entry for
 * the dividend rejected page.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinDividendRejected extends AbstractMainWindowRejected  {

	private static final long serialVersionUID = 8769234319320331968L;
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utDividendRejected");
	}
}
