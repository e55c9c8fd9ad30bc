/*
 * Lists the signed-in user's own pending upload-SID submissions and links each one to a read-only
 * detail page. doAfterCompose registers this window as the parent's summary window, then loads
 * pending CREATE_UPLOAD_SID transactions for the current user ID from the AVM engine into the
 * grid. The row renderer deserializes each transaction: a SingleIdentityFile row gets a file-name
 * link, the submitter and the formatted submit time, and any other row is detached. The link's
 * click handler opens the detail page with the map that getArgs built when the row was drawn. The
 * shared formatter is used both for the grid's time cell and for the trxDate argument.
 */
package draritor.avantrade.foundation.web.singleidentity.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SingleIdentityFile;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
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

public class UploadSidOutgoingComposer extends CommonComposer {

    private static final long serialVersionUID = 449577081977436000L;

    private Window winUploadSidOutgoing;
    /**
     * The enclosing approval window; detail pages reach back to this summary window through it.
     */
    private AbstractMainWindowApproval parent;
    private Grid gridFile;
    private SimpleListModel transactionDocsModelList;
    /**
     * Resource key, not a path; createDataLink resolves it through ResourceHelper when the link is
     * clicked.
     */
    private static final String ZUL_APPROVE_SUBMIT_PAGE_NAME = "zul.sidUploadOutgoingDetail";
    /**
     * The date pattern is read from the foundation resources; each composer keeps its own
     * formatter, since SimpleDateFormat is not thread-safe.
     */
    private final SimpleDateFormat format = new SimpleDateFormat(ResourceHelper.getFoundationResource("date.format.authorizationformat"));
    /**
     * Static, so it is looked up once when the class is first initialized and shared by every
     * instance.
     */
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

    @SuppressWarnings("unchecked")
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        parent = (AbstractMainWindowApproval) winUploadSidOutgoing.getParent();
        // Registered as the summary window, which the detail composers' back buttons return to
        // through getWinSummary.
        parent.setWinSummary(winUploadSidOutgoing);
        gridFile.setRowRenderer(getSubmitRowRenderer());

        // Limits the grid to transactions that the current user submitted with the
        // CREATE_UPLOAD_SID type code.
        UUID submitterid = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType = TransactionType.CREATE_UPLOAD_SID.getCode();

        List<AVMApplicationData> resultList = avmEngine.getPendingTransactions(submitterid, trxType);

        transactionDocsModelList = new SimpleListModel(resultList);

        gridFile.setModel(transactionDocsModelList);

    }

    /**
     * Builds the detail page's arguments; when the payload deserializes to null, only AVMData and
     * title are set and filename, submitterName and trxDate are left out.
     */
    private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {

        Object serializedData = Serialization.deserializedObject(data.getSerializedData());

        SingleIdentityFile sidFile = (SingleIdentityFile) serializedData;

        Map<String, Object> args = new HashMap<String, Object>();

        if (sidFile != null) {

            args.put("filename", sidFile.getFilename());
            args.put("submitterName", sidFile.getLastUpdatedBy());
            // Formatted with the pattern from the date.format.authorizationformat resource rather
            // than passed as a Date.
            args.put("trxDate", format.format(data.getSubmitTime()));
        }

        // Read back under this key by UploadSidOutgoingDetailComposer.doAfterCompose.
        args.put("AVMData", data);
        args.put("title", CommonFns.getLabel("lbl.sid.upload.title.outgoing"));

        return args;
    }

    /**
     * The args map is built once when the row is rendered and captured by the listener, so a click
     * reuses those values.
     */
    private A createDataLink(final SingleIdentityFile sub, final String zulName, final Map<String, Object> args) {
        A link = new A(sub.getFilename());
        link.addEventListener("onClick", new SerializableEventListener() {

            private static final long serialVersionUID = 2897471102210605963L;

            public void onEvent(Event arg0) throws Exception {
                String eventName = arg0.getName();
                // The listener is registered only for onClick, so this check always passes for
                // events delivered to it.
                if (eventName.equals("onClick")) {
                    navigateTo(ResourceHelper.getFoundationResource(zulName), args, winUploadSidOutgoing);
                }
            }
        });
        return link;
    }

    private SerializableRowRenderer getSubmitRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = -5651408156818184691L;

            public void render(Row arg0, Object arg1) throws Exception {
                renderRow(arg0, (AVMApplicationData) arg1);
            }

            private void renderRow(Row row, AVMApplicationData data) throws DraritorException {

                // Each row's payload is deserialized here and a second time in getArgs.
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());

                // Rows whose payload is not a SingleIdentityFile are detached from the grid and
                // get no cells.
                if (serializedData instanceof SingleIdentityFile) {

                    SingleIdentityFile sub = (SingleIdentityFile) serializedData;

                    // Cells are added in order: file link, submitter, then submit time.
                    createDataLink(sub, ZUL_APPROVE_SUBMIT_PAGE_NAME, getArgs(data)).setParent(row);

                    String submitterName = sub.getLastUpdatedBy();

                    new Label(submitterName).setParent(row);
                    new Label(format.format(data.getSubmitTime())).setParent(row);
                } else {
                    row.setParent(null);
                    row = null;
                }

            }

        };
    }
}
