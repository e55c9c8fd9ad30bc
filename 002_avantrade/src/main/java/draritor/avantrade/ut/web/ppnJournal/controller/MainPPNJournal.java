/*
 * Main window for the PPN journal, which supplies two UT resource keys to
 * AbstractMainWindowCreate: one for the confirm composer class and one for the search zul.
 */
package draritor.avantrade.ut.web.ppnJournal.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainPPNJournal extends AbstractMainWindowCreate {

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.PPNConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.PPNJournalSearch");
	}

}
