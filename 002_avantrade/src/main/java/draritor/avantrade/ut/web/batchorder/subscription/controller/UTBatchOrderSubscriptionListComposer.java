/*
 * Shows today's subscription and RSP batch-order totals, one grid row per product, and opens a
 * detail page when a product name is clicked. doAfterCompose registers this window with its parent
 * main window, loads the per-product summaries and installs the row renderer. Each row shows the
 * product name as a link, the cut-off time, the settlement amount and the transaction count.
 * Clicking the link calls getArgs, which queries that product's pre-batch-order transactions and
 * product details at click time and passes them to the detail page. The two date formatters and
 * the integer formatter are composer fields shared by the renderer and getArgs.
 */
package draritor.avantrade.ut.web.batchorder.subscription.controller;

import draritor.DraritorException;
import draritor.avantrade.common.controller.AbstractMainWindowBatch;
import draritor.avantrade.common.controller.CommonGridComposer;
import draritor.avantrade.common.util.ContextHelper;
import draritor.avantrade.common.util.FormatterUtil;
import draritor.avantrade.common.util.ResourceHelper;
import draritor.avantrade.foundation.model.constant.ProcessStatus;
import draritor.avantrade.foundation.model.util.DateUtil;
import draritor.avantrade.ut.model.constant.TrxType;
import draritor.avantrade.ut.model.domain.BatchOrderSummaryByProduct;
import draritor.avantrade.ut.model.domain.Product;
import draritor.avantrade.ut.model.domain.Transaction;
import draritor.avantrade.ut.model.engine.BatchOrderEngine;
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

/**
 * The Class UTBatchOrderSubscriptionListComposer.
 * 
 * 
 */
public class UTBatchOrderSubscriptionListComposer extends CommonGridComposer {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -2334245714708198179L;

	/** The list window. */
	private Window winUTBatchOrderSubscriptionList;

	/**
	 * Enclosing main window; assigned in doAfterCompose, which also hands it this list window as
	 * its initiate window.
	 */
	private AbstractMainWindowBatch parent;

	/**
	 * Time pattern, used for the cut-off time in both grid and detail arguments and for the
	 * transaction time in getArgs; sdf2 below holds the date pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(
			FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdf2 = new SimpleDateFormat(
			FormatterUtil.getDateFormat());

	/**
	 * Resource key whose value is the pattern for formatting transaction counts.
	 */
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Shared by all rows to format the transaction count; the pattern is read once from the UT
	 * resources when the composer is created.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		// winUTBatchOrderSubscriptionList and gridResult are used below without being assigned
		// here, so this call has to run first.
		super.doAfterCompose(comp);

		// Engine is fetched by bean name from the application context on each call rather than
		// held in a field.
		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
		/*
		 * Initiate parent
		 */
		parent = (AbstractMainWindowBatch) winUTBatchOrderSubscriptionList.getParent();
		parent.setWinInitiate(winUTBatchOrderSubscriptionList);
		// Only SUBSCRIPTION and RSP transactions are summarised; getArgs builds the same two-type
		// list so the detail page covers the same transactions.
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());
		// get transactions
		List<BatchOrderSummaryByProduct> transactions = batchOrderEngine.listTransactionSubBO(trxTypes,DateUtil.getDateOnly(new Date()));
		// The summaries are wrapped in a fresh model, replacing any earlier one.
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);

		gridResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Builds the argument map for the detail page from one summary row; called only from the
	 * link's click listener, so both lookups and the date and time stamps reflect the moment of
	 * the click.
	 */
	private Map<String, Object> getArgs(final BatchOrderSummaryByProduct transaction)
			throws DraritorException {
		BatchOrderEngine utBatchOrderEngine = (BatchOrderEngine)ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");		
		Map<String, Object> args = new HashMap<String, Object>();
		
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.SUBSCRIPTION.getCode());
		trxTypes.add(TrxType.RSP.getCode());
		// Restricts the detail list to this product's transactions that are still in
		// PRE_BATCH_ORDER status, for today's date.
		List<Transaction> trxs = utBatchOrderEngine.listTrxForBatch(transaction.getProductId(),
				ProcessStatus.PRE_BATCH_ORDER.getCode(), trxTypes,DateUtil.getDateOnly(new Date()));
		args.put("listTrx", trxs);
		Product product = utReferenceLookupEngine.getProductById(transaction.getProductId());
		String productCode = product.getProductCode();
		String issinCode = product.getIsinCode();
		String productName = product.getProductName();
		String issuerProductCode = product.getIssuerProductCode();
		String currency = product.getCurrency();

		args.put("lblTransactionDate", sdf2.format(new Date()));
		args.put("lblTransactionTime", sdf.format(new Date()));
		args.put("lblProductCode", productCode);
		args.put("lblIsinCode", issinCode);
		args.put("lblProductName", productName);
		// Cut-off time uses the time pattern, not the date pattern.
		args.put("lblCutOffTime",
				sdf.format(transaction.getDailyCutOffTime()));
		args.put("lblIssuer", issuerProductCode);
		String invManager = utReferenceLookupEngine
				.getInvestmentManagerById(product.getInvManagerId())
				.getFullName();
		args.put("investmentManager", invManager);

		args.put("lblCurrency", currency);

		// Passed as plain toString, so 1234 arrives as "1234", unlike the grid cell, which goes
		// through integerFormatDecimal.
		args.put("lblNumberOfTransaction",
				transaction.getTotalTransaction().toString());
		
		// Passed unformatted as the product's amount decimal setting.
		args.put("amountDecimal", product.getAmountDecimal());

		return args;
	}

	/**
	 * Renderer adds four cells per row in a fixed order: name link, cut-off time, total settlement
	 * amount, total transaction count.
	 */
	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -3694206821012566014L;

			public void render(final Row row, final Object data)
					throws Exception {
				renderDataRow(row, (BatchOrderSummaryByProduct) data);
			}

			private void renderDataRow(final Row row,
					final BatchOrderSummaryByProduct transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine)ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				
				//Product
				Product product = utReferenceLookupEngine.getProductById(transaction
						.getProductId());
				String productName = product.getProductName();

				final A code = new A(productName);
				code.setParent(row);

				new Label(sdf.format(transaction.getDailyCutOffTime()))
						.setParent(row);

				// Decimal places come from each product's own setting, so rows for different
				// products may show amounts with different precision.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				final NumberFormat numberFormatDecimal = new DecimalFormat(
						format.toString());

				new Label(numberFormatDecimal.format(transaction
						.getTotalSettlementAmount())).setParent(row);

				new Label(integerFormatDecimal.format(transaction.getTotalTransaction()))
						.setParent(row);

				
				//Event Listener, add the arguments
				code.addEventListener("onClick",
						new SerializableEventListener() {
							private static final long serialVersionUID = -5412072547511572114L;

							@Override
							public void onEvent(Event event) throws Exception {
								String eventName = event.getName();
								if (eventName.equals("onClick")) {
									// Any DraritorException from getArgs propagates out of
									// onEvent, and navigation does not happen.
									navigateTo(ResourceHelper.getUtResource("zul.utBatchOrderSubscriptionDetail"),
											getArgs(transaction),
											winUTBatchOrderSubscriptionList);
								}
							}
						});
			}
		};
	}

}
