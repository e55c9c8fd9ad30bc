/*
 * Names, through foundation resource keys, the confirm composer class and the add page for the
 * risk-category create main window; the add and create-confirm composers cast their window's
 * parent to this class.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinRiskCategoryCreateComposer extends AbstractMainWindowCreate {
    private static final long serialVersionUID = 1L;

    protected String initiateConfirmComposer() {
        return ResourceHelper.getFoundationResource("class.RiskCategoryCreateConfirmComposer");
    }

    protected String initiateCreateZul() {
        return ResourceHelper.getFoundationResource("zul.RiskCategoryAdd");
    }
}
