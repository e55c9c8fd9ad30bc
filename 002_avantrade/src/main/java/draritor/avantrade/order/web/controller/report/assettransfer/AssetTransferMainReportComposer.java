/*
 * Main report window whose page to create is the order resource stored under
 * zul.assetTransferReport.
 */
package draritor.avantrade.order.web.controller.report.assettransfer;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class AssetTransferMainReportComposer extends AbstractMainWindowApproval {
	private static final long serialVersionUID = -7413040528036241265L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getOrderResource("zul.assetTransferReport");
	}

}
