/*
 * Gives the batch main window the subscription confirmation and detail composer names and the
 * subscription list page, all read from UT resources through the three hooks of
 * AbstractMainWindowBatch.
 */
package draritor.avantrade.ut.web.batchorder.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTBatchOrderSubscriptionComposer extends AbstractMainWindowBatch{

	private static final long serialVersionUID = 1748942255589310229L;

	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTBatchOrderSubscriptionConfirmationComposer");
	}

	@Override
	protected String initiateDetailComposer() {
		return ResourceHelper.getUtResource("class.UTBatchOrderSubscriptionDetailComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utBatchOrderSubscriptionList");
	}
}
