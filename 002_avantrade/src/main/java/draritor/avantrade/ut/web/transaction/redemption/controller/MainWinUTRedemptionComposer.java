/*
 * Supplies the page path and confirm composer class name for the redemption create window to the
 * inherited main-window logic, each read from the unit trust resources by key.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.Map;

public class MainWinUTRedemptionComposer extends AbstractMainWindowCreate {
    private static final long serialVersionUID = 2L;

    @Override
    protected String initiateConfirmComposer() {
        return ResourceHelper.getUtResource("class.UTRedemptionConfirmComposer");
    }

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.UTRedemptionCreate");
    }

    /**
     * Gives the window no extra arguments; callers receive null rather than an empty map.
     */
    @Override
    public Map<String, Object> getArgs() {
        return null;
    }
}
