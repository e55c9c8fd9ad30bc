/*
 * Overrides the base approval window's page hook, returning the UT resource resolved from the
 * switching-fee posting-file outgoing page key.
 */
package draritor.avantrade.ut.web.switchingfeepostingfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainSwitchingFeePostingFileOutgoing extends AbstractMainWindowApproval {
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSwitchingFeePostingFileOutgoing");
	}
}
