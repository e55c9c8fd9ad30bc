/*
 * Main window for editing a company profile; it gives AbstractMainWindowCreate two foundation
 * resource keys, one for the edit page and one for the confirm composer class, both resolved
 * through ResourceHelper.
 */
package draritor.avantrade.foundation.web.companyprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinFoundationCompanyProfileEdit extends AbstractMainWindowCreate {
    private static final long serialVersionUID = 1L;
    
    @Override
    protected String initiateConfirmComposer() {
        return ResourceHelper.getFoundationResource("class.FoundationCompanyProfileEditConfirmComposer");
    }
    
    @Override
    protected String initiateCreateZul() {
        return ResourceHelper.getFoundationResource("zul.foundationCompanyProfileEdit");
    }
}
