/*
 * Shows the closure date and total outstanding handed in by the approval summary, and carries out
 * the approver's decision. Each button puts an Action entry into a map for the confirmation
 * dialog. confirmDialogDoYes then reads that entry and calls the product closure engine to
 * authorize or reject the AVMData entry. On success the page moves to the notify page with a
 * message naming the transaction type, module and product. An error return code or a
 * DraritorException keeps the user here with errCommonError shown.
 */
package draritor.avantrade.ut.web.productclosure.controller;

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
import draritor.avantrade.ut.model.domain.OrderProductClosure;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.ProductClosureEngine;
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

/**
 * Detail page for one pending product closure. Approve authorizes it and reject sends it back to its maker, and
 * both go through a confirmation dialog first.
 */
public class UtProductClosureApprovalDetailComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;
    /* declare UI*/
    private Window winProductClosureApprovalDetail;
    private AbstractMainWindowApproval parent;

    /* declaration zul component */
    private Textbox txtRejectionNote;
    private Label errRejectionNoteEmpty;
    private Label errCommonError;
    private Label lblTotalOutstanding;
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

    private Label lblProductClosureDate;

    private static final String ENGINE_ID = "ProductClosureEngine";
    private static final String AVM_DATA = "AVMData";

    private static final String MODULE_NAME = "Product Closure";
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    /* override method */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Registers this window as the detail of the enclosing approval window; btnBack returns to
        // the summary window stored on that same parent.
        parent = (AbstractMainWindowApproval) winProductClosureApprovalDetail.getParent();
        parent.setWinDetail(winProductClosureApprovalDetail);

        lblProductClosureDate.setValue(sdf.format((Date) arg.get("productClosureDate")));
        Product product = (Product) arg.get("product");
        // The pattern gets one zero per unit decimal: unitDecimal 2 gives #,##0.00, so 1234.5
        // shows as 1,234.50, while unitDecimal 0 keeps #,##0 with no decimal point.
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

    /*button back to summary page  */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winProductClosureApprovalDetail);
    }


    @Override
    protected void confirmDialogDoYes(Map<String, Object> arg) {
        // The arg parameter is the map given to showConfirmDialog, not the page's creation
        // arguments, which are reached through this.arg.
        String action = (String) arg.get(Action);
        Product product = (Product) this.arg.get("product");
        if (action.equals(Approve)) {
            Map<String, Object> args = new HashMap<String, Object>();
            // The notify page receives the create zul of the enclosing approval window, along with
            // a title and, on success, a notification message.
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.ut.producclosure.approvenotify"));

            AVMApplicationData avmData = (AVMApplicationData) this.arg.get(AVM_DATA);

            // Without AVMData in the creation arguments the confirmation does nothing and no
            // message appears.
            if (avmData != null) {
                try {
                    ProductClosureEngine engine = (ProductClosureEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

                    // A failure comes either as an error return code or as a DraritorException. Both
                    // show errCommonError and keep the user on this page.
                    ReturnCode returnCode = engine.authorizeProductClosure(avmData);
                    if (!returnCode.isError()) {
                        // The message is filled from the transaction type's command description,
                        // the module name and the product name, in that order.
                        args.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
                                new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, product.getProductName()}));
                        navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
                                winProductClosureApprovalDetail);

                    } else {
                        errCommonError.setValue(MessageHelper.getMessage(returnCode));
                        errCommonError.setVisible(true);
                    }
                } catch (DraritorException e1) {
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
                    errCommonError.setVisible(true);
                }
            }
        } else if (action.equals(Reject)) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.ut.producclosure.rejectnotify"));

            AVMApplicationData avmData = (AVMApplicationData) this.arg.get(AVM_DATA);

            if (avmData != null) {
                try {
                    ProductClosureEngine engine = (ProductClosureEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

                    // The rejection note and the closure order, deserialized from the stored data,
                    // are passed to the engine along with the approval entry.
                    ReturnCode returnCode = engine.rejectProductClosure(avmData, txtRejectionNote.getValue(),
                    		(OrderProductClosure) Serialization.deserializedObject(avmData.getSerializedData()));
                    if (!returnCode.isError()) {
                        args.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
                                new Object[] {TransactionType.getCommandDescription(avmData.getTrxType()),MODULE_NAME, product.getProductName()}));
                        navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
                                winProductClosureApprovalDetail);
                    } else {
                        // Unlike approval, a reject failure scrolls the message into view, and an
                        // error return code is formatted with the module and product name.
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(returnCode.getCode(), new Object[]{MODULE_NAME, product.getProductName()}));
                    }
                } catch (DraritorException e1) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
                }
            }
        }

    }

    public void onClick$btnApprove(Event e) throws DraritorException{
        // Approval needs no note, so the dialog opens without any validation.
        Map<String, Object> map = new HashMap<>();
        map.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
    }

    /**
     * Passes only when the rejection note is not empty; it is called for reject and not for
     * approve.
     */
    public boolean doValidate() {
        boolean isValidationPass = true;

        if (ComponentValidation.isEmptyTextbox(txtRejectionNote , errRejectionNoteEmpty)) {
            isValidationPass = false;
        }
        return isValidationPass;
    }

    /*button reject*/
    public void onClick$btnReject(Event e) throws DraritorException{
        // Clears an error left by an earlier failed attempt before validating again.
        errCommonError.setVisible(false);
        if (doValidate()) {
            Map<String, Object> map = new HashMap<>();
            map.put(Action, Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
        }
    }
}
