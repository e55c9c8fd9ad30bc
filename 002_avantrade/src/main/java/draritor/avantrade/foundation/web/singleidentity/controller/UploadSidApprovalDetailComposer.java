/*
 * Shows one pending single-identity upload to an approver and lets them approve or reject it.
 * doAfterCompose registers the window with its enclosing approval window, deserializes the
 * AVMApplicationData passed in under "AVMData", and lists its uploads in a paged grid with CIF and
 * SID columns. The Approve and Reject buttons each open a confirmation dialog with a map holding
 * the "Action" key. confirmDialogDoYes reads that same key to call the single-identity engine's
 * authorize or reject step. On success it moves to the notify page; on a failed return code or a
 * DraritorException it shows the common error label instead. Reject first requires a non-empty
 * rejection note.
 */
package draritor.avantrade.foundation.web.singleidentity.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.controller.ComponentValidation;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ReturnCode;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.domain.SingleIdentityUpload;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SingleIdentityEngine;
import draritor.avantrade.foundation.model.resources.MessageHelper;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.Window;

public class UploadSidApprovalDetailComposer extends CommonComposer {

    private static final long serialVersionUID = 5418493407435153822L;


    private static final Logger log = LogManager.getLogger(UploadSidApprovalDetailComposer.class);

    /**
     * None of the component fields are assigned in this class, and neither is arg; they are read
     * only after super.doAfterCompose has run.
     */
    private Window winsidUploadFileApprovalDetail;
    /**
     * The enclosing approval window, which holds both the summary and detail windows; the back
     * button returns to its summary window.
     */
    private AbstractMainWindowApproval parent;
    private Textbox txtRejectionNote;
    private Label errRejectionNoteEmpty;
    private Label errCommonError;
    /**
     * Kept from doAfterCompose so that confirmDialogDoYes can pass the same pending transaction to
     * the engine.
     */
    private AVMApplicationData avmData;
    private Grid gridListSid;
    private ListModelList sidListModel;

    /**
     * Bean name used to fetch the engine from the application context on each confirmation.
     */
    private static final String ENGINE_ID = "singleIdentityEngine";
    private static final String MODULE_NAME = "SingleIdentity";

    /**
     * Key and values shared by the button handlers, which put them into the dialog map, and by
     * confirmDialogDoYes, which compares them with equals.
     */
    private static final String Action = "Action";
    private static final String Approve = "Approve";
    private static final String Reject = "Reject";

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        // Must run first, since the window, grid and arg fields are read right after.
        super.doAfterCompose(comp);
        // The detail window must sit directly inside an AbstractMainWindowApproval, or this cast
        // throws ClassCastException.
        parent = (AbstractMainWindowApproval) winsidUploadFileApprovalDetail.getParent();
        parent.setWinDetail(winsidUploadFileApprovalDetail);

        // Whoever opens this page must supply the pending transaction under the "AVMData" key; its
        // serialized payload is expected to be a SingleIdentityFile.
        avmData = (AVMApplicationData) arg.get("AVMData");
        Object serializedData = Serialization.deserializedObject(avmData.getSerializedData());
        SingleIdentityFile sidFile = (SingleIdentityFile) serializedData;

        // Each element of the file's upload list becomes one grid row, drawn by the renderer set
        // on the next line.
        sidListModel = new ListModelList(sidFile.getSidUploads());
        gridListSid.setRowRenderer(createGridRowRenderer());
        gridListSid.setModel(sidListModel);

        // Page size comes from the RECORD_PER_PAGE system parameter, so the grid pages the upload
        // list instead of showing it all at once.
        gridListSid.setPageSize(getRecordSize());
    }

    /**
     * Adds two cells per row, CIF and then SID, so the cells fill the grid's columns in that
     * order.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 1L;

            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (SingleIdentityUpload) data);
            }

            private void renderDataRow(Row row, SingleIdentityUpload sid) throws DraritorException {
                new Label(sid.getCIF()).setParent(row);
                new Label(sid.getSID()).setParent(row);
            }
        };
    }

    /**
     * Reads the RECORD_PER_PAGE system parameter and parses its text as an int; for example, a
     * stored "25" gives 25 rows per page.
     */
    private int getRecordSize() {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext()
                .getBean("ReferenceLookupEngine");
        // The default of 10 is kept only when the lookup throws DraritorException.
        int size = 10;
        try {
            SysParam sysParam = refEngine.getSysParamById(SysParamId.RECORD_PER_PAGE);
            size = Integer.valueOf(sysParam.getParamValue());
        } catch (DraritorException e) {
            log.error(e.getMessage(), e);
        }
        return size;
    }

    public void onClick$btnBack(Event e) {
        backTo(parent.getWinSummary(), winsidUploadFileApprovalDetail);
    }

    /**
     * When action is neither Approve nor Reject, or avmData is null, nothing is called and the
     * page stays as it is.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void confirmDialogDoYes(Map<String, Object> args) {
        String action = (String) args.get(Action);
        if (action.equals(Approve)) {

            // Arguments for the notify page: the create page name from the parent, a title, and,
            // on success only, the Notification text.
            Map<String, Object> args2 = new HashMap<String, Object>();
            args2.put("zul", parent.getCreateZul());
            args2.put("title", CommonFns.getLabel("lbl.foundation.upload.sid.approvenotify"));

            if (avmData != null) {
                try {

                    // Deserialized again here only to read the file name for the success message.
                    SingleIdentityFile avm = (SingleIdentityFile) Serialization.deserializedObject(avmData.getSerializedData());

                    SingleIdentityEngine engine = (SingleIdentityEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

                    // The return code decides the outcome; an error code keeps the user on this
                    // page.
                    ReturnCode returnCode = engine.authorizeSid(avmData);
                    if (!returnCode.isError()) {

                        // Message arguments are the transaction type's command description, the
                        // module name and the uploaded file name.
                        args2.put("Notification", CommonFns.getLabel("msg.common.approvesuccess",
                                new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, avm.getFilename()}));

                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args2, winsidUploadFileApprovalDetail);
                    } else {
                        // Made visible and scrolled into view so that a failure further down a
                        // long grid is still seen; the text comes from the return code.
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(returnCode));
                    }

                } catch (DraritorException e1) {
                    // The exception path shows the same label, but the text is looked up from the
                    // exception's code.
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
                }
            }
        } else if (action.equals(Reject)) {

            Map<String, Object> args3 = new HashMap<String, Object>();
            args3.put("zul", parent.getCreateZul());
            args3.put("title", CommonFns.getLabel("lbl.foundation.upload.sid.rejectnotify"));

            if (avmData != null) {
                try {

                    SingleIdentityFile avm = (SingleIdentityFile) Serialization.deserializedObject(avmData.getSerializedData());

                    SingleIdentityEngine engine = (SingleIdentityEngine) ContextHelper.getApplicationContext().getBean(ENGINE_ID);

                    // The note is read from the textbox at confirm time, so an edit made after the
                    // validation in onClick$btnReject is what gets sent.
                    ReturnCode returnCode = engine.rejectSid(avmData, txtRejectionNote.getValue(), avm);

                    if (!returnCode.isError()) {

                        args3.put("Notification", CommonFns.getLabel("msg.common.rejectsuccess",
                                new Object[]{TransactionType.getCommandDescription(avmData.getTrxType()), MODULE_NAME, avm.getFilename()}));

                        navigateTo(ResourceHelper.getFoundationResource("zul.notify"), args3, winsidUploadFileApprovalDetail);
                    } else {
                        errCommonError.setVisible(true);
                        Clients.scrollIntoView(errCommonError);
                        errCommonError.setValue(MessageHelper.getMessage(returnCode));
                    }

                } catch (DraritorException e1) {
                    errCommonError.setVisible(true);
                    Clients.scrollIntoView(errCommonError);
                    errCommonError.setValue(MessageHelper.getMessage(e1.getCode()));
                }
            }

        }
    }

    public void onClick$btnApprove(Event e) {
        // Hides any error left from an earlier attempt before the new confirmation; approval needs
        // no input check.
        errCommonError.setVisible(false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Action, Approve);
        showConfirmDialog(CommonFns.getLabel("msg.common.approveconfirmation"), map);
    }

    /**
     * Returns false when the rejection note is empty; the error label is passed to the check
     * together with the textbox.
     */
    private boolean doValidate() {
        boolean flag = true;

        if (ComponentValidation.isEmptyTextbox(txtRejectionNote, errRejectionNoteEmpty)) {
            flag = false;
        }

        return flag;
    }

    public void onClick$btnReject(Event e) {
        errCommonError.setVisible(false);
        // The confirmation dialog opens only when a rejection note has been entered, so
        // confirmDialogDoYes never sees Reject without one at click time.
        if (doValidate()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(Action, Reject);
            showConfirmDialog(CommonFns.getLabel("msg.common.rejectconfirmation"), map);
        }
    }

}
