/*
 * Backs the delete view for a risk category inside the search main window. On composition it
 * registers its window with that parent as the confirm window. The delete button gathers the
 * values shown in the read-only labels into a map and goes to the confirm page with it, and unlike
 * the add and edit forms it runs no validation first.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class RiskCategoryDeleteComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private static final String FOUNDATION = "foundation";
	private Window winRiskCategoryDelete;
	private AbstractMainWindowSearch parent;
	private Label lblRiskCategoryCodeValue;
	private Label lblNameValue;
	private Label lblDescriptionValue;
	private Label lblMinScoreValue;
	private Label lblMaxScoreValue;
	private Label lblStatusValue;

	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		parent = (MainWinRiskCategoryComposer) winRiskCategoryDelete
				.getParent();
		parent.setWinConfirm(winRiskCategoryDelete);
	}

	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("lblRiskCategoryCode", lblRiskCategoryCodeValue.getValue());
		arg.put("lblName", lblNameValue.getValue());
		arg.put("lblDescription", lblDescriptionValue.getValue());
		arg.put("lblMinScore", lblMinScoreValue.getValue());
		arg.put("lblMaxScore", lblMaxScoreValue.getValue());
		arg.put("lblStatus", lblStatusValue.getValue());
		// The confirm title here is a fixed string rather than a label lookup, as used by the add
		// and edit composers.
		arg.put("confirm", "Delete Confirmation Risk Category");
		arg.put("action", "Delete");
		return arg;
	}
	
	public void onClick$btnDeleteRiskCategory(Event e) {
	    // The page path is read straight from the resource bundle named by FOUNDATION.
	    navigateTo(ResourceBundle.getBundle(FOUNDATION).getString(
	            "zul.RiskCategoryConfirm"), getArg(), winRiskCategoryDelete);
	}

}
