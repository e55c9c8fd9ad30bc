/*
 * Gives the shared rejected main window its UT NAV rejected list page, looked up by key from the
 * UT resources.
 */
package draritor.avantrade.ut.web.nav.authorization;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTNavRejectedComposer extends AbstractMainWindowRejected {

	private static final long serialVersionUID = 319142736170476396L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utNAVRejectedList");
	}

}
