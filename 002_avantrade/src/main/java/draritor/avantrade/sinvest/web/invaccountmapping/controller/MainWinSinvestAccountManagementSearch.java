/*
 * Provides the search main window with three resource keys: the delete-confirm composer class, the
 * edit composer class and the create page. Each key is resolved through SinvestResourceHelper.
 */
package draritor.avantrade.sinvest.web.invaccountmapping.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

public class MainWinSinvestAccountManagementSearch extends AbstractMainWindowSearch{


	private static final long serialVersionUID = 1833271549230255033L;

	@Override
	protected String initiateConfirmDeleteComposer() {
		return SinvestResourceHelper.getSinvestResource("class.FoundationAccountManagementDeleteConfirmComposer");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return SinvestResourceHelper.getSinvestResource("class.FoundationAccountManagementEditComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return SinvestResourceHelper.getSinvestResource("zul.amAccountManagementSearch");
	}
}
