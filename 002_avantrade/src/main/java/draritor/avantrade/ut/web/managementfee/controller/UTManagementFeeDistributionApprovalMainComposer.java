/*
 * Main approval window for fee distribution; its only override returns the create zul resolved
 * from a UT resource key, which the detail composer later reads via getCreateZul.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class UTManagementFeeDistributionApprovalMainComposer extends AbstractMainWindowApproval {

	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utManagementFeeDistributionApproval");
	}

}
