/*
 * Shows a grid with one row per product for subscription settlements that are pending cancellation
 * and were created by the current user, as the per-product step inside a settlement-authorization
 * window. doAfterCompose reads the caller's arguments, sets which header rows are visible by
 * application type, and picks a branch id or a selling-agent id as the category filter. The
 * settlement list is fetched only when the approval engine reports pending create-reject
 * transactions for the user. Clicking a product name opens the detail page with the same context
 * plus that product, and the back button returns to the parent's per-branch window.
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

public class UTSettlementSubscriptionRejectOutgoingProductComposer extends CommonGridComposer {

	private static final long serialVersionUID = -7792142290504510479L;

	private Window winUTSettlementSubscriptionRejectOutgoingPerProduct;

	/**
	 * Enclosing main window, taken from this window's parent; it holds the sibling windows and the
	 * detail composer used when navigating.
	 */
	private AbstractMainWindowSettlementAuthorization parent;

	private final static AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);

	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";

	/**
	 * Formats the settlement and fee totals with the pattern read from the UT resource key; the
	 * integer pattern below formats transaction counts.
	 */
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));	

	private Label lblTransactionDate;

	private Row rowBranchName;

	private Row rowSellingAgentName;

	private Row rowTrxDate;
	
	/**
	 * Set once in doAfterCompose and reused by getArgs to decide which context keys are forwarded
	 * to the detail page.
	 */
	private short appType;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
				
		// The cast requires this window to sit inside an
		// AbstractMainWindowSettlementAuthorization; registering it lets the parent switch back to
		// it later.
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementSubscriptionRejectOutgoingPerProduct
				.getParent();
		
		parent.setWinSubPerProduct(winUTSettlementSubscriptionRejectOutgoingPerProduct);
		
		// Keeps this initial value when appType matches neither branch below, and is then passed
		// unchanged to the settlement query.
		UUID categoryId = new UUID(0, 0);
		
		// The caller must pass appType as a boxed Short; a missing key fails on unboxing.
		appType = (short)arg.get("appType");
		
		// Selling-agent users filter by branch and see the transaction date; custodian users
		// filter by the selling agent's id and the date row is hidden.
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowBranchName.setVisible(true);
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);
			lblTransactionDate.setValue(sdf.format((Date)arg.get("transactionDate")));
			categoryId = (UUID)arg.get("branchId");
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowBranchName.setVisible(false);
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
		}

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		
		int trxType = TransactionType.CREATE_SUBSCRIBE_REJECT_UT_SETTLEMENT.getCode();
		
		@SuppressWarnings("unchecked")
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingTransactions(userId, trxType);

		List<Short> trxTypes = new ArrayList<Short>();
		
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		
		List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();
		
		// When nothing is pending, no settlement query runs and the grid is bound to an empty
		// model.
		if (resultListCreate.size() > 0) {
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext()
					.getBean("UTSettlementEngine");

			// Restricts the query to subscription trades in pending-cancellation status for the
			// chosen category and date, using the same user and transaction type as the pending
			// check.
			transactions = settlementEngine.listSettlementCancelApprovalOutgoing(categoryId,
					(Date)arg.get("transactionDate"), ProcessStatus.PENDING_CANCELLATION.getCode(),
					userId, trxType, trxTypes);
		}

		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);

		gridResult.setRowRenderer(createGridRowRenderer());
	}
	
	/**
	 * Copies the branch or selling-agent context from this page's own arguments according to
	 * appType, then adds the parent's detail composer, the date, the clicked product and appType.
	 */
	private Map<String, Object> getArgs(SettlementSummaryByProduct transaction, String productName) {

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", parent.getSubDetailComposer());
		
		if (appType == ApplicationType.SELLINGAGENT.getCode()) {
			args.put("branchName", arg.get("branchName"));
			args.put("branchId", arg.get("branchId"));
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			args.put("sellingAgent", arg.get("sellingAgent"));
		}
		
		args.put("transactionDate", arg.get("transactionDate"));		
		args.put("productName", productName);
		args.put("productId", transaction.getProductId());
		args.put("appType", appType);

		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 4982142523546467109L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByProduct) data);
			}

			// Cells are added in the order product link, settlement total, fee total, transaction
			// count, which must match the grid's column order; the product name is looked up once
			// per rendered row.
			private void renderDataRow(Row row, final SettlementSummaryByProduct transaction) throws DraritorException {
				
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");

				final String productName = utReferenceLookupEngine.getProductById(transaction.getProductId())
						.getProductName();
				
				A code = new A(productName);
				
				code.setParent(row);

				new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);

				new Label(numberFormatDecimal.format(transaction.getTotalFeeAmount())).setParent(row);

				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);

				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = 364320033977833808L;

					@Override
					public void onEvent(Event event) throws Exception {

						String eventName = event.getName();
						// The listener is registered only for ON_CLICK, so this check always holds
						// here.
						if (eventName.equals(Events.ON_CLICK)) {
							
							// Opens the detail page named by the UT resource key, passing this
							// window as the one being left.
							navigateTo(ResourceHelper.getUtResource("zul.utSettlementSubscriptionRejectOutgoingDetail"), 
									getArgs(transaction, productName),
									winUTSettlementSubscriptionRejectOutgoingPerProduct);		
						}
					}
				});
			}
		};
	}

	/**
	 * Bound through ZK's onClick$ naming to the component with id btnBack; returns to the parent's
	 * per-branch window.
	 */
	public void onClick$btnBack(Event e) {

		backTo(parent.getWinPerBranch(), winUTSettlementSubscriptionRejectOutgoingPerProduct);
	}

}
