/*
 * Plugs adjustments into the generic approval main window by returning, from initiateCreateZul,
 * the resolved path of the adjustment approval summary page.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class AdjustmentApprovalMainComposer extends AbstractMainWindowApproval {

	private static final long serialVersionUID = -8347695124501918908L;

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.AdjustmentApproval");
	}

}
