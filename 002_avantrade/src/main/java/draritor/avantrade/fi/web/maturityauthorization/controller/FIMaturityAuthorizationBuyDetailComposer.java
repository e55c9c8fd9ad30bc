/*
 * Shows one maturity transaction, passed in under the "transaction" argument, and lets the user
 * settle or reject it from this detail screen. On compose it registers its window with the
 * enclosing AbstractMainWindowFIAuthorizeAndSettle and fills the labels from the transaction, its
 * product and the product's currency. Settle and reject each stamp the transaction with a new
 * batch id and a pending status, wrap it as the only transaction of a new Order and submit it to
 * the settlement engine. A non-error result moves on to a common notification page; otherwise the
 * error label shows the message.
 */
package draritor.avantrade.fi.web.maturityauthorization.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowFIAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Order;
import draritor.avantrade.fi.model.domain.Product;
import draritor.avantrade.fi.model.domain.Transaction;
import draritor.avantrade.fi.model.engine.FIReferenceLookupEngine;
import draritor.avantrade.fi.model.engine.SettlementEngine;
import draritor.avantrade.foundation.model.constant.Module;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Currency;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.Window;

public class FIMaturityAuthorizationBuyDetailComposer extends CommonComposer {
    private static final long serialVersionUID = 1891332408291498173L;
    private Window winFIMaturityAuthorizationBuyDetail;
    private AbstractMainWindowFIAuthorizeAndSettle parent;
    private final static String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    private static final Logger log = LogManager
            .getLogger(FIMaturityAuthorizationBuyDetailComposer.class);
    /**
     * The date pattern comes from FormatterUtil, and each composer instance gets its own
     * SimpleDateFormat.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat()); 
    private final static NumberFormat numberFormatDecimal = new DecimalFormat(ResourceHelper.getFiResource(NOMINAL_FORMAT_PROPERTIES));
    /**
     * Error label used by both settle and reject; it is hidden at the start of each attempt and
     * shown with the message on failure.
     */
    private Label errCommonError;
    private Label lblContractNo;
    private Label lblSecurityCode;
    private Label lblSecurityName;
    private Label lblCurrency;
    private Label lblMaturityDate;
    private Label lblFaceValue;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Registering as winDetail lets the main window track this screen alongside the list
        // window it registered as winParent.
        parent = (AbstractMainWindowFIAuthorizeAndSettle) winFIMaturityAuthorizationBuyDetail.getParent();
        parent.setWinDetail(winFIMaturityAuthorizationBuyDetail);
        initTransaction();
    }
    
    // set value into screen
    private void initTransaction() {
        // This is the same key the list composer's row link puts the transaction under.
        Transaction transaction = (Transaction) arg.get("transaction");
        log.debug("transaction : " + transaction);

        // When no transaction is passed, every label keeps its composed value.
        if (transaction != null) {
            lblContractNo.setValue(transaction.getContractNo());
            Product product = getProductById(transaction.getProductId());
            // Security code, name, currency and maturity date are filled only when the product
            // lookup succeeded; the face value comes from the transaction itself.
            if (product != null) {
                lblSecurityCode.setValue(product.getProductCode());
                lblSecurityName.setValue(product.getProductName());
                // The currency name is shown only when its lookup also succeeds; otherwise that
                // label stays as it was.
                Currency currency = getCurrencyByCode(product.getCurrency());
                if (currency != null) {
                    lblCurrency.setValue(currency.getCurrencyName());
                }
                lblMaturityDate.setValue(sdf.format(product.getMaturityDate()));
            }
            lblFaceValue.setValue(numberFormatDecimal.format(transaction.getFaceValue()));
        }
    }
    
    public void onClick$btnBack(Event event) {
        // Returns to the list window that the list composer stored with setWinParent during its
        // doAfterCompose.
        backTo(parent.getWinParent(), winFIMaturityAuthorizationBuyDetail);
    }

    private ReturnCode doAuthorize() throws DraritorException {  
        Transaction transaction = (Transaction) arg.get("transaction");
        log.debug("transaction : " + transaction);
        // This failure code is what the caller sees when no transaction was passed, and it keeps
        // the user on the page.
        ReturnCode returnCode = ReturnCode.SETTLEMENT_FAIL_SEND_TO_APPROVAL;
        
        if (transaction != null) {
            SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
                    "FISettlementEngine");
            
            log.debug("settlement : " + transaction.getTransactionSettlement());
            log.debug("batch id : " + transaction.getBatchId());
            // The batch id is logged first and then replaced with a fresh random one before
            // submission.
            transaction.setBatchId(UUID.randomUUID());
            transaction.setProcessStatus(ProcessStatus.PENDING_SETTLEMENT.getCode());

            // The engine takes an Order, so this single transaction is wrapped as the only entry
            // of a new transaction list.
            Order order = new Order();

            order.setTransactions(new ArrayList<Transaction>());
            order.getTransactions().add(transaction);
            // Settlement is submitted with the create-maturity-settlement type under the maturity
            // settlement module; the engine's ReturnCode is passed back to the click handler.
            returnCode =
                    settlementEngine.submitSettlement(TransactionType.CREATE_FI_MATURITY_SETTLEMENT,
                            order, Module.FI_MATURITY_SETTLEMENT);
            log.debug("returnCode : " + returnCode);

        }
        return returnCode;
    }
    
    public ReturnCode doReject() throws DraritorException {
        Transaction transaction = (Transaction) arg.get("transaction");
        log.debug("transaction : " + transaction);
        // With no transaction passed, this cancellation-failed code is returned and the handler
        // shows it as an error.
        ReturnCode returnCode = ReturnCode.TRANSACTION_FAILED_CANCELLED;
        
        if (transaction != null) {
            SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
                    "FISettlementEngine");
            
            log.debug("settlement : " + transaction.getTransactionSettlement());
            log.debug("batch id : " + transaction.getBatchId());
            transaction.setBatchId(UUID.randomUUID());
            // Reject follows the same steps as authorize but marks the transaction pending
            // cancellation.
            transaction.setProcessStatus(ProcessStatus.PENDING_CANCELLATION.getCode());

            Order order = new Order();

            order.setTransactions(new ArrayList<Transaction>());
            order.getTransactions().add(transaction);
            // Reject uses the reject settlement type with the same maturity settlement module.
            returnCode =
                    settlementEngine.submitSettlement(TransactionType.CREATE_FI_MATURITY_REJECT_SETTLEMENT, order,
                            Module.FI_MATURITY_SETTLEMENT);
            log.debug("returnCode : " + returnCode);

        }
        return returnCode;
    }

    // SETTLE
    public void onClick$btnSettle(Event event) {
        // Clears any earlier error before trying again, so a success leaves no stale message
        // behind.
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap<String, Object>();
        // The notification page gets the parent's create zul, a title and the list composer's
        // class name, along with the success message added below.
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.fi.maturityauthorization.notify"));
        args.put("composer", ResourceHelper.getFiResource("class.FIMaturityAuthorizationBuyComposer"));

        try {
            ReturnCode result = doAuthorize();
            // An error return code and a thrown DraritorException both keep the user on this page
            // with the message shown. Only a non-error code navigates away.
            if (!result.isError()) {
                args.put("Notification", MessageHelper.getMessage(result));
                navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
                        winFIMaturityAuthorizationBuyDetail);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(MessageHelper.getMessage(result));
            }
        } catch (DraritorException je) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            // On an exception the message is looked up from the exception's code, not from a
            // ReturnCode.
            errCommonError.setValue(MessageHelper.getMessage(je.getCode()));
        }
    }
    
    // REJECT
    public void onClick$btnReject(Event event) {
        // Same flow as settle, but it calls doReject.
        errCommonError.setVisible(false);
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.fi.maturityauthorization.notify"));
        args.put("composer", ResourceHelper.getFiResource("class.FIMaturityAuthorizationBuyComposer"));

        try {
            ReturnCode result = doReject();
            // A non-error result leaves this screen for the notification page; an error code keeps
            // the user here with the message.
            if (!result.isError()) {
                args.put("Notification", MessageHelper.getMessage(result));
                navigateTo(ResourceHelper.getFiResource("zul.commonNotify"), args,
                        winFIMaturityAuthorizationBuyDetail);
            } else {
                errCommonError.setVisible(true);
                Clients.scrollIntoView(errCommonError);
                errCommonError.setValue(MessageHelper.getMessage(result));
            }
        } catch (DraritorException je) {
            errCommonError.setVisible(true);
            Clients.scrollIntoView(errCommonError);
            errCommonError.setValue(MessageHelper.getMessage(je.getCode()));
        }
    }
    
    /**
     * Returns null when the lookup throws, and initTransaction then skips every product-based
     * label.
     */
    private Product getProductById(UUID productId) {
        FIReferenceLookupEngine fiReferenceLookupEngine = (FIReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("FIReferenceLookupEngine");
        Product product = null;
        try {
            product = fiReferenceLookupEngine.getProductById(productId);
        } catch (DraritorException e) {
            log.error(e);
        }
        return product;
    }
    
    /**
     * Returns null if the currency lookup throws; the error is logged and the currency label is
     * left unset.
     */
    private Currency getCurrencyByCode(String currencyCode) {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        Currency currency = null;
        try {
            currency = refEngine.getCurrencyByCode(currencyCode);
        } catch (DraritorException e) {
            log.error(e);
        }
        return currency;
    }
}
