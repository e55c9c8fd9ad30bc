/*
 * Main window that opens the manual reconcile report page, with none of the search window's
 * argument handling.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindow;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinManualReconcileReport extends AbstractMainWindow {

	private static final long serialVersionUID = -7511354889867783194L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getOrderResource("zul.manualReconcileReport");
	}
}
