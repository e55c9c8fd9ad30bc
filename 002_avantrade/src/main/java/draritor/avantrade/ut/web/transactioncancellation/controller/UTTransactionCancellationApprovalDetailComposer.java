/*
 * Drives a paged grid of unit trust transactions awaiting cancellation approval, where the
 * approver ticks rows, adds notes and moves on to a confirmation page. doAfterCompose reads the
 * transaction list, decimal settings, application type and product from the arg map, sets up
 * paging and the row renderer, and caches the product's name and daily cut-off time. Each rendered
 * row has a checkbox as its first child and a note Textbox as its second-to-last child, and the
 * authorize, reject and select-all handlers find these by position. Authorize and reject collect
 * checked rows from the current page, and authorize-all takes every transaction once the cut-off
 * check passes. All three pass totals and copied header labels to the confirmation page.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeTransaction;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.util.StringUtil;
import draritor.avantrade.ut.model.constant.AppliedFeeType;
import draritor.avantrade.ut.model.constant.DifferentRiskProfileStatus;
import draritor.avantrade.ut.model.constant.RedemptionType;
import draritor.avantrade.ut.model.constant.SubscriptionType;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * Handles the UI/control of the transaction cancellation approval detail window.
 */
public class UTTransactionCancellationApprovalDetailComposer extends CommonGridComposer {

    private static final long serialVersionUID = 8359332462576025556L;
    private Window winUTTransactionCancellationApprovalDetail;

    /**
     * Pattern comes from FormatterUtil.getDateFormat and is used only by the row renderer for the
     * transaction date column.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

    /**
     * Main approval composer that owns this window. doAfterCompose assigns it from the window's
     * parent, and it is used to register this window and to go back to the per-product window.
     */
    private AbstractMainWindowAuthorizeTransaction parent;
    /**
     * Name of the resource bundle that maps zul keys to page paths, here the confirmation page.
     */
    private final String UT = "ut";
    /**
     * Value put under the action key for the confirmation page. The reject handler sends this one
     * and both authorize handlers send AUTHORIZE.
     */
    private final String REJECT = "reject";
    private final String AUTHORIZE = "authorize";

    /**
     * Visible for selling-agent applications and hidden for custodian ones, while rowSellingAgent
     * is set the other way round.
     */
    private Row rowBranch;
    private Row rowSellingAgent;
    /**
     * Header checkbox. checkAllSelected keeps it in step with the row checkboxes, and every page
     * change clears it.
     */
    private Checkbox chkSelectAll;
    /**
     * Shown when authorize or reject is pressed with no row checked.
     */
    private Label errCheckEmpty;
    /**
     * Error label passed to ComponentValidation when the notes of checked rows are checked on
     * reject.
     */
    private Label errNoteEmpty;

    private static final Logger logger = Logger
            .getLogger(UTTransactionCancellationApprovalDetailComposer.class);

    private Div divTransaction;
    private Paging paging;
    /**
     * Index into transactions of the first row on the current page, which is always a multiple of
     * limit.
     */
    private int offset;
    private int limit;
    /**
     * Full transaction list taken from arg under listTrx. Paging slices it, and authorize-all and
     * the risk warnings read it whole.
     */
    private List<Transaction> transactions;
    private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
    /**
     * Decimal format for fee rate, fee and totals. This initial value from the nominal format
     * resource is replaced in doAfterCompose.
     */
    private NumberFormat numberFormatDecimal =
            new DecimalFormat(ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));

    /**
     * Application type code from arg. It picks which agent row is visible and is passed on to the
     * confirmation page.
     */
    private short appType;
    /**
     * Formats the product's daily cut-off time with the same time pattern that cutOffTimePattern
     * holds, so isSubscriptionAfterCutOffTime can parse the string back.
     */
    private SimpleDateFormat sdfCutoff = new SimpleDateFormat(FormatterUtil.getTimeFormat());
    /**
     * Product name from the productId lookup. It is used in the cut-off error text and passed to
     * the confirmation page.
     */
    private String productName1;
    private String cutoffTimeProductSubs;
    private String cutOffTimePattern = FormatterUtil.getTimeFormat();
    /**
     * Shows the cut-off message set by validateCutOff.
     */
    private Label errCommonError;


    /**
     * Builds the renderer that turns each Transaction in modelList into one grid row. The column
     * order it creates is what the handlers rely on when they read the first child as the checkbox
     * and the second-to-last child as the note.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 6260959684398989740L;

          public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Transaction) data);
            }

            /**
             * render data row
             * 
             * @param row
             * @param transaction
             * @throws DraritorException
             */
            private void renderDataRow(Row row, Transaction transaction) throws DraritorException {
                // Both engines are fetched from the application context on every row render. The
                // first resolves the cancellation reason and the second resolves the applied fee
                // rate.
                ReferenceLookupEngine referenceLookupEngine =
                        (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                                "ReferenceLookupEngine");

                UTReferenceLookupEngine refEngine =
                        (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                                "UTReferenceLookupEngine");

                // Row selection checkbox, always added as the first child. Each tick runs
                // checkAllSelected so the header checkbox and the risk warning follow the rows.
                Checkbox checkBox = new Checkbox();
                checkBox.addEventListener("onCheck", new SerializableEventListener() {

                    private static final long serialVersionUID = -6341727706910739331L;

                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onCheck")) {
                            checkAllSelected();
                        }
                    }

                });
                checkBox.setParent(row);

                // trxNo
                new Label(transaction.getTrxNo()).setParent(row);
                // trxDate
                new Label(sdf.format(transaction.getTrxDate())).setParent(row);
                // trx type
                new Label(TrxType.fromInt(transaction.getTrxType().shortValue()).getDescription())
                        .setParent(row);
                // order type on redemption or subscription
                if (transaction.getSubscriptionType() == null) {
                    // A null subscription type marks the row as a redemption. The redemption type
                    // then picks the order label and whether units or an amount are shown.
                    new Label(CommonFns.getLabel(RedemptionType.fromShort(
                            transaction.getRedemptionType().shortValue()).getDescription()))
                            .setParent(row);
                    // Redeem-all and partial-by-unit show the order unit with unitDecimal digits,
                    // and partial-by-amount shows the transaction amount with amountDecimal
                    // digits. If the code matches none of the three, no value cell is added, but
                    // the note lookup counts from the end of the row, so it still finds the
                    // Textbox.
                    if (transaction.getRedemptionType().shortValue() == RedemptionType.Redemption_All
                            .getCode()) {
                        // Decimal patterns are built per row from the arg map, so unitDecimal and
                        // amountDecimal must be Short values there.
                        NumberFormat nf =
                                new DecimalFormat(FormatterUtil
                                        .getDecimalFormat((Short) arg.get("unitDecimal")));
                        new Label(nf.format(transaction.getOrderUnit())).setParent(row);
                    } else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Amount
                            .getCode()) {
                        NumberFormat nf =
                                new DecimalFormat(FormatterUtil
                                        .getDecimalFormat((Short) arg.get("amountDecimal")));
                            new Label(nf.format(transaction.getTrxAmount())).setParent(row);

                    } else if (transaction.getRedemptionType().shortValue() == RedemptionType.Partial_By_Unit
                            .getCode()) {
                        NumberFormat nf =
                                new DecimalFormat(FormatterUtil
                                        .getDecimalFormat((Short) arg.get("unitDecimal")));
                        new Label(nf.format(transaction.getOrderUnit())).setParent(row);
                    }
                } else {
                    // For a subscription row, an amount subscription shows trxAmount with
                    // amountDecimal digits, and any other subscription type shows orderUnit with
                    // unitDecimal digits.
                    new Label(CommonFns.getLabel(SubscriptionType.getType(
                            transaction.getSubscriptionType().shortValue()).getLabel()))
                            .setParent(row);
                    if (transaction.getSubscriptionType().shortValue() == SubscriptionType.AMOUNT
                            .getCode()) {
                        NumberFormat nf =
                                new DecimalFormat(FormatterUtil
                                        .getDecimalFormat((Short) arg.get("amountDecimal")));

                            new Label(nf.format(transaction.getTrxAmount())).setParent(row);

                    } else {
                        NumberFormat nf =
                                new DecimalFormat(FormatterUtil
                                        .getDecimalFormat((Short) arg.get("unitDecimal")));
                        new Label(nf.format(transaction.getOrderUnit())).setParent(row);
                    }
                }
                // Fee rate column. FEE_SETUP stores a fraction that is scaled by 100 for display,
                // so an origFeeRate of 0.015 becomes 1.5 before formatting. PERCENTAGE reads the
                // applied rate string for this trxId and shows it unscaled. Other fee types show a
                // dash.
                BigDecimal feeRate = new BigDecimal(0);
                if (transaction.getAppliedFeeType().shortValue() == AppliedFeeType.FEE_SETUP
                        .getCode()) {
                    feeRate = transaction.getOrigFeeRate().multiply(new BigDecimal(100));
                    new Label(numberFormatDecimal.format(feeRate)).setParent(row);
                } else if (transaction.getAppliedFeeType().shortValue() == AppliedFeeType.PERCENTAGE
                        .getCode()) {
                    String appliedFeeRate = refEngine.getAppliedFeeRate(transaction.getTrxId());
                    // new BigDecimal throws NumberFormatException if the engine returns a
                    // non-numeric string, which stops rendering of this row.
                    feeRate = new BigDecimal(appliedFeeRate);
                        new Label(numberFormatDecimal.format(feeRate)).setParent(row);

                } else {
                    new Label("-").setParent(row);
                }
                // fee
                new Label(numberFormatDecimal.format(transaction.getFeeAmount())).setParent(row);
                // notes
                Textbox tb = new Textbox();
                // Note input, which stays the second-to-last child because the reason label always
                // follows it. It accepts at most 200 characters.
                tb.setMaxlength(200);
                tb.setParent(row);
                // reason
                if (transaction.getReasonId() != null) {
                    // Resolves the reason id to its lookup value for display. A transaction
                    // without a reason shows a dash instead.
                    LookupDetail lookupDetail =
                            referenceLookupEngine.getLookupById(transaction.getReasonId());
                    new Label(lookupDetail.getLookupValue()).setParent(row);
                } else {
                    new Label("-").setParent(row);
                }
            }
        };
    }

    /**
     * Runs once after the window is built. It wires this window into the parent composer, picks
     * the visible agent row, sets up paging and the grid, fixes the amount format and caches
     * product cut-off data. appType, listTrx and amountDecimal must be present in arg, or the
     * unboxing or sizing of the missing value fails.
     */
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The window's parent is cast to the main approval composer type, and setWinDetail then
        // gives that composer a reference to this window.
        parent =
                (UTTransactionCancellationMainApprovalComposer) winUTTransactionCancellationApprovalDetail
                        .getParent();
        parent.setWinDetail(winUTTransactionCancellationApprovalDetail);
        appType = (Short) arg.get("appType");
        // Any other application type leaves both rows at their zul defaults.
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            rowBranch.setVisible(true);
            rowSellingAgent.setVisible(false);
        } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
            rowBranch.setVisible(false);
            rowSellingAgent.setVisible(true);
        }
        // Limit is read before the paging bar is sized, so the page size and total are known when
        // the bar is first drawn.
        transactions = (List<Transaction>) arg.get("listTrx");
        // page size configurable
        limit = getRecordSize();
        offset = 0;
        // The total size is the whole list, so the paging bar counts every transaction. The model
        // below starts with the full list and is replaced by a single page slice on the first
        // onPaging event through refreshModel.
        paging.setTotalSize(transactions.size());
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        // The paging bar is placed in divTransaction rather than in the grid, so its onPaging
        // listener does the slicing itself.
        paging.setParent(divTransaction);
        modelList = new ListModelList(transactions);

        // grid rendering and decimal format
        gridResult.setVisible(true);
        gridResult.setModel(modelList);
        gridResult.setRowRenderer(createGridRowRenderer());
        short amountDecimal = (Short) arg.get("amountDecimal");
        String format = FormatterUtil.getDecimalFormat(amountDecimal);
        // This assignment sets the amount format for this composer instance. It formats the fee
        // rate, fee and totals with the amountDecimal digits passed in arg.
        numberFormatDecimal = new DecimalFormat(format);
        // product cutoff
        UTReferenceLookupEngine utReferenceLookupEngine =
                (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                        "UTReferenceLookupEngine");
        logger.debug("============= product subs pas mau masuk confirm aprove : "+(UUID)arg.get("productId"));
        Product product = utReferenceLookupEngine.getProductById((UUID)arg.get("productId"));
        logger.debug("============= cut off product subs pas mau masuk confirm aprove : "+(product != null ? product.getDailyCutOffTime() : null));
        if (product != null) {
            productName1 = product.getProductName();
            // Stored in the time format that validateCutOff and the confirmation page parse it back
            // with. If no product is found, this field and productName1 stay null.
            cutoffTimeProductSubs = sdfCutoff.format(product.getDailyCutOffTime());
        }
    }

    // button back event
    public void onClick$btnBack(Event e) {
        // Returns to the per-product window held by the parent composer.
        backTo(parent.getWinPerProduct(), winUTTransactionCancellationApprovalDetail);
    }

    // button authorize event
    public void onClick$btnAuthorize(Event e) throws Exception {
        // Copies the header labels and decimal settings from this window's arg so the confirmation
        // page shows the same context. The reject and authorize-all handlers build the same map.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("Notification", "Transaction has been Authorized");
        args.put("lblTransactionDate", arg.get("lblTransactionDate"));
        args.put("lblTransactionTime", arg.get("lblTransactionTime"));
        args.put("lblProductCode", arg.get("lblProductCode"));
        args.put("lblIsinCode", arg.get("lblIsinCode"));
        args.put("lblProductName", arg.get("lblProductName"));
        args.put("lblCutOffTime", arg.get("lblCutOffTime"));
        args.put("branchName", arg.get("branchName"));
        args.put("lblInvManager", arg.get("lblInvManager"));
        args.put("lblCurrency", arg.get("lblCurrency"));
        args.put("action", AUTHORIZE);
        args.put("amountDecimal", arg.get("amountDecimal"));
        args.put("unitDecimal", arg.get("unitDecimal"));

        // doAuthorize shows errCheckEmpty and returns false when no row is checked, in which case
        // nothing is collected and no navigation happens.
        if (doAuthorize()) {
            // Because the grid is rendered from modelList, row i and model element i refer to the
            // same transaction, which is why the index is shared below.
            List<Row> listRows = (List<Row>) gridResult.getRows().getChildren();
            List<Transaction> listTransaction = new ArrayList<Transaction>();
            Component child;
            Row row;
            Transaction transaction;
            Textbox txtNote = new Textbox();
            Checkbox chk = new Checkbox();
            BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
            BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
            int numberOfTransaction = 0;
            // Collects the checked rows: it attaches any non-empty note to its transaction, adds
            // up net and fee amounts and counts the rows. For example, two checked rows with net
            // 100 and 250 and fee 1 and 2.5 give totals of 350 and 3.5, formatted with
            // numberFormatDecimal.
            for (int i = 0; i < listRows.size(); i++) {
                row = listRows.get(i);
                chk = null;
                child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    chk = (Checkbox) child;
                    // The second-to-last child is the note Textbox, because the reason label is
                    // always appended after it.
                    txtNote = (Textbox) row.getLastChild().getPreviousSibling();
                    if (chk.isChecked()) {
                        numberOfTransaction++;
                        transaction = (Transaction) modelList.get(i);
                        // Only a non-empty note overwrites the transaction's note, so a blank box
                        // leaves any existing note unchanged.
                        if (!StringUtil.isNullStr(txtNote.getValue())) {
                            transaction.setNote(txtNote.getValue());
                        }
                        totalSelectedNetAmount =
                                totalSelectedNetAmount.add(transaction.getNetAmount());
                        totalSelectedFeeAmount =
                                totalSelectedFeeAmount.add(transaction.getFeeAmount());
                        listTransaction.add(transaction);

                    }
                }
            }
            // Authorize passes productNameCutOff and cutOffTimeSubs to the confirmation page,
            // while the reject handler passes productQuota in their place.
            args.put("lblTotalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
            args.put("lblTotalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
            args.put("listTransaction", listTransaction);
            args.put("numberOfTransaction", numberOfTransaction);
            args.put("appType", appType);
            args.put("sellingAgent", arg.get("sellingAgent"));
            args.put("productNameCutOff", productName1);
            args.put("cutOffTimeSubs", cutoffTimeProductSubs);
            navigateTo(ResourceBundle.getBundle(UT).getString(
                    "zul.utTransactionCancellationApprovalConfirmation"), args,
                    winUTTransactionCancellationApprovalDetail);
            // The empty-selection error is hidden after the confirmation page has been opened.
            errCheckEmpty.setVisible(false);
        }

    }

    /**
     * Authorizes every transaction in the full list, across all pages, without regard to the row
     * checkboxes. validateCutOff returns true once the current time is past today's product
     * cut-off, in which case it shows errCommonError and nothing else happens.
     */
    public void onClick$btnAuthorizeAll(Event e) throws Exception {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("Notification", "Transaction has been Authorized");
        args.put("lblTransactionDate", arg.get("lblTransactionDate"));
        args.put("lblTransactionTime", arg.get("lblTransactionTime"));
        args.put("lblProductCode", arg.get("lblProductCode"));
        args.put("lblIsinCode", arg.get("lblIsinCode"));
        args.put("lblProductName", arg.get("lblProductName"));
        args.put("lblCutOffTime", arg.get("lblCutOffTime"));
        args.put("branchName", arg.get("branchName"));
        args.put("lblInvManager", arg.get("lblInvManager"));
        args.put("lblCurrency", arg.get("lblCurrency"));
        args.put("action", AUTHORIZE);
        args.put("amountDecimal", arg.get("amountDecimal"));
        args.put("unitDecimal", arg.get("unitDecimal"));

        if (!validateCutOff()) {
            List<Transaction> listTransaction = new ArrayList<Transaction>();
            Transaction transaction;
            Textbox txtNote = new Textbox();
            BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
            BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
            int numberOfTransaction = 0;
            // Iterates the full list from arg rather than modelList, so transactions on pages not
            // on screen are included and numberOfTransaction ends equal to transactions.size().
            for (Iterator<Transaction> i = transactions.iterator(); i.hasNext();) {
                transaction = i.next();
                numberOfTransaction++;

                if (!StringUtil.isNullStr(txtNote.getValue())) {
                    transaction.setNote(txtNote.getValue());
                }
                totalSelectedNetAmount = totalSelectedNetAmount.add(transaction.getNetAmount());
                totalSelectedFeeAmount = totalSelectedFeeAmount.add(transaction.getFeeAmount());
                listTransaction.add(transaction);
            }
            args.put("lblTotalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
            args.put("lblTotalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
            args.put("listTransaction", listTransaction);
            args.put("numberOfTransaction", numberOfTransaction);
            args.put("appType", appType);
            args.put("sellingAgent", arg.get("sellingAgent"));
            args.put("productNameCutOff", productName1);
            args.put("cutOffTimeSubs", cutoffTimeProductSubs);
            navigateTo(ResourceBundle.getBundle(UT).getString(
                    "zul.utTransactionCancellationApprovalConfirmation"), args,
                    winUTTransactionCancellationApprovalDetail);
            errCheckEmpty.setVisible(false);
        }


    }

    // button reject event
    public void onClick$btnReject(Event e) {
        // Rejects only the checked rows on the current page. Unlike authorize, every checked row
        // must carry a note before the confirmation page opens.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("Notification", "Transaction has been Rejected");
        args.put("lblTransactionDate", arg.get("lblTransactionDate"));
        args.put("lblTransactionTime", arg.get("lblTransactionTime"));
        args.put("lblProductCode", arg.get("lblProductCode"));
        args.put("lblIsinCode", arg.get("lblIsinCode"));
        args.put("lblProductName", arg.get("lblProductName"));
        args.put("lblCutOffTime", arg.get("lblCutOffTime"));
        args.put("branchName", arg.get("branchName"));
        args.put("lblInvManager", arg.get("lblInvManager"));
        args.put("lblCurrency", arg.get("lblCurrency"));
        args.put("action", REJECT);
        args.put("amountDecimal", arg.get("amountDecimal"));
        args.put("unitDecimal", arg.get("unitDecimal"));

        // doAuthorizeReject fails when nothing is checked or when any checked row has an empty
        // note.
        if (doAuthorizeReject()) {
            List<Row> listRows = (List<Row>) gridResult.getRows().getChildren();
            List<Transaction> listTransaction = new ArrayList<Transaction>();
            Component child;
            Row row;
            Transaction transaction;
            Textbox txtNote = new Textbox();
            Checkbox chk = new Checkbox();
            BigDecimal totalSelectedNetAmount = BigDecimal.ZERO;
            BigDecimal totalSelectedFeeAmount = BigDecimal.ZERO;
            for (int i = 0; i < listRows.size(); i++) {
                row = listRows.get(i);
                chk = null;
                child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    chk = (Checkbox) child;
                    txtNote = (Textbox) row.getLastChild().getPreviousSibling();
                    if (chk.isChecked()) {
                        transaction = (Transaction) modelList.get(i);
                        if (!StringUtil.isNullStr(txtNote.getValue())) {
                            transaction.setNote(txtNote.getValue());
                        }
                        totalSelectedNetAmount =
                                totalSelectedNetAmount.add(transaction.getNetAmount());
                        totalSelectedFeeAmount =
                                totalSelectedFeeAmount.add(transaction.getFeeAmount());
                        listTransaction.add(transaction);

                    }
                }
            }
            args.put("lblTotalNetAmount", numberFormatDecimal.format(totalSelectedNetAmount));
            args.put("lblTotalFeeAmount", numberFormatDecimal.format(totalSelectedFeeAmount));
            args.put("listTransaction", listTransaction);
            // This is the number of checked rows on the current page.
            args.put("numberOfTransaction", listTransaction.size());
            args.put("appType", appType);
            args.put("sellingAgent", arg.get("sellingAgent"));
            // productQuota is passed through from arg unchanged.
            logger.debug(arg.get("productQuota"));
            args.put("productQuota", arg.get("productQuota"));
            navigateTo(ResourceBundle.getBundle(UT).getString(
                    "zul.utTransactionCancellationApprovalConfirmation"), args,
                    winUTTransactionCancellationApprovalDetail);
            errCheckEmpty.setVisible(false);
        }
    }

    /**
     * Validate if any 'Check' is selected <br/>
     * 
     * @return boolean
     */
    public boolean doAuthorize() {
        // Reads only the rendered rows of the current page. On success both error labels are
        // hidden, and on failure only errCheckEmpty is shown.
        List<Row> rows = (List<Row>) gridResult.getRows().getChildren();
        if (doValidate(rows)) {
            errNoteEmpty.setVisible(false);
            errCheckEmpty.setVisible(false);
            return true;
        }
        errNoteEmpty.setVisible(false);
        errCheckEmpty.setVisible(true);
        return false;
    }

    /**
     * Validate if any 'Check' is selected and Textbox note must not empty <br/>
     * 
     * @return boolean
     */
    public boolean doAuthorizeReject() {
        // Checks the selection first and the notes second. When the selection passes,
        // errCheckEmpty is hidden and the result depends on doValidateNote. When it fails,
        // errNoteEmpty is hidden so only the selection error shows.
        List<Row> rows = (List<Row>) gridResult.getRows().getChildren();
        if (doValidate(rows)) {
            errCheckEmpty.setVisible(false);
            if (doValidateNote(rows)) {
                return true;
            }
            return false;
        }
        errNoteEmpty.setVisible(false);
        errCheckEmpty.setVisible(true);
        return false;
    }


    /**
     * Returns true if at least one row whose first child is a Checkbox is ticked. An empty page,
     * or rows without a leading Checkbox, give false. It scans every row instead of stopping at
     * the first hit.
     */
    public boolean doValidate(List<Row> rows) {
        boolean checked = false;
        Component child;
        Row row;
        Checkbox checkbox;
        for (Iterator<Row> rowsIt = rows.iterator(); rowsIt.hasNext();) {
            row = rowsIt.next();
            checkbox = null;
            child = row.getFirstChild();
            if (child instanceof Checkbox) {
                checkbox = (Checkbox) child;
                if (checkbox.isChecked()) {
                    checked = true;
                }
            }
        }
        return checked;
    }

    /**
     * Returns false when any checked row has an empty note, as judged by
     * ComponentValidation.isEmptyTextbox with errNoteEmpty. Unchecked rows are ignored, and no
     * rows at all gives true. The loop keeps going after a failure, so every checked row is passed
     * to the validator.
     */
    public boolean doValidateNote(List<Row> rows) {
        Component child;
        Row row;
        Checkbox checkbox;
        Textbox note;
        boolean check = true;
        for (Iterator<Row> rowsIt = rows.iterator(); rowsIt.hasNext();) {
            row = rowsIt.next();
            checkbox = null;
            child = row.getFirstChild();
            if (child instanceof Checkbox) {
                checkbox = (Checkbox) child;
                note = (Textbox) row.getLastChild().getPreviousSibling();
                if (checkbox.isChecked()) {
                    if (ComponentValidation.isEmptyTextbox(note, errNoteEmpty)) {
                        check = false;
                    }
                }
            }
        }
        return check;
    }

    /**
     * Scans the whole transaction list, not only the current page, and shows one warning box for
     * each transaction whose differentRiskProfile, as a string, equals the DIFFERENT status code.
     * Null values are skipped, so three flagged transactions give three boxes.
     */
    public void checkDifferentRiskProfile() {
        for (int i = 0; i < transactions.size(); i++) {
            if (transactions.get(i).getDifferentRiskProfile() != null) {
                String differentRisk = transactions.get(i).getDifferentRiskProfile().toString();
                if ((differentRisk != null)
                        && (differentRisk
                                .equals(String.valueOf(DifferentRiskProfileStatus.DIFFERENT.getCode())))) {

                    try {
                        // Messagebox.show declares InterruptedException in this ZK API. It is
                        // caught and printed so the select-all handler goes on to tick the rows.
                        Messagebox.show(
                                CommonFns
                                        .getLabel("msg.ut.transactionauthorization.differentriskprofile"),
                                CommonFns.getLabel("common.warning"),
                                Messagebox.OK,
                                Messagebox.EXCLAMATION);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Ticking the header first warns about different risk profiles and then ticks every row
     * checkbox on the current page. Unticking it clears every row checkbox on the page.
     */
    public void onClick$chkSelectAll(Event e) {

        if (chkSelectAll.isChecked()) {
            checkDifferentRiskProfile();

            Rows rows = gridResult.getRows();
            List<Row> rowList = rows.getChildren();
            Component child;
            Row row;
            Checkbox cb;
            for (Iterator<Row> rowsIt = rowList.iterator(); rowsIt.hasNext();) {
                row = rowsIt.next();
                cb = null;
                child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    cb = (Checkbox) child;
                    cb.setChecked(true);
                }

            }
        } else {
            Rows rows = gridResult.getRows();
            List<Row> rowList = rows.getChildren();
            Component child;
            Row row;
            Checkbox cb;
            for (Iterator<Row> rowsIt = rowList.iterator(); rowsIt.hasNext();) {
                row = rowsIt.next();
                cb = null;
                child = row.getFirstChild();
                if (child instanceof Checkbox) {
                    cb = (Checkbox) child;
                    cb.setChecked(false);
                }
            }
        }
    }

    /**
     * Called after each row tick. flag starts true and turns false at the first unticked row, and
     * at the end the header checkbox shows whether every row on the page is ticked.
     */
    public void checkAllSelected() {
        boolean flag = true;
        Rows rows = gridResult.getRows();
        List<Row> rowList = rows.getChildren();
        Component child;
        Row row;
        Checkbox cb;

        for (Iterator<Row> rowsIt = rowList.iterator(); rowsIt.hasNext();) {
            row = rowsIt.next();
            cb = null;
            child = row.getFirstChild();
            if (child instanceof Checkbox) {
                cb = (Checkbox) child;
                if (!cb.isChecked()) {
                    flag = false;
                }
                // For each rendered row, while every row seen so far is ticked, this shows one
                // warning for each transaction in the full list that has the DIFFERENT status. For
                // example, with three ticked rows and one flagged transaction, each row adds one
                // box, three in all. After an unticked row is met, later rows show none.
                for (int i = 0; i < transactions.size(); i++) {
                    if (transactions.get(i).getDifferentRiskProfile() != null) {
                        String differentRisk =
                                transactions.get(i).getDifferentRiskProfile().toString();
                        if ((differentRisk != null)
                                && (differentRisk
                                        .equals(String
                                                .valueOf(DifferentRiskProfileStatus.DIFFERENT
                                                        .getCode())))) {
                            if (flag) {
                                try {
                                    Messagebox
                                            .show(CommonFns
                                                    .getLabel("msg.ut.transactionauthorization.differentriskprofile.warning"),
                                                    CommonFns.getLabel("common.warning"),
                                                    Messagebox.OK,
                                                    Messagebox.EXCLAMATION);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();

                                }
                            }
                        }
                    }
                }
            }
        }
        this.chkSelectAll.setChecked(flag);
    }

    /**
     * Handles page changes from the paging bar. It turns the page number into an offset, reloads
     * that slice and clears the header checkbox, because the newly rendered rows start unticked.
     * With limit 10, page index 2 gives offset 20 and list items 20 to 29.
     */
    @SuppressWarnings("rawtypes")
    public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = -7409614782372669751L;

        @Override
        public void onEvent(Event event) throws Exception {
            PagingEvent pe = (PagingEvent) event;
            int pageNo = pe.getActivePage();
            offset = pageNo * limit;
            refreshModel(offset);
            chkSelectAll.setChecked(false);
        }
    }

    /**
     * Rebuilds modelList as the slice from offset up to offset plus limit, cut off at the end of
     * the list. With 25 transactions, limit 10 and offset 20, it holds items 20 to 24. Setting the
     * new model re-renders the grid, so ticks and typed notes on the previous page are not kept.
     */
    void refreshModel(int offset) {
        modelList.clear();
        this.offset = offset;
        List<Transaction> displayedTrx = new ArrayList<Transaction>();
        for (int i = offset; (i < offset + limit) && (i < transactions.size()); i++) {
            displayedTrx.add(transactions.get(i));
        }
        paging.setTotalSize(transactions.size());
        modelList = new ListModelList(displayedTrx);
        gridResult.setModel(modelList);
    }

    /**
     * find transaction record size based on the record-per-page system parameter <br/>
     * 
     * 
     * @return int
     */
    private int getRecordSize() {
        // Reads the record-per-page system parameter through the reference lookup engine fetched
        // from the application context.
        ReferenceLookupEngine referenceLookupEngine =
                (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                        "ReferenceLookupEngine");
        SysParam sysParam;
        // Falls back to 10 rows per page when the system parameter lookup throws DraritorException. A
        // non-numeric value throws NumberFormatException, which this catch does not handle.
        int size = 10;
        try {
            sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
        return size;
    }

    /**
     * Returns true when the current server time is after today's product cut-off, and shows the
     * product's cut-off message in errCommonError. Otherwise it returns false and leaves the label
     * as it was. Exceptions from parsing the stored cut-off string propagate to the caller.
     */
    public boolean validateCutOff() throws Exception {
        java.util.Date now = new java.util.Date();
        boolean iscutoff = false;
        logger.debug("===========sebelum submit approve cut off subs: " + cutoffTimeProductSubs);
        logger.debug("===========sysdate sebelum confirm " + now);

        if (isSubscriptionAfterCutOffTime(now, cutoffTimeProductSubs, cutOffTimePattern)) {
            errCommonError.setVisible(true);
            errCommonError.setValue("Product " + productName1 + " already reached Cut Off Time");
            iscutoff = true;
            return iscutoff;
        } else {
            return false;
        }
    }

    /**
     * Moves the cut-off time of day onto the approval date and tests whether the approval instant
     * is strictly later. For example, an approval at 15:30 on day D with a cut-off of 14:00 gives
     * D at 14:00:00.000, so the result is true. An approval exactly at the cut-off gives false.
     * All formats use the JVM default time zone, so the date and time parts line up.
     */
    public static boolean isSubscriptionAfterCutOffTime(java.util.Date approveDateTime,
            String cutOffTimeStr, String cutOffTimePattern) throws Exception {
        String dateOnlyPattern = "yyyyMMdd";
        String timeOnlyPattern = "HHmmss.SSSS";
        String dateTimePattern = dateOnlyPattern.concat(timeOnlyPattern);
        java.text.SimpleDateFormat dateTimeFormat =
                new java.text.SimpleDateFormat(dateTimePattern);
        java.text.SimpleDateFormat dateOnlyFormat = new java.text.SimpleDateFormat(dateOnlyPattern);
        java.text.SimpleDateFormat timeOnlyFormat = new java.text.SimpleDateFormat(timeOnlyPattern);
        java.text.SimpleDateFormat cutOffTimeFormat =
                new java.text.SimpleDateFormat(cutOffTimePattern);
        // Parsing the cut-off string alone gives a time on the epoch day, and only its time-of-day
        // part is kept through timeOnlyFormat. That part is then prefixed with the approval date
        // and parsed back as one value.
        String cutOffDateTimeStr =
                dateOnlyFormat.format(approveDateTime)
                        + timeOnlyFormat.format(cutOffTimeFormat.parse(cutOffTimeStr));
        java.util.Date cutOffDateTime = dateTimeFormat.parse(cutOffDateTimeStr);
        logger.debug("before final compare approved date time: " + approveDateTime);
        logger.debug("before final compare cut off date time: " + cutOffDateTime);
        if (approveDateTime.after(cutOffDateTime)) {
            return true;
        } else {
            return false;
        }
    }

}
