/*
 * Lists, in a grid, the pending AVM transactions of type CREATE_FI_IPO_ALLOTMENT for the signed-in
 * user. doAfterCompose registers the window as the parent's summary window and calls show. show
 * fetches the list and attaches it to the grid together with a row renderer. Each rendered row
 * deserializes the stored payload, and an allotment group becomes a product-code link, the maker
 * and the submit time. Clicking the link opens the outgoing-detail page with that group as its
 * argument.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Allotment;
import draritor.avantrade.fi.model.domain.AllotmentGroup;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;
import draritor.util.Serialization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class FIAllotmentOutgoingComposer  extends CommonComposer {
    private static final long serialVersionUID = -9105591565718030138L;
    private static Logger log = LogManager.getLogger(FIAllotmentOutgoingComposer.class);

    private AbstractMainWindowApproval parent; 
    private Window winFIAllotmentOutgoing;

    private Grid grdResult;
    /**
     * Rebuilt on each show call and set as the grid model.
     */
    private ListModelList resultModelList;

    /**
     * Uses the date-time pattern because the submit time column includes the time of day.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        this.parent = (AbstractMainWindowApproval) this.winFIAllotmentOutgoing.getParent();
        // FIAllotmentOutgoingDetailComposer's Back button returns to the window registered here
        // through getWinSummary.
        this.parent.setWinSummary(this.winFIAllotmentOutgoing);
        log.debug("doAfterCompose");
        show();
    }

    private void show() {
        List<AVMApplicationData> avmDataList = getAVMApplicationDataList();
        resultModelList = new ListModelList();
        // A null or empty result still leaves the grid with an empty model rather than none.
        if (avmDataList != null && avmDataList.size() > 0) {
            resultModelList.addAll(avmDataList);
        }
       
        this.grdResult.setModel(resultModelList);
        this.grdResult.setRowRenderer(createRenderData());
    }

    private SerializableRowRenderer createRenderData() {	    
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 8995526134552327408L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderData(row, (AVMApplicationData)data);
            }

            protected void renderData(Row row, AVMApplicationData data) {
                // The stored payload is deserialized anew for every rendered row.
                Object serializedData = Serialization.deserializedObject(data.getSerializedData());
                // A row whose payload is not an AllotmentGroup gets no cells at all.
                if (serializedData instanceof AllotmentGroup) {
                    final AllotmentGroup allotmentGroup = (AllotmentGroup)serializedData;                    
                    createDataLink(allotmentGroup).setParent(row);
                    String maker =  null;
                    // The maker is the createdBy of the first allotment in the group; an empty
                    // group gives a label with null text.
                    if (allotmentGroup.getAllotments().size() > 0) {
                        maker = allotmentGroup.getAllotments().get(0).getCreatedBy(); 
                    } 
                    new Label(maker).setParent(row);
                    new Label(sdf.format(data.getSubmitTime())).setParent(row);               
                }
            }
        };
    }

    private A createDataLink(final AllotmentGroup allotmentGroup) {
        A link = new A();
        // The group is captured by the final parameter, so each link's listener opens its own
        // group.
        link.setLabel(allotmentGroup.getProductCode());   
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            private static final long serialVersionUID = -1462972298920637707L;

            public void onEvent(Event event) throws Exception {
                if (event.getName().equals(Events.ON_CLICK)) {                    
                    Map<String,Object> args = new HashMap<String,Object>();
                    // The key "AllotmentGroup" is the one FIAllotmentOutgoingDetailComposer.show
                    // reads back from its arguments.
                    args.put("AllotmentGroup", allotmentGroup); 
                    navigateTo(ResourceHelper.getFiResource("zul.fiAllotmentOutgoingDetail"), 
                               args, FIAllotmentOutgoingComposer.this.winFIAllotmentOutgoing);
                }
            }
        });
        return link;	    
    }
    
    /**
     * If the lookup throws DraritorException, the error is logged and an empty list is returned, so
     * the grid renders empty instead of the window failing.
     */
    private List<AVMApplicationData> getAVMApplicationDataList() {
        List<AVMApplicationData> avmDataList = new ArrayList<AVMApplicationData>();
        try {
            AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
            // Pending items are requested for the authenticated principal's user id, so each user
            // sees only what the engine returns for them.
            UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
            avmDataList = avmEngine.getPendingTransactions(userId, TransactionType.CREATE_FI_IPO_ALLOTMENT.getCode());
        } catch (DraritorException ex) {
            log.error(ex.getMessage(), ex);
        }
        return avmDataList;
    }
}
