/*
 * Shows one rejected manual reconcile request and lets the user resubmit it. doAfterCompose
 * registers this window with its parent search window and deserializes the ManualReconcile from
 * the AVMApplicationData passed in as "AVM_APPLICATION_DATA". It then builds the transaction grid
 * header from the column layout for the request's transaction type, and fills the read-only header
 * labels. The grid rows are drawn by a TransactionRowRenderer that receives this composer as its
 * TransactionGridHolder. The back button returns to the rejected list. Submit hands the same
 * application data and ManualReconcile to ManualReconcileEngine.resubmit, then shows either an
 * error message or a notification page.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avantrade.order.model.domain.ManualReconcile;
import draritor.avantrade.order.model.engine.ManualReconcileEngine;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avm.domain.AVMApplicationData;
import draritor.entity.api.manager.CredentialManager;
import draritor.util.Serialization;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Window;

public class ManualReconcileRejectedDetailComposer extends CommonComposer implements TransactionGridHolder {
    private static final long serialVersionUID = 7995415378157576598L;

    private static final Logger logger = LogManager.getLogger(ManualReconcileRejectedDetailComposer.class);

    /**
     * Product category codes and, per category, the transaction type codes; the transaction type
     * strings are the same ones getMeta compares against.
     */
    public final static String[] PRODUCT_CATEGORY_LIST_ITEMS = { "FI", "UT" };
    public final static String[] TRANSACTION_TYPE_FI_LIST_ITEMS = { "BUY", "SELL", "COUPON", "MATURITY" };
    public final static String[] TRANSACTION_TYPE_UT_LIST_ITEMS = { "SUBSCRIPTION", "REDEMPTION", "SWITCHING",
            "DISBURSEMENT", "REDEEMED_DIVIDEND" };
    /**
     * Each column-layout row is {label key, transaction field key, cell kind}, and the whole array
     * is handed to the grid header. FI buy and FI sell differ only in PRINCIPAL: LABEL_DECIMAL
     * here, INPUT_DECIMAL for sell.
     */
    private final static String[][] FI_BUY_META = new String[][] {
            { "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "INPUT_DECIMAL" },
            { "lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL" }, };
    private final static String[][] FI_SELL_META = new String[][] {
            { "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "INPUT_DECIMAL" },
            { "lbl.order.manualreconcile.principal", "PRINCIPAL", "INPUT_DECIMAL" }, };
    /**
     * Coupon has no PRINCIPAL column, and maturity below has no ACCRUED_INTEREST column.
     */
    private final static String[][] FI_COUPON_PAYMENT_META = new String[][] {
            { "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "INPUT_DECIMAL" }, };
    private final static String[][] FI_MATURITY_META = new String[][] {
            { "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.principal", "PRINCIPAL", "INPUT_DECIMAL" }, };
    /**
     * For a subscription, AMOUNT is a LABEL_DECIMAL cell, while UNIT and FEE_AMOUNT are
     * INPUT_DECIMAL.
     */
    private final static String[][] UT_SUBSCRIPTION_META = new String[][] {
            { "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL" },
            { "lbl.order.manualreconcile.unit", "UNIT", "INPUT_DECIMAL" },
            { "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL" }, };
    /**
     * The by-unit and by-amount redemption layouts swap cell kinds: by unit makes AMOUNT the input
     * and UNIT the label, and by amount does the reverse. FEE_AMOUNT stays an input in both.
     */
    private final static String[][] UT_REDEMPTION_META_BY_UNIT = new String[][] {
            { "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.amount", "AMOUNT", "INPUT_DECIMAL" },
            { "lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL" },
            { "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL" }, };
    private final static String[][] UT_REDEMPTION_META_BY_AMOUNT = new String[][] {
            { "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL" },
            { "lbl.order.manualreconcile.unit", "UNIT", "INPUT_DECIMAL" },
            { "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL" }, };
    /**
     * Switching in is the only layout where AMOUNT and UNIT are both inputs and FEE_AMOUNT is a
     * label. The switching-out pair below mirrors the two redemption layouts.
     */
    private final static String[][] UT_SWITCHING_IN_META = new String[][] {
            { "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.amount", "AMOUNT", "INPUT_DECIMAL" },
            { "lbl.order.manualreconcile.unit", "UNIT", "INPUT_DECIMAL" },
            { "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL" }, };
    private final static String[][] UT_SWITCHING_OUT_META_BY_UNIT = new String[][] {
            { "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.amount", "AMOUNT", "INPUT_DECIMAL" },
            { "lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL" },
            { "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL" }, };
    private final static String[][] UT_SWITCHING_OUT_META_BY_AMOUNT = new String[][] {
            { "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL" },
            { "lbl.order.manualreconcile.unit", "UNIT", "INPUT_DECIMAL" },
            { "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "INPUT_DECIMAL" }, };

    /**
     * Parent search window, taken from the detail window's parent; this detail window is
     * registered with it as its confirm window.
     */
    private AbstractMainWindowSearch parent;

    private Window winManualReconcileRejected;
    private Window winManualReconcileRejectedDetail;

    private Label transactionDate;
    private Label productCategory;
    private Label custody;
    private Label issuer;
    private Label productName;
    private Label transactionType;
    private Label rejectedBy;
    private Label rejectionNote;

    private Grid gridSearchResult;

    private Paging paging;

    private Label errorMessage;

    /**
     * Both are set once in doAfterCompose, and the submit handler passes both to resubmit.
     */
    private AVMApplicationData avmApplicationData;
    private ManualReconcile manualReconcile;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Must run first: the window, label, grid and paging fields are read below but never
        // assigned in this class.
        super.doAfterCompose(comp);

        // The cast throws ClassCastException if the detail window is placed under any other kind
        // of parent.
        parent = (AbstractMainWindowSearch) winManualReconcileRejectedDetail.getParent();
        parent.setWinConfirm(winManualReconcileRejectedDetail);

        avmApplicationData = (AVMApplicationData) arg.get("AVM_APPLICATION_DATA");
        // The request is rebuilt from the serialized bytes carried by the application data, and
        // this instance is what resubmit later receives.
        manualReconcile = (ManualReconcile) Serialization.deserializedObject(avmApplicationData.getSerializedData());

        // The header uses the request-level getMeta(String). For REDEMPTION it therefore always
        // gets the by-amount columns, and for SWITCHING the switching-in columns, whatever codes
        // the individual rows carry.
        ManualReconcileUiUtils.renderGridHeader(gridSearchResult, getMeta(manualReconcile.getTransactionType()));
        gridSearchResult.setRowRenderer(new TransactionRowRenderer(this));

        paging.setDetailed(true);
        paging.setPageSize(ManualReconcileUiUtils.getPageSize());
        // Paging events get a listener over the in-memory transaction list only when that list is
        // non-null.
        if (manualReconcile.getTransactions() != null) {
            paging.addEventListener("onPaging", new StaticDataPagingEventListener<Map<String, Object>>(gridSearchResult,
                    paging, manualReconcile.getTransactions()));
        }

        transactionDate.setValue(FormatterUtil.stringFrom(manualReconcile.getTransactionDate()));
        productCategory.setValue(ManualReconcileUiUtils.getLookupLabel(manualReconcile.getProductCategory()));
        custody.setValue(manualReconcile.getCustodyName());
        issuer.setValue(manualReconcile.getIssuerName());
        productName.setValue(manualReconcile.getProductName());
        transactionType.setValue(ManualReconcileUiUtils.getLookupLabel(manualReconcile.getTransactionType()));
        // The rejectedBy label shows the credential name looked up for the application data's
        // submitter id through the CredentialManager bean.
        rejectedBy.setValue(ContextHelper.getApplicationContext().getBean("CredentialManager", CredentialManager.class)
                .getCredential(avmApplicationData.getSubmitterId()).getCredentialName());
        rejectionNote.setValue(avmApplicationData.getRemarks());
    }

    @Override
    public String[][] getMeta(Map<String, Object> transaction) {
        String transactionType = (String) transaction.get("TRANSACTION_TYPE");
        if ("REDEMPTION".equals(transactionType) || "REDEEMED_DIVIDEND".equals(transactionType)
                || "DISBURSEMENT".equals(transactionType)) {
            BigDecimal redemptionType = (BigDecimal) transaction.get("REDEMPTION_TYPE");
            if (redemptionType != null) {
                // Partial-by-unit and redeem-all share the by-unit layout; any other non-null code
                // matches neither branch and ends at the final null.
                if (redemptionType.shortValue() == RedemptionType.Partial_By_Unit.getCode()
                        || redemptionType.shortValue() == RedemptionType.Redemption_All.getCode()) {
                    return UT_REDEMPTION_META_BY_UNIT;
                } else if (redemptionType.shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
                    return UT_REDEMPTION_META_BY_AMOUNT;
                }
            }
        } else if ("SWITCHING".equals(transactionType)) {
            BigDecimal transactionTypeCode = (BigDecimal) transaction.get("TRANSACTION_TYPE_CODE");
            if (transactionTypeCode != null) {
                // A switching-in row never reads REDEMPTION_TYPE; only switching-out rows choose
                // by unit or by amount.
                if (transactionTypeCode.shortValue() == TrxType.SWITCHING_IN.getCode()) {
                    return UT_SWITCHING_IN_META;
                } else if (transactionTypeCode.shortValue() == TrxType.SWITCHING_OUT.getCode()) {
                    BigDecimal redemptionType = (BigDecimal) transaction.get("REDEMPTION_TYPE");
                    if (redemptionType != null) {
                        if (redemptionType.shortValue() == RedemptionType.Partial_By_Unit.getCode()
                                || redemptionType.shortValue() == RedemptionType.Redemption_All.getCode()) {
                            return UT_SWITCHING_OUT_META_BY_UNIT;
                        } else if (redemptionType.shortValue() == RedemptionType.Partial_By_Amount.getCode()) {
                            return UT_SWITCHING_OUT_META_BY_AMOUNT;
                        }
                    }
                }
            }
        } else {
            // Non-redemption, non-switching types, including a null TRANSACTION_TYPE, take the
            // plain type mapping, which returns null for anything it does not know.
            return getMeta(transactionType);
        }
        // Reached when a redemption-family or switching row has a null or unmatched code.
        return null;
    }

    /**
     * Maps a type string to a fixed layout without looking at codes: the redemption family always
     * gets by-amount and switching always gets switching-in. A null or unknown type gives null.
     */
    public String[][] getMeta(String transactionType) {
        if ("BUY".equals(transactionType)) {
            return FI_BUY_META;
        } else if ("SELL".equals(transactionType)) {
            return FI_SELL_META;
        } else if ("COUPON".equals(transactionType)) {
            return FI_COUPON_PAYMENT_META;
        } else if ("MATURITY".equals(transactionType)) {
            return FI_MATURITY_META;
        } else if ("SUBSCRIPTION".equals(transactionType)) {
            return UT_SUBSCRIPTION_META;
        } else if ("REDEMPTION".equals(transactionType) || "REDEEMED_DIVIDEND".equals(transactionType)
                || "DISBURSEMENT".equals(transactionType)) {
            return UT_REDEMPTION_META_BY_AMOUNT;
        } else if ("SWITCHING".equals(transactionType)) {
            return UT_SWITCHING_IN_META;
        }
        return null;
    }

    public void onClick$btnBack(Event e) {
        backTo(winManualReconcileRejected, winManualReconcileRejectedDetail);
    }

    public void onClick$btnSubmit(Event e) {
        // Hides any error left from an earlier attempt before retrying.
        errorMessage.setVisible(false);
        ManualReconcileEngine manualReconcileEngine = ContextHelper.getApplicationContext()
                .getBean("ManualReconcileEngine", ManualReconcileEngine.class);
        ReturnCode returnCode;
        // Any exception from resubmit is logged and turned into ERROR_MANAGER, so the user sees
        // the mapped message instead of an unhandled error.
        try {
            returnCode = manualReconcileEngine.resubmit(avmApplicationData, manualReconcile);
        } catch (Exception e1) {
            logger.error(e1, e1);
            returnCode = ReturnCode.ERROR_MANAGER;
        }

        if (returnCode.isError()) {
            // The label is made visible and scrolled to, then filled with the message text for the
            // return code.
            errorMessage.setVisible(true);
            Clients.scrollIntoView(errorMessage);
            errorMessage.setValue(MessageHelper.getMessage(returnCode));
        } else {
            // Success replaces this window with the notification page, passing a localized title
            // under "title" and a message under "Notification".
            Map<String, Object> map = new HashMap<>();
            map.put("title", CommonFns.getLabel("lbl.order.manualreconcile.manualreconcileresubmitted.notification.title"));
            map.put("Notification",
                    CommonFns.getLabel("lbl.order.manualreconcile.manualreconcileresubmitted.notification.message"));
            navigateTo(ResourceHelper.getOrderResource("zul.manualReconcileNotification"), map,
                    winManualReconcileRejectedDetail);
        }
    }

}
