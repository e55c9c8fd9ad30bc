/*
 * Gives the shared create main window two fi resources through its hooks: the counter-party create
 * page, and the name of the confirm composer class to use after entry.
 */
package draritor.avantrade.fi.web.counterparty.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFICounterPartyCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;

	protected String initiateConfirmComposer() {
		return ResourceHelper.getFiResource("class.FICounterPartyCreateConfirmComposer");
	}

	protected String initiateCreateZul() {
		return ResourceHelper.getFiResource("zul.fiCounterPartyCreate");
	}

}
