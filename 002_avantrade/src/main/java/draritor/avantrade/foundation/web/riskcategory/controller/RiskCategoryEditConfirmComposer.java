/*
 * Drives the confirmation step of a risk category edit. When composed it records its window as the
 * confirm window on its MainWinRiskCategoryComposer parent. It then takes the grid passed in the
 * "grid" argument, turns each row's trailing input into a read-only label and shows the grid
 * inside divResult. Pressing confirm builds a RiskCategoryModel from the lbl* arguments, then
 * opens the notify page with the title, message and create-page arguments from getArg.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class RiskCategoryEditConfirmComposer extends CommonComposer
{

	private static final long serialVersionUID = 1L;

	private Window winRiskCategoryConfirm;

	private AbstractMainWindowSearch parent;

	private Div divResult;

	public void doAfterCompose(Component c) throws Exception
	{
		super.doAfterCompose(c);

		// The cast requires the window's parent to be a MainWinRiskCategoryComposer; any other
		// parent throws ClassCastException here.
		parent = (MainWinRiskCategoryComposer) winRiskCategoryConfirm.getParent();

		parent.setWinConfirm(winRiskCategoryConfirm);

		Grid grid = (Grid) arg.get("grid");
		List<Row> rowList = grid.getRows().getChildren();			

		// Replace each row's input box with a read-only label showing its value
		for (Iterator iterator = rowList.iterator(); iterator.hasNext();) {
			Row row = (Row) iterator.next();
			// The last child of every row must be a Textbox, and its value is read before the
			// detach below removes it, so the label carries the entered text.
			Label label = new Label(((Textbox)row.getLastChild()).getValue());
			row.getLastChild().detach();
			row.appendChild(label);
		}
		
		divResult.appendChild(grid);
	}

	public Map<String, Object> getArg(String action)
	{
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("title", CommonFns
				.getLabel("lbl.foundation.riskcategory.editnotificationtitle"));
		arg.put("Notification", CommonFns
				.getLabel("msg.foundation.riskcategory.editnotification"));
		arg.put("zul", parent.getCreateZul());
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		return arg;
	}

	public void onClick$btnConfirm(Event e)
	{
		doEdit();
		// The arguments must hold an "action" entry, since a missing one makes toString throw
		// before navigation starts.
		navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
				getArg(arg.get("action").toString()), winRiskCategoryConfirm);
	}
	
	private void doEdit(){
		RiskCategoryModel riskCategModel = new RiskCategoryModel((String)arg.get("lblName"), (String)arg.get("lblRiskCategoryCode"), 
				(String)arg.get("lblMinScore"), (String)arg.get("lblMaxScore"), (String)arg.get("lblStatusValue"), (String)arg.get("lblDescription"));
		
		
	}
}
