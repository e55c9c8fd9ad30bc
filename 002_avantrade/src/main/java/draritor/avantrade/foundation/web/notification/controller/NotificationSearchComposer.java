/*
 * Drives a search screen for notification messages with paged results. After compose, the two
 * filter dropdowns are filled from the notification and reference lookup engines, and the page
 * size is read from a system parameter. Pressing Search captures the selected filters, counts the
 * matches and calls search(), which loads the first page, configures the paging bar and shows the
 * result area. Later page changes go through OnPagingEventListener, which sets offSet and calls
 * refreshModel with the stored filters. The row renderer numbers the rows from indexSearch, which
 * each load resets to the number of the page's first row.
 */
package draritor.avantrade.foundation.web.notification.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSearch;
import draritor.avantrade.common.controller.CommonSearchComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.Group;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.notification.constant.BooleanStatus;
import draritor.avantrade.notification.domain.NotificationMapping;
import draritor.avantrade.notification.domain.NotificationMessage;
import draritor.avantrade.notification.engine.NotificationEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Listbox;
import org.zkoss.zul.Listitem;
import org.zkoss.zul.Paging;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;
import org.zkoss.zul.event.PagingEvent;

/**
 * This is composer class for notification search.
 * 
 */
public class NotificationSearchComposer extends CommonSearchComposer {
    private static final long serialVersionUID = -5694517785603520162L;

    private static final Logger log = LogManager.getLogger(NotificationSearchComposer.class);

    private Window winNotificationSearch;

    private AbstractMainWindowSearch parent;

    private Listbox cmbNotificationType;
    private Listbox cmbGroup;

    /**
     * Running row number for the first grid column. It is set to the first row's number before
     * each load and advanced once per rendered row, so page 3 with a limit of 10 starts at 21.
     */
    private int indexSearch;

    /**
     * Zero-based index of the first row to fetch. It is 0 after Search and pageNo * limit after a
     * page change.
     */
    private int offSet;
    /**
     * Rows per page, taken from getRecordSize during compose and used both as the query size and
     * as the paging bar's page size.
     */
    private int limit;

    private Paging paging;
    /**
     * Total match count taken once at Search. Every later page load reuses it as the paging total.
     */
    private int countPaging;
    /**
     * Filters captured when Search is pressed and reused on every page change.
     */
    private UUID searchMappingId;
    private UUID searchRecipientId;

    /**
     * Shared integer pattern read from the foundation resource bundle and applied to the
     * alert-before and alert-after columns.
     */
    private static final NumberFormat numberFormatInteger = new DecimalFormat(
            ResourceHelper.getFoundationResource("format.decimal.int"));

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The window must sit inside an AbstractMainWindowSearch, or this cast fails. The parent
        // is then given this window as its search window.
        parent = (AbstractMainWindowSearch) winNotificationSearch.getParent();
        parent.setWinSearch(winNotificationSearch);
        initNotificationMapping();
        initGroup();
        // limit must be set here, before any search, because both the query and the offset
        // calculation use it.
        limit = getRecordSize();
        // modelList and gridSearchResult are inherited. The renderer is installed before any model
        // is set.
        modelList = new ListModelList();
        gridSearchResult.setRowRenderer(createGridRowRenderer());
    }

    /**
     * Each item stores the whole NotificationMapping as its value, so a search can later read the
     * mapping id from the selected item.
     */
    private void initNotificationMapping() {
        NotificationEngine notificationEngine = (NotificationEngine) ContextHelper.getApplicationContext().getBean(
                "notificationEngine");
        List<NotificationMapping> mappings = notificationEngine.listNotificationMapping();
        for (NotificationMapping mapping : mappings) {
            Listitem item = new Listitem();
            item.setLabel(mapping.getNotificationDescription());
            item.setValue(mapping);
            item.setParent(cmbNotificationType);
        }
    }

    /**
     * Items store only the group id as their value, which a search casts back to UUID and uses as
     * the recipient filter. If the lookup fails, the error is logged and the dropdown stays empty.
     */
    private void initGroup() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        try {
            List<Group> groups = new ListModelList(referenceLookupEngine.getGroups());
            for (Group group : groups) {
                Listitem item = new Listitem();
                item.setLabel(group.getGroupName());
                item.setValue(group.getGroupId());
                item.setParent(cmbGroup);
            }
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Starts a fresh search from the first page, with row numbering reset to 1 and offset 0. A
     * dropdown with nothing selected leaves its filter null.
     */
    public void onClick$btnSearch(Event event) throws DraritorException {
        NotificationEngine notificationEngine = (NotificationEngine) ContextHelper.getApplicationContext().getBean(
                "notificationEngine");
        indexSearch = 1;
        offSet = 0;
        UUID mappingId = null;
        UUID recipientId = null;
        if (ComponentValidation.isSelected(cmbNotificationType)) {
            mappingId = ((NotificationMapping) cmbNotificationType.getSelectedItem().getValue()).getMappingId();
        }
        if (ComponentValidation.isSelected(cmbGroup)) {
            recipientId = (UUID) cmbGroup.getSelectedItem().getValue();
        }
        // The filters are stored so that page changes query with the same values the count below
        // was taken for.
        searchMappingId = mappingId;
        searchRecipientId = recipientId;
        // The count is fetched only here. search() and every page change reuse countPaging rather
        // than recounting.
        countPaging = notificationEngine.countNotification(mappingId, recipientId);
        search();
    }

    /**
     * The offset argument only sets the starting row number. The query reads the offSet field, and
     * the model is replaced rather than updated in place.
     */
    void refreshModel(int offset) throws DraritorException {
        NotificationEngine notificationEngine = (NotificationEngine) ContextHelper.getApplicationContext().getBean(
                "notificationEngine");
        indexSearch = offset + 1;// row number of the first row on the page
        modelList.clear();

        UUID mappingId = null;
        UUID recipientId = null;
        if (ComponentValidation.isSelected(cmbNotificationType)) {
            mappingId = ((NotificationMapping) cmbNotificationType.getSelectedItem().getValue()).getMappingId();
        }
        if (ComponentValidation.isSelected(cmbGroup)) {
            recipientId = (UUID) cmbGroup.getSelectedItem().getValue();
        }
        // The query uses the offSet field, which the paging listener sets before calling this.
        // Filters are the ones captured at the last search, so they match the total counted
        // then.
        List<NotificationMessage> messages = notificationEngine.getNotification(searchMappingId, searchRecipientId,
                offSet, limit);

        paging.setTotalSize(countPaging);
        // The grid gets a new ListModelList holding only this page's rows, so it re-renders them
        // from the updated indexSearch.
        modelList = new ListModelList(messages);
        gridSearchResult.setModel(modelList);
    }

    /**
     * Handles paging event.
     * 
     */
    public final class OnPagingEventListener implements SerializableEventListener {
        private static final long serialVersionUID = 7395821348303956030L;

        @Override
        public void onEvent(Event event) throws Exception {
            // getActivePage is zero-based. For example, page index 2 with a limit of 10 gives
            // offSet 20, and the rows are numbered from 21.
            if (event instanceof PagingEvent) {
                PagingEvent pe = (PagingEvent) event;
                int pageNo = pe.getActivePage();
                offSet = pageNo * limit;
                refreshModel(offSet);// reload the rows of the selected page
            }
        }
    }

    /**
     * Loads one page with the dropdown selections as they are now, at the current offSet, and
     * resets the paging bar to its first page. Any exception is logged, and the result area is
     * then left unchanged.
     */
    protected void search() {
        NotificationEngine notificationEngine = (NotificationEngine) ContextHelper.getApplicationContext().getBean(
                "notificationEngine");
        try {
            UUID mappingId = null;
            UUID recipientId = null;
            if (ComponentValidation.isSelected(cmbNotificationType)) {
                mappingId = ((NotificationMapping) cmbNotificationType.getSelectedItem().getValue()).getMappingId();
            }
            if (ComponentValidation.isSelected(cmbGroup)) {
                recipientId = (UUID) cmbGroup.getSelectedItem().getValue();
            }
            List<NotificationMessage> messages = notificationEngine.getNotification(mappingId, recipientId, offSet,
                    limit);
            paging.setTotalSize(countPaging);
            paging.setPageSize(limit);
            paging.setActivePage(0);
            paging.setDetailed(true);
            paging.addEventListener("onPaging", new OnPagingEventListener());
            // The paging bar is placed in the result area, which is made visible only after the
            // rows and paging bar are set.
            paging.setParent(divSearchResult);
            modelList = new ListModelList(messages);
            gridSearchResult.setModel(modelList);
            divSearchResult.setVisible(true);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Reads the RECORD_PER_PAGE system parameter as an integer page size.
     */
    private int getRecordSize() {
        ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");

        // Falls back to 10 rows when the lookup throws DraritorException. A non-numeric parameter
        // value throws NumberFormatException, which is not caught here.
        int size = 10;
        try {
            SysParam sysParam = referenceLookupEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
        return size;
    }

    /**
     * Builds one row per NotificationMessage, with columns in a fixed order: number, description,
     * group, field, alert before, alert after, message, status, workspace flag and email flag.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 349309496834438481L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (NotificationMessage) data);
            }

            private void renderDataRow(Row row, NotificationMessage message) {

                ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
                        .getApplicationContext().getBean("ReferenceLookupEngine");

                // The post-increment shows the current number and then advances it, so the next
                // rendered row gets the next number.
                new Label(indexSearch++ + "").setParent(row);
                new Label(message.getNotificationDescription()).setParent(row);
                try {
                    // The group is looked up for each row. A missing group or a failed lookup
                    // still adds an empty label, so the later columns stay aligned.
                    Group group = referenceLookupEngine.getGroupById(message.getRecipientId());
                    if (group != null) {
                        new Label(group.getGroupName()).setParent(row);
                    } else {
                        new Label().setParent(row);
                    }
                } catch (DraritorException je) {
                    log.error(je.getMessage(), je);
                    new Label().setParent(row);
                }
                new Label(message.getFieldDescription()).setParent(row);
                new Label(numberFormatInteger.format(message.getAlertBefore())).setParent(row);
                new Label(numberFormatInteger.format(message.getAlertAfter())).setParent(row);
                new Label(message.getMessage()).setParent(row);
                // The isActive value is narrowed to short for the Status lookup. The two flags are
                // int values mapped to descriptions through BooleanStatus.
                new Label(Status.getStatus((short) message.getIsActive()).toString()).setParent(row);
                new Label(BooleanStatus.fromInt(message.getAllowWorkspace()).getDescription()).setParent(row);
                new Label(BooleanStatus.fromInt(message.getAllowEmail()).getDescription()).setParent(row);
            }

        };
    }
}
