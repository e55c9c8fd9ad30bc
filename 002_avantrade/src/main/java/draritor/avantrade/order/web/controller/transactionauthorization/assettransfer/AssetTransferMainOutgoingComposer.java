/*
 * Outgoing asset transfer main window whose one override returns the order resource under
 * zul.assetTransferOutgoing as the page it creates.
 */
package draritor.avantrade.order.web.controller.transactionauthorization.assettransfer;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

/**
 * @class         : AssetTransferMainOutgoingComposer 
 * &nbsp; 
 * @description   : - Asset Transfer main composer controller class
   					- Extends AbstractMainWindowApproval
 */
public class AssetTransferMainOutgoingComposer extends AbstractMainWindowApproval {
	private static final long serialVersionUID = 6409158179746676091L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getOrderResource("zul.assetTransferOutgoing");
	}

}
