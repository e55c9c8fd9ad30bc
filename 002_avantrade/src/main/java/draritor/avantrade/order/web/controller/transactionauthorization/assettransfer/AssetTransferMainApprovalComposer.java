/*
 * Main approval window that overrides only initiateCreateZul, returning the order resource under
 * zul.assetTransferApproval as its page to create.
 */
package draritor.avantrade.order.web.controller.transactionauthorization.assettransfer;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class AssetTransferMainApprovalComposer extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 7202326031501988662L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getOrderResource("zul.assetTransferApproval");
	}

}
