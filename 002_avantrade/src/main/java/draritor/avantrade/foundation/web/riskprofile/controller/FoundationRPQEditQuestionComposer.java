/*
 * Drives the ZK window that edits one risk-profile questionnaire question and its answers. On
 * compose it reads the question and a mode flag from the window arguments, registers the window
 * with the parent matching that mode, and fills the fields, the status list and the answer grid.
 * An inner renderer numbers the answer rows with the shared indexAnswer counter, so that counter
 * is reset or repositioned before each re-render. Editing, adding and deleting answers go through
 * other pages or a confirm dialog that share answerModelList. Saving validates first and then
 * passes the collected values on to the confirmation page.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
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

public class FoundationRPQEditQuestionComposer extends CommonComposer {

    private static final long serialVersionUID = 6277834354126856100L;

    private Window winRPQEditQuestion;

    /**
     * Set only in the branch of doAfterCompose that runs when flagParent is neither approval nor
     * resubmit; the back button relies on it for the edit and add modes.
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

    /**
     * Backs the answer grid and is handed to the add, edit and confirm pages, so their changes to
     * it and the delete here all act on this one model.
     */
    private ListModelList answerModelList;

    /**
     * Running row counter for the renderer: each rendered row reads it as its zero-based index and
     * then increments it, so it must be 0 when a full re-render starts.
     */
    private int indexAnswer;

    private Question question;
    
    private MainWinRPQQuestionnaireApproval parentApproval;
    
    private MainWinRPQQuestionnaireRejected parentRejected;
    
    /**
     * Expected to be one of the four constants below; it picks both the parent window cast in
     * doAfterCompose and the window the back button returns to.
     */
    private String flagParent;
    
    private static final String EDIT = "edit";
    private static final String ADD = "add";
    private static final String APPROVAL = "approval";
    private static final String RESUBMIT = "resubmit";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The arguments must contain flagParent, because it is dereferenced immediately with
        // equals.
        flagParent = (String)arg.get("flagParent");
        
        if (flagParent.equals(APPROVAL)) {
            parentApproval = (MainWinRPQQuestionnaireApproval) winRPQEditQuestion.getParent();
            parentApproval.setWinQuestion(winRPQEditQuestion);
        } else if (flagParent.equals(RESUBMIT)) {
            parentRejected = (MainWinRPQQuestionnaireRejected) winRPQEditQuestion.getParent();
            parentRejected.setWinQuestion(winRPQEditQuestion);
        } else {
            parent = (MainWinRPQManageQuestion) winRPQEditQuestion.getParent();
            parent.setWinQuestion(winRPQEditQuestion);
        
        }
        question = (Question) arg.get("question");
        txtQuestionName.setValue(question.getQuestionName());
        txtQuestionText.setValue(question.getQuestionText());
        // The weight is passed as its string form and parsed back by the Decimalbox.
        txtWeighted.setValue(question.getWeighted().toString());
        // Adds one item per Status with the status code as a Short value, and selects the item
        // whose code equals the question's status.
        for (Status status : Status.values()) {
            Listitem listitem = new Listitem(status.getLabel(), Short.valueOf(status.getCode()));
            listitem.setParent(cmbStatus);
            if (question.getStatus().shortValue() == status.getCode()) {
                cmbStatus.setSelectedItem(listitem);
            }
        }

        // The grid gets the renderer before the model so that the rows built for the model use the
        // numbered layout.
        answerModelList = new ListModelList(question.getAnswers());
        grdAnswer.setRowRenderer(createGridAnswerRowRenderer());
        grdAnswer.setModel(answerModelList);
    }

    /**
     * Builds the argument map for the confirmation page: the weight is formatted with the decimal
     * pattern from the foundation resources, the status is the selected item's Short code, and
     * questionModelList, grdQuestions and ind are forwarded unchanged from this window's own
     * arguments.
     */
    public Map<String, Object> getArg() {
        Map<String, Object> arg = new HashMap<String, Object>();
        NumberFormat formatter = new
                DecimalFormat(ResourceHelper.getFoundationResource("format.decimal.weight"));

        arg.put("txtQuestionName", txtQuestionName.getValue());
        arg.put("txtQuestionText", txtQuestionText.getValue());
        arg.put("txtWeighted", formatter.format(txtWeighted.getValue()));
        arg.put("cmbStatus", cmbStatus.getSelectedItem().getValue());
        arg.put("questionModelList", this.arg.get("questionModelList"));
        arg.put("grdQuestions", this.arg.get("grdQuestions"));
        arg.put("answerModelList", answerModelList);
        arg.put("question", question);
        arg.put("flagParent",flagParent);
        arg.put("ind",this.arg.get("ind"));
        return arg;
    }

    /**
     * Navigation happens only when every check in doValidate passes; otherwise the error labels
     * stay shown and the window remains open.
     */
    public void onClick$btnSaveQuestion(Event event) {
        if (doValidate()) {
            navigateTo(ResourceHelper.getFoundationResource("zul.rpqConfirmQuestion"), getArg(),
                    winRPQEditQuestion);
        }
    }

    /**
     * Each mode returns to a different window held by its parent; a flag matching none of the four
     * constants leaves the click with no effect.
     */
    public void onClick$btnBackQuestion(Event event) {
        if (flagParent.equals(EDIT)) {
            backTo(parent.getWinEdit(), winRPQEditQuestion);
        } else if(flagParent.equals(ADD)) {
            backTo(parent.getWinCreate(), winRPQEditQuestion);
        } else if(flagParent.equals(APPROVAL)) {
            backTo(parentApproval.getWinDetail(), winRPQEditQuestion);
        } else if(flagParent.equals(RESUBMIT)) {
            backTo(parentRejected.getWinResubmit(), winRPQEditQuestion);
        }
    }

    /**
     * Returns a serializable renderer whose rows show number, name, text, score, status label, and
     * edit and delete links for one Answer.
     */
    protected SerializableRowRenderer createGridAnswerRowRenderer() {

        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 5965202846182645164L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, ((Answer) data));
            }

            private void renderDataRow(Row row, final Answer answer) {
                // zero-based position of this answer, passed on to the edit page
                final Integer ind = indexAnswer;

                // Displays the one-based number after capturing the zero-based one, e.g. the first
                // row captures 0, shows "1" and leaves the counter at 1.
                new Label((++indexAnswer) + "").setParent(row);
                new Label(answer.getAnswerName()).setParent(row);
                new Label(answer.getAnswerText()).setParent(row);
                new Label(answer.getScore().toString()).setParent(row);
                // The stored status code is turned back into its Status to show the label.
                new Label(Status.getStatus(answer.getStatus().shortValue()).getLabel())
                        .setParent(row);

                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                // Each link's listener holds the answer and index of its own row.
                edit.addEventListener("onClick", new SerializableEventListener() {

                    private static final long serialVersionUID = -6663741490811465440L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("answer", answer);
                            args.put("ind", ind);
                            args.put("txtQuestionName", txtQuestionName.getValue());
                            args.put("answerModelList", answerModelList);
                            args.put("grdAnswer", grdAnswer);
                            args.put("flagParent",flagParent);
                            
                            // Resets the counter so that when the grid renders again on return,
                            // numbering starts over at 1.
                            indexAnswer = 0;

                            navigateTo(ResourceHelper.getFoundationResource("zul.rpqEditAnswer"),
                                    args, winRPQEditQuestion);
                        }
                    }
                });
                edit.setParent(div);
                div.appendChild(new Space());
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                // Only opens the confirm dialog carrying the row's answer; the actual removal
                // happens in confirmDialogDoYes.
                delete.addEventListener("onClick", new SerializableEventListener() {

                    private static final long serialVersionUID = 5364397920188993012L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("answer",answer);
                            showConfirmDialog(CommonFns.getLabel("lbl.riskprofile.rpq.deletequestion"),map);
                        }
                    }
                    
                });
                delete.setParent(div);
                div.setParent(row);
            }

        };
    }

    /**
     * Removes the confirmed answer only when the questionnaire engine reports it may be deleted;
     * otherwise an information dialog is shown, and an engine exception sends the user to the
     * notify page with the message for its code.
     */
    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        Answer answer = (Answer)args.get("answer");
        
        Map<String, Object> args2 = new HashMap<String, Object>();
        args2.put("answerModelList", answerModelList);
        args2.put("answer", answer);
        args2.put("flagParent",flagParent);
        
        // The engine is fetched by bean name from the application context on every confirmation.
        QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine)ContextHelper.getApplicationContext().getBean("questionnaireEngine");
        
        try {
            if(questionnaireEngine.validateDeleteAnswer(answer.getAnswerId())) {
                answerModelList.remove(answer);
            } else {
                showInformationDialog(CommonFns.getLabel("lbl.riskprofile.rpq.answerused"));
            }
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode()));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError,
                    winRPQEditQuestion);
        }
        
        // Runs in every outcome: the counter goes back to 0 and the model is set again so the grid
        // re-renders with numbering from 1.
        indexAnswer = 0;
        grdAnswer.setModel(answerModelList);
    }

    /**
     * All three checks run without stopping at the first failure so every error label is updated
     * in one pass; the result is false if any check fails.
     */
    public boolean doValidate() {
        boolean flag = true;
        if (ComponentValidation.isEmptyTextbox(txtQuestionName, errQuestionNameEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyDecimalbox(txtWeighted, errWeightedEmpty)) {
            flag = false;
        }
        // At least one answer is required; the label is hidden again once answers exist.
        if (answerModelList.size() == 0) {
            flag = false;
            errAnswerEmpty.setVisible(true);
        } else {
            errAnswerEmpty.setVisible(false);
        }

        return flag;
    }

    public void onClick$btnAddAnswer(Event event) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("answerModelList", answerModelList);
        args.put("txtQuestionName", txtQuestionName.getValue());
        args.put("flagParent",flagParent);
        
        // The new row is appended after the existing ones, so the counter continues from there.
        indexAnswer = answerModelList.size();
        
        // The add-answer page receives the shared model to append to, plus the question name and
        // mode flag.
        navigateTo(ResourceHelper.getFoundationResource("zul.rpqAddAnswer"), args,
                winRPQEditQuestion);
    }
}
