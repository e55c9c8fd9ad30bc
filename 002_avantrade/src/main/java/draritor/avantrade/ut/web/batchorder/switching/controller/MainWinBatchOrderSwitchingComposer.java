/*
 * Sets up the switching batch-order main window by overriding three hooks of
 * AbstractMainWindowBatch. Each hook returns a UT resource value looked up by key: the
 * confirmation composer entry, the detail composer entry and the zul for the switching list.
 */
package draritor.avantrade.ut.web.batchorder.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * The Class MainWinBatchOrderSwitchingComposer.
 * 
 * 
 */
public class MainWinBatchOrderSwitchingComposer extends AbstractMainWindowBatch {

	/** tag for serialization. */
	private static final long serialVersionUID = 7878235946712711356L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see draritor.avantrade.common.controller.AbstractMainWindowBatch#
	 * initiateConfirmComposer()
	 */
	@Override
	protected String initiateConfirmComposer() {
		return ResourceHelper.getUtResource("class.UTBatchOrderSwitchingConfirmationComposer");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see draritor.avantrade.common.controller.AbstractMainWindowBatch#
	 * initiateDetailComposer()
	 */
	@Override
	protected String initiateDetailComposer() {
		return ResourceHelper.getUtResource("class.UTBatchOrderSwitchingDetailComposer");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * draritor.avantrade.common.controller.AbstractMainWindowBatch#initiateCreateZul
	 * ()
	 */
	@Override
	protected String initiateCreateZul() {
		// This zul is the switching list page; its value is what the confirmation composer reads
		// back through getCreateZul.
		return ResourceHelper.getUtResource("zul.utBatchOrderSwitchingList");
	}
}
