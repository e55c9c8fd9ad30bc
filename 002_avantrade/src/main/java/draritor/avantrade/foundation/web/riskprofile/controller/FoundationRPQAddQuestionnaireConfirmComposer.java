/*
 * Shows a read-only summary of a new questionnaire taken from the window arguments and, on
 * confirm, submits it for creation. doAfterCompose registers the window with its
 * MainWinRPQManageQuestion parent and fills the header labels. It also binds the questions and
 * scores to two grids, whose renderers make each row's name a link that opens a view of that item.
 * Back returns to the parent's create window. Confirm calls doInsert, turns its return code or a
 * thrown exception into a notification message, and moves to the shared notify page, handing on
 * the create zul and a title.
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

/**
 * 
 * Controller class for RPQ Add Questionnaire confirmation.
 * 
 */
public class FoundationRPQAddQuestionnaireConfirmComposer extends CommonComposer {

	private static final long serialVersionUID = 7972619974094855172L;

	/***************** COMPONENT ***************/
	private Window winRPQQuestionnaireConfirm;
	/**
	 * Owning window, read from the component tree in doAfterCompose; it supplies the create window
	 * that Back returns to and the create zul that confirm passes to the notify page.
	 */
	private MainWinRPQManageQuestion parent;
	
	private Label lblQuestionnaireName;
	private Label lblQuestionnaireCategory;
	
	private Label lblEffStartDate;
	private Label lblEffEndDate;
	
	private Grid grdQuestions;
	private Grid grdRiskCategories;
	
	/***************** VARIABLE ***************/
	private ListModelList questionModelList;
	private ListModelList riskCategoryModelList;
	/**
	 * Row numbers for the two grids. Each renderer call increments its counter before showing it,
	 * so the first rendered row shows 1 and the next 2; the counters start at 0 and are only ever
	 * incremented.
	 */
	private int indexQuestion;
	private int indexRiskCategory;

	/**
	 * Pattern for the effective-date labels, read once when the class loads.
	 */
	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();

	private static final String MODULE_NAME = "Questionnaire";
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast requires the confirm window to sit directly inside a MainWinRPQManageQuestion;
		// the window is then stored on that parent through setWinConfirm.
		parent = (MainWinRPQManageQuestion)winRPQQuestionnaireConfirm.getParent();
		parent.setWinConfirm(winRPQQuestionnaireConfirm);
		
		// A new SimpleDateFormat per compose keeps this formatter, which is not thread-safe, local
		// to the call.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
		
		// The questionnaire must be in the window arguments under "questionnaire"; the name,
		// category, dates, questions and scores shown here all come from it.
		Questionnaire questionnaire = (Questionnaire)arg.get("questionnaire");
		lblQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
		
		// The stored category code is mapped to its display value through QuestionnaireCategory.
		String questionnaireString = QuestionnaireCategory.getQuestionnaireCategory(questionnaire.getQuestionnaireCategory()).getValue();
		lblQuestionnaireCategory.setValue(questionnaireString);
		
		lblEffStartDate.setValue(format.format(questionnaire.getEffectiveDateFrom()));
		lblEffEndDate.setValue(format.format(questionnaire.getEffectiveDateTo()));
		
		// Each row of this grid holds one Question, and each row of the second grid one Score; the
		// renderers below cast the row data to those types.
		questionModelList = new ListModelList(questionnaire.getQuestions());
		grdQuestions.setModel(questionModelList);
		grdQuestions.setRowRenderer(createGridQuestionRowRenderer());
		
		riskCategoryModelList = new ListModelList(questionnaire.getScores());
		grdRiskCategories.setModel(riskCategoryModelList);
		grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());
	}
	
	/**
	 * 
	 * Method to create grid question row renderer.
	 * 
	 * @return
	 */
	protected SerializableRowRenderer createGridQuestionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -1029192596859517182L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Question)data);
			}
			
			/**
			 * 
			 * Method to render question rows.
			 * 
			 * @param row
			 * @param question
			 */
			private void renderDataRow(Row row, final Question question) {
				
				// Question No
				new Label(++indexQuestion + "").setParent(row);
				
				// Question Name
				A view = new A(question.getQuestionName());
				// The question name is a link; clicking it opens the question view, with the
				// question passed both in the args map under "rpq" and as its own argument.
				view.setParent(row);

				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 4197030412008161475L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("rpq", question);
							Search.viewRPQQuestion(winRPQQuestionnaireConfirm, args, question);
						}
					}
				});
				
				// Description
				new Label(question.getQuestionText()).setParent(row);
				
				// Weighted
				new Label(question.getWeighted().toString()).setParent(row);
				
				// Status
				new Label(Status.getStatus(question.getStatus().shortValue()).getLabel()).setParent(row);
			}
		};
	}
	
	/**
	 * 
	 * Method to create grid risk category row renderer.
	 * 
	 * @return
	 */
	protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -6600444324976326593L;

			@Override
			public void render(Row row, Object data) throws Exception {
				// Each risk category row shows a number, a linked name, the code, the minimum and
				// maximum score, and the status label looked up from the status code.
				renderDataRow(row, (Score) data);
			}
			
			/**
			 * 
			 * Method to render data rows.
			 * 
			 * @param row
			 * @param score
			 */
			private void renderDataRow(Row row, final Score score) {
				// Risk Category No
				new Label(++indexRiskCategory + "").setParent(row);
				
				// Risk Category Name
				A view = new A(score.getScoreName()); view.setParent(row);
				// Clicking the name opens the risk category view, with the score passed under
				// "riskcategory" and as its own argument.
				view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = -5073523573922303875L;
					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("riskcategory", score);
							Search.viewRPQRiskCategory(winRPQQuestionnaireConfirm, args, score);
						}
					}
				});
				
				// Risk Category Code
				new Label(score.getScoreCode()).setParent(row);
				
				// Minimum Score
				new Label(score.getMinScore().toString()).setParent(row);
				
				// Maximum Score
				new Label(score.getMaxScore().toString()).setParent(row);
				
				// Status
				new Label(Status.getStatus(score.getStatus().shortValue()).getLabel()).setParent(row);
			}
		};
	}
	
	/**
	 * 
	 * Method to navigate to previous page (RPQ Add Questionnaire) when back button is clicked.
	 * 
	 * @param event
	 */
	public void onClick$btnBack(Event event) {
		// Passes the parent's create window as the target and this window as the one being left.
		backTo(parent.getWinCreate(), winRPQQuestionnaireConfirm);
	}
	
	/**
	 * 
	 * Method to insert questionnaire data when confirm button is clicked.
	 * 
	 * @param event
	 */
	public void onClick$btnConfirm(Event event) {
		// These args drive the notify page: the create zul, a title label, and the notification
		// text added below.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("zul", parent.getCreateZul());
		args.put("title", CommonFns.getLabel("lbl.questionnaire.createnotify"));
		
		// Failure can arrive in two ways: an error ReturnCode from the engine, or a thrown
		// DraritorException. Both produce the failed notification, and only a non-error code gives
		// the success message.
		try {
			ReturnCode result = doInsert();
			// Read again only to put the questionnaire name into the message; the message code
			// itself comes from the engine's ReturnCode.
			Questionnaire questionnaire = (Questionnaire)arg.get("questionnaire");
			
			if (!result.isError()) {
				args.put("Notification", CommonFns.getLabel("msg.questionnaire.create.success", new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, questionnaire.getQuestionnaireName() }) }));
			} else {
				args.put("Notification", CommonFns.getLabel("msg.questionnaire.create.failed", new Object[] { MessageHelper.getMessage(result.getCode(), new Object[] { MODULE_NAME, questionnaire.getQuestionnaireName() }) }));
			}
		} catch (DraritorException e1) {
			// On a thrown exception the message code comes from the exception, and the second
			// message parameter is the "key" argument rather than the questionnaire name.
			args.put("Notification", CommonFns.getLabel("msg.questionnaire.create.failed", new Object[] { MessageHelper.getMessage(e1.getCode(), new Object[] { MODULE_NAME, arg.get("key") }) }));
		}
		
		// Runs after both the return-code branch and the exception branch, so either outcome ends
		// on the notify page.
		navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winRPQQuestionnaireConfirm);
	}
	
	/**
	 * 
	 * Method to submit the questionnaire through the questionnaire engine.
	 * 
	 * @return ReturnCode, the return code of this operation
	 * @throws DraritorException in case of server-side exceptions
	 */
	public ReturnCode doInsert() throws DraritorException {
		// The engine is fetched by bean name from the application context on each call. The same
		// questionnaire goes in as both the second and third arguments, with null last, under the
		// CREATE_QUESTIONNAIRE transaction type.
		QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine)ContextHelper.getApplicationContext().getBean("questionnaireEngine");
		Questionnaire questionnaire = (Questionnaire)arg.get("questionnaire");
		return questionnaireEngine.submitQuestionnaire(TransactionType.CREATE_QUESTIONNAIRE, questionnaire, questionnaire, null);
	}
	
}
