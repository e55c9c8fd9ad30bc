/*
 * Lists the logged-in user's pending closing-price creation transactions and links each one to a
 * detail page. After composing, it registers its window as the approval parent's summary window
 * and installs the row renderer. It then asks the AVM engine for pending transactions by user id
 * and the CREATE_FI_CLOSING_PRICE code. The renderer deserializes each transaction's payload. A
 * closing-price group with at least one price becomes a row of price-date link, creator name and
 * submit time. Other payloads are removed from the grid. The two formatters are shared by getArgs,
 * the link builder and the renderer.
 */
package draritor.avantrade.fi.web.closingprice.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.ClosingPriceGroup;
import draritor.avantrade.foundation.model.constant.TransactionType;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

@SuppressWarnings("unused")
public class FIClosingPriceOutgoingComposer extends CommonComposer {
    private static final long serialVersionUID = 1L;

    private AbstractMainWindowApproval parent;

    private Window winFIClosingPriceOutgoing;
    private Grid grdClosingPriceCreate;
    private SimpleListModel createModel;

    private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.fiClosingPriceOutgoingDetail";

    /**
     * The engine is looked up once, when the class is first loaded, so the application context
     * must already be available at that point.
     */
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

    /**
     * The date-time pattern formats submit times, and the date-only pattern below formats price
     * dates; both patterns come from FormatterUtil.
     */
    private SimpleDateFormat format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);

        parent = (AbstractMainWindowApproval) winFIClosingPriceOutgoing.getParent();
        parent.setWinSummary(winFIClosingPriceOutgoing);

        // The renderer must be in place before the model is set below, so the first drawing
        // already uses the AVM-data layout.
        grdClosingPriceCreate.setRowRenderer(getRowRenderer());
        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        int trxType = TransactionType.CREATE_FI_CLOSING_PRICE.getCode();
        // Only transactions of this user and this transaction type are returned, and the list is
        // wrapped as-is in the model.
        List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
        createModel = new SimpleListModel(resultListCreate);
        grdClosingPriceCreate.setModel(createModel);
    }

    /**
     * The detail page gets a localized title, the full AVM record under "avmData" and the submit
     * time as a date-time string under "trxDate".
     */
    private Map<String, Object> getArgs(AVMApplicationData data) throws DraritorException {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("title", CommonFns.getLabel("lbl.fi.ficlosingprice.title.outgoingdetail"));
        args.put("avmData", data);
        args.put("trxDate", format.format(data.getSubmitTime()));

        return args;
    }

    /**
     * The link text is the group's price date in date-only form. The args map is built once at
     * render time and captured by the listener, so each click reuses the same map.
     */
    private A createDataLink(final ClosingPriceGroup closingPriceGroup, final String zulName, final Map<String, Object> args) {
        A link = new A(sdf.format(closingPriceGroup.getPriceDate()));
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            private static final long serialVersionUID = 2690754549065105842L;
            @SuppressWarnings("rawtypes")
            public void onEvent(Event event) throws Exception {
                String eventName = event.getName();
                if (eventName.equals(Events.ON_CLICK)) {
                    // ResourceHelper resolves the page key, here
                    // "zul.fiClosingPriceOutgoingDetail", into the FI page path.
                    navigateTo(ResourceHelper.getFiResource(zulName),
                            args, winFIClosingPriceOutgoing);
                }
            }
        });
        return link;
    }

    @SuppressWarnings("unchecked")
    private SerializableRowRenderer getRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -299024225807075452L;

            public void render(Row row, Object data) throws Exception {
                renderRow(row, (AVMApplicationData)data);
            }

            private void renderRow(Row row, AVMApplicationData data) throws DraritorException {
                // The AVM record stores the closing-price group in serialized form, so every row
                // deserializes it again on each render.
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());

                if (serializedData instanceof ClosingPriceGroup) {
                    ClosingPriceGroup closingPriceGroup = (ClosingPriceGroup) serializedData;

                    // A group with an empty price list is neither detached nor filled, so its row
                    // stays in the grid without cells.
                    if (closingPriceGroup.getClosingPrices().size() > 0) {
                        String submitterName = "";
                        // Only the first price's creator is shown. For example, a group of three
                        // prices created by different users shows the first price's creator.
                        submitterName = closingPriceGroup.getClosingPrices().get(0).getCreatedBy();
                        createDataLink(closingPriceGroup, ZUL_OUTGOING_DETAIL_PAGE_NAME, getArgs(data)).setParent(row);
                        new Label(submitterName).setParent(row);
                        new Label(format.format(data.getSubmitTime())).setParent(row);
                    }
                } else {
                    // Detaching the row removes it from the grid's view, but the element stays in
                    // the model; setting row to null only clears the local variable.
                    row.setParent(null);
                    row = null;
                }
            }
        };
    }
}
