/*
 * Shows the score compositions of a risk category awaiting confirmation and, on confirm, builds a
 * Score from the values passed in arg and appends it to the caller's risk category list. The
 * string flagParent, taken from arg, decides which parent window type this window's parent is cast
 * to. The same flag later decides which window the confirm and cancel buttons return to.
 * doAfterCompose must run first because it sets flagParent and the parent reference that every
 * handler reads.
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
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationRPQAddRiskCategoryConfirmComposer extends CommonComposer {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Used after super.doAfterCompose without being assigned here, so it must be set during that
	 * call.
	 */
	private Window winRiskCategoryConfirm;
	// COMPONENT FOR PARENT
	private MainWinRPQManageQuestion parent;
	
	// COMPONENT RISK CATEGORY CONFIRM SUBMISSION
	private int indexComposition;
	private Grid gridComposition;
	
	// FLAG TELLING WHICH PARENT OPENED THIS WINDOW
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
		// arg must carry flagParent; if it is missing, equals is called on null and throws
		// NullPointerException.
		flagParent = (String) arg.get("flagParent");
		// Only APPROVAL and RESUBMIT have their own parent types; EDIT, ADD and any other value
		// fall to MainWinRPQManageQuestion, and a parent of another type throws
		// ClassCastException.
		if (flagParent.equals(APPROVAL)) {
			parentApproval = (MainWinRPQQuestionnaireApproval) winRiskCategoryConfirm.getParent();
		} else if (flagParent.equals(RESUBMIT)) {
			parentRejected = (MainWinRPQQuestionnaireRejected) winRiskCategoryConfirm.getParent();
		} else {
			parent = (MainWinRPQManageQuestion) winRiskCategoryConfirm.getParent();
		}
		List<ScoreComposition> scoreCompositions = (List<ScoreComposition>) arg.get("scoreCompositions");
		ListModelList scoreCompositionsModelList = new ListModelList(scoreCompositions);
		// The renderer is set before the model so the rows built for the model are drawn with the
		// numbered three-label layout.
		gridComposition.setRowRenderer(createCompositionRowRenderer());
		gridComposition.setModel(scoreCompositionsModelList);
	}
	
	/**
	 * The keys are resolved through CommonFns.getLabel; the create page comes from parent, which
	 * is set only when flagParent was neither approval nor resubmit.
	 */
	public Map<String, Object> getArg(String action) {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("title", CommonFns.getLabel("lbl.foundation.riskcategory.createnotificationtitle"));
		arg.put("Notification", CommonFns.getLabel("msg.foundation.riskcategory.createnotification"));
		arg.put("zul", parent.getCreateZul());
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		return arg;
	}
	
	/**
	 * doSubmit runs before navigation, so the caller's grid already holds the new score when its
	 * window is shown; a flag outside the four values adds the score but moves nowhere.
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
	 * Cancel adds nothing; EDIT and ADD both return to the same risk category window of the
	 * manage-question parent.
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
		// The list and grid are the caller's own objects taken from arg, so adding here changes
		// the caller's data directly.
		ListModelList riskCategoryModelList = (ListModelList) arg.get("riskCategoryModelList");
		Grid grdRiskCategories = (Grid) arg.get("grdRiskCategories");
		Score score = new Score();
		score.setDescription((String) arg.get("lblDescription"));
		score.setMaxScore((BigDecimal) arg.get("lblMaxScore"));
		score.setMinScore((BigDecimal) arg.get("lblMinScore"));
		score.setScoreCode((String) arg.get("lblRiskCategoryCode"));
		score.setScoreCompositions((List<ScoreComposition>)arg.get("scoreCompositions"));
		// A fresh random id is drawn on each confirm, so two confirms with the same code give two
		// scores with different ids.
		score.setScoreId(UUID.randomUUID());
		score.setScoreName((String) arg.get("lblName"));
		score.setStatus((Short) arg.get("lblStatusValue"));
		// Level and rule go through String.valueOf before parsing, so any value whose text is a
		// short works, e.g. Integer 3 gives "3" and then 3; a null gives "null" and throws
		// NumberFormatException.
		score.setRiskLevel(Short.parseShort(String.valueOf(arg.get("lblriskLevel"))));
		score.setRiskRule(Short.parseShort(String.valueOf(arg.get("lblriskRule"))));
		riskCategoryModelList.add(score);
		// Setting the model again makes the caller's grid show the appended score.
		grdRiskCategories.setModel(riskCategoryModelList);
	}
	
	protected SerializableRowRenderer createCompositionRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = -5364874880767429419L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ScoreComposition) data);
			}

			private void renderDataRow(Row row, ScoreComposition scoreComposition) {
				// The counter is a field of the composer and is pre-incremented, so rows are
				// numbered 1, 2, 3 in the order they are rendered.
				new Label(++indexComposition + "").setParent(row);
				new Label(scoreComposition.getLookupValue()).setParent(row);
				// A null composition value throws NullPointerException here.
				new Label(scoreComposition.getCompositionValue().toString()).setParent(row);
			}

		};
	}

}
