/*
 * Lists today's ORDERED, PRE_ALLOCATION batch orders of the SUBSCRIPTION and RSP transaction
 * types, grouped by product, and opens a cancellation detail page for a product when its name is
 * clicked. doAfterCompose loads the product summaries through the batch-cancellation engine,
 * registers the window with the enclosing batch main window as its initiate window, and binds the
 * grid to the row renderer. Each rendered row adds a link whose click handler calls getArgs, which
 * queries that product's transactions and reference data again and passes them to the detail page.
 */
package draritor.avantrade.ut.web.batchcancellation.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.constant.TransactionFlowStatus;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderCancellationEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTBatchCancellationSubscriptionListComposer extends CommonGridComposer {
	private static final long serialVersionUID = 8043832724717105397L;
	/**
	 * The list window; its parent must be an AbstractMainWindowBatch, because doAfterCompose casts
	 * the parent to that type.
	 */
	private Window winUTBatchCancellationSubscriptionList;
	private AbstractMainWindowBatch parent;
	/**
	 * Formats time of day for the cut-off column and the detail page's transaction time, while
	 * sdf2 formats the detail page's transaction date.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
	
	/**
	 * Resource key of the pattern used for the transaction-count column.
	 */
	private final static String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Built once per composer from the UT resource pattern. It is used only for the transaction
	 * count, which does not depend on per-product decimals.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		BatchOrderCancellationEngine batchOrderCancellationEngine = (BatchOrderCancellationEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderCancellationEngine");
		// The cast throws ClassCastException if this window is placed under any other kind of
		// parent.
		parent = (AbstractMainWindowBatch) winUTBatchCancellationSubscriptionList.getParent();
		parent.setWinInitiate(winUTBatchCancellationSubscriptionList);
		// getArgs builds the same two-type list, so the summary rows and the detail page cover the
		// same transaction types.
		List<Short> trxTypes = new ArrayList<>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());
		// Today's date has its time part removed by DateUtil.getDateOnly before it is passed with
		// the ORDERED flow status and the PRE_ALLOCATION process status.
		List<BatchOrderSummaryByProduct> transactions = batchOrderCancellationEngine.listTransactionSubBC(TransactionFlowStatus.ORDERED.getCode(), ProcessStatus.PRE_ALLOCATION.getCode(), trxTypes,DateUtil.getDateOnly( new Date()));
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Builds the detail page's arguments for one summary row: the product's ORDERED SUBSCRIPTION
	 * and RSP transactions for today under listTrx, plus label values keyed by label id. The date
	 * and time labels use the moment of the click, not the moment the list was loaded.
	 */
	private Map<String, Object> getArgs(final BatchOrderSummaryByProduct transaction) throws DraritorException {
		BatchOrderCancellationEngine batchOrderCancellationEngine = (BatchOrderCancellationEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderCancellationEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String, Object> args = new HashMap<>();
		List<Short> trxTypes = new ArrayList<>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());
		List<Transaction> trxs = batchOrderCancellationEngine.listTrxForBatchCancellation(transaction.getProductId(), TransactionFlowStatus.ORDERED.getCode(), trxTypes,DateUtil.getDateOnly(new Date()));
		args.put("listTrx", trxs);
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		args.put("lblTransactionDate", sdf2.format(new Date()));
		args.put("lblTransactionTime", sdf.format(new Date()));
		args.put("lblProductCode", product.getProductCode());
		args.put("lblIsinCode", product.getIsinCode());
		args.put("lblProductName", product.getProductName());
		args.put("lblCutOffTime", sdf.format(transaction.getDailyCutOffTime()));
		args.put("lblIssuer", product.getIssuerProductCode());
		// The investment manager is resolved from the product's manager id, because the summary
		// row does not carry it.
		String invManager = utReferenceLookupEngine.getInvestmentManagerById(product.getInvManagerId()).getFullName();
		args.put("investmentManager", invManager);
		args.put("lblCurrency", product.getCurrency());
		// Passed as plain toString text, so the detail page gets the count without the integer
		// pattern used in the grid.
		args.put("lblNumberOfTransaction", transaction.getTotalTransaction().toString());
		return args;
	}

	/**
	 * Turns each BatchOrderSummaryByProduct into four cells, in order: product-name link, cut-off
	 * time, total settlement amount, and transaction count.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = -1963459465211663118L;

			@Override
			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BatchOrderSummaryByProduct) data);
			}

			private void renderDataRow(final Row row,final BatchOrderSummaryByProduct transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
				String productName = utReferenceLookupEngine.getProductById(transaction.getProductId()).getProductName();
				// The product name is the row's click target for opening the detail page.
				A code = new A(productName);
				code.setParent(row);
				new Label(sdf.format(transaction.getDailyCutOffTime())).setParent(row);
				// The pattern is built per row from the product's own amount decimal count, so
				// products with different decimal settings show different fraction lengths.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				// A null total adds an empty label rather than skipping the cell, so the row keeps
				// four cells and stays aligned with the columns.
				if (transaction.getTotalSettlementAmount() != null) {
					new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				if (transaction.getTotalTransaction() != null) {
					// The count uses the shared integer pattern because it does not depend on the
					// product's decimals.
					new Label(integerFormatDecimal.format(transaction.getTotalTransaction())).setParent(row);
				} else {
					new Label("").setParent(row);
				}
				
				// The listener captures this row's summary, so getArgs runs only when the link is
				// clicked and queries the data at that moment.
				code.addEventListener("onClick", new SerializableEventListener() {
					private static final long serialVersionUID = -6104247400930303659L;

					@Override
					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if(eventName.equals("onClick")) {
							// Passes this list window as the current window of the navigation to
							// the detail page.
							navigateTo(ResourceHelper.getUtResource("zul.utBatchCancellationSubscriptionDetail"), getArgs(transaction), winUTBatchCancellationSubscriptionList);
						}
					}
				});
			}

		};
	}
}
