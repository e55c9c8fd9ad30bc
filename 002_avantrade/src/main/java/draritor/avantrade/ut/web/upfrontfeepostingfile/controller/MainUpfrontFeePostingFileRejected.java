/*
 * Rejected main window for upfront fee posting files, naming the page that its rejected-window
 * parent class loads as its create page.
 */
package draritor.avantrade.ut.web.upfrontfeepostingfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainUpfrontFeePostingFileRejected extends AbstractMainWindowRejected{

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utUpfrontFeePostingFileRejected");
	}

}
