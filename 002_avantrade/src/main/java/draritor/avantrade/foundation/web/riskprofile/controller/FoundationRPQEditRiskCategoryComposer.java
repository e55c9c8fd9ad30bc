/*
 * Edits one risk category (a Score) of a questionnaire. doAfterCompose fills text and number
 * boxes, a status list, a set of risk-rule radios and a grid of composition inputs from the
 * "score" argument. flagParent decides which kind of parent window owns this one and where cancel
 * returns. On save, validate checks the required fields, checks the score range against the other
 * categories in the passed risk-category model, and checks that the composition values total 100,
 * writing the entered compositions back into the list. If all checks pass, getArg packs the
 * entered values for the confirm page.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ScoreRiskRule;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.ScoreComposition;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * The Class FoundationRPQEditRiskCategoryComposer.
 * 
 */
public class FoundationRPQEditRiskCategoryComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	
	private Window winRiskCategoryEdit;	
	
	private MainWinRPQManageQuestion parent;
	
	/**
	 * Counter for composition row numbers and box ids. It starts at zero and rises once per
	 * rendered row, so the boxes get ids txtComposition1, txtComposition2 and so on.
	 */
	private int indexComposition;
	
	private Grid gridComposition;	
	private ListModelList compositionModelList;
		
	/**
	 * The score's compositions, sorted by lookup value in doAfterCompose; validate reads the boxes
	 * back in this same order.
	 */
	List<ScoreComposition> scoreCompositions;

	private Textbox txtRiskCategoryCode;
 	private Textbox txtName;
 	private Textbox txtDescription;	
 	private Decimalbox txtMinScore;
 	private Decimalbox txtMaxScore;
 	private Decimalbox txtRiskLevel;
 	private Decimalbox txtRiskRule;
 	private Listbox cmbStatus;
 	private Label errRiskCategoryCode;
 	private Label errName;
 	private Label errDescription;
 	private Label errMinScore;
 	private Label errMaxScore;
 	private Label errMinScoreInvalid;
 	private Label errTotalComposition;
 	private Label errMinScoreOverlap;
 	private Label errMaxScoreOverlap;
 	private Label errRiskLevel;
 	private Label errRiskRule;
 	private Label errOtherRule;
 	private Label errRiskLevelInvalid;
 	private Label errOtherRuleInvalid;
	
 	private Radiogroup rgrRiskRule;
	
 	private Score score;
 	
 	/**
 	 * One of the four flag values below, read from the arguments. It decides which parent field
 	 * gets set, so only that field is used afterwards.
 	 */
 	private String flagParent;
 	private static final String EDIT = "edit";
	private static final String ADD = "add";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";
	
 	private MainWinRPQQuestionnaireApproval parentApproval;    
 	private MainWinRPQQuestionnaireRejected parentRejected;
 	
 	private static final Logger log = LogManager.getLogger(FoundationRPQEditRiskCategoryComposer.class);
    
	/* (non-Javadoc)
	 * @see draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss.zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);		
		flagParent = (String) arg.get("flagParent");
		
		// Approval and resubmit windows have their own parent types; any other flag, including
		// edit and add, expects a MainWinRPQManageQuestion parent.
		if(flagParent.equals(APPROVAL)){
			parentApproval = (MainWinRPQQuestionnaireApproval) winRiskCategoryEdit.getParent();
			parentApproval.setWinRiskCategory(winRiskCategoryEdit);
		}else if(flagParent.equals(RESUBMIT)){
			parentRejected = (MainWinRPQQuestionnaireRejected) winRiskCategoryEdit.getParent();
			parentRejected.setWinRiskCategory(winRiskCategoryEdit);
		}else{
			parent = (MainWinRPQManageQuestion) winRiskCategoryEdit.getParent();
			parent.setWinRiskCategory(winRiskCategoryEdit);
		}	
		score = (Score) arg.get("score");
		
		txtRiskCategoryCode.setValue(score.getScoreCode());
		txtName.setValue(score.getScoreName());
		txtDescription.setValue(score.getDescription());
		txtMinScore.setValue(score.getMinScore().toString());
		txtMaxScore.setValue(score.getMaxScore().toString());
		txtRiskLevel.setValue(score.getRiskLevel().toString());
			
		// Builds the rule radios and selects the score's current rule.
		initRiskRule(score);
		
		scoreCompositions = score.getScoreCompositions();
		log.info("xx : "+scoreCompositions.size());
		
		Listitem listitem;
		// One list item is added per Status constant, with the code as a Short for its value. The
		// item whose code matches the score's status is selected.
		for (Status status : Status.values()) {
			listitem = new Listitem(status.getLabel(), Short.valueOf(status.getCode()));
			listitem.setParent(cmbStatus);
			
			if (score.getStatus().shortValue() == status.getCode()) {
				cmbStatus.setSelectedItem(listitem);
			}
		}
		
		// The list is sorted in place and before the model is built, so the grid rows, the box ids
		// the renderer gives and the loop in validate all follow lookup-value order.
		Collections.sort(scoreCompositions, new SerializableComparator<ScoreComposition>() {
			
			private static final long serialVersionUID = 1L;

			@Override
			public int compare(ScoreComposition o1, ScoreComposition o2) {
				log.info("xx : " + o1.getCompositionValue());
				return o1.getLookupValue().compareTo(o2.getLookupValue());
			}

		});
		
		compositionModelList = new ListModelList(scoreCompositions);
		// The renderer is set before the model so the rows are drawn by it when the model is
		// attached.
		gridComposition.setRowRenderer(createCompositionRowRenderer());
		gridComposition.setModel(compositionModelList);
	}
	
	private void initRiskRule(Score score){
		// The first two rules are labelled radios whose value is the rule code as text; getArg
		// parses that text back to a short.
		Radio rule1 = new Radio(ScoreRiskRule.RULE_1.getLabel());
		rule1.setValue(String.valueOf(ScoreRiskRule.RULE_1.getCode()));
		rule1.setParent(rgrRiskRule);
		
		Radio rule2 = new Radio(ScoreRiskRule.RULE_2.getLabel());
		rule2.setValue(String.valueOf(ScoreRiskRule.RULE_2.getCode()));
		rule2.setParent(rgrRiskRule);
	
		// the "other rule" radio sits next to its free-input box
		Hbox  hb = new Hbox();
		// The other-rule radio has no label. It is recognised by an id equal to the OTHER_RULE
		// code, which validate and getArg compare against.
		Radio rule3 = new Radio();
		rule3.setId(String.valueOf(ScoreRiskRule.OTHER_RULE.getCode()));
		rule3.setParent(hb);
		txtRiskRule.setParent(hb);
		
		hb.setParent(rgrRiskRule);
		rgrRiskRule.setOrient("vertical");
		
		// A null rule leaves every radio unselected. A stored rule matching neither fixed code
		// selects the other radio and puts that number in its box.
		if(score.getRiskRule() != null){
			if(score.getRiskRule().equals(ScoreRiskRule.RULE_1.getCode())){
				rgrRiskRule.setSelectedItem(rule1);
			}else if(score.getRiskRule().equals(ScoreRiskRule.RULE_2.getCode())){
				rgrRiskRule.setSelectedItem(rule2);
			}else{
				rgrRiskRule.setSelectedItem(rule3);
				txtRiskRule.setValue(score.getRiskRule().toString());
			}	
		}
	}
	
	/**
	 * Gets the arg.
	 * 
	 * @return the arg
	 */
	public Map<String, Object> getArg() {
		// Builds a fresh map for the confirm page. It holds the score, the entered values, the
		// status label and value, and the grid and lists carried over from this window's own
		// arguments so the confirm step can reach them.
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("score", score);
		arg.put("ind", this.arg.get("ind"));
		arg.put("lblRiskCategoryCode", txtRiskCategoryCode.getValue());
		arg.put("lblName", txtName.getValue());
		arg.put("lblDescription", txtDescription.getValue());
		arg.put("lblMinScore", txtMinScore.getValue());
		arg.put("lblMaxScore", txtMaxScore.getValue());
		// getSelectedItemApi needs a selected status item; doAfterCompose selects one when the
		// score's status matches a Status constant.
		arg.put("lblStatus", cmbStatus.getSelectedItemApi().getLabel()); 
		arg.put("lblStatusValue", cmbStatus.getSelectedItemApi().getValue()); 
		arg.put("confirm", CommonFns.getLabel("lbl.foundation.riskcategory.createconfirmtitle"));
		arg.put("gridComposition", gridComposition);
		arg.put("composer", ResourceHelper
				.getFoundationResource("class.FoundationRPQEditRiskCategoryConfirmComposer"));
		arg.put("action", "Add");
		arg.put("scoreCompositions", scoreCompositions);
		arg.put("riskCategoryModelList", this.arg.get("riskCategoryModelList"));
		arg.put("grdRiskCategories", this.arg.get("grdRiskCategories"));
		arg.put("flagParent", this.arg.get("flagParent"));
		
		// Risk level is narrowed to short; validate has already checked that it fits.
		arg.put("lblriskLevel", txtRiskLevel.getValue().shortValue());
		// A rule radio must be selected here. For "other", the code is taken from the box, which
		// validate has checked to be a whole number in short range. Otherwise it is parsed from the
		// radio value.
		if(rgrRiskRule.getSelectedItem().getId().equals(String.valueOf(ScoreRiskRule.OTHER_RULE.getCode()))){
			arg.put("lblriskRule", txtRiskRule.getValue().shortValue());
		}else{
			arg.put("lblriskRule", Short.parseShort(rgrRiskRule.getSelectedItem().getValue()));			
		}
		
		return arg;
	}

	/**
	 * Runs every field check and returns true only if all of them pass.
	 */
	public boolean validate() {
		boolean flag = true;

		// Each check runs before "&& flag", so a check is never skipped after an earlier failure
		// and every error label is updated in one pass.
		flag = !ComponentValidation.isEmptyTextbox(txtRiskCategoryCode, errRiskCategoryCode) && flag;
		flag = !ComponentValidation.isEmptyTextbox(txtName, errName) && flag;
		flag = !ComponentValidation.isEmptyTextbox(txtDescription, errDescription) && flag;
		flag = !ComponentValidation.isEmptyDecimalbox(txtMinScore, errMinScore) && flag;
		flag = !ComponentValidation.isEmptyDecimalbox(txtMaxScore, errMaxScore) && flag;
		flag = !ComponentValidation.isEmptyDecimalbox(txtRiskLevel, errRiskLevel) && flag;
		flag = !ComponentValidation.isEmptyDecimalbox(txtRiskLevel, errRiskLevel) && flag;
		flag = !ComponentValidation.isInvalidShort(txtRiskLevel, errRiskLevelInvalid) && flag;
		
		// With the other radio selected, its box must hold a whole number in short range;
		// otherwise the check only needs some radio to be selected.
		if(rgrRiskRule.getSelectedItem() != null && rgrRiskRule.getSelectedItem().getId().equals(String.valueOf(ScoreRiskRule.OTHER_RULE.getCode()))){		
			flag = !ComponentValidation.isEmptyDecimalbox(txtRiskRule, errOtherRule) && flag;
			flag = !ComponentValidation.isInvalidShort(txtRiskRule, errOtherRuleInvalid) && flag;
		}else{
			flag = !ComponentValidation.isEmptyRadio(rgrRiskRule, errRiskRule) && flag;
		}
		
		// Min must be strictly below max, so 10 and 10 fail while 10 and 10.5 pass. If either box
		// is empty this check is skipped, because the empty check above has already failed.
		if((txtMinScore.getValue() != null) && (txtMaxScore.getValue() != null)
				&& (txtMinScore.getValue().doubleValue() >= txtMaxScore.getValue().doubleValue())){
			errMinScoreInvalid.setVisible(true);
			flag = false;
		}else{
			errMinScoreInvalid.setVisible(false);
		}
				
		// The overlap scan runs only when every check so far has passed.
		if(flag){
			BigDecimal minScore = txtMinScore.getValue();
			BigDecimal maxScore = txtMaxScore.getValue();
			
			ListModelList riskCategoryModelList = (ListModelList) arg.get("riskCategoryModelList");
			int riskCategoryModelListSize = riskCategoryModelList.size();
			
			// the range must not overlap any other risk category
			for(int i = 0; i < riskCategoryModelListSize; i++){
				Score score = (Score) riskCategoryModelList.get(i);	
				
				// The category being edited is skipped by id, so its own old range never counts as
				// an overlap.
				if(!score.getScoreId().equals(this.score.getScoreId())){					
					// Bounds are inclusive. Against another category of 10 to 20, the range 15 to
					// 25 fails the first test, 5 to 15 the second and 5 to 30 the third, while 21
					// to 30 passes. The range 20 to 30 fails because 20 touches the upper bound.
					if(minScore.compareTo(score.getMinScore()) >= 0 && minScore.compareTo(score.getMaxScore()) <=0 ){
						flag = false;
					}else if(maxScore.compareTo(score.getMinScore()) >= 0 && maxScore.compareTo(score.getMaxScore()) <=0 ){										
						flag = false; 
					}else if(minScore.compareTo(score.getMinScore()) <= 0 && maxScore.compareTo(score.getMaxScore()) >= 0){
						flag = false;
					}	
				}				
			}
			
			// Both overlap labels are shown together, since the scan does not record which bound
			// overlapped.
			if(!flag){
				errMinScoreOverlap.setVisible(true);
				errMaxScoreOverlap.setVisible(true);
			}else{
				errMinScoreOverlap.setVisible(false);
				errMaxScoreOverlap.setVisible(false);
			}
		}
		
		// Boxes are found by the ids txtComposition1, txtComposition2 and so on. These match the
		// renderer's ids as long as the rows were drawn in list order starting from 1.
		int ind = 1;
		BigDecimal totalComposition = BigDecimal.ZERO;

		Decimalbox decimalbox;
		for (ScoreComposition scoreComposition : scoreCompositions) {
			decimalbox = (Decimalbox) winRiskCategoryEdit.getFellowIfAny("txtComposition" + ind);
			// A missing or empty box counts as zero and sets that composition to zero. Composition
			// values are written into the list even when validation later fails.
			if(decimalbox != null && decimalbox.getValue() != null){
				scoreComposition.setCompositionValue(decimalbox.getValue());
				totalComposition = totalComposition.add(scoreComposition.getCompositionValue());
			}else{
				scoreComposition.setCompositionValue(BigDecimal.ZERO);
			}
			ind++;
		}
		
		// The sum must equal exactly 100, and the values are added as decimals. For example, 40 +
		// 35 + 25 passes, and so does 16.1 + 48.2 + 35.7.
		if(totalComposition.compareTo(new BigDecimal(100)) != 0){
			flag = false;
			errTotalComposition.setVisible(true);
		}else{
			errTotalComposition.setVisible(false);
		}
		
		return flag;
	}	
	
	public void onClick$btnEditRiskCategory(Event e) {
		// Navigates only when validation passes; otherwise the error labels stay visible on this
		// window.
		if (validate()) {
			navigateTo(
					ResourceHelper
							.getFoundationResource("zul.rpqRiskCategoryConfirm"),
					getArg(), winRiskCategoryEdit);
		}
	}
	
	public void onClick$btnCancel(Event e) {
		// Each flag returns to the window its parent stores; any other flag value leaves this
		// window open.
		if(flagParent.equals(EDIT)){
			backTo(parent.getWinEdit(), winRiskCategoryEdit);
		}else if(flagParent.equals(ADD)){
			backTo(parent.getWinCreate(), winRiskCategoryEdit);
		}else if(flagParent.equals(APPROVAL)){
			backTo(parentApproval.getWinDetail(), winRiskCategoryEdit);
		}else if(flagParent.equals(RESUBMIT)){
			backTo(parentRejected.getWinResubmit(), winRiskCategoryEdit);
		}	
	}
	
	protected SerializableRowRenderer createCompositionRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 8297163061476564131L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ScoreComposition) data);
			}

			private void renderDataRow(Row row, final ScoreComposition scoreComposition) {
				// The row number and the box id share one counter, so the box in row 1 is
				// txtComposition1.
				new Label(++indexComposition + "").setParent(row);
				new Label(scoreComposition.getLookupValue()).setParent(row);

				Decimalbox decimalbox = new Decimalbox();
				decimalbox.setId("txtComposition" + indexComposition);
				// The box starts with the composition's current value, which validate later
				// overwrites with what was entered.
				decimalbox.setValue(scoreComposition.getCompositionValue());	
				decimalbox.setParent(row);
			}
		};
	}
}
