/*
 * Shows a per-branch (selling-agent mode) or per-selling-agent (custodian mode) summary of the
 * logged-in user's outgoing switching transactions, with each row holding a link and a formatted
 * transaction count. doAfterCompose registers this window with its parent and fetches the
 * summaries. It then reads the application-type system parameter to pick which of the two grids to
 * show, and stores that mode in appType. The row renderer and getArgs both branch on appType, so
 * they depend on doAfterCompose having run first. Clicking a link passes getArgs' map to the
 * per-product screen whose page is named in the "ut" resource bundle.
 */
package draritor.avantrade.ut.web.transaction.switching.controller;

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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTTransactionSwitchingBranchOutgoingComposer extends CommonGridComposer {
    private static final long serialVersionUID = 6605799330101797240L;
   
    /**
     * Never assigned in this class, so it must be set before doAfterCompose runs. Its parent is
     * the main switching window, and it is the window handed to navigateTo when a row is clicked.
     */
    private Window winUTTransactionSwitchingOutgoing;
    private AbstractMainWindowAuthorizeAndSettle parent;
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    /**
     * Number pattern read from the ut resource key; it formats only the count column.
     */
    private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
    private static final String UT = "ut";
    private Grid gridResultSellingAgent;
    /**
     * Mode taken from the APPLICATION_TYPE parameter. It stays 0 when the parameter matches
     * neither mode; then no grid gets a model, and a rendered row would get only the count cell.
     */
    private short appType;
    /** 
     * This is initialization method.
     * It will be invoked automatically just after all components are created.
     */
    @Override
    public void doAfterCompose(Component comp) throws Exception {
    	super.doAfterCompose(comp);
    	TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
    	// The cast requires the parent window to be a MainWinUTTransactionSwitchingOutgoing. This
    	// window is then registered with it as the per-branch window.
    	parent = (MainWinUTTransactionSwitchingOutgoing) winUTTransactionSwitchingOutgoing.getParent();
    	parent.setWinPerBranch(winUTTransactionSwitchingOutgoing);
    	
    	UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();     	
		int trxType = TransactionType.CREATE_SWITCHING_UT_TRANSACTION.getCode();
    	List<TransactionSummaryByBranch> transactions = new ArrayList<TransactionSummaryByBranch>();
    	// Summaries for the logged-in user, limited to the create-switching transaction type; this
    	// result replaces the empty list made on the line above.
    	transactions = transactionEngine.listTransactionSummaryOutgoing(userId, trxType);
    	modelList = new ListModelList(transactions);
    	
    	ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
    	SysParam sysParamAppType = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
    	// The parameter text is parsed with Short.valueOf in both branches, so a non-numeric value
    	// throws NumberFormatException out of doAfterCompose.
    	if (Short.valueOf(sysParamAppType.getParamValue()) == ApplicationType.SELLINGAGENT.getCode()){
    		appType = ApplicationType.SELLINGAGENT.getCode();
    		// Selling-agent mode shows gridResult and hides gridResultSellingAgent; custodian mode
    		// does the reverse. Both use the same model and the same renderer, which branches on
    		// appType.
    		gridResult.setVisible(true);
    		gridResultSellingAgent.setVisible(false);
    		gridResult.setModel(modelList);
    		gridResult.setRowRenderer(createGridRowRenderer());
		}else if (Short.valueOf(sysParamAppType.getParamValue()) == ApplicationType.CUSTODIAN.getCode()){
			appType = ApplicationType.CUSTODIAN.getCode();
			gridResult.setVisible(false);
			gridResultSellingAgent.setVisible(true);
			gridResultSellingAgent.setModel(modelList);
			gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
		}
    }
    
    public Map<String, Object> getArgs(TransactionSummaryByBranch transaction) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		// Builds the navigation map. Selling-agent mode adds the branch name and id; custodian
		// mode adds the whole SellingAgent. Both modes add the cut-off time and the mode, and
		// appType is boxed to Short, the type the detail screen casts it back to.
		if (appType == ApplicationType.SELLINGAGENT.getCode()){
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
			args.put("branchName", branchName);
			args.put("branchId", transaction.getTrxBranchId());
		}else if (appType == ApplicationType.CUSTODIAN.getCode()){
			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			args.put("sellingAgent", sa);
		}
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		args.put("appType", appType);
		return args;
    }
    
    @Override
    protected SerializableRowRenderer createGridRowRenderer() {
        return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4993693595653666134L;

			@Override
            public void render(Row row, Object data) throws Exception {
                renderDataRow(row, (TransactionSummaryByBranch) data);
            }
            
            private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
            	// Selling-agent rows label the link with the branch name looked up by id;
            	// custodian rows use the selling agent's display name. Each row repeats its own
            	// bean and reference lookups.
            	if (appType == ApplicationType.SELLINGAGENT.getCode()){
            		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
                	String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
                	final A code = new A(branchName);
                    code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
        				private static final long serialVersionUID = 3232586205430458538L;

        				@Override
        				public void onEvent(Event event) throws Exception {
        					String eventName = event.getName();
        					if (eventName.equals(Events.ON_CLICK)) {
        						// getArgs is called when the link is clicked, not when the row is
        						// drawn. It uses the transaction this row captured and whatever
        						// appType holds at that moment.
        						navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSwitchingTransactionPerProductOutgoing"), getArgs(transaction), winUTTransactionSwitchingOutgoing);
        					}
        				}
        			});
                    code.setParent(row);
            	}
            	else if (appType == ApplicationType.CUSTODIAN.getCode()){
            		SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
            		SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
            		final A code = new A(sa.getDisplayName());
            		code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
            			private static final long serialVersionUID = 3232586205430458538L;

            			@Override
            			public void onEvent(Event event) throws Exception {
            				String eventName = event.getName();
            				if (eventName.equals(Events.ON_CLICK)) {
            					navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSwitchingTransactionPerProductOutgoing"), getArgs(transaction), winUTTransactionSwitchingOutgoing);
            				}
            			}
            		});
            		code.setParent(row);
            	}
            	// The count cell is added in every mode, after the link whenever one was made.
            	new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
            }
        };  
    }
}
