/*
 * An approval main window whose only change to AbstractMainWindowApproval is the page it opens,
 * read from the Sinvest resource key zul.invFundUploadApproval.
 */
package draritor.avantrade.sinvest.web.importdata.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

public class MainWinUploadInvFundApproval extends AbstractMainWindowApproval {

	private static final long serialVersionUID = 9060886547656744047L;
	
	@Override
	protected String initiateCreateZul() {				
		return SinvestResourceHelper.getSinvestResource("zul.invFundUploadApproval");
	}	
}
