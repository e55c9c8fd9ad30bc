/*
 * Renders the detail screen for cancelling one unit-trust transaction and passes what it shows on
 * to a confirmation screen. doAfterCompose reads the application type and the transaction from the
 * window arguments. It then fills the customer section and the transaction section, looking up
 * branch, selling agent, account, product, investment manager, fee and switch target through
 * Spring beans from ContextHelper. Back returns to the parent's search window. Cancel Transaction
 * requires a note and then forwards the shown label text, plus the transaction, switch-in
 * transaction and investment account, to the confirmation page.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowTransaction;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UTTransactionCancellationDetailComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;
    /**
     * Lookup failures caught below are logged here before being rethrown to the caller.
     */
    private static final Logger logger
                                = LogManager.getLogger(UTTransactionCancellationDetailComposer.class);
    /**
     * Per-instance date formatter using the application's date pattern; used for the transaction
     * date label.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    private static final NumberFormat percentageFormat = new 
            DecimalFormat(ResourceHelper.getUtResource("format.decimal.percent"));
    /**
     * Main transaction window that hosts this detail window; set in doAfterCompose and used for
     * the back navigation.
     */
    private AbstractMainWindowTransaction parent;
    private Window winUTTransactionCancellationDetail;
    /* Customer Information */
    private Label lblCustomerCIF;
    private Label lblInvAccNo;
    private Label lblInvAccNoSA;
    private Label lblInvAccName;
    private Label lblSettlementAccNo;
    private Label lblSellingAgent;
    private Label lblBranchName;
    private Row rowSellingAgent;
    private Row rowBranchName;
    private Row rowSwitchToProductCode;
    private Row rowSwitchToProductName;
    /* Transaction detail */
    private Label lblTransactionId;
    private Label lblTransactionDate;
    private Label lblTransactionType;
    private Label lblTransactionBy;
    private Label lblProductCode;
    private Label lblProductName;
    private Label lblInvestmentManager;
    private Label lblCurrency;
    private Label lblSwitchToProductCode;
    private Label lblSwitchToProductName;
    private Label lblTransactionValue;
    private Label lblFee;
    private Label lblFeeAmount;
    private Textbox txtNote;
    private Label errNote;
    /**
     * Transaction under cancellation, taken from the "transactionObject" window argument.
     */
    private Transaction transaction;
    /**
     * Switching-in leg matched by switching id; assigned only for switching-out transactions, so
     * it stays null for every other type when passed on.
     */
    private Transaction trxTo;
    /**
     * Investment account loaded by transaction id in initCustomerInfo and forwarded to the
     * confirmation page.
     */
    private InvestmentAccountExt invAcc;
    /**
     * Application type code from the "appType" argument; it decides between the branch row and the
     * selling agent row.
     */
    private short appType;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Must run first: the base composer wires the window, label and row fields that every step
        // below uses.
        super.doAfterCompose(comp);
        // The detail window is a child of the main transaction window; registering it there lets
        // the main window track which transaction window is current.
        parent = (AbstractMainWindowTransaction) winUTTransactionCancellationDetail.getParent();
        parent.setWinTransaction(winUTTransactionCancellationDetail);

        // The argument is parsed through its string form, so an Integer, Short or numeric String
        // all give the same short code.
        appType = Short.valueOf(arg.get("appType").toString());
        transaction = (Transaction) arg.get("transactionObject");

        // A custodian sees the selling agent and a selling agent sees its branch; any other code
        // leaves both rows as the page declares them.
        if (appType == ApplicationType.CUSTODIAN.getCode()) {
            rowSellingAgent.setVisible(true);
            rowBranchName.setVisible(false);
        } else if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            rowSellingAgent.setVisible(false);
            rowBranchName.setVisible(true);
        }
        initCustomerInfo();
        initTransactionDetail();
    }

    /**
     * Fills the customer section and keeps invAcc for later forwarding. Only DraritorException is
     * logged; other runtime exceptions pass through unlogged.
     */
    private void initCustomerInfo() throws DraritorException {
        try {
            TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                    .getApplicationContext().getBean("UTTransactionEngine");
            SellingAgentEngine sellingAgentEngine = (SellingAgentEngine) ContextHelper
                    .getApplicationContext().getBean("sellingAgentEngine");
            BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().
                    getBean("branchEngine");

            // Only the label matching the visible row is filled; the other is set to empty so
            // getArgs forwards "" rather than an unset value.
            if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                String branchName = branchEngine.loadBranchDetail(transaction.getTrxBranchId())
                        .getBranchName();
                lblBranchName.setValue(branchName);
                lblSellingAgent.setValue("");
            } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                String sellingAgent = sellingAgentEngine.getSellingAgentById(
                        transaction.getSellingAgentId()).getDisplayName();
                lblSellingAgent.setValue(sellingAgent);
                lblBranchName.setValue("");
            }
            // The account is found through the transaction id, not through an id held on the
            // transaction itself.
            invAcc = transactionEngine.getInvAccountByTrxId(transaction.getTrxId());
            lblCustomerCIF.setValue(invAcc.getCifBank());
            lblInvAccNo.setValue(invAcc.getInvAccountNo());

            // Client investment account number as known to the selling agent; shown as "-" when
            // missing.
            String invAccNoSA = invAcc.getClientInvestmentAccount();
            if (invAccNoSA == null) {
                invAccNoSA = "-";
            } else if (invAccNoSA.trim().equals("")) {
                invAccNoSA = "-";
            }
            lblInvAccNoSA.setValue(invAccNoSA);
            lblInvAccName.setValue(invAcc.getInvAccountName());
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Fills the transaction section, the settlement account and the switch-target rows. The "by"
     * label and the transaction value depend on the transaction type and its subscription or
     * redemption subtype.
     */
    private void initTransactionDetail() throws DraritorException {
        lblTransactionId.setValue(transaction.getTrxNo());
        lblTransactionDate.setValue(sdf.format(transaction.getTrxDate()));
        lblTransactionType.setValue(TrxType.fromInt(transaction.getTrxType()).getDescription());

        // Subscriptions and RSP are described by their subscription type; redemptions and
        // switching-out by their redemption type. Other types leave the "by" label unchanged.
        if (transaction.getTrxType() == TrxType.SUBSCRIPTION.getCode()
                || transaction.getTrxType() == TrxType.RSP.getCode()) {
            lblTransactionBy.setValue(CommonFns.getLabel(SubscriptionType.getType(transaction.
                    getSubscriptionType()).getLabel()));
        } else if (transaction.getTrxType() == TrxType.REDEMPTION.getCode()
                || transaction.getTrxType() == TrxType.SWITCHING_OUT.getCode()) {
            lblTransactionBy.setValue(CommonFns.getLabel(
                    RedemptionType.fromShort(transaction.getRedemptionType()).getDescription()));

        }

        UTReferenceLookupEngine refEngine = (UTReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("UTReferenceLookupEngine");
        TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
                .getApplicationContext().getBean("UTTransactionEngine");

        // One product id drives the product, investment manager and currency lookups below.
        UUID productId = transaction.getProductId();

        try {
            Product product = refEngine.getProductById(productId);
            InvestmentManager invManager = refEngine.getInvestmentManagerByProductId(productId);
            // The settlement account belongs to the customer section but is looked up here from
            // the transaction id.
            String stlAccountNo = refEngine.getSettlementAccountNobyTrxId(transaction.getTrxId());

            lblSettlementAccNo.setValue(stlAccountNo);
            lblInvestmentManager.setValue(invManager.getFullName());
            lblProductCode.setValue(product.getProductCode());
            lblProductName.setValue(product.getProductName());
            lblCurrency.setValue(product.getCurrency());

            // Applied fee rate comes back already as text and is shown as-is.
            String appliedFeeRate = refEngine.getAppliedFeeRate(transaction.getTrxId());
            lblFee.setValue(appliedFeeRate);

            // Amount precision and rounding come from the product. For example, with two amount
            // decimals and a rounding mode that maps to half-up, 1234.567 is scaled to 1234.57
            // before the pattern formats it.
            NumberFormat formatAmount = new DecimalFormat(FormatterUtil.getDecimalFormat(
                    product.getAmountDecimal()));
            String trxAmount = formatAmount.format(transaction.getTrxAmount().setScale(product.
                    getAmountDecimal(), FormatterUtil.getRoundingMode(product.getAmountRounding())));

            // Units use the product's own unit decimals and unit rounding, which can differ from
            // those used for amounts.
            NumberFormat formatUnit = new DecimalFormat(FormatterUtil.getDecimalFormat(product.
                    getUnitDecimal()));
            String trxUnit = formatUnit.format(transaction.getOrderUnit().setScale(product.
                    getUnitDecimal(), FormatterUtil.getRoundingMode(product.
                            getUnitRounding())));
            // The fee amount uses the amount pattern but is not rescaled first, so the
            // DecimalFormat's own rounding decides its last digit.
            lblFeeAmount.setValue(formatAmount.format(transaction.getFeeAmount()));
            // The shown value follows how the order was placed: amount subscriptions show the
            // amount and unit subscriptions show units.
            if (transaction.getTrxType() == TrxType.SUBSCRIPTION.getCode()
                    || transaction.getTrxType() == TrxType.RSP.getCode()) {
                if (transaction.getSubscriptionType() == SubscriptionType.AMOUNT.getCode()) {
                    lblTransactionValue.setValue(trxAmount);
                } else if (transaction.getSubscriptionType() == SubscriptionType.UNIT.getCode()) {
                    lblTransactionValue.setValue(trxUnit);
                }
            } else if (transaction.getTrxType() == TrxType.REDEMPTION.getCode()
                    || transaction.getTrxType() == TrxType.SWITCHING_OUT.getCode()) {
                // Full redemption and partial-by-unit show units, and only partial-by-amount shows
                // the amount. An unmatched subtype leaves the value label unchanged.
                if (transaction.getRedemptionType() == RedemptionType.Redemption_All.getCode()) {
                    lblTransactionValue.setValue(trxUnit);
                } else if (transaction.getRedemptionType() == RedemptionType.Partial_By_Amount.getCode()) {
                    lblTransactionValue.setValue(trxAmount);
                } else if (transaction.getRedemptionType() == RedemptionType.Partial_By_Unit.getCode()) {
                    lblTransactionValue.setValue(trxUnit);
                }
            }

            // For switching-out, the paired switching-in transaction supplies the target product,
            // and both switch-target rows are shown.
            if (transaction.getTrxType() == TrxType.SWITCHING_OUT.getCode()) {
                trxTo = transactionEngine.getSwitchingInBySwitchingId(transaction.getSwitchingId());
                Product prodTo = refEngine.getProductById(trxTo.getProductId());

                lblSwitchToProductCode.setValue(prodTo.getProductCode());
                lblSwitchToProductName.setValue(prodTo.getProductName());
                lblSwitchToProductCode.setVisible(true);
                lblSwitchToProductName.setVisible(true);
                rowSwitchToProductCode.setVisible(true);
                rowSwitchToProductName.setVisible(true);
            } else {
                // Any other type hides the switch-target rows but sets "-" so the confirmation
                // page receives a value for them.
                lblSwitchToProductCode.setValue("-");
                lblSwitchToProductName.setValue("-");
                lblSwitchToProductCode.setVisible(false);
                lblSwitchToProductName.setVisible(false);
                rowSwitchToProductCode.setVisible(false);
                rowSwitchToProductName.setVisible(false);
            }
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Returns to the search window that the parent main window holds, leaving this detail window.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSearch(), winUTTransactionCancellationDetail);
    }

    /**
     * Cancel behaves the same as Close as defined by the base composer.
     */
    public void onClick$btnCancel(Event e) {
        onClick$btnClose(e);
    }

    /**
     * Moves to the confirmation page only when validation passes. The arguments are built at click
     * time, so they include the note as currently typed.
     */
    public void onClick$btnCancelTransaction(Event e) {
        if (doValidate()) {
            navigateTo(ResourceHelper.getUtResource("zul.utTransactionCancellationConfirm"), 
                    getArgs(), 
                    winUTTransactionCancellationDetail);
        }

    }

    /**
     * The note is required: when isEmptyTextbox reports txtNote empty (errNote is passed for the
     * message), the result is false.
     */
    public boolean doValidate() {
        boolean flag = true;
        if (ComponentValidation.isEmptyTextbox(txtNote, errNote)) {
            flag = false;
        }
        return flag;
    }

    /**
     * Snapshot for the confirmation page: the domain objects plus the display text of every label,
     * keyed by the label field name, and the typed note. trxTo is null unless the transaction is
     * switching-out.
     */
    private Map<String, Object> getArgs() {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("appType", appType);
        map.put("transaction", transaction);
        map.put("trxTo", trxTo);
        map.put("invAcc", invAcc);
        map.put("lblCustomerCIF", lblCustomerCIF.getValue());
        map.put("lblInvAccNo", lblInvAccNo.getValue());
        map.put("lblInvAccName", lblInvAccName.getValue());
        map.put("lblInvAccNoSA", lblInvAccNoSA.getValue());
        map.put("lblSettlementAccNo", lblSettlementAccNo.getValue());
        map.put("lblSellingAgent", lblSellingAgent.getValue());
        map.put("lblBranchName", lblBranchName.getValue());
        map.put("lblTransactionId", lblTransactionId.getValue());
        map.put("lblTransactionDate", lblTransactionDate.getValue());
        map.put("lblTransactionType", lblTransactionType.getValue());
        map.put("lblTransactionBy", lblTransactionBy.getValue());
        map.put("lblProductCode", lblProductCode.getValue());
        map.put("lblProductName", lblProductName.getValue());
        map.put("lblInvestmentManager", lblInvestmentManager.getValue());
        map.put("lblCurrency", lblCurrency.getValue());
        map.put("lblSwitchToProductCode", lblSwitchToProductCode.getValue());
        map.put("lblSwitchToProductName", lblSwitchToProductName.getValue());
        map.put("lblTransactionValue", lblTransactionValue.getValue());
        map.put("lblFee", lblFee.getValue());
        map.put("lblFeeAmount", lblFeeAmount.getValue());
        map.put("txtNote", txtNote.getValue());
        return map;
    }
}
