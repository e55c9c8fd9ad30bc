/*
 * Entry screen of the subscription-reject authorization flow, listing pending-cancellation
 * subscription settlements that the current user must approve, summarised per branch or per
 * selling agent. It first asks the AVM engine for the user's pending approvals of the
 * reject-settlement transaction type and queries the settlement engine only when there is at least
 * one. The APPLICATION_TYPE system parameter then picks which of two grids shows the data and how
 * its rows render. Clicking a row's link opens the per-product page with the argument keys that
 * the product composer reads back.
 */
package draritor.avantrade.ut.web.settlement.subscription.authorization.controller;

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

public class UTSettlementSubscriptionRejectAuthorizationSearchComposer extends CommonGridComposer{

	private static final long serialVersionUID = -5701520278425580671L;
	/**
	 * Its parent must be an AbstractMainWindowSettlementAuthorization, or the cast in
	 * doAfterCompose fails.
	 */
	private Window winUTSettlementRejectAuthorizationSearch;
	private AbstractMainWindowSettlementAuthorization parent;
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Holds the results in custodian mode; the inherited gridResult holds them in selling-agent
	 * mode, and only one is visible.
	 */
	private Grid gridResultSellingAgent;
	/**
	 * Set from the system parameter, then read by the row renderer and passed on to the
	 * per-product page.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		parent = (AbstractMainWindowSettlementAuthorization)
				winUTSettlementRejectAuthorizationSearch.getParent();
		// The per-product screen's back button returns to the window registered here.
		parent.setWinPerBranch(winUTSettlementRejectAuthorizationSearch);
			
		UUID userId = 
				SecurityContextHelper.
				getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode();
		// Only the size of this list is used, as a gate for the settlement query below.
		List<AVMApplicationData> resultListCreate = avmEngine.
				getPendingApprovalByApproverIdAndTrxType(userId, trxType);
		 
		List<SettlementSummaryByBranch> transactions = new ArrayList<SettlementSummaryByBranch>();
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		
		// With no pending approvals, transactions stays an empty list, so the grid renders no rows
		// and the settlement engine is not called.
		if(resultListCreate.size() > 0) {
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
			// Unlike the per-product query, this one takes no branch, agent or date, and returns
			// summaries across all of them.
			transactions = settlementEngine.listSettlementCancelSummaryApprovalIncoming(
					ProcessStatus.PENDING_CANCELLATION.getCode(), userId, trxType, trxTypes);
		} 
		
		// One model is built before the mode check and bound to whichever grid that mode uses.
		modelList = new ListModelList(transactions);
		
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)
				ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sp = refEngine.
				getSysParamById(SysParamId.APPLICATION_TYPE);
		
		// The parameter value is parsed as a short, so a non-numeric value throws
		// NumberFormatException; the boxed result is unboxed for ==, so the codes are compared by
		// value.
		if(Short.valueOf(sp.getParamValue()) == ApplicationType.SELLINGAGENT.getCode()){
			appType = ApplicationType.SELLINGAGENT.getCode();
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(true);
			gridResultSellingAgent.setVisible(false);
		} else if(Short.valueOf(sp.getParamValue()) == ApplicationType.CUSTODIAN.getCode()) {
			appType = ApplicationType.CUSTODIAN.getCode();
			gridResultSellingAgent.setModel(modelList);
			gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(false);
			gridResultSellingAgent.setVisible(true);
		} 
	}
	

	/**
	 * Both modes share this renderer and branch on appType, so the two grids need different column
	 * layouts.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5636737600846220450L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByBranch) data);
			}

			private void renderDataRow(Row row,
					final SettlementSummaryByBranch transaction) throws DraritorException {
				
				// Selling-agent rows are: branch link, transaction date, count; custodian rows
				// are: selling agent link, count.
				if(appType == ApplicationType.SELLINGAGENT.getCode()) {
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) 
							ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
					// The branch name is looked up once per rendered row and captured for the
					// click handler.
					final String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					A code = new A(branchName);
					code.setParent(row);
					code.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = 6584863423996315870L;
			
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals("onClick")){
								Map<String, Object> args  = new HashMap<String, Object>();
								// These keys match what the product composer reads: appType,
								// branchName, branchId and transactionDate.
								args.put("appType", appType);
								args.put("branchName", branchName);
								args.put("branchId", transaction.getTrxBranchId());
								// The row's date becomes the date filter for the per-product query
								// and the date label shown there.
								args.put("transactionDate", transaction.getTrxDate());
								args.put("composer", parent.getSubPerProductComposer());
								args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscription.titlepage"));
								
								navigateTo(
										ResourceHelper.getUtResource("zul.utSettlementPerProduct"), args , winUTSettlementRejectAuthorizationSearch);
							}
							
						}
					});       
					new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				} else if(appType == ApplicationType.CUSTODIAN.getCode()) {
					SellingAgentEngine saEngine = (SellingAgentEngine) 
							ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					// The whole SellingAgent object is passed on, because the product composer
					// takes the agent id from it.
					final SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					final String saName = sa.getDisplayName();

					A code = new A(saName);
					code.setParent(row);
					code.addEventListener("onClick", new SerializableEventListener() {

						private static final long serialVersionUID = 6584863423996315870L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if(eventName.equals("onClick")){
								Map<String, Object> args  = new HashMap<String, Object>();
								// Custodian mode sends no branch keys, and the product composer
								// does not read them in this mode.
								args.put("sellingAgent", sa);
								args.put("appType", appType);
								args.put("transactionDate", transaction.getTrxDate());
								args.put("composer", parent.getSubPerProductComposer());
								args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscription.titlepage"));
								
								navigateTo(
										ResourceHelper.getUtResource("zul.utSettlementPerProduct"), args , winUTSettlementRejectAuthorizationSearch);
							}
							
						}
					});
				}
				// Added last in every row; when appType matches neither mode the row holds only
				// this count.
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}
	 

}
