/*
 * Overrides the base rejected window's page hook, returning the UT resource resolved from the
 * switching-fee posting-file rejected page key.
 */
package draritor.avantrade.ut.web.switchingfeepostingfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainSwitchingFeePostingFileRejected extends AbstractMainWindowRejected{

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSwitchingFeePostingFileRejected");
	}
	
}
