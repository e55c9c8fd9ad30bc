/*
 * Controls the notice window shown after a risk category action. On compose it registers its
 * window as the confirm window of its MainWinRiskCategoryComposer parent, and the OK button hands
 * control back to the search window that parent returns from getWinSearch.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Window;

public class RiskCategoryNotifyComposer extends CommonComposer
{

	private static final long serialVersionUID = 1L;

	private Window winRiskCategoryNotify;
	
	private AbstractMainWindowSearch parent;	

	public void doAfterCompose(Component c) throws Exception
	{
		super.doAfterCompose(c);
		parent = (MainWinRiskCategoryComposer) winRiskCategoryNotify.getParent();
		
		parent.setWinConfirm(winRiskCategoryNotify);		
	}

	public void onClick$btnOk(Event e)
	{
		MainWinRiskCategoryComposer parent = (MainWinRiskCategoryComposer) winRiskCategoryNotify
				.getParent();
				
		backTo(parent.getWinSearch(), winRiskCategoryNotify);		
	}	
}
