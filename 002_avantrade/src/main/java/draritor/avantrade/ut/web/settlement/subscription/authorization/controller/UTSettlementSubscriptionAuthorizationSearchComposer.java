/*
 * Lists, per branch or per selling agent, the number of subscription and RSP settlements that
 * await the current user's approval, and opens the per-product page for a chosen row.
 * doAfterCompose registers its window with the enclosing authorization window and loads the
 * summaries only if the user has at least one pending approval of the create-subscribe-settlement
 * type. It then reads the APPLICATION_TYPE system parameter to decide which of two grids receives
 * the model and row renderer. The renderer branches on appType, set in that step, to draw a branch
 * link with a date or a selling-agent link, and each link builds the argument map that the
 * per-product page reads.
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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementSubscriptionAuthorizationSearchComposer extends CommonGridComposer {

	private static final long serialVersionUID = 3396178813145062099L;

	private Window winUTSettlementAuthorizationSearch;
	private AbstractMainWindowSettlementAuthorization parent;

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	/**
	 * Second grid, used in custodian mode; gridResult serves selling-agent mode, and only one of
	 * the two is made visible.
	 */
	private Grid gridResultSellingAgent;
	
	/**
	 * Stays 0 unless the system parameter matches one of the two known types, and the renderer
	 * reads it for every row.
	 */
	private short appType;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementAuthorizationSearch.getParent();
		// The cast fails if this window sits in any container other than an
		// AbstractMainWindowSettlementAuthorization.
		parent.setWinPerBranch(winUTSettlementAuthorizationSearch);

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();
		// Only checked for emptiness; if it is empty, no summaries are loaded and the grid shows
		// an empty list.
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId, trxType);

		List<SettlementSummaryByBranch> transactions = new ArrayList<SettlementSummaryByBranch>();
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
		trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));
		if (resultListCreate.size() > 0) {
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
					"UTSettlementEngine");
			// Unlike the per-product query, this takes no date or category, so it returns
			// summaries across all branches or selling agents.
			transactions = settlementEngine.listSettlementSummaryApprovalIncoming(
					ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		}

		modelList = new ListModelList(transactions);
		
		// get application type
		ReferenceLookupEngine refEngine = (ReferenceLookupEngine)
				ContextHelper.getApplicationContext().getBean("ReferenceLookupEngine");
		// The parameter value must parse as a short, or Short.valueOf throws
		// NumberFormatException.
		SysParam sp = refEngine.getSysParamById(SysParamId.APPLICATION_TYPE);
		// Short.valueOf gives a boxed Short that is unboxed for this comparison, so values compare
		// numerically, not by reference.
		if(Short.valueOf(sp.getParamValue()) == ApplicationType.SELLINGAGENT.getCode()) {
			appType = ApplicationType.SELLINGAGENT.getCode();
			// Selling-agent mode binds the model to gridResult and hides the selling-agent grid.
			gridResult.setModel(modelList);
			gridResult.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(true);
			gridResultSellingAgent.setVisible(false);
		} else if (Short.valueOf(sp.getParamValue()) == ApplicationType.CUSTODIAN.getCode()) {
			appType = ApplicationType.CUSTODIAN.getCode();
			// Custodian mode binds the same model to the second grid instead; if the parameter
			// matches neither type, no grid gets a model.
			gridResultSellingAgent.setModel(modelList);
			gridResultSellingAgent.setRowRenderer(createGridRowRenderer());
			gridResult.setVisible(false);
			gridResultSellingAgent.setVisible(true);
		}
	}

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5636737600846220450L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByBranch) data);
			}

			private void renderDataRow(Row row, final SettlementSummaryByBranch transaction) throws DraritorException {
				// The same renderer serves both grids, so the mode decides which columns a row
				// gets; a row in neither mode gets only the count label.
				if(appType == ApplicationType.SELLINGAGENT.getCode()) {
					ReferenceLookupEngine referenceLookupEngine = (ReferenceLookupEngine) ContextHelper
							.getApplicationContext().getBean("ReferenceLookupEngine");
					// Branch name is looked up per row and captured for both the link text and the
					// branchName argument.
					final String branchName = referenceLookupEngine.getBranchById(transaction.getTrxBranchId())
							.getBranchName();
					A code = new A(branchName);
					code.setParent(row);

					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 6584863423996315870L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {

								Map<String, Object> args = new HashMap<String, Object>();
								// These keys match what the per-product composer reads in
								// selling-agent mode: appType, branchId, branchName and
								// transactionDate.
								args.put("appType", appType);
								args.put("branchName", branchName);
								args.put("branchId", transaction.getTrxBranchId());
								args.put("transactionDate", transaction.getTrxDate());
								args.put("composer", parent.getSubPerProductComposer());
								args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscription.titlepage"));
								navigateTo(ResourceHelper.getUtResource("zul.utSettlementPerProduct"), args,
										winUTSettlementAuthorizationSearch);

							}
						}

					});
					
					// The date column follows the branch link only in selling-agent mode; in
					// custodian mode there is no date column.
					new Label(sdf.format(transaction.getTrxDate())).setParent(row);
				} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
					SellingAgentEngine saEngine = (SellingAgentEngine) ContextHelper.getApplicationContext().getBean("sellingAgentEngine");
					// The whole SellingAgent is captured, because the per-product page casts
					// "sellingAgent" to SellingAgent and reads its id.
					final SellingAgent sa = saEngine.getSellingAgentById(transaction.getSellingAgentId());
					final String saName = sa.getDisplayName();
					A code = new A(saName);
					code.setParent(row);

					code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

						private static final long serialVersionUID = 6584863423996315870L;

						@Override
						public void onEvent(Event event) throws Exception {
							String eventName = event.getName();
							if (eventName.equals(Events.ON_CLICK)) {

								Map<String, Object> args = new HashMap<String, Object>();
								// Custodian mode sends the selling agent instead of branch keys,
								// and the per-product page uses it as its filter.
								args.put("sellingAgent", sa);
								args.put("appType", appType);
								args.put("transactionDate", transaction.getTrxDate());
								args.put("composer", parent.getSubPerProductComposer());
								args.put("title", CommonFns.getLabel("lbl.ut.settlement.subscription.titlepage"));
								navigateTo(ResourceHelper.getUtResource("zul.utSettlementPerProduct"), args,
										winUTSettlementAuthorizationSearch);

							}
						}

					});
				}
				// The count is the last column in both modes.
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
			}
		};
	}

}
