/*
 * Backs a popup where the user searches branches by code and name, picks one by radio button and
 * adds it as a branch quota. A search first counts the matches, then loads one page of at most
 * limit rows into the grid; paging events reload the grid at the new offset. Add copies the
 * selected branch's code, name and id into the passed "object" branch and rejects a branch already
 * present in the passed "branchModelList". It then notifies the caller and closes. The fields
 * offset, limit, totalSize and indexSearch are shared by search, paging and the row renderer so
 * that rows are numbered across pages.
 */
package draritor.avantrade.fi.web.product.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.fi.model.domain.BranchQuota;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.LookupDetail;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.LookupEngine;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Radio;
import org.zkoss.zul.Radiogroup;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

@SuppressWarnings({ "serial", "rawtypes" })
/**
 *
 * Add branch quota within FI Product Create/Edit
 */
public class FIProductAddBranchQuotaComposer extends CommonSearchComposer {
    private static final Logger logger = LogManager
            .getLogger(FIProductAddBranchQuotaComposer.class);

    private static final long serialVersionUID = 6902398858041904022L;
    private Window winCommonSearchBranchCode;
    // Radio group in which each rendered row adds one radio.
    private Radiogroup rgrSearchResult;
    private Textbox txtBranchCode;
    private Textbox txtBranchName;
    // Running row number shown in the grid's second column. A new search sets it to 1 and a page
    // change sets it to offset + 1; each rendered row then increments it.
    private int indexSearch;
    private Paging paging;
    // Zero-based index of the first row requested from the lookup engine, equal to limit times the
    // active page.
    private int offset;
    private int limit;
    // Match count from the last successful count lookup; it sets the pager's total and so its
    // number of pages.
    private int totalSize = 0;
    private Label errBranchAlreadyExists;
    protected ListModelList modelListBranch;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // Page size from RECORD_PER_PAGE, or 10 when the parameter is absent or the lookup throws
        // DraritorException. A non-numeric value is not caught.
        limit = getRecordSize();

        // The grid starts with an empty model until the first search replaces it.
        modelList = new ListModelList();
        gridSearchResult.setRowRenderer(createGridRowRenderer());
    }

    public void onClick$btnCancel(Event e) {
        winCommonSearchBranchCode.onClose();
    }

    public void onClick$btnAdd(Event e) {

        // An index of -1 means no radio is selected; Add then does nothing and the popup stays
        // open.
        if (rgrSearchResult.getSelectedIndex() != -1) {
            if (doValidate()) {
                Branch branch = (Branch) arg.get("object");

                // The selected radio's index is used as a position in the current page's model.
                Branch branchData = (Branch) modelList.get(rgrSearchResult
                        .getSelectedIndex());
                branch.setBranchCode(branchData.getBranchCode());
                branch.setBranchName(branchData.getBranchName());
                branch.setBranchId(branchData.getBranchId());

                FIProductBranchQuotaPopupInterface caller = (FIProductBranchQuotaPopupInterface) arg
                        .get("caller");
                if (caller != null) {
                    // The caller receives the search-result branch, not the passed "object"
                    // branch.
                    caller.doAfterAddBranchQuota(branchData);
                }
                winCommonSearchBranchCode.onClose();
            }
        }
    }

    public boolean doValidate() {
        // The label is hidden first so that an earlier failure message does not linger when this
        // check passes.
        errBranchAlreadyExists.setVisible(false);

        ListModelList list = (ListModelList) arg.get("branchModelList");
        if (list != null) {
            List<?> objects = list.getInnerList();
            // Only BranchQuota entries are compared, by branch id; other element types are
            // skipped. For example, if the list already holds a quota whose branch id equals the
            // selected branch's id, the error label is shown and scrolled into view and Add is
            // refused.
            for (Object o : objects) {
                if (o instanceof BranchQuota) {
                    BranchQuota branchQuota = (BranchQuota) o;
                    Branch selectedBranch = (Branch) modelList.get(rgrSearchResult
                            .getSelectedIndex());

                    if (branchQuota.getBranchId().equals(selectedBranch.getBranchId())) {
                        errBranchAlreadyExists.setVisible(true);
                        Clients.scrollIntoView(errBranchAlreadyExists);
                        return false;
                    }
                }
            }
        }
        
        return true;
    }

    public void onClick$btnSearch(Event e) {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        // A new search restarts numbering at 1 and fetches from the first row.
        indexSearch = 1;
        offset = 0;
        try {
            // If counting throws, the error is only logged and totalSize keeps its previous value.
            totalSize = (int) refEngine.countBranchByCodeName(txtBranchCode.getValue(), txtBranchName.getValue());
        } catch (DraritorException je) {
            logger.error(je.getMessage(), je);
        }

        search();
    }

    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 8543882428110463206L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Branch) data);
            }

            private void renderDataRow(Row row, Branch branch) {

                UUID branchId = branch.getBranchId();
                String branchCode = branch.getBranchCode();

                Radio rdo = new Radio();
                // The radio's value is the branch id as text.
                rdo.setValue(branchId.toString());
                rdo.setParent(row);

                // Numbering continues across pages: with limit 10, page index 2 starts at offset
                // 20, so its rows show 21 to 30.
                new Label(indexSearch++ + "").setParent(row);
                new Label(branchCode).setParent(row);
                new Label(branch.getBranchName()).setParent(row);
            }
        };

    }

    protected void search() {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        List<Branch> list = null;
        try {
            list = refEngine.listBranchByCodeName(txtBranchCode.getValue(), txtBranchName.getValue(), offset, limit);
        } catch (DraritorException je) {
            logger.error(je.getMessage(), je);
        }
        // The pager is set to the current page size and total, then reset to the first page to
        // match the freshly loaded rows.
        paging.setPageSize(limit);
        paging.setTotalSize(totalSize);
        paging.setParent(divSearchResult);
        paging.addEventListener("onPaging", new OnPagingEventListener());
        paging.setActivePage(0);
        paging.setDetailed(true);

        modelList = new ListModelList(list);
        gridSearchResult.setModel(modelList);

        divSearchResult.setVisible(true);
    }

    public final class OnPagingEventListener implements
            SerializableEventListener {
        private static final long serialVersionUID = -5379527124668230145L;

        public void onEvent(Event event) throws Exception {
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                // For example, limit 10 and active page 2 give offset 20.
                offset = limit * pageNo;
                refreshModel(offset);
            }
        }

    }

    // Reloads one page starting at offset. The search texts are read again from the boxes, so
    // edits made after Search apply to the pages fetched later.
    void refreshModel(int offset) {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");

        // Keeps row numbers continuous with the earlier pages.
        indexSearch = offset + 1;
        modelList.clear();

        List<Branch> list = null;
        try {
            list = refEngine.listBranchByCodeName(txtBranchCode.getValue(), txtBranchName.getValue(), offset, limit);
        } catch (DraritorException je) {
            logger.error(je.getMessage(), je);
        }

        paging.setTotalSize(totalSize);
        modelList = new ListModelList(list);
        gridSearchResult.setModel(modelList);
    }

    /**
     * Returns the lookup value of the given lookup detail, or an empty string.
     */
    public String getLookupValue(UUID lookupDetailId) {
        // Lookup errors are logged rather than thrown, so callers always get a string back.
        LookupEngine lookupEngine = (LookupEngine) ContextHelper
                .getApplicationContext().getBean("lookupEngine");
        String lookupValue = "";
        LookupDetail lookupDetail = null;

        try {
            lookupDetail = lookupEngine.loadLookupdetail(lookupDetailId);
            if (lookupDetail != null) {
                lookupValue = lookupDetail.getLookupValue();
            }
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }
        return lookupValue;
    }

    private int getRecordSize() {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
                .getApplicationContext().getBean("ReferenceLookupEngine");
        int size = 10;

        try {
            SysParam sysParam = refEngine
                    .getSysParamById(SysParamId.RECORD_PER_PAGE);
            if (sysParam != null) {
                size = Integer.valueOf(sysParam.getParamValue());
            }
        } catch (DraritorException e) {
            logger.error(e.getMessage(), e);
        }

        return size;
    }
}
