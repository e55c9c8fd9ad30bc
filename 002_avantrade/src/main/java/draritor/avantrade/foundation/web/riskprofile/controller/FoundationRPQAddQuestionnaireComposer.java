/*
 * Backs the window for creating a questionnaire: a form with name, category and effective dates,
 * plus grids of questions and risk categories (Score objects). Each grid is backed by a
 * ListModelList that is handed, together with the grid, to the add and edit child screens. Saving
 * validates the form, builds a Questionnaire from the form values and both lists, numbers
 * questions and their answers from 1, assigns a random UUID and opens the confirm screen with the
 * composer class it should use. A question is deleted here after a confirm dialog, while a risk
 * category is deleted through a separate confirm screen. indexQuestion and indexRiskCategory
 * number rows as they render and are reset to 0 before each action that re-renders.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.BooleanStatus;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

public class FoundationRPQAddQuestionnaireComposer extends CommonComposer {

	private static final long serialVersionUID = 7972619974094855172L;

	private Window winRPQAddQuestionnaire;

	/**
	 * Used to register this window as the create window and to return to the search window.
	 */
	private MainWinRPQManageQuestion parent;

	private Textbox txtQuestionnaireName;
	/**
	 * Item values are QuestionnaireCategory codes; onClick$btnSave casts the selected one to
	 * Short.
	 */
	private Listbox cmbQuestionnaireCategory;
	private DateboxRefined dtbEffStartDate;
	private DateboxRefined dtbEffEndDate;

	private Label errQuestionnaireNameEmpty;
	private Label errEffStartDateEmpty;
	private Label errEffEndDateEmpty;
	private Label errQuestionEmpty;
	private Label errRiskCategoryEmpty;

	private Grid grdQuestions;
	private Grid grdRiskCategories;

	/**
	 * Holds Question objects; the add-question screen receives this list and returns it through
	 * its own argument map.
	 */
	private ListModelList questionModelList;
	private ListModelList riskCategoryModelList;

	/**
	 * Row counters for the two grids, used in the same way as indexAnswer in the question screen:
	 * each rendered row takes the current value and then increments it.
	 */
	private int indexQuestion;
	private int indexRiskCategory;
	
	/**
	 * Resource key whose value gives the date pattern applied to both date boxes in
	 * doAfterCompose.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();

	private static final String ADD = "add";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Registering as the create window is what lets the question screen's back button return
		// here when its flag is "add".
		parent = (MainWinRPQManageQuestion) winRPQAddQuestionnaire.getParent();
		parent.setWinCreate(winRPQAddQuestionnaire);

		for (QuestionnaireCategory questionnaireCategory : QuestionnaireCategory.values()) {
			final Listitem listitem = new Listitem(questionnaireCategory.getValue(), questionnaireCategory.getCode());
			listitem.setParent(cmbQuestionnaireCategory);
		}

		// The first category is preselected so the save cast always has a selected item.
		cmbQuestionnaireCategory.setSelectedIndex(0);

		questionModelList = new ListModelList();
		grdQuestions.setModel(questionModelList);
		grdQuestions.setRowRenderer(createGridQuestionRowRenderer());

		riskCategoryModelList = new ListModelList();
		grdRiskCategories.setModel(riskCategoryModelList);
		grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());
		
		dtbEffStartDate.setFormat(ResourceHelper.getFoundationResource(DATE_FORMAT_PROPERTIES));
		dtbEffEndDate.setFormat(ResourceHelper.getFoundationResource(DATE_FORMAT_PROPERTIES));

	}

	protected SerializableRowRenderer createGridQuestionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2972842115317663562L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (Question) data);

			}

			private void renderDataRow(Row row, Question question) {

				// Zero-based position captured before the increment, passed to the edit screen to
				// identify the question.
				final Integer ind = indexQuestion;

				final Label quesNo = new Label((++indexQuestion) + "");
				quesNo.setParent(row);

				final Label quesName = new Label(question.getQuestionName());
				quesName.setParent(row);

				final Label quesText = new Label(question.getQuestionText());
				quesText.setParent(row);

				final Label quesWeight = new Label((question.getWeighted().toString()));
				quesWeight.setParent(row);

				final Label quesStatus = new Label(Status.getStatus(question.getStatus().shortValue()).getLabel());
				quesStatus.setParent(row);

				final Div div = new Div();

				final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -50523249109574001L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("question", question);
							args.put("ind", ind);
							args.put("questionModelList", questionModelList);
							args.put("grdQuestions", grdQuestions);
							// The "add" flag tells the edit screen to return to the create window.
							args.put("flagParent", ADD);

							// Reset so the grid numbers from 1 again when it re-renders after the
							// edit.
							indexQuestion = 0;

							navigateTo(ResourceHelper.getFoundationResource("zul.rpqEditQuestion"), args, winRPQAddQuestionnaire);

						}
					}
				});
				edit.setParent(div);

				div.appendChild(new Space());

				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -1556215247207188872L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {

							final Map<String, Object> map = new HashMap<String, Object>();
							map.put("question", question);
							// Removal happens in confirmDialogDoYes once the user confirms; the
							// question travels in the map.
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
	 * Removes the confirmed question from the list, then resets the counter and re-sets the model
	 * so the remaining rows are renumbered from 1.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		final Question question = (Question) args.get("question");
		final Map<String, Object> args2 = new HashMap<String, Object>();

		args2.put("questionModelList", questionModelList);
		args2.put("flagParent", ADD);

		questionModelList.remove(question);

		indexQuestion = 0;
		grdQuestions.setModel(questionModelList);
	}

	/**
	 * Renders each risk category with its number, name, code, minimum and maximum score, status
	 * label and edit/delete links.
	 */
	protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -4953926361624810404L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (Score) data);

			}

			private void renderDataRow(Row row, Score score) {

				final Integer ind = indexRiskCategory;

				final Label catNo = new Label((++indexRiskCategory) + "");
				catNo.setParent(row);

				final Label catName = new Label(score.getScoreName());
				catName.setParent(row);

				final Label catCode = new Label(score.getScoreCode());
				catCode.setParent(row);

				final Label minScore = new Label((score.getMinScore().toString()));
				minScore.setParent(row);

				final Label maxScore = new Label((score.getMaxScore().toString()));
				maxScore.setParent(row);

				final Label catStat = new Label(Status.getStatus(score.getStatus().shortValue()).getLabel());
				catStat.setParent(row);

				final Div div = new Div();

				final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -5802229268120180211L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("score", score);
							args.put("ind", ind);
							args.put("riskCategoryModelList", riskCategoryModelList);
							args.put("grdRiskCategories", grdRiskCategories);
							args.put("flagParent", ADD);

							indexRiskCategory = 0;

							navigateTo(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryEdit"), args, winRPQAddQuestionnaire);

						}
					}
				});
				edit.setParent(div);

				div.appendChild(new Space());

				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -535949169101470051L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// This composer does not remove the category itself; the confirm
							// screen receives the list, grid and score, the display values and the
							// name of the composer class to run.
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
							// The label is passed for display, and the raw status value is passed
							// separately on the next line.
							args.put("lblStatus", Status.getStatus(score.getStatus()).getLabel());
							args.put("lblStatusValue", score.getStatus());
							args.put("flagParent", ADD);

							final String composerName = ResourceHelper.getFoundationResource("class.FoundationRPQDeleteRiskCategoryConfirmComposer");
							args.put("composer", composerName);

							navigateTo(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryConfirm"), args,
									winRPQAddQuestionnaire);
						}
					}
				});

				delete.setParent(div);

				div.setParent(row);

			}
		};
	}

	/**
	 * Resets the counter before opening the add-question screen, which gets the shared list and
	 * grid plus the "add" flag so it can return here.
	 */
	public void onClick$btnAddQuestion(Event event) {

		final Map<String, Object> arg = new HashMap<String, Object>();

		indexQuestion = 0;

		arg.put("questionModelList", questionModelList);
		arg.put("grdQuestions", grdQuestions);
		arg.put("flagParent", ADD);

		navigateTo(ResourceHelper.getFoundationResource("zul.rpqAddQuestion"), arg, winRPQAddQuestionnaire);

	}

	/**
	 * Opens the risk-category add screen with the shared list and grid, after resetting the row
	 * counter.
	 */
	public void onClick$btnAddRiskCategory(Event event) {

		final Map<String, Object> arg = new HashMap<String, Object>();

		indexRiskCategory = 0;

		arg.put("riskCategoryModelList", riskCategoryModelList);
		arg.put("grdRiskCategories", grdRiskCategories);
		arg.put("flagParent", ADD);

		navigateTo(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryAdd"), arg, winRPQAddQuestionnaire);

	}

	public void onClick$btnBack(Event event) {
		backTo(parent.getWinSearch(), winRPQAddQuestionnaire);
	}

	/**
	 * Nothing is stored here; the built questionnaire is only handed to the confirm screen.
	 */
	public void onClick$btnSave(Event event) {

		if (doValidate()) {

			final Questionnaire questionnaire = new Questionnaire();

			questionnaire.setQuestionnaireName(txtQuestionnaireName.getValue());
			// The cast requires category codes to be Short values.
			questionnaire.setQuestionnaireCategory((Short) cmbQuestionnaireCategory.getSelectedItem().getValue());
			questionnaire.setEffectiveDateFrom(DateUtil.getDateOnly(dtbEffStartDate.getValue()));
			questionnaire.setEffectiveDateTo(DateUtil.getDateOnly(dtbEffEndDate.getValue()));
			questionnaire.setQuestions(questionModelList);
			questionnaire.setScores(riskCategoryModelList);

			final List<Question> questions = questionnaire.getQuestions();

			// Questions are numbered 1..n in list order, and answer numbering restarts at 1 for
			// each question; for example, two questions with 3 and 2 answers get question seqs 1
			// and 2 and answer seqs 1, 2, 3 and 1, 2.
			long questionSeq = 1;
			for (Question question : questions) {
				final List<Answer> answers = question.getAnswers();
				long answerSeq = 1;
				for (Answer answer : answers) {
					answer.setSeq(answerSeq);
					answerSeq++;
				}
				question.setSeq(questionSeq);
				questionSeq++;
			}

			// The identifier is generated here, before confirmation, and the record is marked as
			// not deleted.
			questionnaire.setQuestionnaireId(UUID.randomUUID());
			questionnaire.setDeleteStatus(BooleanStatus.No.getCode());

			Map<String, Object> arg = new HashMap<String, Object>();
			arg.put("questionnaire", questionnaire);

			// The confirm page takes the composer class name from the arguments, which is why it
			// is resolved from resources and passed along.
			String composerName = ResourceHelper.getFoundationResource("class.FoundationRPQAddQuestionnaireConfirmComposer");
			arg.put("composer", composerName);

			navigateTo(ResourceHelper.getFoundationResource("zul.rpqQuestionnaireConfirm"), arg, winRPQAddQuestionnaire);
		}

	}

	/**
	 * All five checks run without stopping early, so every error label reflects the current form;
	 * both lists must have at least one entry.
	 */
	public boolean doValidate() {

		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtQuestionnaireName, errQuestionnaireNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyDatebox(dtbEffStartDate, errEffStartDateEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyDatebox(dtbEffEndDate, errEffEndDateEmpty)) {
			flag = false;
		}

		if (questionModelList.size() == 0) {
			errQuestionEmpty.setVisible(true);
			flag = false;
		} else {
			errQuestionEmpty.setVisible(false);
		}

		if (riskCategoryModelList.size() == 0) {
			errRiskCategoryEmpty.setVisible(true);
			flag = false;
		} else {
			errRiskCategoryEmpty.setVisible(false);
		}

		return flag;
	}
}
