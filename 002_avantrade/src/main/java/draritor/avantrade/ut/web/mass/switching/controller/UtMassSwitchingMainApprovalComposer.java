/*
 * Main approval window for mass switching: it extends AbstractMainWindowApproval and only
 * overrides initiateCreateZul to name the UT resource of the mass-switching approval page.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class UtMassSwitchingMainApprovalComposer extends AbstractMainWindowApproval {

    private static final long serialVersionUID = 1L;

    public UtMassSwitchingMainApprovalComposer() {
        super();
    }

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.MassSwitchingApproval");
    }
}
