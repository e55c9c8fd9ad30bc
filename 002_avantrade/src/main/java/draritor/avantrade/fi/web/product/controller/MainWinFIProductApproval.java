/*
 * Supplies the shared approval main window with the FI product approval ZUL path, read from FI
 * resources under zul.fiProductApproval.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFIProductApproval extends AbstractMainWindowApproval {

    private static final long serialVersionUID = 1L;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getFiResource("zul.fiProductApproval");
    }
}
