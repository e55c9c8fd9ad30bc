/*
 * Shows one pending mass-switching item and lets the approver approve it, or reject it with a
 * note. doAfterCompose registers the window as the parent's detail window and fills the date and
 * total outstanding labels from the page arguments. The Approve and Reject buttons only open a
 * confirmation dialog that carries an Action value. confirmDialogDoYes then deserializes the order
 * and calls MassSwitchingEngine, and it either navigates to the notify page or shows the error in
 * errCommonError.
 */
package draritor.avantrade.ut.web.mass.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.ut.model.domain.OrderMassSwitching;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.MassSwitchingEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UtMassSwitchingApprovalDetailComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;

    // Components Variable
    private Window winUTMassSwitchingApprovalDetail;
    private AbstractMainWindowApproval parent;
    private Textbox txtRejectionNote;
    private Label errRejectionNoteEmpty;
    private Label errCommonError;
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    private Label lblMassSwitchingDate;
    private Label lblTotalOutstanding;

    // Constant
    private static final String ENGINE_ID = "MassSwitchingEngine";
    private static final String AVM_DATA = "AVMData";
    private static final String MODULE_NAME = "Mass Switching";
    /**
     * These are the key and values of the Action entry that the button handlers put in the
     * confirmation map and that confirmDialogDoYes compares against.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowApproval) winUTMassSwitchingApprovalDetail.getParent();
        parent.setWinDetail(winUTMassSwitchingApprovalDetail);

        // The page arguments must hold massSwitchingDate as a Date, product as a Product and
        // totalOutstanding as a BigDecimal, matching what UtMassSwitchingApprovalComposer.getArgs
        // builds.
        lblMassSwitchingDate.setValue(sdf.format((Date) arg.get("massSwitchingDate")));

        Product product = (Product) arg.get("product");
		// Builds a pattern with one fraction digit per unit decimal of the product: 2 gives
		// "#,##0.00", so 1234.5 shows as "1,234.50"; 0 or less gives "#,##0", so 1234.56 shows as
		// "1,235".
		StringBuilder formatUnit = new StringBuilder("#,##0");
		if (product.getUnitDecimal().shortValue() > 0) {
			formatUnit.append(".");
			for (int i = 0; i < product.getUnitDecimal().shortValue(); i++) {
				formatUnit.append("0");
			}
		}
        NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
        lblTotalOutstanding.setValue(numberFormatInteger.format((BigDecimal) arg.get("totalOutstanding")));
    } 

    public void onClick$btnBack(Event e) {
        // Returns to the summary window that the list composer registered with the parent.
        backTo(parent.getWinSummary(), winUTMassSwitchingApprovalDetail);
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        // Action is whatever onClick$btnApprove or onClick$btnReject put in the map; any other
        // value does nothing.
        String action = (String) args.get(Action);

        if (action.equals(Approve)) {
            Map<String, Object> args2 = new HashMap<String, Object>();
            // zul and title set up the notify page, and UtMassSwitchingNotifyComposer loads the
            // page named by zul when it is closed.
            args2.put("zul", parent.getCreateZul());
            args2.put("title", CommonFns.getLabel("lbl.ut.massswitching.approvenotify"));

            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
            // Without AVMData nothing is sent to the engine and no message is shown.
            if (avmData != null) {
                try {
                    // The order is deserialized only to name its from product in the success
                    // message.
                    OrderMassSwitching orderMassSwitching = (OrderMassSwitching)Serialization.deserializedObject(avmData.getSerializedData());
                    MassSwitchingEngine engine = (MassSwitchingEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                    // The outcome is decided by the returned code: only a non-error code leads to
                    // the notify page, and otherwise the engine's message stays on this page.
                    ReturnCode returnCode = engine.authorizeMassSwitching(avmData);
                    if (!returnCode.isError()) {
                        args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
                        new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
                            MODULE_NAME, orderMassSwitching.getProductIdNameFrom() }));

                        navigateTo(ResourceHelper.getUtResource("zul.Notify"), args2, winUTMassSwitchingApprovalDetail);
                    } else {
                        errCommonError.setValue(MessageHelper.getMessage(returnCode));
                        errCommonError.setVisible(true);
                    }
                } catch (DraritorException e1) {
                    // A thrown DraritorException is shown by its code with no message parameters.
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
                    errCommonError.setVisible(true);
                }
            }
        } else if (action.equals(Reject)) {
            Map<String, Object> args2 = new HashMap<String, Object>();
            args2.put("zul", parent.getCreateZul());
            args2.put("title", CommonFns.getLabel("lbl.ut.massswitching.rejectnotify"));

            AVMApplicationData avmData = (AVMApplicationData) arg.get(AVM_DATA);
            if (avmData != null) {
                try {
                    OrderMassSwitching orderMassSwitching = (OrderMassSwitching)Serialization.deserializedObject(avmData.getSerializedData());
                    MassSwitchingEngine engine = (MassSwitchingEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);
                    // Rejecting sends the item back to its maker with the note. A successful reject
                    // navigates to the notify page, just as approval does.
                    ReturnCode returnCode = engine.rejectMassSwitching(avmData, txtRejectionNote.getValue(), orderMassSwitching);
                    if (!returnCode.isError()) {
                        args2.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
                                new Object[] { TransactionType.getCommandDescription(avmData.getTrxType()),
                                    MODULE_NAME, orderMassSwitching.getProductIdNameFrom() }));
                        navigateTo(ResourceHelper.getUtResource("zul.Notify"), args2, winUTMassSwitchingApprovalDetail);
                    } else {
                        errCommonError.setVisible(true);
                        // The error label is made visible and scrolled into view before its text
                        // is set; the message takes the module name and from product as
                        // parameters.
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[] { MODULE_NAME, orderMassSwitching.getProductIdNameFrom() }));
                    }
                } catch (DraritorException e1) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError
                            .setValue(MessageHelper.getMessage(e1.getCode(), new Object[] {}));
                }
            }
        }
    }

    public void onClick$btnApprove(Event e) throws DraritorException {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
    }

    /**
     * Returns false when ComponentValidation finds the rejection note box empty, checked against
     * errRejectionNoteEmpty; only the reject path calls it, so approval needs no note.
     */
    public boolean doValidate() {
        boolean flag = true;

        // rejectionnote empty
        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }

        return flag;
    }

    public void onClick$btnReject(Event e) throws DraritorException {
        // Hides any earlier engine error before validation runs.
        errCommonError.setVisible(false);
        if (doValidate()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
        }
    }
}
