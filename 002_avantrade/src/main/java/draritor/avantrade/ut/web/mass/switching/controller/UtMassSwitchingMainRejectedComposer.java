/*
 * Main rejected window for mass switching: it extends AbstractMainWindowRejected and only
 * overrides initiateCreateZul to name the UT resource of the mass-switching rejected page.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class UtMassSwitchingMainRejectedComposer extends AbstractMainWindowRejected {

    private static final long serialVersionUID = 1L;

    public UtMassSwitchingMainRejectedComposer() {
        super();
    }

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.MassSwitchingRejected");
    }
}
