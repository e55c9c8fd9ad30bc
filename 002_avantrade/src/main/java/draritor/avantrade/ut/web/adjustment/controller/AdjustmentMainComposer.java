/*
 * Main window for adjustment transactions: it opens on the adjustment customer search page. None
 * of the three confirm-composer hooks (subscription, redemption, switching) supplies a page, since
 * each returns null.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class AdjustmentMainComposer extends AbstractMainWindowTransaction {
	private static final long serialVersionUID = 1L;
	Window winAdjustmentMain;


	@Override
	protected String initiateSubConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateRedConfirmComposer() {
		return null;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.adjustmentCustomerSearch");
	}

	@Override
	protected String initiateSwiConfirmComposer() {
		return null;
	}
}
