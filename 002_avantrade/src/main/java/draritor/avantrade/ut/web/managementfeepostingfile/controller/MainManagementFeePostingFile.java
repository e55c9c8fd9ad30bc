/*
 * Sets up the search main window for management fee posting files by resolving its page from the
 * UT resource bundle, and supplies null for both the edit and delete confirm composers.
 */
package draritor.avantrade.ut.web.managementfeepostingfile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainManagementFeePostingFile extends AbstractMainWindowSearch {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utManagementFeePostingFileSearch");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

}
