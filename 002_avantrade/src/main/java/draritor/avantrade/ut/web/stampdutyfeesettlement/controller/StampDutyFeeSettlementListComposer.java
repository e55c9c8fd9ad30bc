/*
 * Lists the stamp duty fee groups that the settlement engine returns for today's date, with the
 * time part dropped, one grid row per group showing its transaction date and row count. Each date
 * is a link that opens the detail page, passing the group, its date and its row count, which the
 * detail composer reads as listSdfUpload, transactionDate and rows. On compose this window is
 * registered as the parent's initiate window, the one the detail page's Back button returns to.
 */
package draritor.avantrade.ut.web.stampdutyfeesettlement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.domain.StampDutyFeeList;
import draritor.avantrade.ut.model.engine.StampDutyFeeSettlementEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class StampDutyFeeSettlementListComposer extends CommonGridComposer {

    private Window winStampDutyFeeSettlementList;
    private AbstractMainWindowBatch parent;
    private static final Logger logger = Logger.getLogger(StampDutyFeeSettlementListComposer.class);
    private static final long serialVersionUID = 8243718881913932343L;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        StampDutyFeeSettlementEngine sdfSettleEngine = (StampDutyFeeSettlementEngine) ContextHelper.getApplicationContext().getBean(
                "StampDutyFeeSettlementEngine");
        // The enclosing window must be an AbstractMainWindowBatch, or this cast throws
        // ClassCastException.
        parent = (AbstractMainWindowBatch) winStampDutyFeeSettlementList.getParent();
        parent.setWinInitiate(winStampDutyFeeSettlementList);

        List<StampDutyFeeList> sdfList = sdfSettleEngine.getAllStampDutyFeeList(DateUtil.getDateOnly(new Date()));

        modelList = new ListModelList(sdfList);

        gridResult.setModel(modelList);
        gridResult.setRowRenderer(createGridRowRenderer());
    }

    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = -6697524898102901281L;

            public void render(Row row, Object data) throws Exception {
                // create column detail
                renderDataRow(row, (StampDutyFeeList) data);

            }

            private void renderDataRow(Row row, StampDutyFeeList sdfList) throws DraritorException {

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String trxDate = "";
                // A group flagged as rejected gets a " - Contain Rejected" suffix after its
                // dd/MM/yyyy date in the link text.
                if (sdfList.isRejected()) {
                    trxDate = sdf.format(sdfList.getTrxDate()) + " - Contain Rejected";
                } else {
                    trxDate = sdf.format(sdfList.getTrxDate());
                }

                A code = new A(trxDate);
                code.setParent(row);
                new Label(sdfList.getRows().toString()).setParent(row);
                // Logs the whole record list of the group at debug level each time a row renders.
                logger.debug("===============hasil sdf upload " + sdfList.getListStampdutyFee());

                code.addEventListener("onClick", new SerializableEventListener() {
                    private static final long serialVersionUID = -1445970964220077829L;

                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals("onClick")) {
                            Map<String, Object> arg = new HashMap<String, Object>();
                            // The whole group object is passed, so the detail page pages through
                            // its records without reloading the list from the engine.
                            arg.put("listSdfUpload", sdfList);
                            arg.put("transactionDate", sdfList.getTrxDate());
                            arg.put("rows", sdfList.getRows());
                            navigateTo(ResourceHelper.getUtResource("zul.utStampDutyFeeSettlementDetail"), arg,
                                    winStampDutyFeeSettlementList);
                        }
                    }
                });

            }
        };
    }
}
