/*
 * Rejected main window for questionnaires, built on AbstractMainWindowRejected. It fits the parent
 * the resubmit confirm composer expects, since that composer casts its window's parent to
 * AbstractMainWindowRejected.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.util.ResourceHelper;

import org.zkoss.zul.Window;

public class MainWinRPQQuestionnaireRejected extends AbstractMainWindowRejected {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Child windows of this flow; each stays null until its setter is called.
	 */
	private Window winCreate;
	private Window winQuestion;
	private Window winRiskCategory;

	/**
	 * Supplies the base class with the page zul through ResourceHelper.
	 */
	protected String initiateCreateZul() {
		return ResourceHelper.getFoundationResource("zul.rpqQuestionnaireRejected");
		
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
