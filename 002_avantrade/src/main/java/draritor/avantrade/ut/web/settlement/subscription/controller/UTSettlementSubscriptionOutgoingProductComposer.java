/*
 * Shows pending outgoing subscription settlements summed per product in a grid, inside a parent
 * settlement-authorization window that it registers itself with. doAfterCompose reads the role
 * code and filter values from the caller's arg map, and shows or hides the branch, selling-agent
 * and date rows to match the role. It queries the settlement engine only when the current user has
 * pending create-subscribe-settlement approvals. Each row shows a product link and three formatted
 * totals. Clicking the link opens the detail page with arguments that getArgs builds from this
 * window's own arg plus that row's product, and the back button returns to the parent's per-branch
 * window.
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
import draritor.avantrade.foundation.model.constant.TransactionType;
import draritor.avantrade.foundation.model.domain.SellingAgent;
import draritor.avantrade.foundation.model.util.SecurityContextHelper;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.SettlementSummaryByProduct;
import draritor.avantrade.ut.model.engine.SettlementEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.avm.AVMEngine;
import draritor.avm.domain.AVMApplicationData;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTSettlementSubscriptionOutgoingProductComposer extends CommonGridComposer {
	private static final long serialVersionUID = 1278622668612977649L;

	private Window winUTSettlementSubscriptionOutgoingPerProduct;
	
	/**
	 * Set by the cast in doAfterCompose, so it must be set before any row click or back click,
	 * since both read the detail composer or per-branch window from it.
	 */
	private AbstractMainWindowSettlementAuthorization parent;

	/**
	 * Looked up once when the class loads and shared by every instance.
	 */
	private static final AVMEngine avmEngine = ContextHelper
			.getBean(AVMEngine.class);

	
	// all about data formatting
	// ------------------------------------------------------------------------------------------------
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getDateFormat());
	/**
	 * Resource keys for the two DecimalFormat patterns: the nominal one formats the amount columns
	 * and the integer one formats the transaction count.
	 */
	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * These patterns are read from the UT resources when each instance is created, and each
	 * instance keeps its own formatters.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	

	
	
	/* *** Wire default component here *** */
	private Label lblTransactionDate;
	/**
	 * These three rows and lblTransactionDate are toggled by role in doAfterCompose.
	 */
	private Row rowBranchName;
	private Row rowSellingAgentName;
	private Row rowTrxDate;
	
	
	/* Role */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		
		// The cast throws ClassCastException unless the window sits inside an
		// AbstractMainWindowSettlementAuthorization; registering the window gives the parent a
		// handle to this page.
		parent = (AbstractMainWindowSettlementAuthorization) this.winUTSettlementSubscriptionOutgoingPerProduct.getParent();
		parent.setWinSubPerProduct(this.winUTSettlementSubscriptionOutgoingPerProduct);
		
		// When appType matches neither role below, this value is the one passed to the settlement
		// query.
		UUID categoryId = new UUID(0, 0);
		// The cast unboxes, so a missing "appType" entry throws NullPointerException here.
		appType = (Short) arg.get("appType");
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			
			rowTrxDate.setVisible(true);
			// The selling-agent role filters by branch and shows the caller's transaction date,
			// formatted with the FormatterUtil date pattern.
			lblTransactionDate.setValue(sdf.format((Date) arg.get("transactionDate")));
			categoryId = (UUID) arg.get("branchId");
		} else if(appType == ApplicationType.CUSTODIAN.getCode()){
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			
			rowTrxDate.setVisible(false);
			// The custodian role filters by the selling agent's id and hides the date row.
			categoryId = ((SellingAgent) arg.get("sellingAgent")).getSellingAgentId();
		}
		
		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal()
				.getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();

		// The result is used only as a gate: its size decides whether the settlement query runs at
		// all.
		List<AVMApplicationData> resultListCreate = avmEngine
				.getPendingTransactions(userId, trxType);
		
		// Both subscription and RSP trades are counted as subscription settlements.
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());
		
		// based On CategoryId
		List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();
		// With zero pending approvals the query is skipped and the grid is bound to the empty list
		// created above.
		if (resultListCreate.size() > 0) {
			final SettlementEngine settlementEngine = (SettlementEngine) ContextHelper
					.getApplicationContext().getBean("UTSettlementEngine");
			
			// Filters by the role's category id, the caller's date, pending-settlement status, the
			// user and both trade-type lists.
			transactions = settlementEngine.listSettlementbyCategoryApprovalOutgoing(categoryId, (Date) arg.get("transactionDate"), ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		}

		this.modelList = new ListModelList(transactions);
		this.gridResult.setModel(this.modelList);
		this.gridResult.setRowRenderer(createGridRowRenderer());
		
		
	}
	
	
	// Grid Row Renderer ----------------
	private Map<String, Object> getArgs(
			SettlementSummaryByProduct transaction, String productName) {
		// Only productName and productId change from row to row; the role-specific values and the
		// date are copied from this window's own arg.
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", parent.getSubDetailComposer());
		
		// Role
		if(appType == ApplicationType.SELLINGAGENT.getCode()){
			args.put("branchName", arg.get("branchName"));
			args.put("branchId", arg.get("branchId"));
		} else if(appType == ApplicationType.CUSTODIAN.getCode()){
			args.put("sellingAgent", arg.get("sellingAgent"));
		}
		
		args.put("transactionDate", arg.get("transactionDate"));
		args.put("productName", productName);
		args.put("productId", transaction.getProductId());
		args.put("appType", appType);

		return args;
	}

	/**
	 * Each cell is appended in a fixed order: product link, settlement amount, fee amount,
	 * transaction count.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 4982142523546467109L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByProduct) data);
			}

			private void renderDataRow(Row row,
					final SettlementSummaryByProduct transaction)
					throws DraritorException {
				final UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean(
								"UTReferenceLookupEngine");
				// The product name is looked up through the engine once per rendered row and is
				// kept for the click handler.
				final String productName = utReferenceLookupEngine
						.getProductById(transaction.getProductId())
						.getProductName();

				A code = new A(productName);
				code.setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getTotalSettlementAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction
						.getTotalFeeAmount())).setParent(row);

				new Label(integerFormatDecimal.format(
						transaction.getTotalTransaction())).setParent(row);

				// The listener keeps this row's transaction and productName as final captures, so
				// a click opens the matching product; getArgs runs at click time.
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = 364320033977833808L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							navigateTo(
									ResourceHelper.getUtResource("zul.utSettlementSubscriptionOutgoingDetail"),
									getArgs(transaction, productName),
									winUTSettlementSubscriptionOutgoingPerProduct);
						}
					}
				});
			}
		};
	}
	// -------- End Grid Row Renderer
	
	public void onClick$btnBack(Event e){
		// Returns to the parent's per-branch window, passing this window as the one being left.
		backTo(parent.getWinPerBranch(), winUTSettlementSubscriptionOutgoingPerProduct);
	}

}
