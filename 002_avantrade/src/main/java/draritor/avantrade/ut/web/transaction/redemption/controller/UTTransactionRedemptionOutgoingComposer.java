/*
 * Shows outgoing redemption transactions summarised per branch or per selling agent, for the
 * current user, with a link on each row that opens the per-product page. doAfterCompose reads the
 * application type from a system parameter, registers this window with its parent main window,
 * loads the summaries and binds them to one of two grids. The row renderer and getArgs both branch
 * on the same appType field. doAfterCompose sets that field before any model is bound, so it is
 * set by the time rows render and links are clicked.
 */
package draritor.avantrade.ut.web.transaction.redemption.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowAuthorizeAndSettle;
import draritor.avantrade.common.controller.CommonComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ApplicationType;
import draritor.avantrade.foundation.model.constant.SysParamId;
import draritor.avantrade.foundation.model.constant.TransactionType;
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

public class UTTransactionRedemptionOutgoingComposer extends CommonComposer{
	
	private static final long serialVersionUID = 2092775650240878642L;
	
	/**
	 * Enclosing main window, taken by casting this window's ZUL parent; this composer registers
	 * its window there as the per-branch window.
	 */
	private AbstractMainWindowAuthorizeAndSettle parent;
	private Window winUTTransactionRedemptionOutgoing;
	private Grid grdRedemption;
	private Grid grdRedemptionBySellingAgent;
	private SimpleListModel redemptionModel;
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * One formatter per instance, built from the ut resource key.
	 */
	private final NumberFormat numberFormatInteger = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Short code from the APPLICATION_TYPE system parameter; if it matches neither SELLINGAGENT
	 * nor CUSTODIAN, no grid gets a model and the grids keep their visibility as declared.
	 */
	private short appType;
	
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		TransactionEngine transactionEngine = (TransactionEngine) ContextHelper.getApplicationContext().getBean("UTTransactionEngine");
		ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		
		// Short.valueOf throws NumberFormatException when the parameter value is not a whole
		// number in short range.
		appType = Short.valueOf(referenceLookupEngine.getSysParamById(SysParamId.APPLICATION_TYPE).getParamValue());
		// The cast needs the window's parent to be an AbstractMainWindowAuthorizeAndSettle,
		// otherwise a ClassCastException stops the compose.
		parent = (AbstractMainWindowAuthorizeAndSettle) winUTTransactionRedemptionOutgoing.getParent();
		parent.setWinPerBranch(winUTTransactionRedemptionOutgoing);
		grdRedemption.setRowRenderer(getRowRenderer());
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		// Summaries are filtered by the logged-in user's id and by the create-redeem transaction
		// type code.
		List<TransactionSummaryByBranch> transactionSummaryByBranch = transactionEngine.listTransactionSummaryOutgoing(userId, TransactionType.CREATE_REDEEM_UT_TRANSACTION.getCode());
		redemptionModel = new SimpleListModel(transactionSummaryByBranch);
		
		// Exactly one grid is shown; the summary model and a fresh renderer go to that grid only.
		if(appType==ApplicationType.SELLINGAGENT.getCode()){
			grdRedemption.setVisible(true);
			grdRedemptionBySellingAgent.setVisible(false);
			grdRedemption.setModel(redemptionModel);
			grdRedemption.setRowRenderer(getRowRenderer());
		}else if(appType==ApplicationType.CUSTODIAN.getCode()){
			grdRedemptionBySellingAgent.setVisible(true);
			grdRedemption.setVisible(false);
			grdRedemptionBySellingAgent.setModel(redemptionModel);
			grdRedemptionBySellingAgent.setRowRenderer(getRowRenderer());
		}
	}
	
	/**
	 * Builds the argument map handed to the per-product page. Selling-agent mode passes the branch
	 * name and id, custodian mode passes the whole SellingAgent looked up by id, and both modes
	 * add the daily cut-off and appType. Each call queries the engines again, so the data is
	 * current at click time.
	 */
	public Map<String, Object> getArgs(TransactionSummaryByBranch transaction) throws DraritorException {
		Map<String, Object> args = new HashMap<String, Object>();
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
	
	
	/**
	 * Each call returns a new renderer instance; it reads appType and the number formatter from
	 * this composer when rows render.
	 */
	private SerializableRowRenderer getRowRenderer() {
    	return new SerializableRowRenderer() {

			private static final long serialVersionUID = 3301674373698926783L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (TransactionSummaryByBranch) data);
			}
			
			// Each row gets a link cell and then a count cell. In selling-agent mode the link
			// shows the branch name, and in custodian mode the selling agent's display name. For
			// any other appType only the count cell is added.
			private void renderDataRow(Row row, final TransactionSummaryByBranch transaction) throws DraritorException {
				if(appType==ApplicationType.SELLINGAGENT.getCode()){
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					// The link's click handler captures this row's summary, so getArgs builds
					// arguments for that branch when clicked.
					A code = new A(branchName);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 1L;
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							
							if (eventName.equals(Events.ON_CLICK)) {
								// The target page path comes from the "ut" resource bundle, and
								// this window is passed as the one to leave when navigating.
								navigateTo(ResourceBundle.getBundle("ut").getString("zul.utRedemptionOutgoingTransactionPerProduct"), getArgs(transaction),
										winUTTransactionRedemptionOutgoing);
							}
						}
					});
					code.setParent(row);
				}else if(appType==ApplicationType.CUSTODIAN.getCode()){
					SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					String saName = sa.getDisplayName();
					A code = new A(saName);
					// Same navigation as the branch link; getArgs switches on appType to pass the
					// selling agent instead of the branch.
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = 1L;
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							
							if (eventName.equals(Events.ON_CLICK)) {
								navigateTo(ResourceBundle.getBundle("ut").getString("zul.utRedemptionOutgoingTransactionPerProduct"), getArgs(transaction),
										winUTTransactionRedemptionOutgoing);
							}
						}
					});
					code.setParent(row);
				}
				
				// The total transaction count is formatted with the integer pattern read from the
				// ut resource key when this composer was built.
				new Label(numberFormatInteger.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}

}
