/*
 * Lists the current user's outgoing subscription transactions, grouped per branch or per selling
 * agent, and lets the user open the per-product view of one group. doAfterCompose registers this
 * window with the enclosing authorize-and-settle window and loads the summary list once. It then
 * reads the application-type system parameter to choose which of two grids shows the list. The
 * chosen type is kept in appType, which the row renderer and getArgs both read later, so it must
 * be set before any row is rendered. Clicking a row's link passes the map from getArgs to the
 * per-product page.
 */
package draritor.avantrade.ut.web.transaction.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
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

public class UTTransactionOutgoingComposer extends CommonComposer {
	
	private static final long serialVersionUID = 2270468168371960317L;
	/**
	 * Enclosing main window; this window registers itself there as the per-branch view.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Window winUTTransactionOutgoing;
	private Grid grdSubscription;
	private Grid gridResultSellingAgent;
	/**
	 * Shared by both grids, but only the grid that matches the application type receives it.
	 */
	private ListModelList subscriptionModel;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Formats the transaction count in each row's last cell, using the integer pattern from the UT
	 * resource bundle.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Code of the application type read from the system parameter. It stays 0 when the parameter
	 * matches neither selling agent nor custodian; then rows get only a count cell and getArgs
	 * adds no branch or agent entries.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		
		// The window must be a child of an authorize-and-settle main window; any other parent
		// makes this cast throw ClassCastException.
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTTransactionOutgoing.getParent(); 
		parent.setWinPerBranch(winUTTransactionOutgoing);
		
		grdSubscription.setRowRenderer(getRowRenderer());

		//get value from session
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		// Summaries are restricted to the subscription transaction type and to the authenticated
		// user's id.
		List<TransactionSummaryByBranch> transactionSummaryByBranch =
				transactionEngine.listTransactionSummaryOutgoing(
						userId, TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode());
		subscriptionModel = new ListModelList(transactionSummaryByBranch);
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParamAppType = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		
		// The parameter string is parsed to a short, so a non-numeric value throws
		// NumberFormatException here. Selling-agent mode shows one row per branch in
		// grdSubscription.
		if(Short.valueOf(sysParamAppType.getParamValue())==ApplicationType.SELLINGAGENT.getCode()){
			appType = ApplicationType.SELLINGAGENT.getCode();
			grdSubscription.setVisible(true);
			gridResultSellingAgent.setVisible(false);
			grdSubscription.setModel(subscriptionModel);
			grdSubscription.setRowRenderer(getRowRenderer());
			
		}else if(Short.valueOf(sysParamAppType.getParamValue())==ApplicationType.CUSTODIAN.getCode()){
			appType = ApplicationType.CUSTODIAN.getCode();
			grdSubscription.setVisible(false);
			gridResultSellingAgent.setVisible(true);
			gridResultSellingAgent.setModel(subscriptionModel);
			gridResultSellingAgent.setRowRenderer(getRowRenderer());
		}
	}

	/**
	 * Get the rows renderer
	 * @return SerializableRowRenderer
	 */
	@SuppressWarnings("serial")
	private SerializableRowRenderer getRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -5154591095951973113L;
			
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			} 

			// Each row has two cells. The first is a link named after the branch (selling-agent
			// mode) or after the selling agent's display name (custodian mode); the second is the
			// count.
			private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
				if(appType==ApplicationType.SELLINGAGENT.getCode()){
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();

					A code = new A(branchName);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener(){
						private static final long serialVersionUID = -3229356814357837089L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) { 
								// The target page path comes from the "ut" resource bundle, and
								// the map built by getArgs carries the branch or agent that the
								// user picked.
								navigateTo(ResourceBundle.getBundle("ut").getString("zul.utSubscriptionOutgoingTransactionPerProduct"), getArgs(transaction), winUTTransactionOutgoing);
							}
						}
					});
					code.setParent(row);
				}else if(appType==ApplicationType.CUSTODIAN.getCode()){
					SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					String saName = sa.getDisplayName();
					
					A code = new A(saName);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener(){
						private static final long serialVersionUID = -3229356814357837089L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) { 
								navigateTo(ResourceBundle.getBundle("ut").getString("zul.utSubscriptionOutgoingTransactionPerProduct"), getArgs(transaction), winUTTransactionOutgoing);
							}
						}
					});
					code.setParent(row);
				}
				
				// The last cell is the transaction count, formatted with the integer pattern.
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}
	
	/**
	 * Builds the navigation arguments for one summary row. Selling-agent mode passes the branch
	 * name and id, and custodian mode passes the whole SellingAgent object. Both modes add the
	 * daily cut-off time and appType. The name lookup repeats the one made by the renderer for the
	 * same row.
	 */
	public Map<String,Object> getArgs(TransactionSummaryByBranch transaction) throws DraritorException{
		Map<String,Object> args = new HashMap<String,Object>();
		
		if(appType==ApplicationType.SELLINGAGENT.getCode()){
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
			
			args.put("branchName", branchName);
			args.put("branchId", transaction.getTrxBranchId());
		}else if(appType==ApplicationType.CUSTODIAN.getCode()){
			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			
			args.put("sellingAgent", sa);
		}
		
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		args.put("appType", appType);
		
		return args;
	}
}
