/*
 * Shows a read-only popup listing the answers of the question passed as "rpq", with a number,
 * name, text, score and status label for each answer. OK closes the window. The close handler
 * inherited from the base class is replaced with an empty one.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FoundationRPQQuestionViewPopupComposer extends CommonComposer {

	private static final long serialVersionUID = 1L;

	private Window winRPQQuestionViewPopup;

	private Grid grdAnswer;
	private ListModelList answerModelList;

	private int indexAnswer;

	@SuppressWarnings({ "unchecked" })
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// When no question is passed, this list stays empty and the grid shows no rows.
		List<Answer> answerList = new ArrayList<Answer>();

		Question question = (Question) arg.get("rpq");

		if (question != null) {

			List<Answer> answers = question.getAnswers();

			// Fills a new list with the same Answer objects, which then backs the grid model.
			for (Iterator<Answer> iterator = answers.iterator(); iterator
					.hasNext();) {
				Answer answer = iterator.next();
				answerList.add(answer);
			}
		}

		answerModelList = new ListModelList(answerList);
		grdAnswer.setModel(answerModelList);

		grdAnswer.setRowRenderer(createGridAnswerRowRenderer());
	}

	protected SerializableRowRenderer createGridAnswerRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -7002083379846567072L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (Answer) data);
			}

			private void renderDataRow(Row row, Answer answer)
					throws DraritorException {
				// Pre-increments from 0, so the first answer is numbered 1.
				new Label(++indexAnswer + "").setParent(row);
				new Label(answer.getAnswerName()).setParent(row);
				new Label(answer.getAnswerText()).setParent(row);
				// The score is shown via toString, so an answer without a score throws
				// NullPointerException while rendering.
				new Label(answer.getScore().toString()).setParent(row);
				// The stored status code is turned into its display label through the Status
				// lookup.
				new Label(Status.getStatus(answer.getStatus()).getLabel())
						.setParent(row);
			}
		};
	}

	public void onClick$btnOk(Event event) {
		winRPQQuestionViewPopup.onClose();
	}

	/**
	 * Overrides the inherited handler with an empty body, so the close button event does nothing
	 * in this composer.
	 */
	@Override
	public void onClick$btnClose(Event event) {
	}

}
