/*
 * Supplies the parent AbstractMainWindowCreate with the UT resource keys for the hold/unhold
 * create page and for the confirm composer class, both looked up through ResourceHelper.
 */
package draritor.avantrade.ut.web.holdUnhold.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinHoldUnholdSearch extends AbstractMainWindowCreate {

    /*
     * Field
     */
    private static final long serialVersionUID = 921389123L;

    /*
     * Initiation
     */
    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.winHoldUnholdComposer");
    }

    @Override
    protected String initiateConfirmComposer() {
        return ResourceHelper.getUtResource("class.HoldUnholdManualComfirmComposer");
    }
}
