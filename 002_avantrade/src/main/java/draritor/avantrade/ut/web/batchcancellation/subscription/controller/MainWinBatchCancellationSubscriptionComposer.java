/*
 * Supplies the base batch window with resource keys for the subscription batch cancellation flow:
 * the confirmation composer class, the detail composer class and the list page zul.
 */
package draritor.avantrade.ut.web.batchcancellation.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinBatchCancellationSubscriptionComposer extends AbstractMainWindowBatch {

	private static final long serialVersionUID = -5966571544365851887L;
	protected String initiateConfirmComposer()
	{
		return ResourceHelper.getUtResource("class.UTBatchCancellationSubscriptionConfirmationComposer");
	}
	protected String initiateDetailComposer()
	{
		return ResourceHelper.getUtResource("class.UTBatchCancellationSubscriptionDetailComposer");
	}
	/**
	 * The list page returned here is also what the confirmation step passes to the notify page as
	 * its return target.
	 */
	protected String initiateCreateZul()
	{
		return ResourceHelper.getUtResource("zul.utBatchCancellationSubscriptionList");
	}
}
