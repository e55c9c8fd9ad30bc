/*
 * Lists today's redemption orders that are in the ordered flow status and the pre-allocation
 * process status, summarised per product, in a grid, and lets the user open a product's detail
 * page. doAfterCompose registers this window with its parent batch window, fetches the summaries
 * from the batch cancellation engine and installs the row renderer. Each rendered row turns the
 * product name into a link whose click handler builds the detail arguments with getArgs at click
 * time and navigates to the detail page.
 */
package draritor.avantrade.ut.web.batchcancellation.redemption.controller;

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
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.SerializableEventListener;
import org.zkoss.zul.A;
import org.zkoss.zul.Label;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Window;

public class UTBatchCancellationRedemptionListComposer extends CommonGridComposer {

	private static final long serialVersionUID = 8937934217956611012L;

	/**
	 * Its parent must be an AbstractMainWindowBatch, because doAfterCompose casts it to that type.
	 */
	private Window winUTBatchCancellationRedemptionList;

	private AbstractMainWindowBatch parent;
	/**
	 * Despite the names, sdf formats times (the cut-off time and the current time) and sdf2
	 * formats dates.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());
	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Pattern is read from the UT resource key above and is used only for the transaction count
	 * column.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(
			ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));

	public void doAfterCompose(Component comp) throws Exception {

		super.doAfterCompose(comp);
		// The engine is looked up from the application context by bean name on each compose, not
		// injected.
		BatchOrderCancellationEngine batchOrderCancellationEngine = (BatchOrderCancellationEngine) ContextHelper
				.getApplicationContext().getBean("UTBatchOrderCancellationEngine");
		parent = (AbstractMainWindowBatch) winUTBatchCancellationRedemptionList.getParent();
		// Records this window as the parent's initiate window so the batch flow can refer back to
		// the list.
		parent.setWinInitiate(winUTBatchCancellationRedemptionList);
		// Only the redemption type is put in the filter, so subscription orders never appear in
		// this list.
		List<Short> trxTypes = new ArrayList<Short>();
		trxTypes.add(TrxType.REDEMPTION.getCode());
		// Filters by ordered flow status, pre-allocation process status and today's date passed
		// through DateUtil.getDateOnly.
		List<BatchOrderSummaryByProduct> transactions = batchOrderCancellationEngine.listTransactionSubBC(
				TransactionFlowStatus.ORDERED.getCode(), ProcessStatus.PRE_ALLOCATION.getCode(), trxTypes,
				DateUtil.getDateOnly(new Date()));
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		gridResult.setRowRenderer(createGridRowRenderer());
	}

	/**
	 * Builds the argument map for the detail page, looking the product up again by the summary's
	 * product id. transactionDate and transactionTime are taken from the current clock, so they
	 * record when the link was clicked, not when the orders were placed. The cut-off time goes in
	 * twice: as a formatted string under cutOffTime and as the raw value under dailyCutOffTime.
	 */
	private Map<String, Object> getArgs(BatchOrderSummaryByProduct transactionS) throws DraritorException {
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
				.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		Product product = utReferenceLookupEngine.getProductById(transactionS.getProductId());
		args.put("transactionDate", sdf2.format(new Date()));
		args.put("transactionTime", sdf.format(new Date()));
		args.put("productCode", product.getProductCode());
		args.put("isinCode", product.getIsinCode());
		args.put("productName", product.getProductName());
		args.put("cutOffTime", sdf.format(transactionS.getDailyCutOffTime()));
		args.put("issuer", product.getIssuerProductCode());
		args.put("currency", product.getCurrency());
		args.put("numberOfTransaction", transactionS.getTotalTransaction().toString());
		args.put("productId", transactionS.getProductId());
		args.put("dailyCutOffTime", transactionS.getDailyCutOffTime());
		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {

			private static final long serialVersionUID = 995829069971942313L;
			// Looked up once per renderer instance and reused for every row it renders.
			UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper
					.getApplicationContext().getBean("UTReferenceLookupEngine");

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BatchOrderSummaryByProduct) data);
			}

			// Adds cells in column order: product link, cut-off time, total units, total
			// settlement amount, transaction count. A null total still adds an empty label, so
			// later cells do not shift into the wrong column.
			private void renderDataRow(Row row, final BatchOrderSummaryByProduct transactionS) throws DraritorException {
				String productName = utReferenceLookupEngine.getProductById(transactionS.getProductId())
						.getProductName();
				Product product = utReferenceLookupEngine.getProductById(transactionS.getProductId());
				A code = new A(productName);
				code.setParent(row);
				new Label(sdf.format(transactionS.getDailyCutOffTime())).setParent(row);

				// Patterns come from the product's own settings: amount decimals for the
				// settlement amount, unit decimals for the units, even though the unit formatter
				// is named numberFormatInteger.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());

				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());

				if (transactionS.getTotalUnit() != null) {
					new Label(numberFormatInteger.format(transactionS.getTotalUnit())).setParent(row);
				} else {
					new Label("").setParent(row);
				}

				if (transactionS.getTotalSettlementAmount() != null) {
					new Label(numberFormatDecimal.format(transactionS.getTotalSettlementAmount())).setParent(row);
				} else {
					new Label("").setParent(row);
				}

				// The count uses the shared pattern from the resource file rather than a
				// product-specific one.
				if (transactionS.getTotalTransaction() != null) {
					new Label(integerFormatDecimal.format(transactionS.getTotalTransaction())).setParent(row);
				} else {
					new Label("").setParent(row);
				}

				// The listener captures this row's summary, so each link opens the detail for its
				// own product.
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 666460423058579846L;

					public void onEvent(Event event) throws Exception {
						String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// Passes this list window as the current window, and the arguments are
							// built only at the moment of the click.
							navigateTo(ResourceHelper.getUtResource("zul.utBatchCancellationRedemptionDetail"),
									getArgs(transactionS), winUTBatchCancellationRedemptionList);
						}
					}
				});
			}
		};
	}

}
