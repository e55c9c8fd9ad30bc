/*
 * Supplies the batch redemption main window with three resource values read from the UT bundle via
 * ResourceHelper: the confirmation composer class, the detail composer class and the list page
 * path.
 */
package draritor.avantrade.ut.web.batchorder.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBatchOrderRedemptionComposer extends AbstractMainWindowBatch{

	private static final long serialVersionUID = 4033351824702996167L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTBatchOrderRedemptionConfirmationComposer");
	}

	@Override
	protected String initiateDetailComposer() {
		return ResourceHelper.getUtResource("class.UTBatchOrderRedemptionDetailComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utBatchOrderRedemptionList");
	}
}
