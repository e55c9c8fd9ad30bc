/*
 * Shows a confirmation window for a risk category (a Score) and writes the confirmed values back
 * to the caller. On compose, the "flagParent" argument decides which of three parent window types
 * this window sits in. The score compositions passed in are listed in a grid with a running
 * number, lookup value and composition value. Confirm copies the values held in the argument map
 * onto the Score, puts it back at index "ind" in the caller's model list, resets the caller's
 * grid, and then returns to the parent's edit, create, detail or resubmit window. Cancel writes
 * nothing and returns to the parent's risk category window.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.ScoreComposition;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationRPQEditRiskCategoryConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winRiskCategoryConfirm;

	// Parent
	private MainWinRPQManageQuestion parent;

	/**
	 * Row counter for the composition grid; the renderer pre-increments it, so from its initial 0
	 * the first rendered row is numbered 1.
	 */
	private int indexComposition;
	private Grid gridComposition;
	/**
	 * Holds one of the four constants below; it chooses which parent field is set and where both
	 * buttons navigate. If the argument is missing, the equals calls throw NullPointerException.
	 */
	private String flagParent;

	private static final String EDIT = "edit";
	private static final String ADD = "add";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";

	private MainWinRPQQuestionnaireApproval parentApproval;
	private MainWinRPQQuestionnaireRejected parentRejected;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);

		flagParent = (String) arg.get("flagParent");
		// Approval and resubmit each have their own parent type. Any other flag, including edit
		// and add, treats the parent as MainWinRPQManageQuestion. Only the matching parent field
		// is set and the other two stay null.
		if (flagParent.equals(APPROVAL)) {
			this.parentApproval = (MainWinRPQQuestionnaireApproval) winRiskCategoryConfirm
					.getParent();
		} else if (flagParent.equals(RESUBMIT)) {
			this.parentRejected = (MainWinRPQQuestionnaireRejected) winRiskCategoryConfirm
					.getParent();
		} else {
			this.parent = (MainWinRPQManageQuestion) winRiskCategoryConfirm
					.getParent();
		}

		List<ScoreComposition> scoreCompositions = (List<ScoreComposition>) arg
				.get("scoreCompositions");
		ListModelList scoreCompositionsModelList = new ListModelList(
				scoreCompositions);
		

		// The renderer is installed before the model, so the first drawing of the rows already
		// uses it.
		gridComposition.setRowRenderer(createCompositionRowRenderer()); 
		gridComposition.setModel(scoreCompositionsModelList);
	}

	/**
	 * Builds the arguments for a creation notification. It reads parent.getCreateZul(), so it
	 * needs the parent field, which is set only when the flag is neither approval nor resubmit.
	 */
	public Map<String, Object> getArg(String action) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("title", CommonFns
				.getLabel("lbl.foundation.riskcategory.createnotificationtitle"));
		arg.put("Notification", CommonFns
				.getLabel("msg.foundation.riskcategory.createnotification"));

		arg.put("zul", parent.getCreateZul());
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));

		return arg;
	}

	/**
	 * The score is written back before navigating. Edit and add share a parent but return to
	 * different windows. A flag outside the four constants still writes the score but stays on
	 * this window.
	 */
	public void onClick$btnConfirm(Event e) {
		doSubmit();
		if (flagParent.equals(EDIT)) {
			backTo(parent.getWinEdit(), winRiskCategoryConfirm);
		} else if (flagParent.equals(ADD)) {
			backTo(parent.getWinCreate(), winRiskCategoryConfirm);
		} else if (flagParent.equals(APPROVAL)) {
			backTo(parentApproval.getWinDetail(), winRiskCategoryConfirm);
		} else if (flagParent.equals(RESUBMIT)) {
			backTo(parentRejected.getWinResubmit(), winRiskCategoryConfirm);
		}
	}

	/**
	 * Edit and add both return to the same risk category window of the shared parent.
	 */
	public void onClick$btnCancel(Event e) {
		if (flagParent.equals(EDIT)) {
			backTo(parent.getWinRiskCategory(), winRiskCategoryConfirm);
		} else if (flagParent.equals(ADD)) {
			backTo(parent.getWinRiskCategory(), winRiskCategoryConfirm);
		} else if (flagParent.equals(APPROVAL)) {
			backTo(parentApproval.getWinRiskCategory(), winRiskCategoryConfirm);
		} else if (flagParent.equals(RESUBMIT)) {
			backTo(parentRejected.getWinRiskCategory(), winRiskCategoryConfirm);
		}
	}

	@SuppressWarnings("unchecked")
	private void doSubmit() {
		// Every value comes from the argument map filled by the opener. The keys named "lbl..."
		// carry the values shown on the confirmation labels.
		ListModelList riskCategoryModelList = (ListModelList) arg
				.get("riskCategoryModelList");
		Grid grdRiskCategories = (Grid) arg.get("grdRiskCategories");

		Score score = (Score) arg.get("score");
		score.setDescription((String) arg.get("lblDescription"));
		score.setMaxScore((BigDecimal) arg.get("lblMaxScore"));
		score.setMinScore((BigDecimal) arg.get("lblMinScore"));
		score.setScoreCode((String) arg.get("lblRiskCategoryCode"));
		score.setScoreCompositions((List<ScoreComposition>) arg
				.get("scoreCompositions"));
		score.setScoreId(score.getScoreId());

		score.setScoreName((String) arg.get("lblName"));
		score.setStatus((Short) arg.get("lblStatusValue"));
		// Risk level and rule go through String.valueOf, so the argument may be any object whose
		// text is a short number: Integer 3 becomes "3" and then 3. A missing value becomes "null"
		// and parseShort throws NumberFormatException.
		score.setRiskLevel(Short.parseShort(String.valueOf(arg
				.get("lblriskLevel"))));
		score.setRiskRule(Short.parseShort(String.valueOf(arg.get("lblriskRule"))));

		// Replaces the element at "ind", so that index must lie within the caller's list. Setting
		// the model again makes the caller's grid show the updated list.
		riskCategoryModelList.set((Integer) arg.get("ind"), score);
		grdRiskCategories.setModel(riskCategoryModelList);
	}

	protected SerializableRowRenderer createCompositionRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7819724970977563072L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ScoreComposition) data);
			}

			private void renderDataRow(Row row, ScoreComposition scoreComposition) {
				new Label(++indexComposition + "").setParent(row);
				new Label(scoreComposition.getLookupValue()).setParent(row);
				new Label(scoreComposition.getCompositionValue().toString()).setParent(row);
			}
		};
	}

}
