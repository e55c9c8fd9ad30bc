/*
 * Main window for rejected company profiles; it names zul.foundationCompanyProfileRejected as its
 * page and inherits everything else from AbstractMainWindowRejected.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCompanyProfileRejected extends AbstractMainWindowRejected {
    private static final long serialVersionUID = 1L;
    
    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getFoundationResource("zul.foundationCompanyProfileRejected");
    }
}
