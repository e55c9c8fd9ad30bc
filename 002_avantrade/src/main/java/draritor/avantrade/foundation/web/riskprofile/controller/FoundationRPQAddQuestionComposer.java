/*
 * Backs a window for entering one risk-profile question and its answers; it can be opened from a
 * manage, approval or rejected-questionnaire parent, chosen by the "flagParent" argument.
 * doAfterCompose registers the window with that parent, fills the status list and binds an empty
 * answer list to the grid. The add, edit and delete answer actions all work on that one list,
 * which the add and edit answer screens receive directly. Saving runs doValidate and then passes
 * getArg's bundle to the confirm screen. indexAnswer numbers rows while the grid renders, so the
 * actions that cause a re-render set it first.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Decimalbox;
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

public class FoundationRPQAddQuestionComposer extends CommonComposer {

	private static final long serialVersionUID = 6277834354126856100L;

	private Window winRPQAddQuestion;

	/**
	 * Set only when flagParent is neither "approval" nor "resubmit"; the "edit" and "add" back
	 * paths depend on it.
	 */
	private MainWinRPQManageQuestion parent;

	private Textbox txtQuestionName;
	private Textbox txtQuestionText;
	private Decimalbox txtWeighted;
	private Listbox cmbStatus;

	private Label errQuestionNameEmpty;
	private Label errWeightedEmpty;
	private Label errAnswerEmpty;

	private Grid grdAnswer;

	private ListModelList answerModelList;

	/**
	 * Running row counter shared by every render call: each row takes its current value as a
	 * zero-based index and displays that value plus one.
	 */
	private int indexAnswer;

	private MainWinRPQQuestionnaireApproval parentApproval;
	private MainWinRPQQuestionnaireRejected parentRejected;

	/**
	 * Expected to be "edit", "add", "approval" or "resubmit"; it is forwarded to the answer
	 * screens and the confirm screen so they know where to return. A missing value fails at the
	 * first equals call.
	 */
	private String flagParent;

	private static final String EDIT = "edit";
	private static final String ADD = "add";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		flagParent = (String) arg.get("flagParent");

		// The parent component is cast to the type that matches the flag, so a window opened under
		// a different parent raises ClassCastException here.
		if (flagParent.equals(APPROVAL)) {

			parentApproval = (MainWinRPQQuestionnaireApproval) winRPQAddQuestion.getParent();
			parentApproval.setWinQuestion(winRPQAddQuestion);

		} else if (flagParent.equals(RESUBMIT)) {
			parentRejected = (MainWinRPQQuestionnaireRejected) winRPQAddQuestion.getParent();
			parentRejected.setWinQuestion(winRPQAddQuestion);
		} else {
			parent = (MainWinRPQManageQuestion) winRPQAddQuestion.getParent();
			parent.setWinQuestion(winRPQAddQuestion);
		}

		// Each Status constant becomes one item, showing its label and holding its code, which
		// getArg later reads.
		for (Status status : Status.values()) {
			final Listitem listitem = new Listitem(status.getLabel(), status.getCode());
			listitem.setParent(cmbStatus);
		}

		// The first status is preselected so getArg always finds a selected item, provided Status
		// has at least one constant.
		cmbStatus.setSelectedIndex(0);

		answerModelList = new ListModelList();
		grdAnswer.setModel(answerModelList);
		grdAnswer.setRowRenderer(createGridAnswerRowRenderer());

	}

	/**
	 * All three checks run without stopping early, so every error label is updated in one pass;
	 * the answer check toggles its own label.
	 */
	public boolean doValidate() {

		boolean flag = true;

		if (ComponentValidation.isEmptyTextbox(txtQuestionName, errQuestionNameEmpty)) {
			flag = false;
		}

		if (ComponentValidation.isEmptyDecimalbox(txtWeighted, errWeightedEmpty)) {
			flag = false;
		}

		if (answerModelList.size() == 0) {
			flag = false;
			errAnswerEmpty.setVisible(true);
		} else {
			errAnswerEmpty.setVisible(false);
		}

		return flag;
	}

	/**
	 * The local map hides the inherited arg field; this.arg is the map this window was opened
	 * with, so the caller's question list and grid pass through to the confirm screen unchanged.
	 */
	public Map<String, Object> getArg() {
		Map<String, Object> arg = new HashMap<String, Object>();

		arg.put("txtQuestionName", txtQuestionName.getValue());
		arg.put("txtQuestionText", txtQuestionText.getValue());
		arg.put("txtWeighted", txtWeighted.getValue());
		// This is the Status code stored on the listitem, not its label.
		arg.put("cmbStatus", cmbStatus.getSelectedItem().getValue());
		arg.put("questionModelList", this.arg.get("questionModelList"));
		arg.put("grdQuestions", this.arg.get("grdQuestions"));

		arg.put("answerModelList", answerModelList);

		arg.put("flagParent", flagParent);

		return arg;
	}

	public void onClick$btnAddAnswer(Event event) {

		Map<String, Object> args = new HashMap<String, Object>();

		args.put("answerModelList", answerModelList);
		args.put("txtQuestionName", txtQuestionName.getValue());
		args.put("flagParent", flagParent);

		// The new row is appended after the existing ones, so the counter continues from there.
		indexAnswer = answerModelList.size();

		navigateTo(ResourceHelper.getFoundationResource("zul.rpqAddAnswer"), args, winRPQAddQuestion);
	}

	public void onClick$btnAddQuestion(Event event) {

		if (doValidate()) {
			navigateTo(ResourceHelper.getFoundationResource("zul.rpqConfirmQuestion"), getArg(), winRPQAddQuestion);
		}

	}

	/**
	 * Only the four known flags navigate back; any other value leaves the window open.
	 */
	public void onClick$btnBackQuestion(Event event) {

		if (flagParent.equals(EDIT)) {
			backTo(parent.getWinEdit(), winRPQAddQuestion);
		} else if (flagParent.equals(ADD)) {
			backTo(parent.getWinCreate(), winRPQAddQuestion);
		} else if (flagParent.equals(APPROVAL)) {
			backTo(parentApproval.getWinDetail(), winRPQAddQuestion);
		} else if (flagParent.equals(RESUBMIT)) {
			backTo(parentRejected.getWinResubmit(), winRPQAddQuestion);
		}

	}

	protected SerializableRowRenderer createGridAnswerRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -4370325548058766436L;

			public void render(Row row, Object data) throws Exception {

				renderDataRow(row, (Answer) data);

			}

			private void renderDataRow(Row row, Answer answer) {

				// Captures the zero-based position before the increment; for example, the third
				// rendered row gets ind 2 and shows "3". The edit screen uses ind to locate the
				// answer.
				final Integer ind = indexAnswer;

				final Label ansNo = new Label((++indexAnswer) + "");
				ansNo.setParent(row);

				final Label ansName = new Label(answer.getAnswerName());
				ansName.setParent(row);

				final Label ansText = new Label(answer.getAnswerText());
				ansText.setParent(row);

				final Label ansScore = new Label((answer.getScore().toString()));
				ansScore.setParent(row);

				final Label ansStat = new Label(Status.getStatus(answer.getStatus().shortValue()).getLabel());
				ansStat.setParent(row);

				final Div div = new Div();

				final A edit = new A(CommonFns.getLabel("lbl.common.edit"));
				edit.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -5175593599164015802L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {

							Map<String, Object> args = new HashMap<String, Object>();
							args.put("answer", answer);

							args.put("ind", ind);
							args.put("answerModelList", answerModelList);
							args.put("grdAnswer", grdAnswer);
							args.put("flagParent", flagParent);

							// Reset before navigating so that when the grid re-renders after the
							// edit, numbering starts again from 1.
							indexAnswer = 0;

							navigateTo(ResourceHelper.getFoundationResource("zul.rpqEditAnswer"), args, winRPQAddQuestion);

						}
					}
				});
				edit.setParent(div);

				div.appendChild(new Space());
				final A delete = new A(CommonFns.getLabel("lbl.common.delete"));
				delete.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 7582596954503971852L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							final Map<String, Object> map = new HashMap<String, Object>();
							map.put("answer", answer);
							// Nothing is removed yet; the answer travels in the map to
							// confirmDialogDoYes if the user confirms.
							showConfirmDialog(CommonFns.getLabel("lbl.riskprofile.rpq.deleteanswer"), map);

						}
					}
				});

				delete.setParent(div);
				div.setParent(row);
			}

		};
	}

	/**
	 * Removes the confirmed answer from the shared list, then resets the counter and re-sets the
	 * model so the remaining rows are renumbered from 1.
	 */
	@Override
	protected void confirmDialogDoYes(Map<String, Object> args) {
		final Answer answer = (Answer) args.get("answer");
		final Map<String, Object> args2 = new HashMap<String, Object>();

		args2.put("answerModelList", answerModelList);

		this.answerModelList.remove(answer);

		indexAnswer = 0;
		grdAnswer.setModel(answerModelList);
	}
}
