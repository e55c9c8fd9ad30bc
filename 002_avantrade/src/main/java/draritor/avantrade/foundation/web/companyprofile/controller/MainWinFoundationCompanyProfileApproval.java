/*
 * Main window for company profile approval; it names the foundation resource
 * zul.foundationCompanyProfileApproval as its page and inherits everything else from
 * AbstractMainWindowApproval.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCompanyProfileApproval extends AbstractMainWindowApproval {
    private static final long serialVersionUID = 1L;
    
    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getFoundationResource("zul.foundationCompanyProfileApproval");
    }
}
