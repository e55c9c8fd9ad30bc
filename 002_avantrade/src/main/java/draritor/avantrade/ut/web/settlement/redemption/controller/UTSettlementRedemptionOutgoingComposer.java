/*
 * Lists outgoing redemption settlement summaries that are waiting for the logged-in user's
 * approval. Each row links to a per-product page. On compose, it asks the AVM engine for the
 * user's pending create-redeem settlement applications and only then loads summaries for the
 * redemption, disbursement and maturity trx types. The APPLICATION_TYPE system parameter picks the
 * grid. In selling agent mode, rows show a branch link and a date. In custodian mode, they show a
 * selling agent link. Both modes share one model and one renderer, and clicking a link passes the
 * row's keys and the parent's per-product composer to the next page.
 */
package draritor.avantrade.ut.web.settlement.redemption.controller;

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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementRedemptionOutgoingComposer extends CommonGridComposer {


	private static final long serialVersionUID = 5567284282281270028L;
	private Window winUTSettlementRedemptionOutgoing;
	private AbstractMainWindowSettlementAuthorization parent;
	/**
	 * Static, so it is looked up from the application context once, when the class is initialised.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
    private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
    
    private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
    private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private Grid gridResultSellingAgent;
	/**
	 * Set from the system parameter in doAfterCompose and read by the renderer for every row.
	 */
	private short appType;
 
 @Override
	@SuppressWarnings("unchecked")
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean("UTSettlementEngine");
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementRedemptionOutgoing.getParent();
		// Registers this window with the parent main window under its per-branch window setter.
		parent.setWinPerBranch(winUTSettlementRedemptionOutgoing);
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_REDEEM_UT_SETTLEMENT.getCode();
		// Only the size of this list is used, as a gate for loading the summaries.
		List<AVMApplicationData> resultListCreate  = avmEngine.getPendingTransactions(userId, trxType);
		List<SettlementSummaryByBranch> transactions = new ArrayList<SettlementSummaryByBranch>();
		// Summaries cover these three trx types together; the list is built before the gate but is
		// only used when it passes.
		List<Short> trxTypes = new ArrayList<>();
		trxTypes.add(TrxType.REDEMPTION.getCode());
		trxTypes.add(TrxType.DISBURSEMENT.getCode());
		trxTypes.add(TrxType.MATURITY.getCode());
		// summary hanya diambil jika ada transaksi pending untuk user ini
		if(resultListCreate.size() > 0){
		transactions = settlementEngine.listSettlementSummaryApprovalOutgoing(ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		}
		modelList = new ListModelList(transactions);
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sp = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The parameter value is parsed as a short, and a non-numeric value throws. If it is
		// neither selling agent nor custodian, neither grid gets the model and visibility is left
		// as it is.
		if(Short.valueOf(sp.getParamValue()) == ApplicationType.SELLINGAGENT.getCode()){
			appType = ApplicationType.SELLINGAGENT.getCode();
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(true);
			gridResultSellingAgent.setVisible(false);
		}
		else if(Short.valueOf(sp.getParamValue()) == ApplicationType.CUSTODIAN.getCode()){
			appType = ApplicationType.CUSTODIAN.getCode();
			// In custodian mode the model goes to gridResultSellingAgent, and gridResult is
			// hidden.
			gridResultSellingAgent.setModel(modelList);
			gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(false);
			gridResultSellingAgent.setVisible(true);
		}
	}
 

	@SuppressWarnings("unused")
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			
			private static final long serialVersionUID = 3893413369153053279L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByBranch)data);
			}

			private void renderDataRow(Row row, final SettlementSummaryByBranch transaction) throws DraritorException {
				if ( appType == ApplicationType.SELLINGAGENT.getCode()) {
					
					String branchName;
					// UUIDUtil.NULL marks a summary with no branch; such rows show the "null
					// branch" label and do no lookup.
					if(!transaction.getTrxBranchId().equals(UUIDUtil.NULL)){
						final ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
						branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId()).getBranchName();
					}else{
						branchName = CommonFns.getLabel("lbl.ut.settlement.nullbranch");
					}
					A code = new A(branchName);
					code.setParent(row);
					// The listener checks the event name again, although it is registered only for
					// clicks.
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = -31220029609271790L;
					
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> args = new HashMap<>();
								args.put("appType", appType);
								// Passes the displayed branch name together with the branch id and
								// date, so the per-product page gets both.
								args.put("branchName", branchName);
								args.put("branchId", transaction.getTrxBranchId());
								args.put("transactionDate", transaction.getTrxDate());
								args.put("composer", parent.getRedPerProductComposer());
								navigateTo(ResourceHelper.getUtResource("zul.utSettlementRedemptionOutgoingPerProduct"), args, winUTSettlementRedemptionOutgoing);
							}
						}
					});
					// Only selling agent rows get a date cell; custodian rows go straight from the
					// link to the total.
					new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				}
				else if ( appType == ApplicationType.CUSTODIAN.getCode()) {
					
					final SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					// The selling agent is loaded once per rendered row, and the listener captures
					// the object and passes it whole to the per-product page.
					final SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					String saName = sa.getDisplayName();
					A code = new A(saName);
					code.setParent(row);
					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
						private static final long serialVersionUID = -31220029609271790L;
					
						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {
								Map<String, Object> args = new HashMap<>();
								args.put("appType", appType);
								args.put("sellingAgent", sa);
								args.put("transactionDate", transaction.getTrxDate());
								args.put("composer", parent.getRedPerProductComposer());
								navigateTo(ResourceHelper.getUtResource("zul.utSettlementRedemptionOutgoingPerProduct"), args, winUTSettlementRedemptionOutgoing);
							}
						}
					});
				}
				// Added in both modes; the total transaction count is formatted with the integer
				// pattern from the UT resources.
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
			}

		};
	}

}
