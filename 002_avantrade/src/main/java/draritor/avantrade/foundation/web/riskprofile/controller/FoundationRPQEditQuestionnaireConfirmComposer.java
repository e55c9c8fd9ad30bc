/*
 * Shows a read-only confirmation of an edited risk-profile questionnaire, taken from the
 * "questionnaire" argument, and submits it on confirm. doAfterCompose fills four labels and binds
 * the questionnaire's questions and scores to two grids. Each grid's renderer adds a numbered row
 * with a link that opens a view of that question or risk category. The parent
 * MainWinRPQManageQuestion window holds the related windows. Back returns to its edit window.
 * Confirm calls doUpdate, which loads the stored version and submits the edit through the
 * questionnaire engine, then opens a notify page with a success or failure message.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

/**
 * The Class FoundationRPQEditQuestionnaireConfirmComposer.
 */
public class FoundationRPQEditQuestionnaireConfirmComposer extends CommonComposer {
	private static final long serialVersionUID = 7972619974094855172L;

	private Window winRPQQuestionnaireConfirm;

	private MainWinRPQManageQuestion parent;

	private Label lblQuestionnaireName;
	private Label lblQuestionnaireCategory;
	private Label lblEffStartDate;
	private Label lblEffEndDate;
	private Grid grdQuestions;
	private Grid grdRiskCategories;
	private ListModelList questionModelList;
	private ListModelList riskCategoryModelList;
	/**
	 * Row counters for the two grids. Each starts at zero and goes up once per rendered row, so
	 * the first row shown reads 1.
	 */
	private int indexQuestion;
	private int indexRiskCategory;

	/**
	 * The date pattern is read once when the class loads and is used for both effective dates.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil
			.getDateFormat();
	/**
	 * Module name passed as the first message parameter in the success, failure and exception
	 * notifications alike.
	 */
	private static final String MODULE_NAME = "Questionnaire";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * draritor.avantrade.common.controller.CommonComposer#doAfterCompose(org.zkoss
	 * .zk.ui.Component)
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The confirm window must sit inside a MainWinRPQManageQuestion, and this window is handed
		// to that parent so the parent can refer back to it.
		parent = (MainWinRPQManageQuestion) winRPQQuestionnaireConfirm.getParent();
		parent.setWinConfirm(winRPQQuestionnaireConfirm);

		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
		// The questionnaire comes from the arguments this window was opened with; the confirm
		// handler and doUpdate read the same entry again later.
		Questionnaire questionnaire = (Questionnaire) arg.get("questionnaire");
		lblQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
		// The stored category code is mapped to its QuestionnaireCategory constant, and that
		// constant's value is what the label shows.
		String questionnaireString = QuestionnaireCategory.getQuestionnaireCategory(questionnaire.getQuestionnaireCategory()).getValue();
		lblQuestionnaireCategory.setValue(questionnaireString);
		lblEffStartDate.setValue(format
				.format(questionnaire.getEffectiveDateFrom()));
		lblEffEndDate.setValue(format
				.format(questionnaire.getEffectiveDateTo()));

		// Each grid is backed by a list model over the questionnaire's own collection, and the
		// renderer set next draws every row.
		questionModelList = new ListModelList(questionnaire.getQuestions());
		grdQuestions.setModel(questionModelList);
		grdQuestions.setRowRenderer(createGridQuestionRowRenderer());

		riskCategoryModelList = new ListModelList(questionnaire.getScores());
		grdRiskCategories.setModel(riskCategoryModelList);
		grdRiskCategories
				.setRowRenderer(createGridRiskCategoryRowRenderer());
	}

	/**
	 * Creates the question grid row renderer.
	 * 
	 * @return the serializable row renderer
	 */
	protected SerializableRowRenderer createGridQuestionRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5358960198114634134L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Question) data);
			}

			private void renderDataRow(Row row, final Question question) {
				// The weight pattern is read from the foundation resources each time a row is
				// rendered.
				NumberFormat formatter = new DecimalFormat(
						ResourceHelper
								.getFoundationResource("format.decimal.weight"));

				// The number comes from the shared counter and is pre-incremented, so the first
				// three rows read 1, 2 and 3.
				new Label(++indexQuestion + "").setParent(row);
				A view = new A(question.getQuestionName());
				view.setParent(row);
				// Clicking the question name opens its view from this window, with the question
				// under the "rpq" argument.
				view.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = -5339137283756696883L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("rpq", question);
									Search.viewRPQQuestion(
											winRPQQuestionnaireConfirm, args,
											question);
								}
							}
						});
				new Label(question.getQuestionText()).setParent(row);
				new Label(formatter.format(question.getWeighted()))
						.setParent(row);
				// The status is stored as a number, and its short value picks the Status constant
				// whose label is shown.
				new Label(Status.getStatus(question.getStatus().shortValue()).getLabel())
						.setParent(row);
			}
		};
	}

	/**
	 * Creates the risk category grid row renderer.
	 * 
	 * @return the serializable row renderer
	 */
	protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5139911581895565641L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Score) data);
			}

			private void renderDataRow(Row row, final Score score) {
				// Numbered by its own counter, separate from the question grid's.
				new Label(++indexRiskCategory + "").setParent(row);
				A view = new A(score.getScoreName());
				view.setParent(row);
				view.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = 3568140506211552474L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									Map<String, Object> args = new HashMap<String, Object>();
									// Clicking the category name opens its view, with the score
									// under the "riskcategory" argument.
									args.put("riskcategory", score);
									Search.viewRPQRiskCategory(
											winRPQQuestionnaireConfirm, args,
											score);
								}
							}
						});
				new Label(score.getScoreCode()).setParent(row);
				// Min and max scores are shown in their plain toString form, without the weight
				// formatter.
				new Label(score.getMinScore().toString()).setParent(row);
				new Label(score.getMaxScore().toString()).setParent(row);
				new Label(Status.getStatus(score.getStatus().shortValue()).getLabel())
						.setParent(row);
			}
		};
	}

	/**
	 * On click btn back.
	 * 
	 * @param event
	 *            the event
	 */
	public void onClick$btnBack(Event event) {
		// Returns to the edit window the parent keeps and leaves this confirm window.
		backTo(parent.getWinEdit(), winRPQQuestionnaireConfirm);
	}

	/**
	 * On click btn confirm.
	 * 
	 * @param event
	 *            the event
	 */
	public void onClick$btnConfirm(Event event) {
		// These args go to the notify page. The page is opened for every outcome: success, a
		// failed return code, or a DraritorException.
		Map<String, Object> args = new HashMap<String, Object>();
		// The notify page gets the parent's create page and the edit-notify title.
		args.put("zul", parent.getCreateZul());
		args.put("title",
				CommonFns.getLabel("lbl.questionnaire.editnotify"));

		try {
			ReturnCode result = doUpdate();

			Questionnaire questionnaire = (Questionnaire) arg
					.get("questionnaire");

			// Both branches build the message the same way: the return code's text, filled with
			// the module name and questionnaire name, is wrapped in either the success label or
			// the failed label.
			if (!result.isError()) {
				args.put(
						"Notification",
						CommonFns.getLabel(
								"msg.questionnaire.edit.success",
								new Object[] { MessageHelper.getMessage(
										result.getCode(), new Object[] {
												MODULE_NAME,
												questionnaire
														.getQuestionnaireName() }) }));
			} else {
				args.put(
						"Notification",
						CommonFns.getLabel(
								"msg.questionnaire.edit.failed",
								new Object[] { MessageHelper.getMessage(
										result.getCode(), new Object[] {
												MODULE_NAME,
												questionnaire
														.getQuestionnaireName() }) }));
			}
		} catch (DraritorException e) {
			// When the engine throws, the message uses the exception's code and the "key" argument
			// in place of the questionnaire name.
			args.put(
					"Notification",
					CommonFns.getLabel(
							"msg.questionnaire.edit.failed",
							new Object[] { MessageHelper.getMessage(
									e.getCode(), new Object[] { MODULE_NAME,
											arg.get("key") }) }));
		}

		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,
				winRPQQuestionnaireConfirm);
	}

	/**
	 * Do update.
	 * 
	 * @return the return code
	 * @throws DraritorException
	 *             the draritor exception
	 */
	public ReturnCode doUpdate() throws DraritorException {
		// The engine is looked up from the application context by bean name on each call.
		QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper
				.getApplicationContext().getBean("questionnaireEngine");
		Questionnaire questionnaire = (Questionnaire) arg.get("questionnaire");
		// The stored questionnaire is loaded by id before submitting, so the engine receives both
		// the edited object and the version currently on record.
		Questionnaire prevQuestionnaire = questionnaireEngine
				.loadQuestionnaire(questionnaire.getQuestionnaireId());
		// The edited questionnaire is passed in two argument positions, followed by the loaded
		// version, under the update transaction type.
		return questionnaireEngine.submitQuestionnaire(
				TransactionType.UPDATE_QUESTIONNAIRE, questionnaire,
				questionnaire, prevQuestionnaire);
	}
}
