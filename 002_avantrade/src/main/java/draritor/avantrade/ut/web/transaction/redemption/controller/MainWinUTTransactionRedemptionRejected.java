/*
 * Gives the inherited rejected-transaction window the page path of the unit trust redemption
 * rejected screen, read from the unit trust resources.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTTransactionRedemptionRejected extends AbstractMainWindowRejected {

    private static final long serialVersionUID = 1257516673664987357L;
    
    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.utRedemptionRejected");
    }

}
