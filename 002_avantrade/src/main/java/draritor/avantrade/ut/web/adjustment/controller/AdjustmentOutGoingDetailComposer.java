/*
 * Shows one pending OrderAdjustment in detail, with header values taken from the navigation
 * arguments and its Adjustment entries in a paged grid. The order arrives under the
 * "orderAdjustmetn" argument. Its whole adjustment list stays in memory, and only a slice of at
 * most limit entries goes into the grid model, which refreshModel rebuilds whenever the Paging
 * control fires. The offset field is shared between paging and rendering: it is set to the page's
 * first index before the model is built, and the row renderer increments it to number each row. A
 * system parameter decides whether the branch row or the selling-agent row is visible.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.constant.AdjustmentType;
import draritor.avantrade.ut.model.domain.Adjustment;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Div;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class AdjustmentOutGoingDetailComposer extends CommonGridComposer {

    private static final long serialVersionUID = -5780738719698399128L;

    private Window winAdjustmentOutGoingDetail;
    private AbstractMainWindowApproval parent;
    private ListModelList adjustmentModelList;
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    private Label lblAdjustmentDate;
    private Row rowBranchName;
    private Row rowSellingAgent;
    /**
     * Application type code read from the APPLICATION_TYPE system parameter; it selects which of
     * the two header rows is shown.
     */
    private short appType;

    private Div divTransaction;
    private Paging paging;

    /**
     * Index of the first entry on the current page, which is then advanced once for each rendered
     * row to give the running row number.
     */
    private int offset;
    private int limit;
    private List<Adjustment> transactions;

    private static final Logger logger = LogManager.getLogger(AdjustmentOutGoingDetailComposer.class);

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowApproval) winAdjustmentOutGoingDetail.getParent();
        // Registers this window as the approval window's detail view; btnBack later returns to the
        // summary window that the list page registered.
        parent.setWinDetail(winAdjustmentOutGoingDetail);
        OrderAdjustment orderAdjustment = (OrderAdjustment) arg.get("orderAdjustmetn");
        transactions = orderAdjustment.getAdjustment();

        gridResult.setRowRenderer(createGridRowRenderer());
        limit = getRecordSize();
        offset = 0;
        // The Paging control counts the full list while each model holds a single page: 25 entries
        // with a limit of 10 show as 3 pages.
        paging.setTotalSize(transactions.size());
        paging.setPageSize(limit);
        paging.setActivePage(0);
        paging.setDetailed(true);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setParent(divTransaction);

        List<Adjustment> displayedTrx = new ArrayList<Adjustment>();
        // Slice for the first page; the bound on transactions.size() ends the loop early when
        // there are fewer than limit entries, for example indices 0 to 6 for 7 entries.
        for (int i = offset; i < offset + limit && i < transactions.size(); i++)
            displayedTrx.add(transactions.get(i));
        adjustmentModelList = new ListModelList(displayedTrx);
        gridResult.setModel(adjustmentModelList);

        Date adjsDate = (Date) arg.get("AdjusmentDateDetail");
        lblAdjustmentDate.setValue(sdf.format(adjsDate));

        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean(
                "ReferenceLookupEngine");
        SysParam sysPar = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
        // The parameter value is parsed as a short; a non-numeric value throws
        // NumberFormatException and aborts composing.
        appType = Short.valueOf(sysPar.getParamValue());

        // Any other application type leaves both rows with the visibility the page declares.
        if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            rowBranchName.setVisible(true);
            rowSellingAgent.setVisible(false);
        } else if (appType == ApplicationType.CUSTODIAN.getCode()) {
            rowBranchName.setVisible(false);
            rowSellingAgent.setVisible(true);
        }
    }

    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winAdjustmentOutGoingDetail);
    }

    @Override
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -5804480962527770012L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Adjustment) data);
            }

            private void renderDataRow(Row row, Adjustment adjustment) throws DraritorException {
                TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean(
                        "UTTransactionEngine");
                UUID productId = adjustment.getProductId();
                // The product is looked up for each row to get its unit decimal count for
                // formatting.
                Product product = transactionEngine.getProductById(productId);

                // format unit
                StringBuilder formatUnit = new StringBuilder("#,##0");
                // Builds the unit pattern from the product's decimal count: 4 gives "#,##0.0000",
                // so 1234.5 shows as "1,234.5000"; 0 or less gives "#,##0", which rounds to a
                // whole number.
                if (product.getUnitDecimal().shortValue() > 0) {
                    formatUnit.append(".");
                    for (int i = 0; i < product.getUnitDecimal().shortValue(); i++) {
                        formatUnit.append("0");
                    }
                }
                NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());

                // add all cell
                Label lblNo = new Label((++offset) + "");
                lblNo.setParent(row);
                new Label(adjustment.getProductCategory()).setParent(row);
                new Label(adjustment.getProductName()).setParent(row);
                new Label(adjustment.getCurrency()).setParent(row);
                new Label(numberFormatInteger.format(adjustment.getCurrentUnit())).setParent(row);
                new Label(sdf.format(adjustment.getBalanceDate())).setParent(row);
                new Label(AdjustmentType.getType(adjustment.getAdjustmentType()).getLabel()).setParent(row);
                new Label(adjustment.getAdjustmentUnit().toString()).setParent(row);
                new Label(adjustment.getRemark()).setParent(row);
            }
        };
    }

    /**
     * Rebuilds the grid model for the page that starts at offset. Because the offset field is
     * reset here before the new model renders, row numbers restart at the page's first position
     * instead of continuing from the previous page.
     */
    void refreshModel(int offset) {
        adjustmentModelList.clear();
        this.offset = offset;

        List<Adjustment> displayedTrx = new ArrayList<Adjustment>();
        for (int i = offset; i < offset + limit && i < transactions.size(); i++)
            displayedTrx.add(transactions.get(i));

        paging.setTotalSize(transactions.size());

        adjustmentModelList = new ListModelList(displayedTrx);
        gridResult.setModel(adjustmentModelList);
    }

    private int getRecordSize() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // This default is kept only when the lookup throws DraritorException; a NumberFormatException
        // is not caught.
        int size = 10;
        try {
            SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
        return size;
    }

    public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = -4672317123527102646L;

        @Override
        public void onEvent(Event event) throws Exception {
            PagingEvent pe = (PagingEvent) event;
            int pageNo = pe.getActivePage();
            // The active page is zero-based, so page index 2 with a limit of 10 gives offset 20.
            offset = pageNo * limit;
            refreshModel(offset);
        }

    }

}
