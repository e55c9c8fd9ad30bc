/*
 * Lists the incoming subscription transactions summarised by branch or by selling agent, and opens
 * the per-product page for the row that is clicked. Whether rows are grouped by branch or by
 * selling agent is decided in doAfterCompose from the APPLICATION_TYPE system parameter, not from
 * caller arguments. The result is stored in appType and read again by the renderer and by getArgs.
 * Only one of the two grids is shown and given the model; the other is hidden. getArgs builds the
 * argument map that the per-product page reads: branch or selling agent, the daily cut-off and the
 * application type.
 */
package draritor.avantrade.ut.web.transactionauthorization.subscription.controller;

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

public class UTTransactionSubscriptionBranchComposer extends CommonGridComposer {
	private static final long serialVersionUID = -629221073438548076L;

	private static final String UT = "ut";

	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	
	//var front end
	private Window winUTSubscriptionTransactionPerBranch;
	private AbstractMainWindowAuthorizeAndSettle parent;
	/**
	 * A second grid used only in custodian mode, so its columns can differ from those of the
	 * inherited gridResult used for branches.
	 */
	private Grid gridResultSellingAgent;
	
	/**
	 * Stays 0, the short default, when the system parameter matches neither known type. In that
	 * case the renderer adds only a count cell and getArgs adds no branch or selling-agent entry.
	 */
	private short appType;
	
	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		
		
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -8446716156485466117L;
			
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			}

			// Each row has two cells: a link naming the group, either the branch or the selling
			// agent's display name, followed by the transaction count. The name is resolved with
			// one engine lookup per row.
			private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
				
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					A code = new A(branchName);
					
					code.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 3232586205430458538L;
	
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							
							if (eventName.equals(Events.ON_CLICK)) {
								// getArgs is evaluated at click time, so the lookup it repeats is
								// done again on every click.
								navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSubscriptionTransactionPerProduct"), getArgs(transaction), winUTSubscriptionTransactionPerBranch);
							}
						}
					});
					
					code.setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					
					A code = new A(sa.getDisplayName());
					code.addEventListener("onClick", new SerializableEventListener() {
						private static final long serialVersionUID = 3232586205430458538L;
	
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo(ResourceBundle.getBundle(UT).getString("zul.utSubscriptionTransactionPerProduct"), getArgs(transaction), winUTSubscriptionTransactionPerBranch);
							}
						}
					});
					
					code.setParent(row);
				}
				
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		
		// The parent must be a MainWinUTTransactionSubscription, or the cast throws
		// ClassCastException. Storing this window as the per-branch window gives later pages a
		// target to return to.
		parent = (MainWinUTTransactionSubscription) winUTSubscriptionTransactionPerBranch.getParent();
		parent.setWinPerBranch(winUTSubscriptionTransactionPerBranch);
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_TRANSACTION.getCode();
		List<TransactionSummaryByBranch> transactions = new ArrayList<TransactionSummaryByBranch>();
		
		// The summary is loaded before the mode is known, so the same list feeds whichever grid is
		// chosen below.
		transactions = transactionEngine.listTransactionSummaryIncoming(userId, trxType);
		modelList = new ListModelList(transactions);
		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sysParamAppType = referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		
		// Short.valueOf throws NumberFormatException if the stored parameter is not numeric. If
		// the value matches neither type, neither grid receives the model or a renderer.
		if (Short.valueOf(sysParamAppType.getParamValue()).shortValue() == ApplicationType.SELLINGAGENT.getCode()) {
			appType = ApplicationType.SELLINGAGENT.getCode();
			
			gridResult.setVisible(true);
			gridResultSellingAgent.setVisible(false);
			
			// The model is set before the renderer, and both are set only on the visible grid.
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
		} else if (Short.valueOf(sysParamAppType.getParamValue()).shortValue() == ApplicationType.CUSTODIAN.getCode()) {
			appType = ApplicationType.CUSTODIAN.getCode();
			
			gridResult.setVisible(false);
			gridResultSellingAgent.setVisible(true);
			
			gridResultSellingAgent.setModel(modelList);
			gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
		}
	}
	
	/**
	 * Selling-agent mode passes the branch name and branch id, and custodian mode passes the whole
	 * SellingAgent object. These are the keys the per-product page reads to pick its filter. The
	 * branch lookup repeats the one done in the renderer.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByBranch transaction) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
			
			args.put("branchName", branchName);
			args.put("branchId", transaction.getTrxBranchId());
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			args.put("sellingAgent", sa);
		}
		
		// The summary's own cut-off time goes forward as "dailyCutOff", so the per-product page
		// can pass it on to its detail page.
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		args.put("appType", appType);
		
		return args;
	}
}
