/*
 * Shows one pending questionnaire request read-only and lets the approver approve or reject it. On
 * compose it reads the questionnaire from the navigation arguments and fills the name, category
 * and date labels. It binds the questions and scores to two grids whose rows link to their own
 * view popups. Approve opens a confirmation at once, while reject first requires a rejection note.
 * Once confirmed, confirmDialogDoYes deserializes the pending request, calls the questionnaire
 * engine and navigates to the notification page with a success or error message.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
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
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class FoundationRPQQuestionnaireApprovalDetailComposer extends
		CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winQuestionnaireApprovalDetail;
	/**
	 * Main approval window; it supplies the summary window to return to and the zul value passed
	 * on to the notification page.
	 */
	private MainWinRPQQuestionnaireApproval parent;
	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	private Label lblQuestionnaireName;
	private Label lblQuestionnaireCategory;
	private Label lblEffStartDate;
	private Label lblEffEndDate;
	private Grid grdQuestions;
	private Grid grdRiskCategories;

	/**
	 * Row numbers for the first column of each grid; each counter is a field incremented before
	 * use, so the first row rendered shows 1, the next shows 2, and so on.
	 */
	private int indexQuestion;
	private int indexRiskCategory;
	private static final String ENGINE_ID = "questionnaireEngine";
	private static final String AVM_DATA = "AVMData";
	private static final String MODULE_NAME = "Questionnaire";

	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil
			.getDateFormat();

	private ListModelList questionModelList;
	private ListModelList riskCategoryModelList;

	/**
	 * Key and values of the map that showConfirmDialog hands back to confirmDialogDoYes, which
	 * picks its branch from the Action value.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The detail window must be placed inside a MainWinRPQQuestionnaireApproval, or this cast
		// fails.
		parent = (MainWinRPQQuestionnaireApproval) winQuestionnaireApprovalDetail
				.getParent();
		parent.setWinDetail(winQuestionnaireApprovalDetail);
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
		// arg holds the map the summary page passed to navigateTo; the questionnaire entry must be
		// present, or the label calls below throw.
		Questionnaire questionnaire = (Questionnaire) arg
				.get("questionnaire");

		lblQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
		// The stored category code is mapped to its display value.
		String questionnaireString = QuestionnaireCategory
				.getQuestionnaireCategory(
						questionnaire.getQuestionnaireCategory()).getValue();
		lblQuestionnaireCategory.setValue(questionnaireString);
		// Dates use the date-only pattern, unlike the date-time pattern on the summary page.
		lblEffStartDate.setValue(format.format(questionnaire
				.getEffectiveDateFrom()));
		lblEffEndDate.setValue(format.format(questionnaire.getEffectiveDateTo()));
		questionModelList = new ListModelList(questionnaire.getQuestions());
		grdQuestions.setModel(questionModelList);
		grdQuestions.setRowRenderer(createGridQuestionRowRenderer());
		riskCategoryModelList = new ListModelList(questionnaire.getScores());
		grdRiskCategories.setModel(riskCategoryModelList);
		grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());

	}

	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(), winQuestionnaireApprovalDetail);
	}

	/**
	 * Runs after the user confirms either action. Both branches read the pending request from the
	 * AVMData argument, and when it is missing they do nothing, so no navigation happens. The
	 * questionnaire is deserialized from that request rather than taken from the questionnaire
	 * argument, so the names in messages come from the stored payload.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		String action = (String) args.get(Action);
		if (action.equals(Approve)) {
			Map<String, Object> approveArgs = new HashMap<String, Object>();
			approveArgs.put("zul",
					parent.getCreateZul());
			approveArgs.put("title",
					CommonFns.getLabel("lbl.questionnaire.approvenotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);
			if (avmData != null) {
				try {
					Questionnaire questionnaire = (Questionnaire) Serialization
							.deserializedObject(avmData.getSerializedData());

					QuestionnaireEngine engine = (QuestionnaireEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);
					// The whole pending request goes to the engine, which decides the outcome and
					// reports it through the return code.
					ReturnCode returnCode = engine.authorizeQuestionnaire(avmData);

					// A ReturnCode error is reported through its own message code, with the module
					// and questionnaire name. A DraritorException gets its code's message with no
					// parameters.
					if (!returnCode.isError()) {
						approveArgs
								.put("Notification",
										CommonFns
												.getLabel(
														"msg.common.approvesuccess",
														new Object[] {
																TransactionType
																		.getCommandDescription(avmData
																				.getTrxType()),
																MODULE_NAME,
																questionnaire
																		.getQuestionnaireName() }));
					} else {
						approveArgs
								.put("Notification",
										MessageHelper.getMessage(returnCode
												.getCode(),
												new Object[] { MODULE_NAME,
														questionnaire
																.getQuestionnaireName() }));
					}
				} catch (DraritorException ex) {
					approveArgs.put("Notification",
							MessageHelper.getMessage(ex.getCode(),
									new Object[] {}));
				}

				// Reached on success, on an error code and after a caught exception alike, since
				// every path sets Notification first.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						approveArgs, winQuestionnaireApprovalDetail);
			}
		} else if (action.equals(Reject)) {
			AVMApplicationData avmData = (AVMApplicationData) arg
					.get(AVM_DATA);

			if (avmData != null) {
				Map<String, Object> rejectArgs = new HashMap<String, Object>();
				rejectArgs.put("zul",
						parent.getCreateZul());
				rejectArgs.put("title",
						CommonFns.getLabel("lbl.questionnaire.rejectnotify"));
				try {
					Questionnaire questionnaire = (Questionnaire) Serialization.deserializedObject(avmData
							.getSerializedData());
					QuestionnaireEngine engine = (QuestionnaireEngine) ContextHelper
							.getApplicationContext().getBean(ENGINE_ID);

					// Unlike approval, rejection passes the note text and the deserialized
					// questionnaire along with the request.
					ReturnCode returnCode = engine.rejectQuestionnaire(
							avmData, txtRejectionNote.getValue(),
							questionnaire);
					if (!returnCode.isError()) {
						rejectArgs
								.put("Notification",
										CommonFns
												.getLabel(
														"msg.common.rejectsuccess",
														new Object[] {
																TransactionType
																		.getCommandDescription(avmData
																				.getTrxType()),
																MODULE_NAME,
																questionnaire
																		.getQuestionnaireName() }));
					} else {
						rejectArgs
								.put("Notification",
										MessageHelper.getMessage(returnCode
												.getCode(),
												new Object[] { MODULE_NAME,
														questionnaire
																.getQuestionnaireName() }));
					}
				} catch (DraritorException ex) {
					rejectArgs.put("Notification",
							MessageHelper.getMessage(ex.getCode(),
									new Object[] {}));
				}

				navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
						rejectArgs, winQuestionnaireApprovalDetail);
			}
		}
	}

	/**
	 * Approval needs no note, so the confirmation opens at once.
	 */
	public void onClick$btnApproval(Event e) throws DraritorException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(Action, Approve);
		showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
	}

	/**
	 * Returns false when the rejection note is empty; the check also receives the error label tied
	 * to that textbox.
	 */
	public boolean doValidate() {
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote,
				errRejectionNoteEmpty)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * The confirmation only appears once a note is entered; an empty note stops the action here.
	 */
	public void onClick$btnReject(Event e) throws DraritorException {
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	/**
	 * @return the row renderer for grid question listing
	 */
	protected SerializableRowRenderer createGridQuestionRowRenderer() {
		// Each question row shows its running number, then a link that opens the question view
		// with the question under the rpq key. It also shows the text, the weight and the status
		// label looked up by its short code.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -5606329219056955000L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Question) data);
			}

			private void renderDataRow(Row row, final Question question) {
				new Label(++indexQuestion + "").setParent(row);
				A view = new A(question.getQuestionName());
				view.setParent(row);
				view.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = -921048198842732930L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("rpq", question);
									Search.viewRPQQuestion(
											winQuestionnaireApprovalDetail,
											args, question);
								}
							}
						});
				new Label(question.getQuestionText()).setParent(row);
				new Label(question.getWeighted().toString()).setParent(row);
				new Label(Status.getStatus(question.getStatus().shortValue())
						.getLabel()).setParent(row);
			}
		};
	}

	/**
	 * @return the row renderer for grid Risk Category listing
	 */
	protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
		// Score rows follow the same pattern: a number, then a link that opens the risk category
		// view with the score under the riskcategory key. They also show the code, the minimum and
		// maximum score, and the status label.
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -6853061164008055133L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Score) data);
			}

			private void renderDataRow(Row row, final Score score) {
				new Label(++indexRiskCategory + "").setParent(row);
				A view = new A(score.getScoreName());
				view.setParent(row);
				view.addEventListener("onClick",
						new SerializableEventListener() {

							private static final long serialVersionUID = -1064526577484778550L;

							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									Map<String, Object> args = new HashMap<String, Object>();
									args.put("riskcategory",
											score);
									Search.viewRPQRiskCategory(
											winQuestionnaireApprovalDetail,
											args, score);
								}
							}
						});
				new Label(score.getScoreCode()).setParent(row);
				new Label(score.getMinScore().toString()).setParent(row);
				new Label(score.getMaxScore().toString()).setParent(row);
				new Label(Status.getStatus(score.getStatus().shortValue())
						.getLabel()).setParent(row);
			}
		};
	}
}
