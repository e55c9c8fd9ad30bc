/*
 * Confirms removing one risk category, a Score, from a list that another window is editing. The
 * "flagParent" argument chooses which of three parent window types this window sits in, and which
 * window it returns to afterwards. doAfterCompose lists the score's compositions. Confirm asks the
 * "questionnaireEngine" bean whether the score may be deleted. If it may, the score is removed
 * from the caller's model list and the caller's grid is rebound; if not, an error label is shown.
 * Cancel returns without changing anything.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.ScoreComposition;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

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

public class FoundationRPQDeleteRiskCategoryConfirmComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;
	
	//Label
	private Label errCommonError;
	
	//Window
	private Window winRiskCategoryConfirm;
	
	/**
	 * Only one of parent, parentApproval and parentRejected is assigned, depending on flagParent;
	 * the other two stay null. Each method therefore reads only the one that matches the flag.
	 */
	private MainWinRPQManageQuestion parent;
	private int indexComposition;
	
	//Grid
	private Grid gridComposition;
	/**
	 * Expected to be one of the four constants below. An unrecognised value is treated like
	 * edit/add when the window is composed, but on cancel or a successful submit it matches no
	 * branch, so the window stays open.
	 */
	private String flagParent;
	private static final String EDIT = "edit";
	private static final String ADD = "add";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";
	private MainWinRPQQuestionnaireApproval parentApproval;
	private MainWinRPQQuestionnaireRejected parentRejected;

	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);
		
		// The caller must supply "flagParent"; a missing value makes the equals call on the next
		// line throw a NullPointerException.
		flagParent = (String) arg.get("flagParent");
		
		if(flagParent.equals(APPROVAL)) {
			parentApproval = (MainWinRPQQuestionnaireApproval) winRiskCategoryConfirm
					.getParent();
		}else if(flagParent.equals(RESUBMIT)){
			parentRejected = (MainWinRPQQuestionnaireRejected) winRiskCategoryConfirm
					.getParent();
		}else{
			// Any flag other than approval or resubmit, including edit and add, expects a
			// MainWinRPQManageQuestion parent.
			parent = (MainWinRPQManageQuestion) winRiskCategoryConfirm
					.getParent();
		}
		
		Score score = (Score) arg.get("score");		
		
		List<ScoreComposition> scoreCompositions = score.getScoreCompositions();
					
		ListModelList scoreCompositionsModelList = new ListModelList (scoreCompositions);
		gridComposition.setRowRenderer(createCompositionRowRenderer());
		gridComposition.setModel(scoreCompositionsModelList);	
		
	}

	public Map<String, Object> getArg(String action) {
		// This local map shadows the inherited arg field inside this method, so the composer's own
		// arguments are left untouched. parent.getCreateZul() requires that parent was assigned,
		// which happens only when the flag is neither approval nor resubmit.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("title", 
				CommonFns.getLabel("lbl.foundation.riskcategory.createnotificationtitle"));
		arg.put("Notification", 
				CommonFns.getLabel("msg.foundation.riskcategory.createnotification"));
		arg.put("zul", parent.getCreateZul());
		arg.put("new", CommonFns.getLabel("btn.common.createnew"));
		return arg;
	}

	public void onClick$btnConfirm(Event e) {
		try {
			doSubmit();
		} catch (DraritorException ex) {
			// Only a DraritorException from the engine lands here; the "category in use" case is
			// reported inside doSubmit instead.
			errCommonError.setValue(CommonFns.getLabel("msg.questionnaire.riskcategory.deletefailed"));	
			errCommonError.setVisible(true);
		}
	}
	
	public void onClick$btnCancel(Event e) {
		
		if(flagParent.equals(EDIT)){
			backTo(parent.getWinEdit(), winRiskCategoryConfirm);
		}else if(flagParent.equals(ADD)){
			backTo(parent.getWinCreate(), winRiskCategoryConfirm);
		}else if(flagParent.equals(APPROVAL)){
			backTo(parentApproval.getWinDetail(), winRiskCategoryConfirm);
		}else if(flagParent.equals(RESUBMIT)){
			backTo(parentRejected.getWinResubmit(), winRiskCategoryConfirm);
		}
	}	

	/**
	 * The model list and grid come from the caller through the arguments and are still shown in
	 * the caller's window. Removing the score and rebinding the grid therefore updates that window
	 * directly, before control returns to it.
	 */
	private void doSubmit() throws DraritorException {

		ListModelList riskCategoryModelList = (ListModelList) arg.get("riskCategoryModelList");
		Grid grdRiskCategories = (Grid) arg.get("grdRiskCategories");
		Score score = (Score) arg.get("score");
		
		if(validate(score.getScoreId())) {			
			// ListModelList.remove matches by equals, so the Score instance passed in must equal
			// the one held in the list.
			riskCategoryModelList.remove(score);
			// Setting the model again makes the caller's grid redraw without the removed row.
			grdRiskCategories.setModel(riskCategoryModelList);
			
			if(flagParent.equals(EDIT)){
				backTo(parent.getWinEdit(), winRiskCategoryConfirm);
			}else if(flagParent.equals(ADD)){
				backTo(parent.getWinCreate(), winRiskCategoryConfirm);
			}else if(flagParent.equals(APPROVAL)){
				backTo(parentApproval.getWinDetail(), winRiskCategoryConfirm);
			}else if(flagParent.equals(RESUBMIT)){
				backTo(parentRejected.getWinResubmit(), winRiskCategoryConfirm);
			}
		} else {
			errCommonError.setValue(CommonFns.getLabel("msg.questionnaire.riskcategory.categoryused"));	
			errCommonError.setVisible(true);
		}
		
	}
	
	protected SerializableRowRenderer createCompositionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1238629406712614427L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ScoreComposition) data);
			}

			private void renderDataRow(Row row, final ScoreComposition scoreComposition) {
				
				// Pre-increment numbers the composition rows from 1; the counter is never reset.
				new Label(++indexComposition + "").setParent(row);
				new Label(scoreComposition.getLookupValue()).setParent(row);
				new Label(scoreComposition.getCompositionValue().toString()).setParent(row);				

			}
		};
	}
	
	/**
	 * A count above zero from validateDeleteScore blocks the delete; zero or a negative count
	 * allows it. For example, a result of 2 returns false and doSubmit shows the "categoryused"
	 * message.
	 */
	public boolean validate(UUID scoreId) throws DraritorException {
		QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper
				.getApplicationContext().getBean("questionnaireEngine");
		
		if(questionnaireEngine.validateDeleteScore(scoreId)>0){
			return false;
		}
		return true;
	}
}
