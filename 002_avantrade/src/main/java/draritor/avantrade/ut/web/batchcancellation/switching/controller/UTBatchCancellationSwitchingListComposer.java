/*
 * Lists the current day's switching batch summaries that are still at pre-allocation status, and
 * lets the user open one for cancellation. doAfterCompose registers this window with the enclosing
 * batch main window as its initiate window, loads the summaries into the inherited grid model and
 * installs the row renderer. Each rendered row shows the switch-from and switch-to product names,
 * cut-off time, units, settlement amount and transaction count. The switch-from name is a link
 * whose click handler builds a detail argument map through getArgs and navigates to the detail
 * page. The two date formatters and the count format are shared by the renderer and getArgs.
 */
package draritor.avantrade.ut.web.batchcancellation.switching.controller;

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
import draritor.avantrade.ut.model.engine.BatchOrderEngine;
import draritor.avantrade.ut.model.engine.UTReferenceLookupEngine;
import draritor.infinity.web.ui.SerializableRowRenderer;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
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

public class UTBatchCancellationSwitchingListComposer extends CommonGridComposer {
	private static final long serialVersionUID = -5209661994745973449L;
	private Window winUTBatchCancellationSwitchingList;
	private AbstractMainWindowBatch parent;
	/**
	 * Time-only pattern, used for the cut-off time cells and the current-time argument; sdf2 below
	 * holds the date pattern, used for the current-date argument.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat(FormatterUtil.getTimeFormat());
	private SimpleDateFormat sdf2 = new SimpleDateFormat(FormatterUtil.getDateFormat());

	private static final String INTEGER_FORMAT_PROPERTIES = "format.decimal.int";
	/**
	 * Format for transaction counts, read from the UT resource bundle when the composer is created.
	 */
	private final NumberFormat integerFormatDecimal = new DecimalFormat(ResourceHelper.getUtResource(INTEGER_FORMAT_PROPERTIES));
	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		// The engine is fetched by bean name from the application context on each compose rather
		// than held in a field.
		BatchOrderEngine batchOrderEngine = (BatchOrderEngine) ContextHelper.getApplicationContext().getBean("UTBatchOrderEngine");
		// The composed window must sit directly inside an AbstractMainWindowBatch, otherwise this
		// cast throws ClassCastException.
		parent = (AbstractMainWindowBatch) winUTBatchCancellationSwitchingList.getParent();
		parent.setWinInitiate(winUTBatchCancellationSwitchingList);

		// The query takes the switching-out and switching-in type codes, the pre-allocation status
		// code and today's date passed through DateUtil.getDateOnly, so only the current day's
		// orders at that status are listed.
		List<BatchOrderSummaryByProduct> transactions = batchOrderEngine.listTransactionSwiBO(TrxType.SWITCHING_OUT.getCode(),TrxType.SWITCHING_IN.getCode(),ProcessStatus.PRE_ALLOCATION.getCode(), DateUtil.getDateOnly(new Date()));
		modelList = new ListModelList(transactions);
		gridResult.setModel(modelList);
		// The renderer is called once per item of modelList, so each BatchOrderSummaryByProduct
		// becomes one grid row.
		gridResult.setRowRenderer(createGridRowRenderer());
	}



	/**
	 * Builds the arguments for the detail page: productId is the switch-from product and
	 * productIdIn the switch-to product, while code, ISIN, name, issuer and currency all come from
	 * the switch-from product. transactionDate and transactionTime are the moment of the click,
	 * not the order's date. numberOfTransaction is sent as a string, so a null total throws
	 * NullPointerException here.
	 */
	private Map<String, Object> getArgs(BatchOrderSummaryByProduct transaction) throws DraritorException {
		UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("productId", transaction.getSwitchFrom());
		args.put("productIdIn", transaction.getSwitchTo());
		args.put("dailyCutOffTime", transaction.getDailyCutOffTime());
		Product product = utReferenceLookupEngine.getProductById(transaction.getSwitchFrom());
		args.put("transactionDate",sdf2.format(new Date()));
		args.put("transactionTime",sdf.format(new Date()));
		args.put("productCode",product.getProductCode());
		args.put("isinCode",product.getIsinCode());
		args.put("productName",product.getProductName());
		args.put("cutOffTime",sdf.format(transaction.getDailyCutOffTime()));
		args.put("issuer",product.getIssuerProductCode());
		args.put("currency",product.getCurrency());
		args.put("numberOfTransaction",transaction.getTotalTransaction().toString());
		return args;
	}

	protected SerializableRowRenderer createGridRowRenderer() {
		return new SerializableRowRenderer() {
			private static final long serialVersionUID = -2990991775199341077L;

			public void render(Row row, Object data) throws Exception {
				renderDataRow(row, (BatchOrderSummaryByProduct) data);

			}

			// The order of the setParent calls fixes the cell order, which must match the grid's
			// columns: link, switch-to name, cut-off, units, settlement amount, count.
			private void renderDataRow(Row row, final BatchOrderSummaryByProduct transaction) throws DraritorException {
				UTReferenceLookupEngine utReferenceLookupEngine = (UTReferenceLookupEngine) ContextHelper.getApplicationContext().getBean("UTReferenceLookupEngine");
				Product product = utReferenceLookupEngine.getProductById(transaction.getSwitchFrom());
				String switchFrom = utReferenceLookupEngine.getProductById(transaction.getSwitchFrom()).getProductName();
				A code = new A(switchFrom);
				code.setParent(row);
				String switchTo = utReferenceLookupEngine.getProductById(transaction.getSwitchTo()).getProductName();
				Label lblSwitchTo = new Label(switchTo);
				lblSwitchTo.setParent(row);
				Label lblCutOff = new Label(sdf.format(transaction.getDailyCutOffTime()));
				lblCutOff.setParent(row);
				// Decimal places come from the switch-from product: amountDecimal for the
				// settlement amount and unitDecimal for the units.
				String format = FormatterUtil.getDecimalFormat(product.getAmountDecimal());
				String formatUnit = FormatterUtil.getDecimalFormat(product.getUnitDecimal());
				NumberFormat numberFormatDecimal = new DecimalFormat(format.toString());
				NumberFormat numberFormatInteger = new DecimalFormat(formatUnit.toString());
				Label lblUnitDecimal = new Label(numberFormatInteger.format(transaction.getTotalUnit()));
				lblUnitDecimal.setParent(row);
				Label lblSettlementAmount = new Label(numberFormatDecimal.format(transaction.getTotalSettlementAmount()));
				lblSettlementAmount.setParent(row);
				Label lblTotalTransaction = new Label(integerFormatDecimal.format(transaction.getTotalTransaction()));
				lblTotalTransaction.setParent(row);

				// The listener keeps the final transaction reference, so getArgs runs only when
				// the link is clicked and uses that row's summary.
				code.addEventListener(Events.ON_CLICK, new SerializableEventListener() {
					private static final long serialVersionUID = 1637254700352782592L;

					@Override
					public void onEvent(Event event) throws Exception {
						final String eventName = event.getName();
						if (eventName.equals(Events.ON_CLICK)) {
							// navigateTo is inherited from CommonGridComposer and receives this
							// list window along with the page path read from the UT resource
							// bundle.
							navigateTo(ResourceHelper.getUtResource("zul.utBatchCancellationSwitchingDetail"), getArgs(transaction), winUTBatchCancellationSwitchingList);
						}
					}
				});
			}
		};
	}
}
