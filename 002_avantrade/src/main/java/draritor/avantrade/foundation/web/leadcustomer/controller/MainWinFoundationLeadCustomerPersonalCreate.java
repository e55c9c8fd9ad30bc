/*
 * Supplies the hooks of AbstractMainWindowCreate for the personal lead customer create window: the
 * confirm composer class name and the create page, both read by key from the foundation resource
 * bundle.
 */
package draritor.avantrade.foundation.web.leadcustomer.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;

import java.util.ResourceBundle;

public class MainWinFoundationLeadCustomerPersonalCreate extends AbstractMainWindowCreate {
    private static final long serialVersionUID = 1846258407761103301L;
    private static final String FOUNDATION = "foundation";

    @Override
    protected String initiateConfirmComposer() {
        // ResourceBundle.getBundle and getString throw MissingResourceException if the bundle or
        // key is missing.
        return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationLeadCustomerPersonalCreateConfirmComposer");
    }

    @Override
    protected String initiateCreateZul() {
        return ResourceBundle.getBundle(FOUNDATION).getString("zul.foundationLeadCustomerPersonalCreate");
    }
}
