/*
 * Main outgoing window for mass switching: it extends AbstractMainWindowApproval and only
 * overrides initiateCreateZul to name the UT resource of the mass-switching outgoing page.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class UtMassSwitchingMainOutGoingComposer extends AbstractMainWindowApproval {

    private static final long serialVersionUID = 1L;

    public UtMassSwitchingMainOutGoingComposer() {
        super();
    }

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.MassSwitchingOutGoing");
    }
}
