/*
 * Shows the stamp duty fee records of one transaction date, handed over by the list page, in a
 * grid paged 15 rows at a time, and lets the user tick rows to submit or cancel them.
 * doAfterCompose reads the call arguments and builds the first page. The paging listener and
 * refreshModel then swap in later pages, each as a fresh model that holds only that page. Submit
 * and cancel read the ticks from the rendered rows and match row index i to modelList entry i, so
 * only the visible page can be acted on. Cancel keeps its selection in a field because the
 * confirmation popup's callback runs later and reads it then.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.StampDutyFeeSettlementStatus;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.domain.StampDutyFeeUpload;
import draritor.avantrade.ut.model.engine.ProductEngine;
import draritor.avantrade.ut.model.engine.StampDutyFeeSettlementEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class StampDutyFeeSettlementDetailComposer extends CommonGridComposer {

    private static final long serialVersionUID = 1L;
    private Window winStampDutyFeeSettlementDetail;
    /**
     * The enclosing batch window, shared with the list page; it holds this window as its detail
     * window and the list window as its initiate window.
     */
    private AbstractMainWindowBatch parent;
    /**
     * Header checkbox; the row listeners and the paging listener set it from code as well as the
     * user clicking it.
     */
    private Checkbox chkSelectAll;
    private static final Logger logger = Logger.getLogger(StampDutyFeeSettlementDetailComposer.class);
    private Div divTransaction;
    private Paging paging;

    /**
     * offset is the index in listDetail of the first row shown; limit is the page size, fixed at
     * 15 in doAfterCompose.
     */
    private int offset;
    private int limit;
    private Label lblTransactionDate;
    private Label lblRows;
    private Label errCommonError;

    /**
     * The display format is read from FormatterUtil when the page opens; each page has its own.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    /**
     * sdfList is the group passed in as listSdfUpload; listDetail is its full record list, of
     * which the grid model holds only one page.
     */
    StampDutyFeeList sdfList = new StampDutyFeeList();
    List<StampDutyFeeUpload> listDetail = new ArrayList<StampDutyFeeUpload>();

    /**
     * Records chosen by the last Cancel click, kept in a field so the confirmation callback in
     * showConfirmation can hand them to the engine after the user answers.
     */
    List<StampDutyFeeUpload> sdflistForCancel = new ArrayList<StampDutyFeeUpload>();

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // The enclosing window must be an AbstractMainWindowBatch, or this cast throws
        // ClassCastException; this window is then registered as its detail window.
        parent = (AbstractMainWindowBatch) winStampDutyFeeSettlementDetail.getParent();
        parent.setWinDetail(winStampDutyFeeSettlementDetail);
        gridResult.setRowRenderer(createGridRowRenderer());

        // arg must hold a Date under transactionDate; it is shown in the FormatterUtil display
        // format.
        lblTransactionDate.setValue(sdf.format((Date) arg.get("transactionDate")));

        // arg must hold a StampDutyFeeList under listSdfUpload; listDetail is taken as returned by
        // getListStampdutyFee.
        sdfList = (StampDutyFeeList) arg.get("listSdfUpload");
        listDetail = sdfList.getListStampdutyFee();

        limit = 15;
        offset = 0;
        // The total size is the full record count, so the pager offers every page even though the
        // model holds at most 15 rows.
        paging.setTotalSize(listDetail.size());
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setParent(divTransaction);

        // The first page is listDetail entries 0 up to min(15, size): with 7 records that is
        // entries 0 to 6, and with none it is an empty grid. Copying the subList view into a new
        // ArrayList keeps model changes from reaching listDetail.
        modelList = new ListModelList(new ArrayList<StampDutyFeeUpload>(listDetail.subList(0, Math.min(limit, listDetail.size()))));
        gridResult.setModel(modelList);

    }

    /**
     * Handles page changes: the page index times limit gives the offset, so page 2 with limit 15
     * starts at record 30. The select-all box is cleared because the new page's rows start
     * unticked.
     */
    public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = -206039105630931406L;

        public void onEvent(Event event) throws Exception {
            PagingEvent pe = (PagingEvent) event;
            int pageNo = pe.getActivePage();
            offset = pageNo * limit;
            refreshModel(offset);
            chkSelectAll.setChecked(false);
        }
    }

    /**
     * Builds one grid row per StampDutyFeeUpload: a checkbox first, then trade date, SID, IFUA
     * number, transaction type, fund name, settlement account, fee and status. The checkbox must
     * stay the first child, because the select-all, validate, submit and cancel code finds it
     * through getFirstChild.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -7740427479400873517L;

            public void render(Row row, Object data) throws Exception {
                // create column detail
                renderDataRow(row, (StampDutyFeeUpload) data);

            }

            private void renderDataRow(Row row, StampDutyFeeUpload sdfUpload) throws DraritorException {

                // The engine is fetched from the application context again for every rendered row.
                StampDutyFeeSettlementEngine sdfEngine = (StampDutyFeeSettlementEngine) ContextHelper.getApplicationContext()
                        .getBean("StampDutyFeeSettlementEngine");

                Checkbox cbDet = new Checkbox();
                cbDet.setParent(row);

                new Label(sdf.format(sdfUpload.getSdfTrxDate())).setParent(row);
                new Label(sdfUpload.getSdfSid()).setParent(row);
                new Label(sdfUpload.getSdfIfuaNo()).setParent(row);

                // Only the four known type codes get a label, and for any other code no cell is
                // added here. The switching types carry an -in or -out suffix after the
                // description.
                short trxType = sdfUpload.getSdfTrxType();
                if (trxType == TrxType.REDEMPTION.getCode())
                    new Label(TrxType.REDEMPTION.getDescription()).setParent(row);
                else if (trxType == TrxType.SUBSCRIPTION.getCode())
                    new Label(TrxType.SUBSCRIPTION.getDescription()).setParent(row);
                else if (trxType == TrxType.SWITCHING_IN.getCode())
                    new Label(TrxType.SWITCHING_IN.getDescription() + "-in").setParent(row);
                else if (trxType == TrxType.SWITCHING_OUT.getCode())
                    new Label(TrxType.SWITCHING_OUT.getDescription() + "-out").setParent(row);

                new Label(sdfUpload.getSdfFundName()).setParent(row);

                // Cek Settlement Account
                String stlAccountNo = "";

                Map<String, Object> map = new HashMap<String, Object>();

                // This local formatter hides the field sdf for the rest of the method. The lookups
                // therefore get the trade date as yyyyMMdd, while the date column above used the
                // field's display format.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String trxDateAfterFormat = sdf.format(sdfUpload.getSdfTrxDate());

                ProductEngine productEngine = (ProductEngine) ContextHelper.getApplicationContext().getBean("utProductEngine");
                // The product is looked up by the upload's fund code. When none is found the map
                // stays empty and the account cell shows -.
                Product prd = productEngine.loadProductDetailByIssuerCode(sdfUpload.getSdfFundCode());

                if (prd != null) {
                    // USD products use only the SID-based lookup. Other products use a
                    // subscription/redemption or a switching lookup keyed on SID, fund code,
                    // yyyyMMdd date, amount text, type code text and IFUA number, and fall back to
                    // the SID-based lookup when that returns no stlAccountNo or an empty one.
                    if ("USD".equals(prd.getCurrency())) {
                        map = sdfEngine.selectSettlementAccountForSwitchingUSDValidate(sdfUpload.getSdfSid());
                    } else {
                        if (trxType == TrxType.REDEMPTION.getCode() || trxType == TrxType.SUBSCRIPTION.getCode()) {
                            map = sdfEngine.selectSettlementAccountForSubsRedemp(sdfUpload.getSdfSid(), sdfUpload.getSdfFundCode(),
                                    trxDateAfterFormat, sdfUpload.getSdfTrxAmount().toString(), String.valueOf(sdfUpload.getSdfTrxType()),
                                    sdfUpload.getSdfIfuaNo());

                            if (map.get("stlAccountNo") == null || "".equals(map.get("stlAccountNo"))) {
                                map = sdfEngine.selectSettlementAccountForSwitchingUSDValidate(sdfUpload.getSdfSid());
                            }

                        } else {
                            // Every type code other than redemption and subscription takes this
                            // switching lookup, including codes that got no type label above.
                            map = sdfEngine.selectSettlementAccountForSwitching(sdfUpload.getSdfSid(), sdfUpload.getSdfFundCode(),
                                    trxDateAfterFormat, sdfUpload.getSdfTrxAmount().toString(), String.valueOf(sdfUpload.getSdfTrxType()),
                                    sdfUpload.getSdfIfuaNo());

                            if (map.get("stlAccountNo") == null || "".equals(map.get("stlAccountNo"))) {
                                map = sdfEngine.selectSettlementAccountForSwitchingUSDValidate(sdfUpload.getSdfSid());
                            }
                        }
                    }
                }

                if (map.get("stlAccountNo") != null && !"".equals(map.get("stlAccountNo"))) {
                    new Label((String) map.get("stlAccountNo")).setParent(row);
                } else
                    new Label("-").setParent(row);

                new Label(sdfUpload.getStampDutyFee().toString()).setParent(row);

                // cek settlement status
                if (sdfUpload.getSettlementStatus() != StampDutyFeeSettlementStatus.UPLOADED.getCode()) {
                    if (sdfUpload.getSettlementStatus() == StampDutyFeeSettlementStatus.Rejected.getCode()) {
                        new Label(StampDutyFeeSettlementStatus.Rejected.getLabel()).setParent(row);
                    } else {
                        new Label(StampDutyFeeSettlementStatus.UPLOADED.getLabel()).setParent(row);
                    }
                } else {
                    new Label(StampDutyFeeSettlementStatus.UPLOADED.getLabel()).setParent(row);
                }

                // After each tick or untick, select-all is set to whether every row on the current
                // page is now ticked.
                cbDet.addEventListener("onCheck", new SerializableEventListener() {

                    private static final long serialVersionUID = -156485478184881462L;

                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onCheck")) {
                            List<Row> rows = gridResult.getRows().getChildren();
                            if (doCheckAll(rows)) {
                                chkSelectAll.setChecked(true);
                            } else {
                                chkSelectAll.setChecked(false);
                            }
                        }
                    }
                });

            }
        };
    }

    /**
     * Rebuilds the model from the page of listDetail that starts at offset, and the new model
     * re-renders rows with all checkboxes cleared.
     */
    void refreshModel(int offset) {
        modelList.clear();
        this.offset = offset;
        paging.setTotalSize(listDetail.size());
        // from and to are clamped to the list size. With 40 records, offset 30 gives entries 30 to
        // 39, which is 10 rows, and an offset past the end gives an empty page.
        int from = Math.min(offset, listDetail.size());
        int to = Math.min(from + limit, listDetail.size());
        modelList = new ListModelList(new ArrayList<StampDutyFeeUpload>(listDetail.subList(from, to)));
        gridResult.setModel(modelList);

    }

    /**
     * Sets every row checkbox to match the header checkbox. Only the current page's rows exist in
     * the grid, so only they change.
     */
    public void onCheck$chkSelectAll(Event e) {
        List<Row> rows = gridResult.getRows().getChildren();
        for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
            Row row = iterator.next();
            Checkbox checkbox = null;

            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                checkbox = (Checkbox) child;
            }

            if (chkSelectAll.isChecked()) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }

        }

    }

    /**
     * Returns true when every rendered row's first-child checkbox is ticked, and stops at the
     * first unticked one. An empty page gives true.
     */
    boolean doCheckAll(List<Row> rows) {
        boolean checked = true;

        for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
            Row row = iterator.next();
            Checkbox checkbox = null;

            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                checkbox = (Checkbox) child;
            }

            if (!checkbox.isChecked()) {
                checked = false;
                break;
            }
        }

        return checked;

    }

    /**
     * Returns true as soon as one row has a ticked first-child checkbox. Rows whose first child is
     * not a checkbox are skipped, and an empty page gives false.
     */
    public boolean doValidate(List<Row> rows) {
        boolean checked = false;

        for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
            Row row = iterator.next();
            Checkbox checkbox = null;

            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                checkbox = (Checkbox) child;
            } else {
                continue;
            }

            if (checkbox.isChecked()) {
                checked = true;
                break;
            }
        }

        return checked;

    }

    /**
     * Passes transactionDate and rows on unchanged from this page's own arguments, adds the ticked
     * records and their count, and opens the confirmation page with this window given to
     * navigateTo.
     */
    public void onClick$btnSubmit(Event e) {

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("transactionDate", arg.get("transactionDate"));
        args.put("rows", arg.get("rows"));

        List<Row> listRows = gridResult.getRows().getChildren();

        List<StampDutyFeeUpload> sdflistForSubmit = new ArrayList<StampDutyFeeUpload>();

        Checkbox chk = new Checkbox();
        int numberOfTransaction = 0;
        // Row i was rendered from modelList entry i, so the index picks the record; records on
        // other pages are never included.
        for (int i = 0; i < listRows.size(); i++) {
            Row row = listRows.get(i);
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                chk = (Checkbox) child;
            }

            if (chk.isChecked()) {
                numberOfTransaction++;
                StampDutyFeeUpload transaction = (StampDutyFeeUpload) modelList.get(i);
                sdflistForSubmit.add(transaction);
            }
        }

        // With nothing ticked, the common error label shows the no-detail message and the page
        // stays where it is.
        if (sdflistForSubmit.size() == 0) {
            errCommonError.setVisible(true);
            errCommonError.setValue(CommonFns.getLabel("msg.ut.settlement.nodetailchecked"));
            return;
        }
        args.put("listTransaction", sdflistForSubmit);
        // numberOfTransaction always equals the size of sdflistForSubmit here.
        args.put("numberOfTransaction", numberOfTransaction);

        navigateTo(ResourceHelper.getUtResource("zul.utStampDutyFeeSettlementConfirm"), args, winStampDutyFeeSettlementDetail);

    }

    public void onClick$btnBack(Event e) {
        // Goes back to the window the list page registered as the parent's initiate window.
        backTo(parent.getWinInitiate(), winStampDutyFeeSettlementDetail);
    }

    /**
     * Uses 10 when the lookup throws DraritorException. A non-numeric parameter value throws
     * NumberFormatException instead.
     */
    private int getRecordSize() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                "ReferenceLookupEngine");
        int size = 10;
        try {
            SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
        return size;
    }

    public void onClick$btnCancel(Event e) throws DraritorException {
        // A fresh list on each click, so ticks from an earlier attempt are not carried over.
        sdflistForCancel = new ArrayList<StampDutyFeeUpload>();

        List<Row> listRows = gridResult.getRows().getChildren();

        Checkbox chk = new Checkbox();

        for (int i = 0; i < listRows.size(); i++) {
            Row row = listRows.get(i);
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                chk = (Checkbox) child;
            }

            if (chk.isChecked()) {
                StampDutyFeeUpload transaction = (StampDutyFeeUpload) modelList.get(i);
                sdflistForCancel.add(transaction);
            }
        }

        if (sdflistForCancel.size() == 0) {
            errCommonError.setVisible(true);
            errCommonError.setValue(CommonFns.getLabel("msg.ut.settlement.nodetailchecked"));
            return;
        }

        // only rejected transactions may be cancelled
        int notRejected = 0;
        // The loop stops at the first ticked record whose status is not Rejected, which leaves
        // notRejected at 1; if all are Rejected it stays 0. For example, ticks on Rejected,
        // Uploaded, Rejected stop at the second record.
        for (StampDutyFeeUpload sdfChecked : sdflistForCancel) {
            if (sdfChecked.getSettlementStatus() == StampDutyFeeSettlementStatus.Rejected.getCode()) {
                notRejected = 0;
            } else {
                notRejected = notRejected + 1;
                break;
            }
        }

        if (notRejected > 0) {
            errCommonError.setVisible(true);
            errCommonError.setValue(CommonFns.getLabel("msg.ut.stampdutyfee.settlement.cancel.validation"));
            return;
        } else {
            showConfirmation();
        }

    }

    /**
     * Asks yes or no; the cancel itself runs only in the callback, after the user answers.
     */
    private void showConfirmation() throws DraritorException {
        try {
            Messagebox.show(CommonFns.getLabel("msg.ut.stampdutyfee.settlement.popup.cancelconfirmation"),
                    CommonFns.getLabel("common.warning"), Messagebox.YES | Messagebox.NO, Messagebox.QUESTION,
                    new SerializableEventListener() {

                        private static final long serialVersionUID = 2168211009790080421L;

                        public void onEvent(Event event) throws Exception {
                            int data = (Integer) event.getData();
                            switch (data) {
                                // 16 and 32 are the values of Messagebox.YES and Messagebox.NO;
                                // answering No does nothing and leaves the page as it is.
                                case 16:
                                    StampDutyFeeSettlementEngine sdfEngine = (StampDutyFeeSettlementEngine) ContextHelper
                                            .getApplicationContext().getBean("StampDutyFeeSettlementEngine");

                                    // Cancels the records in sdflistForCancel as set by the last
                                    // Cancel click. Success or failure only changes which message
                                    // the notify page shows, and that page also gets the parent's
                                    // create zul under the zul key.
                                    ReturnCode result = sdfEngine.cancelStampDutyFeeSettlement(sdflistForCancel);

                                    Map<String, Object> args = new HashMap<String, Object>();
                                    args.put("zul", parent.getCreateZul());
                                    args.put("title", CommonFns.getLabel("lbl.ut.stampdutyfee.settlement.cancelnotify"));
                                    if (!result.isError()) {
                                        args.put("Notification",
                                                CommonFns.getLabel("msg.ut.stampdutyfee.settlement.cancel.successfull"));
                                    } else {
                                        args.put("Notification", CommonFns.getLabel("msg.ut.stampdutyfee.settlement.cancel.failed"));
                                    }
                                    navigateTo(ResourceHelper.getUtResource("zul.Notify"), args,
                                            winStampDutyFeeSettlementDetail);
                                    break;

                                case 32:
                                    break;
                            }

                        }

                    });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
