/*
 * Drives the confirmation step of resubmitting a rejected risk profile questionnaire. It shows the
 * questionnaire passed in arg under "questionnaire" as read-only labels and two grids, one of its
 * questions and one of its scores (risk categories). The enclosing window must be an
 * AbstractMainWindowRejected: this composer registers its own window there as the confirm window,
 * and later uses it both to go back to the resubmit window and to learn which zul to offer next.
 * Confirming asks the questionnaire engine bean to resubmit, then navigates to one notification
 * page whose message reflects the outcome.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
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

public class FoundationRPQQuestionnaireResubmitConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = -2040071108935941891L;

	/**
	 * Window this composer is applied to; its parent component is cast to
	 * AbstractMainWindowRejected, so this page must be opened inside such a window.
	 */
	private Window winQuestionnaireResubmitConfirm;
	/**
	 * Owning main window, set in doAfterCompose; both button handlers read it, so they expect
	 * composition to have finished.
	 */
	private AbstractMainWindowRejected parent;
	/**
	 * Bean name looked up on the application context in doResubmit to obtain the
	 * QuestionnaireEngine.
	 */
	private static final String ENGINE_ID = "questionnaireEngine";
	/**
	 * Key in arg for the AVMApplicationData; without it getQuestionnaireObject returns null.
	 */
	private static final String AVM_DATA = "AVMData";
	/**
	 * First message argument in onClick$btnConfirm, placed before the questionnaire name.
	 */
	private static final String MODULE_NAME = "Questionnaire";

	private Label lblQuestionnaireName;
	private Label lblQuestionnaireCategory;
	private Label lblEffStartDate;
	private Label lblEffEndDate;
	
	private Grid grdQuestions;
	private Grid grdRiskCategories;
	
	private ListModelList questionModelList;
	private ListModelList riskCategoryModelList;
	
	/**
	 * Running row numbers for the two grids, each pre-incremented by its renderer; they start at 0
	 * and are shared by every render call of their grid.
	 */
	private int indexQuestion;
	private int indexRiskCategory;
	
	/**
	 * Date pattern comes from FormatterUtil; this one formatter per composer instance is used for
	 * both effective dates.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateFormat());
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The parent component must itself be an AbstractMainWindowRejected or this cast throws
		// ClassCastException; this window is then handed to it through setWinConfirm.
		parent = (AbstractMainWindowRejected) winQuestionnaireResubmitConfirm.getParent();
		parent.setWinConfirm(winQuestionnaireResubmitConfirm);
		Questionnaire questionnaire = (Questionnaire) arg.get("questionnaire");
		
		lblQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
		// The stored category code is mapped to its display value through QuestionnaireCategory.
		String questionnaireString = QuestionnaireCategory.getQuestionnaireCategory(questionnaire.getQuestionnaireCategory()).getValue();
		lblQuestionnaireCategory.setValue(questionnaireString);
		lblEffStartDate.setValue(format.format(questionnaire.getEffectiveDateFrom()));
		lblEffEndDate.setValue(format.format(questionnaire.getEffectiveDateTo()));
		
		// The questionnaire's question list and score list back the two grids; each row is drawn
		// by the renderers created below.
		questionModelList = new ListModelList(questionnaire.getQuestions());
		grdQuestions.setModel(questionModelList);
		grdQuestions.setRowRenderer(createGridQuestionRowRenderer());
		
		riskCategoryModelList = new ListModelList(questionnaire.getScores());
		grdRiskCategories.setModel(riskCategoryModelList);
		grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());
	}
	
	/**
	 * Puts the questionnaire from arg into a map under "newObject", but only when arg also carries
	 * AVM data; otherwise returns null. doResubmit reads the "newObject" entry of this map.
	 */
	private Map<String, Object> getQuestionnaireObject() {
		AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);
		
		if (AVMData != null) {
			Questionnaire newQuestionnaire = (Questionnaire) arg.get("questionnaire");
			Map<String, Object> questionnaireObjects = new HashMap<String, Object>();
			questionnaireObjects.put("newObject", newQuestionnaire);
			return questionnaireObjects;
		}
		return null;
	}
	
	/**
	 * Resubmits the questionnaire through the engine bean, passing the AVM data from arg, and
	 * returns the engine's code, which onClick$btnConfirm turns into notification text. It reads
	 * the map from getQuestionnaireObject without a null check, so it expects AVM data in arg.
	 */
	public ReturnCode doResubmit() throws DraritorException {
		Map<String, Object> questionnaireObjects = getQuestionnaireObject();
		Questionnaire newQuestionnaire = (Questionnaire) questionnaireObjects.get("newObject");

		AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
		QuestionnaireEngine engine = (QuestionnaireEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
		return engine.resubmitQuestionnaire(avmData, newQuestionnaire);
	}
	/**
	 * Builds the argument map for the notification page: "new" is the label of its follow-up
	 * button, "zul" the parent's page to return to and "title" the heading. With a rejectionNote
	 * in arg the button reads as back, otherwise as search again.
	 */
	public void onClick$btnConfirm(Event e) {
		Map<String, Object> args = new HashMap<String, Object>();
		if (arg.containsKey("rejectionNote")) {
			args.put("new", CommonFns.getLabel("btn.common.back"));
		} else {
			args.put("new", CommonFns.getLabel("btn.common.searchagain"));
		}
		args.put("zul", parent.getCreateZul());
		args.put("title",CommonFns.getLabel("lbl.foundation.questionnaire.title.resubmitnotify"));
		// Success, an error code and a DraritorException all end on the same notification page; only
		// the message text differs.
		try {
			Questionnaire questionnaire = (Questionnaire) arg.get("questionnaire");
			ReturnCode result = doResubmit();
			// Success uses msg.common.resubmitsuccess with the module name and questionnaire name;
			// an error code is looked up through MessageHelper with the same two arguments.
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.common.resubmitsuccess", new Object[] {MODULE_NAME,questionnaire.getQuestionnaireName()}));
			} else {
				args.put("Notification", MessageHelper.getMessage(result.getCode(),new Object[] {MODULE_NAME,questionnaire.getQuestionnaireName()}));
			}
		} catch (DraritorException e1) {
			// The message for a thrown DraritorException is resolved from the exception's own code
			// with an empty argument array.
			args.put("Notification",MessageHelper.getMessage(e1.getCode(), new Object[] {}));
		}

		// Replaces this confirm window with the notify page from the foundation resources, passing
		// the map built above.
		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args,winQuestionnaireResubmitConfirm);
	}
	/**
	 * Returns to the resubmit window held by the parent and leaves this confirm window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinResubmit(), winQuestionnaireResubmitConfirm);
	}
	
	/**
	 * Each question row shows a running number, the question name as a link to the question
	 * detail, the question text, its weight and its status label. The first row rendered shows 1
	 * because indexQuestion goes from 0 to 1 before the label is made. Weight and status must be
	 * non-null, as both are dereferenced.
	 */
	protected SerializableRowRenderer createGridQuestionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3595750619834079273L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Question) data);
			}
			private void renderDataRow(Row row, Question question) {
				new Label(++indexQuestion+"").setParent(row);
				
				
				A view = new A(question.getQuestionName());
				view.setParent(row);
				// The link passes the question in args under "rpq" and also directly to
				// Search.viewRPQQuestion, opened from this confirm window.
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 4279036087365099044L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("rpq", question);

							Search.viewRPQQuestion(winQuestionnaireResubmitConfirm, args, question);
						}

					}
				});
				
				new Label(question.getQuestionText()).setParent(row);
				new Label(question.getWeighted().toString()).setParent(row);
				// The status is narrowed to short before Status.getStatus maps it to a label.
				new Label(Status.getStatus(question.getStatus().shortValue()).getLabel()).setParent(row);
			}
		};
	}
	
	/**
	 * Same column pattern for scores: running number, score name linking to the risk category
	 * detail, score code, minimum and maximum score, and status label. Min, max and status must be
	 * non-null for the calls on them.
	 */
	protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 1907133307472832420L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Score) data);		
			}
			private void renderDataRow(Row row, Score score) {
				new Label(++indexRiskCategory+"").setParent(row);
				
				
				A view = new A(score.getScoreName());
				view.setParent(row);
				// The score goes in args under "riskcategory", the same key the risk category
				// popup composer reads from arg.
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -1050045193663627791L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("riskcategory", score);
							Search.viewRPQRiskCategory(winQuestionnaireResubmitConfirm, args, score);
		
						}
		
					}
				});
				
				new Label(score.getScoreCode()).setParent(row);
				new Label(score.getMinScore().toString()).setParent(row);
				new Label(score.getMaxScore().toString()).setParent(row);
				new Label(Status.getStatus(score.getStatus().shortValue()).getLabel()).setParent(row);
			}
		};
	}
	
}
