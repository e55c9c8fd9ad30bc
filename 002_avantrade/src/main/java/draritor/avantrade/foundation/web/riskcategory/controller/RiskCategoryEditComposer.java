/*
 * Drives the edit form for a risk category inside the search main window. On composition it
 * registers its window with that parent as the edit window, loads the grid from the
 * compositionData list when one is given, and hides all error labels. The edit button checks the
 * required fields and, when they pass, sends the field values, the grid and the edit-confirm
 * composer name to the confirm page. Grid rows render as in the add form: a running number, a
 * fixed text label and a weight box.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class RiskCategoryEditComposer extends CommonGridComposer {
    private static final long serialVersionUID = 1L;
    private Window winRiskCategoryEdit;
    private AbstractMainWindowSearch parent;
    private Textbox txtName;
    private Textbox txtDescription;
    private Textbox txtMinScore;
    private Textbox txtMaxScore;
    private Listbox cmbStatus;
    private Textbox txtRiskCategoryCode;
    private Label errRiskCategoryCode;
    private Label errName;
    private Label errDescription;
    private Label errMinScore;
    private Label errMaxScore;
    private Label errStatus;
    /**
     * Row counter used by the renderer, so with compositionData of three items the rows show 1, 2
     * and 3.
     */
    private int indexSearch;

    @Override
    public void doAfterCompose(Component c) throws Exception {
        super.doAfterCompose(c);

        parent = (MainWinRiskCategoryComposer) winRiskCategoryEdit.getParent();
        parent.setWinEdit(winRiskCategoryEdit);

        // When compositionData is absent, no model is set here.
        if (arg.get("compositionData") != null) {
            // The list is wrapped as given, and the renderer ignores the contents of its items and
            // only produces one row per item.
            modelList = new ListModelList((List) arg.get("compositionData"));
            gridResult.setModel(modelList);
        }
        refresh();
    }

    public Map<String, Object> getArg() {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("lblRiskCategoryCode", txtRiskCategoryCode.getValue());
        arg.put("lblName", txtName.getValue());
        arg.put("lblDescription", txtDescription.getValue());
        arg.put("lblMinScore", txtMinScore.getValue());
        arg.put("lblMaxScore", txtMaxScore.getValue());
        // getSelectedItemApi is used without a null check, and this method runs only after
        // validate has passed in onClick$btnEditRiskCategory.
        arg.put("lblStatus", cmbStatus.getSelectedItemApi().getLabel());
        arg.put("confirm", CommonFns.getLabel("lbl.foundation.riskcategory.editconfirmtitle"));
        arg.put("action", "Edit");
        arg.put("grid", gridResult);
        arg.put("composer",
                ResourceHelper.getFoundationResource("class.RiskCategoryEditConfirmComposer"));
        return arg;
    }

    /**
     * Checks the same fields as the add form except the code.
     */
    public boolean validate() {
        refresh();
        boolean flag = true;
        // Each check comes before "&& flag", so later fields are still checked after an earlier
        // one fails.
        flag = !ComponentValidation.isEmptyTextbox(txtName, errName) && flag;
        flag = !ComponentValidation.isEmptyTextbox(txtDescription, errDescription) && flag;
        flag = !ComponentValidation.isEmptyTextbox(txtMinScore, errMinScore) && flag;
        flag = !ComponentValidation.isEmptyTextbox(txtMaxScore, errMaxScore) && flag;
        flag = !ComponentValidation.isEmptyCombobox(cmbStatus, errStatus) && flag;

        return flag;
    }

    /**
     * Hides every error label, including the code's, and validate calls this first so that labels
     * from an earlier attempt disappear.
     */
    public void refresh() {
        errRiskCategoryCode.setVisible(false);
        errName.setVisible(false);
        errDescription.setVisible(false);
        errMinScore.setVisible(false);
        errMaxScore.setVisible(false);
        errStatus.setVisible(false);
    }

    public void onClick$btnEditRiskCategory(Event e) {
        // When validation fails, the form stays on this window and does not navigate.
        if (validate()) {
            navigateTo(ResourceHelper.getFoundationResource("zul.RiskCategoryConfirm"), getArg(),
                    winRiskCategoryEdit);
        }
    }

    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -1351349158719398349L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, data);
            }

            private void renderDataRow(Row row, Object object) {
                // The pre-increment numbers the first row 1.
                Label lblQuestionNumber = new Label(++indexSearch + "");
                lblQuestionNumber.setParent(row);
                Label lblQuestion = new Label("XXXXX");
                lblQuestion.setParent(row);
                // The weight box is added last, so it is the last child of each row.
                Textbox txtWeight = new Textbox();
                txtWeight.setParent(row);
            }
        };
    }
}
