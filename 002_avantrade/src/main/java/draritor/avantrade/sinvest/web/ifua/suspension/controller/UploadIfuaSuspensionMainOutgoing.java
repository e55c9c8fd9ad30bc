/*
 * Approval main window for outgoing IFUA suspension uploads; its one override, initiateCreateZul,
 * returns the page path looked up in the Sinvest resources under zul.UploadIfuaSuspensionOutgoing.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

public class UploadIfuaSuspensionMainOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -335824244400672199L;

	@Override
	protected String initiateCreateZul() {
		return SinvestResourceHelper.getSinvestResource("zul.UploadIfuaSuspensionOutgoing");
	}
	
}
