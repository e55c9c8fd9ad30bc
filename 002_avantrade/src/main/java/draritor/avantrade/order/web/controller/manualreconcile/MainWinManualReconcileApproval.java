/*
 * Main search window for manual reconcile approval, adding the transaction type for this window to
 * the base arguments and opening the approval page.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class MainWinManualReconcileApproval extends AbstractMainWindowSearch {

	private static final long serialVersionUID = 5238140979754238955L;

	@Override
	public Map<String, Object> getArgs() {
		// Starts from the base class arguments so its entries are kept, creating a map when the
		// base returns null.
		Map<String, Object> map = super.getArgs();
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		// ManualReconcileApprovalComposer reads this key to choose headers and fetch pending
		// items.
		map.put("TRANSACTION_TYPE", ManualReconcileUiUtils.getTransactionType(this));
		return map;
	}

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getOrderResource("zul.manualReconcileApproval");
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
