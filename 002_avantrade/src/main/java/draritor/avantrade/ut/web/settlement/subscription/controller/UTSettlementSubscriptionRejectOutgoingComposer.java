/*
 * Lists, for each branch or each selling agent, the subscription settlements that the signed-in
 * user has put up for cancellation, and lets the user open one group in a per-product page. On
 * compose it records its window on the enclosing settlement authorization window. It then asks the
 * AVM engine whether the user has any pending create-subscribe-reject transactions, and loads
 * summary rows from the settlement engine only when there are some. The APPLICATION_TYPE system
 * parameter picks which of two grids shows those rows, and which branch the shared row renderer
 * takes. Clicking a row's link navigates with that row's branch or selling agent and its date.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowSettlementAuthorization;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.SettlementSummaryByBranch;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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

public class UTSettlementSubscriptionRejectOutgoingComposer extends CommonGridComposer {

	private static final long serialVersionUID = -7685717888996549643L;
	private Window winUTSettlementSubscriptionRejectOutgoing;
    private AbstractMainWindowSettlementAuthorization parent;
    private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * The number pattern is read from the UT resource key above and formats only the per-row
     * transaction count.
     */
    private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
    
    private Grid gridResultSellingAgent;
    /**
     * Set once in doAfterCompose and read by the renderer on every row, so the grid choice and the
     * row layout always agree; it stays at 0 when the parameter matches neither application type.
     */
    private short appType;

    @Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		 
		// The cast requires the parent window to be an AbstractMainWindowSettlementAuthorization,
		// otherwise a ClassCastException ends the compose; the window is then stored on the parent
		// as its per-branch window.
		parent = (AbstractMainWindowSettlementAuthorization)winUTSettlementSubscriptionRejectOutgoing.getParent();
		parent.setWinPerBranch(winUTSettlementSubscriptionRejectOutgoing);
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode();
    	// This list is used only to test whether anything is pending; its contents are never read.
    	List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);
    	
    	List<SettlementSummaryByBranch> transactions = new ArrayList<SettlementSummaryByBranch>();
    	List<Short> trxTypes = new ArrayList<Short>();
    	
    	trxTypes.add(TrxType.SUBSCRIPTION.getCode());
    	// With nothing pending, transactions stays an empty list, so the grid gets an empty model
    	// rather than a null one.
    	if(resultListCreate.size() > 0){
    		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
    		// Rows are narrowed to PENDING_CANCELLATION status, this user, the reject transaction
    		// type, and a trxTypes list that holds only SUBSCRIPTION.
    		transactions = settlementEngine.listSettlementCancelSummaryApprovalOutgoing(ProcessStatus.PENDING_CANCELLATION.getCode(), userId, trxType, trxTypes);
    		
    	}
    	modelList = new ListModelList(transactions);
    	
    	ReferenceLookupEngine refEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sp = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// A non-numeric parameter value throws NumberFormatException here. A value matching
		// neither type leaves both grids without a model and keeps their current visibility.
		if(Short.valueOf(sp.getParamValue()) == ApplicationType.SELLINGAGENT.getCode()) {
			appType = ApplicationType.SELLINGAGENT.getCode();
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(true);
			gridResultSellingAgent.setVisible(false);
			
		} else if( Short.valueOf(sp.getParamValue()) == ApplicationType.CUSTODIAN.getCode()) {
			appType = ApplicationType.CUSTODIAN.getCode();
			gridResultSellingAgent.setModel(modelList);
			gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(false);
			gridResultSellingAgent.setVisible(true);
		}
		
	}

    
    /**
     * One renderer serves both grids. It checks appType on each row: selling-agent rows show
     * branch link, date and count, and custodian rows show selling-agent link and count.
     */
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 3580055851200673320L;

            public void render(Row row, Object data) throws Exception {

                renderDataRow(row, (SettlementSummaryByBranch) data);
            }

            private void renderDataRow(final Row row, final SettlementSummaryByBranch transaction) throws DraritorException {
            	if (appType == ApplicationType.SELLINGAGENT.getCode()) {
            		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	    			// The branch is looked up once for every rendered row, and its name is
	    			// captured as a final value for the click listener.
	    			final String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
            		A code = new A(branchName);
		    		code.setParent(row);
		    		code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
	    			
	    				private static final long serialVersionUID = -1424555894098446425L;
	    				 			
	    					public void onEvent(Event event) throws Exception {
	    						String eventName = event.getName();
	    						if (eventName.equals(Events.ON_CLICK)) {
	    							Map<String,Object> args = new HashMap<String,Object>();
	    							
	    							// These args tell the per-product page which branch and date
	    							// to narrow to and which composer to use; appType tells it
	    							// which key identifies the group.
	    							args.put("appType", appType);
	    							args.put("branchName", branchName);
	    							args.put("branchId", transaction.getTrxBranchId());
	    							args.put("transactionDate", transaction.getTrxDate());
	    							args.put("composer", parent.getSubPerProductComposer());
	    							navigateTo(ResourceHelper.getUtResource("zul.utSettlementSubscriptionRejectOutgoingPerProduct"), args, winUTSettlementSubscriptionRejectOutgoing);
	    							
	    						}
	    					}
	    			});
		    		
		    		// Only selling-agent rows get a date cell, so the custodian grid has one
		    		// column fewer.
		    		new Label(sdf.format(transaction.getTrxDate())).setParent(row);
            	} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
            		SellingAgentEngine saEngine = (SellingAgentEngine)ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
            		// The selling agent is loaded once for each row, and the whole object is
            		// captured for the click handler rather than just its id.
            		final SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
            		String saName = sa.getDisplayName();
            		A code = new A(saName);
		    		code.setParent(row);
		    		code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
	    			
	    				private static final long serialVersionUID = -1424555894098446425L;
	    				 			
	    					public void onEvent(Event event) throws Exception {
	    						String eventName = event.getName();
	    						if (eventName.equals(Events.ON_CLICK)) {
	    							Map<String,Object> args = new HashMap<String,Object>();
	    							
	    							// The full SellingAgent object is passed on; the detail page
	    							// later reads its id from the "sellingAgent" argument.
	    							args.put("sellingAgent", sa);
	    							args.put("appType", appType);
	    							args.put("transactionDate", transaction.getTrxDate());
	    							args.put("composer", parent.getSubPerProductComposer());
	    							navigateTo(ResourceHelper.getUtResource("zul.utSettlementSubscriptionRejectOutgoingPerProduct"), args, winUTSettlementSubscriptionRejectOutgoing);
	    							
	    						}
	    					}
	    			});
            	}
		    		
		    	// The count cell is added in every mode, so a row whose appType matches neither
		    	// branch shows only this label.
		    	new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
		    }
     
        };
    };
   
}
