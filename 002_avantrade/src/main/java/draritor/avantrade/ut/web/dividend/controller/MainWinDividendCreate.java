/*
 * Dividend create main window: gives the shared create-window base the dividend create page and
 * the resource entry naming the class of its confirmation composer.
 */
package draritor.avantrade.ut.web.dividend.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinDividendCreate extends AbstractMainWindowCreate {
	private static final long serialVersionUID = -4565007058141219240L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTDividendCreateConfirmationComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utDividendCreate");
	}

}
