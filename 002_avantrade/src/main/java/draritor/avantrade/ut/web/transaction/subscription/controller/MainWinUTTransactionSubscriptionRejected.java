/*
 * Gives the rejected-transactions main window the ZUL page for rejected UT subscriptions, read
 * from a UT resource key, and inherits all other behaviour.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinUTTransactionSubscriptionRejected extends AbstractMainWindowRejected   {

    private static final long serialVersionUID = -5205756778668080141L;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.utTransactionSubscriptionRejected");
			       
    }
}
