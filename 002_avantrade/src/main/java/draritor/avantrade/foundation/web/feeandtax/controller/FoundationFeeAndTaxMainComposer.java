/*
 * Main search window for fees and taxes: it returns null for the edit and delete confirm composers
 * and resolves only the search page.
 */
package draritor.avantrade.foundation.web.feeandtax.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class FoundationFeeAndTaxMainComposer extends AbstractMainWindowSearch  {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String initiateConfirmEditComposer() {
		return null;
	}
	
	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.foundationFeeAndTaxSearch");
	}
}
