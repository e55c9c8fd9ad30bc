/*
 * Create main window for investment managers; it supplies two resource lookups from the UT
 * resources: the class name of the confirm composer and the path of the create zul page.
 */
package draritor.avantrade.ut.web.investmentmanager.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTInvestmentManagerCreate extends AbstractMainWindowCreate {

	private static final long serialVersionUID = 1L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTInvestmentManagerCreateConfirmComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utInvestmentManagerCreate");
	}

}
