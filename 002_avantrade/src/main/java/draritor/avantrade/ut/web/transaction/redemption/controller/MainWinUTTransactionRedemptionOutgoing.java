/*
 * Names the pages and composers for the outgoing redemption authorize-and-settle window, which the
 * inherited logic uses to build its views. The page path comes through ResourceHelper, and the
 * per-branch, detail and per-product composer class names come straight from the "ut" resource
 * bundle.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.ResourceBundle;

public class MainWinUTTransactionRedemptionOutgoing extends AbstractMainWindowAuthorizeAndSettle{

    private static final long serialVersionUID = -7857875055435981125L;
    /**
     * Base name of the resource bundle holding the composer class names; each lookup loads it by
     * this name.
     */
    private static final String UT = "ut";

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getUtResource("zul.utTransactionRedemptionOutgoing");
    }

    @Override
    protected String initiatePerBranchComposer() {
        return ResourceBundle.getBundle(UT).getString("class.UTTransactionRedemptionOutgoingComposer");
    }

    @Override
    protected String initiatedetailComposer() {
        return ResourceBundle.getBundle(UT).getString("class.UTTransactionRedemptionOutgoingDetailComposer");
    }

    @Override
    protected String initiateperProductComposer() {
        return ResourceBundle.getBundle(UT).getString("class.UTTransactionRedemptionOutgoingProductComposer");
    }

    /**
     * This window names no confirm composer.
     */
    @Override
    protected String initiatePerConfirmComposer() {
        return null;
    }
    
}
