/*
 * Shows a read-only summary of the questionnaire passed in the "questionnaire" argument and lets
 * the user confirm or abandon deleting it. doAfterCompose fills the name, category and date
 * labels, then binds the questionnaire's questions and scores to two grids, each with its own row
 * renderer whose link opens a detail view through Search. Confirm runs doDelete, which submits a
 * DELETE_QUESTIONNAIRE transaction to the "questionnaireEngine" bean, and then always navigates to
 * the notify page with a success or failure message. Back returns to the parent's search window.
 * The parent window must be a MainWinRPQManageQuestion, and this window registers itself with it
 * as the confirm window.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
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

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationRPQDeleteQuestionnaireConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 7972619974094855172L;

	private Window winRPQQuestionnaireConfirm;
	private AbstractMainWindowSearch parent;
	private Label lblQuestionnaireName; 
	private Label lblQuestionnaireCategory;
	private Label lblEffStartDate;
	private Label lblEffEndDate;
	private Grid grdQuestions;
	private Grid grdRiskCategories;
	private ListModelList questionModelList;
	private ListModelList riskCategoryModelList;
	/**
	 * Running row numbers for the two grids, incremented on every rendered row; nothing here
	 * resets them, so if a grid renders its rows again the numbering continues from the last
	 * value.
	 */
	private int indexQuestion;
	private int indexRiskCategory;
	
	/**
	 * Read once when the class loads, so every instance formats dates with the same pattern.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil
			.getDateFormat();
	private static final String MODULE_NAME = "Questionnaire";

	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);

		// The field is typed AbstractMainWindowSearch, but the cast requires the actual parent to
		// be a MainWinRPQManageQuestion, otherwise a ClassCastException is thrown.
		parent = (MainWinRPQManageQuestion) winRPQQuestionnaireConfirm.getParent();
		parent.setWinConfirm(winRPQQuestionnaireConfirm);
		
		// A new formatter is built on each compose rather than shared, because SimpleDateFormat
		// instances are not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
		
		// The caller must supply this argument; without it the next line throws a
		// NullPointerException.
		Questionnaire questionnaire = (Questionnaire) arg.get("questionnaire");
		
		/*Show questionnaire data*/
		lblQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
		
		// The stored category code is first resolved to its QuestionnaireCategory constant, and
		// that constant's display value is shown.
		String questionnaireString = QuestionnaireCategory.getQuestionnaireCategory(questionnaire.getQuestionnaireCategory()).getValue();		
		lblQuestionnaireCategory.setValue(questionnaireString);
		
		lblEffStartDate.setValue(format.format(questionnaire.getEffectiveDateFrom()));
		lblEffEndDate.setValue(format.format(questionnaire.getEffectiveDateTo()));
		
		/*Show questions*/
		questionModelList = new ListModelList(questionnaire.getQuestions());
		grdQuestions.setModel(questionModelList);
		grdQuestions.setRowRenderer(createGridQuestionRowRenderer());
		
		/*Show risk categories*/
		riskCategoryModelList = new ListModelList (questionnaire.getScores());
		grdRiskCategories.setModel(riskCategoryModelList);
		grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());
	}

	protected SerializableRowRenderer createGridQuestionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -4734280096676653011L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Question) data);
			}

			private void renderDataRow(Row row, final Question question) {
				// The listener captures the question for this row, so a click always opens the
				// question the row was rendered for.
				final SerializableEventListener listener = new SerializableEventListener() {
					private static final long serialVersionUID = -5158779457395343690L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							
							args.put("rpq", question);
							
							// The question is passed both inside the argument map under "rpq" and
							// as a direct parameter.
							Search.viewRPQQuestion(winRPQQuestionnaireConfirm, args, question);
						}
					}
				};

				// Pre-increment makes the first row show 1, the second 2, and so on.
				new Label(++indexQuestion + "").setParent(row);
				A view = new A(question.getQuestionName());
				view.setParent(row);
				view.addEventListener("onClick", listener);
				new Label(question.getQuestionText()).setParent(row);
				new Label(question.getWeighted().toString()).setParent(row);
				// The numeric status code is turned into its Status constant so the grid shows the
				// label rather than the code.
				new Label(Status.getStatus(question.getStatus()).getLabel()).setParent(row);

			}
		};
	}
	
	/**
	 * Same pattern as the question renderer, applied to Score rows: number, clickable name, code,
	 * minimum score, maximum score and status label.
	 */
	protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -102283568315085697L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Score) data);
			}

			private void renderDataRow(Row row, final Score score) {
				final SerializableEventListener listener = new SerializableEventListener() {
					private static final long serialVersionUID = -5745046399053138583L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							
							args.put("riskcategory", score);

							// The score is passed under "riskcategory" and also directly,
							// mirroring the question view.
							Search.viewRPQRiskCategory(winRPQQuestionnaireConfirm, args, score);
						}
					}
				};
				
				new Label(++indexRiskCategory + "").setParent(row);				
				A view = new A(score.getScoreName());				
				view.setParent(row);
				view.addEventListener("onClick", listener);				
				new Label(score.getScoreCode()).setParent(row);
				new Label(score.getMinScore().toString()).setParent(row);
				new Label(score.getMaxScore().toString()).setParent(row);
				new Label(Status.getStatus(score.getStatus()).getLabel()).setParent(row);
			}
		};
	}
	
	public void onClick$btnBack(Event event) {
		backTo(parent.getWinSearch(), winRPQQuestionnaireConfirm);
	}
	
	public void onClick$btnConfirm(Event event) {
		Map<String, Object> args = new HashMap<String, Object>();
		
		// The notify page receives the parent's create page under "zul" along with the title.
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.questionnaire.deletenotify"));
		
		Questionnaire questionnaire = (Questionnaire) arg.get("questionnaire");
		
		try {
			// A ReturnCode whose isError() is false counts as success; any other code takes the
			// failure message.
			ReturnCode result = doDelete();
			
			if(!result.isError()) {
				// The engine's code is turned into text by MessageHelper, with the module name and
				// questionnaire name as its two parameters, and that text is embedded in the
				// success label.
				args.put("Notification", CommonFns.getLabel("msg.questionnaire.delete.success",
						new Object[]{MessageHelper.getMessage(result.getCode(), new Object[] {MODULE_NAME, questionnaire.getQuestionnaireName()})}));
			} else {
				args.put("Notification", CommonFns.getLabel("msg.questionnaire.delete.failed",
						new Object[]{MessageHelper.getMessage(result.getCode(), new Object[] {MODULE_NAME, questionnaire.getQuestionnaireName()})}));
			}
		} catch (DraritorException e) {
			// A thrown DraritorException is reported the same way as an error ReturnCode, using
			// the exception's code, so the user still reaches the notify page.
			args.put("Notification", CommonFns.getLabel("msg.questionnaire.delete.failed",
					new Object[]{MessageHelper.getMessage(e.getCode(), new Object[] {MODULE_NAME, questionnaire.getQuestionnaireName()})}));
		}
		
		// Runs on every path, success, error code or exception, so this window is always left for
		// the notification.
		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winRPQQuestionnaireConfirm);
		
	}
	
	/**
	 * Looks up the engine from the application context on each call and re-reads the questionnaire
	 * from the composer arguments, so it depends on doAfterCompose's arguments but on none of the
	 * fields it set. The same questionnaire object is passed as the second and fourth arguments,
	 * with null as the third.
	 */
	public ReturnCode doDelete() throws DraritorException {

		QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper
				.getApplicationContext().getBean("questionnaireEngine");
		
		Questionnaire questionnaire = (Questionnaire) arg.get("questionnaire");

		return questionnaireEngine.submitQuestionnaire(
				TransactionType.DELETE_QUESTIONNAIRE, questionnaire, null,
				questionnaire);
	}
	
}
