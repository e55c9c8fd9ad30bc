/*
 * Supplies the shared batch main window with three keys from the UT resource bundle: the
 * confirmation composer class, the detail composer class and the list page used to create a batch.
 */
package draritor.avantrade.ut.web.batchcancellation.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBatchCancellationRedemptionComposer extends
		AbstractMainWindowBatch {

	private static final long serialVersionUID = -8529811483357768273L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTBatchCancellationRedemptionConfirmationComposer");
	}

	@Override
	protected String initiateDetailComposer() {
		return ResourceHelper.getUtResource("class.UTBatchCancellationRedemptionDetailComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utBatchCancellationRedemptionList");
	}

}
