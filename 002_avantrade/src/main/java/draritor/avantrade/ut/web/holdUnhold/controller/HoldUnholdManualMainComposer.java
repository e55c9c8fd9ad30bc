/*
 * Runs the manual hold/unhold search: it asks the UTTransactionEngine bean for journal entries
 * matching a customer CIF, account number and order number, shows them with a checkbox per row,
 * and forwards the checked entries to the confirm window. On compose it registers its window as
 * the create window of the parent AbstractMainWindowCreate, which the confirm window's Back
 * returns to. A search fills the model and shows the Clear and Process buttons. Process reads each
 * row's first-child checkbox and pairs it with the model entry at the same index, so row order and
 * model order must match.
 */
package draritor.avantrade.ut.web.holdUnhold.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowCreate;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.JournalSubs;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Button;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

public class HoldUnholdManualMainComposer extends CommonSearchComposer {

    /*
     * field
     */

    private static final long serialVersionUID = 782178319L;
    private Window winHoldUnholdSearch;
    private AbstractMainWindowCreate parent;

    /**
     * The three textboxes supply the filters passed to getHoldUnholdJournal, read fresh on each
     * search or page change.
     */
    private Textbox customerCif, accountNumber, orderNo;
    private Checkbox chkSelectAll;

    private int indexSearch;

    private Paging paging;

    /**
     * limit is the page size; offset is also the running row number that the renderer increments
     * for each row.
     */
    private int offset, limit;

    private Button btnClear, btnProcess;

    private Label lblProcessErrorMessage;

    private static final Logger log = Logger.getLogger(HoldUnholdManualMainComposer.class);

    /*
     * Initiation
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        this.parent = (AbstractMainWindowCreate) winHoldUnholdSearch.getParent();
        // Registering as the create window lets the confirm composer's Back return to this window
        // through getWinCreate.
        this.parent.setWinCreate(winHoldUnholdSearch);

        limit = getRecordSize();
        modelList = new ListModelList();
        gridSearchResult.setRowRenderer(createGridRowRenderer());
    }

    // ----------------------------------------------------------------------

    /*
     * Button Listener
     */
    public void onCheck$chkSelectAll(Event e) {

        // Applies the header checkbox state to the checkbox that sits first in every rendered row.
        List<Row> rows = gridSearchResult.getRows().getChildren();
        for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
            // get row
            Row row = iterator.next();

            // get checkbox
            Checkbox checkbox = null;
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                checkbox = (Checkbox) child;
            }

            checkbox.setChecked(chkSelectAll.isChecked());
        }
    }

    public void onClick$btnProcess(Event e) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("zul", parent.getCreateZul());
        args.put("title", CommonFns.getLabel("lbl.menu.backoffice.hold.unhold.confirm"));

        List<Row> rowContent = (List<Row>) gridSearchResult.getRows().getChildren();
        List<JournalSubs> transactions = null;

        transactions = new ArrayList<JournalSubs>();

        // get checkbox
        Checkbox chk = null;

        // Row i is matched with model entry i, so checking the second and fourth rows sends
        // entries 1 and 3, in that order.
        for (int i = 0; i < rowContent.size(); i++) {
            Row row = rowContent.get(i);
            Component child = row.getFirstChild();

            if (child instanceof Checkbox) {
                chk = (Checkbox) child;
            }

            if (chk.isChecked()) {
                JournalSubs record = (JournalSubs) modelList.get(i);
                transactions.add(record);
            }
        }
        // With no row checked, only the error label is shown and the page stays on the search
        // window.
        if (transactions.isEmpty()) {
            lblProcessErrorMessage.setVisible(true);
        } else {
            // The confirm composer reads this list under the same "transactionList" key, both to
            // render it and to retry it.
            args.put("transactionList", transactions);
            args.put("composer", ResourceHelper.getUtResource("class.HoldUnholdManualComfirmComposer"));
            navigateTo(ResourceHelper.getUtResource("zul.winHoldUnholdConfirm"), args, winHoldUnholdSearch);
        }
    }

    public void onClick$btnClear(Event e) {
        // Hides Process and Clear again, so they are visible only after a search.
        btnProcess.setVisible(false);
        btnClear.setVisible(false);

        modelList.clear();
        gridSearchResult.setModel(modelList);
        divSearchResult.setVisible(false);
    }

    public void onClick$btnCancel(Event e) {
        ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }

    // ----------------------------------------------------------------------

    /*
     * Other
     */
    private int getRecordSize() {
        // The page size falls back to 10 when the bean lookup or the parameter read throws
        // DraritorException; a non-numeric value throws NumberFormatException to the caller.
        int size = 10;
        try {
            ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                    .getBean("ReferenceLookupEngine");
            SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);

            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
        return size;
    }

    /*
     * Event listener
     */

    public void onClick$btnSearch(Event e) {
        this.indexSearch = 1;
        // offset is reset here because the renderer numbers rows from it, so the first row after a
        // search shows 1.
        this.offset = 0;
        search();
    }

    // ----------------------------------------------------------------------

    /*
     * etc
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 9813193879137L;

            @Override
            public void render(Row row, Object data) throws Exception {
                JournalSubs subs = (JournalSubs) data;
                renderDataRow(row, subs);
            }

            private void renderDataRow(final Row row, final JournalSubs subs) {
                // The checkbox has to be the row's first child, because select-all and Process
                // look only at getFirstChild.
                Checkbox checkbox = new Checkbox();
                checkbox.setParent(row);

                // Row numbers come from the shared offset field, which the search button sets to 0
                // and the paging listener sets to limit times the page number.
                new Label(++offset + "").setParent(row);
                new Label(subs.getOrderNo()).setParent(row);
                new Label(String.valueOf(subs.getCif())).setParent(row);
                new Label(subs.getCustomerName()).setParent(row);
                new Label(subs.getAccountNumber()).setParent(row);
                new Label(subs.getProductName()).setParent(row);
                new Label(subs.getTransStatus()).setParent(row);
                new Label(subs.getStatus()).setParent(row);

                // Unchecking any row clears the header select-all box; checking a row never sets
                // it.
                checkbox.addEventListener("onCheck", new SerializableEventListener() {

                    private static final long serialVersionUID = 391850123806L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        Checkbox chk = (Checkbox) event.getTarget();
                        if (!chk.isChecked()) {
                            chkSelectAll.setChecked(false);
                        }
                    }
                });
            }
        };
    }

    boolean doCheckAll(List<Row> rows) {
        boolean checked = true;

        for (Iterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
            // get row
            Row row = iterator.next();

            // get checkbox
            Checkbox checkbox = null;
            Component child = row.getFirstChild();
            if (child instanceof Checkbox) {
                checkbox = (Checkbox) child;
            }

            if (checkbox.isChecked()) {
                checked = false;
            }
        }

        return checked;
    }

    /*
     * Protected Method
     */
    protected void search() {
        int totalSize = 0;
        List<JournalSubs> list = null;

        try {
            TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean(
                    "UTTransactionEngine");
            list = transactionEngine.getHoldUnholdJournal(customerCif.getValue(), accountNumber.getValue(),
                    orderNo.getValue());

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        paging.setPageSize(limit);
        paging.setTotalSize(totalSize);
        paging.setParent(divSearchResult);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setActivePage(0);
        paging.setDetailed(true);

        modelList = new ListModelList();
        if (list != null && !list.isEmpty()) {
            modelList.addAll(list);
        }

        gridSearchResult.setModel(modelList);
        divSearchResult.setVisible(true);
        // Clear and Process are shown after every search, even when it found nothing.
        btnClear.setVisible(true);
        btnProcess.setVisible(true);
    }

    /**
     * <p>
     * Paging Event Listener
     * </p>
     */
    public final class OnPagingEventListener implements SerializableEventListener {

        private static final long serialVersionUID = -8556708546805621503L;

        @Override
        public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // For example, with limit 10 and active page 1, offset becomes 10, so the rows
                // drawn next are numbered from 11.
                offset = limit * pageNo;
                refreshModel(offset);
            }
        }
    }

    /**
     * Runs the same query again with the current filter values and replaces the model; the offset
     * parameter only seeds indexSearch.
     */
    void refreshModel(int offset) {
        this.indexSearch = offset + 1;
        modelList.clear();

        int totalSize = 0;
        List<JournalSubs> list = null;

        try {
            TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean(
                    "UTTransactionEngine");
            list = transactionEngine.getHoldUnholdJournal(customerCif.getValue(), accountNumber.getValue(),
                    orderNo.getValue());

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        paging.setTotalSize(totalSize);
        modelList = new ListModelList(list);
        gridSearchResult.setModel(modelList);
    }

}
