/*
 * Names, through foundation resource keys, the edit and delete composer classes and the search
 * page for the risk-category search main window. The edit, delete and delete-confirm composers
 * cast their window's parent to this class and register their windows with it.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

public class MainWinRiskCategoryComposer extends AbstractMainWindowSearch {
    private static final long serialVersionUID = 2L;

    protected String initiateConfirmEditComposer() {
        return ResourceHelper.getFoundationResource("class.RiskCategoryEditComposer");
    }

    protected String initiateConfirmDeleteComposer() {
        return ResourceHelper.getFoundationResource("class.RiskCategoryDeleteComposer");
    }

    protected String initiateCreateZul() {
        return ResourceHelper.getFoundationResource("zul.RiskCategorySearch");
    }

}
