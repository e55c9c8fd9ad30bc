/*
 * Outgoing main window for questionnaires, built on AbstractMainWindowApproval: it supplies its
 * page zul from the foundation resources and holds three child window references.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

/**
 * Main Controller for RPQ Questionnaire OutGoing.
 */
public class MainWinRPQQuestionnaireOutGoing extends AbstractMainWindowApproval {

    private static final long serialVersionUID = 1L;
    /**
     * Child windows of this flow; each stays null until its setter is called.
     */
    private Window winCreate;
    private Window winQuestion;
    private Window winRiskCategory;

    /**
     * Supplies the base class with the page zul through ResourceHelper, under the key for the
     * outgoing page.
     */
    protected String initiateCreateZul() {
        return ResourceHelper.getFoundationResource("zul.rpqQuestionnaireOutGoing");
    }

    public Window getWinCreate() {
        return winCreate;
    }

    public void setWinCreate(Window winCreate) {
        this.winCreate = winCreate;
    }

    public Window getWinQuestion() {
        return winQuestion;
    }

    public void setWinQuestion(Window winQuestion) {
        this.winQuestion = winQuestion;
    }

    public Window getWinRiskCategory() {
        return winRiskCategory;
    }

    public void setWinRiskCategory(Window winRiskCategory) {
        this.winRiskCategory = winRiskCategory;
    }
}
