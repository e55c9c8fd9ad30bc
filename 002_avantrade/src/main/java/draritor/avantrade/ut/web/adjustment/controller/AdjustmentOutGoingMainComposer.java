/*
 * Supplies the approval main window for outgoing UT adjustments with the zul path from
 * initiateCreateZul, looked up as the UT resource "zul.AdjustmentOutgoing".
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class AdjustmentOutGoingMainComposer extends AbstractMainWindowApproval {

    private static final long serialVersionUID = 1L;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.AdjustmentOutgoing");
    }

}
