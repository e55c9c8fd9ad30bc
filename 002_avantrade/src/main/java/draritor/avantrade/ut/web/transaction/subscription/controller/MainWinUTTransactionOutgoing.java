/*
 * Supplies the authorize-and-settle main window with the ZUL page and composer class names for
 * outgoing UT subscription transactions. The page path comes from a UT resource key, and the
 * per-branch, detail and per-product composer class names are read from the "ut" resource bundle.
 * No confirm composer is named.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.ResourceBundle;

public class MainWinUTTransactionOutgoing extends AbstractMainWindowAuthorizeAndSettle {

    private static final long serialVersionUID = -6325059088004373494L;

        /**
         * Base name of the resource bundle that holds the composer class names.
         */
        private final static String UT = "ut";
	
	@Override
	protected String initiateCreateZul() {
		return ResourceHelper.getUtResource("zul.utTransactionOutgoing");
	}

	@Override
	protected String initiatePerBranchComposer() {
            // A missing key in the bundle makes getString throw MissingResourceException.
            String composer = ResourceBundle.getBundle(UT)
                        .getString("class.UTTransactionOutgoingComposer");
            return composer;		
	}
	@Override
	protected String initiatedetailComposer() {
            String composer = ResourceBundle.getBundle(UT)
                        .getString("class.UTTransactionSubscriptionOutgoingDetailComposer");
            return composer;
	}

	@Override
	protected String initiateperProductComposer() {
            String composer = ResourceBundle.getBundle(UT)
                        .getString("class.UTTransactionSubscriptionOutgoingProductComposer");
            return composer;
		
	}
        
    @Override
    protected String initiatePerConfirmComposer() {
       // Returns null, so this window names no confirm composer class.
       return null;
    }

}
