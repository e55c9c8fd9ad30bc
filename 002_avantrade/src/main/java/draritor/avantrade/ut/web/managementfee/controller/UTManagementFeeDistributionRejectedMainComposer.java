/*
 * Main window for the rejected management fee distribution menu; it names the rejected list page,
 * resolved through the UT resource lookup, as the page to create.
 */
package draritor.avantrade.ut.web.managementfee.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

/**
 *  Composer class for UTManagementFeeDistributionRejectedMain.
 * 
 */
public class UTManagementFeeDistributionRejectedMainComposer extends AbstractMainWindowRejected {

    @Override
    protected String initiateCreateZul() {

        return ResourceHelper.getUtResource("zul.utManagementFeeDistributionRejected");
    }

}
