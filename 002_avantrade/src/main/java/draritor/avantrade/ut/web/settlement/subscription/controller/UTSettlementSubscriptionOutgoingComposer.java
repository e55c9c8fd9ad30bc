/*
 * Builds the outgoing subscription settlement summary screen, one row per branch or per selling
 * agent. After compose it gives its window to the parent authorization window and asks the AVM
 * engine for the current user's pending create-subscribe-settlement transactions. Only when some
 * exist does it load pending settlement summaries for subscription and RSP trades. The
 * application-type system parameter decides which of two grids gets the model and is shown, and
 * the same value is kept in appType so the row renderer builds matching cells. Each row's link
 * opens the per-product view, passing the branch or selling agent, the date, appType and the
 * parent's per-product composer.
 */
package draritor.avantrade.ut.web.settlement.subscription.controller;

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

public class UTSettlementSubscriptionOutgoingComposer extends
		CommonGridComposer {
	private static final long serialVersionUID = -7760330795084963190L;

	/**
	 * Its parent must be an AbstractMainWindowSettlementAuthorization, or the cast in
	 * doAfterCompose throws ClassCastException.
	 */
	private Window winUTSettlementSubscriptionOutgoing;
	private AbstractMainWindowSettlementAuthorization parent;

	/**
	 * Static, so one engine reference is resolved when the class loads and is shared by every
	 * instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	/**
	 * Per-instance formatter, used only for the date cell of selling-agent rows.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil
			.getDateFormat());

	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * The pattern comes from the UT resource key above and formats each row's total transaction
	 * count.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper
					.getUtResource(INTEGER_FORMAT_PROPERTIES));

	private Grid gridResultSellingAgent;
	/**
	 * Keeps its default 0 when the parameter matches neither application type; in that case
	 * neither grid receives the model.
	 */
	private short appType;
	
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// Runs first because the window and grid fields are used only after it returns.
		super.doAfterCompose(comp);
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementSubscriptionOutgoing
				.getParent();
		parent.setWinPerBranch(winUTSettlementSubscriptionOutgoing);

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();
		// This list serves only as a gate: its contents are never read, only whether it is empty.
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId,
				trxType);

		List<SettlementSummaryByBranch> transactions = new ArrayList<SettlementSummaryByBranch>();
		List<Short> trxTypes = new ArrayList<Short>();
		// The summary covers both subscription and RSP trades.
		trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
		trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));

		// With nothing pending, transactions stays the empty list, so the grid shows no rows and
		// the settlement engine is not queried.
		if (resultListCreate.size() > 0) {
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
					.getApplicationContext().getBean("UTSettlementEngine");
			transactions = settlementEngine
					.listSettlementSummaryApprovalOutgoing(
							ProcessStatus.PENDING_SETTLEMENT.getCode(), userId,
							trxType, trxTypes);
		}

		modelList = new ListModelList(transactions);

		ReferenceLookupEngine refEngine = (ReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("ReferenceLookupEngine");
		SysParam sp = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// The parameter text is parsed as a Short, so a non-numeric value throws
		// NumberFormatException here.
		if(Short.valueOf(sp.getParamValue())==ApplicationType.SELLINGAGENT.getCode()){
			appType = ApplicationType.SELLINGAGENT.getCode();
			// In selling-agent mode the branch grid is shown and the selling-agent grid is hidden.
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(true);
			gridResultSellingAgent.setVisible(false);
		}
		else if(Short.valueOf(sp.getParamValue())==ApplicationType.CUSTODIAN.getCode()){
			appType = ApplicationType.CUSTODIAN.getCode();
			// In custodian mode the roles flip: the selling-agent grid gets the model and the
			// branch grid is hidden.
			gridResultSellingAgent.setModel(modelList);
			gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(false);
			gridResultSellingAgent.setVisible(true);
		}

	}

	/**
	 * The renderer reads appType when each row is drawn, so the cells it builds follow the grid
	 * picked in doAfterCompose.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 3580055851200673320L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByBranch) data);
			}

			private void renderDataRow(Row row,
					final SettlementSummaryByBranch transaction)
					throws DraritorException {

				// Selling-agent mode gives three cells: a branch-name link, the transaction date,
				// and the total.
				if (appType == ApplicationType.SELLINGAGENT.getCode()) {
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean(
									"ReferenceLookupEngine");
					// The branch is looked up once per rendered row, and its result is
					// dereferenced without a check.
					final String branchName = referenceLookupEngine
							.getBranchById(transaction.getTrxBranchId())
							.getBranchName();
					A code = new A(branchName);
					code.setParent(row);
					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {
								private static final long serialVersionUID = -1424555894098446425L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									// Only click events lead to navigation.
									if (eventName.equals(Events.ON_CLICK)) {
										Map<String, Object> args = new HashMap<String, Object>();
										args.put("branchName", branchName);
										args.put("branchId",
												transaction.getTrxBranchId());
										args.put("appType", appType);
										args.put("transactionDate", transaction.getTrxDate());
										args.put("composer",
												parent.getSubPerProductComposer());
										// Opens the per-product page from the UT resource key,
										// passing the current window as the one to leave.
										navigateTo(
												ResourceHelper
														.getUtResource("zul.utSettlementSubscriptionOutgoingPerProduct"),
												args,
												winUTSettlementSubscriptionOutgoing);
									}
								}
							});
					// The date cell exists only in this mode; custodian rows have just the link
					// and the total.
					new Label(sdf.format(transaction.getTrxDate())).setParent(row);

				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					// Custodian mode gives two cells: a link with the selling agent's display
					// name, then the total.
					SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper
							.getApplicationContext()
							.getBean("sellingAgentEngine");
					SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					final String saName = sa.getDisplayName();
					A code = new A(saName);
					code.setParent(row);
					// A final copy so the anonymous listener can capture the selling agent.
					final SellingAgent finalSa = sa;
					code.addEventListener(Events.ON_CLICK,
							new SerializableEventListener() {
								private static final long serialVersionUID = -8109888285625890719L;

								@Override
								public void onEvent(Event event)
										throws Exception {
									String eventName = event.getName();
									if (eventName.equals(Events.ON_CLICK)) {
										Map<String, Object> args = new HashMap<String, Object>();
										// The per-product page receives the whole SellingAgent
										// object here, where selling-agent mode passes a branch id
										// and name.
										args.put("sellingAgent", finalSa);
										args.put("appType", appType);
										args.put("transactionDate", transaction.getTrxDate());
										args.put("composer",
												parent.getSubPerProductComposer());
										navigateTo(
												ResourceHelper
														.getUtResource("zul.utSettlementSubscriptionOutgoingPerProduct"),
												args,
												winUTSettlementSubscriptionOutgoing);
									}
								}
							});
				}

				// The total count cell is added in both modes, and again in neither matches.
				new Label(integerFormatDecimal
						.format(transaction.getTotalTransaction()))
						.setParent(row);

			}
		};
	}

}
