/*
 * Builds the top page of redemption settlement authorization: summaries of the settlements pending
 * for the logged-in approver, grouped by branch or by selling agent. The mode comes from the
 * APPLICATION_TYPE system parameter. doAfterCompose registers this window as the parent's
 * per-branch window, runs the query and binds the results to one of two grids. The renderer draws
 * a branch link and date, or a selling-agent link, and then a count. A click navigates to the
 * per-product page with appType, transactionDate and a branch or selling-agent key, the names
 * UTSettlementRedemptionAuthorizationProductComposer reads.
 */
package draritor.avantrade.ut.web.settlement.redemption.authorization.controller;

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
import draritor.util.UUIDUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementRedemptionAuthorizationSearchComposer extends CommonGridComposer 
{
	private static final long serialVersionUID = -4200716162707107009L;

	private Window winUTSettlementRedemptionAuthorizationSearch;
	private AbstractMainWindowSettlementAuthorization parent;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat integerFormatDecimal = new DecimalFormat (ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	/**
	 * Second grid, used in custodian mode, while gridResult serves selling-agent mode; only one of
	 * them is shown.
	 */
	private Grid gridResultSellingAgent;
	/**
	 * Set from the system parameter in doAfterCompose; the shared renderer branches on it and
	 * passes it on in the navigation arguments.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception 
	{
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSettlementAuthorization)winUTSettlementRedemptionAuthorizationSearch.getParent();
		// Stored as the per-branch window, which the per-product page's back button returns to.
		parent.setWinPerBranch(winUTSettlementRedemptionAuthorizationSearch);
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode();
    	List<AVMApplicationData> resultListCreate = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId, trxType);
    	
    	List<SettlementSummaryByBranch> transactions = new ArrayList<SettlementSummaryByBranch>();
    	
    	List<Short> trxTypes = new ArrayList<Short>();
    	trxTypes.add(TrxType.REDEMPTION.getCode());
    	trxTypes.add(TrxType.DISBURSEMENT.getCode());
    	trxTypes.add(TrxType.MATURITY.getCode());
    	
		// The summary query runs only when the approver has at least one pending approval of this
		// transaction type; otherwise the grid shows no rows.
		if(resultListCreate.size() > 0) 
		{
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean ("UTSettlementEngine");
			// Unlike the per-product query, this one takes no branch, agent or date filter, since
			// each returned summary is already one group.
			transactions = settlementEngine.listSettlementSummaryApprovalIncoming(ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		}
		
		modelList = new ListModelList (transactions);
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean ("ReferenceLookupEngine");
        // The mode here comes from a system parameter, not from page arguments, and it is then
        // forwarded as appType to the next page.
        SysParam sp = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
        
        // paramValue must parse as a short, and the unboxed value is compared numerically. If it
        // matches neither code, no grid receives a model and the visibility set in the page markup
        // is left unchanged.
        if(Short.valueOf(sp.getParamValue()) == ApplicationType.SELLINGAGENT.getCode())
        {
        	appType= ApplicationType.SELLINGAGENT.getCode();
        	gridResult.setModel (modelList);
        	gridResult.setRowRenderer (createGridRowRenderer ());
        	gridResult.setVisible(true);
        	gridResultSellingAgent.setVisible(false);
        }
        else if(Short.valueOf(sp.getParamValue()) == ApplicationType.CUSTODIAN.getCode())
        {
        	appType= ApplicationType.CUSTODIAN.getCode();
        	// Both grids use the same renderer because it branches on appType, which is set just
        	// before.
        	gridResultSellingAgent.setModel (modelList);
        	gridResultSellingAgent.setRowRenderer (createGridRowRenderer ());
        	gridResult.setVisible(false);
        	gridResultSellingAgent.setVisible(true);
        }
	}
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() 
	{
		return new SerializableRowRenderer() 
		{
			private static final long serialVersionUID = 8879242670505601405L;

			@Override
            public void render (Row row, Object data) throws Exception
            {
            	SettlementSummaryByBranch task = (SettlementSummaryByBranch)data;
            	renderDataRow (row, task);
            }
            
            @SuppressWarnings("deprecation")
			private void renderDataRow (Row row, final SettlementSummaryByBranch transaction) throws DraritorException
            {
            	// Selling-agent mode renders link, date and count; custodian mode renders link and
            	// count only.
            	if (appType == ApplicationType.SELLINGAGENT.getCode())
				{
            		String branchName;
            		// A summary whose branch id equals UUIDUtil.NULL has no branch to look up, so
            		// a localized placeholder label is shown and forwarded instead.
            		if(!transaction.getTrxBranchId().equals(UUIDUtil.NULL))
            		{
	        			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
	            		branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
            		}
	        		else
	        			branchName = CommonFns.getLabel("lbl.ut.settlement.nullbranch");
            		
	    			A code = new A (branchName);
	    			code.setParent(row);
	    		
	    			code.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = -3681003793591399984L;

						@Override
						public void onEvent(Event event) throws Exception {
							final String eventName = event.getName();
							if (eventName.equals("onClick")) {
				        		Map<String, Object> args = new HashMap<String, Object> ();
				        		args.put ("appType", appType);
				        		args.put ("branchName", branchName);
				        		args.put ("branchId", transaction.getTrxBranchId());
				        		
				        		// The row's own settlement date becomes transactionDate, which the
				        		// per-product page formats and uses as a query filter.
				        		args.put ("transactionDate", transaction.getTrxDate());
				        		// The per-product composer held by the parent is passed under
				        		// "composer", the same way the per-product page passes the detail
				        		// composer.
				        		args.put ("composer", parent.getRedPerProductComposer());
				        		args.put ("title", CommonFns.getLabel("lbl.ut.settlement.redemption.titlepage"));
	    						
	    						navigateTo (ResourceHelper.getUtResource("zul.utSettlementPerProduct"), args, winUTSettlementRedemptionAuthorizationSearch);
				        	}
  						}
  					});
	    			
	    			new Label (sdf.format(transaction.getTrxDate())).setParent (row);
				}
            	else if (appType == ApplicationType.CUSTODIAN.getCode())
				{
            		SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
    				
    				// The whole SellingAgent is captured and forwarded, because the per-product
    				// page reads getSellingAgentId from it.
    				final SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
    				
    				String saName = sa.getDisplayName();
    				
    				A code = new A (saName);
    				code.setParent(row);
	    			
	    			code.addEventListener("onClick", new SerializableEventListener() {
	    				private static final long serialVersionUID = 6584863423996315870L;

	    				@Override
	    				public void onEvent(Event event) throws Exception {
	    					final String eventName = event.getName();
	    					if (eventName.equals("onClick")) 
	    					{
	    						Map<String, Object> args = new HashMap<String, Object> ();
	    						args.put ("sellingAgent", sa);
	    						args.put("appType", appType);
	    						
	    						args.put ("transactionDate", transaction.getTrxDate());
	    						args.put ("composer", parent.getRedPerProductComposer());
	    		        		args.put ("title", CommonFns.getLabel("lbl.ut.settlement.redemption.titlepage"));
	    						
	    						navigateTo (ResourceHelper.getUtResource("zul.utSettlementPerProduct"), args, winUTSettlementRedemptionAuthorizationSearch);
	    					}
	    				}
	    			});
				}
            	
    			// The transaction count is appended last in both modes, so it always ends up in
    			// the row's final column.
    			new Label (integerFormatDecimal.format(transaction.getTotalTransaction())).setParent (row); 
            }
        };
    }

}
