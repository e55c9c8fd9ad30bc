/*
 * Shows the delete confirmation for a risk category inside the search main window. On composition
 * it registers its window with that parent and places the grid passed in the arguments into
 * divResult. On confirm it calls doInsert, then opens the notification page with the delete title
 * and message, the parent's create page and a create-new label.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class RiskCategoryDeleteConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winRiskCategoryConfirm;
	private AbstractMainWindowSearch parent;
	private Div divResult;

	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		parent = (MainWinRiskCategoryComposer) winRiskCategoryConfirm
				.getParent();
		parent.setWinConfirm(winRiskCategoryConfirm);

		// The grid is appended just as it was passed, and unlike in the create confirmation its
		// rows are not converted.
		Grid grid = (Grid) arg.get("grid");
		divResult.appendChild(grid);

	}

	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("title",
				CommonFns.getLabel("lbl.foundation.riskcategory.deletenotificationtitle"));
		arg.put("Notification",
				CommonFns.getLabel("msg.foundation.riskcategory.deletenotification"));
		arg.put("zul", parent.getCreateZul());
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		return arg;
	}

	public void onClick$btnConfirm(Event e) {
		doInsert();
		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), getArg(),
				winRiskCategoryConfirm);
	}

	private void doInsert() {
		// Builds a model from the string arguments: each value is cast to String, so an entry of
		// another type throws ClassCastException, and a missing key gives null.
		RiskCategoryModel models = new RiskCategoryModel(
				(String) arg.get("lblName"),
				(String) arg.get("lblRiskCategoryCode"),
				(String) arg.get("lblMinScore"),
				(String) arg.get("lblMaxScore"),
				(String) arg.get("lblStatusValue"),
				(String) arg.get("lblDescription"));
		// TODO update model
	}

}
