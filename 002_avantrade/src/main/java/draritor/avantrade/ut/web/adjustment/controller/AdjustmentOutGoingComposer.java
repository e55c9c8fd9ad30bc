/*
 * Lists the signed-in user's pending create-UT-adjustment approval transactions in a grid and
 * links each one to its detail page. After composing, the window registers itself as the parent
 * approval window's summary, installs the row renderer and binds the pending items as the grid
 * model. While rendering, each item's serialized payload is deserialized. An OrderAdjustment
 * payload produces a row whose first cell is a link carrying the argument map built by getArgs,
 * and a payload of any other type removes its row.
 */
package draritor.avantrade.ut.web.adjustment.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.OrderAdjustment;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class AdjustmentOutGoingComposer extends CommonComposer {

    private static final long serialVersionUID = 1L;
    private AbstractMainWindowApproval parent;
    private Window winAdjustmentOutGoing;
    private Grid grdAdjustment;
    /**
     * Holds the raw AVMApplicationData items; they become OrderAdjustment objects only when a row
     * renders.
     */
    private SimpleListModel adjustmentModel;
    private final static String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.AdjustmentOutGoingDetail";
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    /**
     * Per-instance formatter for the adjustment date column, using the date-time pattern rather
     * than the date-only pattern the detail page uses.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        parent = (AbstractMainWindowApproval) winAdjustmentOutGoing.getParent();
        // Registering this window as the summary lets the detail composer's back button return
        // here through parent.getWinSummary().
        parent.setWinSummary(winAdjustmentOutGoing);
        grdAdjustment.setRowRenderer(getRowRenderer());

        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType = TransactionType.CREATE_UT_ADJUSTMENT.getCode();
        // Fetches only create-UT-adjustment transactions pending for the signed-in user; an empty
        // result gives an empty grid.
        List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
        
        adjustmentModel = new SimpleListModel(resultListCreate);
        grdAdjustment.setModel(adjustmentModel);
    }

    /**
     * Builds the argument map for the detail page. The detail composer reads the order under
     * "orderAdjustmetn" and the date under "AdjusmentDateDetail", so those key spellings must
     * match there. The cast fails for a non-OrderAdjustment payload, which is why renderRow checks
     * the type before calling this.
     */
    private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
        Object serializedData = Serialization.deserializedObject(data.getSerializedData());
        OrderAdjustment orderAdjustment = (OrderAdjustment) serializedData;

        Map<String, Object> args = new HashMap<>();
        args.put("orderAdjustmetn", orderAdjustment);
        args.put("lblCustomerCIFDetail", orderAdjustment.getCustomerCIF());
        args.put("lblCustomerNameDetail", orderAdjustment.getCustomerName());
        args.put("lblInvestmentAccountNoDetail", orderAdjustment.getInvAccountNo());
        args.put("branchNameDetail", orderAdjustment.getBranchName());
        args.put("AdjusmentDateDetail", orderAdjustment.getAdjustmentDate());
        args.put("SellingAgentName", orderAdjustment.getSellingAgentName());
        return args;
    }

    /**
     * The link text is the investment account number. The args map is built when the row renders,
     * so a click opens the detail page with the values captured at render time.
     */
    private A createDataLink(final OrderAdjustment orderAdjustment, final String zulName, final Map<String, Object> args)
            throws DraritorException {
        A link = new A(orderAdjustment.getInvAccountNo());
        link.addEventListener("onClick", new SerializableEventListener() {

            private static final long serialVersionUID = -8718639355249690807L;

            @Override
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals("onClick")) {
                    navigateTo(ResourceHelper.getUtResource(zulName), args, winAdjustmentOutGoing);
                }
            }
        });

        return link;
    }

    private SerializableRowRenderer getRowRenderer() {
        return new SerializableRowRenderer() {

            private static final long serialVersionUID = 1400468251869970694L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData) data);
            }

            private void renderRow(Row row, AVMApplicationData data) throws DraritorException {

                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                if (serializedData instanceof OrderAdjustment) {
                    OrderAdjustment orderAdjustment = (OrderAdjustment) serializedData;
                    createDataLink(orderAdjustment, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data))
                            .setParent(row);
                    new Label(orderAdjustment.getCustomerCIF()).setParent(row);
                    new Label(orderAdjustment.getCustomerName()).setParent(row);
                    // The creator is taken from the first Adjustment of the order, so each order
                    // is expected to hold at least one entry.
                    new Label(orderAdjustment.getAdjustment().get(0).getCreatedBy()).setParent(row);
                    new Label(format.format(orderAdjustment.getAdjustmentDate())).setParent(row);
                } else {
                    // Detaching the row shows nothing for payloads that are not an
                    // OrderAdjustment.
                    row.setParent(null);
                    row = null;
                }
            }
        };
    }

}
