/*
 * Gives AbstractMainWindowRejected the lead customer rejected page path, read directly from the
 * foundation ResourceBundle.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;

import java.util.ResourceBundle;

public class MainWinFundationLeadCustomerRejected extends AbstractMainWindowRejected {
    private static final long serialVersionUID = 4574643717871065029L;
    private static final String FOUNDATION = "foundation";

    @Override
    protected String initiateCreateZul() {
        // Throws MissingResourceException if the bundle or key is missing.
        return ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationLeadCustomerRejected");
    }
}
