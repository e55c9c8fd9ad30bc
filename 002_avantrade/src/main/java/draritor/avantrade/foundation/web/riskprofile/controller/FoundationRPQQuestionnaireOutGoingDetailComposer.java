/*
 * Shows the read-only detail of the questionnaire handed over by the outgoing list under the
 * "questionnaire" argument: its name, category, effective dates, and grids of its questions and
 * scores. doAfterCompose registers this window as the parent's detail window, fills the labels,
 * and binds each grid to a model and renderer. The back button returns to the summary window that
 * the list composer registered. Each grid numbers its rows with a counter field, and its name
 * links open a view through Search.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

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

public class FoundationRPQQuestionnaireOutGoingDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	private Window winQuestionnaireOutGoingDetail;
	private AbstractMainWindowApproval parent;
	private Label lblQuestionnaireName;
	
	private Label lblQuestionnaireCategory;
	private Label lblEffStartDate;
	private Label lblEffEndDate;
	private Grid grdQuestions;
	private Grid grdRiskCategories;

	private ListModelList questionModelList;
	private ListModelList riskCategoryModelList;

	/**
	 * These are per-grid row counters that are incremented on each render call and never reset, so
	 * the numbers follow the order of render calls.
	 */
	private int indexQuestion;
	private int indexRiskCategory;
	/**
	 * A date-only pattern read once at class load, whereas the list page shows date and time.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
	private SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowApproval) winQuestionnaireOutGoingDetail.getParent();
		parent.setWinDetail(winQuestionnaireOutGoingDetail);

		// Expects the key set by the list page's getArgs, which is only put there when the payload
		// deserialized to a non-null Questionnaire.
		Questionnaire questionnaire = (Questionnaire) arg.get("questionnaire");

		lblQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
		// The stored category code is mapped through QuestionnaireCategory to its display value.
		String questionnaireString = QuestionnaireCategory
		.getQuestionnaireCategory(questionnaire.getQuestionnaireCategory()).getValue();
		lblQuestionnaireCategory.setValue(questionnaireString);
		lblEffStartDate.setValue(format.format(questionnaire.getEffectiveDateFrom()));
		lblEffEndDate.setValue(format.format(questionnaire.getEffectiveDateTo()));
		
		// The question grid is bound to the questionnaire's own question list, and the risk
		// category grid below is bound to its score list.
		questionModelList = new ListModelList(questionnaire.getQuestions());
		grdQuestions.setModel(questionModelList);
		grdQuestions.setRowRenderer(createGridQuestionRowRenderer());
		
		riskCategoryModelList = new ListModelList(questionnaire.getScores());
		grdRiskCategories.setModel(riskCategoryModelList);
		grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());
	}
	
	/**
	 * By the method's name, this handles btnBack's click and returns to the summary window that
	 * the list composer set on the parent.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winQuestionnaireOutGoingDetail);
	}
	
	protected SerializableRowRenderer createGridQuestionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 586721013985623786L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Question) data);
			}

			private void renderDataRow(Row row, final Question question) {
				// The pre-increment makes the first rendered row show 1, the second 2, and so on.
				new Label(++indexQuestion + "").setParent(row);
				
				final A view = new A(question.getQuestionName());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -3828944497266839194L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							// The question goes both into the args map under "rpq" and as a
							// separate argument to Search.viewRPQQuestion.
							args.put("rpq", question);
							Search.viewRPQQuestion(winQuestionnaireOutGoingDetail, args, question);	
						}
					}
				});
				new Label(question.getQuestionText()).setParent(row);
				// The question's weight is shown as plain toString output.
				new Label(question.getWeighted().toString()).setParent(row);
				// The status is narrowed to a short and mapped through Status to its label.
				new Label(Status.getStatus(question.getStatus().shortValue()).getLabel()).setParent(row);
			}
		};
	}
	
	protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5351914122854634156L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Score) data);
			}

			private void renderDataRow(Row row, final Score score) {
				// Numbered the same way as the question grid, but with its own counter.
				new Label(++indexRiskCategory + "").setParent(row);
				final A view = new A(score.getScoreName());
				view.setParent(row);
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 541979246650721137L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							// The score is passed under the "riskcategory" key, matching the
							// grid's label for scores.
							args.put("riskcategory", score);
							Search.viewRPQRiskCategory(winQuestionnaireOutGoingDetail, args, score);	
						}
					}
				});
				new Label(score.getScoreCode()).setParent(row);
				// The minimum and maximum give the score range of the category, shown as raw
				// toString values.
				new Label(score.getMinScore().toString()).setParent(row);
				new Label(score.getMaxScore().toString()).setParent(row);
				new Label(Status.getStatus(score.getStatus().shortValue()).getLabel()).setParent(row);
			}
		};
	}

}
