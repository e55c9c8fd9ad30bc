/*
 * Fills a read-only ZK detail window for one outgoing cancellation, passed in the "cancellation"
 * argument, using only the first transaction it holds. doAfterCompose links the window to its
 * parent composer and reads the application-type system parameter. That parameter decides whether
 * the branch row or the selling-agent row is shown. It then runs initCustomerInfo to fill the
 * account labels and initTransactionDetail to fill the product, amount, fee and switch-target
 * labels. Both look up their engines by bean name from the application context. The back button
 * returns to the parent's summary window, and the cancel button closes the window through the
 * inherited close handler.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.InvestmentAccountExt;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.BranchEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.InvestmentManager;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionCancellationOutgoingDetailComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(UTTransactionCancellationOutgoingDetailComposer.class);
    /**
     * Each composer instance gets its own formatter, built from the application's date pattern;
     * this matters because SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    /**
     * Formats the fee rate using the pattern stored under the "format.decimal.percent" resource
     * key.
     */
    private final NumberFormat percentageFormat = new DecimalFormat(ResourceHelper.getUtResource("format.decimal.percent"));
    /**
     * Owning composer, found from the window's parent in doAfterCompose; the back button uses it
     * to reach the summary window.
     */
    private UTTransactionCancellationMainOutgoingComposer parent;
    private Window winUTTransactionCancellationOutgoingDetail;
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
    private Label lblNote;
    private Cancellation cancel;
    private String note;
    private Transaction transaction;
    /**
     * Paired switching-in transaction, set only when the shown transaction is a switching out.
     */
    private Transaction trxTo;
    private InvestmentAccountExt invAcc;
    /**
     * Application-type code read from the system parameter; it chooses between branch and
     * selling-agent display in both doAfterCompose and initCustomerInfo.
     */
    private short appType;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // No code in this class assigns the window, row and label fields, so the base composer
        // must populate them before any later line here uses them.
        super.doAfterCompose(comp);
        // Throws ClassCastException if the detail window is not nested directly under the main
        // outgoing composer's component.
        parent = (UTTransactionCancellationMainOutgoingComposer) winUTTransactionCancellationOutgoingDetail.getParent();
        parent.setWinDetail(winUTTransactionCancellationOutgoingDetail);
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
        SysParam param = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
        // A parameter value that is not numeric makes Short.valueOf throw NumberFormatException,
        // so the window fails to compose.
        appType = Short.valueOf(param.getParamValue());
        // If the code matches neither application type, both rows keep the visibility set in the
        // page markup.
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            rowSellingAgent.setVisible(false);
            rowBranchName.setVisible(true);
        } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
            rowSellingAgent.setVisible(true);
            rowBranchName.setVisible(false);
        }
        // The caller must pass a Cancellation under "cancellation" holding at least one
        // transaction; an empty list makes get(0) throw.
        cancel = (Cancellation) arg.get("cancellation");
        transaction = cancel.getTransactions().get(0);
        note = transaction.getNote();
        logger.debug("note transaction cancellation: " + note);

        // Both init methods read the transaction and note fields, so those must be set first, as
        // they are above.
        initCustomerInfo();
        initTransactionDetail();
    }

    private void initCustomerInfo() throws DraritorException {
        try {
            TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
            SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
            BranchEngine branchEngine = (BranchEngine) ContextHelper.getApplicationContext().getBean("branchEngine");

            // Fills only the label whose row doAfterCompose made visible and blanks the other.
            if (appType == ApplicationType.SELLINGAGENT.getCode()) {
                String branchName = branchEngine.loadBranchDetail(transaction.getTrxBranchId()).getBranchName();
                lblBranchName.setValue(branchName);
                lblSellingAgent.setValue("");
            } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
                String saName = saEngine.getSellingAgentById(transaction.getSellingAgentId()).getDisplayName();
                lblSellingAgent.setValue(saName);
                lblBranchName.setValue("");
            }

            invAcc = trxEngine.getInvAccountByTrxId(transaction.getTrxId());
            lblInvAccNo.setValue(invAcc.getInvAccountNo());
            String invAccNoSA = invAcc.getClientInvestmentAccount();

            // A missing or whitespace-only client account number shows as "-"; for example "   "
            // trims to "" and becomes "-".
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

    private void initTransactionDetail() throws DraritorException {
        lblTransactionId.setValue(transaction.getTrxNo());
        lblTransactionDate.setValue(sdf.format(transaction.getTrxDate()));
        // The stored type is narrowed to short before the lookup, so codes are compared as shorts
        // throughout this method.
        lblTransactionType.setValue(TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription());
        if (transaction.getTrxType().shortValue() == TrxType.SUBSCRIPTION.getCode()) {
            lblTransactionBy.setValue(CommonFns.getLabel(SubscriptionType.getType(transaction.getSubscriptionType().shortValue()).getLabel()));
        } else if (transaction.getTrxType().shortValue() == TrxType.REDEMPTION.getCode() || transaction.getTrxType().shortValue() == TrxType.SWITCHING_OUT.getCode()) {
            // Both Redemption_All and Partial_By_Unit show the unit label; only Partial_By_Amount
            // shows the amount label.
            if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()) {
                lblTransactionBy.setValue(CommonFns.getLabel("lbl.ut.transactioncancellation.unit"));
            } else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
                lblTransactionBy.setValue(CommonFns.getLabel("lbl.ut.transactioncancellation.amount"));
            } else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
                lblTransactionBy.setValue(CommonFns.getLabel("lbl.ut.transactioncancellation.unit"));
            }
        }
        UTReferenceLookupEngine refEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
        TransactionEngine trxEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");

        UUID productId = transaction.getProductId();

        try {
            Product product = refEngine.getProductById(productId);
            InvestmentManager invManager = refEngine.getInvestmentManagerByProductId(productId);
            String stlAccountNo = refEngine.getSettlementAccountNobyTrxId(transaction.getTrxId());
            lblSettlementAccNo.setValue(stlAccountNo);
            lblInvestmentManager.setValue(invManager.getFullName());
            lblProductCode.setValue(product.getProductCode());
            lblProductName.setValue(product.getProductName());
            lblCurrency.setValue(product.getCurrency());
            lblFee.setValue(percentageFormat.format(transaction.getNewFeeRate()));

            // Amounts and units use separate decimal patterns built from the product's own decimal
            // counts.
            NumberFormat formatAmount = new DecimalFormat(FormatterUtil.getDecimalFormat(product.getAmountDecimal()));
            // The value is first set to the product's scale with the product's rounding mode, so
            // the formatter never has to round. For example, with two amount decimals, 1234.567
            // becomes a two-decimal value before formatting.
            String trxAmount = formatAmount.format(transaction.getTrxAmount().setScale(product.getAmountDecimal().shortValue(),
                    FormatterUtil.getRoundingMode(product.getAmountRounding().shortValue())));
            NumberFormat formatUnit = new DecimalFormat(FormatterUtil.getDecimalFormat(product.getUnitDecimal()));
            // The unit string is computed even when only the amount is displayed, so the order
            // unit must be non-null for every transaction shown.
            String trxUnit = formatUnit.format(transaction.getOrderUnit().setScale(product.getUnitDecimal().shortValue(),
                    FormatterUtil.getRoundingMode(product.getUnitRounding().shortValue())));
            // The fee amount is formatted with the amount pattern but without setScale, so any
            // excess digits are rounded by DecimalFormat's default rule instead of the product's
            // rounding mode.
            lblFeeAmount.setValue(formatAmount.format(transaction.getFeeAmount()));

            // The transaction value follows the same type branches as the transaction-by label
            // above. Subscriptions show the amount or the unit according to the subscription type.
            // Redemptions and switching outs show the unit, except for partial-by-amount, which
            // shows the amount.
            if (transaction.getTrxType().shortValue() == TrxType.SUBSCRIPTION.getCode()) {
                if (transaction.getSubscriptionType().shortValue() == SubscriptionType.AMOUNT.getCode()) {
                    lblTransactionValue.setValue(trxAmount);
                } else if (transaction.getSubscriptionType().shortValue() == SubscriptionType.UNIT.getCode()) {
                    lblTransactionValue.setValue(trxUnit);
                }
            } else if (transaction.getTrxType().shortValue() == TrxType.REDEMPTION.getCode() || transaction.getTrxType().shortValue() == TrxType.SWITCHING_OUT.getCode()) {
                if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All.getCode()) {
                    lblTransactionValue.setValue(trxUnit);
                } else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
                    lblTransactionValue.setValue(trxAmount);
                } else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit.getCode()) {
                    lblTransactionValue.setValue(trxUnit);
                }
            }

            // switching out shows the target product of the paired switching-in transaction
            if (transaction.getTrxType().shortValue() == TrxType.SWITCHING_OUT.getCode()) {
                // The target product is read from the switching-in transaction that shares this
                // transaction's switching id, not from this transaction itself.
                trxTo = trxEngine.getSwitchingInBySwitchingId(transaction.getSwitchingId());
                Product prodTo = refEngine.getProductById(trxTo.getProductId());
                lblSwitchToProductCode.setValue(prodTo.getProductCode());
                lblSwitchToProductName.setValue(prodTo.getProductName());
                rowSwitchToProductCode.setVisible(true);
                rowSwitchToProductName.setVisible(true);
            } else {
                // For any other type the labels are set to "-" and both rows are hidden, so no
                // stale values from the markup are shown.
                lblSwitchToProductCode.setValue("-");
                lblSwitchToProductName.setValue("-");
                rowSwitchToProductCode.setVisible(false);
                rowSwitchToProductName.setVisible(false);
            }
            // Shows the note captured from the first transaction in doAfterCompose.
            lblNote.setValue(note);
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Under ZK's naming rule, this handles onClick of the component with id btnBack. It returns to
     * the parent's summary window, leaving this detail window behind.
     */
    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winUTTransactionCancellationOutgoingDetail);
    }

    /**
     * Cancel does the same as the inherited close handler.
     */
    public void onClick$btnCancel(Event e) {
        onClick$btnClose(e);
    }
}
