/*
 * Collects a new risk category and passes it to a confirm page: code, name, description, score
 * range, status, risk level, risk rule and a percentage per composition. doAfterCompose picks the
 * owning window from the "flagParent" argument. It also builds one ScoreComposition per
 * COMPOSITION lookup entry, sorted by lookup value, and renders each as a row with a Decimalbox.
 * On the add button, validate checks the inputs, checks the range against existing categories and
 * requires the compositions to sum to 100, writing the composition values back. Only then does
 * getArg pack everything for the confirm page; cancel returns to the window chosen by the same
 * flag.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.LookupCategory;
import draritor.avantrade.foundation.model.constant.ScoreRiskRule;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.domain.ScoreComposition;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.util.SerializableComparator;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
 *
 * Controller class for RPQ Add Risk Category.
 *
 */
public class FoundationRPQAddRiskCategoryComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	/***************** COMPONENT ***************/
	private Window winRiskCategoryAdd;
	/**
	 * Only one of parent, parentApproval and parentRejected is set, chosen by flagParent, and
	 * cancel reads the one that matches.
	 */
	private MainWinRPQManageQuestion parent;
	/**
	 * Row counter for the composition grid; the renderer increments it before use, so the first
	 * row shows 1 and its box gets the id txtComposition1.
	 */
	private int indexComposition;
	private Grid gridComposition;
	private ListModelList compositionModelList;
	/**
	 * Sorted list shown in the composition grid; validate fills each entry's composition value,
	 * and getArg passes this same list on.
	 */
	List<ScoreComposition> scoreCompositions;

	// INPUTAN
	private Textbox txtRiskCategoryCode;
	private Textbox txtName;
	private Textbox txtDescription;
	private Decimalbox txtMinScore;
	private Decimalbox txtMaxScore;
	private Listbox cmbStatus;
	private Decimalbox txtRiskRule;
	private Decimalbox txtRiskLevel;

	// ERROR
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

	/**
	 * Holds the two fixed rule radios and a third radio paired with txtRiskRule for a custom
	 * value; see initRiskRule.
	 */
	private Radiogroup rgrRiskRule;

	private MainWinRPQQuestionnaireApproval parentApproval;

	private MainWinRPQQuestionnaireRejected parentRejected;

	/**
	 * Which page opened this form: edit, add, approval or resubmit. It must be present in the
	 * arguments, since doAfterCompose calls equals on it.
	 */
	private String flagParent;
	/***************** STRING ***************/
	private static final String EDIT = "edit";
	private static final String ADD = "add";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";

	@Override
	public void doAfterCompose(Component c) throws Exception {
		super.doAfterCompose(c);

		final ReferenceLookupEngine engineRef = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");

		// Parent
		flagParent = (String)arg.get("flagParent");
		// Approval and resubmit have their own parent types; every other flag, including edit and
		// add, treats the parent as MainWinRPQManageQuestion.
		if (flagParent.equals(APPROVAL)) {
			parentApproval = (MainWinRPQQuestionnaireApproval)winRiskCategoryAdd.getParent();
			parentApproval.setWinRiskCategory(winRiskCategoryAdd);
		}
		else if (flagParent.equals(RESUBMIT)) {
			parentRejected = (MainWinRPQQuestionnaireRejected)winRiskCategoryAdd.getParent();
			parentRejected.setWinRiskCategory(winRiskCategoryAdd);
		}
		else {
			parent = (MainWinRPQManageQuestion)winRiskCategoryAdd.getParent();
			parent.setWinRiskCategory(winRiskCategoryAdd);
		}

		// Each composition lookup entry becomes a ScoreComposition that carries only its lookup
		// value and id; the percentage is filled in later by validate.
		List<LookupDetail> compositionList = engineRef.getLookupByCategory(LookupCategory.COMPOSITION);
		scoreCompositions = new ArrayList<ScoreComposition>();

		for (LookupDetail composition : compositionList) {
			ScoreComposition scoreComposition = new ScoreComposition();
			scoreComposition.setLookupValue(composition.getLookupValue());
			scoreComposition.setLookupDtlId(composition.getLookupDtlId());
			scoreCompositions.add(scoreComposition);
		}

		// Sorting by lookup value with String.compareTo orders the rows alphabetically and
		// case-sensitively; the box ids and validate both follow this order.
		Collections.sort(scoreCompositions, new SerializableComparator<ScoreComposition>() {
			private static final long serialVersionUID = 6735678847372852651L;

			@Override
			public int compare(ScoreComposition o1, ScoreComposition o2) {
				return o1.getLookupValue().compareTo(o2.getLookupValue());
			}
		});

		// Status
		for (Status status : Status.values()){
			// Each Status constant becomes an item showing its label and holding its code; index
			// 0, the first declared constant, is preselected.
			Listitem listitem = new Listitem(status.getLabel(), status.getCode());
			listitem.setParent(cmbStatus);
		}
		cmbStatus.setSelectedIndex(0);

		initRiskRule();

		// Rows are rendered in list order, which pairs the nth ScoreComposition with the box
		// txtComposition n that validate reads.
		compositionModelList = new ListModelList(scoreCompositions);
		gridComposition.setRowRenderer(createCompositionRowRenderer());
		gridComposition.setModel(compositionModelList);
	}

	/**
	 * Method to initialize risk rule Radio Button
	 */
	private void initRiskRule() {
		// Radio ids are set to the rule codes, which is how validate and getArg recognise the
		// custom-rule radio; the two fixed radios also carry the code as their value, for getArg
		// to parse.
		Radio rule1 = new Radio(ScoreRiskRule.RULE_1.getLabel());
		rule1.setValue(String.valueOf(ScoreRiskRule.RULE_1.getCode()));
		rule1.setId(String.valueOf(ScoreRiskRule.RULE_1.getCode()));
		rule1.setParent(rgrRiskRule);

		Radio rule2 = new Radio(ScoreRiskRule.RULE_2.getLabel());
		rule2.setValue(String.valueOf(ScoreRiskRule.RULE_2.getCode()));
		rule2.setId(String.valueOf(ScoreRiskRule.RULE_2.getCode()));
		rule2.setParent(rgrRiskRule);

		Hbox hb = new Hbox();
		// The custom-rule radio has no label or value; its number comes from txtRiskRule, placed
		// beside it in the same Hbox.
		Radio rule3 = new Radio();
		rule3.setId(String.valueOf(ScoreRiskRule.OTHER_RULE.getCode()));
		rule3.setParent(hb);

		txtRiskRule.setParent(hb);

		hb.setParent(rgrRiskRule);

		rgrRiskRule.setOrient("vertical");
	}

	/**
	 *
	 * Method to pass argument of this risk category (input from user) for next page (confirmation page).
	 *
	 * @return Map<String, Object>
	 */
	public Map<String, Object> getArg() {
		// Built fresh on each call; this local map shadows the inherited arg, so the incoming
		// arguments are read through this.arg.
		Map<String, Object> arg = new HashMap<String, Object>();

		arg.put("lblRiskCategoryCode", txtRiskCategoryCode.getValue());
		arg.put("lblName", txtName.getValue());
		arg.put("lblDescription", txtDescription.getValue());
		arg.put("lblMinScore", txtMinScore.getValue());
		arg.put("lblMaxScore", txtMaxScore.getValue());
		arg.put("lblStatus", cmbStatus.getSelectedItemApi().getLabel());
		arg.put("lblStatusValue", cmbStatus.getSelectedItemApi().getValue());
		arg.put("confirm", CommonFns.getLabel("lbl.foundation.riskcategory.createconfirmtitle"));
		// The composition grid component and scoreCompositions are passed as they are, so the
		// confirm page sees the values validate wrote.
		arg.put("gridComposition", gridComposition);
		arg.put("composer", ResourceHelper.getFoundationResource("class.FoundationRPQAddRiskCategoryConfirmComposer"));
		arg.put("action", "Add");
		arg.put("scoreCompositions", scoreCompositions);
		arg.put("flagParent", flagParent);
		// The existing categories' model and grid are forwarded unchanged from the incoming
		// arguments.
		arg.put("riskCategoryModelList", this.arg.get("riskCategoryModelList"));
		arg.put("grdRiskCategories", this.arg.get("grdRiskCategories"));
		// Risk level and other rule are taken as shorts; validate has checked that each is a whole
		// number in short range.
		arg.put("lblriskLevel", txtRiskLevel.getValue().shortValue());

		// Needs a selected radio, which validate enforces before this is called. For a fixed rule,
		// the radio's value string, its rule code, is parsed as a short.
		if (rgrRiskRule.getSelectedItem().getId().equals(String.valueOf(ScoreRiskRule.OTHER_RULE.getCode())))
			arg.put("lblriskRule", txtRiskRule.getValue().shortValue());
		else
			arg.put("lblriskRule", Short.parseShort(rgrRiskRule.getSelectedItem().getValue())) ;

		return arg;
	}

	/**
	 *
	 * Method to do validation when add button is clicked before moving to the next page (confirmation page).
	 *
	 * @return boolean, true if no validation occurs
	 */
	public boolean validate() {
		// Each check is written as !check && flag, so the check runs first and is never
		// short-circuited; every error label is updated in one pass, even after an earlier
		// failure.
		boolean flag = true;

		flag = !ComponentValidation.isEmptyTextbox(txtRiskCategoryCode, errRiskCategoryCode) && flag;
		flag = !ComponentValidation.isEmptyTextbox(txtName, errName) && flag;
		flag = !ComponentValidation.isEmptyTextbox(txtDescription, errDescription) && flag;
		flag = !ComponentValidation.isEmptyDecimalbox(txtMinScore, errMinScore) && flag;
		flag = !ComponentValidation.isEmptyDecimalbox(txtMaxScore, errMaxScore) && flag;
		flag = !ComponentValidation.isEmptyDecimalbox(txtRiskLevel, errRiskLevel) && flag;
		flag = !ComponentValidation.isInvalidShort(txtRiskLevel, errRiskLevelInvalid) && flag;
		// With the custom radio selected, the text box must hold a whole number in short range;
		// otherwise some radio must be selected.
		if (rgrRiskRule.getSelectedItem() != null && rgrRiskRule.getSelectedItem().getId().equals(String.valueOf(ScoreRiskRule.OTHER_RULE.getCode()))) {
			flag = !ComponentValidation.isEmptyDecimalbox(txtRiskRule, errOtherRule) && flag;
			flag = !ComponentValidation.isInvalidShort(txtRiskRule, errOtherRuleInvalid) && flag;
		}else {
			flag = !ComponentValidation.isEmptyRadio(rgrRiskRule, errRiskRule) && flag;
		}
		
		// Min must be strictly below max: 10 to 20 passes, 10 to 10 fails. When either value is
		// missing, this check is skipped and the empty-field checks above report it.
		if (txtMinScore.getValue() != null && txtMaxScore.getValue() != null
				&& txtMinScore.getValue().doubleValue() >= txtMaxScore.getValue().doubleValue()) {
			errMinScoreInvalid.setVisible(true);
			flag = false;
		}else {
			errMinScoreInvalid.setVisible(false);
		}

		// MIN SCORE OVERLAPPING
		if (flag) {
			BigDecimal minScore = txtMinScore.getValue();
			BigDecimal maxScore = txtMaxScore.getValue();

			ListModelList riskCategoryModelList = (ListModelList)this.arg.get("riskCategoryModelList");
			int riskCategoryModelListSize = riskCategoryModelList.size();

			// Ranges are inclusive at both ends. Against an existing 0 to 30, the new range 25 to
			// 50 fails the first test, -10 to 5 the second, and -10 to 40 the third because it
			// covers the whole range; 31 to 50 passes. One overlap is enough to keep flag false.
			for (int i = 0; i < riskCategoryModelListSize; i++) {
				Score score = (Score)riskCategoryModelList.get(i);
				if (minScore.compareTo(score.getMinScore()) >= 0 &&
						minScore.compareTo(score.getMaxScore()) <= 0) {
					flag = false;
				} else if (maxScore.compareTo(score.getMinScore()) >= 0 && 
						maxScore.compareTo(score.getMaxScore()) <= 0) {
					flag = false;
				} else if (minScore.compareTo(score.getMinScore()) <= 0 &&
						maxScore.compareTo(score.getMaxScore()) >= 0) {
					flag = false;
				}
			}

			// Both overlap labels are shown or hidden together.
			if (!flag) {
				errMinScoreOverlap.setVisible(true);
				errMaxScoreOverlap.setVisible(true);
			} else {
				errMinScoreOverlap.setVisible(false);
				errMaxScoreOverlap.setVisible(false);
			}
		}
		// END

		// Total Composition Validation
		int ind = 1;
		// Totals are checked even after earlier failures. Empty boxes count as zero, and each
		// value is written back into scoreCompositions, which getArg hands on. The sum, added as
		// decimals, must be exactly 100: 40 + 60 and 16.1 + 48.2 + 35.7 pass, 40 + 50 fails.
		BigDecimal totalComposition = BigDecimal.ZERO;
		for (ScoreComposition scoreComposition : scoreCompositions) {
			// Box ids are rebuilt from ind, starting at 1 to match the renderer's first id.
			Decimalbox decimalbox = (Decimalbox)winRiskCategoryAdd.getFellowIfAny("txtComposition" + ind);
			if (decimalbox.getValue() != null) {
				scoreComposition.setCompositionValue(decimalbox.getValue());
				totalComposition = totalComposition.add(scoreComposition.getCompositionValue());
			} else {
				scoreComposition.setCompositionValue(BigDecimal.ZERO);
			}
			ind++;
		}

		// compareTo, not equals, is used so that 100.0 and 100 both count as exactly 100 despite
		// their different scales.
		if (totalComposition.compareTo(new BigDecimal(100)) != 0) {
			flag = false;
			errTotalComposition.setVisible(true);
		} else {
			errTotalComposition.setVisible(false);
		}
		// END

		return flag;
	}

	/**
	 *
	 * Add Risk Category Button Click.
	 *
	 * @param e
	 */
	public void onClick$btnAddRiskCategory(Event e) {
		// The form moves to the confirm page only when every check passes; on a failure it stays
		// open with its error labels visible.
		if (validate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryConfirm"), getArg(), winRiskCategoryAdd);
		}
	}

	/**
	 *
	 * Cancel Button Click.
	 *
	 * @param e
	 */
	public void onClick$btnCancel(Event e) {
		// Each flag returns to its own previous window; a flag that matches none of the four does
		// nothing.
		if (flagParent.equals(EDIT))
			backTo(parent.getWinEdit(), winRiskCategoryAdd);
		else if (flagParent.equals(ADD))
			backTo(parent.getWinCreate(), winRiskCategoryAdd);
		else if (flagParent.equals(APPROVAL))
			backTo(parentApproval.getWinDetail(), winRiskCategoryAdd);
		else if (flagParent.equals(RESUBMIT))
			backTo(parentRejected.getWinResubmit(), winRiskCategoryAdd);
	}

	/**
	 *
	 * Method to add renderer to composition grid.
	 *
	 * @return SerializableRowRenderer
	 */
	protected SerializableRowRenderer createCompositionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 2765986758245724798L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (ScoreComposition)data);
			}

			/**
			 *
			 * Method to render data rows.
			 *
			 * @param row
			 * @param scoreComposition
			 */
			private void renderDataRow(Row row, ScoreComposition scoreComposition) {
				// Line No
				new Label(++indexComposition + "").setParent(row);

				// Lookup Value
				new Label(scoreComposition.getLookupValue()).setParent(row);

				// Decimalbox Value
				Decimalbox decimalbox = new Decimalbox();
				// validate looks this id up with getFellowIfAny, so the prefix and numbering here
				// must match its lookup for the composition total to work.
				decimalbox.setId("txtComposition" + indexComposition);
				decimalbox.setParent(row);
			}
		};
	}
}
