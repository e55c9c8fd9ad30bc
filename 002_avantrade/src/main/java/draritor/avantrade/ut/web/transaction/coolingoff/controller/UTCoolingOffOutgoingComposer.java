/*
 * Shows, per branch or per selling agent, how many outgoing cooling-off transactions await the
 * signed-in user, and opens the per-product screen for the clicked entry. On compose it reads the
 * application type system parameter, loads the summaries for the user and the cooling-off
 * transaction type, and binds them to one of two grids. The row renderer and getArgs both branch
 * on that stored appType: selling-agent installations key rows by branch, custodian installations
 * by selling agent. Clicking a name link passes the getArgs map to navigateTo, with this window as
 * the one being left.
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

/**
 * Composer for the per-branch window, which registers itself with the enclosing cooling-off main
 * window so the other screens can return to it.
 */
public class UTCoolingOffOutgoingComposer extends CommonComposer{

	private static final long serialVersionUID = 1L;

	/**
	 * Enclosing main window, which is the parent component of winUTCoolingOffOutgoing.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	
	private Window winUTCoolingOffOutgoing;
	private Grid grdCoolingOff;
	private Grid grdCoolingOffBySellingAgent;
	
	/**
	 * One model holds every summary row; it is bound to whichever grid suits the application type.
	 */
	private SimpleListModel coolingOffModel;
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);
	
	/**
	 * Integer pattern taken from the UT resource bundle, used for each row's transaction count.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Application type code read on compose; the grid choice, the row cells and the navigation
	 * arguments all depend on it.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper
				.getApplicationContext().getBean("UTTransactionEngine");		
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		// Short.valueOf throws NumberFormatException if the parameter value is not numeric, which
		// aborts compose.
		appType = Short.valueOf((referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue()));
		// The parent must be a MainWinUTCoolingOffOutgoing, or the cast throws ClassCastException.
		parent = (MainWinUTCoolingOffOutgoing) winUTCoolingOffOutgoing.getParent();
		parent.setWinPerBranch(winUTCoolingOffOutgoing);	
		grdCoolingOff.setRowRenderer(getRowRenderer());
				
		// The summaries are scoped to the authenticated user's id.
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
		.getUserId();
		List<TransactionSummaryByBranch> transactionSummaryByBranch = transactionEngine.listTransactionSummaryOutgoing(userId, 
				TransactionType.CREATE_COOLING_OFF_UT_TRANSACTIONS.getCode());
		// If appType matches neither branch below, neither grid gets this model.
		coolingOffModel = new SimpleListModel(transactionSummaryByBranch);		
			
		// Selling agent installations list per branch, custodian installations per selling agent
		if (appType  == ApplicationType.SELLINGAGENT.getCode()){
			grdCoolingOff.setVisible(true);
			grdCoolingOffBySellingAgent.setVisible(false);
			grdCoolingOff.setModel(coolingOffModel);			
			grdCoolingOff.setRowRenderer(getRowRenderer());
		}
		else if (appType  == ApplicationType.CUSTODIAN.getCode())
		{
			grdCoolingOffBySellingAgent.setVisible(true);
			grdCoolingOff.setVisible(false);			
			grdCoolingOffBySellingAgent.setModel(coolingOffModel);
			grdCoolingOffBySellingAgent.setRowRenderer(getRowRenderer());			
		}
		
	}
	
	/**
	 * Returns a new renderer on each call; every row shows a clickable name followed by the
	 * formatted total count.
	 */
	private SerializableRowRenderer getRowRenderer(){
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 3301674373698926783L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			}

			private void renderDataRow(final Row row,
					final TransactionSummaryByBranch transaction) 
					throws DraritorException {		
				// A selling-agent row is labelled with the branch name looked up from the
				// summary's transaction branch id.
				if (appType == ApplicationType.SELLINGAGENT.getCode())
				{
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("ReferenceLookupEngine");
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					A code = new A(branchName);				
					
					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {
							private static final long serialVersionUID = 1L;

								@Override
							public void onEvent(Event event) throws Exception {
									String eventName = event.getName();
									// The listener is registered only for onClick, so this check
									// always passes for events it receives.
									if (eventName.equals(Events.ON_CLICK)) {
										// The target page path comes from the "ut" resource
										// bundle, and getArgs supplies the branch or selling-agent
										// context for that page.
										navigateTo(ResourceBundle.getBundle("ut")
												.getString("zul.utCoolingOffOutgoingPerProduct"), getArgs(transaction),winUTCoolingOffOutgoing);
									}
								}
							});
					code.setParent(row);
				}
				else if (appType == ApplicationType.CUSTODIAN.getCode())
				{
					// A custodian row is labelled with the display name of the summary's selling
					// agent.
					SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
					.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					String saName = sa.getDisplayName();
					
					A code = new A(saName);	
					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {
							private static final long serialVersionUID = 1L;

							@Override
							public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(ResourceBundle.getBundle("ut")
							.getString("zul.utCoolingOffOutgoingPerProduct"), getArgs(transaction),winUTCoolingOffOutgoing);
							}
							}
							});
							code.setParent(row);
				}			
				// The count uses the integer pattern read from the UT resource key
				// format.decimal.int.
				new Label(numberFormatInteger.format(transaction
						.getTotalTransaction())).setParent(row);	  		
			}		
		};
	}
	
	/**
	 * Builds the arguments for the per-product page: the summary itself, daily cut-off and
	 * appType, plus branch keys in selling-agent mode or selling-agent keys in custodian mode.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByBranch 
			transaction) throws DraritorException{
	Map<String, Object> args = new HashMap<String, Object>();
		args.put("transaction", transaction);
		if (appType == ApplicationType.SELLINGAGENT.getCode())
		{
			ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("ReferenceLookupEngine");
			Branch branch = referenceLookupEngine.getBranchById(transaction.getTrxBranchId());
			args.put("branchName", branch);
			// A second put with the same key replaces the value stored just above, so "branchName"
			// holds the name string.
			args.put("branchName", branch.getBranchName());
			args.put("branchId", transaction.getTrxBranchId());
		}
		else if (appType == ApplicationType.CUSTODIAN.getCode())
		{
			SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
			.getApplicationContext().getBean("sellingAgentEngine");
			SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
			// The SellingAgent object is passed on; the detail screen later reads it under this
			// key to pick the settlement account.
			args.put("sellingAgent",sa);
			args.put("sellingAgentName", sa.getDisplayName());
			args.put("sellingAgentCode", sa.getSellingAgentCode());
		}
		args.put("dailyCutOff", transaction.getDailyCutOffTime());
		args.put("appType", appType);
		
		return args;
	}
	
}
