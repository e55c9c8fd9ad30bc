/*
 * Shows one allotment group picked in the outgoing list, with its allotment date, security code,
 * totals and a grid of its allotments. doAfterCompose registers the window as the parent's detail
 * window and calls show, which reads the group from the "AllotmentGroup" argument. show fills the
 * header labels, binds the grid and sums face and allotted values. Each grid row gets a running
 * number, a booking link that opens the transaction detail page with the allotment's transaction
 * id, and both amounts. Back returns to the parent's summary window.
 */
package draritor.avantrade.fi.web.allotmentupload.controller;

import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.fi.model.domain.Allotment;
import draritor.avantrade.fi.model.domain.AllotmentGroup;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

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

public class FIAllotmentOutgoingDetailComposer  extends CommonComposer{
    private static final long serialVersionUID = 4536066419793528767L;
    private static final Logger log = LogManager.getLogger(FIAllotmentOutgoingDetailComposer.class);

    private AbstractMainWindowApproval parent;
    private Window winFIAllotmentOutgoingDetail;
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

    /**
     * Uses the same nominal pattern key as the other allotment screens, so amounts look the same
     * across the views.
     */
    private final NumberFormat numberFormatDecimal = new DecimalFormat(
        ResourceHelper.getFiResource("format.decimal.nom"));
    /**
     * Resource key of the page opened from each allotment's booking link.
     */
    private static final String ZUL_DETAIL_NAME = "zul.fiAllotmentTransactionOutgoingDetail";

    private Label lblAllotmentDate;
    private Label lblSecurityCode;
    private Label lblTotalAlloted;
    private Label lblTotalFaceValue;
    private Grid gridResult;
    private ListModelList resultListModel;
    /**
     * Running row number for the first column: each render call shows the current value, then adds
     * one, so three allotments render as 1, 2 and 3.
     */
    private int index= 1;

    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        this.parent = (AbstractMainWindowApproval) this.winFIAllotmentOutgoingDetail.getParent();
        // Registered as the detail window, while Back goes to the summary window that
        // FIAllotmentOutgoingComposer registered.
        this.parent.setWinDetail(this.winFIAllotmentOutgoingDetail);
        show();
    }

    private void show() {
        log.debug("show");
        // Supplied by the link in FIAllotmentOutgoingComposer; when it is absent, nothing on the
        // page is filled.
        AllotmentGroup allotmentGroup = (AllotmentGroup) arg.get("AllotmentGroup");
        if (allotmentGroup != null) {	    	   
            lblAllotmentDate.setValue(sdf.format(allotmentGroup.getAllotmentDate()));
            lblSecurityCode.setValue(allotmentGroup.getProductCode());
            resultListModel = new ListModelList();
            // A null or empty allotment list still binds an empty model to the grid.
            if (allotmentGroup.getAllotments() != null && allotmentGroup.getAllotments().size() > 0) {
                resultListModel.addAll(allotmentGroup.getAllotments());
            }	  
            gridResult.setModel(resultListModel);
            gridResult.setRowRenderer(createGridRowRenderer());

            // Both totals start at zero and add each allotment's values; for example, face values
            // 1,000,000 and 500,000 give 1,500,000, and allotted values 800,000 and 500,000 give
            // 1,300,000.
            BigDecimal totalFaceValue = BigDecimal.ZERO;
            BigDecimal totalAlloted = BigDecimal.ZERO;
            for (Allotment allotment : allotmentGroup.getAllotments()) {
                totalFaceValue = totalFaceValue.add(allotment.getFaceValue());
                totalAlloted = totalAlloted.add(allotment.getAllottedValue());
            }	 	    	   

            lblTotalFaceValue.setValue(numberFormatDecimal.format(totalFaceValue));
            lblTotalAlloted.setValue(numberFormatDecimal.format(totalAlloted));
        }
    }

    private A createDataLink(final Allotment allotment) {
        A link = new A();	   
        // The link shows the allotment's transaction number, while clicking it passes the
        // transaction id.
        link.setLabel(allotment.getTrxNo());
        link.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            private static final long serialVersionUID = 8459080475997848933L;

            public void onEvent(Event event) throws Exception {
                if (event.getName().equals(Events.ON_CLICK)) {
                    Map<String,Object> args = new HashMap<String,Object>();
                    // Passes the id under "transactionId", the key FIAllotmentDetailComposer reads
                    // and casts to UUID.
                    args.put("transactionId", allotment.getTrxId()); 
                    navigateTo(ResourceHelper.getFiResource(ZUL_DETAIL_NAME), 
                              args, FIAllotmentOutgoingDetailComposer.this.winFIAllotmentOutgoingDetail);
                }
            }
        });    

        return link;  
    }

    private SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 616333733484681939L;
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (Allotment)data);
            }

            private void renderDataRow(Row row, Allotment allotment) {
                // The post-increment shows the current value before raising it, so the first row
                // reads 1.
                new Label(index++ + "").setParent(row);
                createDataLink(allotment).setParent(row);
                new Label(numberFormatDecimal.format(allotment.getFaceValue())).setParent(row);
                new Label(numberFormatDecimal.format(allotment.getAllottedValue())).setParent(row);
            }
        };	    
    }

    /**
     * Hands the parent's summary window and this detail window to backTo.
     */
    public void onClick$btnBack(Event e) {
        this.backTo(this.parent.getWinSummary(), this.winFIAllotmentOutgoingDetail);	    	
    }
}
