/*
 * Confirms a questionnaire question that is being added or edited, together with its answers.
 * doAfterCompose reads flagParent to choose the parent type, fills the status label and binds the
 * answer list from arg to a numbered grid. On save, doSubmit either creates a new Question
 * appended with the next sequence number or updates the question at position "ind". In both cases
 * it attaches the answer list and resets the caller's question grid, and the handler then returns
 * to the window the flag selects. Name, text and weight are read from the labels at save time,
 * while the status code is read again from arg.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationRPQConfirmQuestionComposer extends CommonComposer {
	/**
	 * Confirm Add RPQ Question
	 */
	private static final long serialVersionUID = 6277834354126856100L;

	// parent object
	private Window winRPQConfirmQuestion;
	// COMPONENT FOR PARENT
	private MainWinRPQManageQuestion parent;

	// Component group detail
	private Label txtQuestionName;

	private Label txtQuestionText;

	private Label txtWeighted;

	private Label cmbStatus;

	// component grid for create data
	private int indexAnswer;

	private Grid grdAnswer;

	ListModelList answerModelList;

	// COMPONENT FOR APPROVAL & RESUBMIT SUBMISSION
	private MainWinRPQQuestionnaireApproval parentApproval;

	private MainWinRPQQuestionnaireRejected parentRejected;

	// FLAG TELLING WHICH PARENT OPENED THIS WINDOW
	private String flagParent;
	private static final String EDIT = "edit";
	private static final String ADD = "add";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		flagParent = (String) arg.get("flagParent");
		if (flagParent.equals(APPROVAL)) {
			parentApproval = (MainWinRPQQuestionnaireApproval) winRPQConfirmQuestion.getParent();
		} else if (flagParent.equals(RESUBMIT)) {
			parentRejected = (MainWinRPQQuestionnaireRejected) winRPQConfirmQuestion.getParent();
		} else {
			parent = (MainWinRPQManageQuestion) winRPQConfirmQuestion.getParent();
		}
		// The label shows the status text for the Short code in arg, e.g. a code mapped by Status
		// to its label, while doSubmit keeps using the code itself.
		cmbStatus.setValue(Status.getStatus((Short) arg.get("cmbStatus")).getLabel());

		answerModelList = (ListModelList) arg.get("answerModelList");
		grdAnswer.setRowRenderer(createGridAnswerRowRenderer());
		grdAnswer.setModel(answerModelList);
	}

	/**
	 * cmbStatus here is the displayed status text, not the Short code that arg carries.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();
		arg.put("txtQuestionName", txtQuestionName.getValue());
		arg.put("txtQuestionText", txtQuestionText.getValue());
		arg.put("txtWeighted", txtWeighted.getValue());
		String cmbStatusTemp = "";
		cmbStatusTemp = cmbStatus.getValue();
		arg.put("cmbStatus", cmbStatusTemp);
		return arg;
	}

	@SuppressWarnings("unchecked")
	private void doSubmit() {
		ListModelList questionModelList = (ListModelList) arg.get("questionModelList");
		// Map.put returns the value it replaces; because the same grid is put back, the result is
		// that grid.
		Grid grdQuestions = (Grid) arg.put("grdQuestions", arg.get("grdQuestions"));
		Question question = (Question) arg.get("question");

		// save data
		if (question == null) {
			question = new Question();
			question.setQuestionId(UUID.randomUUID());
			question.setQuestionName(txtQuestionName.getValue());
			question.setQuestionText(txtQuestionText.getValue());
			// The weight text is parsed as a double and then converted, e.g. "0.25" gives 0.25;
			// text that is not a number throws NumberFormatException.
			question.setWeighted(BigDecimal.valueOf(Double.valueOf(txtWeighted.getValue())));
			question.setStatus((Short) arg.get("cmbStatus"));
			// Computed before the add, so with 3 questions already listed the new one gets seq 4.
			question.setSeq(questionModelList.size() + 1L);
			// The answer list object itself is attached, so later changes to that list are seen
			// through the question.
			question.setAnswers(answerModelList);
			questionModelList.add(question);
		}
		// edit
		else {
			question.setQuestionName(txtQuestionName.getValue());
			question.setQuestionText(txtQuestionText.getValue());
			question.setWeighted(BigDecimal.valueOf(Double.valueOf(txtWeighted.getValue())));
			question.setStatus((Short) arg.get("cmbStatus"));
			// "ind" must be the question's position in the list; set replaces the entry there, and
			// an out-of-range index throws.
			questionModelList.set((Integer) arg.get("ind"), question);
			// Setting answers after set still takes effect because the list holds the same
			// question object.
			question.setAnswers(answerModelList);
		}
		grdQuestions.setModel(questionModelList);

	}

	/**
	 * Saving happens before navigation, so the target window sees the updated question list.
	 */
	public void onClick$btnSaveQuestion(Event event) {
		doSubmit();
		if (flagParent.equals(EDIT)) {
			backTo(parent.getWinEdit(), winRPQConfirmQuestion);
		} else if (flagParent.equals(ADD)) {
			backTo(parent.getWinCreate(), winRPQConfirmQuestion);
		} else if (flagParent.equals(APPROVAL)) {
			backTo(parentApproval.getWinDetail(), winRPQConfirmQuestion);
		} else if (flagParent.equals(RESUBMIT)) {
			backTo(parentRejected.getWinResubmit(), winRPQConfirmQuestion);
		}

	}

	/**
	 * Back discards nothing and saves nothing; EDIT and ADD share the manage-question window.
	 */
	public void onClick$btnBackQuestion(Event event) {
		if (flagParent.equals(EDIT)) {
			backTo(parent.getWinQuestion(), winRPQConfirmQuestion);
		} else if (flagParent.equals(ADD)) {
			backTo(parent.getWinQuestion(), winRPQConfirmQuestion);
		} else if (flagParent.equals(APPROVAL)) {
			backTo(parentApproval.getWinQuestion(), winRPQConfirmQuestion);
		} else if (flagParent.equals(RESUBMIT)) {
			backTo(parentRejected.getWinQuestion(), winRPQConfirmQuestion);
		}
	}

	protected SerializableRowRenderer createGridAnswerRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 5867811776373622477L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Answer) data);
			}

			private void renderDataRow(Row row, Answer answer) {
				// Pre-increment numbers rows from 1 in render order, using a counter kept on the
				// composer.
				new Label(++indexAnswer + "").setParent(row);
				new Label(answer.getAnswerName()).setParent(row);
				new Label(answer.getAnswerText()).setParent(row);
				new Label(answer.getScore().toString()).setParent(row);
				// The answer status is a Number reduced to a short so Status can map it to its
				// display label.
				new Label(Status.getStatus(answer.getStatus().shortValue()).getLabel()).setParent(row);
			}
		};
	}
}
