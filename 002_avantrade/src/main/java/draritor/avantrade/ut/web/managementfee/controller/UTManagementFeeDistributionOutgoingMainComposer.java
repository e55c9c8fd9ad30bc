/*
 * Supplies the summary page as the create view of the approval main window hosting the outgoing
 * fee distribution pages.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class UTManagementFeeDistributionOutgoingMainComposer extends AbstractMainWindowApproval {

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.utManagementFeeDistributionOutgoing");
    }
}
