/*
 * Like the upload approval window, but it resolves its page from the key
 * zul.invFundUploadOutgoing; all other window behaviour comes from AbstractMainWindowApproval.
 */
package draritor.avantrade.sinvest.web.importdata.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

public class MainWinUploadInvFundOutgoing extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -335824244400672199L;
	
	@Override
	protected String initiateCreateZul() {				
		return SinvestResourceHelper.getSinvestResource("zul.invFundUploadOutgoing");
	}
	
}
