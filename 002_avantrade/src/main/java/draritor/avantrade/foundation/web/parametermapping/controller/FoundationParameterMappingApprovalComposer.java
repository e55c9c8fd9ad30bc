/*
 * Lists parameter mapping changes that wait for the signed-in user's approval, split into a create
 * grid and an update grid. doAfterCompose fetches the pending items of both transaction types from
 * the approval engine, keeps those whose serialized payload deserializes to a ParameterMapping,
 * and gives each grid its list. Each row shows the mapping code as a link, the submitter and the
 * action time. Clicking the link opens a detail page with arguments from getArgs for creates or
 * getEditArgs for updates; getEditArgs adds the currently stored mapping as old values for
 * comparison. Close shuts the active desktop window.
 */
package draritor.avantrade.foundation.web.parametermapping.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.Status;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.ParameterMapping;
import draritor.avantrade.foundation.model.engine.ParameterMappingEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.SessionManager;
import draritor.infinity.web.ui.DefaultDesktop;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.xel.fn.CommonFns;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

/**
 * This class handles user events in the parameter mapping approval page.
 * 
 */
public class FoundationParameterMappingApprovalComposer extends CommonComposer {

    private static final long serialVersionUID = 2654904391324711822L;

    /**
     * Approval main window holding this page, which is registered with it as its summary window.
     */
    private AbstractMainWindowApproval parent;

    private Window winParameterMappingApproval;

    private Grid grdParameterMappingCreate;
    private Grid grdParameterMappingEdit;

    private SimpleListModel createModel;
    private SimpleListModel editModel;

    /**
     * Resource keys, not paths: each is resolved through the foundation resource bundle when a
     * link is clicked.
     */
    private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.parameterMappingApprovalDetail";

    private static final String ZUL_APPROVE_UPDATE_PAGE_NAME = "zul.parameterMappingApprovalEditDetail";

    /**
     * Resolved once, when the class is initialized, and shared by every instance.
     */
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

    /**
     * Formats action times both in the grid and in the trxDate argument passed to the detail
     * pages.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    @SuppressWarnings("unchecked")
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        // This window must sit inside an AbstractMainWindowApproval, or the cast fails.
        parent = (AbstractMainWindowApproval) winParameterMappingApproval.getParent();
        parent.setWinSummary(winParameterMappingApproval);

        grdParameterMappingCreate.setRowRenderer(getRowRenderer());
        grdParameterMappingEdit.setRowRenderer(getEditRowRenderer());

        // The approver is the authenticated user. Results for both transaction types are combined
        // here and split by type below.
        UUID approverId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        List<AVMApplicationData> resultList = new ArrayList<AVMApplicationData>();
        resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId,
                TransactionType.CREATE_PARAMETER_MAPPING.getCode()));
        resultList.addAll(avmEngine.getPendingApprovalByApproverIdAndTrxType(approverId,
                TransactionType.UPDATE_PARAMETER_MAPPING.getCode()));

        List<AVMApplicationData> createList = new ArrayList<AVMApplicationData>();
        List<AVMApplicationData> editList = new ArrayList<AVMApplicationData>();
        // Each item is routed by its transaction type. Items of other types, and items whose
        // payload is not a ParameterMapping, end up in neither list.
        for (AVMApplicationData data : resultList) {
            int tType = data.getTrxType();
            if (tType == TransactionType.CREATE_PARAMETER_MAPPING.getCode()) {
                if (Serialization.deserializedObject(data.getSerializedData()) instanceof ParameterMapping) {
                    createList.add(data);
                }
            } else if (tType == TransactionType.UPDATE_PARAMETER_MAPPING.getCode()) {
                if (Serialization.deserializedObject(data.getSerializedData()) instanceof ParameterMapping) {
                    editList.add(data);
                }
            }
        }
        createModel = new SimpleListModel(createList);
        editModel = new SimpleListModel(editList);
        grdParameterMappingCreate.setModel(createModel);
        grdParameterMappingEdit.setModel(editModel);
    }

    /**
     * Handles argument about parameter mapping.
     * 
     * @param data
     *            AVMApplicationData that contains parameter object
     * @return argument map
     * @throws DraritorException
     */
    private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
        // A non-null payload of another type makes this cast throw. A null payload skips the
        // mapping keys, leaving only AVMData, title and trxDate.
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        ParameterMapping parameterMapping = (ParameterMapping) serializedData;
        Map<String, Object> args = new HashMap<String, Object>();
        if (parameterMapping != null) {
            args.put("mappingCode", parameterMapping.getMappingCode());
            args.put("mappingValue", parameterMapping.getDestinationValue());
            args.put("mappingDescription", parameterMapping.getDestinationDescription());
            args.put("avantradeValue", parameterMapping.getSourceValue());
            args.put("avantradeDescription", parameterMapping.getSourceDescription());
            args.put("status", Status.getStatus(parameterMapping.getStatus()).getLabel());

            // For a create the submitter is the creator; for anything else it is the last updater.
            if (data.getTrxType() == TransactionType.CREATE_PARAMETER_MAPPING.getCode()) {
                args.put("submitterName", parameterMapping.getCreatedBy());
            } else {
                args.put("submitterName", parameterMapping.getLastUpdatedBy());
            }
        }
        args.put("AVMData", data);
        args.put("title", CommonFns.getLabel("lbl.foundation.parametermapping.title.Approval"));
        args.put("trxDate", format.format(data.getActionTime()));
        return args;
    }

    private Map<String, Object> getEditArgs(AVMApplicationData data) throws DraritorException {
        // Builds the same new-value keys as getArgs plus old-prefixed keys, but no submitterName.
        // The old values come from the mapping currently stored under the same mapping code; if
        // none is found, the old keys are absent.
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        ParameterMapping parameterMapping = (ParameterMapping) serializedData;
        ParameterMapping oldParameterMapping = null;
        Map<String, Object> args = new HashMap<String, Object>();
        if (parameterMapping != null) {
            // The engine is looked up by bean name only when there is a payload to compare
            // against.
            ParameterMappingEngine parameterMappingEngine = (ParameterMappingEngine) ContextHelper.getApplicationContext()
                    .getBean("FoundationParameterMappingEngine");
            oldParameterMapping = parameterMappingEngine
                    .getParameterMappingByMappingCode(parameterMapping.getMappingCode());
            args.put("mappingCode", parameterMapping.getMappingCode());
            args.put("mappingValue", parameterMapping.getDestinationValue());
            args.put("mappingDescription", parameterMapping.getDestinationDescription());
            args.put("avantradeValue", parameterMapping.getSourceValue());
            args.put("avantradeDescription", parameterMapping.getSourceDescription());
            args.put("status", Status.getStatus(parameterMapping.getStatus()).getLabel());
        }
        if (oldParameterMapping != null) {
            args.put("oldMappingCode", oldParameterMapping.getMappingCode());
            args.put("oldMappingValue", oldParameterMapping.getDestinationValue());
            args.put("oldMappingDescription", oldParameterMapping.getDestinationDescription());
            args.put("oldAvantradeValue", oldParameterMapping.getSourceValue());
            args.put("oldAvantradeDescription", oldParameterMapping.getSourceDescription());
            args.put("oldStatus", Status.getStatus(oldParameterMapping.getStatus()).getLabel());
        }
        args.put("AVMData", data);
        args.put("title", CommonFns.getLabel("lbl.foundation.parametermapping.title.Approval"));
        args.put("trxDate", format.format(data.getActionTime()));
        return args;
    }

    /**
     * The args map is built when the row renders and captured by the listener, so the detail page
     * receives the values as of rendering, not as of the click.
     */
    private A createDataLink(final ParameterMapping parameterMapping, final String zulName,
            final Map<String, Object> args) {
        A link = new A(parameterMapping.getMappingCode());
        link.addEventListener("onClick", new SerializableEventListener() {

            private static final long serialVersionUID = -3743219410149066919L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals("onClick")) {
                    // Navigates to the resolved page path with the captured arguments, relative to
                    // this approval window.
                    navigateTo(ResourceHelper.getFoundationResource(zulName), args, winParameterMappingApproval);
                }
            }
        });
        return link;
    }

    /**
     * Update-grid renderer, which uses the last updater as the submitter and the update detail
     * page.
     */
    private SerializableRowRenderer getEditRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 162771443557620683L;

            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }

            private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
                // The payload is deserialized again for each row. getEditArgs also runs a mapping
                // lookup during rendering.
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof ParameterMapping) {
                    ParameterMapping parameterMapping = (ParameterMapping) serializedData;
                    String submitterName = parameterMapping.getLastUpdatedBy();

                    createDataLink(parameterMapping, ZUL_APPROVE_UPDATE_PAGE_NAME, getEditArgs(data)).setParent(row);
                    new Label(submitterName).setParent(row);
                    new Label(format.format(data.getActionTime())).setParent(row);
                } else {
                    // Detaches the row from the grid, so a payload of another type shows nothing.
                    row.setParent(null);
                    row = null;
                }
            }
        };
    }

    /**
     * Create-grid renderer, which uses the creator as the submitter and the submit detail page.
     */
    private SerializableRowRenderer getRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -2742958573462764040L;

            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }

            private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
                // The payload is deserialized again here, and the detail arguments are built at
                // render time.
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof ParameterMapping) {
                    ParameterMapping parameterMapping = (ParameterMapping) serializedData;
                    String submitterName = parameterMapping.getCreatedBy();

                    createDataLink(parameterMapping, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);
                    new Label(submitterName).setParent(row);
                    new Label(format.format(data.getActionTime())).setParent(row);
                } else {
                    row.setParent(null);
                    row = null;
                }
            }
        };
    }

    /**
     * Closes whichever window is active on the application desktop, which must be a DefaultDesktop
     * for the cast to succeed.
     */
    @Override
    public void onClick$btnClose(Event e) {
        ((DefaultDesktop) SessionManager.getAppDesktop()).closeActiveWindow();
    }
}
