/*
 * Gives the shared create main window the FI product tab ZUL path from FI resources, and returns
 * null from initiateConfirmComposer rather than naming a confirm composer.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIProductCreate extends AbstractMainWindowCreate {

    private static final long serialVersionUID = 5944754321914827052L;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getFiResource("zul.fiProductTabCreate");
    }

    @Override
    protected String initiateConfirmComposer() {
        return null;
    }
}
