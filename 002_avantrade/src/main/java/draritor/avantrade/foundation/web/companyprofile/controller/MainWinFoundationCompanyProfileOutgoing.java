/*
 * Main window for outgoing company profile items; it names zul.foundationCompanyProfileOutgoing as
 * its page and inherits everything else from AbstractMainWindowApproval.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCompanyProfileOutgoing extends AbstractMainWindowApproval {
    private static final long serialVersionUID = 1L;
    
    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getFoundationResource("zul.foundationCompanyProfileOutgoing");
    }
}
