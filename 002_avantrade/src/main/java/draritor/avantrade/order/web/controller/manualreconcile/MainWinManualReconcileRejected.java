/*
 * Main search window for rejected manual reconcile items, adding this window's transaction type to
 * the base arguments and opening the rejected page.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MainWinManualReconcileRejected extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 890533581709594333L;

	@Override
	public Map<String, Object> getArgs() {
		// Base arguments are kept; a new map is created only when the base returns null.
		Map<String, Object> map = super.getArgs();
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		// The transaction type is derived from this window and passed under the key the list
		// composers read.
		map.put("TRANSACTION_TYPE", ManualReconcileUiUtils.getTransactionType(this));
		return map;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getOrderResource("zul.manualReconcileRejected");
	}

	@Override
	protected String initiateConfirmEditComposer() {
		return null;
	}

	@Override
	protected String initiateConfirmDeleteComposer() {
		return null;
	}
}
