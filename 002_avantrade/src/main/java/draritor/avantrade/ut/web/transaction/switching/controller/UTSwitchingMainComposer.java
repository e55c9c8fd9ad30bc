/*
 * Names the confirm composer class and the create page for the unit trust switching main window;
 * the superclass uses both to build that window.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class UTSwitchingMainComposer extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;

	/**
	 * Both values come from UT resource keys, so changing the key value changes the class that is
	 * loaded.
	 */
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTSwitchingConfirmComposer");
	}

	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utSwitchingCreate");
	}


}
