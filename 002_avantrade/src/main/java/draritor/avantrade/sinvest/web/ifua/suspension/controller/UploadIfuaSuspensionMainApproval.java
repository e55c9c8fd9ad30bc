/*
 * Approval main window for IFUA suspension uploads. It supplies the base approval window with one
 * thing, the path of the approval page, read from the sinvest resources by key.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

public class UploadIfuaSuspensionMainApproval extends AbstractMainWindowApproval{
	
	private static final long serialVersionUID = 9060886547656744047L;

	@Override
	protected String initiateCreateZul(){
		return SinvestResourceHelper.getSinvestResource( "zul.UploadIfuaSuspensionApproval" );
	}

}
