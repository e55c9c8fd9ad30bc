/*
 * Main window for the subscription flow that gives its base class the subscription create page and
 * confirm page resources, both resolved through ResourceHelper.getUtResource.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class UTSubscriptionMainWindow extends AbstractMainWindowCreate {

    private static final long serialVersionUID = 8517113379264254217L;

    @Override
    protected String initiateConfirmComposer() {
        return ResourceHelper.getUtResource("zul.UTSubscriptionConfirm");
    }

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.UTSubscriptionCreate");
    }

}
