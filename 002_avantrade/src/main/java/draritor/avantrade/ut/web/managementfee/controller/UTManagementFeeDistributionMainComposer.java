/*
 * Main container for the distribution pages: it names the search page resource as its create zul
 * and returns null for both the confirm-edit and the confirm-delete composers.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class UTManagementFeeDistributionMainComposer extends AbstractMainWindowSearch {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utManagementFeeDistribution");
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
