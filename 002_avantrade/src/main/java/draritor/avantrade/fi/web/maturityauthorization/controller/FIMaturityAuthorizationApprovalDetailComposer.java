/*
 * Shows one maturity settlement request to an approver and carries out the approve or reject
 * decision. On compose the window is registered as the parent's detail window, and the
 * "transaction" argument fills the labels, with product, currency and maturity date looked up
 * through the reference engines. The Approve and Reject buttons open a confirmation dialog that
 * carries an Action value; Reject first requires a rejection note. confirmDialogDoYes deserializes
 * the Transaction from the "AVMData" argument and calls the FISettlementEngine bean. Approval goes
 * through authorizeSettlement with a one-transaction Order, rejection through rejectSettlement
 * with the note, and both use the transaction type stored in the request.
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
 * Investment module FI Maturity Settlement Authorization - Detail
 */
public class FIMaturityAuthorizationApprovalDetailComposer extends CommonComposer {
    private static final long serialVersionUID = -133265895571524012L;

    /**
     * Used for the debug trace of the incoming transaction and for lookup failures that are
     * swallowed.
     */
    private final static Logger log = LogManager
            .getLogger(FIMaturityAuthorizationApprovalDetailComposer.class);

    private AbstractMainWindowApproval parent;
    private Window winFIMaturityAuthorizationApprovalDetail;

    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";

    /**
     * Per-instance formatter for the maturity date, using the pattern from FormatterUtil.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
            .getDateFormat());

    /**
     * Formatter for the face value, shared by the whole class and using the FI
     * "format.decimal.nom" pattern.
     */
    private static final NumberFormat numberFormatDecimal = new DecimalFormat(
            ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));

    /**
     * Argument key for the AVMApplicationData whose serialized payload is the Transaction acted on
     * when the user confirms.
     */
    private static final String AVM_DATA = "AVMData";

    // label
    private Label lblContractNo;
    private Label lblSecurityCode;
    private Label lblSecurityName;
    private Label lblCurrency;
    private Label lblMaturityDate;
    private Label lblFaceValue;
    /**
     * Hidden again at each Approve or Reject click, and shown only when the settlement call
     * returns an error or throws.
     */
    private Label errCommonError;
    /**
     * Label that ComponentValidation uses to report an empty rejection note.
     */
    private Label errRejectionNoteEmpty;

    private Textbox txtRejectionNote;

    /**
     * Key and values of the map handed to showConfirmDialog; confirmDialogDoYes branches on the
     * Action entry.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The cast needs the window to sit inside an AbstractMainWindowApproval; setWinDetail lets
        // the parent switch back to this window.
        parent = (AbstractMainWindowApproval) winFIMaturityAuthorizationApprovalDetail
                .getParent();
        parent.setWinDetail(winFIMaturityAuthorizationApprovalDetail);
        initTransaction();
    }

    @SuppressWarnings("unchecked")
    private void initTransaction() {

        // The labels come only from the "transaction" argument, while the AVMData argument is read
        // only on confirmation. Without a transaction the labels keep whatever the page sets.
        Transaction transaction = (Transaction) arg.get("transaction");
        log.debug("transaction : " + transaction);
        if (transaction != null) {
            lblContractNo.setValue(transaction.getContractNo());
            Product product = getProductById(transaction.getProductId());
            if (product != null) {
                lblSecurityCode.setValue(product.getProductCode());
                lblSecurityName.setValue(product.getProductName());
                // The currency name stays unset when the product's code has no match or the lookup
                // fails.
                Currency currency = getCurrencyByCode(product.getCurrency());
                if (currency != null) {
                    lblCurrency.setValue(currency.getCurrencyName());
                }
                lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
            }
            // The face value is set even when the product lookup returned null, because it comes
            // from the transaction itself.
            lblFaceValue.setValue(numberFormatDecimal.format(transaction
                    .getFaceValue()));
        }
    }    

    /**
     * Fetches the lookup bean on each call. A DraritorException is logged and null is returned,
     * which initTransaction treats as not found.
     */
    private Product getProductById(UUID productId) {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("FIReferenceLookupEngine");
        Product product = null;
        try {
            product = fiReferenceLookupEngine.getProductById(productId);
        } catch (DraritorException e) {
            log.error(e);
        }
        return product;
    }


    /**
     * Uses the foundation ReferenceLookupEngine bean. On a DraritorException it logs the error and
     * returns null.
     */
    private Currency getCurrencyByCode(String currencyCode) {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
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
     * Approval needs no input, so the dialog opens at once. The local map hides the arg field only
     * inside this method, so AVMData is still read from that field later.
     */
    public void onClick$btnApprove(Event e) {
        errCommonError.setVisible(false);
        HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"),
                arg);
    }

    /**
     * The dialog opens only after validate passes, so rejectSettlement is never reached from here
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
     * Returns false when the note is empty, and errRejectionNoteEmpty is passed in to show the
     * reason.
     */
    private boolean validate() {
        boolean flag = true;

        // Rejection Note must be filled
        if ( ComponentValidation.isEmptyTextbox(txtRejectionNote,
                        errRejectionNoteEmpty)) {
            flag = false;
        }
        return flag;
    }

    @Override
    protected void confirmDialogDoYes(Map<String, Object> map) {
        // Looked up by the name "FISettlementEngine" on each confirmation, for both approval and
        // rejection.
        SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
                .getApplicationContext().getBean("FISettlementEngine");

        // Expects the Action entry. Any value other than Approve or Reject falls through and does
        // nothing.
        String action = map.get(Action).toString();
        if (action.equals(Approve)) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("zul", parent.getCreateZul());
            args.put("title", CommonFns.getLabel("lbl.fi.maturityauthorization.notify"));

            AVMApplicationData avmData = (AVMApplicationData) arg
                    .get(AVM_DATA);
            // Without an AVMData argument nothing is submitted and no message appears.
            if (avmData != null) {
                Object serializedData = Serialization
                        .deserializedObject(avmData.getSerializedData());
                Transaction transaction = (Transaction) serializedData;
                // authorizeSettlement takes an Order, so the single transaction is wrapped in a
                // one-element list.
                Order order = new Order();
                order.setTransactions(new ArrayList<Transaction>());
                order.getTransactions().add(transaction);
                
                try {
                    // The transaction type is rebuilt from the request's stored trxType number
                    // through TransactionType.fromInt.
                    ReturnCode returnCode = settlementEngine
                            .authorizeSettlement(TransactionType.fromInt(avmData.getTrxType()),
                                    order, Module.FI_MATURITY_SETTLEMENT);
                    // On success the user goes to the notify page, which returns to the parent's
                    // create zul. On failure the user stays here with the message shown and
                    // scrolled into view; a thrown DraritorException is shown the same way, using its
                    // code.
                    if (!returnCode.isError()) {
                        args.put("Notification", MessageHelper
                                .getMessage(returnCode));
                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"),
                                args, winFIMaturityAuthorizationApprovalDetail);
                    } else {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper
                                .getMessage(returnCode));
                    }
                } catch (DraritorException e) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(e
                            .getCode()));
                }
            }
        } else if (action.equals(Reject)) {
            ReturnCode returnCode = null;
            AVMApplicationData avmData = (AVMApplicationData) arg
                    .get(AVM_DATA);
            Object serializedData = Serialization
                    .deserializedObject(avmData.getSerializedData());
            Transaction transaction = (Transaction) serializedData;
            
            try {
                // Rejection sends the typed note and the bare Transaction rather than an Order,
                // with the same stored transaction type.
                returnCode = settlementEngine.rejectSettlement(
                		TransactionType.fromInt(avmData.getTrxType()),
                        txtRejectionNote.getValue(), transaction,
                        Module.FI_MATURITY_SETTLEMENT);
                // On success the notify arguments are built here, and the FI notify page is used
                // rather than the foundation one used for approval.
                if (!returnCode.isError()) {
                    Map<String, Object> args = new HashMap<String, Object>();
                    args.put("zul", parent.getCreateZul());
                    args.put("title", Labels.getLabel("lbl.fi.maturityauthorization.notify"));
                    args.put("Notification", MessageHelper
                            .getMessage(returnCode));
                    navigateTo(ResourceHelper.getFiResource("zul.notify"), args,
                            winFIMaturityAuthorizationApprovalDetail);
                } else {
                    // A returned error keeps the user here. The label is shown, scrolled into view
                    // and filled from the return code; a thrown DraritorException takes the same
                    // path using its code.
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper
                            .getMessage(returnCode));
                }
            } catch (DraritorException e) {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(MessageHelper.getMessage(e.getCode()));
            }
        }
    }
}
