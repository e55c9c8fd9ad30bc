/*
 * Lets a user edit an existing risk-profile questionnaire in a ZK window: its name, category,
 * effective dates, questions and risk categories (scores). doAfterCompose reads the questionnaire
 * from the window arguments, fills the form, and wraps its questions and scores in two
 * ListModelLists that back two grids drawn by custom row renderers. Add and edit links open child
 * pages and pass them these same model lists and grids to change, and the risk-category delete
 * link does the same. A question delete is confirmed here and checked with QuestionnaireEngine.
 * Save validates the form, copies the form values and both lists back into the questionnaire, and
 * hands it to a confirmation page.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Row;
import org.zkoss.zul.Space;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationRPQEditQuestionnaireComposer extends CommonComposer {
	private static final long serialVersionUID = 7972619974094855172L;
	
	private Window winRPQEditQuestionnaire;
	/**
	 * The window that contains this one; it is told about this edit window and supplies the search
	 * window that btnBack returns to.
	 */
	private MainWinRPQManageQuestion parent;
	
	private Textbox txtQuestionnaireName;
	private Listbox cmbQuestionnaireCategory;
	private DateboxRefined dtbEffStartDate,dtbEffEndDate;
	private Label
		errQuestionnaireNameEmpty, 
		errEffStartDateEmpty, 
		errEffEndDateEmpty, 
		errQuestionEmpty, 
		errRiskCategoryEmpty,
		errEffStartDateInvalid;

	private Grid grdQuestions,grdRiskCategories;
	private ListModelList questionModelList,riskCategoryModelList;
	/**
	 * Count of rows rendered so far in each grid, used for 1-based row numbers; with three
	 * questions a render shows 1, 2, 3 and leaves the counter at 3, so it must be reset to 0
	 * before any re-render or the next pass would show 4, 5, 6.
	 */
	private int indexQuestion,indexRiskCategory;
	
	// questionnaire being edited, updated on save
	Questionnaire questionnaire;
	
	/**
	 * The value is used as a resource key: doAfterCompose passes it to ResourceHelper to get the
	 * actual date pattern for both dateboxes.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	/**
	 * Passed as flagParent to every child page so it knows it was opened from the edit flow rather
	 * than another one.
	 */
	private static final String EDIT = "edit";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast requires this window to sit directly inside a MainWinRPQManageQuestion window;
		// any other parent throws ClassCastException.
		parent = (MainWinRPQManageQuestion) winRPQEditQuestionnaire.getParent();
		parent.setWinEdit(winRPQEditQuestionnaire);
		
		
		
		// The caller must pass a questionnaire under this key; it is read without a null check on
		// the next line.
		questionnaire = (Questionnaire) arg.get("questionnaire");		
		
		// set value ke dalam component
		txtQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
		// Fills the category listbox with every QuestionnaireCategory constant, using the code as
		// the item value, and selects the one whose code equals the stored category; if none
		// matches, no item is selected.
		for (QuestionnaireCategory questionnaireCategory : QuestionnaireCategory.values()) {
			Listitem listitem = new Listitem(questionnaireCategory.getValue(), questionnaireCategory.getCode());
			listitem.setParent(cmbQuestionnaireCategory);
			if (questionnaire.getQuestionnaireCategory().shortValue() == questionnaireCategory.getCode())
				cmbQuestionnaireCategory.setSelectedItem(listitem);
		}
		dtbEffStartDate.setValue(questionnaire.getEffectiveDateFrom());
		dtbEffEndDate.setValue(questionnaire.getEffectiveDateTo());
		
		// These model lists are the working copies that child pages add to, edit and remove from;
		// on save they are set back on the questionnaire.
		questionModelList = new ListModelList(questionnaire.getQuestions());
		grdQuestions.setModel(questionModelList);
		grdQuestions.setRowRenderer(createGridQuestionRowRenderer());	
		
		riskCategoryModelList = new ListModelList(questionnaire.getScores());
		grdRiskCategories.setModel(riskCategoryModelList);
		grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());		
		
		// set date format
		dtbEffStartDate.setFormat(ResourceHelper.getFoundationResource(DATE_FORMAT_PROPERTIES));
		dtbEffEndDate.setFormat(ResourceHelper.getFoundationResource(DATE_FORMAT_PROPERTIES));
	}

	
	/**
	 * Membuat objek SerializableRowRenderer untuk grdQuestions
	 * 
	 * @return Object dari SerializableRowRenderer
	 */
	protected SerializableRowRenderer createGridQuestionRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1207490524119553169L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Question) data);
			}

			// ind is this row's 0-based position captured before the counter is incremented, so
			// the third row rendered gets ind 2 and shows the label 3; the edit page receives ind
			// to locate the row.
			private void renderDataRow(Row row, final Question question) {
				Integer ind = indexQuestion;
				// The weight pattern is read from the resource file each time a row is rendered.
				NumberFormat formatter = new DecimalFormat(
						ResourceHelper.getFoundationResource("format.decimal.weight"));
				new Label(++indexQuestion + "").setParent(row);
				final A view = new A(question.getQuestionName());
				view.setParent(row);
				// The question name is a link that opens a read-only view of that question.
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -6281074398552101998L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							final Map<String, Object> args = new HashMap<String, Object>();
							args.put("rpq", question);
							Search.viewRPQQuestion(winRPQEditQuestionnaire, args, question);
						}
					}
				});
				new Label(question.getQuestionText()).setParent(row);
				new Label(formatter.format(question.getWeighted())).setParent(row);
				// The stored status code is mapped through Status to the label shown in the grid.
				new Label(Status.getStatus(question.getStatus().shortValue()).getLabel()).setParent(row);
				Div div = new Div();
				final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 5542587316362951612L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// navigate to form and parsing all parameter
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("question", question);
							args.put("ind", ind);
							args.put("questionModelList", questionModelList);
							args.put("grdQuestions", grdQuestions);
							args.put("flagParent", EDIT);
							// Reset before navigating so that, when the edit page updates
							// questionModelList and the grid redraws, numbering starts again at 1.
							indexQuestion = 0;
							navigateTo(ResourceHelper.getFoundationResource("zul.rpqEditQuestion"), args, winRPQEditQuestionnaire);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -4955713273142103647L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("question", question);
							// The map is what confirmDialogDoYes receives when the user confirms;
							// the question travels under the key question.
							showConfirmDialog(CommonFns.getLabel("lbl.riskprofile.rpq.deletequestion"), map);
						}
					}
				});
				delete.setParent(div);
				div.setParent(row);
			}

		};
	}
	

	/**
	 * Runs after the user confirms a question delete: the question is removed from the model only
	 * if QuestionnaireEngine allows it; otherwise an information dialog is shown, and an engine
	 * error opens the notify page with the message for its error code.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		Question question = (Question) args.get("question");  
		Map<String, Object> args2 = new HashMap<String, Object>();
		args2.put("questionModelList", questionModelList);
		args2.put("flagParent", EDIT);

		// The engine is looked up by bean name from the application context on every confirmation.
		QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper.getApplicationContext().getBean("questionnaireEngine");
		
		try {
			// cek apakah question ini masih digunakan
			if (questionnaireEngine.validateDeleteQuestion(question.getQuestionId())) {
				// Removing from the ListModelList drops the question from the list that save later
				// writes to the questionnaire.
				questionModelList.remove(question);
			}else{
				showInformationDialog(CommonFns.getLabel("lbl.riskprofile.rpq.questionused"));
			}
		} catch (DraritorException e) {
			Map<String, Object> argError = new HashMap<String, Object>();
			argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
			argError.put("Notification", MessageHelper.getMessage(e.getCode()));
			navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winRPQEditQuestionnaire);
		}
		
		// Done in all three outcomes: resetting the counter and reassigning the model redraws the
		// grid with rows numbered from 1.
		indexQuestion = 0;
		grdQuestions.setModel(questionModelList);

	}
	
	/**
	 * Membuat objek SerializableRowRenderer untuk grdRiskCategories
	 * 
	 * @return Object dari SerializableRowRenderer
	 */
	protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -304800588430997177L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Score) data);
			}

			// Same numbering scheme as the question grid, using indexRiskCategory; ind is passed
			// to the risk-category edit page.
			private void renderDataRow(Row row, final Score score) {
				Integer ind = indexRiskCategory;
				new Label(++indexRiskCategory + "").setParent(row);
				final A view = new A(score.getScoreName());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -5155599566070066463L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							final Map<String, Object> args = new HashMap<String, Object>();
							args.put("riskcategory", score);
							Search.viewRPQRiskCategory(winRPQEditQuestionnaire, args, score);
						}
					}
				});
				
				new Label(score.getScoreCode()).setParent(row);
				// Minimum and maximum scores are shown via toString, so both must be non-null for
				// a row to render.
				new Label(score.getMinScore().toString()).setParent(row);
				new Label(score.getMaxScore().toString()).setParent(row);
				new Label(Status.getStatus(score.getStatus().shortValue()).getLabel()).setParent(row);
				
				Div div = new Div();
				final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -7855609824783778540L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// navigate to form and parsing all parameter
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("score", score);
							args.put("ind", ind);
							args.put("riskCategoryModelList", riskCategoryModelList);
							args.put("grdRiskCategories", grdRiskCategories);
							args.put("flagParent", EDIT);
							// Reset before navigating so the grid renumbers from 1 when the edit
							// page changes riskCategoryModelList and redraws.
							indexRiskCategory = 0;
							navigateTo(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryEdit"), args, winRPQEditQuestionnaire);
						}
					}
				});
				edit.setParent(div);
				div.appendChild(new Space());
				A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 8019705543790175660L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							// Unlike question delete, no dialog is used here: a separate
							// confirmation page is opened with the score's display values, the
							// model list and the grid, plus the composer class name that page
							// should run.
							indexRiskCategory = 0;
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("riskCategoryModelList", riskCategoryModelList);
							args.put("score", score);
							args.put("grdRiskCategories", grdRiskCategories);
							args.put("lblRiskCategoryCode", score.getScoreCode());
							args.put("lblName", score.getScoreName());
							args.put("lblDescription", score.getDescription());
							args.put("lblMinScore", score.getMinScore().toString());
							args.put("lblMaxScore", score.getMaxScore().toString());
							args.put("lblStatus", Status.getStatus(score.getStatus()).getLabel());
							args.put("lblStatusValue", score.getStatus());
							args.put("lblriskLevel", score.getRiskLevel());
							args.put("lblriskRule", score.getRiskRule());
							
							args.put("flagParent", EDIT);
							args.put("composer", ResourceHelper.getFoundationResource("class.FoundationRPQDeleteRiskCategoryConfirmComposer"));
							navigateTo(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryConfirm"), args, winRPQEditQuestionnaire);
						}
					}
					
				});
				delete.setParent(div);
				div.setParent(row);
			}

		};
	}
	
	/**
	 * Resets the counter, then gives the add page the model and grid so it can append a question
	 * and trigger the redraw.
	 */
	public void onClick$btnAddQuestion(Event event) {
		Map<String, Object> arg = new HashMap<String, Object>();
		indexQuestion = 0;
		arg.put("questionModelList", questionModelList);
		arg.put("grdQuestions", grdQuestions);
		arg.put("flagParent", EDIT);

		navigateTo(
				ResourceHelper.getFoundationResource("zul.rpqAddQuestion"), arg,
				winRPQEditQuestionnaire);
	}
	
	/**
	 * Same as adding a question, for risk categories, with the counter reset before navigation for
	 * the same reason.
	 */
	public void onClick$btnAddRiskCategory(Event event) {
		Map<String, Object> arg = new HashMap<String, Object>();
		indexRiskCategory = 0;
		arg.put("riskCategoryModelList", riskCategoryModelList);
		arg.put("grdRiskCategories", grdRiskCategories);
		arg.put("flagParent", EDIT);

		navigateTo(
				ResourceHelper.getFoundationResource("zul.rpqRiskCategoryAdd"), arg,
				winRPQEditQuestionnaire);
	}
	

	public void onClick$btnBack(Event event) {
		// Returns to the search window held by the parent window.
		backTo(parent.getWinSearch(), winRPQEditQuestionnaire);
	}
	
	/**
	 * Nothing is stored here; when validation passes, the form values are written into the
	 * questionnaire and it is passed to the confirmation page named in the resources.
	 */
	public void onClick$btnSave(Event event) {
		// validasi inputan
		if (doValidate()) {
			questionnaire.setQuestionnaireName(txtQuestionnaireName.getValue());
			// The item value is the category code set in doAfterCompose, which is why it can be
			// cast to Short.
			questionnaire.setQuestionnaireCategory((Short) cmbQuestionnaireCategory.getSelectedItem().getValue());
			// DateUtil.getDateOnly is applied to both dates before they are stored on the
			// questionnaire.
			questionnaire.setEffectiveDateFrom(DateUtil.getDateOnly(dtbEffStartDate.getValue()));
			questionnaire.setEffectiveDateTo(DateUtil.getDateOnly(dtbEffEndDate.getValue()));
			
			// set list Question & RiskCategory
			questionnaire.setQuestions(questionModelList);
			questionnaire.setScores(riskCategoryModelList);
			
			// navigate to page confirmation page
			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("questionnaire", questionnaire);
			arg.put("composer", ResourceHelper.getFoundationResource("class.FoundationRPQEditQuestionnaireConfirmComposer"));
			navigateTo(ResourceHelper.getFoundationResource("zul.rpqQuestionnaireConfirm"), arg, winRPQEditQuestionnaire);
		}
	}
	
	/**
	 * Every check runs even after one fails, so all error labels reflect the current input in one
	 * pass; it returns true only when all checks pass.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtQuestionnaireName, errQuestionnaireNameEmpty))
			flag = false;
		if (ComponentValidation.isEmptyDatebox(dtbEffStartDate, errEffStartDateEmpty))
			flag = false;
		if (ComponentValidation.isEmptyDatebox(dtbEffEndDate, errEffEndDateEmpty))
			flag = false;
		// An effective end date that fails the check against the start date is reported on
		// errEffStartDateInvalid.
		if (ComponentValidation.isInvalidEndDate(dtbEffStartDate, dtbEffEndDate, errEffStartDateInvalid))
			flag = false;
		// An empty question list shows its error label and fails validation; a non-empty one hides
		// the label left over from an earlier attempt.
		if (questionModelList.size() == 0){
			errQuestionEmpty.setVisible(true);
			flag = false;
		}else{
			errQuestionEmpty.setVisible(false);
		}
		if (riskCategoryModelList.size() == 0){
			errRiskCategoryEmpty.setVisible(true);
			flag = false;
		}else{
			errRiskCategoryEmpty.setVisible(false);
		}
		
		return flag;
	}
}
