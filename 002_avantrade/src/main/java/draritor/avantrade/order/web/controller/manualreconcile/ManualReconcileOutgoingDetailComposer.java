/*
 * Shows one outgoing manual-reconcile entry in detail. The AVM application data passed in the
 * creation arguments is deserialized into a ManualReconcile; its summary fields fill the labels,
 * and its transaction list is paged through the grid. Column layouts come from the meta tables,
 * where each row holds a label key, a field key and a display kind (text or decimal). The header
 * uses the layout for the reconcile's own transaction type. TransactionRowRenderer calls back
 * through getMeta(Map), so each row picks its layout from its own TRANSACTION_TYPE entry.
 */
package draritor.avantrade.order.web.controller.manualreconcile;

import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.order.model.domain.ManualReconcile;
import draritor.avm.domain.AVMApplicationData;
import draritor.util.Serialization;

import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Div;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Window;

/**
 * Façade class for displaying Manual Reconcile - Outgoing detail.
 */
public class ManualReconcileOutgoingDetailComposer extends CommonComposer implements TransactionGridHolder {
    private static final long serialVersionUID = 7995415378157576598L;

    /**
     * The buy and sell layouts hold the same five entries: contract or booking number, investment
     * account, currency, accrued interest and principal.
     */
    private static final String[][] FI_BUY_META = { { "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" }, { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" }, { "lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL" }, { "lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL" } };

    private static final String[][] FI_SELL_META = { { "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" }, { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" }, { "lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL" }, { "lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL" } };

    /**
     * Coupon payments drop principal and maturities drop accrued interest, so these two layouts
     * have four entries each.
     */
    private static final String[][] FI_COUPON_PAYMENT_META = { { "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" }, { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" }, { "lbl.order.manualreconcile.accruedinterest", "ACCRUED_INTEREST", "LABEL_DECIMAL" } };

    private static final String[][] FI_MATURITY_META = { { "lbl.order.manualreconcile.contractnobookingno", "CONTRACT_NO_BOOKING_NO", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" }, { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" }, { "lbl.order.manualreconcile.principal", "PRINCIPAL", "LABEL_DECIMAL" } };

    /**
     * The three UT layouts hold the same six entries and start with a transaction number instead
     * of a contract or booking number.
     */
    private static final String[][] UT_SUBSCRIPTION_META = { { "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" }, { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" }, { "lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL" }, { "lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL" }, { "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL" } };

    private static final String[][] UT_REDEMPTION_META = { { "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" }, { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" }, { "lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL" }, { "lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL" }, { "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL" } };

    private static final String[][] UT_SWITCHING_META = { { "lbl.order.manualreconcile.transactionno", "TRANSACTION_NO", "LABEL_TEXT" }, { "lbl.order.manualreconcile.investmentaccount", "INVESTMENT_ACCOUNT", "LABEL_TEXT" },
            { "lbl.order.manualreconcile.currency", "CURRENCY", "LABEL_TEXT" }, { "lbl.order.manualreconcile.amount", "AMOUNT", "LABEL_DECIMAL" }, { "lbl.order.manualreconcile.unit", "UNIT", "LABEL_DECIMAL" }, { "lbl.order.manualreconcile.feeamount", "FEE_AMOUNT", "LABEL_DECIMAL" } };

    private AbstractMainWindowSearch parent;

    private Window winManualReconcileOutgoing;
    private Window winManualReconcileOutgoingDetail;
    private Label transactionDate;
    private Label productCategory;
    private Label custody;
    private Label issuer;
    private Label productName;
    private Label transactionType;
    protected Div divSearchResult;

    private Grid gridSearchResult;
    private Paging paging;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // Registers this window as the parent's confirm window, in the way the outgoing list
        // registers itself as the search window.
        parent = (AbstractMainWindowSearch) winManualReconcileOutgoingDetail.getParent();
        parent.setWinConfirm(winManualReconcileOutgoingDetail);

        AVMApplicationData avmApplicationData = (AVMApplicationData) arg.get("AVM_APPLICATION_DATA");
        // The reconcile travels in serialized form inside the AVM record and is rebuilt here
        // before anything is shown; header, rows and labels all read from this object.
        ManualReconcile manualReconcile = (ManualReconcile) Serialization.deserializedObject(avmApplicationData.getSerializedData());

        // Header columns follow the reconcile's own transaction type; an unmatched type gives a
        // null layout here.
        ManualReconcileUiUtils.renderGridHeader(gridSearchResult, getMeta(manualReconcile.getTransactionType()));

        // The renderer receives this composer as its TransactionGridHolder, which is how it
        // reaches getMeta(Map) for each row.
        gridSearchResult.setRowRenderer(new TransactionRowRenderer(this));

        paging.setDetailed(true);
        paging.setPageSize(ManualReconcileUiUtils.getPageSize());
        // Pages over the reconcile's transaction list held in memory, using the same shared page
        // size as the list screens.
        paging.addEventListener("onPaging", new StaticDataPagingEventListener<>(gridSearchResult, paging, manualReconcile.getTransactions()));

        transactionDate.setValue(FormatterUtil.stringFrom(manualReconcile.getTransactionDate()));
        productCategory.setValue(ManualReconcileUiUtils.getLookupLabel(manualReconcile.getProductCategory()));
        custody.setValue(manualReconcile.getCustodyName());
        issuer.setValue(manualReconcile.getIssuerName());
        productName.setValue(manualReconcile.getProductName());
        transactionType.setValue(ManualReconcileUiUtils.getLookupLabel(manualReconcile.getTransactionType()));
    }

    @Override
    public String[][] getMeta(Map<String, Object> transaction) {
        return getMeta((String) transaction.get("TRANSACTION_TYPE"));
    }

    /**
     * Matches exact, case-sensitive type codes. For example, "COUPON" yields the four-entry coupon
     * layout, and REDEMPTION, REDEEMED_DIVIDEND and DISBURSEMENT all share the redemption layout.
     * Null or unmatched codes fall through to null, since equals is called on each constant rather
     * than on the argument.
     */
    public String[][] getMeta(String transactionType) {
        if ("BUY".equals(transactionType))
            return FI_BUY_META;
        if ("SELL".equals(transactionType))
            return FI_SELL_META;
        if ("COUPON".equals(transactionType))
            return FI_COUPON_PAYMENT_META;
        if ("MATURITY".equals(transactionType))
            return FI_MATURITY_META;
        if ("SUBSCRIPTION".equals(transactionType))
            return UT_SUBSCRIPTION_META;
        if ("REDEMPTION".equals(transactionType) || "REDEEMED_DIVIDEND".equals(transactionType) || "DISBURSEMENT".equals(transactionType))
            return UT_REDEMPTION_META;
        if ("SWITCHING".equals(transactionType))
            return UT_SWITCHING_META;
        return (String[][]) null;
    }

    /**
     * Wired by ZK's naming convention to the btnBack component; it hands the outgoing list window
     * and this detail window to the shared backTo navigation.
     */
    public void onClick$btnBack(Event e) {
        backTo(winManualReconcileOutgoing, winManualReconcileOutgoingDetail);
    }
}
