/*
 * Supplies the switching batch-cancellation main window with its confirmation and detail composer
 * class names and its list page, each read from the UT resources by key.
 */
package draritor.avantrade.ut.web.batchcancellation.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBatchCancellationSwitchingComposer extends AbstractMainWindowBatch {
	private static final long serialVersionUID = 7571273350507372204L;
	
	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTBatchCancellationSwitchingConfirmationComposer");
	}

	@Override
	protected String initiateDetailComposer() {
		return ResourceHelper.getUtResource("class.UTBatchCancellationSwitchingDetailComposer");
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utBatchCancellationSwitchingList");
	}
}
