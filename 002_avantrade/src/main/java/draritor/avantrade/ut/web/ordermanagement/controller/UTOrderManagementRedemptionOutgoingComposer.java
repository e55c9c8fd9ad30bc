/*
 * Lists redemption order-management summaries that are pending cancellation for the signed-in user
 * in a grid, one row per summary, and opens a detail page when a product link is clicked.
 * doAfterCompose registers this window with its parent approval window as the summary view,
 * installs the row renderer, queries OrderManagementEngine and binds the result as the grid model.
 * The renderer looks up product and investment manager for each row. Each product link gets a
 * click listener that packs product data and the current date and time into an argument map for
 * the detail page.
 */
package draritor.avantrade.ut.web.ordermanagement.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowApproval;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.OrderManagementSummary;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.engine.OrderManagementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTOrderManagementRedemptionOutgoingComposer extends CommonComposer {
    
    // -- Serial UID -- // 
    private static final long serialVersionUID = -2079127705523126410L;
    
    // -- Instance Variables -- // 
    private AbstractMainWindowApproval parent;
    /**
     * Used right after super.doAfterCompose, so it must already be bound to the page window by
     * then; its parent supplies the approval container.
     */
    private Window winUTOrderManagementRedemptionOutgoing;
    private Grid grdOrderManagementCreate;
    private ListModelList createModel;
    /**
     * Built once in the constructor with the date-time pattern and shared by every rendered row to
     * print the redemption cut-off.
     */
    private SimpleDateFormat format;
    
    // -- Constants -- //
    private static final String ZUL_OUTGOING_DETAIL_PAGE_NAME = "zul.utOrderManagementRedemptionOutgoingDetail";
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

    // -- Constructors -- //
    public UTOrderManagementRedemptionOutgoingComposer() {
        format = new SimpleDateFormat(FormatterUtil.getDateTimeFormat());
    }
    
    /*
     * Overridden Methods
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
        super.doAfterCompose(comp);
        
        OrderManagementEngine orderManagementEngine = (OrderManagementEngine)ContextHelper.getApplicationContext().getBean("OrderManagementEngine");
        // The window must sit inside an AbstractMainWindowApproval, otherwise this cast throws
        // ClassCastException and the page fails to compose.
        parent = (AbstractMainWindowApproval) winUTOrderManagementRedemptionOutgoing.getParent();
        // Registering as the summary window lets the detail page's back button return here through
        // parent.getWinSummary().
        parent.setWinSummary(winUTOrderManagementRedemptionOutgoing);
        // The renderer is set before the model so that rows are drawn with it when the model is
        // bound below.
        grdOrderManagementCreate.setRowRenderer(getRowRenderer());
        
        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
        // Two codes go into the query: this transaction-type code for cancelling a redemption, and
        // the redemption code from TrxType used as the approval type.
        int trxType = TransactionType.CREATE_UT_ORDER_MANAGEMENT_CANCELLATION_REDEMPTION.getCode();
        List<OrderManagementSummary> transactions = new ArrayList<OrderManagementSummary>();
        
        short trxTypeApproval = TrxType.REDEMPTION.getCode();
        
        // Find transactions need approval
        //process statusnya PENDING_CANCELLATION
        transactions = orderManagementEngine.listOrderManagementSummaryApprovalOutgoing(trxTypeApproval, ProcessStatus.PENDING_CANCELLATION.getCode(), userId, trxType) ;
        
        // Wrapping the list in a ListModelList and setting it as the model makes the grid render
        // one row per summary through the renderer above.
        createModel = new ListModelList(transactions);
        grdOrderManagementCreate.setModel(createModel);
    }
    
    // -- Methods -- //
    private SerializableRowRenderer getRowRenderer() {
        // Create row renderer for Summary grid
        return new SerializableRowRenderer() {
            
            private static final long serialVersionUID = -5844468156119103414L;
            
            @Override
            public void render(Row row, Object data) throws Exception {
                // Every model element must be an OrderManagementSummary, or this cast fails during
                // rendering.
                renderRow(row, (OrderManagementSummary) data);
            }
            
            /**
             * Method that renders rows for each transactionSummary variable
             * @param row - Row
             * @param transaction - transactionSummary object
             * @throws DraritorException - exception 
             */
            private void renderRow(Row row, OrderManagementSummary transaction) throws DraritorException{
                UTReferenceLookupEngine engineRef = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");

                // Render Product Name
                final Product product = engineRef.getProductById(transaction.getProductId());
                final String productName = product.getProductName();
                final String productCode = product.getProductCode();
                final UUID productId = transaction.getProductId();

                // The product name is shown as a link; its click listener is attached further
                // down, after the other cells.
                A code = new A(productName);
                code.setParent(row);

                // Render Issuer Name
                final String issuerName = engineRef.getInvestmentManagerByProductId(transaction.getProductId()).getFullName();
                new Label(issuerName).setParent(row);
                
                Date cutOffTime = transaction.getCutOffRedemption();
                
                // With no redemption cut-off the row gets only two cells, product link and issuer,
                // and no empty placeholder.
                if(cutOffTime != null) {
                    new Label(format.format(cutOffTime)).setParent(row);
                }
                
                // The listener captures the final locals above, so each link carries the data of
                // its own product.
                code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

                    private static final long serialVersionUID = 8199088641017439135L;

                    @Override
                    public void onEvent(Event event) throws Exception {
                        String eventName = event.getName();
                        if (eventName.equals(Events.ON_CLICK)) {                            
                            Map<String, Object> args = new HashMap<String, Object>();
                            SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
                            SimpleDateFormat stf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
                            Calendar calTime = Calendar.getInstance();
                            Date now = new Date();
                            calTime.setTime(now);

                            // The date is sent both formatted for display and as raw epoch
                            // milliseconds under dateValue.
                            args.put("date", sdf.format(now.getTime()));
                            args.put("dateValue", now.getTime());
                            args.put("time", stf.format(calTime.getTime()));
                            args.put("transactionType", TrxType.REDEMPTION.getDescription());                               
                            args.put("productCode", productCode);
                            args.put("productName", productName);
                            args.put("issuerName", issuerName);
                            args.put("isinCode", product.getIsinCode());
                            // This cut-off is the product's daily cut-off, formatted as a time,
                            // not the summary's redemption cut-off that the grid shows.
                            args.put("cutOffTime", stf.format(product.getDailyCutOffTime()));
                            args.put("currency", product.getCurrency());
                            args.put("productId", productId);
                            args.put("title", CommonFns.getLabel("lbl.ut.ordermanagement.approval.title"));
                            // The detail page receives args and is shown in place of this window;
                            // the detail composer reads productId from the map to load its
                            // transactions.
                            navigateTo(ResourceHelper.getUtResource(ZUL_OUTGOING_DETAIL_PAGE_NAME), args, winUTOrderManagementRedemptionOutgoing);
                        }
                    }
                });  
            }
        };
    }
}
