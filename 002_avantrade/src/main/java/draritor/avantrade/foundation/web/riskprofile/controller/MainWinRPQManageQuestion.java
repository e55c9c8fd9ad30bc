/*
 * Main search window for managing questions, built on AbstractMainWindowSearch. It supplies the
 * class names of its delete and edit confirm composers and the zul of its create page from the
 * foundation resource bundle. It also holds three child window references through plain getters
 * and setters.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.ResourceBundle;

import org.zkoss.zul.Window;

public class MainWinRPQManageQuestion extends AbstractMainWindowSearch {

    private static final long serialVersionUID = 7173153049568652801L;
    private static final String FOUNDATION = "foundation";

    private Window winCreate;
    private Window winQuestion;
    private Window winRiskCategory;
    
    /**
     * Each initiate method reads a key from the foundation bundle; a missing bundle or key makes
     * ResourceBundle throw MissingResourceException.
     */
    protected String initiateConfirmDeleteComposer() {
    	return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationRPQDeleteQuestionnaireConfirmComposer");
    }
    
    protected String initiateConfirmEditComposer() {
		return ResourceBundle.getBundle(FOUNDATION).getString("class.FoundationRPQAddQuestionComposer");
	}

    /**
     * Unlike the initiate methods, this one resolves its class name through ResourceHelper rather
     * than the bundle directly.
     */
    public String getQuestionConfirmDeleteComposer() {
        return ResourceHelper.getFoundationResource("class.FoundationRPQConfirmDeleteComposer");
    }
    
    protected String initiateCreateZul() {
    	return ResourceBundle.getBundle(FOUNDATION).getString("zul.rpqManageQuestion");
    }
    
    /**
     * Child window accessors; each reference stays null until its setter is called.
     */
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
