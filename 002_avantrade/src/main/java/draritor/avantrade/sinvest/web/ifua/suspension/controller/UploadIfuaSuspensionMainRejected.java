/*
 * Rejected-list main window for IFUA suspension uploads; initiateCreateZul returns the page path
 * that ResourceHelper looks up under the Sinvest key zul.UploadIfuaSuspensionRejected.
 */
package draritor.avantrade.sinvest.web.ifua.suspension.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class UploadIfuaSuspensionMainRejected extends AbstractMainWindowRejected {

    private static final long serialVersionUID = 1L;

    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getSinvestResource("zul.UploadIfuaSuspensionRejected");
    }
}
