/*
 * Shows a maturity settlement reject request to an approver and submits the approve or reject
 * decision under the fixed type CREATE_FI_MATURITY_REJECT_SETTLEMENT. doAfterCompose registers the
 * window as the parent's detail window and fills the labels from the "transaction" argument,
 * looking up product and currency through the reference engine beans. The buttons pass an Action
 * value to a confirmation dialog, and Reject first checks that a rejection note was typed.
 * confirmDialogDoYes rebuilds the Transaction from the serialized "AVMData" argument. It then
 * calls authorizeSettlement with a one-transaction Order, or rejectSettlement with the note, and
 * navigates to a notify page on success or shows the error in place.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.util.resource.Labels;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

/**
 * FI Maturity Settlement Authorization - Reject Detail
 */
public class FIMaturityAuthorizationApprovalRejectDetailComposer extends CommonComposer {

    private static final long serialVersionUID = 8914339906478631445L;
    
    /**
     * Receives the debug trace of the incoming transaction and any lookup exceptions that are
     * swallowed.
     */
    private final static Logger log = LogManager.getLogger(FIMaturityAuthorizationApprovalRejectDetailComposer.class);

    /**
     * Per-instance face value formatter built from the FI "format.decimal.nom" pattern.
     */
    private NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource("format.decimal.nom"));
    /**
     * Per-instance date formatter for the maturity date, with the pattern taken from
     * FormatterUtil.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    /**
     * Argument key for the AVMApplicationData whose serialized payload holds the Transaction acted
     * on at confirmation.
     */
    private static final String AVM_DATA = "AVMData";

    private AbstractMainWindowApproval parent;
    private Window winFIMaturityAuthorizationApprovalDetail;
    private Label lblContractNo;
    private Label lblSecurityCode;
    private Label lblSecurityName;
    private Label lblCurrency;
    private Label lblMaturityDate;
    private Label lblFaceValue;
    /**
     * Made visible only after a failed engine call, and hidden again at each button click.
     */
    private Label errCommonError;
    private Label errRejectionNoteEmpty;
    private Textbox txtRejectionNote;
    
    /**
     * Key and values placed in the dialog map; confirmDialogDoYes chooses its branch from the
     * Action entry.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The cast requires an AbstractMainWindowApproval parent, which then keeps this window as
        // its detail window.
        parent = (AbstractMainWindowApproval) winFIMaturityAuthorizationApprovalDetail .getParent();
        parent.setWinDetail(winFIMaturityAuthorizationApprovalDetail);
        
        initTransaction();
    }
    
    private void initTransaction() {
        
        // Only the "transaction" argument feeds the labels. If it is absent, every label keeps its
        // page value.
        Transaction transaction = (Transaction) arg.get("transaction");
        
        log.debug("transaction : "+transaction);
        
        if (transaction != null) {
            lblContractNo.setValue(transaction.getContractNo());
            
            Product product = getProductById(transaction.getProductId());
            
            // A failed or empty product lookup leaves the code, name, currency and maturity date
            // labels unset.
            if (product != null) { 
                lblSecurityCode.setValue(product.getProductCode());
                lblSecurityName.setValue(product.getProductName());
                // The currency label stays unset when the code has no match or the lookup throws.
                Currency currency = getCurrencyByCode(product.getCurrency());
                if (currency != null) {
                    lblCurrency.setValue(currency.getCurrencyName());
                }
                lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
            }
            // The face value comes from the transaction itself, so it is shown even without a
            // product.
            lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
        }
    }    

    /**
     * Fetches the FIReferenceLookupEngine bean on each call. A DraritorException is logged and
     * null is returned.
     */
    private Product getProductById(UUID productId) {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("FIReferenceLookupEngine");
        Product product = null;
        try {
            product = fiReferenceLookupEngine.getProductById(productId);
        } catch (DraritorException e) {
            log.error(e);
        }
        return product;
    }


    /**
     * Uses the foundation ReferenceLookupEngine bean. An exception is logged and null is returned.
     */
    private Currency getCurrencyByCode(String currencyCode) {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        Currency currency = null;
        try {
            currency = refEngine.getCurrencyByCode(currencyCode);
        } catch (DraritorException e) {
            log.error(e);
        }
        return currency;
    }

    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winFIMaturityAuthorizationApprovalDetail);
    }

    /**
     * Approval opens the dialog without any input check. The local map named arg hides the field
     * of the same name only within this method.
     */
    public void onClick$btnApprove(Event e) {
        errCommonError.setVisible(false);
        HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), arg);
    }

    /**
     * The dialog opens only when validate passes, so confirmation is never offered for a rejection
     * with an empty note.
     */
    public void onClick$btnReject(Event e) {
        errCommonError.setVisible(false);
        if (validate()) {
            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put(Action, Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), arg);
        }
    }

    /**
     * Returns false when ComponentValidation finds the note empty; errRejectionNoteEmpty is passed
     * in to show the reason.
     */
    private boolean validate() {
        
        boolean flag = true;

        // Rejection Note must be filled
        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }
        
        return flag;
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> map) {
        // Looked up by the name "FISettlementEngine" on each confirmation.
        SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("FISettlementEngine");

        // Expects the Action entry. A value other than Approve or Reject leads to no call at all.
        String action = map.get(Action).toString();
        if (action.equals(Approve)) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.fi.maturityauthorization.notify"));

            AVMApplicationData avmData = (AVMApplicationData) arg .get(AVM_DATA);
            // With no AVMData argument approval submits nothing and shows no message.
            if (avmData != null) {
                Object serializedData = Serialization .deserializedObject(avmData.getSerializedData());
                Transaction transaction = (Transaction) serializedData;
                // authorizeSettlement takes an Order, so the single transaction goes into a
                // one-element list.
                Order order = new Order();
                order.setTransactions(new ArrayList<Transaction>());
                order.getTransactions().add(transaction);
                try {
                    // The transaction type is fixed here rather than read from the request's
                    // stored trxType.
                    ReturnCode returnCode = settlementEngine .authorizeSettlement (TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, 
                    															   order, Module.FI_MATURITY_SETTLEMENT);
                    // Success goes to the foundation notify page. Failure, or a thrown
                    // DraritorException, keeps the user here with the message shown and scrolled into
                    // view.
                    if (!returnCode.isError()) {
                        args.put("Notification", MessageHelper .getMessage(returnCode));
                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args, winFIMaturityAuthorizationApprovalDetail);
                    } else {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper .getMessage(returnCode));
                    }
                } catch (DraritorException e) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(e .getCode()));
                }
            }
        } else if (action.equals(Reject)) {
            ReturnCode returnCode = null;
            AVMApplicationData avmData = (AVMApplicationData) arg .get(AVM_DATA);
            Object serializedData = Serialization .deserializedObject(avmData.getSerializedData());
            Transaction transaction = (Transaction) serializedData;
            
            try {
                // Rejection passes the typed note and the bare Transaction, under the same fixed
                // transaction type.
                returnCode = settlementEngine.rejectSettlement( TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, 
                										       txtRejectionNote.getValue(), transaction, Module.FI_MATURITY_SETTLEMENT);
                // On success the notify arguments are built here, and the FI notify page is used,
                // while approval goes to the foundation one.
                if (!returnCode.isError()) {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("zul", parent.getCreateZul());
                    args.put("title", Labels.getLabel("lbl.fi.maturityauthorization.notify"));
                    args.put("Notification", MessageHelper .getMessage(returnCode));
                    navigateTo(ResourceHelper.getFiResource("zul.notify"), args, winFIMaturityAuthorizationApprovalDetail);
                } else {
                    // A returned error, or a DraritorException caught below, keeps the user here
                    // with the label shown and scrolled into view. The text comes from the return
                    // code, or from the exception's code when one was thrown.
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue( MessageHelper.getMessage(returnCode));
                }
            } catch (DraritorException e) {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(MessageHelper.getMessage(e .getCode()));
            }
        }
    }
}
