/*
 * Shows one questionnaire read-only inside a MainWinRPQManageQuestion window: header labels with
 * name, category and effective dates, and two grids listing its questions and its scores. On
 * compose the parent is cast and this window is handed to it with setWinConfirm; the OK button
 * goes back to the parent's search window. Rows in either grid carry links that open the question
 * or risk category detail through Search, with this view window as the anchor.
 */
package draritor.avantrade.foundation.web.riskprofile.controller;

import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.Search;
import draritor.avantrade.foundation.model.constant.QuestionnaireCategory;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.domain.Question;
import draritor.avantrade.foundation.model.domain.Questionnaire;
import draritor.avantrade.foundation.model.domain.Score;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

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

public class FoundationRPQQuestionnaireViewComposer extends CommonComposer {
    private static final long serialVersionUID = 1L;
    /**
     * Window this composer is applied to; its parent component must be a MainWinRPQManageQuestion.
     */
    private Window winQuestionnaireView;
    private MainWinRPQManageQuestion parent;
    private Label lblQuestionnaireName;
    private Label lblQuestionnaireCategory;
    private Label lblEffStartDate;
    private Label lblEffEndDate;
    private Grid grdQuestions;
    private Grid grdRiskCategories;
    /**
     * Running row numbers for the two grids; each renderer pre-increments its own counter, so the
     * first row rendered gets 1.
     */
    private int indexQuestion;
    private int indexRiskCategory;
    /**
     * Date pattern read from FormatterUtil once, when the class is initialised; a fresh
     * SimpleDateFormat is built from it in each doAfterCompose.
     */
    private static final String DATE_FORMAT_PROPERTIES = FormatterUtil.getDateFormat();
    private ListModelList questionModelList;
    private ListModelList riskCategoryModelList;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The parent component must be a MainWinRPQManageQuestion or this cast throws
        // ClassCastException; this window is then handed to it through setWinConfirm.
        parent = (MainWinRPQManageQuestion) winQuestionnaireView.getParent();
        parent.setWinConfirm(winQuestionnaireView);
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_PROPERTIES);
        Questionnaire questionnaire = (Questionnaire) arg.get("questionnaire");

        lblQuestionnaireName.setValue(questionnaire.getQuestionnaireName());
        String questionnaireString = QuestionnaireCategory
                .getQuestionnaireCategory(questionnaire.getQuestionnaireCategory()).getValue();
        lblQuestionnaireCategory.setValue(questionnaireString);
        lblEffStartDate.setValue(format.format(questionnaire.getEffectiveDateFrom()));
        lblEffEndDate.setValue(format.format(questionnaire.getEffectiveDateTo()));

        // The questionnaire's question and score lists back the two grids; the renderers below
        // build each row.
        questionModelList = new ListModelList(questionnaire.getQuestions());
        grdQuestions.setModel(questionModelList);
        grdQuestions.setRowRenderer(createGridQuestionRowRenderer());

        riskCategoryModelList = new ListModelList(questionnaire.getScores());
        grdRiskCategories.setModel(riskCategoryModelList);
        grdRiskCategories.setRowRenderer(createGridRiskCategoryRowRenderer());
    }

    /**
     * OK returns to the parent's search window and leaves this view.
     */
    public void onClick$btnOk(Event event) {
        backTo(parent.getWinSearch(), winQuestionnaireView);
    }

    /**
     * Question row columns: running number, name as a link to the question detail, text, weight
     * and status label. With two questions the rows show 1 and 2, as indexQuestion moves from 0 to
     * 1 to 2. Weight and status must be non-null.
     */
    protected SerializableRowRenderer createGridQuestionRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 7258232158019895152L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Question) data);
            }

            private void renderDataRow(Row row, Question question) {
                new Label(++indexQuestion + "").setParent(row);
                A view = new A(question.getQuestionName());
                view.setParent(row);
                // Clicking the name opens the question detail from this view window, with the
                // question under "rpq" in args and also passed directly.
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = -5154227769544741521L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("rpq", question);
                            Search.viewRPQQuestion(winQuestionnaireView, args, question);
                        }

                    }
                });
                new Label(question.getQuestionText()).setParent(row);
                new Label(question.getWeighted().toString()).setParent(row);
                // The status is converted to short before Status.getStatus maps it to a label.
                new Label(Status.getStatus(question.getStatus().shortValue()).getLabel()).setParent(row);
            }

        };
    }

    /**
     * Score row columns: running number, score name linking to the risk category view, score code,
     * minimum and maximum score, and status label; min, max and status must be non-null.
     */
    protected SerializableRowRenderer createGridRiskCategoryRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -4781827737404163872L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Score) data);
            }

            private void renderDataRow(Row row, Score score) {
                new Label(++indexRiskCategory + "").setParent(row);
                A view = new A(score.getScoreName());
                view.setParent(row);
                // The score goes in args under "riskcategory", the key
                // FoundationRPQRiskCategoryViewPopupComposer reads from arg.
                view.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
                    private static final long serialVersionUID = 8714158073211183104L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {
                            Map<String, Object> args = new HashMap<String, Object>();
                            args.put("riskcategory", score);
                            Search.viewRPQRiskCategory(winQuestionnaireView, args, score);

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
}
