/*
 * Edits a rejected risk-profile questionnaire and sends it on for resubmission. doAfterCompose
 * deserializes the questionnaire from the AVMApplicationData passed in arg and fills the name,
 * category, dates and two grids: questions and scores, each backed by a ListModelList. The row
 * renderers number rows with the shared counters indexQuestion and indexRiskCategory, so the add,
 * edit and delete actions reset them to 0 before the grid is drawn again. Child pages receive the
 * model lists and grids directly. Save validates, copies the form back into the questionnaire,
 * renumbers sequences and opens the confirm page.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowRejected;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.DateboxRefined;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Answer;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.avantrade.foundation.model.engine.QuestionnaireEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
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

/**
 * The window must sit inside an AbstractMainWindowRejected, because doAfterCompose casts its
 * parent to that type and Back returns to that parent's list window.
 */
public class FoundationRPQQuestionnaireResubmitComposer extends CommonComposer {

    private static final long serialVersionUID = -2829882208618839971L;

    /**
     * Window
     */
    private Window winQuestionnaireResubmit;

    /**
     * properties
     */
    private AbstractMainWindowRejected parent;

    /**
     * textbox
     */
    private Textbox txtQuestionnaireName;

    /**
     * Listbox
     */
    private Listbox cmbQuestionnaireCategory;

    /**
     * datebox
     */
    private DateboxRefined dtbEffStartDate;
    private DateboxRefined dtbEffEndDate;

    /**
     * validation
     */
    private Label errQuestionnaireNameEmpty;
    /**
     * Error labels shown by ComponentValidation for the name and dates, and by doValidate itself
     * for the two lists.
     */
    private Label errEffStartDateEmpty;
    private Label errEffEndDateEmpty;
    private Label errQuestionEmpty;
    private Label errRiskCategoryEmpty;

    /**
     * Grid
     */
    private Grid grdQuestions;
    private Grid grdRiskCategories;

    /**
     * ListModelList
     */
    private ListModelList questionModelList;
    /**
     * Holds Score objects. It is handed to the add, edit and delete risk category pages so they
     * can change the same list the grid shows.
     */
    private ListModelList riskCategoryModelList;

    /**
     * row counters
     */
    private int indexQuestion;
    /**
     * Running row number used while rendering grdRiskCategories. It only counts up, so it must be
     * 0 before a full re-render or numbering continues from the last value.
     */
    private int indexRiskCategory;

    /**
     * Set only when AVMData is present in arg. onClick$btnSave later writes the edited values into
     * this same instance.
     */
    Questionnaire questionnaire;

    /**
     * Holds a resource key, not a pattern. ResourceHelper.getFoundationResource turns it into the
     * actual date format.
     */
    private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
    private static final String AVM_DATA = "AVMData";
    private static final String RESUBMIT = "resubmit";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        //get Parent
        parent = (AbstractMainWindowRejected) winQuestionnaireResubmit.getParent();
        // Registers this window with the parent, which keeps the reference to it.
        parent.setWinResubmit(winQuestionnaireResubmit);

        // arg is the map passed to this page when it was opened. The same AVMData entry is
        // forwarded unchanged to the confirm page on save.
        AVMApplicationData AVMData = (AVMApplicationData) arg.get(AVM_DATA);

        if (null != AVMData) {
            // The application data carries the questionnaire in serialized form, and the cast
            // fails if it holds any other type.
            Object serializedObject = Serialization.deserializedObject(AVMData.getSerializedData());
            questionnaire = (Questionnaire) serializedObject;

            txtQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
            // One item is added for each QuestionnaireCategory, with the code as the item value.
            // The item whose code equals the stored category is selected, and onClick$btnSave
            // reads that value back as a Short.
            for (QuestionnaireCategory questionnaireCategory : QuestionnaireCategory.values()) {
                Listitem listitem = new Listitem(questionnaireCategory.getValue(), questionnaireCategory.getCode());
                listitem.setParent(cmbQuestionnaireCategory);
                if (questionnaire.getQuestionnaireCategory().shortValue() == questionnaireCategory.getCode()) {
                    cmbQuestionnaireCategory.setSelectedItem(listitem);
                }
            }
            dtbEffStartDate.setValue(questionnaire.getEffectiveDateFrom());
            dtbEffEndDate.setValue(questionnaire.getEffectiveDateTo());

            questionModelList = new ListModelList(questionnaire.getQuestions());
            grdQuestions.setModel(questionModelList);
            // Each grid gets its renderer right after its model, so rows are drawn with the
            // numbering and links defined below.
            grdQuestions.setRowRenderer(createGridQuestionRowRenderer());

            riskCategoryModelList = new ListModelList(questionnaire.getScores());
            grdRiskCategories.setModel(riskCategoryModelList);
            grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());
        }

        // The date format is applied whether or not data was loaded.
        dtbEffStartDate.setFormat(ResourceHelper.getFoundationResource(DATE_FORMAT_PROPERTIES));
        dtbEffEndDate.setFormat(ResourceHelper.getFoundationResource(DATE_FORMAT_PROPERTIES));
    }

    /**
     * Every check runs, with no early return, so each error label is shown or hidden in the same
     * pass. The result is false if any single check fails.
     */
    public boolean doValidate() {
        boolean flag = true;
        if (ComponentValidation.isEmptyTextbox(txtQuestionnaireName, errQuestionnaireNameEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyDatebox(dtbEffStartDate, errEffStartDateEmpty)) {
            flag = false;
        }
        if (ComponentValidation.isEmptyDatebox(dtbEffEndDate, errEffEndDateEmpty)) {
            flag = false;
        }

        // The two lists are checked here instead of through ComponentValidation, because they are
        // grid models and not input components.
        if (questionModelList.size() == 0) {
            errQuestionEmpty.setVisible(true);
            flag = false;
        } else {
            errQuestionEmpty.setVisible(false);
        }

        if (riskCategoryModelList.size() == 0) {
            errRiskCategoryEmpty.setVisible(true);
            flag = false;
        } else {
            errRiskCategoryEmpty.setVisible(false);
        }
        return flag;
    }

    public void onClick$btnSave(Event e) {
        if (doValidate()) {
            questionnaire.setQuestionnaireName(txtQuestionnaireName.getValue());

            // The selected item's value is the Short category code stored when the items were
            // built.
            questionnaire.setQuestionnaireCategory((Short) cmbQuestionnaireCategory.getSelectedItem().getValue());

            questionnaire.setEffectiveDateFrom(DateUtil.getDateOnly(dtbEffStartDate.getValue()));
            questionnaire.setEffectiveDateTo(DateUtil.getDateOnly(dtbEffEndDate.getValue()));

            // The questionnaire takes the grid's model lists, so any add, edit or delete made on
            // the child pages is what gets saved.
            questionnaire.setQuestions(questionModelList);
            questionnaire.setScores(riskCategoryModelList);

            // Sequences are rebuilt from 1 in display order, and answer numbering restarts at 1
            // for each question. For example, after deleting the second of three questions, the
            // remaining two get seq 1 and 2.
            List<Question> questions = questionnaire.getQuestions();
            long questionSeq = 1L;
            for (Question question : questions) {
                List<Answer> answers = question.getAnswers();
                long answerSeq = 1L;
                for (Answer answer : answers) {
                    answer.setSeq(answerSeq);
                    answerSeq++;
                }
                question.setSeq(questionSeq);
                questionSeq++;
            }

            // This local map shadows the field arg, so the incoming values are read through
            // this.arg.
            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put("questionnaire", questionnaire);
            // The rejection note and rejecting user received by this page are passed through
            // unchanged to the confirm page.
            arg.put("rejectionNote", this.arg.get("rejectionNote"));
            arg.put("rejectBy", this.arg.get("rejectBy"));
            arg.put(AVM_DATA, this.arg.get(AVM_DATA));
            navigateTo(ResourceHelper.getFoundationResource("zul.rpqQuestionnaireResubmitConfirm"), arg, winQuestionnaireResubmit);
        }
    }

    /**
     * Returns to the parent's rejected list window and leaves the questionnaire unchanged.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinRejectedList(), winQuestionnaireResubmit);
    }

    /**
     * Builds the question rows: number, a name link that opens the view, text, weight, status
     * label, and Edit and Delete links.
     */
    protected SerializableRowRenderer createGridQuestionRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 6042727683183239516L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Question) data);
            }

            private void renderDataRow(Row row, final Question question) {
                // ind is the zero-based position captured before the increment, and the label
                // shows the one-based number. The third rendered row gets ind 2 and label 3. This
                // holds only if rendering starts with the counter at 0 and runs in model order.
                final Integer ind = indexQuestion;
                new Label(++indexQuestion + "").setParent(row);
                A view = new A(question.getQuestionName());
                view.setParent(row);
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = 4802306366723816572L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("rpq", question);
                            // Opens the read-only question view over this window for the clicked
                            // row's Question.
                            Search.viewRPQQuestion(winQuestionnaireResubmit, args, question);
                        }
                    }
                });
                new Label(question.getQuestionText()).setParent(row);
                new Label(question.getWeighted().toString()).setParent(row);
                // The stored status is a number that Status.getStatus maps to its display label.
                new Label(Status.getStatus(question.getStatus().shortValue()).getLabel()).setParent(row);
                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                // Edit passes the row position, the shared model list and the grid to the edit
                // page, which can then work on this row in place.
                edit.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 423698931372540113L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("question", question);
                            args.put("ind", ind);
                            args.put("questionModelList", questionModelList);
                            args.put("grdQuestions", grdQuestions);
                            args.put("flagParent", RESUBMIT);
                            // Reset before navigating, so the grid's next render numbers rows from
                            // 1 again.
                            indexQuestion = 0;
                            navigateTo(ResourceHelper.getFoundationResource("zul.rpqEditQuestion"), args, winQuestionnaireResubmit);
                        }
                    }
                });
                edit.setParent(div);
                div.appendChild(new Space());
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                // Delete asks for confirmation first. confirmDialogDoYes below reads the question
                // from this map.
                delete.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 3815640052526903643L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("question", question);

                            showConfirmDialog(CommonFns.getLabel("lbl.riskprofile.rpq.deletequestion"), map);
                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
            }
        };
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        Question question = (Question) args.get("question");

        Map<String, Object> args2 = new HashMap<String, Object>();
        args2.put("questionModelList", questionModelList);
        args2.put("flagParent", RESUBMIT);

        // The engine is fetched by bean name from the application context on each call.
        QuestionnaireEngine questionnaireEngine = (QuestionnaireEngine) ContextHelper.getApplicationContext().getBean("questionnaireEngine");
        try {
            if (questionnaireEngine.validateDeleteQuestion(question.getQuestionId())) {
                questionModelList.remove(question);
            } else {
                showInformationDialog(CommonFns.getLabel("lbl.riskprofile.rpq.questionused"));
            }
        } catch (DraritorException e) {
            Map<String, Object> argError = new HashMap<String, Object>();
            argError.put("title", CommonFns.getLabel("msg.common.systemerror"));
            argError.put("Notification", MessageHelper.getMessage(e.getCode(), new Object[]{}));
            navigateTo(ResourceHelper.getFoundationResource("zul.notify"), argError, winQuestionnaireResubmit);
        }

        // Runs on every path, including refusal and error. Resetting the counter and setting the
        // model again redraws all rows numbered from 1.
        indexQuestion = 0;
        grdQuestions.setModel(questionModelList);
    }

    /**
     * Builds the risk category rows in the same way as the question rows: number, name link, code,
     * minimum and maximum score, status, and Edit and Delete links.
     */
    protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -4099068794430969723L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Score) data);
            }

            private void renderDataRow(Row row, final Score score) {
                // Same numbering as the question grid: ind is zero-based and the label is
                // one-based.
                final Integer ind = indexRiskCategory;
                new Label(++indexRiskCategory + "").setParent(row);
                A view = new A(score.getScoreName());
                view.setParent(row);
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -2137278685428329706L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("riskcategory", score);
                            // Opens the read-only risk category view for this row's Score.
                            Search.viewRPQRiskCategory(winQuestionnaireResubmit, args, score);
                        }
                    }
                });
                new Label(score.getScoreCode()).setParent(row);
                new Label(score.getMinScore().toString()).setParent(row);
                new Label(score.getMaxScore().toString()).setParent(row);
                new Label(Status.getStatus(score.getStatus().shortValue()).getLabel()).setParent(row);
                Div div = new Div();
                A edit = new A(CommonFns.getLabel("lbl.common.edit"));
                edit.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = 937513992413174118L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            // Like question edit, the edit page gets the row position, model list
                            // and grid, and the counter is reset before it opens.
                            args.put("score", score);
                            args.put("ind", ind);
                            args.put("riskCategoryModelList", riskCategoryModelList);
                            args.put("grdRiskCategories", grdRiskCategories);
                            args.put("flagParent", RESUBMIT);
                            indexRiskCategory = 0;
                            navigateTo(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryEdit"), args, winQuestionnaireResubmit);
                        }
                    }
                });
                edit.setParent(div);
                div.appendChild(new Space());
                A delete = new A(CommonFns.getLabel("lbl.common.delete"));
                delete.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -4382617301510954030L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            // Unlike question delete, this opens a confirm page, not a dialog. The
                            // counter is reset first because that page works on the shared model
                            // and grid.
                            indexRiskCategory = 0;
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("riskCategoryModelList", riskCategoryModelList);
                            args.put("score", score);
                            args.put("grdRiskCategories", grdRiskCategories);
                            // Display values are passed ready to show on the confirm page. The
                            // status goes as both a label and the raw value.
                            args.put("lblRiskCategoryCode", score.getScoreCode());
                            args.put("lblName", score.getScoreName());
                            args.put("lblDescription", score.getDescription());
                            args.put("lblMinScore", score.getMinScore().toString());
                            args.put("lblMaxScore", score.getMaxScore().toString());
                            args.put("lblStatus", Status.getStatus(score.getStatus()).getLabel());
                            args.put("lblStatusValue", score.getStatus());
                            args.put("flagParent", RESUBMIT);
                            // The name of the composer for the confirm page is read from resources
                            // and passed in arg.
                            args.put("composer", ResourceHelper.getFoundationResource("class.FoundationRPQDeleteRiskCategoryConfirmComposer"));
                            navigateTo(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryConfirm"), args, winQuestionnaireResubmit);
                        }
                    }
                });
                delete.setParent(div);
                div.setParent(row);
            }
        };
    }

    public void onClick$btnAddQuestion(Event event) {
        Map<String, Object> arg = new HashMap<String, Object>();
        // The counter is reset before the add page opens, since adding a question redraws the
        // grid.
        indexQuestion = 0;
        arg.put("questionModelList", questionModelList);
        arg.put("grdQuestions", grdQuestions);
        arg.put("flagParent", RESUBMIT);
        navigateTo(ResourceHelper.getFoundationResource("zul.rpqAddQuestion"), arg, winQuestionnaireResubmit);
    }

    public void onClick$btnAddRiskCategory(Event event) {
        Map<String, Object> arg = new HashMap<String, Object>();
        // Same as adding a question, but for the score list and grdRiskCategories.
        indexRiskCategory = 0;
        arg.put("riskCategoryModelList", riskCategoryModelList);
        arg.put("grdRiskCategories", grdRiskCategories);
        arg.put("flagParent", RESUBMIT);
        navigateTo(ResourceHelper.getFoundationResource("zul.rpqRiskCategoryAdd"), arg, winQuestionnaireResubmit);
    }
}
