/*
 * Shows the uploads of one of the current user's pending submissions in a read-only, paged grid.
 * doAfterCompose registers the window as the parent's detail window and reads the transaction
 * passed under "AVMData". It deserializes the transaction's payload to a SingleIdentityFile and
 * lists its uploads with CIF and SID columns. The page offers only a back button to the summary
 * window.
 */
package draritor.avantrade.foundation.web.singleidentity.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.domain.SingleIdentityUpload;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UploadSidOutgoingDetailComposer extends CommonComposer {

    private static final long serialVersionUID = -3149247774674357835L;

    private static final Logger log = LogManager.getLogger(UploadSidOutgoingDetailComposer.class);

    private Window winsidUploadFileOutgoingDetail;
    private AbstractMainWindowApproval parent;
    private Grid gridListSid;
    private ListModelList sidListModel;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        // The detail window must sit directly inside an AbstractMainWindowApproval, or this cast
        // throws ClassCastException.
        parent = (AbstractMainWindowApproval) winsidUploadFileOutgoingDetail.getParent();
        parent.setWinDetail(winsidUploadFileOutgoingDetail);

        // Supplied by UploadSidOutgoingComposer.getArgs; it is used only here and is not kept in a
        // field.
        AVMApplicationData data = (AVMApplicationData) arg.get("AVMData");
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        SingleIdentityFile sidFile = (SingleIdentityFile) serializedData;

        // One grid row per entry in the file's upload list.
        sidListModel = new ListModelList(sidFile.getSidUploads());
        gridListSid.setRowRenderer(createGridRowRenderer());
        gridListSid.setModel(sidListModel);

        // Page size comes from the RECORD_PER_PAGE system parameter.
        gridListSid.setPageSize(getRecordSize());
    }

    /**
     * Adds two cells per row, CIF and then SID.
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
     * Parses the RECORD_PER_PAGE parameter's text as an int; for example, a stored "20" gives 20
     * rows per page.
     */
    private int getRecordSize() {
        ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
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
        // Returns to the summary window that UploadSidOutgoingComposer registered with the parent.
        backTo(parent.getWinSummary(), winsidUploadFileOutgoingDetail);
    }
}
