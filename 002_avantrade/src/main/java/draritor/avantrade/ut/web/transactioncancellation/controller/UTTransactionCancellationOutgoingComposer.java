/*
 * Lists the cancellation requests that the logged-in user has pending in the approval engine, one
 * grid row per request. Each item's serialized payload is deserialized during rendering. Items
 * that hold a Cancellation get a link showing the first transaction's number, followed by its
 * date, type, creator and submit time. Clicking the link opens the outgoing detail page with the
 * cancellation, the raw approval record and its remarks. Items holding anything else are removed
 * from the grid.
 */
package draritor.avantrade.ut.web.transactioncancellation.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.Cancellation;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.scheduler.model.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionCancellationOutgoingComposer extends CommonGridComposer {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager
            .getLogger(UTTransactionCancellationOutgoingComposer.class);

    /**
     * Resource key, resolved only when a link is clicked, for the detail page opened from a row.
     */
    private static final String ZUL_OUTGOING_DETAIL = "zul.utTransactionCancellationOutgoingDetail";
    /**
     * Date-time pattern, because both the transaction date and the submit time are shown from it.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
            .getDateTimeFormat());
    
    /**
     * Approval main window that hosts this list; detail navigation happens within it.
     */
    private AbstractMainWindowApproval parent;
    
    private Window winUTTransactionCancellationOutgoing;

    @Override
    public void doAfterCompose(Component comp) throws Exception {

        // Must run first so the window and the inherited grid and model fields are wired before
        // use.
        super.doAfterCompose(comp);
        parent = (AbstractMainWindowApproval) winUTTransactionCancellationOutgoing.getParent();
        parent.setWinSummary(winUTTransactionCancellationOutgoing);

        // Pending items are filtered by the logged-in user's id and the cancellation-creation
        // transaction type code, so other kinds of approval never reach the renderer from this
        // query.
        try {
            UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
            int trxType = TransactionType.CREATE_TRANSACTION_CANCELLATION.getCode();

            AVMEngine engine = ContextHelper.getBean(AVMEngine.class);

            List<AVMApplicationData> result = engine.getPendingTransactions(userId, trxType);

            // Wrapping the result in a ListModelList makes the grid render each item through
            // createGridRowRenderer.
            modelList = new ListModelList(result);
            gridResult.setModel(modelList);
        } catch (DraritorException ex) {
            logger.error(ex.getMessage(), ex);
            throw ex;
        }
    }

    @Override
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (AVMApplicationData) data);
            }

            // Only the first transaction in the cancellation supplies the row's number, date and
            // type.
            private void renderDataRow(Row row, AVMApplicationData data) throws DraritorException {
                Object serialized = Serialization.deserializedObject(data.getSerializedData());
                if (serialized instanceof Cancellation) {
                    Cancellation cancel = (Cancellation) serialized;

                    // Arguments are built once per row at render time and captured by the click
                    // listener, so the detail page gets the data as deserialized when the row was
                    // drawn.
                    final Map<String, Object> args = getArgs(data);
                    Transaction trx = cancel.getTransactions().get(0);

                    A code = new A(trx.getTrxNo());
                    code.addEventListener("onClick", new SerializableEventListener() {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void onEvent(Event event) throws Exception {
                            // The listener is added only for onClick; the name check keeps it
                            // inert for any other event.
                            if (event.getName().equals("onClick")) {
                                navigateTo(
                                        ResourceHelper.getUtResource(ZUL_OUTGOING_DETAIL),
                                        args,
                                        winUTTransactionCancellationOutgoing);
                            }
                        }
                    });
                    code.setParent(row);
                    new Label(sdf.format(trx.getTrxDate())).setParent(row);
                    new Label(TrxType.fromInt(trx.getTrxType()).getDescription()).setParent(row);
                    new Label(cancel.getCreatedBy()).setParent(row);
                    new Label(sdf.format(data.getSubmitTime())).setParent(row);
                } else {
                    // A payload that is not a Cancellation gets no cells, and its row is detached
                    // from the grid so it is not shown.
                    row.setParent(null);
                    row = null;
                }
            }
        };
    }

    /**
     * Deserializes the payload again and casts it to Cancellation; it is only called from the
     * branch that has already confirmed that type.
     */
    private Map<String, Object> getArgs(AVMApplicationData data) {
        Object serialized = Serialization.deserializedObject(data.getSerializedData());
        Cancellation cancel = (Cancellation) serialized;

        Map<String, Object> args = new HashMap<String, Object>();
        args.put("cancellation", cancel);
        args.put("AVMData", data);
        // The approval record's remarks are passed as the note shown on the detail page.
        args.put("note", data.getRemarks());
        return args;
    }
}
