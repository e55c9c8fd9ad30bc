/*
 * Lists the cooling-off transaction summaries waiting for the current user and links each row to
 * the per-product approval page. doAfterCompose reads the application type from a system
 * parameter, registers this window with its MainWinUTCoolingOffApproval parent, loads the
 * summaries and binds them to one of two grids. The row renderer and getArgs branch on the same
 * appType field, so appType must be set before any row is rendered or clicked. For a selling-agent
 * install the rows are per branch; for a custodian install they are per selling agent.
 */
package draritor.avantrade.ut.web.transaction.coolingoff.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.Branch;
import draritor.avantrade.foundation.model.domain.SellingAgent;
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.SimpleListModel;
import org.zkoss.zul.Window;

public class UTCoolingOffApprovalComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Window winUTCoolingOffApproval;
	private Grid grdCoolingOff,grdCoolingOffBySellingAgent;
	private SimpleListModel coolingOffModel;
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * The pattern comes from the "format.decimal.int" UT resource and is used only for the per-row
	 * transaction count.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Holds the APPLICATION_TYPE system parameter. If it matches neither SELLINGAGENT nor
	 * CUSTODIAN, no grid gets a model, and any rendered row would hold only the count label.
	 */
	private short appType;
	
	/**
	 * The window and grid fields are read only after super.doAfterCompose has run.
	 */
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine"); 
		// Short.valueOf parses the stored parameter text, so a non-numeric value throws
		// NumberFormatException and stops composition.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		// The cast requires the enclosing window to be a MainWinUTCoolingOffApproval; any other
		// parent throws ClassCastException.
		parent = (MainWinUTCoolingOffApproval) winUTCoolingOffApproval.getParent();
		parent.setWinPerBranch(winUTCoolingOffApproval);
		grdCoolingOff.setRowRenderer(getRowRenderer());
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS.getCode();
		List<TransactionSummaryByBranch> transactionSummaryByBranch = new ArrayList<TransactionSummaryByBranch>();
		// Summaries are fetched for the logged-in user and the CREATE_COOLING_OFF_UT_TRANSACTIONS
		// code; the result replaces the empty list created just above.
		transactionSummaryByBranch = transactionEngine.listTransactionSummaryIncoming(userId, trxType);
		coolingOffModel = new SimpleListModel(transactionSummaryByBranch);
		
		// Both grids share one model, and only the grid that matches the application type is shown
		// and bound.
		if(appType == ApplicationType.SELLINGAGENT.getCode())
		{
			
			grdCoolingOff.setVisible(true);
			grdCoolingOffBySellingAgent.setVisible(false);
			grdCoolingOff.setModel(coolingOffModel);
			grdCoolingOff.setRowRenderer(getRowRenderer());
			
		}
		else if(appType == ApplicationType.CUSTODIAN.getCode())
		{
			grdCoolingOffBySellingAgent.setVisible(true);
			grdCoolingOff.setVisible(false);
			grdCoolingOffBySellingAgent.setModel(coolingOffModel);
			grdCoolingOffBySellingAgent.setRowRenderer(getRowRenderer());
		}
	}
	
	
	/**
	 * Each row gets two cells: a link naming the branch or selling agent, and the formatted total
	 * number of transactions. The link's click listener captures the row's summary, so a click
	 * always opens the per-product page for that row.
	 */
	private SerializableRowRenderer getRowRenderer(){
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3301674373698926783L;
			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			}

			// The branch or selling agent is looked up again for every rendered row, so each row
			// costs one engine call.
			private void renderDataRow(final Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
				if(appType == ApplicationType.SELLINGAGENT.getCode())
				{
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					A code = new A(branchName);
					code.addEventListener(Events.ON_CLICK,new SerializableEventListener() {
						private static final long serialVersionUID = 1L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							// The listener is registered only for ON_CLICK, and the name check
							// keeps navigation limited to that event.
							if (eventName.equals(Events.ON_CLICK)) 
							{
								navigateTo(ResourceBundle.getBundle("ut").getString("zul.utCoolingOffApprovalPerProduct"),
										getArgs(transaction),
										winUTCoolingOffApproval);
							}
						}
					});
					code.setParent(row);
				}
				else if(appType == ApplicationType.CUSTODIAN.getCode())
				{
					// In custodian mode the summary is keyed by selling agent id, not branch id.
					SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					String saName = sa.getDisplayName(); 
					A code = new A(saName);
					code.addEventListener(Events.ON_CLICK,new SerializableEventListener() {
						private static final long serialVersionUID = 1L;
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) 
							{
								navigateTo(ResourceBundle.getBundle("ut").getString("zul.utCoolingOffApprovalPerProduct"),
										getArgs(transaction),
										winUTCoolingOffApproval);
							}
						}
					});
					code.setParent(row);
				}
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}
	
	/**
	 * Builds the argument map for the per-product page. It always holds "transaction",
	 * "dailyCutOff" and "appType". Selling-agent mode adds branch name and id, and custodian mode
	 * adds the SellingAgent object with its display name and code. Lookups throw DraritorException
	 * up to the click listener.
	 */
	public Map<String,Object> getArgs(TransactionSummaryByBranch transaction) throws DraritorException
	{
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("transaction", transaction);
		if(appType == ApplicationType.SELLINGAGENT.getCode())
		{
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
			Branch branch = referenceLookupEngine.getBranchById(transaction.getTrxBranchId());
			args.put("branchName", branch);
			args.put("branchName", branch.getBranchName());
			args.put("branchId", transaction.getTrxBranchId());
		}
		else if(appType == ApplicationType.CUSTODIAN.getCode())
		{
			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			args.put("sellingAgent", sa);
			args.put("sellingAgentName", sa.getDisplayName());
			args.put("sellingAgentCode", sa.getSellingAgentCode());
		}
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		// appType is autoboxed to a Short, so readers of this key must cast it to Short, not
		// Integer.
		args.put("appType", appType);
		return args;
	}
}
