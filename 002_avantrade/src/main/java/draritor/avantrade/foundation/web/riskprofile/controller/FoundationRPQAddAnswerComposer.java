/*
 * Lets the user add one answer to a risk profile question. On compose it reads "flagParent" from
 * the arguments to decide which kind of main window parent to hold, and fills the status list from
 * every Status value with the first one selected. Saving validates the name and score, then builds
 * an Answer with a random id and the next sequence number. It appends that answer to the
 * "answerModelList" passed in and returns to that parent's question window; closing returns
 * without adding.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Answer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationRPQAddAnswerComposer extends CommonComposer
{
	private static final long serialVersionUID = -202798322836723005L;

	private Window winRPQAddAnswer;

	private MainWinRPQManageQuestion parent;

	private Textbox txtAnswerName;
	private Textbox txtAnswerText;
	private Decimalbox txtScore;
	private Listbox cmbStatus;

	private Label errAnswerNameEmpty;
	private Label errScoreEmpty;
	
	private MainWinRPQQuestionnaireApproval parentApproval;
	private MainWinRPQQuestionnaireRejected parentRejected;

	public void doAfterCompose(Component comp) throws Exception
	{
		super.doAfterCompose(comp);

		// flagParent must be supplied, since a null value makes equals throw here. "approval" and
		// "resubmit" pick the approval and rejected parents, and any other value, including "edit"
		// and "add", takes the manage-question parent.
		flagParent= (String) arg.get("flagParent");
		if(flagParent.equals(APPROVAL)){
			parentApproval= (MainWinRPQQuestionnaireApproval) winRPQAddAnswer.getParent();
		}
		else if(flagParent.equals(RESUBMIT)){
			parentRejected = (MainWinRPQQuestionnaireRejected) winRPQAddAnswer.getParent();
		}
		else{
			parent = (MainWinRPQManageQuestion) winRPQAddAnswer.getParent();			
		}		
		
		for (Status status : Status.values())
		{
			// Each item's value is the status code as a Short, which the save handler casts back
			// when setting the answer's status.
			Listitem listitem = new Listitem(status.getLabel(), Short.valueOf(status.getCode()));
			listitem.setParent(cmbStatus);
		}
		// Preselecting the first status keeps getSelectedItem non-null at save time, as long as
		// Status has at least one value.
		cmbStatus.setSelectedIndex(0);
	}

	public boolean doValidate()
	{
		// Both checks always run, so each empty field shows its own error label rather than
		// stopping at the first.
		boolean flag = true;
		
		if (ComponentValidation.isEmptyTextbox(txtAnswerName, errAnswerNameEmpty))
		{
			flag = false;
		}
		if (ComponentValidation.isEmptyDecimalbox(txtScore, errScoreEmpty))
		{
			flag = false;
		}
		return flag;
	}

	/**
	 * Puts the entered values under the input ids; the status is stored by its label, not its
	 * code, and as an empty string when nothing is selected.
	 */
	public Map<String, Object> getArgAnswer()
	{
		Map<String, Object> argAnswer = new HashMap<String, Object>();

		argAnswer.put("txtAnswerName", txtAnswerName.getValue());
		argAnswer.put("txtAnswerText", txtAnswerText.getValue());
		argAnswer.put("txtScore", txtScore.getValue());

		String cmbStatusTemp = "";
		if (cmbStatus.getSelectedIndex() != -1)
			cmbStatusTemp = cmbStatus.getItemAtIndex(cmbStatus.getSelectedIndex()).getLabel();

		argAnswer.put("cmbStatus", cmbStatusTemp);

		return argAnswer;
	}

	public void onClick$btnSaveAnswer(Event event)
	{
		if (doValidate())
		{
			ListModelList answerModelList = (ListModelList) arg.get("answerModelList");

			Answer answer = new Answer();
			answer.setAnswerId(UUID.randomUUID());

			answer.setAnswerName(txtAnswerName.getValue());
			answer.setAnswerText(txtAnswerText.getValue());
			answer.setScore(txtScore.getValue());

			// The sequence is one past the current list size: with two answers already listed, the
			// new one gets seq 3.
			long seq = answerModelList.size() + 1;
			answer.setSeq(seq);
			answer.setStatus((Short) cmbStatus.getSelectedItem().getValue());

			answerModelList.add(answer);
			
			// Returns to the question window of whichever parent doAfterCompose set; a flagParent
			// other than these four adds the answer but leaves this window open.
			if(flagParent.equals(EDIT)){
				backTo(parent.getWinQuestion(), winRPQAddAnswer);
			}else if(flagParent.equals(ADD)){
				backTo(parent.getWinQuestion(), winRPQAddAnswer);
			}else if(flagParent.equals(APPROVAL)){
				backTo(parentApproval.getWinQuestion(), winRPQAddAnswer);
			}else if(flagParent.equals(RESUBMIT)){
				backTo(parentRejected.getWinQuestion(), winRPQAddAnswer);
			}
		}
	}

	public void onClick$btnCloseAnswer(Event event)
	{
		if(flagParent.equals(EDIT)){
			backTo(parent.getWinQuestion(), winRPQAddAnswer);
		}else if(flagParent.equals(ADD)){
			backTo(parent.getWinQuestion(), winRPQAddAnswer);
		}else if(flagParent.equals(APPROVAL)){
			backTo(parentApproval.getWinQuestion(), winRPQAddAnswer);
		}else if(flagParent.equals(RESUBMIT)){
			backTo(parentRejected.getWinQuestion(), winRPQAddAnswer);
		}
	}
	
	private String flagParent;
	
	private static final String EDIT = "edit";
	private static final String ADD = "add";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";

}
