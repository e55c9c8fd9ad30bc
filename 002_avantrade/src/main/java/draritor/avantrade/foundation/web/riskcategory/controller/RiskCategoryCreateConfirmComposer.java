/*
 * Shows the create confirmation for a risk category. On composition it registers its window with
 * the create main window and takes the grid passed in the arguments. It swaps each row's last
 * child, the weight text box, for a label with the same text, then places the grid in divResult.
 * Confirm calls doSubmit and opens the notification page with a title, a message, the parent's
 * create page and a create-new label. Cancel goes back to the window the parent recorded as its
 * create window.
 */
package draritor.avantrade.foundation.web.riskcategory.controller;

import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ResourceHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

@SuppressWarnings("serial")
public class RiskCategoryCreateConfirmComposer extends CommonComposer {
    private static final long serialVersionUID = 1L;
    private Window winRiskCategoryConfirm;
    private AbstractMainWindowCreate parent;
    private Div divResult;

    @Override
    public void doAfterCompose(Component c) throws Exception {
        super.doAfterCompose(c);
        // The confirm window's parent must be a MainWinRiskCategoryCreateComposer, or this cast
        // throws.
        parent = (MainWinRiskCategoryCreateComposer) winRiskCategoryConfirm.getParent();
        parent.setWinConfirm(winRiskCategoryConfirm);

        Grid grid = (Grid) arg.get("grid");
        // Every row's last child must be a Textbox, as the add composer's renderer builds it, or
        // the cast below fails.
        List<Row> rowList = grid.getRows().getChildren();
        Iterator<Row> iterator = rowList.iterator();
        // replace each row's editable textbox with a read-only label of its value
        while (iterator.hasNext()) {
            Row row = iterator.next();
            // The value is read before the box is detached, so the label keeps what was typed.
            Label label = new Label(((Textbox) row.getLastChild()).getValue());
            row.getLastChild().detach();
            row.appendChild(label);
        }
        // Appending the grid moves it under divResult on this page, taking it out of its previous
        // parent.
        divResult.appendChild(grid);

    }

    public Map<String, Object> getArg(String action) {
        Map<String, Object> arg = new HashMap<String, Object>();
        arg.put("title", CommonFns.getLabel("lbl.foundation.riskcategory.createnotificationtitle"));
        arg.put("Notification", CommonFns.getLabel("msg.foundation.riskcategory.createnotification"));
        arg.put("zul", parent.getCreateZul());
        arg.put("new", CommonFns.getLabel("btn.common.createnew"));
        return arg;
    }

    public void onClick$btnConfirm(Event e) {
        doSubmit();
        // The action argument must be present, or toString throws; the add composer sets it to
        // "Add".
        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), getArg(arg.get("action")
                .toString()), winRiskCategoryConfirm);
    }

    public void onClick$btnCancel(Event e) {
        // Returns to the add window, which the add composer registered through setWinCreate.
        backTo(parent.getWinCreate(), winRiskCategoryConfirm);
    }

    private void doSubmit() {
        // TODO insert action
    }

}
