/*
 * Opens the switching authorization flow. It lists the current user's incoming switching
 * transaction summaries, either per branch or per selling agent, depending on the APPLICATION_TYPE
 * system parameter. doAfterCompose registers this window as the parent's per-branch window and
 * picks the grid to fill. It also sets appType, which the renderer and getArgs both branch on.
 * Clicking a row's link calls getArgs for that row and navigates to the per-product page with
 * branch or selling-agent data, the cut-off time and appType.
 */
package draritor.avantrade.ut.web.transactionauthorization.switching.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.domain.SysParam;
import draritor.avantrade.foundation.model.engine.ReferenceLookupEngine;
import draritor.avantrade.foundation.model.engine.SellingAgentEngine;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.domain.TransactionSummaryByBranch;
import draritor.avantrade.ut.model.engine.TransactionEngine;
import draritor.avm.AVMEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionSwitchingBranchComposer extends CommonGridComposer {

	/**
	 * Not assigned in this class; it serves as the navigation source and is handed to the parent
	 * as the per-branch window that later steps return to.
	 */
	private Window winUTSwitchingTransactionPerBranch;
	private AbstractMainWindowAuthorizeAndSettle parent;
	
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final long serialVersionUID = -629221073438548076L;
	
	private static final String UT = "ut";
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * Formats the transaction count, which is the only numeric column in this grid.
     */
    private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
    
    /**
     * Second grid, shown instead of gridResult in a custodian installation, so that one of the two
     * layouts is visible at a time.
     */
    private Grid gridResultSellingAgent;
    
    /**
     * Left at 0 when the system parameter matches neither application type. In that case neither
     * renderer branch adds a link cell.
     */
    private short appType;
	
	@Override
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
            private static final long serialVersionUID = 921363063884625202L;

            @Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (TransactionSummaryByBranch) data);
            }
            
            private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
                // The choice of cell depends on appType. doAfterCompose sets appType before
                // attaching this renderer, so it is known when rows render.
                if(appType == ApplicationType.SELLINGAGENT.getCode()) {
                   ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                   
                   // Looks up the branch name per row, giving one branch lookup for each row.
                   String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
                   A code = new A(branchName);
                   // getArgs runs only on click, and then builds the arguments for this row's
                   // branch.
                   code.addEventListener("onClick", new SerializableEventListener() {
    	                private static final long serialVersionUID = 3232586205430458538L;
    	                
    					@Override
    					public void onEvent(Event event) throws Exception {
    						String eventName = event.getName();
    						if(eventName.equals("onClick"))
    							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSwitchingTransactionPerProduct"), getArgs(transaction), winUTSwitchingTransactionPerBranch);
    					}
    			   });
                   code.setParent(row);
                } else if(appType == ApplicationType.CUSTODIAN.getCode()) {
                   // A custodian row is labelled with the selling agent's display name, fetched by
                   // the row's selling agent id.
                   SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
                   SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
                   A code = new A(sa.getDisplayName());
                   code.addEventListener("onClick", new SerializableEventListener() {
    	                private static final long serialVersionUID = 3232586205430458538L;
    	                
    					@Override
    					public void onEvent(Event event) throws Exception {
    						String eventName = event.getName();
    						if(eventName.equals("onClick"))
    							navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSwitchingTransactionPerProduct"), getArgs(transaction), winUTSwitchingTransactionPerBranch);
    					}
    			   });
                   code.setParent(row);
                }
                
                // The count cell is appended after the link, so each row has two cells: name link,
                // then count.
                new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
            }
        };
    }
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs before the window, the grids and the inherited model fields are used below.
		super.doAfterCompose(comp);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		
		// Back-to-back initialization
        parent = (MainWinUTTransactionSwitching) winUTSwitchingTransactionPerBranch.getParent();
        // We need to pass the parameter to back
        parent.setWinPerBranch(winUTSwitchingTransactionPerBranch);
        
        UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode();
		List<TransactionSummaryByBranch> transactions = new ArrayList<TransactionSummaryByBranch>();
		
		// The query does not depend on the application type, so the same summary list feeds
		// whichever grid is shown.
		transactions = transactionEngine.listTransactionSummaryIncoming(userId, trxType);
		modelList = new ListModelList(transactions);
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The application type comes from a system parameter here, not from arg as in the
		// per-product window.
		SysParam sysParamAppType = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		
		// The parameter text is parsed as a Short and unboxed for the comparison, so non-numeric
		// text throws NumberFormatException.
		if(Short.valueOf(sysParamAppType.getParamValue()) == ApplicationType.SELLINGAGENT.getCode()) {
		   appType = ApplicationType.SELLINGAGENT.getCode();
		   gridResult.setVisible(true);
		   gridResultSellingAgent.setVisible(false);
		   // Only the visible grid receives the model and renderer. The hidden one stays empty.
		   gridResult.setModel(modelList);
           gridResult.setRowRenderer(createGridRowRenderer());
		} else if(Short.valueOf(sysParamAppType.getParamValue()) == ApplicationType.CUSTODIAN.getCode()) {
		   appType = ApplicationType.CUSTODIAN.getCode();
		   gridResult.setVisible(false);
		   gridResultSellingAgent.setVisible(true);
		   gridResultSellingAgent.setModel(modelList);
           gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
		}
	}
	
    /**
     * Builds the arguments for the per-product page, which reads the category back from "branchId"
     * or "sellingAgent".
     */
    public Map<String, Object> getArgs(TransactionSummaryByBranch transaction) throws DraritorException {
        Map<String, Object> args = new HashMap<String, Object>();
        
        // A selling-agent installation passes the branch's name and id. A custodian installation
        // passes the SellingAgent object itself.
        if(appType == ApplicationType.SELLINGAGENT.getCode()) {
           ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
           
           String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
           args.put("branchName", branchName);
           args.put("branchId", transaction.getTrxBranchId());
        } else if(appType == ApplicationType.CUSTODIAN.getCode()) {
           SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
           SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
           args.put("sellingAgent", sa);
        }
        // Forwarded as the raw cut-off value, not as a formatted string.
        args.put("dailyCutOff", transaction.getDailyCutOffTime());
        // The short value is boxed as a Short in the map.
        args.put("appType", appType);
        return args;
    }
}
