/*
 * Shows, per product, the subscription and RSP settlements that await the current user's approval
 * for one branch or one selling agent, and opens a product's detail page on click. doAfterCompose
 * registers its window with the enclosing authorization window and reads the caller's arguments
 * (appType, transactionDate, and branchId or sellingAgent) to choose the filter and which header
 * rows show. It then queries the settlement engine and binds the result to the grid. The row
 * renderer writes one row per summary, and each product link forwards the same caller arguments,
 * plus the product, through getArgs to the detail page.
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

public class UTSettlementSubscriptionAuthorizationProductComposer extends CommonGridComposer {

	private static final long serialVersionUID = 3376195949502094962L;

	/**
	 * Not assigned in this class; it must be set by the time doAfterCompose reads its parent.
	 */
	private Window winUTSettlementPerProduct;
	private AbstractMainWindowSettlementAuthorization parent;

	private static final AVMEngine avmEngine = ContextHelper.getBean(AVMEngine.class);
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private Label lblTransactionDate;

	private static final String NOMINAL_FORMAT_PROPERTIES = "format.decimal.nom";
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Counts use the integer pattern and amounts use the nominal pattern, both read from UT
	 * resource keys when the composer is built.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	private final NumberFormat numberFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(NOMINAL_FORMAT_PROPERTIES));
	private Row rowSellingAgentName;
	private Row rowTrxDate;
	
	/**
	 * Set once in doAfterCompose and read again by getArgs at click time, so links rendered later
	 * keep the mode chosen at compose time.
	 */
	private short appType;

	@SuppressWarnings("unchecked")
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// The cast fails if this window sits in any container other than an
		// AbstractMainWindowSettlementAuthorization.
		parent = (AbstractMainWindowSettlementAuthorization) winUTSettlementPerProduct.getParent();
		parent.setWinSubPerProduct(winUTSettlementPerProduct);
		
		// Passed to the query unchanged when appType matches neither branch below.
		UUID categoryId = new UUID(0l, 0l);
		// Unboxing throws NullPointerException if the caller passed no appType.
		appType = (Short) arg.get("appType");
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
			rowSellingAgentName.setVisible(false);
			rowTrxDate.setVisible(true);
			// Selling-agent mode shows the transaction date and filters by branch; transactionDate
			// must be a non-null Date here or formatting fails.
			lblTransactionDate.setValue(sdf.format((Date) arg.get("transactionDate")));
			categoryId = (UUID) arg.get("branchId");
		} else if (appType == ApplicationType.CUSTODIAN.getCode()) {
			rowSellingAgentName.setVisible(true);
			rowTrxDate.setVisible(false);
			// Custodian mode filters by the selling agent's id, so the caller must pass a
			// SellingAgent under "sellingAgent".
			categoryId = ((SellingAgent)arg.get("sellingAgent")).getSellingAgentId();
		}

		UUID userId = SecurityContextHelper.getAuthenticatedPrincipal().getUserId();
		int trxType = TransactionType.CREATE_SUBSCRIBE_UT_SETTLEMENT.getCode();
		// This list only acts as a gate: its contents are never read, only whether it is empty.
		List<AVMApplicationData> resultListCreate = avmEngine.getPendingApprovalByApproverIdAndTrxType(userId, trxType);

		
		List<SettlementSummaryByProduct> transactions = new ArrayList<SettlementSummaryByProduct>();

		// Summaries cover both subscription and RSP transactions.
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(Short.valueOf(TrxType.SUBSCRIPTION.getCode()));
		trxTypes.add(Short.valueOf(TrxType.RSP.getCode()));
		// With no pending approval of this type, the query is skipped and the grid shows an empty
		// list instead of failing.
		if (resultListCreate.size() > 0) {
			SettlementEngine settlementEngine = (SettlementEngine) ContextHelper.getApplicationContext().getBean(
					"UTSettlementEngine");
			transactions = settlementEngine.listSettlementbyCategoryApprovalIncoming(categoryId, (Date) arg
					.get("transactionDate"), ProcessStatus.PENDING_SETTLEMENT.getCode(), userId, trxType, trxTypes);
		}

		modelList = new ListModelList(transactions);

		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Builds the detail page's arguments: branch name and id in selling-agent mode, the selling
	 * agent in custodian mode, and in every case the date, the product and appType, so the detail
	 * page can rebuild the same filter.
	 */
	private Map<String, Object> getArgs(final SettlementSummaryByProduct transaction, String productName) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("composer", parent.getSubDetailComposer());
		if(appType == ApplicationType.SELLINGAGENT.getCode()) {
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

	@Override
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = 5680962336316338056L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (SettlementSummaryByProduct) data);
			}

			private void renderDataRow(Row row, final SettlementSummaryByProduct transaction) throws DraritorException {

				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
						.getApplicationContext().getBean("UTReferenceLookupEngine");
				// Looked up once per rendered row; the name is captured both as link text and as
				// the productName argument.
				final String productName = utReferenceLookupEngine.getProductById(transaction.getProductId())
						.getProductName();
				A code = new A(productName);
				code.setParent(row);

				// Column order is product, settlement amount, fee amount, then transaction count.
				new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
				new Label(numberFormatDecimal.format(transaction.getTotalFeeAmount())).setParent(row);
				new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);

				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {

					private static final long serialVersionUID = -3031752565293478789L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// The clicked row's summary and the product name captured at render
							// time decide which product's detail opens.
							navigateTo(ResourceHelper.getUtResource("zul.utSubsSettlementDetail"),
									getArgs(transaction, productName), winUTSettlementPerProduct);
						}
					}

				});

			}
		};
	}
}
