/*
 * Supplies the Sinvest batch subscription flow to AbstractMainWindowBatch by returning
 * resource-key lookups from SinvestResourceHelper: the confirmation composer class, the detail
 * composer class and the list page. Each method only resolves a key and holds no state.
 */
package draritor.avantrade.sinvest.web.batchorder.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.sinvest.model.util.SinvestResourceHelper;

public class MainWinSinvestBatchOrderSubscriptionComposer extends AbstractMainWindowBatch{

	private static final long serialVersionUID = 1748942255589310229L;
	
	protected String initiateConfirmComposer() {
        return SinvestResourceHelper.getSinvestResource("class.SinvestBatchOrderSubscriptionConfirmationComposer");
	}
	
	protected String initiateDetailComposer() {
        return SinvestResourceHelper.getSinvestResource("class.SinvestBatchOrderSubscriptionDetailComposer");
	}
	
	protected String initiateCreateZul(){
		return SinvestResourceHelper.getSinvestResource("zul.sinvestBatchOrderSubscriptionList");
	}
}
