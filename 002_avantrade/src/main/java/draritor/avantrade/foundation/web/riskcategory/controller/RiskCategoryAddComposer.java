/*
 * Drives the add-risk-category form inside the create main window. On composition it registers its
 * window with that parent, hides all error labels and fills the grid with four rows, each shown as
 * a running number, a fixed text label and a weight text box. Pressing the add button validates
 * the form. When it passes, the field values and the grid itself go to the confirm page, whose
 * composer turns each weight box into a label.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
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
public class RiskCategoryAddComposer extends CommonGridComposer {
    private static final long serialVersionUID = 1L;
    private Window winRiskCategoryAdd;
    private AbstractMainWindowCreate parent;
    /**
     * Row counter for the grid: it goes up once per rendered row, so the four rows built on
     * composition show 1 to 4.
     */
    private int indexSearch;
    private Textbox txtRiskCategoryCode;
    private Textbox txtName;
    private Textbox txtDescription;
    private Textbox txtMinScore;
    private Textbox txtMaxScore;
    private Listbox cmbStatus;
    private Label errRiskCategoryCode;
    private Label errName;
    private Label errDescription;
    private Label errMinScore;
    private Label errMaxScore;
    private Label errStatus;

    @Override
    public void doAfterCompose(Component c) throws Exception {
        super.doAfterCompose(c);

        // The cast needs the window's parent to be a MainWinRiskCategoryCreateComposer, and any
        // other parent throws ClassCastException here.
        parent = (MainWinRiskCategoryCreateComposer) winRiskCategoryAdd.getParent();
        // Registers this window with the parent through setWinCreate, so the confirm page's back
        // button returns to it.
        parent.setWinCreate(winRiskCategoryAdd);
        refresh();

        // The list items carry no data because the renderer ignores them; only their count
        // matters, and it gives four rows of weight inputs.
        List<Object> objects = new ArrayList<Object>();
        objects.add(new Object());
        objects.add(new Object());
        objects.add(new Object());
        objects.add(new Object());

        modelList = new ListModelList(objects);
        gridResult.setModel(modelList);
    }

    public Map<String, Object> getArg() {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("lblRiskCategoryCode", txtRiskCategoryCode.getValue());
        arg.put("lblName", txtName.getValue());
        arg.put("lblDescription", txtDescription.getValue());
        arg.put("lblMinScore", txtMinScore.getValue());
        arg.put("lblMaxScore", txtMaxScore.getValue());
        // getSelectedItemApi is used without a null check; onClick$btnAddRiskCategory calls this
        // method only after validate has passed.
        arg.put("lblStatus", cmbStatus.getSelectedItemApi().getLabel());
        arg.put("lblStatusValue", cmbStatus.getSelectedItemApi().getValue());
        arg.put("confirm", CommonFns.getLabel("lbl.foundation.riskcategory.createconfirmtitle"));
        // The grid component itself is passed, and the confirm composer appends it to its own
        // layout and swaps each row's weight box for a label.
        arg.put("grid", gridResult);
        arg.put("action", "Add");
        arg.put("composer",
                ResourceHelper.getFoundationResource("class.RiskCategoryCreateConfirmComposer"));
        return arg;
    }


    /**
     * Hides all error labels first, so labels left from an earlier attempt are cleared before the
     * fields are checked again.
     */
    public boolean validate() {
        refresh();
        boolean flag = true;

        // Each check comes before "&& flag", so every field is still checked after one fails.
        // Example: with the name and the max score empty, flag turns false at the name check, and
        // the max score check still runs.
        flag = !ComponentValidation.isEmptyTextbox(txtRiskCategoryCode, errRiskCategoryCode)
                && flag;
        flag = !ComponentValidation.isEmptyTextbox(txtName, errName) && flag;
        flag = !ComponentValidation.isEmptyTextbox(txtDescription, errDescription) && flag;
        flag = !ComponentValidation.isEmptyTextbox(txtMinScore, errMinScore) && flag;
        flag = !ComponentValidation.isEmptyTextbox(txtMaxScore, errMaxScore) && flag;
        flag = !ComponentValidation.isEmptyCombobox(cmbStatus, errStatus) && flag;

        return flag;
    }

    public void refresh() {
        errRiskCategoryCode.setVisible(false);
        errName.setVisible(false);
        errDescription.setVisible(false);
        errMinScore.setVisible(false);
        errMaxScore.setVisible(false);
        errStatus.setVisible(false);
    }

    public void onClick$btnAddRiskCategory(Event e) {
        if (validate()) {
            // Navigation happens only when validation passes, and it passes this add window along
            // with the argument map.
            navigateTo(ResourceHelper.getFoundationResource("zul.RiskCategoryConfirm"), getArg(),
                    winRiskCategoryAdd);
        }
    }

    public void onClick$btnCancel(Event e) {
    }

    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -92722539770925395L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, data);
            }

            private void renderDataRow(Row row, Object object) {
                // The pre-increment makes the first row show 1.
                Label lblQuestionNumber = new Label(++indexSearch + "");
                lblQuestionNumber.setParent(row);
                Label lblQuestion = new Label("XXXXX");
                lblQuestion.setParent(row);
                // This text box is the last child of each row, and the create-confirm composer
                // reads and replaces it by that position.
                Textbox txtWeight = new Textbox();
                txtWeight.setParent(row);
            }
        };
    }



}
