/*
 * Edits one Answer from the caller's answer list and writes the changes back into that list.
 * doAfterCompose picks the parent window type from "flagParent", copies the answer's name, text
 * and score into input boxes, and fills the status list from Status.values(), preselecting the
 * current status. Save validates the required name and score, updates the Answer object in place,
 * replaces the entry at index "ind" in the caller's model list, rebinds the caller's grid and
 * returns to the parent's question window. Back returns without saving.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Answer;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Decimalbox;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class FoundationRPQEditAnswerComposer extends CommonComposer {
	
	private static final long serialVersionUID = -202798322836723005L;
	
	private Window winRPQEditAnswer;

	private MainWinRPQManageQuestion parent;
	private Textbox txtAnswerName;
	private Textbox txtAnswerText;
	private Decimalbox txtScore;
	private Listbox cmbStatus;
	private Label errAnswerNameEmpty;
	private Label errScoreEmpty;
	private String flagParent;
	private static final String EDIT = "edit";
	private static final String ADD = "add";
	private static final String APPROVAL = "approval";
	private static final String RESUBMIT = "resubmit";
	private MainWinRPQQuestionnaireApproval parentApproval;
	private MainWinRPQQuestionnaireRejected parentRejected;
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		flagParent = (String) arg.get("flagParent");
		
		if(flagParent.equals(APPROVAL)) {
			parentApproval = (MainWinRPQQuestionnaireApproval) winRPQEditAnswer
					.getParent();
		}else if(flagParent.equals(RESUBMIT)){
			parentRejected = (MainWinRPQQuestionnaireRejected) winRPQEditAnswer
					.getParent();			
		}else{
			// Edit, add and any unrecognised flag all expect a MainWinRPQManageQuestion parent.
			parent = (MainWinRPQManageQuestion) winRPQEditAnswer
					.getParent();	
		}	
		
		Answer answer = (Answer) arg.get("answer");
		
		txtAnswerName.setValue(answer.getAnswerName());
		txtAnswerText.setValue(answer.getAnswerText());
		txtScore.setValue(answer.getScore().toString());
		
		for(Status status : Status.values()){
			// Each item shows the status label and carries the status code as its value; later the
			// value is read back as a Short.
			Listitem listitem = new Listitem(status.getLabel(), status.getCode());
			listitem.setParent(cmbStatus);
			
			// Only the item whose code matches the answer's status is selected; if none matches,
			// nothing is selected.
			if(status.getCode() == answer.getStatus()) {
				cmbStatus.setSelectedItem(listitem);
			}
		}
	
	}
	
	public boolean doValidate(){
		// Both checks always run, with no early return, so each empty field is reported in the
		// same pass.
		boolean flag = true;
		
		if(ComponentValidation.isEmptyTextbox(txtAnswerName, errAnswerNameEmpty)){
			flag = false;
		}
		
		if(ComponentValidation.isEmptyDecimalbox(txtScore, errScoreEmpty)){
			flag = false;
		}
		
		return flag;
	}
	
	public Map<String, Object> getArgAnswer(){
		Map<String, Object> argAnswer = new HashMap<String, Object>();
		
		argAnswer.put("txtAnswerName", txtAnswerName.getValue());
		argAnswer.put("txtAnswerText", txtAnswerText.getValue());
		argAnswer.put("txtScore", txtScore.getValue());		
		String cmbStatusTemp = "";
		// The status is stored by its label, and an empty string stands for no selection, when
		// getSelectedIndex() returns -1.
		if(cmbStatus.getSelectedIndex() != -1)
			cmbStatusTemp = cmbStatus.getItemAtIndex(cmbStatus.getSelectedIndex()).getLabel();
		argAnswer.put("cmbStatus", cmbStatusTemp);		
		
		return argAnswer;
	}
	
	public void onClick$btnEditAnswer(Event event) {
		if(doValidate()){
			ListModelList answerModelList = (ListModelList) arg.get("answerModelList");
			Answer answer = (Answer) arg.get("answer");
			
			answer.setAnswerName(txtAnswerName.getValue());
			answer.setAnswerText(txtAnswerText.getValue());
			answer.setScore(txtScore.getValue());
			// Assumes a status item is selected; doValidate does not check the listbox, so
			// selection depends on doAfterCompose having matched the answer's status.
			answer.setStatus((Short) cmbStatus.getSelectedItem().getValue());
			
			// The answer has already been changed in place, and set at the caller's "ind" position
			// makes the model list notify its listeners so the row is redrawn.
			answerModelList.set((Integer) arg.get("ind"), answer);
			
			Grid grdAnswer = (Grid) arg.get("grdAnswer");
			grdAnswer.setModel(answerModelList);
			
			// Edit and add both return to the manage-question parent's question window; approval
			// and resubmit return to their own parents' question windows.
			if(flagParent.equals(EDIT)){
				backTo(parent.getWinQuestion(), winRPQEditAnswer);
			}else if(flagParent.equals(ADD)){
				backTo(parent.getWinQuestion(), winRPQEditAnswer);
			}else if(flagParent.equals(APPROVAL)){
				backTo(parentApproval.getWinQuestion(), winRPQEditAnswer);
			}else if(flagParent.equals(RESUBMIT)){
				backTo(parentRejected.getWinQuestion(), winRPQEditAnswer);
			}
		}
	}
	
	public void onClick$btnBackAnswer(Event event) {
		if(flagParent.equals(EDIT)){
			backTo(parent.getWinQuestion(), winRPQEditAnswer);
		}else if(flagParent.equals(ADD)){
			backTo(parent.getWinQuestion(), winRPQEditAnswer);
		}else if(flagParent.equals(APPROVAL)){
			backTo(parentApproval.getWinQuestion(), winRPQEditAnswer);
		}else if(flagParent.equals(RESUBMIT)){
			backTo(parentRejected.getWinQuestion(), winRPQEditAnswer);
		}
	}
	
	
}
