/*
 * Backs a ZK window where a checker compares a pending questionnaire with its previous version and
 * then approves or rejects it. doAfterCompose reads both versions from arg, fills the
 * current-value labels, and reveals an old-value label only where the two differ. It also binds
 * four grids, each with its own model, renderer and row counter. Approve first runs validate(),
 * which gathers the ids of questions, answers and scores dropped in the new version and asks the
 * engine to count them. Reject first requires a note. Both paths end in confirmDialogDoYes, which
 * picks a branch from the Action entry and then opens the notify page.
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
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

public class FoundationRPQQuestionnaireApprovalEditDetailComposer extends CommonComposer {
	private static final long serialVersionUID = 1L;
	/**
	 * Window this composer is wired to; its parent must be a MainWinRPQQuestionnaireApproval or
	 * the cast in doAfterCompose fails.
	 */
	private Window winQuestionnaireApprovalEditDetail;
	private MainWinRPQQuestionnaireApproval parent;

	private Textbox txtRejectionNote;
	private Label errRejectionNoteEmpty;
	/**
	 * Made visible when validate() returns false and hidden again on the next successful approve
	 * attempt.
	 */
	private Label errQuestionOrAnswerOrScoreUsed;

	private static final String ENGINE_ID = "questionnaireEngine";

	private static final String AVM_DATA = "AVMData";

	private static final String MODULE_NAME = "Questionnaire";

	private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();

	private Label lblQuestionnaireName;
	private Label lblQuestionnaireCategory;
	private Label lblEffStartDate;
	private Label lblEffEndDate;

	private Grid grdQuestions;
	private Grid grdRiskCategories;
	/**
	 * Row-number counter for the new-questions grid; it is pre-incremented from 0, so the first
	 * rendered row shows 1. The shown code never resets it.
	 */
	private int indexQuestion;
	private int indexRiskCategory;

	private ListModelList questionModelList;
	private ListModelList riskCategoryModelList;

	private Label lblOldQuestionnaireName;
	private Label lblOldQuestionnaireCategory;
	private Label lblOldEffStartDate;
	private Label lblOldEffEndDate;

	private Grid grdOldQuestions;
	private Grid grdOldRiskCategories;
	private int indexOldQuestion;
	private int indexOldRiskCategory;

	private ListModelList oldQuestionModelList;
	private ListModelList oldRiskCategoryModelList;

	/**
	 * One formatter renders the effective dates of both versions, so equal dates give equal
	 * strings for the comparisons in doAfterCompose.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			ResourceHelper.getFoundationResource(DATE_FORMAT_PROPERTIES));

	/**
	 * Prints four fixed decimals, and the all-'#' integer part allows no leading zero: 12.5 gives
	 * "12.5000" and 0.25 gives ".2500".
	 */
	private static final NumberFormat formatter = new DecimalFormat("####.0000");

	/**
	 * Map key and values through which the approve and reject handlers tell confirmDialogDoYes
	 * which branch to run.
	 */
	private static final String Action = "Action";
	private static final String Approve = "Approve";
	private static final String Reject = "Reject";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// Registers this window with the parent screen, which keeps it as its edit-detail window.
		parent = (MainWinRPQQuestionnaireApproval) winQuestionnaireApprovalEditDetail.getParent();
		parent.setWinEditDetail(winQuestionnaireApprovalEditDetail);

		// Both "questionnaire" and "oldQuestionnaire" must be present in arg with non-null names
		// and dates, because each is dereferenced below without a check.
		Questionnaire  questionnaire = (Questionnaire) arg.get("questionnaire");
		Questionnaire oldQuestionnaire = (Questionnaire) arg.get("oldQuestionnaire");

		lblQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
		// When the value is unchanged, only the current label is filled in. The old label stays as
		// it was and is not made visible.
		if (!questionnaire.getQuestionnaireName().equals(oldQuestionnaire.getQuestionnaireName())) {
			lblOldQuestionnaireName.setValue(oldQuestionnaire.getQuestionnaireName());
			lblOldQuestionnaireName.setVisible(true);
		}

		// Category codes are mapped to display values first, so the comparison below runs on the
		// displayed text, not on the raw codes.
		String questionnaireCategory = QuestionnaireCategory.getQuestionnaireCategory(questionnaire.getQuestionnaireCategory()).getValue();
		lblQuestionnaireCategory.setValue(questionnaireCategory);
		
		String oldQuestionnaireCategory = QuestionnaireCategory.getQuestionnaireCategory(oldQuestionnaire.getQuestionnaireCategory()).getValue();
		lblOldQuestionnaireCategory.setValue(oldQuestionnaireCategory);
		
		if (!lblQuestionnaireCategory.getValue().equals(lblOldQuestionnaireCategory.getValue())) {
			lblOldQuestionnaireCategory.setVisible(true);
		}
		
		// Dates are compared as formatted strings, so a difference that the pattern does not print
		// is not flagged.
		lblEffStartDate.setValue(format.format(questionnaire.getEffectiveDateFrom()));
		lblOldEffStartDate.setValue(format.format(oldQuestionnaire.getEffectiveDateFrom()));
		if(!lblEffStartDate.getValue().equals(lblOldEffStartDate.getValue())) {
			lblOldEffStartDate.setVisible(true);
		}
		
		lblEffEndDate.setValue(format.format(questionnaire.getEffectiveDateTo()));
		lblOldEffEndDate.setValue(format.format(oldQuestionnaire.getEffectiveDateTo()));
		if (!lblEffEndDate.getValue().equals(lblOldEffEndDate.getValue())) {
			lblOldEffEndDate.setVisible(true);
		}

		// Each grid gets its own model and renderer, and each renderer bumps its own counter, so
		// the old and new grids are numbered independently.
		this.questionModelList = new ListModelList(questionnaire.getQuestions());
		grdQuestions.setModel(this.questionModelList);
		grdQuestions.setRowRenderer(createGridQuestionRowRenderer());

		this.riskCategoryModelList = new ListModelList(questionnaire.getScores());
		grdRiskCategories.setModel(this.riskCategoryModelList);
		grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());

		this.oldQuestionModelList = new ListModelList(oldQuestionnaire.getQuestions());
		grdOldQuestions.setModel(this.oldQuestionModelList);
		grdOldQuestions.setRowRenderer(createGridOldQuestionRowRenderer());

		this.oldRiskCategoryModelList = new ListModelList(oldQuestionnaire.getScores());
		grdOldRiskCategories.setModel(this.oldRiskCategoryModelList);
		grdOldRiskCategories.setRowRenderer(createGridOldRiskCategoryRowRenderer());
	}

	/**
	 * Goes back to the parent's summary window and leaves this detail window.
	 */
	public void onClick$btnBack(Event e) {
		backTo(parent.getWinSummary(),winQuestionnaireApprovalEditDetail);
	}

	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		// Reads the Action entry from the map that onClick$btnApproval or onClick$btnReject passed
		// to showConfirmDialog; any other value does nothing.
		String action = (String) args.get(Action);

		if (action.equals(Approve)) {
			Map<String, Object> args2 = new HashMap<String, Object>();
			args2.put("zul", parent.getCreateZul());
			args2.put("title", CommonFns.getLabel("lbl.questionnaire.approvenotify"));
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			// Without AVM data in arg, nothing is authorized and no navigation happens.
			if (null != avmData) {
				try {
					// The pending questionnaire is deserialized only for its name in the messages;
					// the engine itself receives the AVM record.
					Questionnaire questionnaire = (Questionnaire) Serialization.deserializedObject(avmData
							.getSerializedData());
					QuestionnaireEngine engine = (QuestionnaireEngine) ContextHelper.getApplicationContext().getBean(
							ENGINE_ID);
					ReturnCode returnCode = engine.authorizeQuestionnaire(avmData);
					// On success the message names the transaction type, the module and the
					// questionnaire. An error ReturnCode is turned into text by MessageHelper with
					// the module and name as parameters.
					if (!returnCode.isError()) {
						args2.put("Notification", CommonFns.getLabel(
								"msg.common.approvesuccess",
								new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, questionnaire.getQuestionnaireName() }));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {
								MODULE_NAME, questionnaire.getQuestionnaireName() }));
					}
				} catch (DraritorException e) {
					// A DraritorException thrown while deserializing or authorizing becomes a
					// message built from its code with no parameters. The notify page still opens
					// afterwards.
					args2.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[] {}));
				}
				// The notify page receives the parent's create zul, a title and the notification
				// text.
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winQuestionnaireApprovalEditDetail);
			}
		} else if (action.equals(Reject)) {
			// The reject branch follows the same pattern as approve, but it calls
			// rejectQuestionnaire and passes the typed rejection note along with the deserialized
			// questionnaire.
			AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
			if (null != avmData) {
				Map<String, Object> args2 = new HashMap<String, Object>();
				args2.put("zul", parent.getCreateZul());
				args2.put("title", CommonFns.getLabel("lbl.questionnaire.rejectnotify"));
				try {
					Questionnaire questionnaire = (Questionnaire) Serialization
							.deserializedObject(avmData.getSerializedData());
					QuestionnaireEngine engine = (QuestionnaireEngine) ContextHelper.getApplicationContext().getBean(
							ENGINE_ID);
					ReturnCode returnCode = engine.rejectQuestionnaire(avmData, txtRejectionNote.getValue(),
							questionnaire);
					if (!returnCode.isError()) {
						args2.put("Notification", CommonFns.getLabel(
								"msg.common.rejectsuccess",
								new Object[] {
										TransactionType.getCommandDescription(avmData.getTrxType()),
										MODULE_NAME, questionnaire.getQuestionnaireName() }));
					} else {
						args2.put("Notification", MessageHelper.getMessage(returnCode.getCode(), new Object[] {
								MODULE_NAME, questionnaire.getQuestionnaireName() }));
					}
				} catch (DraritorException e1) {
					args2.put("Notification", MessageHelper.getMessage(e1.getCode(), new Object[] {}));
				}
				navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winQuestionnaireApprovalEditDetail);
			}
		}

	}

	public void onClick$btnApproval(Event e) throws DraritorException {

		// validate() queries the engine and may throw DraritorException before any dialog is shown.
		if (validate()) {
			// Hides a warning left over from an earlier failed approval attempt before the
			// confirmation appears.
			errQuestionOrAnswerOrScoreUsed.setVisible(false);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Approve);
			showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
		} else {
			// The approve dialog is not shown while any dropped question, answer or score still
			// has a nonzero engine count.
			errQuestionOrAnswerOrScoreUsed.setVisible(true);
		}
	}

	public boolean doValidate() {
		// Returns false when ComponentValidation finds the rejection note empty; the error label
		// is handed to that check.
		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
			flag = false;
		}

		return flag;
	}

	public void onClick$btnReject(Event e) throws DraritorException {

		// Rejecting runs only the note check. It does not call validate(), so dropped items are
		// not looked up in the engine.
		if (doValidate()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Action, Reject);
			showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
		}
	}

	/**
	 * Builds rows for the new questions grid: a row number, a link that opens the question through
	 * Search.viewRPQQuestion, the question text, the weight with four decimals, and the status
	 * label.
	 */
	protected SerializableRowRenderer createGridQuestionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4916067910644013755L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Question) data);
			}

			private void renderDataRow(Row row, final Question question) {
				// The counter is shared by every render of this grid for the life of the composer.
				new Label(++indexQuestion + "").setParent(row);

				A view = new A(question.getQuestionName());
				view.setParent(row);
				view.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -4642805832524106813L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						// Only onClick triggers the lookup, even though that is the only event
						// registered.
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							// The question is captured from the rendered row, so each link opens
							// the question of its own row.
							args.put("rpq", question);
							Search.viewRPQQuestion(FoundationRPQQuestionnaireApprovalEditDetailComposer.this.winQuestionnaireApprovalEditDetail, args,
									question);
						}
					}
				});

				new Label(question.getQuestionText()).setParent(row);
				new Label(formatter.format(question.getWeighted())).setParent(row);
				// The status number is narrowed to short and mapped to its label; a null status
				// fails with an exception here.
				new Label(Status.getStatus(question.getStatus().shortValue()).getLabel()).setParent(row);

			}
		};
	}

	/**
	 * Builds rows for the new risk-category grid: a row number, a link opening the score through
	 * Search.viewRPQRiskCategory, the code, the min and max scores, and the status.
	 */
	protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8454644404668327336L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Score) data);
			}

			private void renderDataRow(Row row, final Score score) {
				new Label(++indexRiskCategory + "").setParent(row);

				A view = new A(score.getScoreName());
				view.setParent(row);
				view.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -8222666378164709964L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("riskcategory", score);
							Search.viewRPQRiskCategory(FoundationRPQQuestionnaireApprovalEditDetailComposer.this.winQuestionnaireApprovalEditDetail, args, score);
						}
					}
				});

				new Label(score.getScoreCode()).setParent(row);
				// A null min or max score fails here, because toString is called directly.
				new Label(score.getMinScore().toString()).setParent(row);
				new Label(score.getMaxScore().toString()).setParent(row);
				new Label(Status.getStatus(score.getStatus().shortValue()).getLabel()).setParent(row);

			}
		};
	}

	/**
	 * Uses the same columns as the new-questions renderer but keeps its own counter for the old
	 * version's grid.
	 */
	protected SerializableRowRenderer createGridOldQuestionRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 981238000052960614L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Question) data);
			}

			private void renderDataRow(Row row, final Question question) {
				new Label(++indexOldQuestion + "").setParent(row);

				A view = new A(question.getQuestionName());
				view.setParent(row);
				view.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = 2079581988053877575L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("rpq", question);
							Search.viewRPQQuestion(FoundationRPQQuestionnaireApprovalEditDetailComposer.this.winQuestionnaireApprovalEditDetail, args,
									question);
						}
					}
				});

				new Label(question.getQuestionText()).setParent(row);
				new Label(formatter.format(question.getWeighted())).setParent(row);
				new Label(Status.getStatus(question.getStatus().shortValue()).getLabel()).setParent(row);

			}
		};
	}

	/**
	 * Uses the same columns as the new risk-category renderer but keeps its own counter for the
	 * old version's grid.
	 */
	protected SerializableRowRenderer createGridOldRiskCategoryRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2677261608132073367L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Score) data);
			}

			private void renderDataRow(Row row, final Score score) {
				new Label(++indexOldRiskCategory + "").setParent(row);

				A view = new A(score.getScoreName());
				view.setParent(row);
				view.addEventListener("onClick", new SerializableEventListener() {

					private static final long serialVersionUID = -6066466816506874228L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals("onClick")) {
							Map<String, Object> args = new HashMap<String, Object>();
							args.put("riskcategory", score);
							Search.viewRPQRiskCategory(FoundationRPQQuestionnaireApprovalEditDetailComposer.this.winQuestionnaireApprovalEditDetail, args, score);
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

	/**
	 * Returns true only when no item dropped between the old and the new version is counted by the
	 * engine. An item counts as dropped when its id no longer appears, matched with nested linear
	 * scans.
	 */
	public boolean validate() throws DraritorException {

		QuestionnaireEngine engine = (QuestionnaireEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

		// Running total of the engine counts for all three id lists.
		long count = 0;

		List<UUID> deletedQuestionIds = new ArrayList<UUID>();
		List<UUID> deletedAnswerIds = new ArrayList<UUID>();
		List<UUID> deletedScoreIds = new ArrayList<UUID>();

		Questionnaire newQuestionnaire = (Questionnaire) arg.get("questionnaire");
		Questionnaire oldQuestionnaire = (Questionnaire) arg.get("oldQuestionnaire");

		List<Question> newQuestionList = newQuestionnaire.getQuestions();
		List<Question> oldQuestionList = oldQuestionnaire.getQuestions();

		List<Score> newScores = newQuestionnaire.getScores();
		List<Score> oldScores = oldQuestionnaire.getScores();

		// collect questions, answers and scores present in the old version but removed in the new one
		for (Question oldQuestion : oldQuestionList) {
			// Set to 1 once the old question's id is found in the new list. Answers are compared
			// only for questions kept in both versions; a fully removed question adds just its own
			// id.
			int i = 0;
			for (Question newQuestion : newQuestionList) {
				// compareTo returning 0 means the two ids are equal.
				if (oldQuestion.getQuestionId().compareTo(newQuestion.getQuestionId()) == 0) {
					i = 1;
					List<Answer> newAnswerList = newQuestion.getAnswers();
					List<Answer> oldAnswerList = oldQuestion.getAnswers();
					for (Answer oldAnswer : oldAnswerList) {
						int j = 0;
						for (Answer newAnswer : newAnswerList) {
							if (oldAnswer.getAnswerId().compareTo(newAnswer.getAnswerId()) == 0) {
								j = 1;
							}
						}
						// For example, if old answers {a1, a2} become new answers {a1}, then a2 is
						// recorded as a dropped answer.
						if (j == 0) {
							deletedAnswerIds.add(oldAnswer.getAnswerId());
						}
					}
				}
			}
			// For example, if old questions {A, B} become new questions {A}, then B is recorded as
			// a dropped question.
			if (i == 0) {
				deletedQuestionIds.add(oldQuestion.getQuestionId());
			}
		}

		// Scores are matched the same way, using scoreId.
		for (Score oldScore : oldScores) {
			int j = 0;
			for (Score newScore : newScores) {
				if (oldScore.getScoreId().compareTo(newScore.getScoreId()) == 0) {
					j = 1;
				}
			}
			if (j == 0) {
				deletedScoreIds.add(oldScore.getScoreId());
			}
		}

		// The engine is queried only for lists that are not empty; each result is added to the
		// total.
		if (deletedQuestionIds.size() > 0) {
			count += engine.countDeleteQuestionByList(deletedQuestionIds);
		}

		if (deletedAnswerIds.size() > 0) {
			count += engine.countDeleteAnswerByList(deletedAnswerIds);
		}

		if (deletedScoreIds.size() > 0) {
			count += engine.countDeteleScoreByList(deletedScoreIds);
		}

		// For example, counts of 0, 2 and 0 give a total of 2. The method returns false and the
		// approve handler shows the error label.
		return (count <= 0);
	}
}
