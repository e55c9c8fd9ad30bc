/*
 * Rejected-items main window for IPO creation; its only override supplies the page path stored
 * under the FI resource key zul.fiIpoCreateRejected to the base class.
 */
package draritor.avantrade.fi.web.transaction.ipo.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class FIIPOCreateMainRejectedComposer extends AbstractMainWindowRejected {

	private static final long serialVersionUID = -7159562680275345604L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiIpoCreateRejected");
	}
}
